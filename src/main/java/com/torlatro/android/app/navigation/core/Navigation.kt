/*
 * Passes Parcelable arguments forward and results back between screens. Each helper writes to one
 * back-stack entry's SavedStateHandle and reads from the adjacent entry. When that entry is
 * missing, nothing is stored and reads return null.
 */
package com.torlatro.android.app.navigation.core

import android.os.Parcelable
import android.util.Log
import androidx.navigation.NavController
import kotlinx.coroutines.flow.StateFlow

/**
 * Call this before navigate: the argument stays on the caller's entry, which the destination sees
 * as its previous entry in getArgs.
 */
fun <ARG : Parcelable> NavController.putArgs(id: String, arg: ARG) {
    Log.d("DEBUG", "[NavController::putArgs] id= $id, arg=$arg")
    currentBackStackEntry?.savedStateHandle?.set(id, arg)
}

fun <ARG : Parcelable> NavController.getArgs(id: String): ARG? {
    return previousBackStackEntry?.savedStateHandle?.get<ARG?>(id).also {
        Log.d("DEBUG", "[NavController::getArgs] id= $id, arg=$it")
    }
}

/**
 * Writes to the parent's entry, where the parent's listenToResult flow picks the value up once the
 * child pops.
 */
fun <RESULT> NavController.sendResultToParent(key: String = "RESULT", value: RESULT?) {
    previousBackStackEntry?.savedStateHandle?.set(key, value)
}

fun <RESULT> NavController.listenToResult(key: String = "RESULT", initialValue: RESULT?): StateFlow<RESULT?>? {
    return currentBackStackEntry?.savedStateHandle?.getStateFlow<RESULT?>(key, initialValue)
}
