/*
 * Keeps the user's chosen display units for wind speed, temperature, distance, pressure,
 * precipitation, clock style and date format, and turns raw weather values and times into display
 * strings in those units. The in-memory map currentUnit is the working copy: the init block fills
 * it from preferences with defaults, every parse method reads it through the current*Unit getters,
 * and every setup method validates a new value, then writes the map, the preference and a LiveData
 * in that order. Raw inputs are m/s, °C, km, hPa, mm and epoch or day-relative milliseconds.
 */
package com.weather.widget.briefing.core.weather

import android.text.TextUtils
import android.text.format.DateFormat
import android.text.format.DateUtils
import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.utils.Logs
import com.weather.widget.briefing.utils.PreferenceManager
import com.weather.widget.briefing.utils.keepOnePoint
import java.text.DecimalFormat
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.math.roundToLong

class WeatherUnitManagerImpl : WeatherUnitManager() {

    /**
     * Each key string here is used both as the preference key and as the key in currentUnit, so
     * renaming one drops whatever the user had stored under the old name.
     */
    companion object {
        /**
         * The lazy block runs on first access, which reads every stored unit from preferences;
         * SYNCHRONIZED means concurrent first callers all receive the same built instance.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { WeatherUnitManagerImpl() }

        /**
         * 当前设置的日期格式
         */
        private const val DATE_FORMAT = "date_format"

        /**
         * 当前设置的风速单位
         */
        private const val SPEED_UNIT = "speed_unit"

        /**
         * 当前设置的温度单位
         */
        private const val TEMP_UNIT = "temp_unit"

        /**
         * 当前设置的距离单位
         */
        private const val DISTANCE_UNIT = "distance_unit"

        /**
         * 当前设置的压强单位
         */
        private const val PRES_UNIT = "pres_unit"

        /**
         * 当前设置的降水单位
         */
        private const val PREC_UNIT = "prec_unit"

        /**
         * 当前设置的时间单位
         */
        private const val CLOCK_UNIT = "clock_unit"

        /**
         * 默认的风速单位, 米/秒
         */
        private const val SPEED_UNIT_DEFAULT = "mps"

        /**
         * 默认的温度单位,摄氏度
         */
        private const val TEMP_UNIT_DEFAULT = "℃"

        /**
         * 默认的距离单位,千米
         */
        private const val DISTANCE_UNIT_DEFAULT = "Km"

        /**
         * 默认的气压单位,千帕
         */
        private const val PRES_UNIT_DEFAULT = "kPa"

        /**
         * 默认的降水单位,毫米
         */
        private const val PREC_UNIT_DEFAULT = "mm"

        /**
         * 默认的时间单位,24小时制
         */
        private const val CLOCK_UNIT_DEFAULT = "24Hour"

        /**
         * 默认的日期格式
         */
        private const val DATE_FORMAT_DEFAULT = "MM/dd"
    }

    private val TAG = "WeatherUnitManagerImpl"

    /**
     * Holds exactly one entry per setting after init; the getters still fall back to defaults if
     * an entry is absent. It is a plain HashMap, so setup calls and reads from different threads
     * are not coordinated.
     */
    private val currentUnit = HashMap<String, String>()

    private val preferenceManager = PreferenceManager.getInstance(AppContext.context)

    /**
     * An empty stored string is treated the same as a missing one and replaced by the default, so
     * after this block every key has a non-empty value.
     */
    init {

        cachedWindSpeedUnit().let {
            currentUnit[SPEED_UNIT] = if (it.isNullOrEmpty()) SPEED_UNIT_DEFAULT else it
        }

        cachedTempUnit().let {
            currentUnit[TEMP_UNIT] = if (it.isNullOrEmpty()) TEMP_UNIT_DEFAULT else it
        }

        cachedDistanceUnit().let {
            currentUnit[DISTANCE_UNIT] = if (it.isNullOrEmpty()) DISTANCE_UNIT_DEFAULT else it
        }

        cachedPresUnit().let {
            currentUnit[PRES_UNIT] = if (it.isNullOrEmpty()) PRES_UNIT_DEFAULT else it
        }

        cachedPrecUnit().let {
            currentUnit[PREC_UNIT] = if (it.isNullOrEmpty()) PREC_UNIT_DEFAULT else it
        }

        cachedClockUnit().let {
            currentUnit[CLOCK_UNIT] = if (it.isNullOrEmpty()) CLOCK_UNIT_DEFAULT else it
        }

        cachedDateFormat().let {
            currentUnit[DATE_FORMAT] = if (it.isNullOrEmpty()) DATE_FORMAT_DEFAULT else it
        }

    }

