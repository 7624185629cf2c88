/*
 * Draws one text row in the file list with a fixed label from a literal, not a name taken from
 * parent. Tapping the row passes parent and the shared currentDir state to FileItemOnClick.
 * Because currentDir is a MutableState, a new value written by that handler recomposes every
 * composable that reads it.
 */
package com.example.aiagent

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.io.File

/**
 * Renders a clickable entry in the file list whose click handler works on
 * [parent] and the current-directory state.
 */
class FileListItem(
    private val parent: File,
    private val currentDir: MutableState<File>
) {

    @Composable
    operator fun invoke(
        itemScope: LazyItemScope
    ) {
        // clickable comes before padding in the chain, so the padded area is part of the tap
        // target, not just the text glyphs.
        Text(
            text = `LiveLiterals$MainActivityKt`.`String$arg_0$call_Text$fun_$anonymous$$arg_2$call_item$branch$if$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_FileScreen`(),
            modifier = Modifier
                .clickable(
                    onClick = FileItemOnClick(
                        parent,
                        currentDir
                    )
                )
                .padding(
                    `LiveLiterals$MainActivityKt`.`Int$$$this$call_$get_dp$$arg_0$call_padding$arg_1$call_Text$fun_$anonymous$$arg_2$call_item$branch$if$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_FileScreen`().dp
                )
        )
    }
}
