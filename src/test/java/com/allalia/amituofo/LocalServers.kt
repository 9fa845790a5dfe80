package com.allalia.amituofo

import server.AppServers
import java.io.File

/**
 * Starts the local stand-in of the app's servers (stubs/server) over a fresh copy of its seed
 * folder and points the app at it through the one setting, the `amituofo.server` property.
 */
object LocalServers {
    private var servers: AppServers? = null

    fun start(): AppServers {
        servers?.let { return it }
        val data = File("target/server-data/" + System.nanoTime())
        return AppServers.start(File("stubs/server-data"), data).also {
            servers = it
            System.setProperty("amituofo.server", it.address())
        }
    }
}
