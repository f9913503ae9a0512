// Stand-in for the wiki's cloud REST server: keeps spaces, pages, labels, attachments and comments in memory.
package wiki

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import groovy.json.JsonOutput
import groovy.json.JsonSlurper

import java.time.OffsetDateTime
import java.util.regex.Matcher

/**
 * Serves the routes the library calls, on localhost only. Settings, each a system property or else
 * an environment variable: wiki.port / WIKI_PORT (default 8090), wiki.attachments /
 * WIKI_ATTACHMENTS, the attachments each new page holds, since nothing uploads one (default 3),
 * and wiki.pageSize / WIKI_PAGE_SIZE, the page size of a list asked for without a limit (default 2).
 */
class WikiServer {

    static final String USER = 'stub-user'
    static final Map<Integer, List<String>> ERRORS = [400: ['INVALID_REQUEST', 'Bad Request'],
                                                      404: ['NOT_FOUND', 'Not Found'],
                                                      409: ['CONFLICT', 'Conflict']]

    private final HttpServer http
    /**
     * Every new page gets this many attachments made up from its title. On the real wiki, a page
     * holds only attachments that were uploaded to it.
     */
    private final int attachmentsPerPage = setting('wiki.attachments', 'WIKI_ATTACHMENTS', '3') as int
    /**
     * A list asked for without a limit comes back this many at a time, 2 by default here, far
     * fewer than the real cloud API's default.
     */
    private final int pageSize = setting('wiki.pageSize', 'WIKI_PAGE_SIZE', '2') as int
    private long lastId = 1000
    private final Map<String, Map> spaces = [:]
    private final Map<String, Map> pages = [:]
    private final Map<String, List<Map>> labels = [:]
    private final Map<String, List<Map>> attachments = [:]
    private final Map<String, List<Map>> permissions = [:]
    private final List<Map> comments = []

    static void main(String[] args) {
        def server = new WikiServer(setting('wiki.port', 'WIKI_PORT', '8090') as int)
        println "Stand-in wiki server listening on http://localhost:${server.port}"
        Thread.currentThread().join()
    }

    static String setting(String property, String variable, String fallback) {
        System.getProperty(property) ?: System.getenv(variable) ?: fallback
    }

    /** Port 0 takes a free port. */
    WikiServer(int port) {
        http = HttpServer.create(new InetSocketAddress(InetAddress.loopbackAddress, port), 0)
        http.createContext('/wiki') { HttpExchange exchange -> handle(exchange) }
        http.start()
    }

    int getPort() {
        http.address.port
    }

    void stop() {
        http.stop(0)
    }

    private synchronized void handle(HttpExchange exchange) {
        List answer
        try {
            def text = exchange.requestBody.text
            answer = route(exchange.requestMethod, exchange.requestURI.path - '/wiki', parseQuery(exchange.requestURI.rawQuery),
                    text ? new JsonSlurper().parseText(text) : null)
        } catch (WikiError e) {
            answer = [e.status, [errors: [[status: e.status, code: ERRORS[e.status][0], title: ERRORS[e.status][1], detail: e.message]]]]
        } catch (Exception e) {
            answer = [500, [errors: [[status: 500, code: 'INTERNAL_ERROR', title: 'Internal Server Error', detail: e.toString()]]]]
        }
        byte[] bytes = answer[1] == null ? new byte[0] : JsonOutput.toJson(answer[1]).getBytes('UTF-8')
        exchange.responseHeaders.add('Content-Type', 'application/json')
        exchange.sendResponseHeaders(answer[0] as int, bytes.length ?: -1)
        exchange.responseBody.withStream { it.write(bytes) }
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = [:].withDefault { [] }
        rawQuery?.split('&')?.each {
            def (name, value) = it.split('=', 2).collect { URLDecoder.decode(it, 'UTF-8') } + ['']
            query[name] << value
        }
        query
    }

