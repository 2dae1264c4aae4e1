/*
 * Declares notification preferences: a global enable switch and a vibration switch, plus
 * per-channel state keyed by channel id string, covering enabled, sound on or muted, vibration and
 * a ReminderSound choice.
 */
package com.obnelor.reflog.notifications;

import com.obnelor.reflog.sound.ReminderSound;

public interface NotificationSettings {

    boolean isNotificationsEnabled();

    boolean isChannelEnabled(String channelId);

    boolean isVibrationEnabled();

    void setNotificationsEnabled(boolean enabled);

    ReminderSound getChannelPreference(String channelId);

    void setChannelEnabled(String channelId, boolean enabled);

    void setChannelPreference(String channelId, ReminderSound preference);

    boolean isChannelSound(String channelId);

    boolean isChannelMuted(String channelId);

    void setChannelSound(String channelId, boolean enabled);

    void setChannelVibration(String channelId, boolean enabled);

    void setVibrationEnabled(boolean enable);
}
