package com.telvabex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.telvabex.app.ui.SanchoNav
import com.telvabex.app.ui.theme.SanchoTheme

/** The single activity: the themed navigation shell. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { SanchoTheme { SanchoNav() } }
    }
}
