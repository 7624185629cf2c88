package com.example.aiagent

import android.content.*
import android.content.pm.PackageManager
import android.webkit.WebView
import android.widget.Toast
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import java.io.File
import java.net.*
import kotlinx.coroutines.*
import org.json.*

@Composable
fun MainActivityOnCreateTabs(tabs: List<String>, selectedTab: MutableState<Int>) = NavigationBar {
    tabs.forEachIndexed { index, tab -> NavigationBarItem(selectedTab.value == index, { selectedTab.value = index }, {}, label = { Text(tab) }) }
}

@Composable
fun MainActivityOnCreateBody(
    innerPadding: PaddingValues, messages: SnapshotStateList<UiMessage>, activity: MainActivity, isLoading: MutableState<Boolean>,
    workspace: MutableState<File?>, selectedTab: MutableState<Int>, providers: MutableState<List<ProviderConfig>>,
    activeModelId: MutableState<String>, searchUrlState: MutableState<String?>, workspacePath: MutableState<String?>,
    context: Context, searchNameState: MutableState<String>
) = Box(Modifier.padding(innerPadding)) {
    when (selectedTab.value) {
        0 -> ChatScreen(messages, isLoading, providers, activeModelId)
        1 -> FileScreen(workspace, context)
        2 -> SearchScreen(searchNameState, searchUrlState)
        3 -> SettingsScreen(activity, providers, activeModelId, workspace, workspacePath, context)
    }
}

@Composable
fun ChatScreen(messages: SnapshotStateList<UiMessage>, isLoading: MutableState<Boolean>, providers: MutableState<List<ProviderConfig>>, activeModelId: MutableState<String>) = Column {
    val input = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    LazyColumn(Modifier.weight(1f)) { items(messages.size) { ChatMessageItem(messages)(this, it) } }
    TextField(input.value, { input.value = it }, label = { Text("Message") })
    Button({
        if (input.value.isBlank()) return@Button
        messages += UiMessage("user", input.value)
        input.value = ""
        isLoading.value = true
        val provider = providers.value.find { it.model == activeModelId.value }
        val history = JSONArray(messages.map { JSONObject().put("role", it.role).put("content", it.content) })
        scope.launch {
            messages += UiMessage("assistant", withContext(Dispatchers.IO) { complete(provider, history) })
            isLoading.value = false
        }
    }, enabled = !isLoading.value) { Text("Send") }
}

fun complete(provider: ProviderConfig?, history: JSONArray): String {
    provider ?: return "No provider is set for the active model."
    return try {
        val connection = URL(provider.baseUrl + "/chat/completions").openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Authorization", "Bearer " + provider.apiKey)
        connection.outputStream.use { it.write(JSONObject().put("model", provider.model).put("messages", history).toString().toByteArray()) }
        JSONObject(connection.inputStream.reader().readText()).getJSONArray("choices").getJSONObject(0).getJSONObject("message").getString("content")
    } catch (e: Exception) {
        "The request failed: $e"
    }
}

@Composable
fun SearchScreen(searchNameState: MutableState<String>, searchUrlState: MutableState<String?>) = Column {
    TextField(searchNameState.value, { searchNameState.value = it }, label = { Text("Query") })
    Button({
        if (searchNameState.value.isNotBlank()) searchUrlState.value = "https://duckduckgo.com/html/?q=" + URLEncoder.encode(searchNameState.value, "UTF-8")
    }) { Text("Search") }
    searchUrlState.value?.let { url -> AndroidView(::WebView) { it.loadUrl(url) } }
}

