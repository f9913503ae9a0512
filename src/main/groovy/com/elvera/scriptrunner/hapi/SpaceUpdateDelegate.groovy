/*
 * Adds status and name setters to BaseSpaceDelegate for closures configuring a space.
 */
package com.elvera.scriptrunner.hapi

interface SpaceUpdateDelegate extends BaseSpaceDelegate {
    void setStatus(String status)
    void setName(String name)
}