    private List route(String method, String path, Map<String, List<String>> query, body) {
        switch ("$method $path") {
            case ~'GET /api/v2/spaces':
                def keys = query.keys*.split(',').flatten()
                return paged("/wiki$path", query, spaces.values().findAll { !keys || it.key in keys } as List, 'cursor')
            case ~'GET /api/v2/spaces/(\\d+)':
                return [200, spaceById(group(1))]
            case ~'GET /api/v2/spaces/(\\d+)/permissions':
                return paged("/wiki$path", query, permissions[spaceById(group(1)).id], 'cursor')
            case ~'POST /api/v2/pages':
                return [200, createPage(body)]
            case ~'GET /api/v2/pages/(\\d+)':
                def page = page(group(1))
                def statuses = query.status*.split(',').flatten()*.trim()
                if (statuses && !(page.status in statuses)) {
                    throw new WikiError(404, "Page ${page.id} is ${page.status}, not one of ${statuses}")
                }
                return [200, page]
            case ~'PUT /api/v2/pages/(\\d+)':
                return [200, updatePage(page(group(1)), body)]
            case ~'DELETE /api/v2/pages/(\\d+)':
                deletePage(page(group(1)), query.draft == ['true'])
                return [204, null]
            case ~'GET /api/v2/pages/(\\d+)/labels':
                // Labels come back in one response with no next link, however many there are; the
                // real labels route pages its results.
                return [200, [results: labels[page(group(1)).id], _links: [:]]]
            case ~'GET /api/v2/pages/(\\d+)/attachments':
                return paged("/wiki$path", query, attachments[page(group(1)).id], 'cursor')
            case ~'POST /api/v2/footer-comments':
                def page = page(required(body, 'pageId') as String)
                def comment = [id: nextId(), status: 'current', title: "Re: ${page.title}", pageId: page.id,
                               version: [number: 1], body: [storage: [representation: 'storage', value: required(body?.body, 'value')]]]
                comments << comment
                return [200, comment]
            case ~'POST /rest/api/space':
                return [200, createSpace(body)]
            case ~'PUT /rest/api/space/([^/]+)':
                return [200, updateSpace(spaceByKey(group(1)), body)]
            // The space and all its pages are removed before the 202 goes out. The real server
            // accepts the delete as a long-running task and removes the space later.
            case ~'DELETE /rest/api/space/([^/]+)':
                deleteSpace(spaceByKey(group(1)))
                return [202, null]
            case ~'POST /rest/api/content/(\\d+)/label':
                def pageLabels = labels[page(group(1)).id]
                (body as List).each { label ->
                    if (!pageLabels.any { it.name == required(label, 'name') }) {
                        pageLabels << [id: nextId(), prefix: label.prefix ?: 'global', name: label.name]
                    }
                }
                return [200, [results: pageLabels]]
            case ~'PUT /rest/api/content/(\\d+)/move/append/(\\d+)':
                return [200, movePage(page(group(1)), page(group(2)))]
            case ~'GET /rest/api/search':
                return search(query)
            default:
                throw new WikiError(404, "No route for $method $path")
        }
    }

    private static String group(int index) {
        Matcher.lastMatcher.group(index)
    }

    /** Lists items after the cursor's id, limit at a time, with a next link while more remain. */
    private List paged(String path, Map<String, List<String>> query, List items, String cursor, Map links = [:]) {
        // The cursor here is the id of the last item returned, with items ordered by id; the real
        // API's cursors are opaque strings.
        int limit = (query.limit ? query.limit[0] : pageSize) as int
        long after = (query[cursor] ? query[cursor][0] : '0') as long
        def idOf = { (it.id ?: (it.content ?: it.space).id) as long }
        def rest = items.sort(false, idOf).findAll { idOf(it) > after }
        def results = rest.take(limit)
        if (rest.size() > limit) {
            def next = query.findAll { it.key != cursor } + [(cursor): [idOf(results.last()) as String]]
            links.next = path + '?' + next.collectMany { name, values -> values.collect { "$name=${URLEncoder.encode(it, 'UTF-8')}" } }.join('&')
        }
        [200, [results: results, _links: links]]
    }

