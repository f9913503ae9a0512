/*
 * Wraps the Confluence Cloud REST API for pages, exposing lookup by ID, creation and CQL search
 * through one shared stateless instance. Each method sends a request through Unirest and maps the
 * JSON reply into PageImpl with MappingUtils. A failed lookup or creation throws PageException.
 * Search builds a paginated request chain and flattens it into a single iterator of pages.
 */
package com.zaldaria.hapi.cloud.confluence.pages

import com.zaldaria.hapi.cloud.confluence.exceptions.ConfluenceErrorCollection
import com.zaldaria.hapi.cloud.confluence.exceptions.PageException
import com.zaldaria.hapi.cloud.confluence.pages.delegates.PageCreationDelegate
import com.zaldaria.hapi.cloud.confluence.spaces.Spaces
import com.zaldaria.hapi.cloud.confluence.utils.CqlUtils
import com.zaldaria.hapi.cloud.confluence.utils.PaginationUtils
import com.zaldaria.hapi.utils.IteratorUtils
import com.zaldaria.hapi.utils.MappingUtils
import com.elvera.fixture.groovy.ClosureUtil
import com.elvera.scriptrunner.hapi.PagesImplementationApi
import groovy.json.JsonSlurper
import io.github.openunirest.http.HttpResponse
import io.github.openunirest.http.Unirest

class PagesImplementation implements PagesImplementationApi<Page> {

    /**
     * Holds no fields, so one instance can serve every caller.
     */
    static final PagesImplementation PAGES = new PagesImplementation()

    /**
     * Retrieves a Confluence page by ID.
     *
     * @param id the ID of the Confluence page to be retrieved.
     * @return a Page object representing the Confluence page.
     * @throws PageException if the page retrieval fails
     */
    Page getById(long id) {
        // All four statuses are requested, so archived, historical and draft pages are found as
        // well as current ones.
        def response = Unirest.get("/wiki/api/v2/pages/${id}")
                .queryString("status", "current, archived, historical, draft")
                .asString()

        // On a failed response the closure gets the error and throws PageException, so callers get
        // an exception instead of a page.
        return MappingUtils.convertResponse(
                response, PageImpl, ConfluenceErrorCollection
        ) { throw new PageException("Could not find a page with error: ${it}") }
    }

    /**
     * Creates a new Confluence page with the specified space key, page title, and what to put on it.
     *
     * @param spaceKey the key of the space where the page will be created
     * @param pageTitle the title of the page to be created
     * @param specification the closure specifying the specification of the page to be created
     * @return a Page object representing the created Confluence page
     * @throws PageException if the page creation fails
     */
    Page create(
            String spaceKey,
            String pageTitle,
            @DelegatesTo(PageCreationDelegate) Closure<?> specification = {}) {
        // The space key is turned into a space ID before anything else, so an unknown key fails
        // before any page is posted.
        def space = Spaces.getByKey(spaceKey)
        def pageCreationDelegate = new PageCreationDelegate([
                spaceId: space.id,
                title: pageTitle
        ])

        // With delegate-first resolution, calls inside the closure go to the delegate, which fills
        // in the request body.
        ClosureUtil.callWithDelegateFirst(specification, pageCreationDelegate)

        // The delegate itself is sent as the JSON body.
        def response = Unirest.post("/wiki/api/v2/pages")
                .header("Content-Type", "application/json")
                .body(pageCreationDelegate)
                .asString()

        def createdPage = MappingUtils.convertResponse(response, PageImpl, ConfluenceErrorCollection) {
            throw new PageException("Could not create a page with error: ${it}")
        }

        return createdPage
    }

    /**
     * Searches for Confluence pages based on the provided Confluence Query Language search query.
     *
     * @param cql the CQL search query
     * @param maxResults the maximum number of results to return.
     * @return an iterator over the matching Confluence pages
     */
    Iterator<Page> query(String cql, int maxResults = -1) {
        // For example, "label=a OR label=b" becomes "type=page AND (label=a OR label=b)". The
        // brackets stop the OR from escaping the page filter. A null or blank query gives just
        // "type=page".
        def initialCql = cql?.trim() ? "type=page AND (${cql})" : "type=page"

        def limit = PageIterator.getLimit()

        def iterator = PaginationUtils.paginatedIterator(
                CqlUtils.buildSearchPath(initialCql, limit),
                PaginationUtils.&extractPaginationLinks,
                { HttpResponse<String> response ->
                    def parsedJson = new JsonSlurper().parseText(response.body)
                    // Each search hit is mapped from its content field, giving one list of pages
                    // per HTTP response.
                    parsedJson.results.collect { result -> MappingUtils.objectMapper.convertValue(result.content, PageImpl) }
                },
                maxResults
        )

        // Flattening turns the per-response lists into one stream of pages.
        def flattenedIterator = IteratorUtils.flatten(iterator)

        // The iterator gets the caller's CQL, not the type-prefixed query.
        return new PageIterator(flattenedIterator, cql)
    }
}
