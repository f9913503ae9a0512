/*
 * Static entry points for fetching, creating and searching pages. Each records a usage metric
 * under this class and the method name, then hands off to the shared PagesImplementation.PAGES
 * instance.
 */
package com.zaldaria.hapi.cloud.confluence.pages

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.confluence.pages.delegates.PageCreationDelegate

class Pages {

    static Page getById(long id) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.pages.Pages', 'getById')
        PagesImplementation.PAGES.getById(id)
    }

    /**
     * The specification defaults to an empty closure, so a page can be created from a space key
     * and title alone.
     */
    static Page create(String spaceKey, String pageTitle,
                              @DelegatesTo(PageCreationDelegate) Closure<?> specification = {}) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.pages.Pages', 'create')
        PagesImplementation.PAGES.create(spaceKey, pageTitle, specification)
    }

    static Iterator<Page> search(String cql) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.pages.Pages', 'search')
        // The CQL goes through unchanged, and the iterator from query is returned as is.
        PagesImplementation.PAGES.query(cql)
    }
}
