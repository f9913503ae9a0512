/*
 * Key for invocation counts: a pair of class name and method name with value equality, so repeated
 * calls to one method reach the same counter in CloudMetricsCollector.
 */
package com.zaldaria.hapi.cloud.analytics

class InvocationEntity {

    String className
    String methodName

    InvocationEntity(String className, String methodName) {
        this.className = className
        this.methodName = methodName
    }

    @Override
    boolean equals(Object o) {
        if (this.is(o)) return true
        // The exact class comparison means a subclass instance is never equal to this one.
        if (o == null || getClass() != o.getClass()) return false

        InvocationEntity that = (InvocationEntity) o

        if (className != that.className) return false
        if (methodName != that.methodName) return false

        return true
    }

    @Override
    int hashCode() {
        int result = (className != null ? className.hashCode() : 0)
        // When both names are null the hash is 0. Otherwise the class hash is multiplied by 31
        // before the method hash is added.
        result = 31 * result + (methodName != null ? methodName.hashCode() : 0)
        return result
    }

    @Override
    String toString() {
        return "${className}:${methodName}"
    }
}
