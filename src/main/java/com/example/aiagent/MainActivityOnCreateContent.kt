/*
 * Builds the main screen's Compose UI from state supplied by the activity: a Scaffold with a
 * four-label tab bar at the bottom and a body below it. The selected-tab state is created here and
 * handed to both MainActivityOnCreateTabs and MainActivityOnCreateBody, so changing it in the bar
 * recomposes the body. Every other piece of state comes in through the constructor and is passed
 * through to the body.
 */
package com.example.aiagent

import android.content.Context
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.io.File

/**
 * Holds references to caller-owned MutableState objects rather than their values, so reading them
 * during composition sees the caller's current state.
 */
class MainActivityOnCreateContent(
    private val activity: MainActivity,
    private val isLoading: MutableState<Boolean>,
    private val workspace: MutableState<File?>,
    private val providers: MutableState<List<ProviderConfig>>,
    private val activeModelId: MutableState<String>,
    private val searchUrlState: MutableState<String?>,
    private val workspacePath: MutableState<String?>,
    private val context: Context,
    private val searchQueryState: MutableState<String>
) {
    @Composable
    fun Content() {
        // remember keeps the tab index across recompositions; without it, each recomposition would
        // reset the selection to its initial value.
        val selectedTab: MutableState<Int> = remember { mutableStateOf(`LiveLiterals$MainActivityKt`.`Int$arg_0$call_mutableStateOf$fun_$anonymous$$arg_0$call_remember$val_selectedTab$delegate$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`()) }
        val tabs: List<String> = listOf(
            `LiveLiterals$MainActivityKt`.`String$0$vararg$arg_0$call_listOf$val_tabs$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`(),
            `LiveLiterals$MainActivityKt`.`String$1$vararg$arg_0$call_listOf$val_tabs$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`(),
            `LiveLiterals$MainActivityKt`.`String$2$vararg$arg_0$call_listOf$val_tabs$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`(),
            `LiveLiterals$MainActivityKt`.`String$3$vararg$arg_0$call_listOf$val_tabs$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`()
        )
        // The message list lives only while this composable stays in composition. Because it is a
        // SnapshotStateList, changes to it recompose its readers.
        val messages: SnapshotStateList<UiMessage> = remember { mutableStateListOf<UiMessage>() }

        Scaffold(
            bottomBar = { MainActivityOnCreateTabs(tabs, selectedTab) }
        ) { innerPadding ->
            MainActivityOnCreateBody(innerPadding, messages, activity, isLoading, workspace, selectedTab, providers, activeModelId, searchUrlState, workspacePath, context, searchQueryState)
        }
    }

}
