/*
 * An on-screen Persian letter keyboard for D-pad navigation, drawn with Compose as four rows of
 * KeyboardCell keys. Each key has its own FocusRequester and an onFocusChanged handler that
 * records the focused key's label and row. That shared state sets the highlight colours and feeds
 * the column's preview key handler, which moves focus between keys. The handler hands control back
 * to the caller through onTopFocusDone when Up is pressed on the top row, and through onMoveRight
 * when Right is pressed on a row's index-0 key. On first composition a LaunchedEffect puts focus
 * on the first key of row one.
 */
package com.torlatro.android.keyboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun KeyboardComponent(
    modifier: Modifier = Modifier,
    enabled: Boolean,
    onTopFocusDone: () -> Unit,
    onKeyPressed: (String) -> Unit,
    onBackspacePressed: () -> Unit,
    onEnterPressed: () -> Unit,
    onSpacePressed: () -> Unit,
    onMoveRight: () -> Unit
) {
    val focusManager = LocalFocusManager.current
    // Focus moves from the key handler are launched on this composition-scoped coroutine scope.
    val coroutine = rememberCoroutineScope()

    // List(n) calls remember a fixed number of times in a fixed order, so the requesters stay
    // stable across recompositions. Each count must match its row's size, because requesters are
    // indexed by key position; row four has only 4.
    val row1FocusRequesters = List(10) { remember { FocusRequester() } }
    val row2FocusRequesters = List(10) { remember { FocusRequester() } }
    val row3FocusRequesters = List(10) { remember { FocusRequester() } }
    val row4FocusRequesters = List(4) { remember { FocusRequester() } }

    // Holds the label of the focused key, or "" once focus has left the keyboard. Because every
    // label across all four rows is distinct, matching by label highlights exactly one key. It is
    // saveable, so it survives recreation.
    val characterFocused = rememberSaveable {
        mutableStateOf("")
    }

    // Row index 0–3 of the focused key. It selects which row list the Right handler searches and
    // whether Up leaves the keyboard.
    val currentRowFocused = rememberSaveable {
        mutableIntStateOf(0)
    }

    // This uses plain remember rather than rememberSaveable, so after recreation it is true again
    // and the effect below refocuses the first key.
    val isFirstFocused = remember {
        mutableStateOf(true)
    }

    // The row is reversed so that index 0, the first key laid out and the target of
    // row1FocusRequesters[0], is "آ".
    val firstRow = listOf(
        "د", "خ", "ح", "چ", "ج", "ث", "ت", "پ", "ب", "آ"
    ).reversed()
    val secondRow = listOf(
        "ظ", "ط", "ض", "ص", "ش", "س", "ژ", "ز", "ر", "ذ"
    ).reversed()
    val thirdRow = listOf(
        "و", "ن", "م", "ل", "گ", "ک", "ق", "ف", "غ", "ع"
    ).reversed()
    // This row is not reversed, so its index 0 is "ه".
    val fourthRow = listOf(
        "ه", "ی", "⌫", "فاصله"
    )

    // This runs again when the flag flips to false, but then the if skips it, so initial focus is
    // requested only once per remembered flag. The row and label are set here to match the key
    // being focused, so the highlight is correct at once.
    LaunchedEffect(isFirstFocused.value) {
        if (isFirstFocused.value){
            row1FocusRequesters.firstOrNull()?.requestFocus()
            currentRowFocused.intValue = 0
            characterFocused.value = "آ"
            isFirstFocused.value = false
        }
    }

    Column(
        modifier = modifier
            .padding(16.dp)
            // Moves focus between keys with the D-pad and leaves the keyboard at its top and right edges
            .onPreviewKeyEvent { keyEvent ->
                var handledStatus = false
                // Only KeyDown is handled. KeyUp and every other key return false and pass through
                // to normal handling.
                if (keyEvent.type == KeyEventType.KeyDown) {
                    when (keyEvent.key) {
                        Key.DirectionUp -> {
                            // On the top row, Up clears the highlight and notifies the caller.
                            // handledStatus stays false here, so the event is not consumed and
                            // default focus handling still sees it.
                            if (currentRowFocused.intValue == 0)
                            {
                                characterFocused.value = ""
                                onTopFocusDone()
                            }
                            else
                            {
                                // Returning true consumes the event, so only this launched move
                                // changes focus.
                                coroutine.launch { focusManager.moveFocus(FocusDirection.Up) }
                                handledStatus = true
                            }
                        }
                        // Down is consumed on every row, including the bottom one.
                        Key.DirectionDown -> {
                            coroutine.launch { focusManager.moveFocus(FocusDirection.Down) }
                            handledStatus = true
                        }
                        Key.DirectionLeft -> {
                            coroutine.launch { focusManager.moveFocus(FocusDirection.Left) }
                            handledStatus = true
                        }
                        Key.DirectionRight -> {
                            // The position is found by looking up the focused label in its row.
                            // For example, focus on "آ" in row 0 gives firstRow.indexOf("آ") = 0,
                            // which triggers onMoveRight; focus on "ب" gives 1, which only moves
                            // focus. A cleared label "" gives -1.
                            val currentFocusIndex = when (currentRowFocused.intValue) {
                                0 -> firstRow.indexOf(characterFocused.value)
                                1 -> secondRow.indexOf(characterFocused.value)
                                2 -> thirdRow.indexOf(characterFocused.value)
                                3 -> fourthRow.indexOf(characterFocused.value)
                                else -> -1
                            }
                            // At index 0 the keyboard clears its highlight and notifies the
                            // caller. It still launches a Right move below and consumes the event.
                            if (currentFocusIndex == 0)
                            {
                                characterFocused.value = ""
                                onMoveRight()
                            }
                            coroutine.launch { focusManager.moveFocus(FocusDirection.Right) }
                            handledStatus = true
                        }
                    }
                }
                return@onPreviewKeyEvent handledStatus
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // The forEachIndexed index ties each key to the requester at the same position. The
            // LaunchedEffect relies on this when it focuses requester 0.
            firstRow.forEachIndexed { index, char ->
                val keyModifier = Modifier
                    .focusRequester(row1FocusRequesters[index]) // Attach a FocusRequester
                    .onFocusChanged {
                        // This is the only place where normal D-pad moves update the shared label
                        // and row. The handler above only requests moves, and the new row value
                        // arrives through this callback.
                        if (it.isFocused){
                            characterFocused.value = char
                            currentRowFocused.intValue = 0
                        }
                    }
                // Colours follow the saved label, not real focus. After the label is cleared on
                // leaving, no key is drawn as selected.
                val bgColor = if (characterFocused.value == char) Color.White else Color.Transparent
                val textColor = if (characterFocused.value == char) Color.Black else Color.White
                KeyboardCell(label = char, keyModifier, { onKeyPressed(char) }, backgroundColor = bgColor, textColor = textColor)
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            secondRow.forEachIndexed { index, char ->
                val keyModifier = Modifier
                    .focusRequester(row2FocusRequesters[index]) // Attach a FocusRequester
                    .onFocusChanged {
                        if (it.isFocused){
                            characterFocused.value = char
                            currentRowFocused.intValue = 1
                        }
                    }
                val bgColor = if (characterFocused.value == char) Color.White else Color.Transparent
                val textColor = if (characterFocused.value == char) Color.Black else Color.White
                KeyboardCell(label = char, keyModifier, { onKeyPressed(char) }, backgroundColor = bgColor, textColor = textColor)
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            thirdRow.forEachIndexed { index, char ->
                val keyModifier = Modifier
                    .focusRequester(row3FocusRequesters[index]) // Attach a FocusRequester
                    .onFocusChanged {
                        if (it.isFocused){
                            characterFocused.value = char
                            currentRowFocused.intValue = 2
                        }
                    }
                val bgColor = if (characterFocused.value == char) Color.White else Color.Transparent
                val textColor = if (characterFocused.value == char) Color.Black else Color.White
                KeyboardCell(label = char, keyModifier, { onKeyPressed(char) }, backgroundColor = bgColor, textColor = textColor)
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Row four's requesters are indexed the same way. Its row value 3 is the last branch
            // the Right handler checks.
            fourthRow.forEachIndexed { index, char ->
                val keyModifier = Modifier
                    .focusRequester(row4FocusRequesters[index]) // Attach a FocusRequester
                    .onFocusChanged {
                        if (it.isFocused){
                            characterFocused.value = char
                            currentRowFocused.intValue = 3
                        }
                    }
                val bgColor = if (characterFocused.value == char) Color.White else Color.Transparent
                val textColor = if (characterFocused.value == char) Color.Black else Color.White
                // The key's label chooses the callback: backspace and the space label map to their
                // own callbacks, and any other label is sent as text through onKeyPressed.
                KeyboardCell(label = char, keyModifier, {
                    when (char) {
                        "⌫" -> onBackspacePressed()
                        "⏎" -> onEnterPressed()
                        "فاصله" -> onSpacePressed()
                        else -> onKeyPressed(char)
                    }
                }, backgroundColor = bgColor, textColor = textColor)
            }
        }
    }
}
