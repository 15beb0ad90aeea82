package com.zenronix.dyc.base.exception;

/**
 * Stand-in for the business exception of the maker's base library, which no registry serves:
 * an unchecked exception built from an error code and a message; only the message is kept.
 */
public class BaseBusinessException extends RuntimeException {

    public BaseBusinessException(String code, String message) {
        super(message);
    }
}
