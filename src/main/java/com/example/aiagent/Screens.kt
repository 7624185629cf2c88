/*
 * Builds a four-tab Compose UI: chat with a chat-completions endpoint, a workspace file browser, a
 * web search view, and provider and workspace settings. State that must persist arrives as
 * MutableState from MainActivity; screens change it in place and call saveSettings after changes
 * worth keeping. Network calls, file reads and APK parsing run in coroutines on Dispatchers.IO and
 * write their results back into state, which redraws the screen. The function classes at the end
 * are menu click handlers that close their menu and update the file screen's shared state.
 */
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import java.io.File
import java.net.*
import kotlinx.coroutines.*
import org.json.*

@Composable
fun MainActivityOnCreateTabs(tabs: List<String>, selectedTab: MutableState<Int>) = NavigationBar {
    // An item is selected when its index equals selectedTab, and that index is what
    // MainActivityOnCreateBody switches on, so tab order must match its branches 0 to 3.
    tabs.forEachIndexed { index, tab -> NavigationBarItem(selectedTab.value == index, { selectedTab.value = index }, {}, label = { Text(tab) }) }
}

@Composable
fun MainActivityOnCreateBody(
    innerPadding: PaddingValues, messages: MutableList<UiMessage>, activity: MainActivity, isLoading: MutableState<Boolean>,
    workspace: MutableState<File?>, selectedTab: MutableState<Int>, providers: MutableState<List<ProviderConfig>>,
    activeModelId: MutableState<String>, searchUrlState: MutableState<String?>, workspacePath: MutableState<String?>,
    context: Context, searchQueryState: MutableState<String>
) = Box(Modifier.padding(innerPadding)) {
    // Any value outside 0..3 renders an empty box.
    when (selectedTab.value) {
        0 -> ChatScreen(messages, isLoading, providers, activeModelId)
        1 -> FileScreen(workspace, context)
        2 -> Column {
            TextField(searchQueryState.value, { searchQueryState.value = it }, label = { Text("Query") })
            Button({
                // URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c"; a blank query
                // leaves the previous URL in place.
                if (searchQueryState.value.isNotBlank()) searchUrlState.value = "https://duckduckgo.com/html/?q=" + URLEncoder.encode(searchQueryState.value, "UTF-8")
            }) { Text("Search") }
            // The WebView is created once, and its update block loads the URL captured at the
            // latest recomposition, so each new search reloads it.
            searchUrlState.value?.let { url -> AndroidView(::WebView) { it.loadUrl(url) } }
        }
        3 -> Column {
            // The four inputs survive recomposition and are not cleared after Add, so a second
            // provider can reuse the previous Base URL.
            val fields = remember { List(4) { mutableStateOf("") } }
            providers.value.forEach {
                // The check mark follows model equality, so every provider that shares the active
                // model string is marked; a click makes its model active and persists it.
                Text((if (it.model == activeModelId.value) "✓ " else "") + it.name + " · " + it.model, Modifier.clickable {
                    activeModelId.value = it.model
                    activity.saveSettings()
                })
            }
            listOf("Name", "Base URL", "API key", "Model").forEachIndexed { index, label -> TextField(fields[index].value, { fields[index].value = it }, label = { Text(label) }) }
            Button({
                val (name, baseUrl, apiKey, model) = fields.map { it.value }
                // The API key may be blank, but the other three fields may not; an entry with no
                // Model only shows a toast.
                if (listOf(name, baseUrl, model).any { it.isBlank() }) {
                    Toast.makeText(activity, "Name, Base URL and Model are required", Toast.LENGTH_SHORT).show()
                } else {
                    // += builds a new list and reassigns the state, which triggers recomposition;
                    // the first provider added while no model is active becomes the active one.
                    providers.value += ProviderConfig(name, baseUrl, apiKey, model)
                    if (activeModelId.value.isEmpty()) activeModelId.value = model
                    activity.saveSettings()
                }
            }) { Text("Add") }
            // Typing changes only the path state; the browsed workspace switches at Apply, which
            // creates the folder and saves the path.
            TextField(workspacePath.value.orEmpty(), { workspacePath.value = it }, label = { Text("Workspace") })
            Button({
                workspace.value = File(workspacePath.value!!).apply { mkdirs() }
                activity.saveSettings()
            }) { Text("Apply") }
        }
    }
}

/**
 * Sends the whole conversation to the provider whose model matches activeModelId and appends the
 * answer as an assistant message.
 */
@Composable
fun ChatScreen(messages: MutableList<UiMessage>, isLoading: MutableState<Boolean>, providers: MutableState<List<ProviderConfig>>, activeModelId: MutableState<String>) = Column {
    val input = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    LazyColumn(Modifier.weight(1f)) { items(messages.size) { ChatMessageItem(messages)(this, it) } }
    TextField(input.value, { input.value = it }, label = { Text("Message") })
    Button({
        // Blank input is ignored, leaving the field and isLoading untouched.
        if (input.value.isBlank()) return@Button
        messages += UiMessage("user", input.value)
        input.value = ""
        isLoading.value = true
        // find returns the first match; null goes on to complete, which answers with a fixed
        // message and makes no request.
        val provider = providers.value.find { it.model == activeModelId.value }
        // The history is copied on the main thread after the user message is added. After a blank
        // send, one exchange with no provider and a new message, it has 3 entries; the next send
        // has 5.
        val history = JSONArray(messages.map { JSONObject().put("role", it.role).put("content", it.content) })
        scope.launch {
            // The answer, including any error text from complete, is stored as an assistant turn
            // and goes out with every later request.
            messages += UiMessage("assistant", withContext(Dispatchers.IO) { complete(provider, history) })
            isLoading.value = false
        }
    }, enabled = !isLoading.value) { Text("Send") }
}

