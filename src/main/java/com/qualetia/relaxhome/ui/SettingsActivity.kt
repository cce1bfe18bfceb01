package com.qualetia.relaxhome.ui

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.activity.viewModels
import binding.BindingBase
import com.qualetia.relaxhome.R
import com.qualetia.relaxhome.data.AppSettings.ShowClock
import com.qualetia.relaxhome.viewmodels.SettingsViewModel
import common.Data
import common.Event
import models.SettingsData
import properties.ObservableProperty

class SettingsActivity : BaseActivity<SettingsViewModel, SettingsActivity.SettingsBinding>() {

    private val viewCache = mutableMapOf<Int, View>()

    override val viewModel: SettingsViewModel by viewModels()

    override val binding: SettingsBinding by lazy {
        SettingsBinding()
    }

    override val layoutId = R.layout.activity_settings

    override fun setupListeners() {
        (findCachedView(R.id.clockModeGroup) as RadioGroup).setOnCheckedChangeListener { _, checkedId ->
            val showClock = when (checkedId) {
                R.id.rbShowInDaydream -> ShowClock.ShowInDaydream
                R.id.rbShowAlways -> ShowClock.ShowAlways
                else -> ShowClock.Hide
            }
            viewModel.setShowClock(showClock)
        }
    }

    override fun onSettingsEvent(notify: Event) {}

    // Finds a view by id and keeps it for later lookups
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    inner class SettingsBinding : BindingBase() {

        // Checks the radio button that matches the current setting
        private var showClock: ShowClock by ObservableProperty(ShowClock.Hide, false) {
            val id = when (it) {
                ShowClock.Hide -> R.id.rbHide
                ShowClock.ShowInDaydream -> R.id.rbShowInDaydream
                ShowClock.ShowAlways -> R.id.rbShowAlways
            }
            (findCachedView(id) as RadioButton).isChecked = true
        }

        override fun bind(data: Data) {
            data as SettingsData
            showClock = data.showClock
        }

        override fun onUnbind() {

        }

        override fun saveState(outState: Bundle) {
        }

        override fun restoreState(savedState: Bundle) {
        }
    }
}
