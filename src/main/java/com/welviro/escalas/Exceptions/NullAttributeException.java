/*
 * Checked exception that only carries a message. UserDAO's health-type methods declare it.
 */
package com.welviro.escalas.Exceptions;

public class NullAttributeException extends Exception {
    public NullAttributeException(String message) {
        super(message);
    }
}
