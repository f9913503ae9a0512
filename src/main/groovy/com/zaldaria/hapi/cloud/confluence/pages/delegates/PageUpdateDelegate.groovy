/*
 * Holds the fields sent when updating a page: its id, title and version, plus the forwarded status
 * and parent ID. Null fields are left out of the JSON.
 */
package com.zaldaria.hapi.cloud.confluence.pages.delegates

import com.atlassian.confluence.rest.clientv2.model.Version
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.elvera.scriptrunner.hapi.PageDelegate

/**
 * All supported API fields/methods for updating a page
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class PageUpdateDelegate implements PageDelegate {
    @JsonIgnore
    @Delegate
    PageOperationDelegate delegate = new PageOperationDelegate()

    /**
     * The id of the page
     */
    long id

    /**
     * The title of the page
     */
    String title

    private Version version

    /**
     * Returns the version used to update the page
     */
    Version getVersion() {
        return version
    }

    /**
     * Sets the version used to update the page. The number is automatically incremented
     * @param version the current version of the page
     */
    void setVersion(Version version) {
        // Copies every property of the given version except Groovy's class entry, so the rebuilt
        // version keeps all other fields.
        def props = version.properties.findAll { k,v -> k != 'class'}
        // The stored number is one past the current one, so version 4 is sent as 5.
        props.number = version.number+1
        this.version = new Version(props)
    }
}