fun complete(provider: ProviderConfig?, history: JSONArray) = if (provider == null) "No provider for the active model." else try {
    (URL(provider.baseUrl + "/chat/completions").openConnection() as HttpURLConnection).run {
        // With doOutput set, HttpURLConnection sends a POST once the body is written.
        doOutput = true
        setRequestProperty("Content-Type", "application/json")
        setRequestProperty("Authorization", "Bearer " + provider.apiKey)
        outputStream.use { it.write(JSONObject().put("model", provider.model).put("messages", history).toString().toByteArray()) }
        // An error status makes inputStream throw, and a reply without choices, message or content
        // throws JSONException; both reach the catch and return as text.
        JSONObject(inputStream.reader().readText()).getJSONArray("choices").getJSONObject(0).getJSONObject("message").getString("content")
    }
} catch (e: Exception) {
    "The request failed: $e"
}

/**
 * The opt-in is required for combinedClickable.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FileScreen(workspace: MutableState<File?>, context: Context) {
    // With no workspace, the screen shows only this message.
    val root = workspace.value ?: return Text("No workspace is set.")
    // Keyed on root, so changing the workspace restarts browsing at its top.
    val currentDir = remember(root) { mutableStateOf(root) }
    val scope = rememberCoroutineScope()
    val editText = remember { mutableStateOf("") }
    val editingFile = remember { mutableStateOf<File?>(null) }
    val showEditDialog = remember { mutableStateOf(false) }
    val isAnalyzing = remember { mutableStateOf(false) }
    val analysisResult = remember { mutableStateOf<String?>(null) }
    val showAnalysisDialog = remember { mutableStateOf(false) }
    // listFiles gives null for an unreadable folder, which shows as empty. Sorting on !isDirectory
    // puts folders first, so folder z with files b.txt and a.txt lists as z, a.txt, b.txt.
    val files = currentDir.value.listFiles().orEmpty().sortedWith(compareBy({ !it.isDirectory }, { it.name }))
    // A fresh set of closed menu states is made whenever the listing changes; they match files by
    // index.
    val menus = remember(files) { files.map { mutableStateOf(false) } }
    menus.forEach { it.value } // closing a menu lists the directory again
    LazyColumn {
        if (isAnalyzing.value) item { Text("Analyzing…") }
        // The parent entry appears only below the workspace root, so it cannot lead above root.
        if (currentDir.value != root) item { FileListItem(currentDir.value.parentFile!!, currentDir)(this) }
        items(files.size) {
            val file = files[it]
            val showMenu = menus[it]
            Box {
                // Tapping a folder opens it; tapping a file or long-pressing any entry opens its
                // menu.
                Text(file.name, Modifier.combinedClickable(onLongClick = { showMenu.value = true }) {
                    if (file.isDirectory) currentDir.value = file else showMenu.value = true
                }.padding(12.dp))
                DropdownMenu(showMenu.value, { showMenu.value = false }) {
                    FileMenuContent(file, scope, editText, editingFile, showEditDialog, showMenu, isAnalyzing, context, analysisResult, showAnalysisDialog)(this)
                }
            }
        }
    }
    // Save overwrites the file with the edited text; dismissing the dialog or pressing Cancel
    // discards the edits.
    if (showEditDialog.value) AlertDialog({ showEditDialog.value = false }, {
        Button({
            editingFile.value!!.writeText(editText.value)
            showEditDialog.value = false
        }) { Text("Save") }
    }, dismissButton = { Button({ showEditDialog.value = false }) { Text("Cancel") } }, text = { TextField(editText.value, { editText.value = it }) })
    if (showAnalysisDialog.value) AlertDialog({ showAnalysisDialog.value = false }, {
        Button({ showAnalysisDialog.value = false }) { Text("OK") }
    }, text = { Text(analysisResult.value.orEmpty()) })
}

/**
 * A function object that moves browsing to parent; invoke is delegated to a lambda that captures
 * the constructor arguments.
 */
class FileItemOnClick(parent: File, currentDir: MutableState<File>) : () -> Unit by { currentDir.value = parent }

/**
 * Closes the menu at once, reads the file off the main thread, and opens the editor only once the
 * text is in place.
 */
class FileMenuEditOnClick(
    scope: CoroutineScope, file: File, editText: MutableState<String>, editingFile: MutableState<File?>,
    showEditDialog: MutableState<Boolean>, showMenu: MutableState<Boolean>
) : () -> Unit by {
    showMenu.value = false
    scope.launch {
        editText.value = withContext(Dispatchers.IO) { file.readText() }
        // Set before the dialog flag, so Save's non-null assertion on editingFile holds.
        editingFile.value = file
        showEditDialog.value = true
    }
}