    /**
     * The input is m/s, since "mps" leaves it unchanged. Example: 10 m/s as "kt" is 10 / 0.51444 ≈
     * 19.438, formatted to 19.44 and returned as "19.44"; as "kph" it is 36.0, and Float.toString
     * gives "36.0", not "36.00". The BFT ladder uses inclusive upper bounds, so 4.0 m/s falls
     * under 5.4 and yields "3.0". Any other unit string gives "0.0".
     */
    override fun parseWindSpeed(source: Float): String {
        var speed = source.toDouble()
        when (currentWindSpeedUnit()) {
            "mps" -> speed = speed
            "kph" -> speed *= 3.6
            "mph" -> speed *= 2.237
            "kt" -> speed /= 0.51444
            "BFT" -> when {
                (speed <= 0.2) -> speed = 0.0
                (speed <= 1.5) -> speed = 1.0
                (speed <= 3.3) -> speed = 2.0
                (speed <= 5.4) -> speed = 3.0
                (speed <= 7.9) -> speed = 4.0
                (speed <= 10.7) -> speed = 5.0
                (speed <= 13.8) -> speed = 6.0
                (speed <= 17.1) -> speed = 7.0
                (speed <= 20.7) -> speed = 8.0
                (speed <= 24.4) -> speed = 9.0
                (speed <= 28.4) -> speed = 10.0
                (speed <= 32.6) -> speed = 11.0
                (speed <= 36.9) -> speed = 12.0
                (speed <= 41.4) -> speed = 13.0
                (speed <= 46.1) -> speed = 14.0
                (speed <= 50.9) -> speed = 15.0
                (speed <= 56.0) -> speed = 16.0
                (speed > 56.0) -> speed = 17.0
                else -> speed = 0.0
            }
            else -> speed = 0.0
        }
        // DecimalFormat follows the default locale, so where the decimal separator is a comma the
        // text cannot be read by toFloat; the catch then rounds to three decimals instead.
        return try {
            DecimalFormat("#.00").format(speed).toFloat()
        } catch (e: Exception) {
            (speed.times(1000)).roundToLong() / 1000.0f
        }.toString()
    }


    /**
     * The unit is checked before any state changes, so an invalid value throws and leaves the map,
     * preference and LiveData untouched. postValue lets this be called from any thread; observers
     * see the value later on the main thread.
     */
    override fun setupWindSpeedUnit(@UnitSpeed unit: String) {
        if (unit !in SPEED_UNITS) throw IllegalArgumentException("error wind speed unit at WeatherUnitManagerImpl.setupWindSpeedUnit")
        currentUnit[SPEED_UNIT] = unit
        preferenceManager.putString(SPEED_UNIT, unit)
        speedUnitLiveData.postValue(unit)
        Logs.d(TAG, "setupWindSpeedUnit -> success: unit = $unit")
    }

    /**
     * After init the entry is always present, so the default branch is reached only if the map was
     * emptied elsewhere.
     */
    override fun currentWindSpeedUnit(): String {
        if (currentUnit[SPEED_UNIT] == null) {
            Logs.d(TAG, "currentWindSpeedUnit -> SPEED_UNIT is null")
            return SPEED_UNIT_DEFAULT
        }
        return currentUnit[SPEED_UNIT]!!
    }

    /**
     * 初始化已配置的当前风速单位
     */
    private fun cachedWindSpeedUnit(): String? {
        return preferenceManager.getString(SPEED_UNIT)
    }

    /**
     * The input is Celsius. In ℉ mode, toInt truncates toward zero: 21 gives 69.8 and then 69, and
     * -18 gives -0.4 and then 0. Any unit other than ℃ or ℉ returns the input unchanged.
     */
    override fun parseTemp(temp: Int): Int {
        var result = temp
        currentTempUnit().let {
            if (TextUtils.equals(it, "℃")) {
                result = temp
            } else if (TextUtils.equals(it, "℉")) {
                result = (1.8 * temp + 32).toInt()
            }
        }
        return result
    }

    override fun setupTempUnit(@UnitTemp unit: String) {
        if (unit !in TEMP_UNITS) throw IllegalArgumentException("error wind speed unit at WeatherUnitManagerImpl.setupTempUnit")
        currentUnit[TEMP_UNIT] = unit
        preferenceManager.putString(TEMP_UNIT, unit)
        tempUnitLiveData.postValue(unit)
        Logs.d(TAG, "setupTempUnit -> success: unit = $unit")
    }

    override fun currentTempUnit(): String {
        return currentUnit[TEMP_UNIT] ?: TEMP_UNIT_DEFAULT
    }

