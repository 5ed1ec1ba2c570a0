/*
 * Runs a Python script as a child process to serve the app's HTTP endpoints during tests. url
 * lazily starts one shared instance at the address in the "pullit.server" property. If the
 * property is unset, it picks a free port and writes that address back to the property. start
 * launches more instances with extra options. Every process is recorded so a shutdown hook can end
 * them all when the JVM exits.
 */
package com.example.pullit

import java.io.File
import java.net.ServerSocket
import java.net.URI

/**
 * Starts the stand-in server (stubs/server.py) on this machine. The shared instance listens where the
 * app's one server setting (the "pullit.server" system property, set by the build) points, and lives
 * for the whole test JVM; [start] gives extra instances with other start options (version, quota).
 */
object TestServer {
    private val processes = mutableListOf<Process>()

    val url: String by lazy {
        // Port 0 makes the OS pick a free port, which is closed again so the script can bind it.
        val configured = System.getProperty("pullit.server") ?: "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}"
        System.setProperty("pullit.server", configured)
        start(port = URI(configured).port)
    }

    fun start(vararg options: String, port: Int = ServerSocket(0).use { it.localPort }): String {
        val script = File("stubs/server.py").absoluteFile
        val process = ProcessBuilder(listOf("python3", script.path, "--port", "$port") + options)
            .redirectErrorStream(true)
            .start()
        synchronized(processes) { processes += process }
        // Blocks until the script prints its first line. A line without "listening", or output
        // that ends first, fails the start.
        val ready = process.inputStream.bufferedReader().readLine()
        check(ready != null && ready.contains("listening")) { "stand-in server did not start: $ready" }
        // Keeps draining the output on a daemon thread, so a full pipe cannot stall the script and
        // the thread does not keep the JVM alive.
        Thread { process.inputStream.copyTo(java.io.OutputStream.nullOutputStream()) }.apply { isDaemon = true }.start()
        return "http://127.0.0.1:$port"
    }

    init {
        // Lock on the same list that start appends to, so a process added late is still destroyed.
        Runtime.getRuntime().addShutdownHook(Thread { synchronized(processes) { processes.forEach { it.destroy() } } })
    }
}
