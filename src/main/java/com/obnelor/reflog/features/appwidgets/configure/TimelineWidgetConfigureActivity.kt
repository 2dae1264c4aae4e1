package com.obnelor.reflog.features.appwidgets.configure

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.os.Bundle
import android.view.MenuItem
import app.router.RootStack
import app.router.Router
import com.obnelor.reflog.BaseActivity
import com.xiayihui.tools.R

class TimelineWidgetConfigureActivity : BaseActivity() {

    private lateinit var router: Router

    /**
     * The router handles back first. The activity's own back handling runs only when the router
     * returns true.
     */
    override fun onBackPressed() {
        if (router.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Stays invalid when the intent has no extras or lacks EXTRA_APPWIDGET_ID.
        var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(Activity.RESULT_CANCELED)

        setContentView(R.layout.appwidget_timeline_configure_activity_layout)

        // Find the widget id from the intent.
        val intent = intent
        val extras = intent?.extras
        if (extras != null) {
            appWidgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        }
        // Built before the invalid-id check so the lateinit router is set even on early finish.
        // Otherwise a back press would throw UninitializedPropertyAccessException.
        router = Router(this,
            mapOf("widget_config" to RootStack(TimelineWidgetPath(appWidgetId))),
            R.id.fragment_container,
                RouteChangeNoOpA, RouteChangeNoOpB, ParamNoOpListener) {
            finish()
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        // Reached only with a valid widget id, which TimelineWidgetPath receives.
        router.startRoot("widget_config")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