    /**
     * 初始化已配置的当前温度单位
     */
    private fun cachedTempUnit(): String? {
        return preferenceManager.getString(TEMP_UNIT)
    }

    /**
     * The input is km. Metres multiply by 1000 and miles divide by 1.61, so 10 km becomes about
     * 6.211 before keepOnePoint. An unmatched unit passes the km value through.
     */
    override fun parseDistance(distance: Float): String {
        var formatDistance = distance.toDouble()
        currentDistanceUnit().let {
            if (TextUtils.equals(it, "m")) {
                formatDistance = (distance * 1000).toDouble()
            } else if (TextUtils.equals(it, "Km")) {
                formatDistance = distance.toDouble()
            } else if (TextUtils.equals(it, "mile")) {
                formatDistance = distance.toDouble() / 1.61
            }
        }
        return formatDistance.keepOnePoint().toString()
    }

    override fun setupDistanceUnit(@UnitDistance unit: String) {
        if (unit !in DISTANCE_UNITS) throw IllegalArgumentException("error wind speed unit at WeatherUnitManagerImpl.setupDistanceUnit")
        currentUnit[DISTANCE_UNIT] = unit
        preferenceManager.putString(DISTANCE_UNIT, unit)
        distanceUnitLiveData.postValue(unit)
        Logs.d(TAG, "setupDistanceUnit -> success: unit = $unit")
    }

    override fun currentDistanceUnit(): String {
        return currentUnit[DISTANCE_UNIT] ?: DISTANCE_UNIT_DEFAULT
    }

    /**
     * 初始化已配置的当前距离单位
     */
    private fun cachedDistanceUnit(): String? {
        return preferenceManager.getString(DISTANCE_UNIT)
    }

    /**
     * The input is in hPa, as the sources store it, and is taken to kPa first. An unmatched unit
     * returns the kPa value, rounded to three decimals like every other branch. Example: 1013 hPa
     * in kPa gives 101.3.
     */
    override fun parsePres(hPa: Float): String {
        // Everything below works from kPa in Float, so the hPa branch multiplies back by 10 and
        // the factors on later lines are per kPa.
        val pres = hPa / 10
        var formatPres = pres
        currentPresUnit().let {
            if (TextUtils.equals(it, "hPa")) { // 1 kPa = 10 hPa
                formatPres = pres * 10
            } else if (TextUtils.equals(it, "mmHg")) { // 1 mmHg = 133.322 Pa
                // Example: 1013 hPa is 101.3 kPa, and 101300 / 133.322 ≈ 759.815 mmHg.
                formatPres = pres * 1000 / 133.322f
            } else if (TextUtils.equals(it, "kPa")) {
                formatPres = pres
            } else if (TextUtils.equals(it, "Pa")) { // 1 kPa = 1000 Pa
                formatPres = pres * 1000
            } else if (TextUtils.equals(it, "IN")) { // 1 in = 33.86hPa
                // These factors act on kPa: 101.3 kPa gives about 29.914 in, 0.993 atm, 759.81
                // Torr and 1.013 bar after rounding.
                formatPres = pres * 0.2953f
            } else if (TextUtils.equals(it, "atm")) { // 1 atm = 1013.25 hPa
                formatPres = pres * 0.0098f
            } else if (TextUtils.equals(it, "Torr")) { // 1 Torr = 133.3224 Pa
                formatPres = pres * 7.5006f
            } else if (TextUtils.equals(it, "mmH2o")) { // 1 mmH2o = 9.80665 Pa
                formatPres = pres * 1000 / 9.80665f
            } else if (TextUtils.equals(it, "bar")) {
                formatPres = pres * 0.01f
            }
        }
        // Multiplying by 1000, rounding to a Long and dividing by 1000f keeps at most three
        // decimals, and Float.toString drops trailing zeros, so 101.3 prints as "101.3".
        return (formatPres.times(1000).roundToLong() / 1000.0f).toString()
    }

    /**
     * Uses the same validate, store, persist and post order as the other setup methods, with
     * PRES_UNITS as the allowed list.
     */
    override fun setupPres(@UnitPres unit: String) {
        if (unit !in PRES_UNITS) throw IllegalArgumentException("error wind speed unit at WeatherUnitManagerImpl.setupPres")
        currentUnit[PRES_UNIT] = unit
        preferenceManager.putString(PRES_UNIT, unit)
        presUnitLiveData.postValue(unit)
        Logs.d(TAG, "setupPres -> success: unit = $unit")
    }

    override fun currentPresUnit(): String {
        return currentUnit[PRES_UNIT] ?: PRES_UNIT_DEFAULT
    }

