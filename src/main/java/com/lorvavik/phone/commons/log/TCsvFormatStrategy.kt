/*
 * A logger FormatStrategy that appends each line as a CSV row to one file per calendar day;
 * newBuilder(folder).build() is the only way to make one.
 */
package com.lorvavik.phone.commons.log

import com.orhanobut.logger.FormatStrategy
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes each log line as one CSV row (time, level, tag, message) to logs_<day>.csv in the folder.
 */
class TCsvFormatStrategy private constructor(private val folder: String) : FormatStrategy {

    private val time = SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.CHINA)
    private val day = SimpleDateFormat("yyyyMMdd", Locale.CHINA)

    /**
     * Synchronized because both SimpleDateFormat instances are shared and not thread-safe, and so
     * rows written from different threads don't interleave.
     */
    @Synchronized
    override fun log(priority: Int, tag: String?, message: String) {
        val now = Date()
        // Newlines and ASCII commas are replaced so each message stays one row of exactly four
        // fields.
        val text = message.replace("\n", " <br> ").replace(",", "，")
        // Folder and file errors are swallowed here, so they don't reach the caller.
        runCatching {
            File(folder).mkdirs()
            File(folder, "logs_${day.format(now)}.csv")
                .appendText("${time.format(now)},${LEVELS.getOrElse(priority) { "?" }},${tag ?: "PRETTY_LOGGER"},$text\n")
        }
    }

    class Builder internal constructor(private val folder: String) {
        fun build() = TCsvFormatStrategy(folder)
    }

    companion object {
        /**
         * Indexed by the Android priority: 2 gives VERBOSE and 7 ASSERT; a priority outside 0..7
         * is written as "?".
         */
        private val LEVELS = listOf("", "", "VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "ASSERT")

        @JvmStatic
        fun newBuilder(folder: String) = Builder(folder)
    }
}
