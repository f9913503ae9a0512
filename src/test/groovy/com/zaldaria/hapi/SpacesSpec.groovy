/*
 * Exercises Spaces and SpaceImpl against the WikiSpec server: create and lookup by id and key,
 * search, update and delete, permissions read across responses, and listing and clearing a space's
 * pages. One feature also compiles a @CompileStatic caller. The compile succeeds only if the
 * permissions property is typed as SpacePermissionsIterator with a stream() of typed permissions.
 */
package com.zaldaria.hapi

import com.atlassian.confluence.rest.clientv2.model.SpaceStatus
import com.zaldaria.hapi.cloud.confluence.exceptions.SpaceException
import com.zaldaria.hapi.cloud.confluence.pages.Pages
import com.zaldaria.hapi.cloud.confluence.spaces.SpaceImpl
import com.zaldaria.hapi.cloud.confluence.spaces.Spaces
import com.zaldaria.hapi.utils.MappingUtils

class SpacesSpec extends WikiSpec {

    def 'create, then find by id and by key'() {
        when:
        def space = Spaces.create('Team', newKey()) {}

        then:
        Spaces.getById(space.id).key == space.key
        Spaces.getByKey(space.key).name == 'Team'
        space.homepageId
        // This check needs no server: mapping a body without homepageId through the shared
        // objectMapper gives null instead of failing.
        MappingUtils.objectMapper.convertValue([id: '1', key: 'NOHOME', name: 'No home'], SpaceImpl).homepageId == null
    }

    def 'search iterates and previews the matching keys, keeping an OR inside the type filter'() {
        given:
        def a = Spaces.create('A', newKey()) {}
        def b = Spaces.create('B', newKey()) {}
        // A page in space a also matches space="...", so the search has to keep its OR inside the
        // space type filter to return only the two spaces.
        Pages.create(a.key, 'Not a space')

        when:
        def found = Spaces.search("space=\"${a.key}\" OR space=\"${b.key}\"")

        then:
        found.toString() == "[${a.key}, ${b.key}]"
        found.collect { it.name } == ['A', 'B']
    }

    def 'update changes name and status, and delete removes the space'() {
        given:
        def space = Spaces.create('Before', newKey()) {}

        when:
        def updated = space.update { name = 'After'; status = 'archived' }

        then:
        updated.name == 'After'
        updated.status == SpaceStatus.ARCHIVED

        when:
        space.delete()
        // The space is gone, so looking it up by id throws.
        Spaces.getById(space.id)

        then:
        thrown(SpaceException)
    }

    def 'permissions are read across more than one response page'() {
        given:
        def space = Spaces.create('Perms', newKey()) {}

        expect:
        space.permissions.collect { it.operation.key } == ['read', 'create', 'delete', 'create', 'administer']
        // The argument caps the read at three permissions.
        space.getPermissions(3).collect { it.id }.size() == 3
        new GroovyClassLoader(getClass().classLoader).parseClass('''
            @groovy.transform.CompileStatic
            class TypedCaller { static String first(com.zaldaria.hapi.cloud.confluence.spaces.iterators.SpacePermissionsIterator it) { it.stream().findFirst().get().operation.key } }
        ''').first(space.permissions) == 'read'
    }

    def 'getAllPages lists every status and deleteAllPages keeps the homepage'() {
        given:
        def space = Spaces.create('Full', newKey()) {}
        (1..11).each { Pages.create(space.key, "Page $it") }
        Pages.create(space.key, 'Draft') { status = 'draft' }

        expect:
        space.allPages.size() == 13

        when:
        space.deleteAllPages()

        then:
        space.allPages.collect { it.id } == [space.homepageId]
    }
}
