// Calls every job of the library the way a script would, against the stand-in wiki server.
import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.confluence.pages.Pages
import com.zaldaria.hapi.cloud.confluence.spaces.Spaces
import host.ScriptHost

// ScriptHost.setUp must run before any library call: it sends every request that names no host to
// the configured wiki base URL and maps JSON through MappingUtils.objectMapper.
ScriptHost.setUp()
// Counting starts here, and the sums printed at the end cover every library call made in between.
CloudMetricsCollector.setUp()

// The trailing closures are empty, so each space gets only the name and key given.
def dev = Spaces.create('Development', 'DEV') {}
def ops = Spaces.create('Operations', 'OPS') {}
println "created spaces: ${dev.key} (${dev.id}) and ${ops.key} (${ops.id})"
println "by id: ${Spaces.getById(dev.id).name}; by key: ${Spaces.getByKey('OPS').name}"
// The double quotes are part of the CQL, so each key is sent as a quoted value joined by OR.
println "search: ${Spaces.search('space="DEV" OR space="OPS"')}"
def archived = ops.update { name = 'Operations (old)'; status = 'archived' }
println "updated space: ${archived.name}, ${archived.status}"
def permissions = dev.permissions
println "permissions: ${permissions.collect { "${it.operation.key} ${it.operation.targetType}" }}"

// The three pages name a parent in three ways: not at all, by page object (parentPage) and by id
// (parentId); setup and draft both hang under guide.
def guide = Pages.create('DEV', 'Guide') { status = 'current' }
def setup = Pages.create('DEV', 'Set-up') { parentPage = guide }
def draft = Pages.create('DEV', 'Notes') { status = 'draft'; parentId = guide.id }
println "created pages: ${[guide, setup, draft].collect { "${it.id} ${it.title} ${it.status}" }}"
println "by id: ${Pages.getById(draft.id).title}"
def found = Pages.search('space="DEV"')
println "search preview: $found; titles: ${found.collect { it.title }}"
def renamed = setup.update { title = 'Setting up'; status = 'current' }
// The old number is read from setup and the new one from the object that update returned.
println "updated page: ${renamed.title}, version ${setup.version.number} -> ${renamed.version.number}"
guide.addLabels('howto', 'team')
println "labels: ${guide.labels}"
println "attachments: ${guide.attachments.collect { it.title }}"
println "space and parent of '${renamed.title}': ${renamed.space.key}, ${renamed.parent.title}"
println "comment: ${guide.addComment('Looks good').id}"
renamed.moveToSpace('OPS')
// The page is read again by id so that the space printed is the one the server now reports.
println "moved '${renamed.title}' to ${Pages.getById(renamed.id).space.key}"
renamed.delete()
draft.delete()
println "deleted '${renamed.title}' and the draft"

println "pages of DEV: ${dev.allPages.collect { it.title }}"
// The listings before and after show what deleteAllPages leaves in the space.
dev.deleteAllPages()
println "after deleteAllPages: ${dev.allPages.collect { it.title }}"
dev.delete()
ops.delete()
println 'deleted both spaces'

// parseClass compiles the source at run time, so a compile error raised for an annotation turns
// into an exception this script can catch.
def loader = new GroovyClassLoader(this.class.classLoader)
def tracked = loader.parseClass('''
    @com.zaldaria.hapi.cloud.analytics.CloudTracked
    class Greeter { String greet(String who) { "Hello, $who" } }
''').newInstance()
println tracked.greet('wiki')
loader.parseClass('''
    @com.elvera.scriptrunner.hapi.annotation.Implements(parentInterface = com.elvera.scriptrunner.hapi.PageDelegate)
    class FullDelegate { void setParentId(Long id) {}; void setStatus(String status) {} }
''')
println 'complete @Implements class compiled'
try {
    // HalfDelegate declares only setStatus, so compiling it is expected to fail; the catch prints
    // just the message line that names the missing method.
    loader.parseClass('''
        @com.elvera.scriptrunner.hapi.annotation.Implements(parentInterface = com.elvera.scriptrunner.hapi.PageDelegate)
        class HalfDelegate { void setStatus(String status) {} }
    ''')
} catch (Exception e) {
    println "incomplete @Implements class: ${e.message.readLines().find { it.contains('Method') }}"
}

// Each closure is expected to throw. The empty key prints as 'blank key' through the ?: in the
// message. The 'existing key' closure creates DEMO twice, and only the second call fails, so the
// DEMO space stays on the server.
['': { Spaces.getByKey('') }, 'unknown key': { Spaces.getByKey('NOPE') },
 'existing key': { Spaces.create('Again', 'DEMO') {}; Spaces.create('Again', 'DEMO') {} },
 'unknown page': { Pages.getById(1) }].each { mistake, call ->
    try {
        call()
    } catch (Exception e) {
        println "${mistake ?: 'blank key'}: ${e.class.simpleName}: ${e.message}"
    }
}

// The keys are turned into strings and each value list is summed into one count per key.
println "metrics: ${CloudMetricsCollector.getAndResetMetrics().collectEntries { [(it.key.toString()): it.value.sum()] }}"
