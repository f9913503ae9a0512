/*
 * Joins an iterator of lists into a single iterator over their elements, keeping their order.
 */
package com.zaldaria.hapi.utils

import java.util.stream.StreamSupport

class IteratorUtils {
    static <T> Iterator<T> flatten(Iterator<List<T>> iterator) {
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED), false)
            .flatMap(List::stream)
            .iterator()
    }
}
