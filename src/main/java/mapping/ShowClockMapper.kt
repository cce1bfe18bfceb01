package mapping

import com.qualetia.relaxhome.data.AppSettings.ShowClock

object ShowClockMapper {
    /**
     * Maps the stored "show_clock" int to its setting; an unknown value counts as the default, 1.
     */
    @JvmStatic
    fun toShowClock(value: Int): ShowClock = ShowClock.values().getOrElse(value) { ShowClock.ShowInDaydream }
}
