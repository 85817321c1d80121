/*
 * Runs a phone-number and one-time-code login and then shows the user's profile, all driven by
 * ProfileViewModel's uiState. Each success payload is copied into a local ProfileUiState, and its
 * state field picks what is drawn; loading sets a local flag and errors show a toast. Between
 * ON_START and ON_STOP, on devices whose maker is not Huawei, it asks SmsRetriever for user
 * consent and listens for the retrieved-SMS broadcast. When the consent dialog returns a message,
 * it becomes the code and is verified at once. After login it calls onUserLoggedIn, then either
 * navigates up or shows the profile.
 */
package com.torlatro.android.screens.tv.profile

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.torlatro.android.R
import com.torlatro.android.app.navigation.model.NavArgProfile
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.ext.ComposableLifecycle
import com.torlatro.android.ext.removeNonDigits
import com.torlatro.android.screens.tv.profile.content.MobileProfileContent
import com.torlatro.android.screens.tv.profile.content.OtpProfileContent
import com.torlatro.android.screens.tv.profile.content.PhoneNumberProfileContent
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.tv.components.TorlatroRoundButton
import org.koin.compose.viewmodel.koinViewModel

/**
 * loginNavUp decides how a finished login ends: true pops this screen, false keeps it and shows
 * the profile.
 */
