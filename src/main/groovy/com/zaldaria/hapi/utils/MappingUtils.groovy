/*
 * Turns HTTP responses holding JSON text into typed results through one shared Jackson mapper. A
 * 2xx status maps the body to the success type, or returns null when no success type is given. Any
 * other status reads the body as the failure type and returns whatever onFailure makes of it.
 */
package com.zaldaria.hapi.utils

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule

import io.github.openunirest.http.HttpResponse

import java.util.function.Function

class MappingUtils {

    /**
     * The shared mapper ignores unknown JSON fields, writes GString values as their text, and
     * handles java.time and Optional types.
     */
    static final ObjectMapper objectMapper = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .registerModule(new SimpleModule("Custom Serializers")
            .addSerializer(GString, ToStringSerializer.instance))
        .registerModule(new JavaTimeModule())
        .registerModule(new Jdk8Module())

    static <T, F> T convertResponse(HttpResponse<String> response, Class<F> mapOnFailure, Function<F, T> onFailure) {
        // Passes a null success class, so a 2xx response always returns null and only failures are
        // mapped.
        convertResponse(response, null as Class, mapOnFailure, onFailure)
    }

    static <T, F> T convertResponse(HttpResponse<String> response, Class<T> mapOnSuccess, Class<F> mapOnFailure, Function<F, T> onFailure) {
        if (response.status >= 200 && response.status < 300) {
            if (!mapOnSuccess) {
                return null
            }
            return objectMapper.readValue(response.body, mapOnSuccess)
        } else {
            return mapErrors(response, mapOnFailure, onFailure)
        }
    }

    /**
     * The TypeReference form keeps generic targets, such as a list of some type, that a plain
     * Class cannot express.
     */
    static<T, F> T convertResponse(HttpResponse<String> response, TypeReference<T> mapOnSuccess, Class<F> mapOnFailure, Function<F, T> onFailure) {
        if (response.status >= 200 && response.status < 300) {
            if (!mapOnSuccess) {
                return null
            }
            return objectMapper.readValue(response.body, mapOnSuccess)
        } else {
            return mapErrors(response, mapOnFailure, onFailure)
        }
    }

    static <T, F> T convertResponse(HttpResponse<String> response, Class<T> mapOnSuccess, Class<F> mapOnFailure, boolean extractFirstResult, Function<F, T> onFailure) {
        if (response.status >= 200 && response.status < 300) {
            if (!mapOnSuccess) {
                return null
            }
            // The body is parsed to a Map first, so a single field can be picked out before
            // conversion to the target type.
            def responseBody = response.body instanceof String ?
                objectMapper.readValue(response.body, Map) : response.body
            if (extractFirstResult) {
                // Example: the body {"results":[{"id":1},{"id":2}]} converts only {"id":1}, while
                // a missing, non-list or empty results field returns null.
                if (responseBody.containsKey('results') && responseBody.results instanceof List && !responseBody.results.empty) {
                    return objectMapper.convertValue(responseBody.results.first(), mapOnSuccess)
                } else {
                    return null
                }
            }
            return objectMapper.convertValue(responseBody, mapOnSuccess)
        } else {
            return mapErrors(response, mapOnFailure, onFailure)
        }
    }

    static <T, F> T mapErrors(HttpResponse<String> response, Class<F> mapOnFailure, Function<F, T> onFailure) {
        // The error body must parse as mapOnFailure; a body that is not JSON makes readValue throw
        // before onFailure is called.
        def errorCollection = objectMapper.readValue(response.body, mapOnFailure)
        return onFailure.apply(errorCollection)
    }

}