    private String nextId() {
        (++lastId) as String
    }

    private static String now() {
        OffsetDateTime.now().toString()
    }

    private static required(Map body, String field) {
        if (body?.get(field) in [null, '']) {
            throw new WikiError(400, "The field '$field' is required")
        }
        body[field]
    }

    private Map spaceById(String id) {
        spaces.values().find { it.id == id } ?: { throw new WikiError(404, "No space with id $id") }()
    }

    private Map spaceByKey(String key) {
        spaces[key] ?: { throw new WikiError(404, "No space with key $key") }()
    }

    private Map page(String id) {
        pages[id] ?: { throw new WikiError(404, "No page with id $id") }()
    }

    private Map createSpace(Map body) {
        String key = required(body, 'key')
        if (!(key ==~ /[A-Za-z0-9]+/)) {
            throw new WikiError(400, "Space key '$key' may hold only letters and digits")
        }
        if (spaces[key]) {
            throw new WikiError(400, "A space with key $key already exists")
        }
        def space = [id: nextId(), key: key, name: required(body, 'name'), type: 'global', status: 'current',
                     authorId: USER, createdAt: now(), homepageId: null]
        spaces[key] = space
        space.homepageId = newPage(space, "${space.name} Home", 'current', null).id
        permissions[space.id] = ['read/space', 'create/page', 'delete/page', 'create/comment', 'administer/space'].collect {
            def (operation, target) = it.split('/')
            [id: nextId(), principal: [type: 'user', id: USER], operation: [key: operation, targetType: target]]
        }
        space
    }

    private Map updateSpace(Map space, Map body) {
        if (body?.status && !(body.status in ['current', 'archived'])) {
            throw new WikiError(400, "Unknown space status ${body.status}")
        }
        space.name = body?.name ?: space.name
        space.status = body?.status ?: space.status
        space
    }

    private void deleteSpace(Map space) {
        pages.values().findAll { it.spaceId == space.id }*.id.each { removePage(it) }
        permissions.remove(space.id)
        spaces.remove(space.key)
    }

    private Map createPage(Map body) {
        def space = spaceById(required(body, 'spaceId') as String)
        String title = required(body, 'title')
        String status = body.status ?: 'current'
        if (!(status in ['current', 'draft'])) {
            throw new WikiError(400, "A page is created as current or draft, not $status")
        }
        checkTitleFree(space.id, title, null)
        String parentId = body.parentId ? page(body.parentId as String).id : space.homepageId
        newPage(space, title, status, parentId)
    }

    private void checkTitleFree(String spaceId, String title, String pageId) {
        if (pages.values().any { it.spaceId == spaceId && it.title == title && it.id != pageId && it.status == 'current' }) {
            throw new WikiError(400, "A page titled '$title' already exists in this space")
        }
    }

    private Map newPage(Map space, String title, String status, String parentId) {
        def page = [id: nextId(), status: status, title: title, spaceId: space.id, parentId: parentId,
                    parentType: parentId ? 'page' : null, authorId: USER, ownerId: USER, createdAt: now(), version: [number: 1]]
        pages[page.id] = page
        labels[page.id] = []
        attachments[page.id] = (0..<attachmentsPerPage).collect {
            [id: nextId(), title: "${title} attachment ${it + 1}.txt", pageId: page.id]
        }
        page
    }

    private Map updatePage(Map page, Map body) {
        def number = required(required(body, 'version') as Map, 'number') as int
        if (number != page.version.number + 1) {
            throw new WikiError(409, "Version must be ${page.version.number + 1}, the current version ${page.version.number} plus one, not $number")
        }
        String title = required(body, 'title')
        checkTitleFree(page.spaceId, title, page.id)
        page.title = title
        page.status = body.status ?: page.status
        if (body.parentId) {
            page.parentId = page(body.parentId as String).id
        }
        page.version = [number: number]
        page
    }

