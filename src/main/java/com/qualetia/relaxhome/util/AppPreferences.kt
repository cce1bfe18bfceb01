/*
 * Wraps one private SharedPreferences file, "MainPref", with typed getters that fall back to a
 * caller default and setters that write synchronously.
 */
package com.qualetia.relaxhome.util

import android.content.Context
import android.content.SharedPreferences

class AppPreferences(ctx: Context) {
    private val settings: SharedPreferences
    fun getString(keyName: String, defVal: String): String {
        // A missing key yields defVal, so the non-null assertion holds for absent keys.
        return settings.getString(keyName, defVal)!!
    }

    fun setString(keyName: String, value: String) {
        val editor = settings.edit()
        editor.putString(keyName, value)
        // commit blocks until the write is stored, and its success flag is discarded.
        editor.commit()
    }

    fun getInt(keyName: String, defVal: Int): Int {
        return settings.getInt(keyName, defVal)
    }

    fun setInt(keyName: String, value: Int) {
        val editor = settings.edit()
        editor.putInt(keyName, value)
        editor.commit()
    }

    companion object {
        private const val PREFS_NAME = "MainPref"
    }

    init {
        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
}
