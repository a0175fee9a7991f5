package com.obrevia.app.util

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** ISO time from the server -> "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd"; "" when absent or unreadable. */
fun String?.toDisplayTime(): String {
    if (this.isNullOrBlank()) return ""
    val zone = ZoneId.systemDefault()
    val t = runCatching { Instant.parse(this).atZone(zone).toLocalDateTime() }
        .recoverCatching { LocalDateTime.parse(this) }
        .getOrNull() ?: return ""
    val now = LocalDateTime.now(zone)
    val pattern = when {
        t.toLocalDate() == now.toLocalDate() -> "HH:mm"
        t.year == now.year -> "MM-dd HH:mm"
        else -> "yyyy-MM-dd"
    }
    return t.format(DateTimeFormatter.ofPattern(pattern))
}

/** Bytes -> "512 B", "1.5 KB", "2.0 MB", "1.1 GB". */
fun Int.toFileSizeString(): String {
    val b = toLong()
    return when {
        b < 1024 -> "$b B"
        b < 1024L * 1024 -> String.format("%.1f KB", b / 1024.0)
        b < 1024L * 1024 * 1024 -> String.format("%.1f MB", b / (1024.0 * 1024))
        else -> String.format("%.1f GB", b / (1024.0 * 1024 * 1024))
    }
}
