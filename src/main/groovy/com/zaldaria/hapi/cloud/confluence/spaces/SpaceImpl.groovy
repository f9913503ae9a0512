/*
 * Wraps the Confluence REST client's space model so that each accessor records a usage metric
 * before returning the inherited value, and the id getters turn string ids into numbers. Actions
 * on the space use Unirest with routes built from its key or numeric id. Delete and update each
 * send one request. Permissions and pages are fetched lazily through PaginationUtils, and
 * IteratorUtils flattens the per-page lists into one stream. deleteAllPages builds on getAllPages
 * and the homepage id.
 */
package com.zaldaria.hapi.cloud.confluence.spaces

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.confluence.exceptions.ConfluenceErrorCollection
import com.zaldaria.hapi.cloud.confluence.exceptions.SpaceException
import com.zaldaria.hapi.cloud.confluence.pages.Page
import com.zaldaria.hapi.cloud.confluence.pages.PageImpl
import com.zaldaria.hapi.cloud.confluence.pages.PageIterator
import com.zaldaria.hapi.cloud.confluence.spaces.delegates.SpaceUpdateDelegate
import com.zaldaria.hapi.cloud.confluence.spaces.iterators.SpaceIterator
import com.zaldaria.hapi.cloud.confluence.spaces.iterators.SpacePermissionsIterator
import com.zaldaria.hapi.cloud.confluence.utils.CqlUtils
import com.zaldaria.hapi.cloud.confluence.utils.PaginationUtils
import com.zaldaria.hapi.cloud.confluence.utils.RestApiRoutes
import com.zaldaria.hapi.utils.IteratorUtils
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.confluence.rest.clientv2.model.SpacePermission
import com.atlassian.confluence.rest.clientv2.model.SpaceStatus
import com.atlassian.confluence.rest.clientv2.model.SpaceType
import com.fasterxml.jackson.core.type.TypeReference
import com.elvera.fixture.groovy.ClosureUtil
import groovy.json.JsonSlurper
import io.github.openunirest.http.HttpResponse
import io.github.openunirest.http.Unirest
import java.time.OffsetDateTime

class SpaceImpl extends com.atlassian.confluence.rest.clientv2.model.Space implements Space {

    long getId() {
        CloudMetricsCollector.collect(SpaceImpl.class.name, "getId")
        // Long.parseLong throws NumberFormatException if the inherited id is null or not numeric;
        // "98304" becomes 98304.
        return Long.parseLong(super.getId())
    }

    String getKey() {
        CloudMetricsCollector.collect(SpaceImpl.class.name, "getKey")
        return super.getKey()
    }

    String getName() {
        CloudMetricsCollector.collect(SpaceImpl.class.name, "getName")
        return super.getName()
    }

    SpaceType getType() {
        CloudMetricsCollector.collect(SpaceImpl.class.name, "getType")
        return super.getType()
    }

    SpaceStatus getStatus() {
        CloudMetricsCollector.collect(SpaceImpl.class.name, "getStatus")
        return super.getStatus()
    }

    String getAuthorId() {
        CloudMetricsCollector.collect(SpaceImpl.class.name, "getAuthorId")
        return super.getAuthorId()
    }

    OffsetDateTime getCreatedAt() {
        CloudMetricsCollector.collect(SpaceImpl.class.name, "getCreatedAt")
        return super.getCreatedAt()
    }

    Long getHomepageId() {
        CloudMetricsCollector.collect(SpaceImpl.class.name, "getHomepageId")
        // A space with no homepage id gives null.
        return super.getHomepageId() ? Long.parseLong(super.getHomepageId()) : null
    }

    void delete() {
        CloudMetricsCollector.collect(SpaceImpl.class.name, "delete")
        def response = Unirest.delete(RestApiRoutes.space(this.key)).asString()
        // Only 202 Accepted counts as success; any other status, including 200 or 204, raises
        // SpaceException carrying the status and its text.
        if (response.status != HttpURLConnection.HTTP_ACCEPTED) {
            throw new SpaceException("Error while deleting space: ${response.status} ${response.statusText}. ")
        }
    }

    SpacePermissionsIterator getPermissions() {
        CloudMetricsCollector.collect(SpaceImpl.class.name, "getPermissions")
        // A limit of -1 adds no query parameter, so the server's default page size applies; the
        // same value is still handed to paginatedIterator.
        return getPermissionsInternal(-1)
    }

