/*
 * Carries the status, type and name that a space update closure assigns, alongside a key that
 * callers can read but not set.
 */
package com.zaldaria.hapi.cloud.confluence.spaces.delegates

import com.atlassian.confluence.rest.clientv2.model.SpaceType
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * NON_NULL leaves unset properties out of the JSON, so only fields given a value are written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class SpaceUpdateDelegate implements com.elvera.scriptrunner.hapi.SpaceUpdateDelegate {

    String status

    // read-only: no setter is exposed
    private String key

    SpaceType type

    String name

    String getKey() {
        key
    }
}
