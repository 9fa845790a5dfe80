package com.allalia.amituofo

import android.app.Application
import org.robolectric.RuntimeEnvironment
import server.AppServers
import java.io.File

/**
 * Starts the local stand-in of the app's servers (stubs/server) and points the app at it through
 * the one setting, the `amituofo.server` property. One server serves the whole test run, each test
 * (each Robolectric application) over a fresh copy of its seed folder.
 */
object LocalServers {
    private var servers: AppServers? = null
    private var application: Application? = null

    fun start(): AppServers {
        val app = RuntimeEnvironment.getApplication()
        val seed = File("stubs/server-data")
        val data = File("target/server-data/" + System.nanoTime())
        servers?.let {
            if (app !== application) it.restart(seed, data)
            application = app
            return it
        }
        application = app
        return AppServers.start(seed, data).also {
            servers = it
            System.setProperty("amituofo.server", it.address())
        }
    }
}
