/*
 * Contract for adding and removing string labels on an entity found by Long ID, with any number of
 * labels per call.
 */
package com.elvera.scriptrunner.hapi

interface LabelsApi {
    /**
     * Add the given labels to the entity.
     * @param labels
     */
    void addLabels(Long entityId, String... labels)

    /**
     * Remove the given labels from the entity.
     * @param labels
     */
    void deleteLabels(Long entityId, String... labels)
}
