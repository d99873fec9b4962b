/*
 * Unchecked exception that only carries a message string.
 */
package com.hl.exception;

public class MessageException extends RuntimeException {
    public MessageException(String message) {
        super(message);
    }
}
