package com.example.aiagent

import android.content.ClipboardManager
import android.graphics.*
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.*
import androidx.compose.ui.text.AnnotatedString
import androidx.core.view.allViews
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
    private val roots = mutableListOf<ViewRootForTest>()
    private val server = stubs.ModelServer.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop(0).also { idle() } // a frame asked for, then dropped with the looper, hangs the next test

    private fun start(activeModelId: String? = null) {
        if (activeModelId != null) app.getSharedPreferences("settings", 0).edit().putString("activeModelId", activeModelId).putString("providers",
            """[["stub","http://127.0.0.1:${server.address.port}","k","m"]]""").commit()
        roots.clear()
        ViewRootForTest.onViewCreatedCallback = { roots += it }
        ShadowChoreographer.setPaused(true) // frames only from idle(): an open menu asks for one every frame
        Robolectric.setupActivity(MainActivity::class.java)
        idle()
    }

    private fun idle() = repeat(10) { ShadowLooper.idleMainLooper(16, MILLISECONDS) }
    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::nodes)
    private fun nodes() = roots.filter { it.view.isAttachedToWindow }.flatMap { nodes(it.semanticsOwner.rootSemanticsNode) }
    private fun texts(node: SemanticsNode) =
        node.config.run { getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(getOrNull(SemanticsProperties.EditableText)) }.map { it.text }
    private fun shown(part: String) = nodes().flatMap(::texts).any { part in it }
    private fun waitFor(part: String) = assertTrue(part, (1..200).any { Thread.sleep(20).also { idle() }.let { shown(part) } })

    private fun <T : Function<Boolean>> act(text: String, key: SemanticsPropertyKey<AccessibilityAction<T>>, run: (T) -> Unit) =
        run(nodes().first { text in texts(it) && key in it.config }.config[key].action!!).also { idle() }
    private fun click(vararg texts: String) = texts.forEach { act(it, SemanticsActions.OnClick) { it() } }
    private fun type(label: String, value: String) = act(label, SemanticsActions.SetText) { it(AnnotatedString(value)) }
    private fun send(text: String) = type("Message", text).also { click("Send") }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun startShowsTheTabsAndTheChatThenAnotherTab() {
        start("m")
        assertTrue(listOf("Chat", "Files", "Search", "Settings", "Message", "Send").all(::shown))
        val bitmap = roots[0].view.rootView.run { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) } }
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(nodes().flatMap(::texts))
        click("Settings")
        assertTrue(shown("✓ stub · m") && !shown("Send"))
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun chatSendsToTheActiveModelOrSaysWhyNot() {
        start("m")
        send(" ")
        send("a **b** ### c")
        waitFor("Reply\na b c\nmessages received: 1")
        send("d")
        waitFor("Reply\nd\nmessages received: 3")
        assertTrue(shown("a **b** ### c"))
        start("other")
        send("x")
        waitFor("No provider is set for the active model.")
    }

    @Test
    fun filesBrowseEditAnalyzeCopyAndDelete() {
        val note = File(app.filesDir, "workspace/docs").apply { mkdirs() }.resolveSibling("note.txt").apply { writeText("hello") }
        File("target/libs/res.ap_").copyTo(note.resolveSibling("good.apk"))
        note.resolveSibling("bad.apk").writeText("")
        start()
        click("Files", "docs", "..", "note.txt")
        assertFalse(shown("Analyze"))
        click("Edit")
        waitFor("hello")
        type("hello", "changed")
        click("Save", "good.apk", "Analyze")
        assertEquals("changed", note.readText())
        waitFor("android.permission.INTERNET")
        assertTrue(shown("Package: com.example.aiagent"))
        click("OK", "bad.apk", "Analyze")
        waitFor("bad.apk is not a valid APK.")
        click("OK")
        act("note.txt", SemanticsActions.OnLongClick) { it() }
        click("Copy path", "note.txt", "Delete")
        assertEquals(note.path, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        assertFalse(note.exists() || shown("note.txt"))
    }

    @Test
    fun searchLoadsTheEncodedQuery() {
        start()
        click("Search", "Search")
        val views = roots[0].view.rootView.allViews
        assertFalse(views.any { it is WebView })
        type("Query", "a b&c")
        click("Search")
        assertEquals("https://duckduckgo.com/html/?q=a+b%26c", Shadows.shadowOf(views.filterIsInstance<WebView>().first()).lastLoadedUrl)
    }

    @Test
    fun settingsAddChooseAndKeepProvidersAndWorkspace() {
        start()
        click("Settings")
        type("Name", "A")
        type("Base URL", "u")
        click("Add")
        assertFalse(shown("A ·"))
        type("Model", "m1")
        click("Add")
        type("Name", "B")
        type("Model", "m2")
        click("Add", "B · m2")
        start()
        click("Settings")
        assertTrue(shown("A · m1") && shown("✓ B · m2"))
        val folder = File(app.filesDir, "other")
        type("Workspace", folder.path)
        click("Apply")
        File(folder, "x").writeText("")
        click("Files")
        assertTrue(shown("x"))
    }
}
