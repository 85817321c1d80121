/*
 * Sign-in stages for the profile screen; each string repeats its constant name.
 */
package com.torlatro.android.screens.tv.profile

enum class ProfileState(val profileState: String) {
    NONE("NONE"),
    LOGGED_IN("LOGGED_IN"),
    QR("QR"),
    PHONE_NUMBER("PHONE_NUMBER"),
    OTP("OTP")
}
