/*
 * Application entry point that runs once per process. It activates AppMetrica, reports the
 * open-app event, and then starts Koin with the app's dependency modules. Analytics is set up
 * before dependency injection, so the first event does not depend on any Koin module.
 */
package com.torlatro.android.app

import android.app.Application
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.analytic.AppMetricaEventName
import com.torlatro.android.helper.sharedPrefHelperModule
import com.torlatro.android.mainModule
import com.torlatro.android.network.di.networkModule
import com.torlatro.android.network.repository.di.repositoryModule
import com.torlatro.android.screens.tv.di.screensModule
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {

    override fun onCreate() {
        super.onCreate()

        val config = AppMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build()
        // Activation has to come before any report, so logEvent is called only after this line.
        AppMetrica.activate(this, config)
        AppMetricaAnalytic.logEvent(eventName = AppMetricaEventName.openApp)

        // startKoin may run only once per process, and onCreate meets that rule. The
        // androidContext call lets modules resolve the application Context.
        startKoin {
            androidContext(this@App)
            modules(
                listOf(
                    mainModule,
                    networkModule,
                    repositoryModule,
                    screensModule,
                    sharedPrefHelperModule
                ),
            )
        }
    }

}
