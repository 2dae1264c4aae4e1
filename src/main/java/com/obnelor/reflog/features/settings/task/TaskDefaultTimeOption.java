/*
 * Choices for a task's default time, each pairing a stored int value with an Android string
 * resource ID for its label.
 */
package com.obnelor.reflog.features.settings.task;

import com.xiayihui.tools.R;

public enum TaskDefaultTimeOption {
    NONE(0, R.string.task_default_time_option_no_time),
    CURRENT_TIME(1, R.string.task_default_time_option_current_time),
    AUTO(2, R.string.task_default_time_option_auto_time);

    /**
     * The values 0, 1 and 2 are what TaskDefaultTimeParser turns back into constants, so the two
     * must stay in step.
     */
    private final int value;
    private final int labelRes;

    TaskDefaultTimeOption(int value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }

    public final int getValue() {
        return value;
    }

    public final int getLabelRes() {
        return labelRes;
    }
}
