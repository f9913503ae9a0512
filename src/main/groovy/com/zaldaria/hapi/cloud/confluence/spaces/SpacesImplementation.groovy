/*
 * Wraps Confluence's REST space endpoints through Unirest to fetch a space by numeric id or by
 * key, check whether a key is taken, create a space and search spaces with CQL. Each lookup or
 * creation sends one request and hands the raw response to MappingUtils.convertResponse with
 * SpaceImpl as the target and a closure that throws SpaceException on error. Creation configures a
 * SpaceCreationDelegate through the caller's closure and posts it only after spaceExists reports
 * the key free. Queries build a paginated iterator whose page mapper yields a SpaceImpl list per
 * page, then flatten those pages into one stream of spaces.
 */
package com.zaldaria.hapi.cloud.confluence.spaces

import com.zaldaria.hapi.cloud.confluence.exceptions.ConfluenceErrorCollection
import com.zaldaria.hapi.cloud.confluence.exceptions.SpaceException
import com.zaldaria.hapi.cloud.confluence.spaces.delegates.SpaceCreationDelegate
import com.zaldaria.hapi.cloud.confluence.spaces.iterators.SpaceIterator
import com.zaldaria.hapi.cloud.confluence.utils.CqlUtils
import com.zaldaria.hapi.cloud.confluence.utils.PaginationUtils
import com.zaldaria.hapi.cloud.confluence.utils.RestApiRoutes
import com.zaldaria.hapi.utils.IteratorUtils
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.confluence.rest.clientv1.model.SpaceArray
import com.fasterxml.jackson.core.type.TypeReference
import com.elvera.fixture.groovy.ClosureUtil
import com.elvera.scriptrunner.hapi.SpacesImplementationApi
import groovy.json.JsonBuilder
import groovy.json.JsonSlurper
import io.github.openunirest.http.HttpResponse
import io.github.openunirest.http.Unirest

/**
 * SpacesImplementation class
 */
class SpacesImplementation implements SpacesImplementationApi<Space> {
    /**
     * Shared instance; the class declares no instance fields, so callers can share it freely.
     */
    static final SpacesImplementation SPACES = new SpacesImplementation()

    /**
     * Gets space object by id
     * @param id space id
     * @return Space object
     */
    Space getById(long id) {
        def response = Unirest.get("${RestApiRoutes.SPACES}/$id").asString()
        MappingUtils.convertResponse(
                response, SpaceImpl, ConfluenceErrorCollection, { throw new SpaceException("Could not get space $it") })
    }

    /**
     * Gets a space by key.
     * @param key space key
     * @return Space object.
     */
    Space getByKey(String key) {
        // Groovy truth rejects both null and an empty key here, before any request is sent.
        if (!key) {
            throw new SpaceException('Space key not found')
        }
        def response = Unirest
                .get(RestApiRoutes.SPACES)
                .queryString('keys', [key])
                .asObject(Map)

        // The keys filter answers with a results list; an empty list is turned into an exception
        // rather than a null return.
        if (response.body?.results?.size() == 0) {
            throw new SpaceException("No results found for space with key $key")
        }
        MappingUtils.convertResponse(
                response, SpaceImpl, ConfluenceErrorCollection, true, { throw new SpaceException("Could not get space $it") })
    }

    /**
     * Indicates whether a space exists or not.
     * @param key space key
     * @return true space with given key exists, false otherwise.
     */
    boolean spaceExists(String key) {
        try {
            // Any exception counts as absence, including a blank key, a missing space or a failed
            // request, so this method itself never throws.
            def space = getByKey(key)
            space != null
        } catch (Exception ignored) {
            false
        }
    }

    /**
     * Create a new space. See {@link SpaceCreationDelegate} for specification parameters.
     * @param name space name
     * @param key space key
     * @param specification closure for delegate
     * @return the created Space object
     */
    Space create(String name, String key, @DelegatesTo(SpaceCreationDelegate) Closure specification = {}) {
        if (!name) {
            throw new SpaceException('Space name not found')
        }
        if (!key) {
            throw new SpaceException('Space key not found')
        }

        def spaceCreationDelegate = new SpaceCreationDelegate(name: name, key: key)
        // Delegate-first resolution makes unqualified assignments in the closure set properties on
        // the delegate, which is then sent as the request body.
        ClosureUtil.callWithDelegateFirst(specification, spaceCreationDelegate)
        // The key is checked before posting, so a duplicate key raises SpaceException without any
        // POST being made.
        if(!spaceExists(key)) {
            def response = Unirest
                    .post(RestApiRoutes.SPACE)
                    .header('Content-Type', 'application/json')
                    .body(spaceCreationDelegate)
                    .asString()
            MappingUtils.convertResponse(
                    response, SpaceImpl, ConfluenceErrorCollection, { throw new SpaceException("Could not create space: $it") })
        } else {
            throw new SpaceException("Space with key '$key' already exists.")
        }
    }

    /**
     * Finds spaces which match a criteria defined in a CQL (Confluence Query Language) query.
     * @param cql CQL expression
     * @param maxResults maximum number of results to be returned
     * @return results as an iterator
     */
    Iterator<Space> query(String cql, int maxResults = -1) {

        // Example: cql "label=foo" becomes "type=space AND (label=foo)", and null or blank becomes
        // "type=space"; the parentheses keep an OR in the caller's CQL from escaping the type
        // filter.
        def initialCql = cql?.trim() ? ("type=space AND ($cql)") : 'type=space'

        // The page size comes from SpaceIterator, so each search request asks for that many
        // results.
        def limit = SpaceIterator.getLimit()

        def iterator = PaginationUtils.paginatedIterator(
                CqlUtils.buildSearchPath(initialCql, limit), PaginationUtils.&extractPaginationLinks,
                { HttpResponse<String> response ->

                        // Search results may wrap each space in a "space" property
                        // Unwrap them so the same mapping logic applies as for single space responses
                        def jsonSlurper = new JsonSlurper()
                        def parsedJson = jsonSlurper.parseText(response.body)

                        // An entry like {"space": {...}} is replaced by its inner map; entries
                        // without a space property are kept as they are.
                        parsedJson.results = parsedJson.results.collect { it.space ?: it }

                        def modifiedBody = new JsonBuilder(parsedJson).toString()
                        // The rewritten JSON replaces the response body so the following
                        // convertResponse parses the unwrapped results.
                        response.body = modifiedBody

                        def searchResults = (MappingUtils.convertResponse(
                                    response, SpaceArray, ConfluenceErrorCollection,
                                    { throw new SpaceException("Could not search for spaces with given CQL $it") }))
                // Each page's results become a List of SpaceImpl, so the paginated iterator yields
                // one list per page.
                MappingUtils.objectMapper.convertValue(searchResults.results,  new TypeReference<List<SpaceImpl>>() {})
                }, maxResults)

        // Flattening turns the sequence of per-page lists into a single sequence of spaces.
        def flattenedIterator = IteratorUtils.flatten(iterator)

        // The caller's original cql is passed on, not the one with the type=space prefix.
        new SpaceIterator(flattenedIterator, cql)
    }

}
