/*
 * Holds one day's forecast, formats parts of it for display, and is passed between Android
 * components as a Parcelable. Unset numbers default to -999 (floats -999f), strings to empty and
 * most millisecond values to 0. The show methods ask WeatherUnitManager for the value in the
 * currently chosen unit and append that unit's label. Sunrise, sunset and the day itself each
 * carry three times: the raw value from the source, the local time at the destination and GMT.
 * writeToParcel and the Parcel constructor handle all 32 properties in declaration order, so
 * adding or moving a field means changing the primary constructor, the Parcel constructor and
 * writeToParcel together.
 */
package com.weather.widget.briefing.core.weather.weatherdata

import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateUtils
import com.weather.widget.briefing.core.weather.WeatherUnitManager
import com.weather.widget.briefing.core.weather.weatherdata.icon.WeatherIconFactory
import com.weather.widget.briefing.utils.getLocalCurrentTimeMills
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期
 *
 */
data class Day(
    var observationTime: String = "",     //本地观测时间 1970-01-01 00:00
    var weatherIconCode: Int = -999,      //常规日间天气现象图标Code
    var txtShort: String = "",            //日间天气现象文字简述 eg:晴
    var highTemperature: Int = -999,      //白天最高气温值
    var lowTemperature: Int = -999,       //夜间最低气温值
    var windSpeed: Float = -999f,         //白天风速值
    var windDirection: String = "",       //白天风向
    var sunRise: String = "",             //日出时间
    var sunriseMills: Long = 0,           //数据源给的原始日出毫秒数
    var localSunriseMills: Long = 0,      //在目的地的日出毫秒数
    var gmtSunriseMills: Long = 0,        //GMT0的日出毫秒数
    var sunSet: String = "",              //日落时间
    var sunsetMills: Long = 0,            //数据源给的原始日落毫秒数
    var localSunsetMills: Long = 0,       //在目的地的日落毫秒数
    var gmtSunsetMills: Long = 0,         //GMT0的日落毫秒数
    var precipitation: Float = -999f,     //降水量
    var probabilityOfPrecipitation: Int = -999, //短时降水概率
    var probabilityOfThunder: Int = -999, //短时雷暴概率
    var dayLength: Int = -999,            //昼长
    var monRise: String = "",             //月出
    var monSet: String = "",              //月落
    var moonPhase: Int = -999,             //月相
    var uvIndex: Int = -999,              //紫外线指数
    var cloudAvg: Int = -999,             //平均云量
    var pressure: Float = -999f,          //平均气压  单位 mb 百帕
    var humidityAvg: Int = -999,          //平均相对湿度
    var upt: String = "",                 //发布时间  1970-01-01 00:00
    var mills: Long = 0,                  //数据源给的原始本地time
    var localMills: Long = 0,             //在目的地的本地time
    var gmtMills: Long = 0,               //时间戳
    var gmtOffsetMills: Long = -999,      //GMT0 时间与本地时间差值
    var dayCode: String = ""              //周几
) : Parcelable {
    // Reads each value by position, so the order and types must match writeToParcel exactly. Every
    // string property is a non-null String, so the !! reads pair with the strings writeToParcel
    // writes.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!
    )

    /**
     * 最高温度
     */
    fun showHighTemp(): String {
        // createWeatherUnitManager is called on each use, so the text follows the unit setting at
        // display time. Only "°" is appended, with no unit letter.
        return WeatherUnitManager.createWeatherUnitManager().parseTemp(highTemperature).toString() + "°"
    }

    /**
     * 最低温度
     */
    fun showLowTemp(): String {
        return WeatherUnitManager.createWeatherUnitManager().parseTemp(lowTemperature).toString() + "°"
    }


    /**
     * 今天
     */
    fun showToday(): String {
        // 由long型毫秒数取得当月日期
        val date = Date()
        // localMills read in the device's default time zone gives the destination's date.
        date.time = localMills
        // Calendar.getInstance uses the device's default zone, and DAY_OF_MONTH comes from
        // localMills. For example, dayCode "mon" on the 5th gives "MON 5".
        val calendar = Calendar.getInstance()
        calendar.time = date
        val day = calendar[Calendar.DAY_OF_MONTH]
        return "${dayCode.uppercase(Locale.getDefault())} $day"
    }

    /**
     * 风信息
     */
    fun showWindInfo(): String {
        // The direction, a space, then the converted speed and the unit label with no space
        // between them. For example, "NE" with a speed that converts to 12 gives "NE 12" followed
        // directly by the label.
        return "$windDirection ${WeatherUnitManager.createWeatherUnitManager().parseWindSpeed(windSpeed)}${WeatherUnitManager.createWeatherUnitManager().currentWindSpeedUnit()}"
    }

    fun isOld(): Boolean {
        // Uses the current time at the destination, shifted by gmtOffsetMills, and compares it
        // with this day's local time. The comparison is strict: 24 hours later (86,400,000 ms) is
        // not old, and one millisecond more is.
        return getLocalCurrentTimeMills(gmtOffsetMills) - localMills > DateUtils.DAY_IN_MILLIS
    }

    fun showPressure(): String {
        // The converted value is followed directly by the current pressure unit label, with no
        // space.
        return "${WeatherUnitManager.createWeatherUnitManager().parsePres(pressure)}${WeatherUnitManager.createWeatherUnitManager().currentPresUnit()}"
    }

    fun showPrecipitation(): String {
        // Same pattern as showPressure, with the precipitation value and its unit label.
        return "${WeatherUnitManager.createWeatherUnitManager().parsePrec(precipitation)}${WeatherUnitManager.createWeatherUnitManager().currentPrecUnit()}"
    }

    //天气图标
    fun getWeatherIconRes(): Int = WeatherIconFactory.createSmallWeatherIconAdapter()
        .getIconRes(weatherIconCode, false)


    // The write order is the contract with the Parcel constructor; the two lists must stay aligned
    // field for field.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(observationTime)
        parcel.writeInt(weatherIconCode)
        parcel.writeString(txtShort)
        parcel.writeInt(highTemperature)
        parcel.writeInt(lowTemperature)
        parcel.writeFloat(windSpeed)
        parcel.writeString(windDirection)
        parcel.writeString(sunRise)
        parcel.writeLong(sunriseMills)
        parcel.writeLong(localSunriseMills)
        parcel.writeLong(gmtSunriseMills)
        parcel.writeString(sunSet)
        parcel.writeLong(sunsetMills)
        parcel.writeLong(localSunsetMills)
        parcel.writeLong(gmtSunsetMills)
        parcel.writeFloat(precipitation)
        parcel.writeInt(probabilityOfPrecipitation)
        parcel.writeInt(probabilityOfThunder)
        parcel.writeInt(dayLength)
        parcel.writeString(monRise)
        parcel.writeString(monSet)
        parcel.writeInt(moonPhase)
        parcel.writeInt(uvIndex)
        parcel.writeInt(cloudAvg)
        parcel.writeFloat(pressure)
        parcel.writeInt(humidityAvg)
        parcel.writeString(upt)
        parcel.writeLong(mills)
        parcel.writeLong(localMills)
        parcel.writeLong(gmtMills)
        parcel.writeLong(gmtOffsetMills)
        parcel.writeString(dayCode)
    }

    // Returns 0 because no field holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Android finds the Creator through the static field named CREATOR, and naming the companion
    // object this way provides it.
    companion object CREATOR : Parcelable.Creator<Day> {
        override fun createFromParcel(parcel: Parcel): Day {
            return Day(parcel)
        }

        override fun newArray(size: Int): Array<Day?> {
            // The array starts filled with nulls, to be filled in by the caller reading the
            // parcel.
            return arrayOfNulls(size)
        }
    }
}
