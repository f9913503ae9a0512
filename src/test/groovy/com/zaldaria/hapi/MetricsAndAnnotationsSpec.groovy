/*
 * Checks the call counting of CloudMetricsCollector and the compile-time check of @Implements.
 * Counts are expected only for calls made between setUp and getAndResetMetrics, and @CloudTracked
 * is expected to add a class compiled at run time to the counting. @Implements has to stop
 * compilation when a class lacks a method of the named interface or declares one with other
 * parameter types. Classes are compiled from source strings, so those errors arrive as catchable
 * MultipleCompilationErrorsException.
 */
package com.zaldaria.hapi

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.analytics.InvocationEntity
import com.zaldaria.hapi.cloud.confluence.spaces.Spaces
import org.codehaus.groovy.control.MultipleCompilationErrorsException

class MetricsAndAnnotationsSpec extends WikiSpec {

    /**
     * Spock builds a new spec instance for each feature, so every feature gets its own loader, and
     * classes with the same name in different features do not clash.
     */
    def loader = new GroovyClassLoader(getClass().classLoader)

    def 'calls are counted after setUp, handed over once, and no longer counted'() {
        given:
        CloudMetricsCollector.setUp()
        def space = Spaces.create('Metrics', newKey()) {}
        Spaces.getByKey(space.key)
        Spaces.getByKey(space.key)

        when:
        def metrics = CloudMetricsCollector.getAndResetMetrics()
        // This call comes after the hand-over; the last assertion expects null, so this call must
        // not start a new count.
        Spaces.getByKey(space.key)

        then:
        metrics[new InvocationEntity('com.zaldaria.hapi.cloud.confluence.spaces.Spaces', 'create')].sum() == 1
        metrics[new InvocationEntity('com.zaldaria.hapi.cloud.confluence.spaces.Spaces', 'getByKey')].sum() == 2
        CloudMetricsCollector.getAndResetMetrics() == null
    }

    def 'a @CloudTracked class reports its public methods'() {
        given:
        def tracked = loader.parseClass('''
            @com.zaldaria.hapi.cloud.analytics.CloudTracked
            class Tracked { int twice(int x) { 2 * x } }
        ''').newInstance()
        // The class is compiled and instantiated before setUp, so only the two calls to twice fall
        // inside the counted window.
        CloudMetricsCollector.setUp()

        when:
        tracked.twice(1)
        tracked.twice(2)

        then:
        CloudMetricsCollector.getAndResetMetrics()[new InvocationEntity('Tracked', 'twice')].sum() == 2
    }

    def '@Implements compiles a complete class and names the method a class lacks'() {
        when:
        loader.parseClass('''
            @com.elvera.scriptrunner.hapi.annotation.Implements(parentInterface = com.elvera.scriptrunner.hapi.SpaceUpdateDelegate)
            class Complete { void setStatus(String s) {}; void setName(String n) {} }
        ''')

        then:
        noExceptionThrown()

        when:
        loader.parseClass('''
            @com.elvera.scriptrunner.hapi.annotation.Implements(parentInterface = com.elvera.scriptrunner.hapi.SpaceUpdateDelegate)
            class Incomplete { void setStatus(String s) {} }
        ''')

        then:
        def e = thrown(MultipleCompilationErrorsException)
        // The expected text gives the missing setter as a signature with a generated parameter
        // name, followed by two spaces before the braces; the match is exact, so any change in
        // formatting breaks it.
        e.message.contains("setName(java.lang.String param0)  { ... } doesn't exist in class Incomplete")

        when:
        loader.parseClass('''
            @com.elvera.scriptrunner.hapi.annotation.Implements(parentInterface = com.elvera.scriptrunner.hapi.LabelsApi)
            class FirstParameterWrong { void addLabels(String id, String... l) {}; void deleteLabels(Long id, String... l) {} }
        ''')

        then:
        def mismatch = thrown(MultipleCompilationErrorsException)
        // addLabels takes String where LabelsApi wants Long, while deleteLabels matches. So only
        // addLabels is reported, and the varargs parameter shows in JVM form as
        // [Ljava.lang.String;.
        mismatch.message.contains('addLabels(java.lang.Long param0, [Ljava.lang.String; param1)  { ... } has different parameters in class FirstParameterWrong')
    }
}
