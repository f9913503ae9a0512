/*
 * Defines an exception type whose constructors each pass their arguments unchanged to the matching
 * AbstractHapiException constructor, adding no state of its own.
 */
package com.zaldaria.hapi.cloud.confluence.exceptions

import com.zaldaria.hapi.exception.AbstractHapiException

class AttachmentsException extends AbstractHapiException {

    AttachmentsException() {
        super()
    }

    AttachmentsException(String message) {
        super(message)
    }

    AttachmentsException(String message, Throwable cause) {
        super(message, cause)
    }

    AttachmentsException(Throwable cause) {
        super(cause)
    }

    /**
     * Also forwards the enableSuppression and writableStackTrace flags to the parent constructor.
     */
    protected AttachmentsException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }
}
