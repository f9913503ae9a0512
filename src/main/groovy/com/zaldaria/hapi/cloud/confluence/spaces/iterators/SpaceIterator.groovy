/*
 * Wraps an iterator of spaces from a CQL query. Iteration calls go straight to the wrapped
 * iterator through delegation, and stream() exposes it as a sequential stream. toString instead
 * re-runs the same query to show at most ten space keys.
 */
package com.zaldaria.hapi.cloud.confluence.spaces.iterators

import com.zaldaria.hapi.cloud.confluence.spaces.Space
import com.zaldaria.hapi.cloud.confluence.spaces.SpacesImplementation
import groovy.transform.Memoized
import java.util.stream.Stream
import java.util.stream.StreamSupport

class SpaceIterator implements Iterator<Space> {
    @Delegate
    private final Iterator<Space> delegate
    private final String cql
    private static final int MAX_KEYS = 10

    static int getLimit() {
        return MAX_KEYS
    }

    // Runs a separate preview query, so the delegate is not consumed
    @Memoized
    @Override
    String toString() {
        // Asking for one more than the limit lets the check after the loop tell whether further
        // spaces exist beyond those shown.
        def spaceIterator = SpacesImplementation.SPACES.query(cql, getLimit() + 1)
        def spaceKeys = []
        while (spaceKeys.size() < getLimit() && spaceIterator.hasNext()) {
            spaceKeys << spaceIterator.next().key
        }
        def more = spaceIterator.hasNext()
        // Eleven or more matches give ten keys followed by ', ...', and no matches give '[]'.
        return spaceKeys ? "[${spaceKeys.join(', ')}${more ? ', ...' : ''}]" : '[]'
    }

    SpaceIterator(Iterator<Space> delegate, String cql) {
        this.delegate = delegate
        this.cql = cql
    }

    Stream<Space> stream() {
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(delegate, 0), false)
    }
}
