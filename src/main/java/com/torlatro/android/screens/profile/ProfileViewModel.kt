/*
 * Drives the profile screen's login flow. checkUserLogin asks the repository whether the user is
 * logged in, then either loads the profile or generates a QR code and polls it until it validates,
 * and then loads the profile. Every state change goes through setProfileUiState, which keeps a
 * private copy and publishes it wrapped as success. Failures in QR generation or profile loading
 * replace the UI with an error state whose retry reruns that step.
 */
package com.torlatro.android.screens.profile

import androidx.lifecycle.viewModelScope
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.base.BaseViewModel
import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.models.ChannelCard
import com.torlatro.android.network.repository.ProfileRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProfileViewModel(private val profileRepository: ProfileRepository) :
    BaseViewModel<ProfileUiState, ProfileUiEvents>() {
    /**
     * Each update copies this latest value, so fields set earlier survive; _uiState may meanwhile
     * show a loading or error state instead.
     */
    private var profileUiState: ProfileUiState = ProfileUiState()
    private fun setProfileUiState(value: ProfileUiState) {
        profileUiState = value
        _uiState.update {
            BaseUiState.SuccessUiState(value)
        }
    }

    fun checkUserLogin() {
        viewModelScope.launch {
            // A failed login check changes nothing and shows no error.
            when (val result = profileRepository.checkUserLogin()) {
                is TorlatroResult.Error -> Unit
                is TorlatroResult.Success -> {
                    setProfileUiState(
                        profileUiState.copy(
                            isUserLoggedIn = result.data,
                            isOtpSent = false,
                            state = if (result.data) ProfileState.LOGGED_IN else ProfileState.QR
                        )
                    )
                    // A logged-in user goes straight to the profile; otherwise a QR code is
                    // generated and polled.
                    if (result.data) getUserProfile() else generateQrCode()
                }
            }
        }
    }

    fun sendOtp() {
        // Only flags the OTP as sent; no request is made here.
        setProfileUiState(profileUiState.copy(isOtpSent = true))
    }

    fun onPhoneNumberTextFieldChanged(text: String) {
        setProfileUiState(profileUiState.copy(phoneNumber = text))
    }

    fun onOtpChanged(otp: String) {
        setProfileUiState(profileUiState.copy(otp = otp))
    }

    private fun generateQrCode() {
        AppMetricaAnalytic.logEvent("Profile Screen", mutableMapOf("profileType" to ProfileState.QR.profileState))
        viewModelScope.launch {
            when (val result = profileRepository.generateQrCode()) {
                is TorlatroResult.Error -> _uiState.update { BaseUiState.ErrorUiState(result.error) { generateQrCode() } }
                is TorlatroResult.Success -> {
                    setProfileUiState(profileUiState.copy(qrCode = result.data))
                    // Poll every two seconds until the QR code is confirmed
                    startTimer@ while (true) {
                        delay(2000L)
                        // Ends the whole coroutine, skipping the profile load, if the QR code has
                        // been cleared from the state.
                        val qrCode = profileUiState.qrCode ?: return@launch
                        // A failed validation just waits for the next round, so polling runs until
                        // one succeeds or the view model's scope is cancelled.
                        when (profileRepository.validateQrCode(qrCode)) {
                            is TorlatroResult.Error -> Unit
                            is TorlatroResult.Success -> {
                                AppMetricaAnalytic.logEvent("Login Success")
                                setProfileUiState(profileUiState.copy(state = ProfileState.LOGGED_IN))
                                break@startTimer
                            }
                        }
                    }
                    // Reached only after a successful validation breaks the loop.
                    getUserProfile()
                }
            }
        }
    }

    private fun getUserProfile() {
        AppMetricaAnalytic.logEvent("Profile Screen", mutableMapOf("profileType" to ProfileState.LOGGED_IN.profileState))
        viewModelScope.launch {
            // Loading shows first; the error retry calls this method again, which logs the screen
            // event once more.
            _uiState.update {
                BaseUiState.LoadingUiState()
            }
            when (val result = profileRepository.getUserProfile()) {
                is TorlatroResult.Error -> _uiState.update { BaseUiState.ErrorUiState(result.error) { getUserProfile() } }
                is TorlatroResult.Success -> {
                    setProfileUiState(
                        profileUiState.copy(
                            isUserLoggedIn = true,
                            profile = result.data,
                            userPlayList = result.data.playlists?.map {
                                ChannelCard(
                                    playlistId = it.id.toString(),
                                    id = it.id,
                                    name = it.name,
                                    poster = it.poster,
                                    url = it.url,
                                    fullAddressUrl = it.fullAddressUrl
                                )
                            } ?: listOf(),
                            state = ProfileState.LOGGED_IN
                        )
                    )
                }
            }
        }
    }

}
