// Stand-in for the wiki REST client library's model: only the members this project calls or that Jackson maps.
package com.atlassian.confluence.rest.clientv2.model

import com.fasterxml.jackson.annotation.JsonValue

enum SpaceType {
    GLOBAL('global'),
    PERSONAL('personal');

    @JsonValue
    final String value

    SpaceType(String value) {
        this.value = value
    }

    @Override
    String toString() {
        value
    }
}
