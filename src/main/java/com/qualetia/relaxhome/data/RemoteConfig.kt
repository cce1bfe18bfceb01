/*
 * Wraps Firebase Remote Config. The constructor sets a zero fetch interval and the XML defaults.
 * Each loadConfig call starts a fetch-and-activate and returns the same LiveData, which receives
 * the endpoint URL only when the task succeeds.
 */
package com.qualetia.relaxhome.data

import androidx.lifecycle.MutableLiveData

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.qualetia.relaxhome.R
import com.qualetia.relaxhome.data.items.RemoteConfigItem
import com.qualetia.relaxhome.util.Log

class RemoteConfig {
    private val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig
    private val config = MutableLiveData<RemoteConfigItem>()

    companion object {
        const val CONFIG_ENDPOINT_URL = "configEndpointUrl"
    }

    init {
        val settings = remoteConfigSettings {
            // A zero interval makes every fetch go to the server instead of using cached values.
            minimumFetchIntervalInSeconds = 0
        }
        remoteConfig.setConfigSettingsAsync(settings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    fun loadConfig(): MutableLiveData<RemoteConfigItem> {
        // Each call adds a new listener; on failure nothing is posted, so observers keep the
        // previous value or none.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // True when newly fetched values were activated, false when the active values
                    // were already current.
                    val updated = task.result
                    Log.d(this, "Config params updated: $updated")
                    val configEndpointUrl = remoteConfig.getString(CONFIG_ENDPOINT_URL)
                    // The listener runs on the main thread, so setValue is allowed here.
                    config.value = RemoteConfigItem(configEndpointUrl)
                }
            }
        return config
    }
}
