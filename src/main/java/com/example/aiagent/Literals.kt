package com.example.aiagent

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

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
    fun `getLambda_13$app_debug`(): @Composable () -> Unit = { Text("Edit") }
    fun `getLambda_14$app_debug`(): @Composable () -> Unit = { Text("Analyze") }
    fun `getLambda_15$app_debug`(): @Composable () -> Unit = { Text("Copy path") }
    fun `getLambda_16$app_debug`(): @Composable () -> Unit = { Text("Delete") }
}
