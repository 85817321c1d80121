/*
 * Lists the profile screen's modes, each paired with a matching string label.
 */
package com.torlatro.android.screens.profile

enum class ProfileState(val profileState: String) {
    NONE("NONE"), LOGGED_IN("LOGGED_IN"), QR("QR")
}
