/*
 * Draws one chat message as a full-width Material card whose color, text style and text come from
 * whether the message's role matches a literal. An instance holds the whole message list and is
 * invoked once per LazyColumn item with that item's index, so the index must refer to the same
 * list the LazyColumn was built from. A matching role gets the primary container color and
 * bodyLarge text. Any other role gets the secondary container color, bodyMedium text and two
 * chained string replacements.
 */
package com.example.aiagent

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Renders a single chat [UiMessage] inside a LazyColumn item.
 *
 * Assistant messages go through two text replacements before display;
 * user messages are always shown as-is.
 */
class ChatMessageItem(
    private val items: List<UiMessage>
) {

    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The index must lie in 0 until items.size, or List.get throws IndexOutOfBoundsException.
        val message = items[index]
        // The comparison is exact and case-sensitive, so any role that differs even by letter case
        // takes the non-user path below.
        val isUserMsg = message.role == `LiveLiterals$MainActivityKt`.`String$arg_1$call_EQEQ$val_isUser$fun_$anonymous$$arg_3$call_items$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_ChatScreen`()

        // The card's vertical padding comes from a literal, so spacing between messages is set
        // here and not by the list.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    vertical = `LiveLiterals$MainActivityKt`.`Int$$$this$call_$get_dp$$arg_1$call_padding$arg_0$call_Card$fun_$anonymous$$arg_3$call_items$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_ChatScreen`().dp
                ),
            colors = CardDefaults.cardColors(
                containerColor = if (isUserMsg) {
                    MaterialTheme.colorScheme.primaryContainer
                } else {
                    MaterialTheme.colorScheme.secondaryContainer
                }
            )
        ) {
            // Each replace swaps every occurrence of its first literal for its second. The second
            // call runs on the output of the first, so text inserted by the first replacement can
            // be matched again by the second, and swapping their order can change the result.
            val displayText =
                if (!isUserMsg) {
                    message.content
                        .replace(
                            `LiveLiterals$MainActivityKt`.`String$arg_0$call_replace$$$this$call_replace$branch$if$val_displayText$fun_$anonymous$$arg_5$call_Card$fun_$anonymous$$arg_3$call_items$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_ChatScreen`(),
                            `LiveLiterals$MainActivityKt`.`String$arg_1$call_replace$$$this$call_replace$branch$if$val_displayText$fun_$anonymous$$arg_5$call_Card$fun_$anonymous$$arg_3$call_items$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_ChatScreen`()
                        )
                        .replace(
                            `LiveLiterals$MainActivityKt`.`String$arg_0$call_replace$branch$if$val_displayText$fun_$anonymous$$arg_5$call_Card$fun_$anonymous$$arg_3$call_items$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_ChatScreen`(),
                            `LiveLiterals$MainActivityKt`.`String$arg_1$call_replace$branch$if$val_displayText$fun_$anonymous$$arg_5$call_Card$fun_$anonymous$$arg_3$call_items$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_ChatScreen`()
                        )
                } else {
                    message.content
                }
            // The inner padding separates the text from the card edge, and the same literal-driven
            // sizing applies to both roles.
            Text(
                text = displayText,
                modifier = Modifier.padding(
                    `LiveLiterals$MainActivityKt`.`Int$$$this$call_$get_dp$$arg_0$call_padding$arg_1$call_Text$fun_$anonymous$$arg_5$call_Card$fun_$anonymous$$arg_3$call_items$fun_$anonymous$$arg_8$call_LazyColumn$fun_$anonymous$$arg_3$call_Column$fun_ChatScreen`().dp
                ),
                style = if (isUserMsg) {
                    MaterialTheme.typography.bodyLarge
                } else {
                    MaterialTheme.typography.bodyMedium
                }
            )
        }
    }
}
