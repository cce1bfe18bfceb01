package viewstate

import android.os.Bundle

import com.qualetia.relaxhome.data.AppSettings
import com.qualetia.relaxhome.data.AppSettings.ShowClock
import com.qualetia.relaxhome.viewmodels.base.IViewModelState

/**
 * The settings screen's state.
 */
data class SettingsData(
    val showClock: ShowClock = ShowClock.ShowInDaydream
) : IViewModelState {

    fun withAppSettings(settings: SettingsData): SettingsData = copy(showClock = settings.showClock)

    /**
     * The state always comes back from the stored settings, so nothing is kept in the bundle.
     */
    override fun save(outState: Bundle) = Unit

    override fun restore(savedState: Bundle): IViewModelState = this
}

fun AppSettings.toSettingsData(): SettingsData = SettingsData(showClock ?: ShowClock.ShowInDaydream)
