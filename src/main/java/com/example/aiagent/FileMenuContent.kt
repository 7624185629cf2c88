/*
 * Builds the dropdown menu entries for one file and wires each entry to a handler object. Each
 * handler receives the file plus the caller-owned MutableState values it needs. Handlers report
 * back to the screen only by writing to these states, such as showMenu, showEditDialog,
 * isAnalyzing, analysisResult and showAnalysisDialog. Edit and analyze are added conditionally,
 * while copy-path and delete are always added.
 */
package com.example.aiagent

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope

/** Dropdown menu entries for a file in the file list. */
class FileMenuContent(
    private val file: File,
    private val scope: CoroutineScope,
    private val editText: MutableState<String>,
    private val editingFile: MutableState<File?>,
    private val showEditDialog: MutableState<Boolean>,
    private val showMenu: MutableState<Boolean>,
    private val isAnalyzing: MutableState<Boolean>,
    private val context: Context,
    private val analysisResult: MutableState<String?>,
    private val showAnalysisDialog: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(
        menuScope: ColumnScope
    ) {
        // Directories get no edit entry, so the edit handler is only built for non-directories.
        if (!file.isDirectory) {
            DropdownMenuItem(
                text = `ComposableSingletons$MainActivityKt`.`getLambda_13$app_debug`(),
                onClick = FileMenuEditOnClick(
                    scope,
                    file,
                    editText,
                    editingFile,
                    showEditDialog,
                    showMenu
                )
            )
        }
        // The extension is lowercased before the comparison, so the same extension in upper or
        // mixed case also matches.
        if (file.extension.lowercase() == `LiveLiterals$MainActivityKt`.`String$arg_1$call_EQEQ$cond$cond$if_1$fun_$anonymous$$arg_5$call_DropdownMenu$fun_$anonymous$$arg_3$call_items$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_FileScreen`()) {
            // Reading isAnalyzing.value here makes the analyze entry vanish while the flag is true
            // and return when it is reset, so a second analysis cannot be started from this menu
            // meanwhile.
            if (!isAnalyzing.value) {
                DropdownMenuItem(
                    text = `ComposableSingletons$MainActivityKt`.`getLambda_14$app_debug`(),
                    onClick = FileMenuAnalyzeOnClick(
                        context,
                        scope,
                        showMenu,
                        isAnalyzing,
                        file,
                        analysisResult,
                        showAnalysisDialog
                    )
                )
            }
        }
        // Copy-path is added for every file, directories included.
        DropdownMenuItem(
            text = `ComposableSingletons$MainActivityKt`.`getLambda_15$app_debug`(),
            onClick = FileMenuCopyPathOnClick(file, context, showMenu)
        )
        // Delete is also added for every entry, directories included, and receives only the file,
        // context and showMenu.
        DropdownMenuItem(
            text = `ComposableSingletons$MainActivityKt`.`getLambda_16$app_debug`(),
            onClick = FileMenuDeleteOnClick(file, context, showMenu)
        )
    }
}
