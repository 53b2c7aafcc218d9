/*
 * Declares an empty final class with no fields or methods, so it holds no state.
 */
package com.peltanor.callrecorder.autocallrecord.activity;

public final class MusicPlayerActivity$$ExternalSyntheticBackport0 {
}
