/*
 * A separate exception type for label errors, built on AbstractHapiException; every constructor
 * passes its arguments unchanged to the matching base constructor and adds no state of its own.
 */
package com.zaldaria.hapi.cloud.confluence.exceptions

import com.zaldaria.hapi.exception.AbstractHapiException

class LabelsException extends AbstractHapiException {
    LabelsException() {
        super()
    }

    LabelsException(String message) {
        super(message)
    }

    LabelsException(String message, Throwable cause) {
        super(message, cause)
    }

    LabelsException(Throwable cause) {
        super(cause)
    }

    /**
     * Unlike the other constructors this one is protected; it hands the suppression and
     * writable-stack-trace flags to the base class as given.
     */
    protected LabelsException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }
}
