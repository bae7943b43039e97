package com.alnorio.fluenty

import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.alnorio.fluenty.stubs.GeminiStandIn
import org.junit.Test

/** The README's start example. */
class StartExample : AppTest() {
    @Test
    fun start() {
        val gemini = GeminiStandIn()
        println(composeRule.onRoot().printToString())
        gemini.stop()
    }
}
