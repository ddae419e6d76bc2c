/*
 * Checked exception with no state of its own beyond an optional detail message, used when getting
 * a generation algorithm fails.
 */
package com.jalvirex.fxc.mobile.account.certificate.exception;

/**
 * 获取生成算法错误
 */
public class GeneratorNullException extends Exception {
    public GeneratorNullException() {
    }

    public GeneratorNullException(String detailMessage) {
        super(detailMessage);
    }

    private static final long serialVersionUID = 435009965209208954L;

}
