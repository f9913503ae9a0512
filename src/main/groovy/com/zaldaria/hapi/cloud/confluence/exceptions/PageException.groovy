/*
 * A separate exception type for page errors, built on AbstractHapiException; each constructor
 * forwards its arguments untouched to the matching base constructor and keeps no state.
 */
package com.zaldaria.hapi.cloud.confluence.exceptions

import com.zaldaria.hapi.exception.AbstractHapiException

class PageException extends AbstractHapiException {
    PageException() {
        super()
    }

    PageException(String message) {
        super(message)
    }

    PageException(String message, Throwable cause) {
        super(message, cause)
    }

    PageException(Throwable cause) {
        super(cause)
    }

    /**
     * This protected constructor passes the suppression and writable-stack-trace flags straight
     * through; the other four constructors are public.
     */
    protected PageException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }
}
