// Stand-in for the wiki REST client library's model: only the members this project calls or that Jackson maps.
package com.atlassian.confluence.rest.clientv2.model

import com.fasterxml.jackson.annotation.JsonValue

enum ParentContentType {
    PAGE('page');

    @JsonValue
    final String value

    ParentContentType(String value) {
        this.value = value
    }

    @Override
    String toString() {
        value
    }
}
