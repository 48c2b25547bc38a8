package com.telvabex.app

import com.telvabex.app.data.ApiClient
import com.telvabex.app.stub.StandInBackend
import org.junit.rules.ExternalResource

/** Starts the stand-in backend once per JVM, restores its seed and points ApiClient.base at it. */
class BackendRule : ExternalResource() {
    override fun before() {
        ApiClient.base = StandInBackend.start()
        StandInBackend.reset()
    }
}

/** Runs [block] with ApiClient pointed at a closed port on this machine, as when the backend can't be reached. */
fun <T> offline(block: () -> T): T {
    val base = ApiClient.base
    ApiClient.base = "http://127.0.0.1:${java.net.ServerSocket(0).use { it.localPort }}"
    try {
        return block()
    } finally {
        ApiClient.base = base
    }
}
