package com.telvabex.app

import android.app.Application
import android.content.Context
import com.telvabex.app.data.ApiClient
import com.telvabex.app.data.SanchoRepository

/** The app process: reads the backend setting at start and hands out the shared repository. */
class SanchoApplication : Application() {
    val repository: SanchoRepository get() = SanchoRepository.getInstance()

    override fun onCreate() {
        super.onCreate()
        // The "api_base" setting names the backend; without it the build's default applies.
        ApiClient.base = getSharedPreferences(SETTINGS, MODE_PRIVATE)
            .getString(KEY_API_BASE, null) ?: getString(R.string.api_base)
    }

    companion object {
        const val SETTINGS = "sancho"
        const val KEY_API_BASE = "api_base"

        fun get(ctx: Context): SanchoApplication = ctx.applicationContext as SanchoApplication
    }
}
