/*
 * Runs the profile screen's login flow. It checks whether a user is logged in. A mobile user
 * enters a phone number and then a code, while a TV user's QR code is polled until it is
 * confirmed. Once logged in, it loads the profile and its playlists. Each change to ProfileUiState
 * goes through setProfileUiState, which keeps a private copy and publishes it, so each step builds
 * on that copy. Loading and error states go straight to _uiState and leave the copy unchanged.
 * sendOtp must succeed before verifyCode, because it stores the formId that verifyCode sends.
 */
package com.torlatro.android.screens.tv.profile

import androidx.lifecycle.viewModelScope
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.base.BaseViewModel
import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.models.ChannelCard
import com.torlatro.android.network.models.LoginProcessResponse
import com.torlatro.android.network.models.Profile
import com.torlatro.android.network.models.QrCode
import com.torlatro.android.network.models.VerifyCodeRequest
import com.torlatro.android.network.repository.ProfileRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val profileRepository: ProfileRepository
) : BaseViewModel<ProfileUiState, ProfileUiEvents>() {
    /**
     * Mirror of the last published ProfileUiState. Updates copy from it, because _uiState may hold
     * a loading or error state that carries no ProfileUiState.
     */
    private var profileUiState = ProfileUiState()

    /**
     * Writes the mirror before publishing it, so the flow and the mirror agree after each call.
     */
    private fun setProfileUiState(value: ProfileUiState) {
        profileUiState = value
        _uiState.update {
            BaseUiState.SuccessUiState(value)
        }
    }

    /**
     * State choice: logged in gives LOGGED_IN, otherwise mobile gives PHONE_NUMBER and TV gives
     * QR. For example, data false with isMobile false shows QR and starts generateQrCode.
     */
    fun checkUserLogin(isMobile: Boolean = false) {
        viewModelScope.launch {
            when (val checkUserLoginResult = profileRepository.checkUserLogin()) {
                is TorlatroResult.Success -> {
                    setProfileUiState(
                        profileUiState.copy(
                            isUserLoggedIn = checkUserLoginResult.data,
                            state = if (checkUserLoginResult.data) ProfileState.LOGGED_IN
                            else if (isMobile) ProfileState.PHONE_NUMBER
                            else ProfileState.QR
                        )
                    )
                    if (checkUserLoginResult.data) {
                        getUserProfile()
                    } else {
                        if (!isMobile) generateQrCode()
                    }
                }

                is TorlatroResult.Error -> {

                }
            }
        }
    }

    /**
     * Reads formId, otp and phoneNumber from the mirror. sendOtp must have stored formId, and the
     * text handlers must have set the inputs.
     */
    fun verifyCode() {
        viewModelScope.launch {
            setProfileUiState(
                profileUiState.copy(
                    isLoading = true
                )
            )
            val verifyCodeRequestBody = VerifyCodeRequest(
                formId = profileUiState.formId,
                code = profileUiState.otp,
                phone = profileUiState.phoneNumber
            )
            when (val result = profileRepository.verifyCode(verifyCodeRequestBody)) {
                is TorlatroResult.Success -> {
                    // Moves to LOGGED_IN before getUserProfile fills in the profile and playlists.
                    setProfileUiState(
                        profileUiState.copy(
                            state = ProfileState.LOGGED_IN,
                            isLoading = false
                        )
                    )
                    getUserProfile()
                }

                is TorlatroResult.Error -> {
                    setProfileUiState(
                        profileUiState.copy(isLoading = false)
                    )
                    // The screen shows its error for this state and stays on the code step.
                    _uiState.update { BaseUiState.ErrorUiState(result.error) }
                }
            }
        }
    }

    fun sendOtp() {
        viewModelScope.launch {
            setProfileUiState(
                profileUiState.copy(
                    isLoading = true
                )
            )
            // The formId returned here is kept for verifyCode to send back with the code.
            when (val sendVerificationCodeResult =
                profileRepository.sendVerificationCode(phone = profileUiState.phoneNumber)) {
                is TorlatroResult.Success -> {
                    setProfileUiState(
                        profileUiState.copy(
                            state = ProfileState.OTP,
                            formId = sendVerificationCodeResult.data.formId,
                            isLoading = false
                        )
                    )
                }

                is TorlatroResult.Error -> {
                    // On failure only loading ends. The state stays PHONE_NUMBER, so the user
                    // remains on the phone step.
                    setProfileUiState(
                        profileUiState.copy(isLoading = false)
                    )
                }
            }
        }
    }

    /**
     * Each keystroke republishes the whole state as a success state, which also replaces an error
     * state published by verifyCode.
     */
    fun onPhoneNumberTextFieldChanged(text: String) {
        setProfileUiState(
            profileUiState.copy(
                phoneNumber = text
            )
        )
    }

    fun onOtpChanged(otp: String) {
        setProfileUiState(
            profileUiState.copy(
                otp = otp
            )
        )
    }

    /**
     * The QR analytics event is logged before the code is fetched. If fetching fails, the
     * coroutine returns and no polling starts.
     */
    private fun generateQrCode() {
        AppMetricaAnalytic.logEvent(
            "Profile Screen", mapOf("profileType" to ProfileState.QR.profileState)
        )
        viewModelScope.launch {
            when (val qrCodeResult = profileRepository.generateQrCode()) {
                is TorlatroResult.Success -> {
                    setProfileUiState(
                        profileUiState.copy(
                            qrCode = qrCodeResult.data
                        )
                    )
                }

                is TorlatroResult.Error -> {
                    return@launch
                }
            }
            // The first check comes two seconds after the code is published.
            delay(2000)
            // Poll every two seconds until the QR code has been confirmed
            while (profileUiState.qrCode != null) {
                // A failed validation does not end the loop. It ends on a successful validation,
                // or when qrCode has been set to null, as onLogout does.
                when (profileRepository.validateQrCode(profileUiState.qrCode!!)) {
                    is TorlatroResult.Success -> {
                        AppMetricaAnalytic.logEvent("Login Success")
                        setProfileUiState(
                            profileUiState.copy(
                                state = ProfileState.LOGGED_IN
                            )
                        )
                        getUserProfile()
                        break
                    }

                    is TorlatroResult.Error -> {
                    }
                }
                delay(2000)
            }
        }
    }

    /**
     * Publishes a loading state without touching the mirror. On success the mirror gains the
     * profile and playlists.
     */
    private fun getUserProfile() {
        AppMetricaAnalytic.logEvent(
            "Profile Screen", mapOf("profileType" to ProfileState.LOGGED_IN.profileState)
        )
        viewModelScope.launch {
            _uiState.update {
                BaseUiState.LoadingUiState()
            }
            when (val getUserProfileResult = profileRepository.getUserProfile()) {
                is TorlatroResult.Success -> {
                    // Each playlist becomes a ChannelCard whose first argument is its id as text,
                    // so id 42 gives "42" and 42. A null playlists field gives an empty list.
                    val playlists = getUserProfileResult.data.playlists?.map { playList ->
                        ChannelCard(
                            playList.id.toString(),
                            playList.id,
                            playList.name,
                            playList.poster,
                            playList.url,
                            playList.fullAddressUrl
                        )
                    } ?: listOf()
                    setProfileUiState(
                        profileUiState.copy(
                            isUserLoggedIn = true,
                            profile = getUserProfileResult.data,
                            userPlayList = playlists,
                            state = ProfileState.LOGGED_IN
                        )
                    )
                }

                is TorlatroResult.Error -> {
                    // Publishing the mirror again ends the loading state.
                    setProfileUiState(profileUiState)
                }
            }
        }
    }

    /**
     * Clears the entered code and returns to phone entry. phoneNumber and formId are kept, so the
     * number stays filled in.
     */
    fun changeToPhoneNumber() {
        setProfileUiState(
            profileUiState.copy(
                otp = "",
                state = ProfileState.PHONE_NUMBER,
                isLoading = false
            )
        )
    }

    /**
     * isMobile defaults to true here, unlike in checkUserLogin, so TV callers must pass false to
     * get a new QR code.
     */
    fun onLogout(isMobile: Boolean = true) {
        viewModelScope.launch {
            // The token is removed before the state change; logout leads to the phone number
            // screen, or on TV to a new QR code.
            profileRepository.removeAuthToken()
            setProfileUiState(
                profileUiState.copy(
                    isUserLoggedIn = false,
                    qrCode = null,
                    state = if (isMobile) ProfileState.PHONE_NUMBER else ProfileState.QR
                )
            )
            // On TV this fetches a fresh code and starts a new polling loop.
            if (!isMobile) generateQrCode()
        }
    }
}
