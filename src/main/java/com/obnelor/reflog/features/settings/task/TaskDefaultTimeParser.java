/*
 * Converts a stored int back to a TaskDefaultTimeOption.
 */
package com.obnelor.reflog.features.settings.task;

public final class TaskDefaultTimeParser {

    /**
     * An input of 1 yields CURRENT_TIME and 2 yields AUTO. Any other number, such as 0, -1 or 5,
     * falls back to NONE.
     */
    public static final TaskDefaultTimeOption taskDefaultTimeOption(int value) {
        return value != 1 ? value != 2 ? TaskDefaultTimeOption.NONE : TaskDefaultTimeOption.AUTO
                : TaskDefaultTimeOption.CURRENT_TIME;
    }
}
