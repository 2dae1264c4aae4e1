/*
 * Preloads short sounds into two SoundPools and plays them on demand. taskPool uses sonification
 * attributes for the task and checklist sounds chosen in settings, and reminderPool uses alarm
 * attributes for the sounds of the reminders and task_reminders channels. Each slot holds a pool
 * sound id that is loaded in init and reloaded when its source changes.
 */
package com.obnelor.reflog.sound

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.notifications.NotificationRepository

class SoundPoolManager(context: Context) {

    private val appContext = context.applicationContext

    /**
     * Pools are created in property initializers, which run before init, so both pools exist when
     * init loads sounds.
     */
    private val taskPool: SoundPool = createNotificationPool()

    private val reminderPool: SoundPool = createAlarmPool()

    // 0 means that no sound is loaded for the slot
    private var taskSoundId: Int = 0
    private var checklistSoundId: Int = 0
    private var reminderSoundId: Int = 0
    private var taskReminderSoundId: Int = 0

    init {
        loadTaskSounds()
        loadReminderSounds()
    }

    /**
     * Old ids are unloaded before new ones are loaded, so a reload frees the previous samples; a
     * channel with no sound leaves its slot at 0, which playReminderChannel treats as silent.
     */
    private fun loadReminderSounds() {
        reminderPool.unload(reminderSoundId)
        reminderPool.unload(taskReminderSoundId)
        reminderSoundId = NotificationRepository.instance.findSound("reminders")?.let {
            reminderPool.load(appContext, it.soundRes, 1)
        } ?: 0

        taskReminderSoundId = NotificationRepository.instance.findSound("task_reminders")?.let {
            reminderPool.load(appContext, it.soundRes, 1)
        } ?: 0
    }

    /**
     * Runs the same unload-then-load cycle on the task pool, but takes its sounds from the ids
     * saved in settings.
     */
    private fun loadTaskSounds() {
        taskPool.unload(taskSoundId)
        taskPool.unload(checklistSoundId)
        taskSoundId = getSoundForType("task")?.let {
            taskPool.load(appContext, it.soundRes, 1)
        } ?: 0

        checklistSoundId = getSoundForType("checklist")?.let {
            taskPool.load(appContext, it.soundRes, 1)
        } ?: 0
    }

    /**
     * Skips empty slots, then plays at full volume on both sides with priority 0, no looping and
     * normal rate 1.0.
     */
    private fun playSound(soundId: Int) {
        if (soundId == 0) {
            return
        }
        taskPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f)
    }

    /**
     * Returns null when no id is stored or when the stored id is not a key of getTaskSounds().
     */
    fun getSoundForType(type: String): TaskSound? {
        // settings keep the id of the sound chosen for this type
        return SharedPreferencesSettings.instance.getSonification(type)?.let {
            getTaskSounds()[it]
        }
    }

    /**
     * Passing null stores no id, so the slot reloads to 0 and that type goes silent; only the task
     * pool is reloaded.
     */
    fun setSoundForType(type: String, sound: TaskSound?) {
        SharedPreferencesSettings.instance.setSonification(type, sound?.id)
        loadTaskSounds()
    }

    fun getSoundForChannel(channel: String): ReminderSound? {
        return NotificationRepository.instance.findSound(channel)
    }

    /**
     * Only reminder sounds are refreshed here; task sounds reload through setSoundForType.
     */
    fun reloadSounds() {
        loadReminderSounds()
    }

    /**
     * Unknown channels map to 0 and play nothing. Volume is halved and the rate of 0.6 plays the
     * sound slower and lower than it was recorded.
     */
    fun playReminderChannel(channel: String) {
        val soundId = when (channel) {
            "reminders" -> reminderSoundId
            "task_reminders" -> taskReminderSoundId
            else -> {
                0
            }
        }

        if (soundId == 0) {
            return
        }

        reminderPool.play(soundId, 0.5f, 0.5f, 0, 0, 0.6f)
    }

    fun playTaskSound() {
        playSound(taskSoundId)
    }

    fun playChecklistSound() {
        playSound(checklistSoundId)
    }

    fun onTaskCompleted() = playTaskSound()

    fun playDone() = playTaskSound()

    fun getSound(type: String): TaskSound? = getSoundForType(type)

    fun setSound(type: String, sound: TaskSound?) = setSoundForType(type, sound)

    companion object {
        // Built once on first use; associateBy keeps the last entry if two values share an id.
        private val taskSoundMap: Map<Int, TaskSound> by lazy {
            TaskSound.values().associateBy { it.id }
        }

        private val reminderSoundMap: Map<Int, ReminderSound> by lazy {
            ReminderSound.values().associateBy { it.id }
        }

        fun getReminderSounds(): Map<Int, ReminderSound> {
            return reminderSoundMap
        }

        fun getTaskSounds(): Map<Int, TaskSound> {
            return taskSoundMap
        }

        // Every accessor below returns this same app-wide instance held by ReflogApp.
        fun getSoundManager(): SoundPoolManager {
            return ReflogApp.instance.soundPoolManager
        }

        fun getInstance(): SoundPoolManager = getSoundManager()

        fun instance(): SoundPoolManager = getSoundManager()

        // JvmName keeps these getters from clashing with getSoundManager and getTaskSounds on the
        // JVM.
        val soundManager: SoundPoolManager
            @JvmName("sharedSoundManager") get() = getSoundManager()

        val taskSounds: Map<Int, TaskSound>
            @JvmName("taskSoundMap") get() = taskSoundMap

        // Both pools allow at most 3 streams at once; alarm usage routes reminder sounds as
        // alarms.
        fun createAlarmPool(): SoundPool {
            val attr = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()

            return SoundPool.Builder()
                    .setAudioAttributes(attr)
                    .setMaxStreams(3)
                    .build()
        }

        fun createNotificationPool(): SoundPool {
            val attr = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()

            return SoundPool.Builder()
                    .setAudioAttributes(attr)
                    .setMaxStreams(3)
                    .build()
        }
    }
}
