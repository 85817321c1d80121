/*
 * Holds the whole profile screen state as one immutable value: login flag, profile, phone and code
 * inputs, QR code, playlist and current stage.
 */
package com.torlatro.android.screens.tv.profile

import com.torlatro.android.network.models.ChannelCard
import com.torlatro.android.network.models.Profile
import com.torlatro.android.network.models.QrCode

/**
 * Defaults assume a logged-in user at stage NONE, with empty inputs and nothing loading.
 */
data class ProfileUiState(
    val isUserLoggedIn: Boolean = true,
    val profile: Profile? = null,
    val phoneNumber: String = "",
    val otp: String = "",
    val qrCode: QrCode? = null,
    val userPlayList: List<ChannelCard> = emptyList(),
    val state: ProfileState = ProfileState.NONE,
    val formId: String = "",
    val isLoading:Boolean = false
)
