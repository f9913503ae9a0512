/*
 * Offers static entry points for looking up, creating and searching spaces. Each method records a
 * metric under its own name with CloudMetricsCollector and then hands the call, arguments
 * unchanged, to the shared SpacesImplementation.SPACES object. No state is held
 * here, so results and failures are whatever that shared object produces.
 */
package com.zaldaria.hapi.cloud.confluence.spaces

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.elvera.scriptrunner.hapi.BaseSpaceDelegate

class Spaces {

    /**
     * Find a single Space by Id
     *
     * @param id The space id
     * @return The matching space
     */
    static Space getById(long id) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.spaces.Spaces', 'getById')
        // The metric is collected before delegating, so a lookup that then throws is still
        // counted.
        SpacesImplementation.SPACES.getById(id)
    }

    /**
     * Find a single Space by Key
     *
     * @param key The space key
     * @return The matching space
     */
    static Space getByKey(String key) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.spaces.Spaces', 'getByKey')
        SpacesImplementation.SPACES.getByKey(key)
    }

    /**
     * Create the space using the provided closure.
     *
     * @param name The space name
     * @param key The space key
     * @param specification A closure contains space details
     * @return The created space
     */
    static Space create(String name, String key, @DelegatesTo(BaseSpaceDelegate) Closure<?> specification) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.spaces.Spaces', 'create')
        // Name and key travel as plain arguments beside the closure, which is typed against
        // BaseSpaceDelegate for any further details.
        SpacesImplementation.SPACES.create(name, key, specification)
    }

    /**
     * Search for spaces matching a CQL query.
     *
     * @param cql The CQL query
     * @return An iterator over the matching spaces
     */
    static Iterator<Space> search(String cql) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.spaces.Spaces', 'search')
        // The public name is search, but the call goes to query on the shared object, with the CQL
        // string passed through as given.
        SpacesImplementation.SPACES.query(cql)
    }
}
