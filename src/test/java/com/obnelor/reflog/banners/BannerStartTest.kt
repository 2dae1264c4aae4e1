/*
 * Sets the app's first-open time back in the user_journey preferences before launch. It then
 * expects the themes banner in the banner container and checks that the banner's Open themes
 * action brings a ThemePage to the top.
 */
package com.obnelor.reflog.banners

import android.content.Context
import com.obnelor.reflog.features.settings.themes.ThemePage
import com.obnelor.reflog.start.clickText
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.waitFor
import com.obnelor.reflog.start.waitStepping
import com.xiayihui.tools.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class BannerStartTest {

    /**
     * first_opened is stored in epoch seconds, and commit writes it synchronously, so it is in
     * place before startApp launches the app.
     */
    @Test
    fun theThemesBannerShowsOnTheThirdDayAndItsActionOpensTheThemes() {
        // first opened three days ago: the themes banner's rule holds (launch count >= 2, never shown)
        RuntimeEnvironment.getApplication().getSharedPreferences("user_journey", Context.MODE_PRIVATE).edit()
            .putLong("first_opened", ZonedDateTime.now().minusDays(3).toEpochSecond()).commit()

        val activity = startApp().get()

        val banner = activity.findViewById<android.view.View>(R.id.banner_container)
        // The text must appear inside the banner container, not just anywhere on screen.
        waitFor { banner.findText("Pick colours that suit you.") }
        activity.clickText("Open themes")
        // the tap's action runs 120 ms after the tap is recorded
        waitStepping { activity.getTopScreen() as? ThemePage }
    }
}
