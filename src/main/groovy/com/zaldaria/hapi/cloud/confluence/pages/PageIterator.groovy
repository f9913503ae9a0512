/*
 * Wraps a page iterator together with the CQL that produced it, forwards iteration to it, and adds
 * a short preview string and a Stream view.
 */
package com.zaldaria.hapi.cloud.confluence.pages

import groovy.transform.Memoized

import java.util.stream.Stream
import java.util.stream.StreamSupport

class PageIterator implements Iterator<Page> {
    private static final int MAX_KEYS = 10
    @Delegate private final Iterator<Page> delegate
    private final String cql

    PageIterator(Iterator<Page> delegate, String cql) {
        this.delegate = delegate
        this.cql = cql
    }

    static int getLimit() {
        MAX_KEYS
    }

    // Runs the query again and lists up to the limit of page ids
    @Override
    @Memoized
    String toString() {
        // A fresh query leaves the wrapped iterator unconsumed, and @Memoized keeps the first
        // result, so the query runs once per instance. With 12 matches this yields the first 10
        // ids followed by ", ...".
        def pageIterator = PagesImplementation.PAGES.query(cql)
        def pageIds = []
        while (pageIds.size() < limit && pageIterator.hasNext()) {
            pageIds << pageIterator.next().id
        }
        def more = pageIterator.hasNext()
        pageIds ? "[${pageIds.join(', ')}${more ? ', ...' : ''}]" : '[]'
    }

    Stream<Page> stream() {
        // The stream reads the same wrapped iterator, so it shares one position with next(). Its
        // size is unknown and it is sequential.
        StreamSupport.stream(
                Spliterators.spliteratorUnknownSize(delegate, 0), false
        )
    }
}
