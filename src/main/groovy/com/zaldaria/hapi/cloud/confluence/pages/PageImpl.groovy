/*
 * PageImpl extends the v2 REST page model and exposes its fields through the Page interface,
 * recording a metrics event before every getter or action. Actions send HTTP requests through
 * Unirest to routes that RestApiRoutes builds from this page's id. Results are checked in one of
 * two ways: `delete` and `moveToSpace` compare raw status codes, while the other calls pass the
 * response to MappingUtils.convertResponse, whose error closure throws a domain exception.
 * `getSpace` and `getParent` do not read cached objects; they make fresh lookups through Spaces
 * and Pages using the stored id strings.
 */
package com.zaldaria.hapi.cloud.confluence.pages

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.confluence.exceptions.ConfluenceErrorCollection
import com.zaldaria.hapi.cloud.confluence.exceptions.LabelsException
import com.zaldaria.hapi.cloud.confluence.exceptions.PageException
import com.zaldaria.hapi.cloud.confluence.pages.delegates.PageUpdateDelegate
import com.zaldaria.hapi.cloud.confluence.pages.labels.LabelsImpl
import com.zaldaria.hapi.cloud.confluence.spaces.Space
import com.zaldaria.hapi.cloud.confluence.spaces.Spaces
import com.zaldaria.hapi.cloud.confluence.utils.RestApiRoutes
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.confluence.rest.clientv1.model.LabelArray
import com.atlassian.confluence.rest.clientv2.model.Attachment
import com.atlassian.confluence.rest.clientv2.model.ContentStatus
import com.atlassian.confluence.rest.clientv2.model.PageSingle
import com.atlassian.confluence.rest.clientv2.model.ParentContentType
import com.atlassian.confluence.rest.clientv2.model.Version
import com.elvera.fixture.groovy.ClosureUtil
import io.github.openunirest.http.Unirest

import java.time.OffsetDateTime

class PageImpl extends PageSingle implements Page{

