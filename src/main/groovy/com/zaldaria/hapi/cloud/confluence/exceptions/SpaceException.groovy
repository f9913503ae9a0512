/*
 * A separate exception type for space errors, built on AbstractHapiException; every constructor
 * forwards its arguments unchanged to the matching base constructor and adds no fields.
 */
package com.zaldaria.hapi.cloud.confluence.exceptions

import com.zaldaria.hapi.exception.AbstractHapiException

class SpaceException extends AbstractHapiException {
    SpaceException() {
        super()
    }

    SpaceException(String message) {
        super(message)
    }

    SpaceException(String message, Throwable cause) {
        super(message, cause)
    }

    SpaceException(Throwable cause) {
        super(cause)
    }

    /**
     * Unlike the public constructors, this protected one takes the suppression and
     * writable-stack-trace flags and gives them to the base class as received.
     */
    protected SpaceException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }
}
