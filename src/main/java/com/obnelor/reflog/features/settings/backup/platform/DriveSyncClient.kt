/*
 * Runs one backup round against Google Drive. It builds a Drive client for the last signed-in
 * account, uploads local tags and then notes that are new or changed since their stored sync time,
 * and then downloads the Drive tags and notes whose item id is missing locally. Any thrown error
 * ends the round and is mapped to a BackupError by its type. The BackupSyncManager store links
 * local ids to Drive files and sync times, and both the upload and restore steps read it.
 * finishSync is a separate call that only records the time.
 */
package com.obnelor.reflog.features.settings.backup.platform

import android.content.Context
import androidx.sqlite.db.SimpleSQLiteQuery
import com.google.api.client.http.HttpTransport
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.entity.GDriveSync
import com.obnelor.reflog.core.db.entity.Note
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.datetime.logException
import com.obnelor.reflog.features.settings.backup.BackupSyncManager
import com.obnelor.reflog.features.settings.backup.entity.BackupEntityType
import com.obnelor.reflog.features.settings.backup.entity.BackupEntry
import com.obnelor.reflog.features.settings.backup.entity.NoteModel
import com.obnelor.reflog.features.settings.backup.entity.TagModel
import com.obnelor.reflog.features.tags.detail.TagStore
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.squareup.moshi.JsonDataException
import org.threeten.bp.ZonedDateTime
import java.io.IOException

/**
 * One backup round with Google Drive: uploads the tags and notes changed since their last upload,
 * then restores the ones found on Drive that this device lacks.
 */
class DriveSyncClient(private val context: Context) {

    private val store = BackupSyncManager()
    private val tags = TagStore()

    suspend fun sync(): GDriveSyncResult {
        // With no signed-in account, the round ends at once with a LOGIN error.
        val account = GoogleLoginProvider(context).lastSignedInAccount()
            ?: return GDriveSyncResult(false, BackupError.LOGIN)
        // Each request carries the account's ID token as a bearer token. The transport and root
        // URL come from the companion.
        val drive = Drive.Builder(transportFactory(), GsonFactory.getDefaultInstance()) { request ->
            request.headers.authorization = "Bearer ${account.idToken}"
        }.setRootUrl(rootUrl()).setApplicationName("Reflog").build()
        val files = GDriveFileRepository(drive, store)

        // Tags are handled before notes in both directions, and uploads finish before any restore.
        return try {
            upload(files, localTags())
            upload(files, localNotes())
            restoreTags(files)
            restoreNotes(files)
            GDriveSyncResult(true)
        } catch (e: JsonDataException) {
            logException(e)
            GDriveSyncResult(false, BackupError.JSON_ERROR)
        } catch (e: IOException) {
            logException(e)
            GDriveSyncResult(false, BackupError.NETWORK_ERROR)
        } catch (e: Exception) {
            logException(e)
            GDriveSyncResult(false, BackupError.CALL_ERROR)
        }
    }

    /** Remembers when the last backup ran. */
    fun finishSync() {
        UserJourneyTracker.instance.setLastBackupTime(BackupPlatform.GOOGLE_DRIVE, ZonedDateTime.now().toEpochSecond())
    }

    /**
     * An entry uploaded before, and not changed since, is left alone.
     */
    private fun upload(files: GDriveFileRepository, entries: List<BackupEntry>) {
        entries.forEach { entry ->
            val stored = store.findByKey(entry.content)
            // Entries never stored are always uploaded. Example: stored syncedAt 100 with
            // lastModified 150 uploads again, while lastModified 100 is skipped.
            if (stored == null || stored.syncedAt < entry.lastModified) {
                val result = files.upsertFile(entry)
                // An upload error is thrown, so the remaining entries are not tried.
                result.error?.let { throw it }
            }
        }
    }

    private fun localTags(): List<TagModel> {
        val ids = ids("SELECT id FROM tags")
        // Ids that TagStore cannot find are skipped. The tag's updatedAt becomes the model's
        // modified time.
        return ids.mapNotNull { id -> tags.find(id) }.map { tag ->
            TagModel(tag, store.findByKey(tag.id)?.syncId, tag.updatedAt, BackupEntityType.TAG.weight)
        }
    }

    private fun localNotes(): List<NoteModel> {
        val db = ReflogApp.getDatabase()
        // Every note row is read, deleted ones included, along with its tag ids. Four NoteModel
        // fields are passed as null.
        return db.noteDao().rawQuery(SimpleSQLiteQuery("SELECT * FROM notes")).map { note ->
            NoteModel(note, db.tagDao().getMiniTags(note.id).map { it.id }, null, null, null, null,
                store.findByKey(note.id)?.syncId, note.updatedAt, BackupEntityType.NOTE.weight)
        }
    }

    private fun restoreTags(files: GDriveFileRepository) {
        val local = ids("SELECT id FROM tags").toSet()
        // Only files of the tag type whose item id is not already local are restored, so this step
        // never overwrites an existing tag.
        files.listFiles(BackupEntityType.TAG.key).filter { it.type == BackupEntityType.TAG.key && it.itemId !in local }.forEach { remote ->
            val model = download(files, remote.id)?.tag ?: return@forEach
            tags.save(model.tag)
            // Records the Drive file id and its sync time, which later upload rounds compare
            // against.
            store.save(GDriveSync(model.tag.id, remote.id, remote.syncedAt))
        }
    }

    private fun restoreNotes(files: GDriveFileRepository) {
        val local = ids("SELECT id FROM notes").toSet()
        val repository = DbNoteRepository.create()
        files.listFiles(BackupEntityType.NOTE.key).filter { it.type == BackupEntityType.NOTE.key && it.itemId !in local }.forEach { remote ->
            val model = download(files, remote.id)?.note ?: return@forEach
            val note: Note = model.note
            // The note is saved with its tag ids and list; an empty list and null fill the other
            // two arguments.
            repository.saveNote(note, model.tags, emptyList(), null, model.list)
            store.save(GDriveSync(note.id, remote.id, remote.syncedAt))
        }
    }

    /**
     * Throws the result's error if there is one, otherwise returns its value, which may be null.
     */
    private fun download(files: GDriveFileRepository, id: String) = files.getSyncFile(id).let { result ->
        result.error?.let { throw it }
        result.value
    }

    /**
     * Collects the first column of every row the SQL returns.
     */
    private fun ids(sql: String): List<String> {
        val result = mutableListOf<String>()
        ReflogApp.getDatabase().openHelper.readableDatabase.query(sql).use { c ->
            while (c.moveToNext()) result.add(c.getString(0))
        }
        return result
    }

    companion object {
        /** The HTTP transport to Drive; a test may put the Drive server stand-in here. */
        @Volatile
        var transportFactory: () -> HttpTransport = { NetHttpTransport() }

        /**
         * Drive's address: the system property reflog.drive.root_url on this machine, else Google's.
         */
        fun rootUrl(): String = System.getProperty("reflog.drive.root_url") ?: Drive.DEFAULT_ROOT_URL
    }
}
