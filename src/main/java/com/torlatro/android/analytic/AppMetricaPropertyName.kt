/*
 * String keys for event property maps, such as the one logEvent accepts.
 */
package com.torlatro.android.analytic

object AppMetricaPropertyName {

    const val id = "id"
    const val name = "name"
    const val duration = "duration"
    const val query = "query"
    const val profileType = "profileType"

}
