/*
 * Mirrors SpacesApi's lookup and create contract for the SPACE type, but names its CQL search
 * method query rather than search.
 */
package com.elvera.scriptrunner.hapi

/**
 * The create closure delegates to BaseSpaceDelegate, which declares no methods, so type-checked
 * configuration code finds no setters there; SpaceUpdateDelegate is the subtype adding setStatus
 * and setName.
 */
interface SpacesImplementationApi<SPACE> {
    /**
     * Gets the space with the given ID, or {@code null} if no space exists with that ID.
     *
     * @param id the ID of the space to be returned.
     *
     * @return the space to be returned, or null if it doesn't exist.
     */
    SPACE getById(long id)

    /**
     * Gets the space with the given key, or {@code null} if no space exists with that key or if the user is not
     * permitted to view the space.
     *
     * @param key the key of the space to be returned.
     *
     * @return the space to be returned, or null if it doesn't exist or can't be viewed.
     */
    SPACE getByKey(String key)

    /**
     * Creates a new space with the given key and name, and returns the space if it was successfully
     * created.
     *
     * @param key            the space key
     * @param name           the name of the space
     * @param configuration  optional configuration
     */
    SPACE create(String key, String name, @DelegatesTo(BaseSpaceDelegate) Closure<?> configuration)

    /**
     * Returns an iterator of DTOs for each Space retrieved based on the given query.
     *
     * @param query the query in CQL format
     *
     * @return an iterator of DTOs.
     */
    Iterator<SPACE> query(String query)
}