    @Override
    long getId() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getId")
        // The model keeps the id as text, and Long.parseLong throws NumberFormatException if it is
        // null or not numeric.
        return Long.parseLong(super.id)
    }

    @Override
    ContentStatus getStatus() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getStatus")
        return super.status
    }

    @Override
    String getTitle() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getTitle")
        return super.title
    }

    @Override
    String getSpaceId() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getSpaceId")
        return super.spaceId
    }

    @Override
    Space getSpace() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getSpace")
        // Each call performs a new lookup by the parsed spaceId, so repeated calls return
        // separately fetched Space objects.
        return Spaces.getById(Long.parseLong(super.spaceId))
    }

    @Override
    String getParentId() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getParentId")
        return super.parentId
    }

    @Override
    Page getParent() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getParent")
        // A top-level page, such as a space homepage, has no parent id and so no parent.
        return super.parentId ? Pages.getById(Long.parseLong(super.parentId)) : null
    }

    @Override
    ParentContentType getParentType() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getParentType")
        return super.parentType
    }

    @Override
    String getAuthorId() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getAuthorId")
        return super.authorId
    }

    @Override
    String getOwnerId() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getOwnerId")
        return super.ownerId
    }

    @Override
    String getLastOwnerId() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getLastOwnerId")
        return super.lastOwnerId
    }

    @Override
    OffsetDateTime getCreatedAt() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getCreatedAt")
        return super.createdAt
    }

    @Override
    Integer getPosition() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getPosition")
        return super.position
    }

    @Override
    Version getVersion() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getVersion")
        return super.version
    }

    @Override
    void delete() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "delete")

        def response = null
        // A draft is deleted with the query parameter draft=true, while every other status uses
        // the plain page route.
        if(status == ContentStatus.DRAFT) {
            response = Unirest.delete(RestApiRoutes.page(id)).queryString('draft', 'true').asString()
        }
        else {
            response = Unirest.delete(RestApiRoutes.page(id)).asString()
        }

        // Only 204 counts as success, so any other code, even another 2xx, raises PageException
        // carrying the status and status text.
        if(response.status != HttpURLConnection.HTTP_NO_CONTENT) {
            throw new PageException("Error while delete page: $response.status $response.statusText. ")
        }
    }

    @Override
    Page update(@DelegatesTo(PageUpdateDelegate) Closure<?> specification) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "update")

        // The delegate is seeded with the current id, title, status and version, so the closure
        // only has to change the fields it wants to alter.
        def pageUpdateDelegate = new PageUpdateDelegate(
                id: this.id,
                title: this.title,
                status: this.status,
                version: this.version
        )
        // With delegate-first resolution, names used inside the closure bind to the
        // PageUpdateDelegate before the caller's own scope.
        ClosureUtil.callWithDelegateFirst(specification, pageUpdateDelegate)

        // The mutated delegate is sent as the JSON body of a PUT to this page's route.
        def response = Unirest.put(RestApiRoutes.page(this.id))
                .header('Content-Type', 'application/json')
                .body(pageUpdateDelegate)
                .asString()

        // On success the body is mapped into a new PageImpl and returned; this instance keeps its
        // old field values. On failure, the parsed error arrives as `it` and is rethrown as
        // PageException.
        def updatedPage = MappingUtils.convertResponse(response, PageImpl, ConfluenceErrorCollection) {
            throw new PageException("Could not update a page with error: $it")
        }

        return updatedPage
    }

    @Override
    void addLabels(String... labels) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "addLabels")

        // Each label name becomes a LabelsImpl with the prefix 'global'; with no arguments, an
        // empty list is posted.
        ArrayList createdLabelsRequest = []
        labels.toList().each { label ->
            LabelsImpl labelObj = new LabelsImpl()
            labelObj.setName(label)
            labelObj.setPrefix('global')
            createdLabelsRequest.add(labelObj)
        }

        def response = Unirest.post(RestApiRoutes.contentLabels(this.id))
                .header('Content-Type', 'application/json')
                .body(createdLabelsRequest)
                .asString()

        // The mapped LabelArray is discarded, so the call serves only to raise LabelsException
        // when the response is an error.
        MappingUtils.convertResponse(response, LabelArray, ConfluenceErrorCollection) {
            throw new LabelsException("Could not add labels to page: $it")
        }

    }

    @Override
    String[] getLabels() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getLabels")

        def response = Unirest.get(RestApiRoutes.pageLabels(this.id)).asString()

        def labels = MappingUtils.convertResponse(response, LabelArray, ConfluenceErrorCollection) {
            throw new LabelsException("Could not get labels for page: $it")
        }

        // Only the label names are kept; Groovy coerces the collected List to String[] on return.
        return labels.results.collect {
            return it.name
        }
    }

    @Override
    Iterator<Attachment> getAttachments() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getAttachments")
        String initialUrl = RestApiRoutes.getAttachments(this.id)
        // The iterator is given the attachments route for this page's id as its starting URL.
        return new AttachmentIterator(initialUrl)
    }

    @Override
    void moveToSpace(String spaceKey){
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "moveToSpace")

        // The page is moved by placing it under the target space's homepage, so the key must
        // resolve to a space whose homepageId is set.
        def space = Spaces.getByKey(spaceKey)
        def homepageId = space.homepageId

        // This PUT sends only a content type and no body, because the page id and target id are
        // carried in the route.
        def response = Unirest.put(RestApiRoutes.movePage(this.id, homepageId))
                .header('Content-Type', 'application/json')
                .asString()

        // This check accepts only 200, unlike `delete`, which expects 204; any other code raises
        // PageException.
        if(response.status != HttpURLConnection.HTTP_OK) {
            throw new PageException("Error while moving space: $response.status $response.statusText. ")
        }
    }

    @Override
    Page addComment(String comment) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "addComment")

        // The comment text is sent unchanged in the 'storage' representation, and the page id is
        // sent as a string.
        def body = [
            pageId: this.id.toString(),
            body: [
                representation: 'storage',
                value: comment
            ]
        ]

        def response = Unirest.post(RestApiRoutes.FOOTER_COMMENTS)
                .header('Content-Type', 'application/json')
                .body(body)
                .asString()

        // The response describing the created comment is mapped into a PageImpl and returned, and
        // an error response raises PageException.
        return MappingUtils.convertResponse(response, PageImpl, ConfluenceErrorCollection) {
            throw new PageException("Could not add comment to page with error: $it")
        }
    }
}
