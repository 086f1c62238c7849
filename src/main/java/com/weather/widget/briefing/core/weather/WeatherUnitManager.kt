/*
 * Defines the unit and format settings for displayed weather values. The companion holds the
 * string constants for each choice, and StringDef annotations limit setter arguments to those
 * constants. Abstract parse methods turn raw numbers into display values. Each of the seven
 * settings has a setup method to choose a value, a current method to read it, an all method
 * listing the choices and a MutableLiveData field for observing it. Instances come from
 * createWeatherUnitManager.
 */
package com.weather.widget.briefing.core.weather

import androidx.annotation.StringDef
import androidx.lifecycle.MutableLiveData

abstract class WeatherUnitManager {
    companion object {
        const val SPEED_UNIT_MPS = "mps" // m/s
        const val SPEED_UNIT_KT = "kt" // 节（海里/小时）
        const val SPEED_UNIT_MPH = "mph" // 英里
        const val SPEED_UNIT_BFT = "BFT" // 风级
        const val SPEED_UNIT_KPH = "kph" //千米

        const val CLOCK_12 = "12Hour"
        const val CLOCK_24 = "24Hour"
        /**
         * Unlike CLOCK_12 and CLOCK_24, this value is a non-ASCII display string, so stored
         * settings should be compared against the constant rather than against a typed literal.
         */
        const val CLOCK_AUTO = "跟随系统"

        const val PREC_UNIT_IN = "in" // 英寸
        const val PREC_UNIT_MM = "mm" // 毫米

        /**
         * PRES_UNIT_IN is "IN" and PREC_UNIT_IN is "in". They differ only by case, so
         * case-insensitive matching would mix up pressure and precipitation units.
         */
        const val PRES_UNIT_IN = "IN" // 英寸汞柱
        const val PRES_UNIT_BAR = "bar"
        const val PRES_UNIT_KPA = "kPa"
        const val PRES_UNIT_PA = "Pa"
        const val PRES_UNIT_HPA = "hPa"
        const val PRES_UNIT_ATM = "atm"
        const val PRES_UNIT_TORR = "Torr"
        const val PRES_UNIT_MMHG = "mmHg"
        const val PRES_UNIT_MMH2O = "mmH2o"

        const val DISTANCE_UNIT_KM = "Km" // 公里
        const val DISTANCE_UNIT_MILE = "mile" // 英里
        const val DISTANCE_UNIT_M = "m" // 米

        const val TEMP_UNIT_C = "℃" // 摄氏温度
        const val TEMP_UNIT_F = "℉" // 华氏温度

        const val DATE_FORMAT_DD_MM = "dd/MM"
        const val DATE_FORMAT_MM_DD = "MM/dd"
        /**
         * Always returns the shared WeatherUnitManagerImpl instance, not a new object per call.
         */
        fun createWeatherUnitManager(): WeatherUnitManager = WeatherUnitManagerImpl.instance
    }


    /**
     * RUNTIME retention keeps these annotations in the class files. StringDef lets Android lint
     * flag setup calls whose argument is not one of the listed constants, but it does not check
     * values at run time.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(
            SPEED_UNIT_MPS, SPEED_UNIT_KT, SPEED_UNIT_MPH, SPEED_UNIT_BFT
            , SPEED_UNIT_KPH
    )
    annotation class UnitSpeed

    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(TEMP_UNIT_C, TEMP_UNIT_F)
    annotation class UnitTemp

    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(DISTANCE_UNIT_M, DISTANCE_UNIT_KM, DISTANCE_UNIT_MILE)
    annotation class UnitDistance

    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(
            PRES_UNIT_BAR, PRES_UNIT_ATM, PRES_UNIT_PA, PRES_UNIT_IN
            , PRES_UNIT_KPA, PRES_UNIT_HPA, PRES_UNIT_TORR, PRES_UNIT_MMHG
            , PRES_UNIT_MMH2O
    )
    annotation class UnitPres

    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(PREC_UNIT_IN, PREC_UNIT_MM)
    annotation class UnitPrec

    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(CLOCK_12, CLOCK_24, CLOCK_AUTO)
    annotation class UnitClock


    /**
     * parseTemp is the only parse method that takes and returns an Int; every other parse method
     * returns a String.
     */
    abstract fun parseWindSpeed(source: Float): String
    abstract fun parseTemp(source: Int): Int
    abstract fun parsePrec(source: Float): String
    abstract fun parsePres(source: Float): String
    abstract fun parseDistance(source: Float): String
    abstract fun parseHour(hour: Long): String
    abstract fun parseClock(source: Long): String
    /**
     * Overload of parseClock for a source that is held as a String instead of a Long.
     */
    abstract fun parseClock(source: String): String
    abstract fun parseClockAMPM(source: Long): String
    abstract fun parseClockHasMin(source: Long): String
    abstract fun parseClockInWidget(source: Long): String

