package com.alnorio.fluenty

import android.Manifest
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.alnorio.fluenty.ui.screen.conversation.ConversationScreen
import com.alnorio.fluenty.ui.screen.settings.SettingsScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 0)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                var screen by rememberSaveable { mutableStateOf("") }
                val home = { screen = "" }
                when (screen) {
                    "English Practice" -> ConversationScreen(onBack = home)
                    "Settings" -> SettingsScreen(onBack = home)
                    else -> Surface {
                        Column(modifier = Modifier.fillMaxSize()) {
                            listOf("English Practice", "Settings").forEach {
                                Button(onClick = { screen = it }) { Text(it) }
                            }
                        }
                    }
                }
            }
        }
    }
}
