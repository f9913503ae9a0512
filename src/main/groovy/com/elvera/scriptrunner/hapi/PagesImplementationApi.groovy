/*
 * Same getById and create contract as PagesApi for the PAGE type, but without a search method.
 */
package com.elvera.scriptrunner.hapi

/**
 * The create closure delegates to PageDelegate, so setParentId and setStatus resolve inside it
 * when type-checked.
 */
interface PagesImplementationApi<PAGE> {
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
}
