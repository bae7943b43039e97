package com.alnorio.fluenty

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.alnorio.fluenty.ui.screen.settings.SettingsScreenViewModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SettingsScreenTest : AppTest() {
    @Before
    fun openSettings() {
        composeRule.onNodeWithText("Settings").performClick()
    }

    private fun saveTyped(key: String) {
        composeRule.onNode(hasSetTextAction()).performTextReplacement(key)
        composeRule.onNodeWithContentDescription("Save Api key").performClick()
    }

    // The dropdown's button shows the applied key.
    private fun label(key: String) = composeRule.onNode(hasText(key) and hasClickAction() and !hasSetTextAction())

    private fun openList() = composeRule.onNodeWithContentDescription("API key list expand button").performClick()

    @Test
    fun typedKeyIsSavedAppliedAndStoredEncrypted() {
        saveTyped("AIzaFirstKey")
        composeRule.onNodeWithContentDescription("Save Api key").assertDoesNotExist()
        label("AIzaFirstKey").assertExists()
        openList()
        composeRule.onNodeWithContentDescription("Apply AIzaFirstKey").assertExists()
        assertFalse(File(context.dataDir, "shared_prefs/api_keys.xml").readText().contains("AIzaFirstKey"))
        assertEquals("AIzaFirstKey", SettingsScreenViewModel(context).apiKey)
    }

    @Test
    fun blankFieldSavedClearsTheAppliedKey() {
        saveTyped("AIzaFirstKey")
        saveTyped("")
        composeRule.onNodeWithText("Select an API key").assertExists()
    }

    @Test
    fun listAppliesAndDeletesKeys() {
        saveTyped("AIzaFirstKey")
        saveTyped("AIzaSecondKey")
        openList()
        composeRule.onNodeWithText("AIzaFirstKey").performClick()
        assertEquals("API key applied", ShadowToast.getTextOfLatestToast())
        label("AIzaFirstKey").assertExists()

        openList()
        composeRule.onNodeWithContentDescription("Apply AIzaSecondKey").performClick()
        label("AIzaSecondKey").assertExists()

        openList()
        composeRule.onAllNodesWithContentDescription("Delte Api key")[1].performClick()
        assertEquals("API key removed", ShadowToast.getTextOfLatestToast())
        composeRule.onNodeWithText("Select an API key").assertExists()
        composeRule.onAllNodesWithContentDescription("Delte Api key")[0].performClick()
        composeRule.onNodeWithText("No keys saved").assertExists()
    }

    @Test
    fun linkButtonsOpenTheirPages() {
        mapOf(
            "Get an Api key from here" to "https://aistudio.google.com/apikey",
            "Source Code" to "https://repo.example/project"
        ).forEach { (button, url) ->
            composeRule.onNodeWithText(button).performScrollTo().performClick()
            val intent = shadowOf(composeRule.activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
    }
}
