/*
 * Holds a list of error entries with status, code, title and detail, and renders them as one
 * string.
 */
package com.zaldaria.hapi.cloud.confluence.exceptions

class ConfluenceErrorCollection {

    static class ConfluenceError {

        int status
        String code
        String title
        String detail

        @Override
        String toString() {
            // A null or empty detail prints as null.
            return "ConfluenceError(status: ${status}, code: ${code}, title: '${title}', detail: ${detail ?: 'null'})"
        }
    }

    List<ConfluenceError> errors = []

    @Override
    String toString() {
        // With no errors this yields [errors:[]].
        return "[errors:[${(errors.collect { it.toString() }).join(', ')}]]"
    }
}
