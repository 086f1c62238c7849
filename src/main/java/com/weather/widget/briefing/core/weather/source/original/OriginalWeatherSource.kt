/*
 * Requests weather for a coordinate, parses the JSON with Gson into OriginalResult and converts it
 * to WeatherData. When that succeeds, it makes a second request for air quality and attaches the
 * result to the current conditions. An empty weather response, a parse or conversion exception, or
 * a rejected result gives null. A failed AQI request only leaves aqi unset and does not drop the
 * weather.
 */
package com.weather.widget.briefing.core.weather.source.original

import com.renrafen.lib.config.GlobalConfig
import com.renrafen.lib.net.Method
import com.renrafen.lib.net.NetManager
import com.renrafen.lib.net.Params
import com.google.gson.Gson
import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.core.weather.source.WeatherSource
import com.weather.widget.briefing.core.weather.weatherdata.Aqi
import com.weather.widget.briefing.core.weather.weatherdata.WeatherData
import com.weather.widget.briefing.utils.Logs

class OriginalWeatherSource : WeatherSource {
    companion object {
        /**
         * Both URLs are built once, when the companion object is first initialized.
         */
        private val WEATHER_URL = GlobalConfig.getInstance().domainConfig.getDomainUrl(6) + "/api/v1/weather"
        private val AQI_URL = GlobalConfig.getInstance().domainConfig.getDomainUrl(7) + "/query.php"
    }

    override fun generateWeatherData(latitude: Float, longitude: Float, languageCode: String?, lId: Long): WeatherData? {
        val parameter = Params.create()
        // -999 means there is no location id, so the lid parameter is left out.
        if (lId != -999L) {
            parameter.set("lid", lId.toString() + "")
        }
        parameter.set("lat", latitude.toString())
        parameter.set("lon", longitude.toString())
        // A null languageCode falls back to the device locale's language.
        parameter.set("lang", languageCode ?: AppContext.context.resources.configuration.locale.language)
        parameter.set("warning", "1")
        val result = NetManager.getInstance().fastRequestString(AppContext.context, WEATHER_URL, Method.GET, null, parameter)
        return if (!result.isNullOrEmpty()) {
            conversionWeatherData(latitude, longitude, result)
        } else {
            Logs.d(this, "request weather data fail")
            null
        }
    }

    private fun conversionWeatherData(latitude: Float, longitude: Float, result: String?): WeatherData? {
        try {
            // An exception from malformed JSON or from conversion, such as a bad weather code, is
            // caught below, logged with the raw response, and gives null.
            val weatherData = Gson().fromJson<OriginalResult>(result, OriginalResult::class.java).converterWeatherData()
            if (weatherData != null) {
                // Air quality is requested only after the weather has converted successfully.
                val aqi = requestAqiData(latitude, longitude)
                if (aqi != null) {
                    weatherData.currentConditions.aqi = aqi
                }
                return weatherData
            }
        } catch (e: Exception) {
            Logs.w(this, "parsing weather json error -> $result", e)
        }

        return null
    }

    private fun requestAqiData(latitude: Float, longitude: Float): Aqi? {
        val parameters = Params.create("lat", latitude.toString(), "lng", longitude.toString())

        val result = NetManager.getInstance().fastRequestString(AppContext.context, AQI_URL, Method.GET, null, parameters)
        if (result.isNullOrEmpty()) {
            Logs.d(this, "request weather aqi fail")
            return null
        }
        try {
            // A parse failure here is logged and gives null, which the caller treats as no AQI.
            return Gson().fromJson<AqiResult>(result, AqiResult::class.java).converterAqi()
        } catch (e: Exception) {
            Logs.w(this, "parsing aqi json error", e)
        }
        return null
    }
}
