package com.alnorio.fluenty

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.alnorio.fluenty.stubs.AndroidKeyStoreStandIn
import java.security.Security
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    init {
        Security.addProvider(AndroidKeyStoreStandIn)
    }

    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    val context: Context get() = composeRule.activity.applicationContext
}
