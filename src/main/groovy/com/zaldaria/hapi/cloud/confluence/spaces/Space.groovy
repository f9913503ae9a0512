/*
 * Defines what a Confluence space offers: identity and metadata getters, deletion of the space or
 * of its pages, walking its permissions and pages, and a closure-driven update whose changes are
 * written against SpaceUpdateDelegate and which returns the resulting space.
 */
package com.zaldaria.hapi.cloud.confluence.spaces

import com.zaldaria.hapi.cloud.confluence.pages.Page
import com.zaldaria.hapi.cloud.confluence.spaces.delegates.SpaceUpdateDelegate
import com.zaldaria.hapi.cloud.confluence.spaces.iterators.SpacePermissionsIterator
import com.atlassian.confluence.rest.clientv2.model.SpaceStatus
import com.atlassian.confluence.rest.clientv2.model.SpaceType

import java.time.OffsetDateTime

/**
 * Confluence space
 *
 */
interface Space {

    /**
     * Returns the space's unique identifier.
     *
     * @return the spaces id
     */
    long getId()

    /**
     * Returns the space's key (site-wide unique).
     *
     * @return the spaces key
     */
    String getKey()

    /**
     * Returns the space's name.
     *
     * @return the spaces name
     */
    String getName()

    /**
     * Type and status use the REST v2 client enums directly, not local types.
     */
    SpaceType getType()

    SpaceStatus getStatus()

    /**
     * Returns the Atlassian account id of the user who created the space.
     *
     * @return the spaces author's account id
     */
    String getAuthorId()

    /**
     * Returns the time at which this space was created.
     *
     * @return the date and time at which this space was created.
     */
    OffsetDateTime getCreatedAt()


    /**
     * Returned as a boxed Long, unlike the primitive id, so the type admits null.
     */
    Long getHomepageId()

    /**
     * Delete the current space.
     */
    void delete()

    SpacePermissionsIterator getPermissions()

    /**
     * Pages come back as an Iterator, which can be walked only once, so callers must ask again to
     * traverse the pages a second time.
     */
    Iterator<Page> getAllPages()

    void deleteAllPages()

    /**
     * Update the space using the provided closure to define the changes.
     *
     * @param updates A closure contains required changes for the space
     * @return The updated space data
     */
    Space update(@DelegatesTo(SpaceUpdateDelegate) Closure<?> updates)
}
