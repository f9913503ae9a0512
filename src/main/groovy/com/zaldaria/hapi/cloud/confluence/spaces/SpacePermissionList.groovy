/*
 * Wraps a list of REST v2 space permissions under a results field.
 */
package com.zaldaria.hapi.cloud.confluence.spaces

import com.atlassian.confluence.rest.clientv2.model.SpacePermission

class SpacePermissionList {
    List<SpacePermission> results
}
