/*
 * Holds the text and notification ID for one sudden-weather alert.
 */
package com.weather.widget.briefing.service

data class NotificationContent(
    val content: String,
    val title: String,
    val notificationId: Int
)
