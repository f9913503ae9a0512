package com.zaldaria.hapi

import host.ScriptHost
import spock.lang.Specification
import wiki.WikiServer

/** Starts the stand-in wiki server once on a free port and points the script host's Unirest at it. */
abstract class WikiSpec extends Specification {

    static WikiServer server
    static int spaceCount = 0

    def setupSpec() {
        if (!server) {
            server = new WikiServer(0)
            ScriptHost.setUp("http://localhost:${server.port}")
        }
    }

    /** A space key no other test uses. */
    static String newKey() {
        "S${++spaceCount}"
    }
}
