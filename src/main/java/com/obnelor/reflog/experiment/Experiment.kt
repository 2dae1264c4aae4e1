package com.obnelor.reflog.experiment

/**
 * A/B experiments. The Remote Config key holds the variant (0 control, 1 test); the in-app
 * default is in R.xml.remote_config_values. analyticsName, when set, is tracked each time the
 * variant is read.
 */
enum class Experiment(val key: String, val analyticsName: String?) {
    UPGRADE_TO_PREMIUM_NUDGE("upgrade_to_premium_nudge", "experiment_upgrade_to_premium_nudge"),
    TASK_REMINDER_SHEET_FREE_QUOTA("task_reminder_sheet_free_quota", "experiment_task_reminder_sheet_free_quota")
}

/**
 * Values the app reads from Remote Config; the in-app defaults are in R.xml.remote_config_values.
 */
enum class ExperimentFeature(val key: String) {
    /** Version code of the newest release; 0 means unknown. */
    LATEST_APP_VERSION("latest_app_version"),
    /** Oldest version code still supported; 0 means unknown. */
    MIN_APP_VERSION("min_app_version"),
    /** 1 shows account deletion. */
    DELETE_ACCOUNT("delete_account"),
    /** 1 uses the Play in-app review flow, anything else the rate banner. */
    IN_APP_REVIEW_FLOW("in_app_review_flow")
}
