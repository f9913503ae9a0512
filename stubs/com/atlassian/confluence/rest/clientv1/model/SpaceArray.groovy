// Stand-in for the wiki REST client library's model: only the members this project calls or that Jackson maps.
package com.atlassian.confluence.rest.clientv1.model

class SpaceArray {
    List<Map<String, Object>> results
}
