/*
 * Checked exception with no state of its own beyond an optional detail message, used for a null
 * certificate.
 */
package com.jalvirex.fxc.mobile.account.certificate.exception;

/**
 * 证书为null 错误
 */
public class CertificateNullException extends Exception {
    public CertificateNullException() {
    }

    public CertificateNullException(String detailMessage) {
        super(detailMessage);
    }

    private static final long serialVersionUID = -5245766932501772727L;

}
