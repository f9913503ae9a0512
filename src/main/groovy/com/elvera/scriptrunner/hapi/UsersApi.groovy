/*
 * Contract for resolving a USER, either the current session's user or one found by key; both
 * lookups can return null, so callers must check.
 */
package com.elvera.scriptrunner.hapi

interface UsersApi<USER> {
    /**
     * Gets the logged-on user, or {@code null} if the user
     * has not logged in.
     *
     * @return the logged-on user.
     */
    USER getLoggedInUser()

    /**
     * Gets the user with the given key, or {@code null} if no active
     * user exists with that key.
     *
     * @return the user.
     */
    USER getByKey(String key)
}
