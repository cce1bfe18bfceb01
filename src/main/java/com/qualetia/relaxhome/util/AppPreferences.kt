package com.qualetia.relaxhome.util

import android.content.Context
import android.content.SharedPreferences

class AppPreferences(ctx: Context) {
    private val _settings: SharedPreferences
    fun getString(keyName: String, defVal: String): String {
        // A non-null defVal means a missing key returns defVal, so the assertion holds for absent
        // keys.
        return _settings.getString(keyName, defVal)!!
    }

    fun setString(keyName: String, vall: String) {
        val editor = _settings.edit()
        editor.putString(keyName, vall)
        // commit writes synchronously on the calling thread; its result is ignored.
        editor.commit()
    }

    fun getInt(keyName: String, defVal: Int): Int {
        return _settings.getInt(keyName, defVal)
    }

    fun setInt(keyName: String, vall: Int) {
        val editor = _settings.edit()
        editor.putInt(keyName, vall)
        editor.commit()
    }

    companion object {
        private const val PREFS_NAME = "MainPref"
    }

    init {
        // Mode 0 is MODE_PRIVATE.
        _settings = ctx.getSharedPreferences(PREFS_NAME, 0)
    }
}
