/*
 * Builds Confluence REST paths relative to the site root. Version 2 endpoints cover spaces, pages,
 * page labels, attachments and footer comments, while version 1 endpoints cover space by key,
 * search, content labels and page moves. Constants hold fixed collection paths, and static methods
 * put ids or keys into them.
 */
package com.zaldaria.hapi.cloud.confluence.utils

class RestApiRoutes {

    private final static String BASE_URL_V2 = '/wiki/api/v2'
    private final static String BASE_URL_V1 = '/wiki/rest/api'

    static final String SPACES = "${BASE_URL_V2}/spaces"

    static final String SPACE = "${BASE_URL_V1}/space"

    static final String FOOTER_COMMENTS = "${BASE_URL_V2}/footer-comments"

    static final String ADVANCED_SEARCH = "${BASE_URL_V1}/search"

    static String page(long pageId) {
        "${BASE_URL_V2}/pages/$pageId"
    }

    static String pageLabels(long pageId) {
        return "${BASE_URL_V2}/pages/$pageId/labels"
    }

    static String contentLabels(long contentId) {
        return "${BASE_URL_V1}/content/$contentId/label"
    }

    static String getAttachments(long pageId) {
        "${BASE_URL_V2}/pages/${pageId}/attachments"
    }

    static String getSpacePermissions(long spaceId) {
        "${SPACES}/${spaceId}/permissions"
    }

    static String space(String key) {
        "${SPACE}/${key}"
    }

    /**
     * Example: movePage(5, 9) gives /wiki/rest/api/content/5/move/append/9.
     */
    static String movePage(long pageId, long targetId) {
        "${BASE_URL_V1}/content/${pageId}/move/append/${targetId}"
    }
}
