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
