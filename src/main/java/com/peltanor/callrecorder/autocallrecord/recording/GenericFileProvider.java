/*
 * Subclasses FileProvider without adding behaviour, so files are served through its content URIs.
 */
package com.peltanor.callrecorder.autocallrecord.recording;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
