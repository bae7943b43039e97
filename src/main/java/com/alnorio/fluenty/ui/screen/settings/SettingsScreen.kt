/*
 * Draws the settings screen where the user enters, stores, picks and deletes API keys, and opens
 * external links in a browser. The composable keeps two pieces of local UI state, the text being
 * typed and whether the key list is open, and reads everything else from SettingsScreenViewModel.
 * It reads the stored key through apiKey and the saved keys through listOfApiKey. Every change
 * goes back through the view model's save, delete, select and remove calls, so the screen never
 * writes storage itself. Both link buttons go through the goToURL extension at the end.
 */
package com.alnorio.fluenty.ui.screen.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowLeft
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alnorio.fluenty.R
import com.alnorio.fluenty.ui.utils.AppTopBar

/**
 * The default view model is built by the view model's factory from the application context, so
 * callers normally pass only onBack.
 */
@Composable
fun SettingsScreen(
    viewModel: SettingsScreenViewModel = viewModel(factory = SettingsScreenViewModel.getFactory(
        LocalContext.current.applicationContext
    )), onBack: () -> Unit
) {
    // This is the composition's context, which is usually the activity. It is passed to
    // selectApiKey and removeApiKey and used to start the link intents.
    val context = LocalContext.current
    // The field is seeded once from the stored key and is not re-read if apiKey changes later.
    // Only the field's own edits update it after that.
    var textField by remember { mutableStateOf(viewModel.apiKey ?: "") }
    var isDropDownExpanded by remember { mutableStateOf(false) }
    Scaffold(modifier = Modifier
        .background(Color.Black)
        .statusBarsPadding(),

        topBar = {
            AppTopBar(
                navigationIcon = Icons.AutoMirrored.Rounded.KeyboardArrowLeft, title = "Settings", onNavigationClick = onBack
            )
        }) { innerPadding ->
        Column(
            modifier = Modifier
                .background(Color.Black)
                .padding(20.dp)
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(state = rememberScrollState())
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The save icon appears whenever the text differs from apiKey. With no stored key,
            // apiKey is null, so an empty field ("" != null) still shows the icon. A blank entry
            // deletes the stored key instead of saving it.
            OutlinedTextField(value = textField, onValueChange = { textField = it }, placeholder = {
                Text(
                    "Enter your api key here..."
                )
            }, trailingIcon = if (textField != viewModel.apiKey) {
                {
                    // Save button is only offered while the entered key differs from the stored one
                    IconButton(
                        onClick = {
                            if (textField.isBlank()) viewModel.deleteApiKey()
                            else viewModel.saveApiKey(textField)
                        }, content = {
                            Icon(
                                painter = painterResource(R.drawable.baseline_check_circle_outline_24),
                                contentDescription = "Save Api key"
                            )
                        })
                }
            } else null, modifier = Modifier.fillMaxWidth())
            // Groups the toggle button with its menu so the DropdownMenu anchors under that
            // button.
            Column(
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                // The label shows the currently stored key, or a prompt when none is set. Each tap
                // flips the menu open or closed.
                Button(
                    onClick = { isDropDownExpanded = !isDropDownExpanded },
                    modifier = Modifier.fillMaxWidth(),
                    content = {
                        Text(viewModel.apiKey ?: "Select an API key")
                        Icon(
                            imageVector = Icons.Default.ArrowDropDown,
                            contentDescription = "API key list expand button"
                        )
                    })
                // Dismissal is only requested while the menu is open, so toggling here always
                // closes it.
                DropdownMenu(
                    expanded = isDropDownExpanded,
                    onDismissRequest = { isDropDownExpanded = !isDropDownExpanded },
                    modifier = Modifier.fillMaxWidth(.8f),
                    scrollState = rememberScrollState(),
                    containerColor = Color.DarkGray,
                    content = {
                        if (viewModel.listOfApiKey.isNotEmpty())
                            viewModel.listOfApiKey.forEach { apiKey ->
                                DropdownMenuItem(text = { Text(apiKey) }, onClick = {
                                    viewModel.selectApiKey(apiKey, context = context)
                                    isDropDownExpanded = !isDropDownExpanded
                                }, leadingIcon = {
                                    IconButton(onClick = {
                                        if (viewModel.apiKey.equals(apiKey)) {
                                            // When the key being deleted is the one currently in
                                            // use, it is first removed as the active key and then
                                            // deleted from the saved list.
                                            viewModel.removeApiKey(context)
                                        }
                                        viewModel.deleteApiKey(apiKey)
                                    }, content = {
                                        Icon(
                                            painter = painterResource(id = R.drawable.outline_delete_24),
                                            contentDescription = "Delte Api key"
                                        )
                                    })
                                }, trailingIcon = {
                                    IconButton(onClick = {
                                        viewModel.saveApiKey(apiKey)
                                        viewModel.selectApiKey(apiKey, context = context)
                                        isDropDownExpanded = false
                                    }, content = {
                                        Icon(
                                            painter = painterResource(R.drawable.baseline_check_circle_outline_24),
                                            contentDescription = "Apply $apiKey"
                                        )
                                    })
                                })
                            } else DropdownMenuItem(text = { Text("No keys saved") }, {})
                    })
            }
            // The text is fixed. Its wording about storage is not tied to anything this screen
            // checks.
            Text(
                "Note: You can safely use your api key to test this application. We do not exploit your key or share it with anyone. We use EncryptedSharedPreferences to store it in your device, see below",
                modifier = Modifier.padding(horizontal = 10.dp),
                color = Color.White,
                textAlign = TextAlign.Center
            )
            // Opens the key-creation page through goToURL so the user can get a key and paste it
            // above.
            Button(
                onClick = { context.goToURL("https://aistudio.google.com/apikey") },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Get an Api key from here")
            }
            Spacer(modifier = Modifier.weight(1f))
            // Opens the project's source page the same way as the button above.
            Button(onClick = { context.goToURL("https://repo.example/project") }) {
                Text("Source Code")
            }
        }
    }
}

/**
 * Asks the system to show the given address with any app that handles ACTION_VIEW for the parsed
 * URI. The intent carries no extra flags.
 */
fun Context.goToURL(url: String) {
    // Uri.parse does not check the string. A malformed address only shows up when no app can
    // handle the resulting intent.
    val uri = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW, uri)
    startActivity(intent)
}
