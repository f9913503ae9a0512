/*
 * Setters a page-creation closure can call to set parent ID and status.
 */
package com.elvera.scriptrunner.hapi

interface PageDelegate {
    void setParentId(Long parentId)

    void setStatus(String status)
}
