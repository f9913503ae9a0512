/*
 * Builds the search path that a CQL query is sent to: the query, the page size and any further
 * options become URL-encoded query parameters of the advanced search route.
 */
package com.zaldaria.hapi.cloud.confluence.utils

class CqlUtils {

    /**
     * Example: buildSearchPath('type=page', 10, [contentStatuses: ['current', 'draft']]) gives
     * /wiki/rest/api/search?cql=type%3Dpage&limit=10&contentStatuses=current&contentStatuses=draft.
     * A list option gives one parameter per element.
     */
    static String buildSearchPath(String cql, int limit, Map options = [:]) {
        def parameters = [cql: cql, limit: limit] + options
        def query = parameters.collectMany { name, value ->
            (value instanceof Collection ? value : [value]).collect { "${name}=${URLEncoder.encode(it.toString(), 'UTF-8')}" }
        }
        return "${RestApiRoutes.ADVANCED_SEARCH}?${query.join('&')}"
    }
}
