package com.weather.widget.briefing.utils

import com.weather.widget.briefing.core.weather.WeatherUnitManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The place's wall clock at [mills], shifted the way GmtDateTime builds localMills (wall clock read
 * as GMT, less the device raw offset), so Date and SimpleDateFormat in the device zone show the
 * place's time and "now - localMills" is an age.
 */
fun getLocalCurrentTimeMills(gmtOffsetMills: Long, mills: Long = System.currentTimeMillis()): Long =
    mills + gmtOffsetMills - TimeZone.getDefault().rawOffset

/**
 * Receiver form of [getLocalCurrentTimeMills]; the receiver is the GMT offset in milliseconds.
 */
@JvmName("getLocalCurrentTimeMillsOf")
fun Long.getLocalCurrentTimeMills(mills: Long = System.currentTimeMillis()): Long =
    getLocalCurrentTimeMills(this, mills)

/**
 * Today's date at the place, in the chosen date format (dd/MM or MM/dd).
 */
fun getLocalCurrentMonth(gmtOffsetMills: Long): String =
    SimpleDateFormat(WeatherUnitManager.createWeatherUnitManager().currentDateFormat(), Locale.US)
        .format(Date(getLocalCurrentTimeMills(gmtOffsetMills)))
