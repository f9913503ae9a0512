/*
 * Exercises Pages against the server started by WikiSpec: create with a status and a parent,
 * lookup by id, search, update with version numbers, deletion of current pages and drafts, and
 * labels, attachments, comments and moves. Each feature works in its own new space, made by the
 * field initializer, so page titles only need to be unique within one feature.
 */
package com.zaldaria.hapi

import com.atlassian.confluence.rest.clientv2.model.ContentStatus
import com.zaldaria.hapi.cloud.confluence.pages.Pages
import com.zaldaria.hapi.cloud.confluence.spaces.Spaces

class PagesSpec extends WikiSpec {

    /**
     * A field initializer runs once for each feature, so every feature gets a fresh space with a
     * new key.
     */
    def space = Spaces.create('Pages', newKey()) {}

    def 'create sets status and parent, and getById finds the page'() {
        when:
        def parent = Pages.create(space.key, 'Parent')
        def draft = Pages.create(space.key, 'Draft') { status = 'draft'; parentPage = parent }

        then:
        Pages.getById(draft.id).status == ContentStatus.DRAFT
        // parentId is a String, so the parent's id is converted before the two are compared.
        draft.parentId == parent.id as String
        draft.parent.title == 'Parent'
        draft.space.key == space.key
        // A space's homepage is created without a parent, so its parent comes back null.
        Pages.getById(space.homepageId).parent == null
    }

    def 'search iterates the matches and previews their ids'() {
        given:
        def one = Pages.create(space.key, 'One')
        def two = Pages.create(space.key, 'Two')

        when:
        def found = Pages.search("space=\"${space.key}\" AND (title=\"One\" OR title=\"Two\")")

        then:
        found.toString() == "[${one.id}, ${two.id}]"
        found.collect { it.title } == ['One', 'Two']
    }

    def 'update changes title and status and raises the version by one'() {
        given:
        def page = Pages.create(space.key, 'Old') { status = 'draft' }

        when:
        def updated = page.update { title = 'New'; status = 'current' }

        then:
        updated.title == 'New'
        updated.status == ContentStatus.CURRENT
        // A page starts at version 1, and one update makes it 2.
        updated.version.number == 2
    }

    def 'delete removes current pages and drafts'() {
        given:
        def current = Pages.create(space.key, 'Current')
        def draft = Pages.create(space.key, 'Draft') { status = 'draft' }

        when:
        current.delete()
        draft.delete()
        // The draft is already deleted, so this lookup throws and ends the when block; the then
        // block checks both deletions.
        Pages.getById(draft.id)

        then:
        thrown(com.zaldaria.hapi.cloud.confluence.exceptions.PageException)
        // Only the homepage, titled after the space name plus ' Home', is left.
        space.allPages.collect { it.title } == ["Pages Home"]
    }

    def 'labels, attachments across response pages, comments and a move to another space'() {
        given:
        def page = Pages.create(space.key, 'Rich')
        def other = Spaces.create('Other', newKey()) {}

        when:
        page.addLabels('a', 'b')
        def comment = page.addComment('Nice')
        page.moveToSpace(other.key)

        then:
        page.labels as List == ['a', 'b']
        // With the server's default setting, each new page gets three attachments named after its
        // title. With no limit sent, the server lists them two per response, so reading all three
        // needs a second response.
        page.attachments.collect { it.title } == (1..3).collect { "Rich attachment ${it}.txt" }
        comment.id
        Pages.getById(page.id).space.key == other.key
    }
}
