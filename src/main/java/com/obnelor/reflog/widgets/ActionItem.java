/*
 * Declares a menu-style action with integer title and icon values plus a text summary.
 */
package com.obnelor.reflog.widgets;

public interface ActionItem {
    int getTitle();

    int getIcon();

    String getSummary();
}
