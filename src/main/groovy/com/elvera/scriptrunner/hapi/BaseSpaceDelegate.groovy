/*
 * Empty marker type that space-creation closures delegate to; SpaceUpdateDelegate extends it.
 */
package com.elvera.scriptrunner.hapi

interface BaseSpaceDelegate {
}
