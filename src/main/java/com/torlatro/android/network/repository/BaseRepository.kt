/*
 * Provides safeRequest, which wraps a call's value in Success and any thrown Exception in Error.
 */
package com.torlatro.android.network.repository

import com.torlatro.android.network.TorlatroResult

abstract class BaseRepository {

    inline fun <T> safeRequest(doRequest: () -> T): TorlatroResult<T> =
        try {
            TorlatroResult.Success(doRequest())
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }
}
