/*
 * Holds what the profile screen shows: login flag, loaded profile, phone and OTP input, QR code,
 * playlist cards and the current screen mode.
 */
package com.torlatro.android.screens.profile

import com.torlatro.android.network.models.ChannelCard
import com.torlatro.android.network.models.Profile
import com.torlatro.android.network.models.QrCode

data class ProfileUiState(
    val isUserLoggedIn: Boolean = true,
    val profile: Profile? = null,
    val phoneNumber: String? = null,
    val otp: String? = null,
    val isOtpSent: Boolean = false,
    val qrCode: QrCode? = null,
    val userPlayList: List<ChannelCard> = listOf(),
    val state: ProfileState = ProfileState.NONE,
)
