/*
 * Holds the fields sent when creating a page: its space and title, plus the status and parent ID
 * forwarded from a shared operation delegate.
 */
package com.zaldaria.hapi.cloud.confluence.pages.delegates

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.elvera.scriptrunner.hapi.PageDelegate

/**
 * All supported API fields/methods for creating a page
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class PageCreationDelegate implements PageDelegate {
    /**
     * Ignored so only the forwarded status and parent ID appear in the JSON, beside spaceId and
     * title.
     */
    @JsonIgnore
    @Delegate
    PageOperationDelegate delegate = new PageOperationDelegate()

    /**
     * The ID of the space to add the new page to
     */
    long spaceId

    /**
     * The new page title
     */
    String title

}
