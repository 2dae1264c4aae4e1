/*
 * Exposes the top-level repeating task mappings as members of one object. Each member passes its
 * arguments unchanged to the matching function or extension.
 */
package com.obnelor.reflog.features.task.repeating

import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.core.db.entity.RepeatingTask
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteBoardList
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

/**
 * The repeating task mappings of RepeatingTaskMapper.kt, called through one object.
 */
object RepeatingTaskMapper {
    /**
     * The package-qualified name is needed: an unqualified createDefault() here would resolve to
     * this member and call itself without end.
     */
    fun createDefault(): RepeatingTask2 = com.obnelor.reflog.features.task.repeating.createDefault()

    fun toModel(entity: RepeatingTask): RepeatingTask2 = entity.toModel()

    fun toModels(entities: List<RepeatingTask>): List<RepeatingTask2> = entities.toModel()

    fun toEntity(task: RepeatingTask2): RepeatingTask = task.toEntity()

    fun isExpired(task: RepeatingTask2, date: LocalDate): Boolean = task.isExpired(date)

    /**
     * toTaskNote forwards to toTaskEntity and updateNote to toUpdateEntity, so these names differ
     * from the functions they call.
     */
    fun toTaskNote(task: RepeatingTask2, date: LocalDate, metadata: ChecklistMetadata?, list: NoteBoardList?, createdAt: ZonedDateTime): Note2 =
        task.toTaskEntity(date, metadata, list, createdAt)

    fun updateNote(task: RepeatingTask2, note: Note2): Note2 = task.toUpdateEntity(note)
}
