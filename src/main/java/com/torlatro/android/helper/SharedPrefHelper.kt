/*
 * Wraps one private preferences file named "torlatro". Every write goes through edit().apply(),
 * which queues the change and returns before it reaches disk. The Koin module below registers one
 * shared instance built from the application context.
 */
package com.torlatro.android.helper

import android.content.Context
import com.google.gson.Gson
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The app's key-value store on SharedPreferences; objects are kept as their Gson JSON.
 */
class SharedPrefHelper(context: Context) {

    private val prefs = context.getSharedPreferences("torlatro", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * A missing key gives null, and stored JSON that Gson cannot turn into type also gives null
     * instead of throwing.
     */
    fun <T> getObject(key: String, type: Class<T>): T? =
        prefs.getString(key, null)?.let { runCatching { gson.fromJson(it, type) }.getOrNull() }

    fun saveObject(key: String, value: Any) = prefs.edit().putString(key, gson.toJson(value)).apply()

    fun removeValue(key: String) = prefs.edit().remove(key).apply()

    fun getString(key: String, default: String): String = prefs.getString(key, default) ?: default

    fun saveString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getLong(key: String, default: Long): Long = prefs.getLong(key, default)

    fun saveLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun saveBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}

val sharedPrefHelperModule = module {
    single { SharedPrefHelper(androidContext()) }
}
