/*
 * Collects the name and key assigned inside a creation closure, implementing BaseSpaceDelegate so
 * that closure's assignments land on these two properties.
 */
package com.zaldaria.hapi.cloud.confluence.spaces.delegates

import com.elvera.scriptrunner.hapi.BaseSpaceDelegate

/**
 * Prepare a space data for creation via the factory 'create' method
 */
class SpaceCreationDelegate implements BaseSpaceDelegate {

    String name

    String key
}
