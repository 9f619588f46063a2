/*
 * Describes one upload part by key, file name and content, where the content is either a file or
 * bytes.
 */
package com.lorvavik.basic.library.http

import java.io.File

class UploadFileInfo {
    var key: String? = null
    var fileName: String? = null

    var file: File? = null
        set(value) {
            field = value;
            // Setting file after bytes throws IllegalStateException; the bytes setter enforces the
            // reverse.
            if (bytes != null) {
                throw IllegalStateException("bytes is not null");
            }
        }

    var bytes: ByteArray? = null
        set(value) {
            field = value;
            if (file != null) {
                throw IllegalStateException("file is not null");
            }
        }
}
