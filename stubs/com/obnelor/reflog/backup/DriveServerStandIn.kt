// Stand-in for Google's Drive v3 server, which can't be had here: an in-memory HTTP transport
// for the Drive client that keeps files with their name, appProperties, modified time and
// content, and answers the calls GDriveFileRepository makes (resumable create and update, list
// with "name contains", download with alt=media, delete).
package com.obnelor.reflog.backup

import com.google.api.client.http.GenericUrl
import com.google.api.client.http.LowLevelHttpRequest
import com.google.api.client.http.LowLevelHttpResponse
import com.google.api.client.json.gson.GsonFactory
import com.google.api.client.testing.http.MockHttpTransport
import com.google.api.client.testing.http.MockLowLevelHttpRequest
import com.google.api.client.testing.http.MockLowLevelHttpResponse
import com.google.api.client.util.DateTime
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class DriveServerStandIn : MockHttpTransport() {

    class StoredFile(var meta: File, var content: ByteArray)

    /** The files on the "server", by id. */
    val files = ConcurrentHashMap<String, StoredFile>()

    /** Uploads started and waiting for their content: upload id to (file id or null, metadata). */
    private val pending = ConcurrentHashMap<String, Pair<String?, File>>()

    private val json = GsonFactory.getDefaultInstance()

    /** Item ids (appProperties item_id) of the uploads finished, in order. */
    val uploads = mutableListOf<String>()

    override fun buildRequest(method: String, url: String): LowLevelHttpRequest {
        return object : MockLowLevelHttpRequest(url) {
            override fun execute(): LowLevelHttpResponse = answer(method, url, contentAsString)
        }
    }

    @Synchronized
    private fun answer(method: String, url: String, body: String): LowLevelHttpResponse {
        val u = GenericUrl(url)
        val path = u.rawPath
        val uploadId = u.getFirst("upload_id") as String?
        return when {
            uploadId != null -> finishUpload(uploadId, body)
            path.contains("/upload/drive/v3/files") -> {
                val fileId = path.substringAfter("/upload/drive/v3/files").trim('/').ifEmpty { null }
                val meta = if (body.isBlank()) File() else json.fromString(body, File::class.java)
                val id = UUID.randomUUID().toString()
                pending[id] = fileId to meta
                MockLowLevelHttpResponse().setStatusCode(200)
                    .addHeader("Location", GenericUrl(url).apply { set("upload_id", id) }.build())
            }
            method == "GET" && path.endsWith("/drive/v3/files") -> list(u.getFirst("q") as String?)
            method == "GET" && u.getFirst("alt") == "media" -> {
                val file = files[path.substringAfterLast('/')] ?: return notFound()
                MockLowLevelHttpResponse().setStatusCode(200).setContentType("text/plain").setContent(file.content.inputStream())
            }
            method == "DELETE" -> {
                files.remove(path.substringAfterLast('/')) ?: return notFound()
                MockLowLevelHttpResponse().setStatusCode(204)
            }
            else -> notFound()
        }
    }

    private fun finishUpload(uploadId: String, body: String): LowLevelHttpResponse {
        val (fileId, meta) = pending.remove(uploadId) ?: return notFound()
        val stored = if (fileId == null) {
            val id = UUID.randomUUID().toString()
            StoredFile(meta.clone().setId(id), ByteArray(0)).also { files[id] = it }
        } else {
            files[fileId] ?: return notFound()
        }
        // An update changes only what its metadata carries.
        meta.appProperties?.let { stored.meta.appProperties = it }
        meta.modifiedTime?.let { stored.meta.modifiedTime = it }
        meta.name?.let { stored.meta.name = it }
        if (stored.meta.modifiedTime == null) stored.meta.modifiedTime = DateTime(System.currentTimeMillis())
        stored.content = body.toByteArray()
        uploads.add(stored.meta.appProperties?.get("item_id") ?: "")
        return ok(json.toString(stored.meta))
    }

    private fun list(q: String?): LowLevelHttpResponse {
        val word = q?.substringAfter("name contains '", "")?.substringBefore("'")
        val found = files.values.map { it.meta }.filter { word.isNullOrEmpty() || (it.name ?: "").contains(word) }
        return ok(json.toString(FileList().setFiles(found)))
    }

    private fun ok(text: String) = MockLowLevelHttpResponse().setStatusCode(200).setContentType("application/json").setContent(text)

    private fun notFound() = MockLowLevelHttpResponse().setStatusCode(404).setContentType("application/json").setContent("{}")
}
