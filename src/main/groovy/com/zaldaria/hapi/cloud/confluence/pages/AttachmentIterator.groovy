/*
 * Iterates every attachment across a paginated listing. It pairs an iterator over the current page
 * with an iterator over pages, which PaginationUtils builds from the starting URL, its link
 * extractor and the mapping closure below. Later pages are pulled in only when the current one
 * runs dry, and empty pages are skipped.
 */
package com.zaldaria.hapi.cloud.confluence.pages

import com.zaldaria.hapi.cloud.confluence.utils.PaginationUtils
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.confluence.rest.clientv2.model.Attachment
import groovy.json.JsonSlurper

class AttachmentIterator implements Iterator<Attachment> {

    private final Iterator<List<Attachment>> pageIterator
    /**
     * Starts empty so that the first hasNext call loads the first page.
     */
    private Iterator<Attachment> current = Collections.emptyIterator()

    AttachmentIterator(String initialUrl) {
        this.pageIterator = PaginationUtils.paginatedIterator(initialUrl, PaginationUtils.&extractPaginationLinks, mapResultsToAttachments())
    }

    @Override
    boolean hasNext() {
        // Advance through pages until one has attachments left or none remain
        while (!current.hasNext() && pageIterator.hasNext()) {
            current = pageIterator.next().iterator()
        }
        current.hasNext()
    }

    @Override
    Attachment next() {
        // Calling hasNext here also advances to later pages, so next works even if the caller
        // never checked hasNext.
        if (!hasNext()) {
            throw new NoSuchElementException()
        }
        current.next()
    }

    private static Closure<List<Attachment>> mapResultsToAttachments() {
        return { response ->
            def json = new JsonSlurper().parseText(response.body)
            // Each entry of the JSON results array becomes an Attachment through the shared object
            // mapper.
            return json.results.collect { raw -> MappingUtils.objectMapper.convertValue(raw, Attachment) }
        }
    }
}
