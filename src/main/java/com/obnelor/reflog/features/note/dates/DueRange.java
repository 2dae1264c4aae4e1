/*
 * Two due-date ranges, MONTH and OVERDUE, turned into branch numbers by RangeSwitchMap.
 */
package com.obnelor.reflog.features.note.dates;

public enum DueRange {
    MONTH,
    OVERDUE
}
