// Stand-in for the wiki REST client library's model: only the members this project calls or that Jackson maps.
package com.atlassian.confluence.rest.clientv2.model

import java.time.OffsetDateTime

class PageSingle {
    String id
    ContentStatus status
    String title
    String spaceId
    String parentId
    ParentContentType parentType
    Integer position
    String authorId
    String ownerId
    String lastOwnerId
    OffsetDateTime createdAt
    Version version

    // private, so that a subclass may give the id as a number; Jackson sets it through setId
    private String getId() {
        id
    }
}
