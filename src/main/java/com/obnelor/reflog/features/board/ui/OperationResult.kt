package com.obnelor.reflog.features.board.ui

/**
 * The options of the list sheet.
 */
enum class OperationResult { DELETE, ARCHIVE, UNARCHIVE, SELECT_MULTIPLE, MOVE_ALL }
