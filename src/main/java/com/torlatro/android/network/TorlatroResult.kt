/*
 * Holds an outcome as either a success value or a thrown error.
 */
package com.torlatro.android.network

sealed class TorlatroResult<out T> {

    data class Success<out T>(val data: T) : TorlatroResult<T>()

    data class Error<out T>(val error: Throwable) : TorlatroResult<T>()
}
