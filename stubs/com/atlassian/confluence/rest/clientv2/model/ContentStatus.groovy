// Stand-in for the wiki REST client library's model: only the members this project calls or that Jackson maps.
package com.atlassian.confluence.rest.clientv2.model

import com.fasterxml.jackson.annotation.JsonValue

enum ContentStatus {
    CURRENT('current'),
    DRAFT('draft'),
    ARCHIVED('archived'),
    HISTORICAL('historical');

    @JsonValue
    final String value

    ContentStatus(String value) {
        this.value = value
    }

    @Override
    String toString() {
        value
    }
}
