/*
 * Robolectric tests that start MainActivity, drive its Compose UI through semantics actions and
 * check what the tree shows, with a local model server from stubs. Building the test seeds the
 * settings with one provider that points at that server. start() launches a fresh activity whose
 * root views are collected through onViewCreatedCallback. steps() turns short strings into clicks,
 * typing and waits, so each test reads like a user script.
 */
package com.example.aiagent

import android.content.ClipboardManager
import android.graphics.Bitmap
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.*
import androidx.compose.ui.text.AnnotatedString
import androidx.core.view.*
import java.io.File
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.*
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AppTest {
    // Cleared in start(), so roots[0] is the root of the newest activity.
    private val roots = mutableListOf<ViewRootForTest>()
    private val server = stubs.startModelServer()
    private val app = RuntimeEnvironment.getApplication().apply {
        // No active model is saved, so chat answers "No provider…" until stub · m is chosen in
        // Settings.
        getSharedPreferences("settings", 0).edit().putString("providers", """[["stub","http://127.0.0.1:${server.address.port}","k","m"]]""").apply()
        ViewRootForTest.onViewCreatedCallback = { roots += it }
        ShadowChoreographer.setPaused(true) // frames only in idle(): open menus ask for one each frame
    }

    @After
    fun stop() = server.stop(0).also { idle() } // else a frame lost with the looper hangs the next test

    private fun start() {
        roots.clear()
        Robolectric.setupActivity(MainActivity::class.java)
        idle()
    }

    // Advances ten 16 ms frames per call, so clicks and state changes get recomposed.
    private fun idle() = repeat(10) { ShadowLooper.idleMainLooper(16, MILLISECONDS) }
    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::nodes)
    // Walks every collected root depth first, so dialogs and menus in their own windows are
    // searched too.
    private fun nodes() = roots.flatMap { nodes(it.semanticsOwner.rootSemanticsNode) }
    private fun texts(node: SemanticsNode) =
        node.config.run { getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(getOrNull(SemanticsProperties.EditableText)) }.map { it.text }
    private fun shown(part: String) = nodes().flatMap(::texts).any { part in it }
    // Acts on the first node whose text contains the given part and which supports the action,
    // then idles.
    private fun <T : Function<Boolean>> act(text: String, key: SemanticsPropertyKey<AccessibilityAction<T>>, run: (T) -> Unit) =
        run(nodes().first { text in texts(it) && key in it.config }.config[key].action!!).also { idle() }

    /** "text" clicks it, "label=value" types, "?text" waits until it shows, "!text" checks it doesn't. */
    private fun steps(vararg steps: String) = steps.forEach { step ->
        val text = step.drop(1)
        // '?' polls up to 200 times at 20 ms, about four seconds, for work that finishes on other
        // threads.
        when (step[0]) {
            '?' -> assertTrue(step, (1..200).any { Thread.sleep(20).also { idle() }.let { shown(text) } })
            '!' -> assertFalse(step, shown(text))
            else -> if ("=" in step) act(step.substringBefore("="), SemanticsActions.SetText) { it(AnnotatedString(step.substringAfter("="))) }
            else act(step, SemanticsActions.OnClick) { it() }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startShowsTheTabsAndTheChatThenAnotherTab() {
        start()
        steps("?Chat", "?Files", "?Search", "?Send")
        File("target/screen.png").outputStream().use { roots[0].view.rootView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(nodes().flatMap(::texts))
        steps("Settings", "?stub · m", "!Send")
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun chatSendsToTheActiveModelAndShowsReplies() {
        start()
        // The blank message is ignored, and "x" is sent while no model is active, so the first
        // real exchange already counts 3 messages.
        steps("Message= ", "Send", "Message=x", "Send", "?No provider", "Settings", "stub · m", "Chat")
        // The stub wraps the last user text in markdown markers; the reply is expected without
        // them, while the user's own message keeps them.
        steps("Message=a **b** ### c", "Send", "?Reply\na b c\nmessages: 3", "?a **b** ### c", "Message=d", "Send", "?Reply\nd\nmessages: 5")
    }

    @Test
    fun filesBrowseEditAnalyzeCopyAndDelete() {
        val note = File(app.filesDir, "workspace/docs").apply { mkdirs() }.resolveSibling("note.txt").apply { writeText("hello") }
        // An archive from the build is copied in as a.apk, so Analyze has package data to read.
        File("target/libs/res.ap_").copyTo(note.resolveSibling("a.apk"))
        start()
        // "!Analyze" checks that a .txt file's menu has no Analyze entry.
        steps("Files", "docs", "..", "note.txt", "!Analyze", "Edit", "?hello", "hello=changed", "Save", "a.apk", "Analyze")
        steps("?permission.INTERNET", "?com.example.aiagent", "OK")
        assertEquals("changed", note.readText())
        steps("note.txt", "Copy path", "note.txt", "Delete", "!note.txt")
        assertEquals(note.path, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        assertFalse(note.exists())
    }

    @Test
    fun searchLoadsTheEncodedQuery() {
        start()
        steps("Search", "Query=a b&c", "Search")
        val webView = roots[0].view.rootView.allViews.filterIsInstance<android.webkit.WebView>().single()
        assertEquals("https://duckduckgo.com/html/?q=a+b%26c", Shadows.shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun settingsAddChooseAndKeepProvidersAndWorkspace() {
        val folder = File(app.filesDir, "other")
        start()
        // The first Add has no Model and is refused; Name and Base URL stay filled, so the later
        // entries reuse them.
        steps("Settings", "Name=A", "Base URL=u", "Add", "!A ·", "Model=m1", "Add", "Name=B", "Model=m2", "Add", "B · m2")
        // Starting again reloads the providers from the preferences that saveSettings wrote.
        start()
        steps("Settings", "?A · m1", "?✓ B · m2", "Workspace=$folder", "Apply")
        // Created after Apply; the listing is read when the Files tab composes, so the file shows.
        File(folder, "x").writeText("")
        steps("Files", "?x")
    }
}
