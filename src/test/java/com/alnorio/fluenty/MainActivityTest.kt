package com.alnorio.fluenty

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

class MainActivityTest : AppTest() {
    @Test
    fun homeOpensEachScreenAndBackReturns() {
        val entries = listOf("English Practice", "Settings")
        for (entry in entries) {
            composeRule.onNodeWithText(entry).performClick()
            composeRule.onNodeWithText(entry).assertIsDisplayed()
            composeRule.onNodeWithText(entries.single { it != entry }).assertDoesNotExist()
            composeRule.onNodeWithContentDescription("Back").performClick()
            entries.forEach { composeRule.onNodeWithText(it).assertIsDisplayed() }
        }
    }
}
