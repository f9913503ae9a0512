/*
 * Holds the status and parent page ID shared by page creation and update, which both forward to an
 * instance of this class.
 */
package com.zaldaria.hapi.cloud.confluence.pages.delegates

import com.zaldaria.hapi.cloud.confluence.pages.Page
import com.elvera.scriptrunner.hapi.PageDelegate

class PageOperationDelegate implements PageDelegate {

    /**
     * The status of the page
     */
    String status

    /**
     * The ID of the parent page if any
     */
    Long parentId

    /**
     * Sets the parent page
     * @param page the page whose ID becomes the parent ID
     */
    void setParentPage(Page page) {
        // Keeps just the page's ID, stored through the parent ID setter.
        setParentId(page.id)
    }
}
