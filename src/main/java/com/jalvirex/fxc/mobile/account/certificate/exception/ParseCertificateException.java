/*
 * Checked exception with no state of its own beyond an optional detail message, used when parsing
 * a certificate fails.
 */
package com.jalvirex.fxc.mobile.account.certificate.exception;

/**
 * ParseCertificateException.java
 * 证书解析错误
 */
public class ParseCertificateException extends Exception {
    public ParseCertificateException() {
    }

    public ParseCertificateException(String detailMessage) {
        super(detailMessage);
    }

    private static final long serialVersionUID = -8951895961523743409L;
}
