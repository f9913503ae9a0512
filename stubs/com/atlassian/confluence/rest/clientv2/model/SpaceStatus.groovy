// Stand-in for the wiki REST client library's model: only the members this project calls or that Jackson maps.
package com.atlassian.confluence.rest.clientv2.model

import com.fasterxml.jackson.annotation.JsonValue

enum SpaceStatus {
    CURRENT('current'),
    ARCHIVED('archived');

    @JsonValue
    final String value

    SpaceStatus(String value) {
        this.value = value
    }

    @Override
    String toString() {
        value
    }
}
