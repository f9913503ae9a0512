/*
 * Unchecked base for the library's exceptions: each constructor passes its arguments unchanged to
 * RuntimeException, so callers need no throws clauses.
 */
package com.zaldaria.hapi.exception

abstract class AbstractHapiException extends RuntimeException {

    AbstractHapiException() {
        super()
    }

    AbstractHapiException(String message) {
        super(message)
    }

    AbstractHapiException(Throwable cause) {
        super(cause)
    }

    AbstractHapiException(String message, Throwable cause) {
        super(message, cause)
    }

    /**
     * Protected, so only subclasses can turn off suppression or stack trace capture.
     */
    protected AbstractHapiException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }
}