    /**
     * 初始化已配置的当前气压单位
     */
    private fun cachedPresUnit(): String? {
        return preferenceManager.getString(PRES_UNIT)
    }

    /**
     * The input is mm. Inches use 0.0393701 per mm, so 12.7 mm gives 0.5000. The value is rounded
     * to two decimals by ×100 and roundToLong before keepOnePoint; an unmatched unit keeps mm.
     */
    override fun parsePrec(prec: Float): String {
        var formatPrec = prec.toDouble()
        currentPrecUnit().let {
            if (TextUtils.equals(it, "mm")) {
                formatPrec = prec.toDouble()
            } else if (TextUtils.equals(it, "in")) {
                formatPrec = prec * 0.0393701
            }
        }
        return ((formatPrec * 100).roundToLong() / 100.0).keepOnePoint().toString()
    }

    override fun setupPrec(@UnitPrec unit: String) {
        if (unit !in PREC_UNITS) throw IllegalArgumentException("error wind speed unit at WeatherUnitManagerImpl.setupPrec")
        currentUnit[PREC_UNIT] = unit
        preferenceManager.putString(PREC_UNIT, unit)
        precUnitLiveData.postValue(unit)
        Logs.d(TAG, "setupPrec -> success: unit = $unit")
    }

    override fun currentPrecUnit(): String {
        return currentUnit[PREC_UNIT] ?: PREC_UNIT_DEFAULT
    }

    /**
     * 初始化已配置的当前降水单位
     */
    private fun cachedPrecUnit(): String? {
        return preferenceManager.getString(PREC_UNIT)
    }

    /**
     * The input must be "HH:mm" text. In 12-hour mode the minutes are dropped, so "14:30" becomes
     * "02 PM". Parsing with a ParsePosition returns null instead of throwing, so unparseable text
     * comes back unchanged. In 24-hour mode the input is returned without being checked.
     */
    override fun parseClock(time: String): String {
        val sourceFormat = SimpleDateFormat("HH:mm", Locale.US)
        var formatClock: String = time
        if (!isClock24Unit()) {
            val format = SimpleDateFormat("hh a", Locale.US)
            val parse: Date? = sourceFormat.parse(time, ParsePosition(0))
            if (parse != null) {
                formatClock = format.format(parse)
            }
        }
        return formatClock
    }

    /**
     * Epoch millis are formatted in the default time zone; 12-hour mode keeps the minutes and
     * marker, as in "02:30 PM". A new SimpleDateFormat is built per call, so no formatter instance
     * is shared between callers.
     */
    override fun parseClockHasMin(time: Long): String {
        var formatClock = ""
        val date = Date()
        date.time = time
        val format24 = SimpleDateFormat("HH:mm", Locale.US)
        val format12 = SimpleDateFormat("hh:mm a", Locale.US)
        if (!isClock24Unit()) {
            formatClock = format12.format(date)
        } else {
            formatClock = format24.format(date)
        }
        return formatClock
    }

    /**
     * Unlike the String overload, 24-hour mode formats the time here, giving "14:30", while
     * 12-hour mode gives "02 PM" with no minutes.
     */
    override fun parseClock(time: Long): String {
        var formatClock = ""
        val date = Date()
        date.time = time
        val format24 = SimpleDateFormat("HH:mm", Locale.US)
        val format12 = SimpleDateFormat("hh a", Locale.US)
        if (!isClock24Unit()) {
            formatClock = format12.format(date)
        } else {
            formatClock = format24.format(date)
        }
        return formatClock
    }

    /**
     * In 12-hour mode there is no AM/PM marker, giving "02:30"; parseClockAMPM supplies the marker
     * separately.
     */
    override fun parseClockInWidget(time: Long): String {
        var formatClock = ""
        val date = Date()
        date.time = time
        val format24 = SimpleDateFormat("HH:mm", Locale.US)
        val format12 = SimpleDateFormat("hh:mm", Locale.US)
        if (!isClock24Unit()) {
            formatClock = format12.format(date)
        } else {
            formatClock = format24.format(date)
        }
        return formatClock
    }

    /**
     * Returns an empty string in 24-hour mode, so it can be appended next to parseClockInWidget's
     * output without adding text.
     */
    override fun parseClockAMPM(time: Long): String {
        var formatClock = ""
        val date = Date()
        date.time = time
        val format12 = SimpleDateFormat("a", Locale.US)
        if (!isClock24Unit()) {
            formatClock = format12.format(date)
        }
        return formatClock
    }

