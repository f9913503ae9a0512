/*
 * Declares what can be done with one Confluence page. Accessors expose its stored fields and
 * resolve its space and parent, and actions delete, update, label, move or comment on it and read
 * its attachments.
 */
package com.zaldaria.hapi.cloud.confluence.pages

import com.zaldaria.hapi.cloud.confluence.pages.delegates.PageUpdateDelegate
import com.zaldaria.hapi.cloud.confluence.spaces.Space
import com.atlassian.confluence.rest.clientv2.model.Attachment
import com.atlassian.confluence.rest.clientv2.model.ContentStatus
import com.atlassian.confluence.rest.clientv2.model.ParentContentType
import com.atlassian.confluence.rest.clientv2.model.Version

import java.time.OffsetDateTime

interface Page {
    long getId()
    ContentStatus getStatus()
    String getTitle()
    String getSpaceId()
    Space getSpace()
    String getParentId()
    /**
     * Returns the parent as a Page, whereas getParentId gives only its id.
     */
    Page getParent()
    ParentContentType getParentType()
    Integer getPosition()
    String getAuthorId()
    String getOwnerId()
    String getLastOwnerId()
    OffsetDateTime getCreatedAt()
    Version getVersion()
    void delete()
    /**
     * The closure is typed against PageUpdateDelegate to describe the changes, and a Page is
     * returned.
     */
    Page update(@DelegatesTo(PageUpdateDelegate) Closure<?> specification)
    void addLabels(String... labels)
    String[] getLabels()
    /**
     * Attachments come back as an iterator, so they can be read one at a time.
     */
    Iterator<Attachment> getAttachments()
    void moveToSpace(String spaceKey)
    Page addComment(String value)
}
