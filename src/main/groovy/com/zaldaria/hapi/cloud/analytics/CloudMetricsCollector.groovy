/*
 * Counts calls per class and method pair in a static concurrent map that exists only between
 * setUp() and getAndResetMetrics(). While the map is null, collect() does nothing. Reading the
 * metrics hands over the whole map and stops counting until setUp() runs again, so it returns null
 * if setUp() was not called since the last read.
 */
package com.zaldaria.hapi.cloud.analytics

import java.util.Map
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.atomic.LongAdder

class CloudMetricsCollector {

    private static ConcurrentMap<InvocationEntity, LongAdder> invocationEntityCounter

    static void setUp() {
        invocationEntityCounter = new ConcurrentHashMap<>()
    }

    static Map<InvocationEntity, LongAdder> getAndResetMetrics() {
        Map counter = invocationEntityCounter
        invocationEntityCounter = null
        return counter
    }

    static void collect(String className, String methodName) {
        // collection is disabled until setUp() is called
        def counter = invocationEntityCounter
        if (counter == null) return
        def entity = new InvocationEntity(className, methodName)
        // Equal InvocationEntity keys share one LongAdder, which is created on the first call for
        // that pair and incremented on each later call.
        counter.computeIfAbsent(entity, { k -> new LongAdder() }).increment()
    }
}