@Composable
fun MobileProfileScreen(
    model: ProfileViewModel = koinViewModel(),
    loginNavUp: NavArgProfile,
    navController: NavController,
    onUserLoggedIn: () -> Unit
) {
    // Collection follows the lifecycle, so model updates are only observed while the screen is at
    // least started.
    val baseState = model.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Variable to hold UI State
    val profileUiState = remember { mutableStateOf(ProfileUiState()) }
    // Set by LoadingUiState and cleared by the next success; it is only read in the LOGGED_IN
    // branch, to show a spinner in place of the profile.
    val loadingProfile = remember { mutableStateOf(false) }
    // The maker name is lowercased and compared in full, so only an exact "huawei" turns this off.
    // It gates both registering and unregistering, which keeps the two paired.
    val smsPermissionCheckRequired: Boolean =
        !Build.MANUFACTURER.lowercase().contentEquals("huawei")
    // Receives the result of the system consent dialog. If the user denies it or cancels, the
    // result is not RESULT_OK and nothing happens.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data ?: return@rememberLauncherForActivityResult
                // An empty message is ignored, so an empty code never reaches the model.
                data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)?.let { message ->
                    if (message.isEmpty()) return@rememberLauncherForActivityResult
                    // The message after removeNonDigits becomes the code, so verification starts
                    // without the user pressing submit.
                    model.onOtpChanged(message.removeNonDigits())
                    // Called after onOtpChanged so that the check uses the code just set.
                    model.verifyCode()
                }
            }
        }
    )

    // The object expression runs on each recomposition, so each pass of this function builds a new
    // receiver instance.
    val smsVerificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras = intent.extras
                val smsRetrieverStatus: Status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status
                // Only SUCCESS leads to any action; every other status code is ignored.
                when (smsRetrieverStatus.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        // Launch the user consent dialog for the received SMS
                        try {
                            // API 33 and later use the typed getParcelable; older versions fall
                            // back to the deprecated untyped call. If there is no consent intent,
                            // the handler returns without launching anything.
                            val consentIntent = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                                intent.extras?.getParcelable(
                                    SmsRetriever.EXTRA_CONSENT_INTENT,
                                    Intent::class.java
                                )
                            } else {
                                (@Suppress("DEPRECATION")
                                intent.extras?.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT))
                            } ?: return
                            // Shows the system dialog that asks the user to let the app read this
                            // one message; the answer goes to the launcher above.
                            launcher.launch(consentIntent)
                        } catch (e: Exception) {
                            // Any failure while launching is only printed and then dropped, so the
                            // user can still type the code by hand.
                            println(e.message)
                        }
                    }
                }
            }
        }
    }

    // Keyed on Unit, so the login check runs once when the screen enters composition; its outcome
    // arrives through uiState.
    LaunchedEffect(Unit) {
        model.checkUserLogin(true)
    }

    // Only ON_START and ON_STOP do any work; every other event falls through.
    ComposableLifecycle { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> {
                if (smsPermissionCheckRequired) {
                    val client = SmsRetriever.getClient(context)
                    // A null sender means no sender filter, so a message from any number can
                    // trigger the consent flow.
                    client.startSmsUserConsent(null)
                    // SEND_PERMISSION means only a sender holding that permission can deliver the
                    // broadcast. The receiver is exported because the broadcast comes from another
                    // app.
                    ContextCompat.registerReceiver(
                        context,
                        smsVerificationReceiver,
                        IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                        SmsRetriever.SEND_PERMISSION,
                        null,
                        ContextCompat.RECEIVER_EXPORTED,
                    )
                }
            }

            else -> {
                if (event == Lifecycle.Event.ON_STOP && smsPermissionCheckRequired) {
                    try {
                        // Unregistering a receiver that is not registered throws, so the error is
                        // caught and logged rather than crashing on stop.
                        context.unregisterReceiver(smsVerificationReceiver)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }


    // This mapping runs on every recomposition. Error and loading states keep the last
    // ProfileUiState; only a success replaces it. An error's toast is shown once per error.
    when (val uiState = baseState.value) {
        is BaseUiState.ErrorUiState<*> -> LaunchedEffect(uiState) {
            Toast.makeText(context, R.string.error_message, Toast.LENGTH_SHORT).show()
        }

        is BaseUiState.LoadingUiState -> {
            // The last ProfileUiState stays in place while loading, so the current step keeps
            // showing.
            loadingProfile.value = true
        }

        is BaseUiState.SuccessUiState<*> -> {
            loadingProfile.value = false
            // The success payload is cast directly, so any other payload type throws
            // ClassCastException here.
            profileUiState.value = uiState.state as ProfileUiState
        }

        else -> {}
    }

    // The background is black once the user is logged in and white during every login step.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(if (profileUiState.value.isUserLoggedIn) Color.Black else Color.White)
    ) {
        when(profileUiState.value.state){
            // NONE means no step is known yet, for example before checkUserLogin reports back.
            ProfileState.NONE -> {
                Box(modifier = Modifier.fillMaxSize()) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(48.dp),

                        color = Color.White
                    )
                }
            }

            // The QR state draws nothing inside the box.
            ProfileState.QR -> {

            }

            ProfileState.PHONE_NUMBER -> {
                Column(
                    modifier = Modifier
                        .align(Alignment.Center),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    PhoneNumberProfileContent(
                        modifier = Modifier,
                        userPhoneNumber = profileUiState.value.phoneNumber,
                        onPhoneNumberTextFieldChanged = { model.onPhoneNumberTextFieldChanged(it) }
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // Full opacity appears only at exactly 11 characters; any other length is
                    // drawn at half opacity.
                    TorlatroRoundButton(
                        modifier = Modifier
                            .alpha(if (profileUiState.value.phoneNumber.length == 11) 1f else 0.5f)
                            .height(50.dp)
                            .width(250.dp),
                        text = stringResource(R.string.request_otp_label),
                        isLoading = profileUiState.value.isLoading
                    ) {
                        // A tap does nothing with fewer than 11 characters or while a send is in
                        // flight; for example, 10 characters is ignored and 11 sends.
                        if (profileUiState.value.phoneNumber.length < 11 || profileUiState.value.isLoading) return@TorlatroRoundButton
                        model.sendOtp()
                    }
                }
            }

            ProfileState.OTP -> {
                Column(
                    modifier = Modifier
                        .align(Alignment.Center),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    OtpProfileContent(
                        modifier = Modifier,
                        otp = profileUiState.value.otp,
                        onOtpChanged = {model.onOtpChanged(it)}
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // Full opacity needs at least 5 characters; for example, 4 characters is
                    // dimmed and 5 is not.
                    TorlatroRoundButton(
                        modifier = Modifier
                            .alpha(if (profileUiState.value.otp.length > 4) 1f else 0.5f)
                            .height(50.dp)
                            .width(250.dp),
                        text = stringResource(R.string.submit_label),
                        // After a failed check the state is an error and the copy kept above still says loading.
                        isLoading = profileUiState.value.isLoading && baseState.value !is BaseUiState.ErrorUiState<*>
                    ) {
                        // Uses the same 5-character minimum as the opacity check, so a dimmed
                        // button never submits.
                        if (profileUiState.value.otp.length < 5) return@TorlatroRoundButton
                        model.verifyCode()
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    // The model handles the step change; the screen only reacts to the state it
                    // publishes next.
                    Text(
                        text = stringResource(R.string.change_phone_number),
                        modifier = Modifier.clickable { model.changeToPhoneNumber() },
                        style = carouselTrackerTypography.titleLarge.copy(fontSize = 16.sp),
                        color = Color.Black
                    )
                }
            }

            // Both branches below still run the login callback first.
            ProfileState.LOGGED_IN -> {
                // Keyed on Unit, so this runs once each time the state becomes LOGGED_IN, not on
                // recomposition.
                LaunchedEffect(Unit) { onUserLoggedIn() }
                // Navigating up draws nothing more in this branch; the effect is keyed on Unit, so
                // it fires once.
                if (loginNavUp.loginNavUp) {
                    LaunchedEffect(Unit) { navController.navigateUp() }
                } else {
                    // A reload after login shows a spinner until its success clears
                    // loadingProfile.
                    if (loadingProfile.value) {
                        Box(modifier = Modifier.fillMaxSize()) {
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .size(48.dp),
                                color = Color.White
                            )
                        }
                    } else {
                        // With a null profile, nothing is drawn in the logged-in area.
                        profileUiState.value.profile?.let {
                            MobileProfileContent(
                                modifier = Modifier.align(Alignment.TopCenter),
                                profile = it,
                                userPlayList = profileUiState.value.userPlayList,
                                navController = navController,
                                onLogout = { model.onLogout() }
                            )
                        }
                    }
                }
            }
        }
    }
}
