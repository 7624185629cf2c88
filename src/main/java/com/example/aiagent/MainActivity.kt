/*
 * Keeps the app's settings as Compose state, loads them from the "settings" preferences in
 * onCreate and passes all seven state holders to the UI. The UI changes them and calls
 * saveSettings to write them back. Providers are stored as a JSON array of four-string arrays.
 */
package com.example.aiagent

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableStateOf
import java.io.File
import org.json.JSONArray

data class ProviderConfig(val name: String, val baseUrl: String, val apiKey: String, val model: String)

data class UiMessage(val role: String, val content: String)

class MainActivity : ComponentActivity() {
    private val isLoading = mutableStateOf(false)
    private val workspace = mutableStateOf<File?>(null)
    private val providers = mutableStateOf(listOf<ProviderConfig>())
    /**
     * Holds a model string, not a provider name; the UI uses the provider whose model equals it.
     */
    private val activeModelId = mutableStateOf("")
    private val searchUrlState = mutableStateOf<String?>(null)
    private val workspacePath = mutableStateOf<String?>(null)
    private val searchQueryState = mutableStateOf("")
    private val settings get() = getSharedPreferences("settings", MODE_PRIVATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val saved = JSONArray(settings.getString("providers", "[]"))
        providers.value = List(saved.length()) { saved.getJSONArray(it).run { ProviderConfig(getString(0), getString(1), getString(2), getString(3)) } }
        activeModelId.value = settings.getString("activeModelId", "")!!
        workspacePath.value = settings.getString("workspacePath", null) ?: File(filesDir, "workspace").path
        workspace.value = File(workspacePath.value!!).apply { mkdirs() }
        setContent { MaterialTheme { MainActivityOnCreateContent(this, isLoading, workspace, providers, activeModelId, searchUrlState, workspacePath, this, searchQueryState).Content() } }
    }

    fun saveSettings() {
        // Writes whatever is in memory, including a workspace path that was typed but not yet
        // applied; apply() commits asynchronously.
        val saved = providers.value.map { JSONArray(listOf(it.name, it.baseUrl, it.apiKey, it.model)) }
        settings.edit().putString("providers", JSONArray(saved).toString()).putString("activeModelId", activeModelId.value)
            .putString("workspacePath", workspacePath.value).apply()
    }
}
