/*
 * Pairs a board list with its progress, which is null when no progress is attached.
 */
package com.obnelor.reflog.features.board.ui

import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.board.BoardListProgress

data class BoardListWithProgress(val list: BoardList2,
                                 val progress: BoardListProgress?)