    SpacePermissionsIterator getPermissions(int limit) {
        CloudMetricsCollector.collect(SpaceImpl.class.name, "getPermissions")
        return getPermissionsInternal(limit)
    }

    private SpacePermissionsIterator getPermissionsInternal(int limit) {
        def spaceId = getId()
        def initialPath = RestApiRoutes.getSpacePermissions(spaceId)

        // Zero or negative limits skip the query string; a limit of 25 appends "?limit=25" to the
        // permissions route.
        if (limit > 0) {
            initialPath += "?limit=${limit}"
        }

        def iterator = PaginationUtils.paginatedIterator(
                initialPath,
                PaginationUtils.&extractPaginationLinks,
                { HttpResponse<String> response ->
                    def parsed = MappingUtils.convertResponse(response, SpacePermissionList, ConfluenceErrorCollection) {
                        // The error closure gets the parsed error body as it and turns it into a
                        // SpaceException, so a bad page surfaces while the iterator is being
                        // consumed.
                        throw new SpaceException("Could not fetch permissions for space ${it}")
                    }
                    // Each page yields a typed SpacePermission list, which flatten below merges
                    // into one sequence.
                    return MappingUtils.objectMapper.convertValue(parsed.results, new TypeReference<List<SpacePermission>>() {})
                },
                limit
        )

        def delegate = IteratorUtils.flatten(iterator)
        return new SpacePermissionsIterator(delegate, this.id)
    }

    Iterator<Page> getAllPages() {
        CloudMetricsCollector.collect(SpaceImpl.class.name, "getAllPages")
        // The key is quoted inside the CQL; key DEV gives type=page AND space="DEV".
        def initialCql = """type=page AND space="${this.key}\""""
        // The page size comes from the shared SpaceIterator setting rather than a parameter.
        def limit = SpaceIterator.getLimit()
        def iterator = PaginationUtils.paginatedIterator(
                CqlUtils.buildSearchPath(initialCql, limit, [contentStatuses: ['current', 'archived', 'historical', 'draft']]),
                PaginationUtils.&extractPaginationLinks,
                { HttpResponse<String> response ->
                    def jsonSlurper = new JsonSlurper()
                    // The body is parsed without a status check, and each result's content map
                    // becomes a PageImpl.
                    def parsedJson = jsonSlurper.parseText(response.body)
                    return parsedJson.results.collect { Object result ->
                        MappingUtils.objectMapper.convertValue(result.content, PageImpl)
                    }
                }
        )
        def flattenedIterator = IteratorUtils.flatten(iterator)
        // The CQL is handed on with the flattened pages.
        return new PageIterator(flattenedIterator, initialCql)
    }

    void deleteAllPages() {
        CloudMetricsCollector.collect(SpaceImpl.class.name, "deleteAllPages")
        def allPages = getAllPages()
        allPages.each { page ->
            // The space homepage is kept
            if (page.id != homepageId) {
                page.delete()
            }
        }
    }

    Space update(@DelegatesTo(SpaceUpdateDelegate) Closure<?> specification) {
        CloudMetricsCollector.collect(SpaceImpl.class.name, "update")
        // The delegate starts from the current key, status and name, so values the closure leaves
        // alone are sent unchanged.
        def spaceUpdateDelegate = new SpaceUpdateDelegate([key: this.key, status: this.status, name: this.name])
        // With delegate-first resolution, names in the closure bind to the delegate's properties
        // before the caller's scope.
        ClosureUtil.callWithDelegateFirst(specification, spaceUpdateDelegate)
        // Type is set after the closure runs, so the closure cannot change it.
        spaceUpdateDelegate.setType(this.type)

        def response = Unirest.put(RestApiRoutes.space(this.key))
                .header('Content-Type', 'application/json')
                .body(spaceUpdateDelegate)
                .asString()

        // The response is mapped to a new SpaceImpl and this instance is left as it was, so
        // callers must use the returned space.
        def updatedSpace = MappingUtils.convertResponse(response, SpaceImpl, ConfluenceErrorCollection) {
            throw new SpaceException("Could not update space with error: ${it}")
        }
        return updatedSpace
    }

}
