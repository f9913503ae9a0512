/*
 * Generic contract for looking up, creating and CQL-searching pages, with the page type left open
 * as PAGE. The create closure is declared as delegating to PageDelegate, so type-checked code
 * inside it resolves setParentId and setStatus.
 */
package com.elvera.scriptrunner.hapi

/**
 * PAGE is unbounded, so each implementation picks its own page type; getById takes a primitive
 * long, so a null ID cannot be passed.
 */
interface PagesApi<PAGE> {
    /**
     * Gets the page with the given ID, or {@code null} if no page exists with that ID.
     *
     * @param id the ID of the page to be returned.
     *
     * @return the page to be returned, or null if it doesn't exist.
     */
    PAGE getById(long id)

    /**
     * Creates a new page with the given space key and title, and returns the newly created page.
     *
     * @param spaceKey    the space key of the space to add the page to
     * @param title       the page title
     * @param configuration  optional configuration
     */
    PAGE create(String spaceKey, String title, @DelegatesTo(PageDelegate) Closure<?> configuration)

    /**
     * Returns an iterator of DTOs for each Page retrieved based on the given query.
     *
     * @param query the query in CQL format
     *
     * @return an iterator of DTOs.
     */
    Iterator<PAGE> search(String query)
}
