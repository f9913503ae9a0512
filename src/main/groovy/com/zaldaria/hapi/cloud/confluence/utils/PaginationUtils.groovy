/*
 * Fetches Confluence REST results page by page through a lazily driven iterator. Each next() call
 * sends a GET via Unirest, asks the resolver closure for the following page's link and the
 * extractor closure for the page's items. Paging state lives in locals captured by the anonymous
 * iterator, so each iterator keeps its own position. extractPaginationLinks suits the resolver
 * slot.
 */
package com.zaldaria.hapi.cloud.confluence.utils

import groovy.json.JsonSlurper
import io.github.openunirest.http.HttpResponse
import io.github.openunirest.http.Unirest

class PaginationUtils {

    /**
     * A generic way to iteratively return paginated results from the confluence API.
     *
     * @param initialPath the first path to hit
     * @param nextPathResolver a method that takes the result of a single call and returns an
     * object which has a next property holding the next path. If its context property is
     * present, then it will be prepended to next
     *
     * @param resultExtractor a method that takes the result of a single call and returns a
     * collection
     *
     * @param maxResults the maximum number of results to return in total, or a negative number
     * for no limit
     *
     * @return an iterator returning the extracted results of one page per call
     */
    static def <T> Iterator<List<T>> paginatedIterator(
            String initialPath,
            Closure<Object> nextPathResolver,
            Closure<List<T>> resultExtractor,
            int maxResults = -1) {

        def nextPagePath = null
        Boolean finished = false
        Integer totalReturned = 0

        return new Iterator<List<T>>() {
            @Override
            boolean hasNext() {
                return !finished
            }

            @Override
            List<T> next() {
                if (finished) {
                    throw new NoSuchElementException()
                }
                // The first call has no stored link yet, so it requests initialPath.
                String path = nextPagePath ?: initialPath

                def response = Unirest
                    .get(path)
                    .header("Content-Type", "application/json")
                    .asString()

                def links = nextPathResolver.call(response)
                if (links?.next) {
                    if (links?.context) {
                        // For example, context "/wiki" and next "/rest/api/content?start=25" give
                        // "/wiki/rest/api/content?start=25".
                        nextPagePath = links.context + links.next
                    } else {
                        nextPagePath = links.next
                    }
                } else {
                    nextPagePath = null
                }
                // This is set before the results are extracted, so the last page is still
                // returned; hasNext() turns false only afterwards.
                finished = !nextPagePath

                def results = resultExtractor.call(response)
                if (maxResults >= 0 ) {
                    def remaining = maxResults - totalReturned
                    // With maxResults 0, the first call still sends its request but returns an
                    // empty list and ends the iteration.
                    if (remaining <= 0) {
                        finished = true
                        return []
                    }

                    // For example, maxResults 30 after 25 returned leaves 5, so a 25-item page is
                    // cut to 5 and the iteration ends.
                    if (results.size() > remaining) {
                        results = results.take(remaining)
                        finished = true
                    }

                    totalReturned += results.size()
                }

                return results
            }
        }
    }

    /**
     * helper to extract the _links field from the result of a call
     */
    static def extractPaginationLinks(HttpResponse response) {
        // If the body has no _links field this yields null, which the iterator treats as having no
        // next page.
        return new JsonSlurper().parseText(response.body).'_links'
    }
}
