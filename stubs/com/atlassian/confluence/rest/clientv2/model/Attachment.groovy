// Stand-in for the wiki REST client library's model: only the members this project calls or that Jackson maps.
package com.atlassian.confluence.rest.clientv2.model

class Attachment {
    String id
    String title
}
