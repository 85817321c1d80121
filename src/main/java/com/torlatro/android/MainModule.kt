/*
 * Registers MainViewModel with Koin so screens can obtain it through view-model injection.
 */
package com.torlatro.android

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val mainModule = module {
    viewModel { MainViewModel() }
}
