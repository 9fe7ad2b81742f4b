/*
 * Checked exception that carries a message together with the underlying cause.
 */
package com.zoho.sheet.zia2.utils.exceptions;

public class ZiaException extends Exception {
    public ZiaException(String exceptionMessage, Throwable e) {
        super(exceptionMessage, e);
    }
}
