/*
 * Onboarding note with Int title and description; type defaults to LOG.
 */
package com.obnelor.reflog.features.user.onboarding

import com.obnelor.reflog.features.note.NoteType

internal data class OnboardNote(val title: Int, val description: Int, val type: NoteType = NoteType.LOG)
