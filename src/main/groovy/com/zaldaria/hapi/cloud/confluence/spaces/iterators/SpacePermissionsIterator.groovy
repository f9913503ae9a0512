/*
 * Wraps an iterator of one space's permissions, keyed by the space's numeric id. Iteration calls
 * pass through delegation to the wrapped iterator. toString fetches the space again by id and
 * lists up to ten permissions, one per line, without advancing the wrapped iterator.
 */
package com.zaldaria.hapi.cloud.confluence.spaces.iterators

import com.zaldaria.hapi.cloud.confluence.spaces.SpacesImplementation
import com.atlassian.confluence.rest.clientv2.model.SpacePermission
import groovy.transform.Memoized
import java.util.stream.Stream
import java.util.stream.StreamSupport

class SpacePermissionsIterator implements Iterator<SpacePermission> {
    private final long spaceId
    @Delegate
    private final Iterator<SpacePermission> delegate
    private static final int MAX_PERMISSIONS = 10

    static int getLimit() {
        return MAX_PERMISSIONS
    }

    // Runs a separate preview query, so the delegate is not consumed
    @Memoized
    @Override
    String toString() {
        // The extra permission beyond the limit only signals that more exist. A space missing at
        // this point would fail the preview.
        def previewIterator = SpacesImplementation.SPACES.getById(spaceId).getPermissions(getLimit() + 1)

        def permissions = []
        while (permissions.size() < getLimit() && previewIterator.hasNext()) {
            SpacePermission p = previewIterator.next()
            // Safe navigation keeps a permission with no operation or principal printable, so the
            // missing parts render as null.
            permissions << "id=${p.id}, op=${p.operation?.key}, principal=${p.principal?.type}:${p.principal?.id}"
        }
        def more = previewIterator.hasNext()

        // Output as a bracketed, newline-separated list
        return permissions ? "[\n  ${permissions.join(',\n  ')}${more ? ',\n  ...' : ''}\n]" : '[]'
    }

    /**
     * The id is kept only for the preview query in toString. It is assumed to match the space that
     * produced the delegate.
     */
    SpacePermissionsIterator(Iterator<SpacePermission> delegate, long id) {
        this.delegate = delegate
        this.spaceId = id
    }

    Stream<SpacePermission> stream() {
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(delegate, 0), false)
    }
}
