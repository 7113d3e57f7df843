/*
 * Keeps app-wide key/value settings in an encrypted preferences file through one shared object.
 * init must run first, because it builds the AES-256-GCM master key and opens the file; any other
 * call before it throws UninitializedPropertyAccessException from the lateinit fields. Every
 * method is synchronized on the object, and writes go through apply(), so later reads see them at
 * once while the disk write finishes in the background.
 */
package com.torvirel.quickticketbooking.utils.data

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

object SharedPreference {
    private lateinit var masterKey: MasterKey
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        masterKey =
            MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        // Keys use AES-256-SIV, which encrypts the same key name the same way each time so lookups
        // by key still work; values use AES-256-GCM.
        preferences = EncryptedSharedPreferences.create(
            context.applicationContext,
            "Ticket_Booking_App",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }


    @Synchronized
    fun insertString(key: String?, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    @Synchronized
    fun insertBoolean(key: String?, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    @Synchronized
    fun insertInteger(key: String?, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    @Synchronized
    fun remove(key: String?) {
        preferences.edit().remove(key).apply()
    }

    @Synchronized
    fun getString(key: String?): String? {
        // A missing key reads as null here, false in getBoolean and 0 in getInteger, so a stored
        // false or 0 looks the same as an absent entry.
        return preferences.getString(key, null)
    }

    @Synchronized
    fun getBoolean(key: String?): Boolean {
        return preferences.getBoolean(key, false)
    }

    @Synchronized
    fun getInteger(key: String?): Int {
        return preferences.getInt(key, 0)
    }

    @Synchronized
    fun clear() {
        preferences.edit().clear().apply()
    }
}
