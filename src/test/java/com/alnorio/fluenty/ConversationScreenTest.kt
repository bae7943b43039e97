package com.alnorio.fluenty

import android.os.Bundle
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.alnorio.fluenty.stubs.GeminiStandIn
import com.alnorio.fluenty.ui.screen.settings.SettingsScreenViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

class ConversationScreenTest : AppTest() {
    private val gemini = GeminiStandIn()

    // The retry icon is the clickable node beside the bubble's "You".
    private val retryIcon = hasClickAction() and hasAnySibling(hasText("You"))

    @After
    fun stopGemini() = gemini.stop()

    private fun start(apiKey: String?) {
        apiKey?.let { SettingsScreenViewModel(context).saveApiKey(it) }
        click("English Practice")
        click("Initial")
    }

    private fun click(text: String) = composeRule.onNodeWithText(text).performClick()

    private fun hear(text: String) = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(
        Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) })

    private fun awaitLabel(label: String) = composeRule.waitUntil(20_000) {
        composeRule.onAllNodesWithText(label).fetchSemanticsNodes().isNotEmpty()
    }

    private fun spoken() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText

    @Test
    fun spokenTurnIsAnsweredAndCarriedIntoTheNext() {
        start("AIzaFirstKey")
        hear("I like tea")
        awaitLabel("Initial")
        composeRule.onNodeWithText("I like tea").assertIsDisplayed()
        val (key, body) = gemini.requests.single()
        assertEquals("AIzaFirstKey", key)
        assertTrue(body.contains("I like tea"))
        assertEquals("You said: I like tea (user turns: 1)", spoken())

        click("Initial")
        hear("And coffee")
        awaitLabel("Initial")
        assertTrue(gemini.requests.last().second.contains("You said: I like tea"))
        assertEquals("You said: And coffee (user turns: 2)", spoken())
    }

    @Test
    fun stoppingEarlyWaitsForTheResult() {
        start("AIzaFirstKey")
        click("RecognizingSpeech")
        composeRule.onNodeWithText("ProcessingSpeech").assertIsDisplayed()
    }

    @Test
    fun refusedKeyMarksTheMessageAndRetryResendsWithTheAppliedKey() {
        start("not-a-gemini-key")
        hear("Good morning")
        awaitLabel("Retry")
        composeRule.waitForIdle()
        assertTrue(ShadowToast.getTextOfLatestToast().contains("API key not valid"))

        SettingsScreenViewModel(context).saveApiKey("AIzaSecondKey")
        composeRule.onNode(retryIcon).performClick()
        awaitLabel("Initial")
        composeRule.onNode(retryIcon).assertDoesNotExist()
        assertEquals("AIzaSecondKey", gemini.requests.last().first)
        assertEquals("You said: Good morning (user turns: 1)", spoken())
    }

    @Test
    fun withoutAnAppliedKeyItAsksForOne() {
        start(null)
        composeRule.onNodeWithText("Initial").assertIsDisplayed()
        assertEquals("Select an API key in Settings first", ShadowToast.getTextOfLatestToast())
    }
}
