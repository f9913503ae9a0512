/*
 * Checks the rules that cross classes. These are: how error responses become PageException,
 * LabelsException and SpaceException; how paginatedIterator follows next links and stops; how
 * search paths are encoded; and that an OR in a page search stays inside its type filter. All
 * features run against the WikiSpec server. The paging feature reads raw search bodies with
 * JsonSlurper instead of library models.
 */
package com.zaldaria.hapi

import com.zaldaria.hapi.cloud.confluence.exceptions.LabelsException
import com.zaldaria.hapi.cloud.confluence.exceptions.PageException
import com.zaldaria.hapi.cloud.confluence.exceptions.SpaceException
import com.zaldaria.hapi.cloud.confluence.pages.Pages
import com.zaldaria.hapi.cloud.confluence.spaces.Spaces
import com.zaldaria.hapi.cloud.confluence.utils.CqlUtils
import com.zaldaria.hapi.cloud.confluence.utils.PaginationUtils

class RulesSpec extends WikiSpec {

    def 'error bodies become the library exceptions with the server detail'() {
        given:
        def space = Spaces.create('Errors', newKey()) {}
        def page = Pages.create(space.key, 'Page')
        // stale keeps version 1 while page moves the server to version 2. stale's update then
        // sends 2 where the server wants 3, and the server answers 409.
        def stale = Pages.getById(page.id)
        page.update { title = 'Newer' }

        when:
        stale.update { title = 'Stale' }

        then:
        def pageError = thrown(PageException)
        pageError.message.contains('status: 409') && pageError.message.contains('Version must be 3')

        when:
        page.delete()
        // The page no longer exists, so adding labels gets a 404, and its detail text has to reach
        // the LabelsException.
        page.addLabels('late')

        then:
        def labelsError = thrown(LabelsException)
        labelsError.message.contains("No page with id ${page.id}")

        // Creating a space with a key that is already taken is refused by the server.
        when:
        Spaces.create('Errors', space.key) {}

        then:
        thrown(SpaceException)
    }

    def 'blank and unknown keys give SpaceException'() {
        when:
        Spaces.getByKey(key)

        then:
        def e = thrown(SpaceException)
        // The messages are matched exactly, so any rewording in Spaces.getByKey breaks these rows.
        e.message == message

        where:
        key     | message
        ''      | 'Space key not found'
        'NOKEY' | 'No results found for space with key NOKEY'
    }

    def 'pagination joins context and next links and stops at maxResults or the last page'() {
        given:
        def space = Spaces.create('Paging', newKey()) {}
        (1..4).each { Pages.create(space.key, "P$it") }
        // A limit of 2 makes every search response hold at most two results.
        def path = CqlUtils.buildSearchPath("type=page AND space=\"${space.key}\"", 2)
        // Takes the content titles from a raw response body, so each element of the iterator is
        // one response's list.
        def titles = { response -> new groovy.json.JsonSlurper().parseText(response.body).results*.content*.title }

        expect:
        PaginationUtils.paginatedIterator(path, PaginationUtils.&extractPaginationLinks, titles).collect() ==
                [['Paging Home', 'P1'], ['P2', 'P3'], ['P4']]
        PaginationUtils.paginatedIterator(path, PaginationUtils.&extractPaginationLinks, titles, 3).collect() ==
                [['Paging Home', 'P1'], ['P2']]
    }

    def 'search paths encode the query and repeat list options'() {
        expect:
        CqlUtils.buildSearchPath('title="a b"', 5, [contentStatuses: ['current', 'draft']]) ==
                '/wiki/rest/api/search?cql=title%3D%22a+b%22&limit=5&contentStatuses=current&contentStatuses=draft'
    }

    def 'page search keeps an OR inside the page filter'() {
        given:
        def space = Spaces.create('Or', newKey()) {}
        Pages.create(space.key, 'Only page')

        expect:
        Pages.search("space=\"${space.key}\" OR title=\"Or\"").collect { it.title } == ['Or Home', 'Only page']
    }
}
