// Stand-in for the wiki REST client library's model: only the members this project calls or that Jackson maps.
package com.atlassian.confluence.rest.clientv2.model

import java.time.OffsetDateTime

class Space {
    String id
    String key
    String name
    SpaceType type
    SpaceStatus status
    String authorId
    OffsetDateTime createdAt
    String homepageId

    // private, so that a subclass may give the ids as numbers; Jackson sets them through the setters
    private String getId() {
        id
    }

    private String getHomepageId() {
        homepageId
    }
}