    abstract fun setupWindSpeedUnit(@UnitSpeed unit: String)
    abstract fun setupTempUnit(@UnitTemp unit: String)
    abstract fun setupPrec(@UnitPrec unit: String)
    abstract fun setupPres(@UnitPres unit: String)
    abstract fun setupDistanceUnit(@UnitDistance unit: String)
    abstract fun setupClock(@UnitClock unit: String)
    /**
     * setupDateFormat has no StringDef annotation, so lint accepts any string here, even though
     * DATE_FORMATS lists only dd/MM and MM/dd.
     */
    abstract fun setupDateFormat(dateFormat: String)

    abstract fun currentWindSpeedUnit(): String
    abstract fun currentTempUnit(): String
    abstract fun currentPrecUnit(): String
    abstract fun currentPresUnit(): String
    abstract fun currentDistanceUnit(): String
    abstract fun currentClockUnit(): String
    abstract fun currentDateFormat(): String

    abstract fun allWindSpeedUnits(): Array<String>
    abstract fun allTempUnits(): Array<String>
    abstract fun allPrecUnits(): Array<String>
    abstract fun allPresUnits(): Array<String>
    abstract fun allDistanceUnits(): Array<String>
    abstract fun allClockUnits(): Array<String>
    abstract fun allDateFormats(): Array<String>


    /**
     * These arrays fix the order of choices available to subclasses. PREC_UNITS puts mm before in,
     * and PRES_UNITS orders its units differently from the UnitPres annotation, so annotation
     * order says nothing about list order.
     */
    protected val SPEED_UNITS = arrayOf(SPEED_UNIT_MPS, SPEED_UNIT_KT, SPEED_UNIT_MPH, SPEED_UNIT_BFT, SPEED_UNIT_KPH)
    protected val CLOCK_UNITS = arrayOf(CLOCK_12, CLOCK_24, CLOCK_AUTO)
    protected val PREC_UNITS = arrayOf(PREC_UNIT_MM, PREC_UNIT_IN)
    protected val PRES_UNITS = arrayOf(PRES_UNIT_BAR, PRES_UNIT_PA, PRES_UNIT_HPA, PRES_UNIT_KPA, PRES_UNIT_ATM, PRES_UNIT_TORR, PRES_UNIT_IN, PRES_UNIT_MMHG, PRES_UNIT_MMH2O)
    protected val DISTANCE_UNITS = arrayOf(DISTANCE_UNIT_M, DISTANCE_UNIT_KM, DISTANCE_UNIT_MILE)
    protected val TEMP_UNITS = arrayOf(TEMP_UNIT_C, TEMP_UNIT_F)
    protected val DATE_FORMATS = arrayOf(DATE_FORMAT_DD_MM, DATE_FORMAT_MM_DD)

    /**
     * Each MutableLiveData is created without an initial value, so its value stays null until
     * something sets it. There is one field per setting, matching the seven setup methods.
     */
    val speedUnitLiveData = MutableLiveData<String>()
    val tempUnitLiveData = MutableLiveData<String>()
    val distanceUnitLiveData = MutableLiveData<String>()
    val presUnitLiveData = MutableLiveData<String>()
    val precUnitLiveData = MutableLiveData<String>()
    val clockUnitLiveData = MutableLiveData<String>()
    val dateFormatLiveData = MutableLiveData<String>()
}
