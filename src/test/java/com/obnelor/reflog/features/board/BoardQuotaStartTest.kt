/*
 * Checks the board list quota without a purchase: after the trial, with three lists already
 * stored, the strip's new-list entry opens a sheet that offers the add-on instead, its button
 * leads to PurchasesListFragment, and still only three lists exist.
 */
package com.obnelor.reflog.features.board

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.base.adapters.CompositeAdapter
import com.obnelor.reflog.features.board.ui.CreateBoardList
import com.obnelor.reflog.core.db.repository.DbBoardRepository
import com.obnelor.reflog.features.purchases.PurchasesListFragment
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.waitFor
import com.obnelor.reflog.trial.TrialPreferences
import com.xiayihui.tools.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class BoardQuotaStartTest {

    @Test
    fun theFourthBoardListIsRefusedAndLeadsToThePurchases() {
        // nothing bought and the trial over: three lists are free
        TrialPreferences(RuntimeEnvironment.getApplication()).setStartDate(LocalDate.now().minusDays(TrialPreferences.TRIAL_DAYS.toLong()))
        // Lists are stored directly, not through the screen.
        val boards = DbBoardRepository.create()
        // Titles List 0 to List 2 with orders 0, 1 and 2.
        runBlocking { repeat(3) { boards.createOrUpdateList(BoardList2(id = "", title = "List $it", order = it.toFloat())) } }

        // Opens the app on the board screen through its deep link.
        val activity = startApp("taskito://board").get()
        // the list strip ends with its "new list" entry
        val strip = waitFor { (activity.topFragment() as? BoardScreenFragment)?.view?.findViewById<RecyclerView>(R.id.board_lists) }
        // The entry is found by its adapter item, CreateBoardList, among the laid-out children;
        // waitFor retries until that child exists.
        waitFor {
            (0 until strip.childCount).map { strip.getChildAt(it) }
                .firstOrNull { (strip.adapter as CompositeAdapter).getItem(strip.getChildAdapterPosition(it)) == CreateBoardList }
        }.performClick()
        // the create sheet offers the add-on instead of a fourth list
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.create_add_on_cta)?.takeIf { it.visibility == View.VISIBLE } }.performClick()

        waitFor { activity.topFragment() as? PurchasesListFragment }
        // The refused sheet stored no fourth list.
        assertEquals(3, runBlocking { boards.loadAllLists() }.size)
    }
}
