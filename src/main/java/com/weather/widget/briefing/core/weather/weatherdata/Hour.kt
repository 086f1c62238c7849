/*
 * Holds one hourly forecast entry, formats its values for display through the unit manager, and
 * moves it between Android components as a Parcelable. showHour and isOld compare localMills
 * against the current local time derived from gmtOffsetMills, while the icon lookups pass
 * weatherIconCode and isLight to the icon factory. writeToParcel and createFromParcel use the same
 * field order as the constructor's parameter list, so a new field must go in at the same position
 * in all three.
 */
package com.weather.widget.briefing.core.weather.weatherdata

import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateUtils
import com.weather.widget.briefing.core.weather.WeatherUnitManager
import com.weather.widget.briefing.core.weather.weatherdata.icon.WeatherIconFactory
import com.weather.widget.briefing.utils.getLocalCurrentTimeMills

/**
 * Numeric fields default to -999 and the timestamps to 0 when they are not supplied.
 */
data class Hour(
    var observationTime:String = "",
    var temperature:Int = -999,
    var txtShort:String = "",
    var weatherIconCode:Int = -999,
    var realFeel:Int = -999,
    var precipitation:Float = -999f,     // 降水量
    var windSpeed:Float = -999f,
    var windDirection:String = "",
    var humidity:Int = -999,
    var pressure:Float = -999f,
    var probabilityOfPrecipitation:Int = -999,
    var probabilityOfThunder:Int = -999,
    var dewPoint:Float = -999f,
    var uvIndex:Int = -999,
    var visibility:Float = -999f,
    var c:Int = -999,
    var upt:String = "",
    var isLight:Boolean = false,
    var time:String = "",
    var mills: Long = 0L,

    var localMills: Long = 0L,
    var gmtMills: Long = 0L,
    var gmtOffsetMills: Long = 0L
) : Parcelable {
    /**
     * diff is how far the current local time is past this hour's start. The label is "NOW" only
     * when 0 < diff <= one hour; for example, 30 minutes past gives diff 1,800,000 and "NOW". A
     * future hour has a negative diff and keeps the clock text.
     */
    fun showHour():String = WeatherUnitManager.createWeatherUnitManager().parseClock(localMills).let {
        val diff = getLocalCurrentTimeMills(gmtOffsetMills) - localMills
        if(diff <= DateUtils.HOUR_IN_MILLIS && diff > 0) "NOW" else {
            //24小时的要去除开头的0
            if (it.startsWith("0")) {
                it.substring(1, it.length)
            } else it
        }
    }
    /**
     * The temperature is converted by the unit manager before the degree sign is appended.
     */
    fun showTemp():String = WeatherUnitManager.createWeatherUnitManager().parseTemp(temperature).toString() + "\u00b0"
    fun showFeelTemperature():String = WeatherUnitManager.createWeatherUnitManager().parseTemp(realFeel).toString() + "\u00b0"
    fun showPressure():String = WeatherUnitManager.createWeatherUnitManager().parsePres(pressure) + WeatherUnitManager.createWeatherUnitManager().currentPresUnit()
    fun showPrecipitation():String = WeatherUnitManager.createWeatherUnitManager().parsePrec(precipitation) + WeatherUnitManager.createWeatherUnitManager().currentPrecUnit()
    /**
     * The wind direction comes first, then a space, then the converted speed and its unit.
     */
    fun showWindInfo():String = windDirection + " " + WeatherUnitManager.createWeatherUnitManager().parseWindSpeed(windSpeed) + WeatherUnitManager.createWeatherUnitManager().currentWindSpeedUnit()
    /**
     * At exactly one hour past, showHour still says "NOW" and this is false; only beyond one hour
     * is the entry old.
     */
    fun isOld() = (getLocalCurrentTimeMills(gmtOffsetMills) - localMills > DateUtils.HOUR_IN_MILLIS)
    fun getWeatherIconRes() = WeatherIconFactory.createSmallWeatherIconAdapter().getIconRes(weatherIconCode, true, isLight)
    fun getBigWeatherIconRes() = WeatherIconFactory.createWeatherIconAdapter().getIconRes(weatherIconCode, true, isLight)

    override fun describeContents(): Int { return 0 }

    /**
     * Fields must be written in the order the CREATOR reads them back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(observationTime)
        dest.writeInt(temperature)
        dest.writeString(txtShort)
        dest.writeInt(weatherIconCode)
        dest.writeInt(realFeel)
        dest.writeFloat(precipitation)
        dest.writeFloat(windSpeed)
        dest.writeString(windDirection)
        dest.writeInt(humidity)
        dest.writeFloat(pressure)
        dest.writeInt(probabilityOfPrecipitation)
        dest.writeInt(probabilityOfThunder)
        dest.writeFloat(dewPoint)
        dest.writeInt(uvIndex)
        dest.writeFloat(visibility)
        dest.writeInt(c)
        dest.writeString(upt)
        // Parcel has no boolean write here, so the flag is stored as 1 or 0 and read back as != 0.
        dest.writeInt(if (isLight) 1 else 0)
        dest.writeString(time)
        dest.writeLong(mills)

        dest.writeLong(localMills)
        dest.writeLong(gmtMills)
        dest.writeLong(gmtOffsetMills)
    }

    companion object CREATOR : Parcelable.Creator<Hour> {
        /**
         * Arguments are positional, so they map to constructor parameters by order alone. Each
         * readString()!! throws if a null string comes back.
         */
        override fun createFromParcel(parcel: Parcel): Hour {
            return Hour(
                parcel.readString()!!,
                parcel.readInt(),           // 温度
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),           // 体感温度
                parcel.readFloat(),         // 降水量
                parcel.readFloat(),         // 风速
                parcel.readString()!!,      // 风向
                parcel.readInt(),
                parcel.readFloat(),         // 压力
                parcel.readInt(),
                parcel.readInt(),
                parcel.readFloat(),
                parcel.readInt(),           // 紫外线指数
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<Hour?> { return arrayOfNulls(size) }
    }
}
