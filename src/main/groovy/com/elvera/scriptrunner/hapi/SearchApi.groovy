/*
 * Single-method contract that runs a CQL query and returns a RESULT type chosen by the
 * implementation.
 */
package com.elvera.scriptrunner.hapi

interface SearchApi<RESULT> {
    /**
     * Search space, content with cql search
     * @param cql text.
     * @return result.
     */
    RESULT searchByCQL(String cql)
}
