/*
 * Lets the user choose when the clock is shown, using a group of three radio buttons. When the
 * user checks a different button, it is mapped to a ShowClock value and sent to the view model. In
 * the other direction, the view model's state arrives through the binding's bind, whose showClock
 * property checks the matching button. Views that have been looked up are kept in a map, so
 * repeated renders reuse them.
 */
package com.qualetia.relaxhome.ui

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.qualetia.relaxhome.R
import com.qualetia.relaxhome.data.AppSettings.ShowClock
import com.qualetia.relaxhome.data.Preferences
import com.qualetia.relaxhome.ui.base.BaseActivity
import com.qualetia.relaxhome.ui.base.Binding
import com.qualetia.relaxhome.ui.delegates.RenderProp
import com.qualetia.relaxhome.viewmodels.SettingsViewModel
import com.qualetia.relaxhome.viewmodels.base.IViewModelState
import com.qualetia.relaxhome.viewmodels.base.Notify
import viewstate.SettingsData

class SettingsActivity : BaseActivity<SettingsViewModel>() {

    /**
     * View ids mapped to views already found; only findCachedView fills it.
     */
    private val viewCache = mutableMapOf<Int, View>()

    override val viewModel: SettingsViewModel by provideViewModel(Preferences())

    override val binding: SettingsBinding by lazy {
        SettingsBinding()
    }

    override val layout = R.layout.activity_settings

    override fun setupViews() {
        (findCachedView(R.id.clockModeGroup) as RadioGroup).setOnCheckedChangeListener { _, checkedId ->
            val showClock = when (checkedId) {
                R.id.rbShowInDaydream -> ShowClock.ShowInDaydream
                R.id.rbShowAlways -> ShowClock.ShowAlways
                else -> ShowClock.Hide
            }
            viewModel.setShowClock(showClock)
        }
    }

    override fun renderNotification(notify: Notify) {}

    // Finds a view by id and keeps it for later lookups
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        // A view that is not found is not stored, so the same id is searched again on every call.
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    inner class SettingsBinding : Binding() {

        // Checks the radio button that matches the current setting; null until the settings are bound
        private var showClock: ShowClock? by RenderProp(null, false) {
            val id = when (it) {
                ShowClock.Hide -> R.id.rbHide
                ShowClock.ShowInDaydream -> R.id.rbShowInDaydream
                ShowClock.ShowAlways -> R.id.rbShowAlways
                null -> return@RenderProp
            }
            (findCachedView(id) as RadioButton).isChecked = true
        }

        override fun bind(data: IViewModelState) {
            // The cast throws if the view model hands over any state type other than SettingsData.
            data as SettingsData
            showClock = data.showClock
        }

        override fun saveUi(outState: Bundle) {
        }

        override fun restoreUi(savedState: Bundle) {
        }
    }
}
