package com.alnorio.fluenty.ui.screen.settings

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Keeps the applied and the saved API keys in EncryptedSharedPreferences.
 */
class SettingsScreenViewModel(context: Context) : ViewModel() {
    private val preferences = getPreferences(context)
    var apiKey by mutableStateOf(getAppliedApiKey(preferences))
        private set
    var listOfApiKey by mutableStateOf(preferences.getStringSet(SAVED_API_KEYS, emptySet())!!.toList())
        private set

    fun saveApiKey(key: String) = store(key, (listOfApiKey - key) + key)

    fun deleteApiKey() = store(null, listOfApiKey)

    fun deleteApiKey(key: String) = store(apiKey, listOfApiKey - key)

    fun selectApiKey(key: String, context: Context) {
        store(key, listOfApiKey)
        Toast.makeText(context, "API key applied", Toast.LENGTH_SHORT).show()
    }

    fun removeApiKey(context: Context) {
        deleteApiKey()
        Toast.makeText(context, "API key removed", Toast.LENGTH_SHORT).show()
    }

    private fun store(key: String?, keys: List<String>) {
        preferences.edit().putString(API_KEY, key).putStringSet(SAVED_API_KEYS, keys.toSet()).apply()
        apiKey = key
        listOfApiKey = keys
    }

    companion object {
        private const val API_KEY = "api_key"
        private const val SAVED_API_KEYS = "saved_api_keys"

        fun getPreferences(context: Context) = EncryptedSharedPreferences.create(
            context,
            "api_keys",
            MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )

        fun getAppliedApiKey(preferences: SharedPreferences): String? = preferences.getString(API_KEY, null)

        fun getFactory(context: Context) = viewModelFactory { initializer { SettingsScreenViewModel(context) } }
    }
}