/**
 * Closes the menu, shows the "Analyzing…" row, parses the file as an APK on Dispatchers.IO, and
 * then opens the result dialog.
 */
class FileMenuAnalyzeOnClick(
    context: Context, scope: CoroutineScope, showMenu: MutableState<Boolean>, isAnalyzing: MutableState<Boolean>,
    file: File, analysisResult: MutableState<String?>, showAnalysisDialog: MutableState<Boolean>
) : () -> Unit by {
    showMenu.value = false
    isAnalyzing.value = true
    scope.launch {
        analysisResult.value = withContext(Dispatchers.IO) {
            // getPackageArchiveInfo returns null for anything it cannot parse as an APK;
            // GET_PERMISSIONS fills requestedPermissions.
            val info = context.packageManager.getPackageArchiveInfo(file.path, PackageManager.GET_PERMISSIONS)
            if (info == null) "${file.name} is not a valid APK."
            else (listOfNotNull(info.packageName, info.versionName) + info.requestedPermissions.orEmpty()).joinToString("\n")
        }
        // Both flags change only after the result is stored, so the dialog never shows stale text.
        isAnalyzing.value = false
        showAnalysisDialog.value = true
    }
}

/**
 * Copies the absolute path to the clipboard as plain text labelled "path".
 */
class FileMenuCopyPathOnClick(file: File, context: Context, showMenu: MutableState<Boolean>) : () -> Unit by {
    context.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("path", file.absolutePath))
    Toast.makeText(context, "Path copied", Toast.LENGTH_SHORT).show()
    showMenu.value = false
}

class FileMenuDeleteOnClick(file: File, context: Context, showMenu: MutableState<Boolean>) : () -> Unit by {
    /**
     * deleteRecursively also removes a folder's contents.
     */
    file.deleteRecursively()
    Toast.makeText(context, "Deleted ${file.name}", Toast.LENGTH_SHORT).show()
    /**
     * Closing the menu is the state change that redraws the listing without the deleted file.
     */
    showMenu.value = false
}

object `LiveLiterals$MainActivityKt` {
    fun `Int$arg_0$call_mutableStateOf$fun_$anonymous$$arg_0$call_remember$val_selectedTab$delegate$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() = 0
    fun `String$0$vararg$arg_0$call_listOf$val_tabs$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() = "Chat"
    fun `String$1$vararg$arg_0$call_listOf$val_tabs$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() = "Files"
    fun `String$2$vararg$arg_0$call_listOf$val_tabs$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() = "Search"
    fun `String$3$vararg$arg_0$call_listOf$val_tabs$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() = "Settings"
    fun `String$arg_1$call_EQEQ$val_isUser$fun_$anonymous$$arg_3$call_items$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_ChatScreen`() = "user"
    fun `Int$$$this$call_$get_dp$$arg_1$call_padding$arg_0$call_Card$fun_$anonymous$$arg_3$call_items$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_ChatScreen`() = 4
    fun `String$arg_0$call_replace$$$this$call_replace$branch$if$val_displayText$fun_$anonymous$$arg_5$call_Card$fun_$anonymous$$arg_3$call_items$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_ChatScreen`() = "**"
    fun `String$arg_1$call_replace$$$this$call_replace$branch$if$val_displayText$fun_$anonymous$$arg_5$call_Card$fun_$anonymous$$arg_3$call_items$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_ChatScreen`() = ""
    fun `String$arg_0$call_replace$branch$if$val_displayText$fun_$anonymous$$arg_5$call_Card$fun_$anonymous$$arg_3$call_items$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_ChatScreen`() = "### "
    fun `String$arg_1$call_replace$branch$if$val_displayText$fun_$anonymous$$arg_5$call_Card$fun_$anonymous$$arg_3$call_items$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_ChatScreen`() = ""
    fun `Int$$$this$call_$get_dp$$arg_0$call_padding$arg_1$call_Text$fun_$anonymous$$arg_5$call_Card$fun_$anonymous$$arg_3$call_items$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_ChatScreen`() = 12
    fun `String$arg_0$call_Text$fun_$anonymous$$arg_2$call_item$branch$if$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_FileScreen`() = ".."
    fun `Int$$$this$call_$get_dp$$arg_0$call_padding$arg_1$call_Text$fun_$anonymous$$arg_2$call_item$branch$if$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_FileScreen`() = 12
    fun `String$arg_1$call_EQEQ$cond$cond$if_1$fun_$anonymous$$arg_5$call_DropdownMenu$fun_$anonymous$$arg_3$call_items$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_FileScreen`() = "apk"
}

object `ComposableSingletons$MainActivityKt` {
    fun `getLambda_13$app_debug`() = @Composable { Text("Edit") }
    fun `getLambda_14$app_debug`() = @Composable { Text("Analyze") }
    fun `getLambda_15$app_debug`() = @Composable { Text("Copy path") }
    fun `getLambda_16$app_debug`() = @Composable { Text("Delete") }
}