@Composable
fun SettingsScreen(
    activity: MainActivity, providers: MutableState<List<ProviderConfig>>, activeModelId: MutableState<String>,
    workspace: MutableState<File?>, workspacePath: MutableState<String?>, context: Context
) = Column {
    val fields = remember { List(4) { mutableStateOf("") } }
    providers.value.forEach {
        Text((if (it.model == activeModelId.value) "✓ " else "") + it.name + " · " + it.model, Modifier.clickable {
            activeModelId.value = it.model
            activity.saveSettings()
        }.padding(12.dp))
    }
    listOf("Name", "Base URL", "API key", "Model").forEachIndexed { index, label ->
        TextField(fields[index].value, { fields[index].value = it }, label = { Text(label) })
    }
    Button({
        val (name, baseUrl, apiKey, model) = fields.map { it.value }
        if (name.isBlank() || baseUrl.isBlank() || model.isBlank()) {
            Toast.makeText(context, "Name, Base URL and Model are required", Toast.LENGTH_SHORT).show()
        } else {
            providers.value += ProviderConfig(name, baseUrl, apiKey, model)
            if (activeModelId.value.isEmpty()) activeModelId.value = model
            activity.saveSettings()
        }
    }) { Text("Add") }
    TextField(workspacePath.value.orEmpty(), { workspacePath.value = it }, label = { Text("Workspace") })
    Button({
        workspace.value = File(workspacePath.value!!).apply { mkdirs() }
        activity.saveSettings()
    }) { Text("Apply") }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FileScreen(workspace: MutableState<File?>, context: Context) {
    val root = workspace.value ?: return Text("No workspace is set.")
    val currentDir = remember(root) { mutableStateOf(root) }
    val scope = rememberCoroutineScope()
    val editText = remember { mutableStateOf("") }
    val editingFile = remember { mutableStateOf<File?>(null) }
    val showEditDialog = remember { mutableStateOf(false) }
    val isAnalyzing = remember { mutableStateOf(false) }
    val analysisResult = remember { mutableStateOf<String?>(null) }
    val showAnalysisDialog = remember { mutableStateOf(false) }
    val files = currentDir.value.listFiles().orEmpty().sortedWith(compareBy({ !it.isDirectory }, { it.name }))
    val menus = remember(files) { files.map { mutableStateOf(false) } }
    menus.forEach { it.value } // read, to list the directory again when a menu closes
    Column {
        if (isAnalyzing.value) Text("Analyzing…")
        LazyColumn {
            if (currentDir.value != root) item { FileListItem(currentDir.value.parentFile!!, currentDir)(this) }
            items(files.size) {
                val file = files[it]
                val showMenu = menus[it]
                Box {
                    Text(file.name, Modifier.combinedClickable(onLongClick = { showMenu.value = true }) {
                        if (file.isDirectory) currentDir.value = file else showMenu.value = true
                    }.padding(12.dp))
                    DropdownMenu(showMenu.value, { showMenu.value = false }) {
                        FileMenuContent(file, scope, editText, editingFile, showEditDialog, showMenu, isAnalyzing, context, analysisResult, showAnalysisDialog)(this)
                    }
                }
            }
        }
    }
    if (showEditDialog.value) AlertDialog({ showEditDialog.value = false }, {
        Button({
            editingFile.value!!.writeText(editText.value)
            showEditDialog.value = false
        }) { Text("Save") }
    }, dismissButton = { Button({ showEditDialog.value = false }) { Text("Cancel") } }, text = { TextField(editText.value, { editText.value = it }) })
    if (showAnalysisDialog.value) {
        AlertDialog({ showAnalysisDialog.value = false }, { Button({ showAnalysisDialog.value = false }) { Text("OK") } }, text = { Text(analysisResult.value.orEmpty()) })
    }
}

class FileItemOnClick(parent: File, currentDir: MutableState<File>) : () -> Unit by {
    currentDir.value = parent
}

class FileMenuOnClick1(
    scope: CoroutineScope, file: File, editText: MutableState<String>, editingFile: MutableState<File?>,
    showEditDialog: MutableState<Boolean>, showMenu: MutableState<Boolean>
) : () -> Unit by {
    showMenu.value = false
    scope.launch {
        editText.value = withContext(Dispatchers.IO) { file.readText() }
        editingFile.value = file
        showEditDialog.value = true
    }
}

class FileMenuOnClick2(
    context: Context, scope: CoroutineScope, showMenu: MutableState<Boolean>, isAnalyzing: MutableState<Boolean>,
    file: File, analysisResult: MutableState<String?>, showAnalysisDialog: MutableState<Boolean>
) : () -> Unit by {
    showMenu.value = false
    isAnalyzing.value = true
    scope.launch {
        analysisResult.value = withContext(Dispatchers.IO) {
            val info = context.packageManager.getPackageArchiveInfo(file.path, PackageManager.GET_PERMISSIONS)
            if (info == null) "${file.name} is not a valid APK."
            else "Package: ${info.packageName}\nVersion: ${info.versionName}\nPermissions:\n" + info.requestedPermissions.orEmpty().joinToString("\n")
        }
        isAnalyzing.value = false
        showAnalysisDialog.value = true
    }
}

class FileMenuOnClick3(file: File, context: Context, showMenu: MutableState<Boolean>) : () -> Unit by {
    context.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("path", file.absolutePath))
    Toast.makeText(context, "Path copied", Toast.LENGTH_SHORT).show()
    showMenu.value = false
}

class FileMenuOnClick4(file: File, context: Context, showMenu: MutableState<Boolean>) : () -> Unit by {
    file.deleteRecursively()
    Toast.makeText(context, "Deleted ${file.name}", Toast.LENGTH_SHORT).show()
    showMenu.value = false
}