    /**
     * The value is treated as milliseconds since midnight. Example: 52,200,000 ms gives hour 14
     * and minute 30, so "14:30" or "2:30 PM". Zero returns "00:00" even in 12-hour mode.
     */
    override fun parseHour(hour: Long): String {
        if (hour == 0L) {
            return "00:00"
        }
        val formatHour: Long = hour / 1000 / 60 / 60
        // Taking the remainder against one hour leaves the milliseconds past the whole hour;
        // seconds are discarded by the integer division.
        val formatMin: Long = (hour % DateUtils.HOUR_IN_MILLIS / 1000 / 60)
        var stringHour = ""
        var stringMin = ""
        if (isClock24Unit()) {
            stringHour = if (formatHour < 10) "0$formatHour" else formatHour.toString()
        } else {
            // In 12-hour mode the hour is brought to 1-12, unpadded: 0 and 12 show as 12, 13 as 1.
            stringHour = ((formatHour + 11) % 12 + 1).toString()
        }
        stringMin = if (formatMin < 10) "0$formatMin" else formatMin.toString()
        return if (isClock24Unit()) {
            "$stringHour:$stringMin"
        } else {
            "$stringHour:$stringMin ${if (formatHour < 12) "AM" else "PM"}"
        }
    }

    /**
     * Any value other than the three checked strings, including unknown stored text, counts as
     * 12-hour. The third value defers to the device's 24-hour setting at each call, so it tracks
     * changes to that setting.
     */
    private fun isClock24Unit(): Boolean {
        var is24Hour = false
        currentClockUnit().let {
            is24Hour = false

            if (TextUtils.equals(it, "12Hour")) {
                is24Hour = false
            } else if (TextUtils.equals(it, "24Hour")) {
                is24Hour = true
            } else if (TextUtils.equals(it, "跟随系统")) {
                is24Hour = DateFormat.is24HourFormat(AppContext.context)
            }
        }
        return is24Hour
    }

    /**
     * Validated against CLOCK_UNITS, which is a separate list from the two values that
     * allClockUnits offers.
     */
    override fun setupClock(@UnitClock unit: String) {
        if (unit !in CLOCK_UNITS) throw IllegalArgumentException("error wind speed unit at WeatherUnitManagerImpl.setupClock")
        currentUnit[CLOCK_UNIT] = unit
        preferenceManager.putString(CLOCK_UNIT, unit)
        clockUnitLiveData.postValue(unit)
        Logs.d(TAG, "setupClock -> success: unit = $unit")
    }

    override fun currentClockUnit(): String {
        return currentUnit[CLOCK_UNIT] ?: CLOCK_UNIT_DEFAULT
    }

    /**
     * 初始化已配置的当前时间单位
     */
    private fun cachedClockUnit(): String? {
        return preferenceManager.getString(CLOCK_UNIT)
    }

    /**
     * Feeds the init block only; unlike the other cached* readers, it has no counterpart used by
     * any parse method here.
     */
    private fun cachedDateFormat(): String? {
        return preferenceManager.getString(DATE_FORMAT)
    }

    /**
     * Lists the choices to offer; setup methods validate against the *_UNITS lists, not against
     * these arrays.
     */
    override fun allClockUnits(): Array<String> {
        return arrayOf("12Hour", "24Hour")
    }

    /**
     * parseWindSpeed also converts "kt" and "BFT", although only three choices are listed here.
     */
    override fun allWindSpeedUnits(): Array<String> {
        return arrayOf("mps", "kph", "mph")
    }

    override fun allTempUnits(): Array<String> {
        return TEMP_UNITS
    }

    override fun allDistanceUnits(): Array<String> {
        return arrayOf("Km", "mile")
    }

    override fun allPresUnits(): Array<String> {
        return arrayOf("hPa", "mmHg", "kPa")
    }

    override fun allPrecUnits(): Array<String> {
        return PREC_UNITS
    }

    /**
     * The format is only checked against DATE_FORMATS, stored, persisted and posted; no method in
     * this class formats dates with it.
     */
    override fun setupDateFormat(dateFormat: String) {
        if (dateFormat !in DATE_FORMATS) throw IllegalArgumentException("error wind speed unit at WeatherUnitManagerImpl.setupPrec")
        currentUnit[DATE_FORMAT] = dateFormat
        preferenceManager.putString(DATE_FORMAT, dateFormat)
        dateFormatLiveData.postValue(dateFormat)
        Logs.d(TAG, "setupDateFormat -> success: dateFormat = $dateFormat")
    }

    /**
     * Returns the raw pattern string, "MM/dd" by default, for callers to apply themselves.
     */
    override fun currentDateFormat(): String {
        return currentUnit[DATE_FORMAT] ?: DATE_FORMAT_DEFAULT
    }

    override fun allDateFormats(): Array<String> {
        return DATE_FORMATS
    }


}