    private void deletePage(Map page, boolean draft) {
        if (draft != (page.status == 'draft')) {
            throw new WikiError(404, draft ? "Page ${page.id} is no draft" : "Page ${page.id} is a draft: delete it with draft=true")
        }
        pages.values().findAll { it.parentId == page.id }.each { it.parentId = page.parentId }
        removePage(page.id)
    }

    private void removePage(String id) {
        pages.remove(id)
        labels.remove(id)
        attachments.remove(id)
    }

    private Map movePage(Map page, Map target) {
        for (def ancestor = target; ancestor; ancestor = pages[ancestor.parentId]) {
            if (ancestor.is(page)) {
                throw new WikiError(400, "Page ${page.id} cannot move below itself")
            }
        }
        page.parentId = target.id
        page.parentType = 'page'
        def moving = [page]
        while (moving) {
            moving.each { it.spaceId = target.spaceId }
            moving = pages.values().findAll { it.parentId in moving*.id }
        }
        page
    }

    /** Search with the CQL subset that the library builds; pages in the asked content statuses, current by default. */
    private List search(Map<String, List<String>> query) {
        // Only the fields type, space, title and label are understood, with = joined by AND, OR
        // and parentheses; any other field gets a 400. The real CQL has many more fields and
        // operators.
        def matches = Cql.parse(query.cql ? query.cql[0] : '')
        def statuses = query.contentStatuses ?: ['current']
        def hits = spaces.values().findAll { matches([type: ['space'], space: [it.key], title: [it.name], label: []]) }
                .collect { [space: it] }
        hits += pages.values().findAll { page ->
            page.status in statuses && matches([type: ['page'], space: [spaceById(page.spaceId).key], title: [page.title],
                                                label: labels[page.id]*.name])
        }.collect { [content: it] }
        paged('/rest/api/search', query, hits, 'start', [context: '/wiki'])
    }

    static class WikiError extends RuntimeException {
        final int status

        WikiError(int status, String message) {
            super(message)
            this.status = status
        }
    }

    /** Parses field=value terms joined by AND, OR and parentheses into a test of a hit's values. */
    static class Cql {
        private final List<String> tokens
        private int at = 0

        private Cql(String text) {
            tokens = (text =~ /\(|\)|=|"[^"]*"|[^\s()="]+/).collect { it as String }
        }

        static Closure<Boolean> parse(String text) {
            def cql = new Cql(text)
            def test = cql.either()
            if (cql.at != cql.tokens.size()) {
                throw new WikiError(400, "Could not parse cql: $text")
            }
            test
        }

        private Closure<Boolean> either() {
            joined('OR', this.&both, true)
        }

        private Closure<Boolean> both() {
            joined('AND', this.&term, false)
        }

        /** Operands separated by the keyword: any of them must hold if any is set, else all. */
        private Closure<Boolean> joined(String keyword, Closure<Closure<Boolean>> operand, boolean any) {
            def tests = [operand()]
            while (tokens[at]?.equalsIgnoreCase(keyword)) {
                at++
                tests << operand()
            }
            return { Map hit -> any ? tests.any { it(hit) } : tests.every { it(hit) } }
        }

        private Closure<Boolean> term() {
            if (tokens[at] == '(') {
                at++
                def test = either()
                expect(')')
                return test
            }
            String field = tokens[at++]
            if (!(field in ['type', 'space', 'title', 'label'])) {
                throw new WikiError(400, "Could not parse cql: unknown field $field")
            }
            expect('=')
            String value = expect(null).replaceAll(/^"|"$/, '')
            return { Map hit -> value in hit[field] }
        }

        private String expect(String token) {
            String next = tokens[at++]
            if (next == null || (token != null && next != token) || (token == null && next in ['(', ')', '='])) {
                throw new WikiError(400, "Could not parse cql: expected ${token ?: 'a value'} at token $at")
            }
            next
        }
    }
}
