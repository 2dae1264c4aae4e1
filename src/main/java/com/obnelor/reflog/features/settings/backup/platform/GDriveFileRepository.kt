/*
 * Stores backup entries as plain-text JSON files in Drive's appDataFolder, and reads and lists
 * them back. upsertFile creates a file when the entry has no remoteId and updates it otherwise. On
 * success it saves a GDriveSync with the returned Drive id, content and lastModified through
 * GDriveSyncRepository; deleteFileAndRecord saves the same kind of record after deleting. Upload,
 * download and listing run through asyncIO. Upload and delete failures go to the app event bus and
 * come back as error results, but listFiles throws instead.
 */
package com.obnelor.reflog.features.settings.backup.platform

import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.entity.GDriveSync
import com.obnelor.reflog.holder.ClientHolder
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.logException
import com.obnelor.reflog.datetime.zonedDateTimeOf
import com.obnelor.reflog.features.settings.backup.entity.BackupEntry
import com.obnelor.reflog.features.settings.backup.entity.BackupSearchFile
import com.obnelor.reflog.features.settings.backup.entity.SyncFile
import com.obnelor.reflog.features.settings.backup.entity.toAppProperties
import com.obnelor.reflog.features.settings.backup.entity.toJson
import com.obnelor.reflog.features.settings.backup.GDriveSyncRepository
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.util.DateTime
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone

class GDriveFileRepository(
    private val drive: Drive,
    private val repository: GDriveSyncRepository
) {
    /**
     * Returns the id Drive gives the new file; upsertFile stores that id in the sync record.
     */
    private fun createFile(title: String, backup: BackupEntry): String {
        val metadata = buildFileMetadata(backup).apply {
            // Parents are only set on create; updateFile sends no parents, name or mimeType, so an
            // updated file keeps those.
            parents = listOf("appDataFolder")
            name = title
            mimeType = "text/plain"
        }

        val content = ByteArrayContent.fromString("text/plain", backup.file.toJson())
        val file = drive.files()
            .create(metadata, content)
                .execute()

        return file.id
    }

    private fun buildFileMetadata(backup: BackupEntry): File {
        return File().apply {
            appProperties = backup.toAppProperties()
            // lastModified is in seconds while Date takes milliseconds: 1700000000 becomes
            // 1700000000000 ms. The zone comes from zonedDateTimeOf for the same instant.
            modifiedTime = DateTime(Date(backup.lastModified * 1000), TimeZone.getTimeZone(zonedDateTimeOf(backup.lastModified).zone.toString()))
        }
    }

    /**
     * Overwrites the content, appProperties and modifiedTime of the existing file with this id.
     */
    private fun updateFile(fileId: String, backup: BackupEntry): String {
        val metadata = buildFileMetadata(backup)

        val content = ByteArrayContent.fromString("text/plain", backup.file.toJson())
        val file = drive.files()
            .update(fileId, metadata, content)
            .execute()

        return file.id
    }

    fun deleteFile(fileId: String) {
        drive.files().delete(fileId).execute()
    }

    fun deleteFileAndRecord(model: BackupEntry): OperationResult {
        // An entry with no remoteId has nothing remote to delete, so it counts as success and no
        // sync record is saved.
        val remoteId = model.remoteId ?: return OperationResult(true)
        logDebug {
            "Delete file for ${model.type}: ${model.content}"
        }

        return try {
            deleteFile(remoteId)
            // Runs only after the delete call returns without throwing, so a failed delete leaves
            // the repository untouched.
            repository.save(GDriveSync(model.content, remoteId, model.lastModified))
            OperationResult(true)

        } catch (exception: Exception) {
            // Any exception is logged, reported with the entry's type key, and turned into the
            // returned error result.
            logException(exception)
            ReflogApp.instance.eventBus.logMessage("GDrive Delete error - ${model.type.key} - ${exception.message}")
            ReflogApp.instance.eventBus.recordException(exception)
            exception.asErrorResult()
        }
    }

    /**
     * The whole file is downloaded into memory and parsed as a SyncFile; the value is null when
     * the adapter returns null.
     */
    fun getSyncFile(id: String): AsyncResult<SyncFile?> {
        return asyncIO(3) {
            val outputStream = ByteArrayOutputStream()

            drive.files()
                    .get(id)
                    .executeMediaAndDownloadTo(outputStream)

            val result = ClientHolder.client.adapter(SyncFile::class.java)
                    .fromJson(outputStream.toString())

            outputStream.close()
            result
        }
    }

    fun upsertFile(model: BackupEntry): OperationResult {
        val remoteId = model.remoteId
        // Captured before the branch so the error message can say whether an update or a create
        // failed.
        val isUpdate = remoteId != null

        val fileResult = if (remoteId != null) {
            logDebug {
                "update file for ${model.type}: ${model.content}"
            }
            asyncIO(3) { updateFile(remoteId, model) }

        } else {
            logDebug {
                "create new file for ${model.type}: ${model.content}"
            }
            asyncIO(3) { createFile(model.title, model) }
        }

        val result = fileResult.value
        val error = fileResult.error
        // An error is reported to the event bus first; the return value below still depends on
        // whether an id came back.
        if (error != null) {
            val verb = if (isUpdate) "Update error" else "Create error"
            ReflogApp.instance.eventBus.logMessage("GDrive $verb - ${model.type.key} - ${error.message}")
            ReflogApp.instance.eventBus.recordException(error)

        }

        // When neither an id nor an error is present, the result is an IOException reading
        // "Incomplete operation".
        return if (result != null) {
            repository.save(GDriveSync(model.content, result, model.lastModified))
            OperationResult(true)

        } else {
            fileResult.error?.asErrorResult() ?: IOException("Incomplete operation").asErrorResult()
        }
    }

    fun listFiles(type: String): List<BackupSearchFile> {
        // A substring match on the file name, so any name that contains the type string is
        // returned.
        val searchQuery = "name contains '$type'"

        var nextPageToken: String? = null
        val files = ArrayList<BackupSearchFile>()

        // Fetch page after page until Drive returns no next page token.
        do {
            logDebug {
                "search query: $searchQuery, page token: $nextPageToken"
            }

            val result = asyncIO(3) {
                val searchRequest = drive.files()
                        .list()
                        .setQ(searchQuery)
                        .setSpaces("appDataFolder")
                        .setFields("nextPageToken, files(id, name, modifiedTime, appProperties)")
                        .setPageSize(500)
                        .setPageToken(nextPageToken)

                logDebug {
                    "http url for list: ${searchRequest.buildHttpRequestUrl()}"
                }

                searchRequest.execute()
            }

            // Throws the call's error, or an IOException when there is neither a response nor an
            // error, so callers never get partial results.
            val response = result.value ?: throw result.error ?: IOException("Incomplete search")
            response.files.forEach {

                val props = it.appProperties
                // Seconds: the synced_at property if present, else Drive's modified time.
                val lastModified = props?.get("synced_at")?.toLongOrNull()
                        ?: it.modifiedTime?.value?.div(1000)
                        ?: 0

                // A missing appProperty gives a null field, and a non-numeric schema_version also
                // gives null.
                files.add(BackupSearchFile(
                        id = it.id,
                        name = it.name,
                        syncedAt = lastModified,
                        itemId = props?.get("item_id"),
                        type = props?.get("type"),
                        schemaVersion = props?.get("schema_version")?.toIntOrNull()
                ))
            }

            nextPageToken = response.nextPageToken
        } while (nextPageToken != null)

        return files
    }
}
