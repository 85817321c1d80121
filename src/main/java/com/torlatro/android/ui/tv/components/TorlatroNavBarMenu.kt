/*
 * Draws a left-hand TV menu rail whose items are highlighted by an index rather than being
 * focusable themselves. The single Column holds focus for the whole menu. The selectedIndex state
 * drives both the highlight and every size animation, with -1 meaning collapsed. Remote keys are
 * caught in onPreviewKeyEvent, which moves the index or sends focus out of the menu. OK runs
 * onItemSelected for the highlighted item. Leaving by Back, Left or Down from the last item sends
 * EventLooseMenuFocus on the EventBus.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.torlatro.android.R
import com.torlatro.android.base.event.EventBus
import com.torlatro.android.base.event.EventLooseMenuFocus
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.theme.grey91

import kotlinx.coroutines.launch

/**
 * Left side navigation bar (the "Menu").
 *
 * Key behaviours:
 * - The highlighted item is shown with black content on a white capsule.
 * - The rail expands while the menu has focus and collapses when it leaves.
 * - When the user presses RIGHT, focus moves on WITHOUT clearing the
 *   highlighted index and WITHOUT sending EventLooseMenuFocus.
 */
@Composable
fun TorlatroNavBarMenu(
    modifier: Modifier = Modifier,
    items: List<TorlatroNavBarMenuItem>,
    parentFocusRequester: FocusRequester,
    onItemSelected: (item: TorlatroNavBarMenuItem) -> Unit,
) {
    // Used to push focus out of the menu, left or right, since the items have no focus targets of
    // their own to move between.
    val focusManager = LocalFocusManager.current
    // Focus moves for Down, Right and Left run in a coroutine of this composition scope rather
    // than directly inside the key handler.
    val coroutineScope = rememberCoroutineScope()
 
    // -1 == closed, >= 0 == index that has focus
    val selectedIndex = remember { mutableIntStateOf(-1) }
 
    // Sizing animations between the collapsed and the expanded rail.
    val menuWidth by animateDpAsState(
        targetValue = if (selectedIndex.intValue >= 0) 150.dp else 100.dp,
        animationSpec = tween(700),
    )
    // The logo's start inset doubles from 24.dp to 48.dp as the rail widens from 100.dp to 150.dp.
    val logoPadding by animateDpAsState(
        targetValue = if (selectedIndex.intValue >= 0) 48.dp else 24.dp,
        animationSpec = tween(700),
    )
    // Collapsed, the 48.dp capsule only fits the 24.dp icon. Expanded, 120.dp leaves room for the
    // label.
    val itemWidth by animateDpAsState(
        targetValue = if (selectedIndex.intValue >= 0) 120.dp else 48.dp,
        animationSpec = tween(700),
    )
    // Labels fade in over 1200 ms when opening but vanish in 10 ms when closing, so they are gone
    // before the 700 ms width shrink squeezes them.
    val textAlpha by animateFloatAsState(
        targetValue = if (selectedIndex.intValue >= 0) 1f else 0f,
        animationSpec = tween(if (selectedIndex.intValue >= 0) 1200 else 10),
    )
    val iconPadding by animateDpAsState(
        targetValue = if (selectedIndex.intValue >= 0) 8.dp else 0.dp,
        animationSpec = tween(700),
    )
    // The capsule's left inset shrinks while its width grows. Collapsed gives 32 + 48 = 80.dp
    // inside the 100.dp rail. Expanded gives 16 + 120 = 136.dp inside 150.dp.
    val itemsPadding by animateDpAsState(
        targetValue = if (selectedIndex.intValue >= 0) 16.dp else 32.dp,
        animationSpec = tween(700),
    )
 
    // Full-height black rail.
    Box(
        modifier = modifier
            .background(Color.Black)
            .width(menuWidth)
            .fillMaxHeight(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The caller's modifier is applied here as well as on the outer Box. This Column is the
        // one focus target that parentFocusRequester points at.
        Column(
            modifier = modifier
                .background(Color.Black)
                .width(menuWidth)
                .focusable(enabled = true)
                .focusRequester(parentFocusRequester)
                .onFocusChanged { focusState ->
                    if (selectedIndex.intValue == -1 && focusState.isFocused) {
                        // Seeding only happens while the index is -1. If the menu was left with
                        // Right, the old highlight is kept when focus returns.
                        val indexOfSelected = items.indexOfFirst { it.isSelected }
                        // If no item is marked current, indexOfFirst gives -1 and the highlight
                        // starts on the first item.
                        selectedIndex.intValue = if (indexOfSelected < 0) 0 else indexOfSelected
                    }
                }
                .onPreviewKeyEvent { keyEvent ->
                    var result = false
                    // Only KeyDown is handled. KeyUp and other event types return false and pass
                    // on untouched.
                    if (keyEvent.type == KeyEventType.KeyDown) {
                        when (keyEvent.key) {
                            // Back is consumed only while the menu is open. When collapsed, result
                            // stays false and Back reaches other handlers.
                            Key.Back -> {
                                if (selectedIndex.intValue >= 0) {
                                    selectedIndex.intValue = -1
                                    focusManager.moveFocus(FocusDirection.Left)
                                    EventBus.send(event = EventLooseMenuFocus())
                                    result = true
                                }
                            }
 
                            // Up is always consumed, so focus can never leave the menu upward. At
                            // index 0, or at -1, the index stays where it is.
                            Key.DirectionUp -> {
                                if (selectedIndex.intValue > 0) selectedIndex.intValue -= 1
                                result = true
                            }
 
                            Key.DirectionDown -> {
                                // DOWN on the last item leaves the menu to the left like LEFT
                                // does, otherwise it moves the highlight one step, or from -1 to 0.
                                if (selectedIndex.intValue == items.lastIndex) {
                                    // The open check runs inside the coroutine, just before the
                                    // index is reset, so the event is sent only if the menu is
                                    // still open at that point.
                                    coroutineScope.launch {
                                        if (selectedIndex.intValue >= 0) {
                                            EventBus.send(event = EventLooseMenuFocus())
                                        }
                                        selectedIndex.intValue = -1
                                        focusManager.moveFocus(FocusDirection.Left)
                                    }
                                } else {
                                    // From -1, for example after OK closed the menu while focus
                                    // stayed here, this reopens the menu at index 0.
                                    selectedIndex.intValue += 1
                                }
                                result = true
                            }
 
                            Key.DirectionRight -> {
                                // Move focus to the right; the highlighted index is kept
                                // and no EventLooseMenuFocus is sent.
                                coroutineScope.launch {
                                    focusManager.moveFocus(FocusDirection.Right)
                                }
                                result = true
                            }
 
                            // Left always consumes the key, even when the menu is already
                            // collapsed.
                            Key.DirectionLeft -> {
                                coroutineScope.launch {
                                    if (selectedIndex.intValue >= 0) {
                                        EventBus.send(event = EventLooseMenuFocus())
                                    }
                                    // Resetting to -1 before focus leaves is what lets
                                    // onFocusChanged pick the highlight again the next time the
                                    // menu gains focus.
                                    selectedIndex.intValue = -1
                                    focusManager.moveFocus(FocusDirection.Left)
                                }
                                result = true
                            }
                        }
                    }
                    // Returning true stops the default focus search from also handling the key.
                    // Only an unhandled key or a closed-menu Back returns false.
                    result
                }
                // OK selects the highlighted item and closes the menu.
                .clickable {
                    // items[selectedIndex] assumes the highlight is below items.size; DOWN stops at
                    // the last item, so it is.
                    if (selectedIndex.intValue >= 0) {
                        // Runs on the OK/select key because the Column is both focusable and
                        // clickable.
                        val item = items[selectedIndex.intValue]
                        onItemSelected(item)
                        // Focus is not moved here, so the menu stays focused but collapsed. Up
                        // then does nothing, and Down reopens it at the first item.
                        selectedIndex.intValue = -1
                    }
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Brand logo at the top of the rail.
            RawSvgLoaderComponent(
                modifier = Modifier
                    .padding(start = logoPadding, top = 24.dp)
                    .width(49.dp)
                    .height(70.dp),
                resourceId = R.raw.menu_logo,
            )
 
            // Fixed 48.dp gap between the logo and the first item, the same in both rail widths.
            Spacer(
                modifier = Modifier
                    .height(48.dp),
            )
 
            // Highlighted item: white capsule with black content.
            items.forEachIndexed { itemIndex, item ->
                val isSelected = selectedIndex.intValue == itemIndex
                // isSelected is the moving highlight. item.isSelected marks the current page, and
                // the two can differ.
                val backgroundColor = if (isSelected) Color.White else Color.Transparent
                // The current-page accent wins over the highlight, so that icon stays
                // accent-tinted even on the white capsule.
                val contentColor = if (item.isSelected) {
                    Color(0xFF29B7EB)   // accent for the current page's icon
                } else if (isSelected) {
                    Color.Black         // BLACK icon on WHITE capsule
                } else {
                    grey91              // muted icon otherwise
                }
 
                // Capsule width animates between icon-only and icon with label.
                Row(
                    modifier = Modifier
                        .padding(start = itemsPadding)
                        .background(
                            color = backgroundColor,
                            shape = RoundedCornerShape(16.dp),
                        )
                        .size(itemWidth, 48.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon is decorative here, and the title text beside it carries the
                    // meaning.
                    Image(
                        painter = painterResource(id = item.icon),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = iconPadding)
                            .size(24.dp),
                        colorFilter = ColorFilter.tint(contentColor),
                    )
                    // weight(1f) gives the label whatever width is left after the icon. The label
                    // ignores the current-page accent and is black only when highlighted.
                    Text(
                        text = item.title,
                        modifier = Modifier
                            .alpha(textAlpha)
                            .padding(end = 8.dp)
                            .weight(1f),
                        color = if (isSelected) Color.Black else grey91,
                        textAlign = TextAlign.Center,
                        style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp),
                    )
                }
 
                // A 16.dp gap follows every item, including the last one.
                Spacer(
                    modifier = Modifier
                        .height(16.dp),
                )
            }
        }
    }
}
 
/**
 * Rendered at 1080p TV size with a fresh FocusRequester and a no-op callback. Nothing requests
 * focus, so the preview shows the collapsed rail.
 */
@Preview(showBackground = true, name = "OutsideContent Preview", device = Devices.TV_1080p)
@Composable
fun PreviewTorlatroNavBarMenu() {
    // Profile is marked current, so focusing the menu highlights index 2.
    TorlatroNavBarMenu(
        items = listOf(
            TorlatroNavBarMenuItem("Home", R.drawable.ic_home, TorlatroNavBarMenuItemType.HOME, false),
            TorlatroNavBarMenuItem("Search", R.drawable.ic_searchbar, TorlatroNavBarMenuItemType.SEARCH, false),
            TorlatroNavBarMenuItem("Profile", R.drawable.ic_profile, TorlatroNavBarMenuItemType.PROFILE, true),
        ),
        parentFocusRequester = FocusRequester(),
        onItemSelected = {},
    )
}
