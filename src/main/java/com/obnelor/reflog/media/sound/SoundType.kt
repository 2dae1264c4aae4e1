/*
 * Lets code in the media sound package use TaskSound under the name SoundType.
 */
package com.obnelor.reflog.media.sound

typealias SoundType = com.obnelor.reflog.sound.TaskSound
