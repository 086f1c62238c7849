/*
 * Sends the app's analytics events from one object. init builds user properties from app-usage
 * counts and an A/B value, applies them to the Firebase and Facebook event objects, and registers
 * both with StatisticalManager. Each public method maps a UI, widget or notification action to a
 * fixed event name, sometimes with a one-entry string map of parameters, and passes it to the
 * private sendEvent. sendEvent forwards the event to StatisticalManager.sendAllEvent with the
 * context from AppContext and writes a debug log line. Within this object the event objects are
 * registered only in init, so init has to run before events sent from here can reach them.
 */
package com.weather.widget.briefing.statistical

import android.content.Context

import com.renrafen.lib.appusage.AppUseInfo
import com.renrafen.lib.statistical.StatisticalManager
import com.renrafen.lib.statistical.facebook.FacebookEvent
import com.renrafen.lib.statistical.firebase.FirebaseEvent
import com.renrafen.lib.statistical.firebase.extra.DefaultEventController
import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.utils.ABTestHelper
import com.weather.widget.briefing.utils.Logs

import java.util.HashMap

/**
 * 统计简易封装
 */
object StatisticalWrapper {

    /**
     * These are the literal strings handed to sendEvent as event names, so changing one changes
     * the name that is sent for that action.
     */
    private const val EVENT_NAME_SEARCH_CITY = "search_city"
    private const val EVENT_NAME_SEARCH_CITY_HAS_RESULT = "search_city_has_result"
    private const val EVENT_NAME_ADD_WEATHER = "add_weather"
    private const val EVENT_NAME_ADD_WEATHER_HAS_RESULT = "add_weather_has_result"
    private const val EVENT_NAME_HOME_CITY_CLICK = "home_city_click"
    private const val EVENT_NAME_HOME_SETTING_CLICK = "home_setting_click"
    private const val EVENT_NAME_HOME_HOURLY_DETAILS_CLICK = "home_hourly_details_click"
    private const val EVENT_NAME_HOME_DAILY_DETAILS_CLICK = "home_daily_details_click"
    private const val EVENT_NAME_HOME_RADAR_DETAILS_CLICK = "home_radar_details_click"
    private const val EVENT_NAME_HOME_HOURLY_TAB_CLICK = "home_hourly_tab_click"
    private const val EVENT_NAME_HOME_DAILY_TAB_CLICK = "home_daily_tab_click"
    private const val EVENT_NAME_HOME_RADAR_TAB_CLICK = "home_radar_tab_click"
    private const val EVENT_NAME_HOME_HOURLY_TAB_DOUBLE_CLICK = "home_hourly_tab_double_click"
    private const val EVENT_NAME_HOME_DAILY_TAB_DOUBLE_CLICK = "home_daily_tab_double_click"
    private const val EVENT_NAME_HOME_TAB_DOUBLE_CLICK = "home_tab_double_click"
    private const val EVENT_NAME_CITY_ADD_CLICK = "city_add_click"
    private const val EVENT_NAME_CITY_DELETE_CLICK = "city_delete_click"
    private const val EVENT_NAME_CITY_CHANGE_CITY = "city_change_city"
    private const val EVENT_NAME_CITY_ADD_SUCCESS = "city_add_success"
    private const val EVENT_NAME_CITY_SEARCH_FAILED = "city_search_failed"
    private const val EVENT_NAME_CHANGE_THEME = "theme_change"
    /**
     * Despite the EVENT_NAME prefix, this is a parameter key; changeTheme stores themeValue under
     * it.
     */
    private const val EVENT_NAME_CHANGE_THEME_KEY = "theme_value"
    private const val EVENT_NAME_WIDGET_ADD_SUCCESS = "widget_add_success"
    private const val EVENT_NAME_WIDGET_CLICK_TIME = "widget_click_time"
    private const val EVENT_NAME_WIDGET_CLICK_DATE = "widget_click_date"
    private const val EVENT_NAME_WIDGET_CLICK_DAILY = "widget_click_daily"
    private const val EVENT_NAME_WIDGET_CLICK_OTHER = "widget_click_other"
    private const val EVENT_NAME_WIDGET_ADD = "widget_add_click"

    private const val EVENT_NAME_GUIDE_UPDATE_PV = "guide_update_pv"
    /**
     * Parameter key for guideUpdatePv; it has the same text as EVENT_KEY_COUNT, so guideUpdatePv
     * and guideClickAddLocation both carry their number under "count".
     */
    private const val EVENT_NAME_GUIDE_UPDATE_PV_KEY = "count"
    private const val EVENT_NAME_MAIN_PV = "main_pv"


    /**
     * Parameter keys; every parameterised method here puts exactly one of them in its map.
     */
    private const val EVENT_KEY_SEARCH_KEY = "search_key"
    private const val EVENT_KEY_SEARCH_WEATHER_LAT_LNG = "lat_lng"
    private const val EVENT_KEY_NOTIFICATION_NOTIFY_TYPE = "type"
    /**
     * Both notification events carry the caller's type string under the "type" key.
     */
    private const val EVENT_NOTIFICATION_CLICK = "notification_click"
    private const val EVENT_NOTIFICATION_NOTIFY = "notification_notify"

    private const val EVENT_KEY_COUNT = "count"

    /**
     * App id passed to FacebookEvent.init inside init.
     */
    private const val FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID"


    private const val EVENT_NAME_GUIDE_CITY_SHOW = "guide_city_show"
    private const val EVENT_NAME_GUIDE_CITY_ADD = "guide_city_add"
    private const val EVENT_NAME_HOME_DATA = "home_data"

    private const val EVENT_NAME_DAILY_MORE_CLICK = "daily_more_click"
    private const val EVENT_NAME_HOURLY_MORE_CLICK = "hourly_more_click"
    private const val EVENT_KEY_ACTION = "action"

    private const val EVENT_GUIDE_LOCATION_ADD_CLICK = "guide_location_add_click"

    private const val EVENT_KEY_DATA = "data"

    /**
     * Call once with a Context before sending events; the context is used for the user-property
     * updates, while later events use AppContext.context instead.
     */
    fun init(context: Context) {
        AppUseInfo.getInstance().let {
            // One properties map is built and shared by the Firebase and Facebook objects, so both
            // receive the same install_day, use_day and theme_test values.
            val properties = HashMap<String, String>()
            properties["install_day"] = it.installDayCount.toString()
            properties["use_day"] = it.useDayCount.toString()
            // Gives "b" only when ABTestHelper returns exactly "B_THEME"; any other value,
            // including null, gives "a".
            properties["theme_test"] = if (ABTestHelper.getABValue() == "B_THEME") "b" else "a"
            // Firebase is configured in this order: user properties, then an event controller,
            // then registration with StatisticalManager and its default type.
            FirebaseEvent.getInstance().apply {
                updateUserPropertys(context, properties)
                setDefaultEventController(object : DefaultEventController() {
                    // Returns true for any context and event name, so this controller filters out
                    // no events.
                    override fun needSend(context: Context?, eventName: String?): Boolean {
                        return true
                    }
                })
                StatisticalManager.getInstance().addEventAble(this)
                // Firebase event type
                StatisticalManager.getInstance().addDefaultType(FirebaseEvent.TYPE)
            }
            // The Facebook object is given its app id through init before its user properties are
            // updated and before it is registered.
            FacebookEvent.getInstance().apply {
                init(FACEBOOK_ID)
                updateUserProperties(context, properties)
                StatisticalManager.getInstance().addEventAble(this)
                // Facebook event type
                StatisticalManager.getInstance().addDefaultType(FacebookEvent.TYPE)
                // Called on the same singleton that apply is configuring, after it has been
                // registered.
                FacebookEvent.getInstance().sendAnalysisByDeepLink()
            }
            // use_day was read into properties before addUseDay runs, so the sent property holds
            // the value from before this call.
            it.addUseDay()
            it.startWork(arrayOf("daily_report"))
        }
    }

    /**
     * Every public method funnels through here; values defaults to null for events without
     * parameters.
     */
    private fun sendEvent(eventName: String, values: HashMap<String, String>? = null) {
        // A null map and an empty map both take the overload without parameters, as with mainPv.
        if (values == null || values.isEmpty()) {
            StatisticalManager.getInstance().sendAllEvent(AppContext.context, eventName)
            Logs.d("weatherEvent", "name-> $eventName")
        } else {
            StatisticalManager.getInstance().sendAllEvent(AppContext.context, eventName, values)
            // Builds the log text only; for {search_key=Paris} it logs "name->
            // search_city\tvalues-> search_key=Paris\t", with a trailing tab. With more than one
            // entry the order would follow HashMap iteration, but every caller here passes one
            // entry.
            var keyValue = ""
            for ((key, value) in values) {
                keyValue += "$key=$value\t"
            }
            Logs.d("weatherEvent", "name-> $eventName\tvalues-> $keyValue")
        }
    }

    /**
     * 搜索城市
     */
    fun searchCity(key: String) {
        // The search text is sent unchanged, whatever its length or content.
        sendEvent(EVENT_NAME_SEARCH_CITY, HashMap<String, String>().apply {
            put(EVENT_KEY_SEARCH_KEY, key)
        })
    }

    /**
     * 搜索城市有结果
     */
    fun searchCityHasResult(key: String) {
        sendEvent(EVENT_NAME_SEARCH_CITY_HAS_RESULT, HashMap<String, String>().apply {
            put(EVENT_KEY_SEARCH_KEY, key)
        })
    }

    /**
     * 添加天气
     */
    fun addWeather(lat: Float, lng: Float) {
        sendEvent(EVENT_NAME_ADD_WEATHER, HashMap<String, String>().apply {
            // Float string forms joined by a comma, e.g. 39.9f and 116.4f give "39.9,116.4".
            put(EVENT_KEY_SEARCH_WEATHER_LAT_LNG, "$lat,$lng")
        })
    }

    /**
     * 添加天气有结果
     */
    fun addWeatherHasResult(lat: Float, lng: Float) {
        // Same "lat,lng" value format as addWeather, so the two events can be matched on it.
        sendEvent(EVENT_NAME_ADD_WEATHER_HAS_RESULT, HashMap<String, String>().apply {
            put(EVENT_KEY_SEARCH_WEATHER_LAT_LNG, "$lat,$lng")
        })
    }

    /**
     * 点击切换城市
     */
    fun homeCityClick() {
        sendEvent(EVENT_NAME_HOME_CITY_CLICK)
    }

    /**
     * 点击设置界面
     */
    fun homeSettingClick() {
        sendEvent(EVENT_NAME_HOME_SETTING_CLICK)
    }

    /**
     * 点击逐小时详情
     */
    fun homeHourlyDetailClick() {
        sendEvent(EVENT_NAME_HOME_HOURLY_DETAILS_CLICK)
    }

    /**
     * 点击七日详情
     */
    fun homeDailyDetailClick() {
        sendEvent(EVENT_NAME_HOME_DAILY_DETAILS_CLICK)
    }

    /**
     * 点击雷达详情
     */
    fun homeRadarDetailClick() {
        sendEvent(EVENT_NAME_HOME_RADAR_DETAILS_CLICK)
    }

    /**
     * 首页-逐小时点击
     */
    fun homeHourlyTabClick() {
        sendEvent(EVENT_NAME_HOME_HOURLY_TAB_CLICK)
    }

    /**
     * 首页-七日点击
     */
    fun homeDailyTabClick() {
        sendEvent(EVENT_NAME_HOME_DAILY_TAB_CLICK)
    }

    /**
     * 首页-雷达观测点击
     */
    fun homeRadarTabClick() {
        sendEvent(EVENT_NAME_HOME_RADAR_TAB_CLICK)
    }

    /**
     * 首页-Tab多次点击
     */
    fun homeTabDoubleClick() {
        // Generic tab double-click event, sent separately from the hourly and daily ones below;
        // there is no radar double-click event.
        sendEvent(EVENT_NAME_HOME_TAB_DOUBLE_CLICK)
    }

    /**
     * 首页-逐小时Tab多次点击
     */
    fun homeHourlyTabDoubleClick() {
        sendEvent(EVENT_NAME_HOME_HOURLY_TAB_DOUBLE_CLICK)
    }

    /**
     * 首页-七日Tab多次点击
     */
    fun homeDailyTabDoubleClick() {
        sendEvent(EVENT_NAME_HOME_DAILY_TAB_DOUBLE_CLICK)
    }

    /**
     * 城市管理-点击添加城市
     */
    fun cityAddClick() {
        // The city-management events all send their name with no parameters.
        sendEvent(EVENT_NAME_CITY_ADD_CLICK)
    }

    /**
     * 城市管理-点击删除城市
     */
    fun cityDeleteClick() {
        sendEvent(EVENT_NAME_CITY_DELETE_CLICK)
    }

    /**
     * 城市管理-点击切换城市
     */
    fun cityChange() {
        sendEvent(EVENT_NAME_CITY_CHANGE_CITY)
    }

    /**
     * 城市管理-添加成功
     */
    fun cityAddSuccess() {
        sendEvent(EVENT_NAME_CITY_ADD_SUCCESS)
    }

    /**
     * 城市管理-搜索失败
     */
    fun citySearchFail() {
        sendEvent(EVENT_NAME_CITY_SEARCH_FAILED)
    }

    /**
     * 插件-添加成功
     */
    fun widgetAddSuccess() {
        // Sent on a successful widget add; widgetClickAdd sends the separate widget_add_click
        // event.
        sendEvent(EVENT_NAME_WIDGET_ADD_SUCCESS)
    }

    /**
     * 插件-点击时间
     */
    fun widgetClickTime() {
        sendEvent(EVENT_NAME_WIDGET_CLICK_TIME)
    }


    /**
     * 插件-点击日期
     */
    fun widgetClickDate() {
        sendEvent(EVENT_NAME_WIDGET_CLICK_DATE)
    }


    /**
     * 插件-点击七日预告
     */
    fun widgetClickDaily() {
        sendEvent(EVENT_NAME_WIDGET_CLICK_DAILY)
    }


    /**
     * 插件-点击空白区域
     */
    fun widgetClickHome() {
        // The method name says home but the event sent is widget_click_other.
        sendEvent(EVENT_NAME_WIDGET_CLICK_OTHER)
    }

    /**
     * 插件-添加插件
     */
    fun widgetClickAdd() {
        sendEvent(EVENT_NAME_WIDGET_ADD)
    }

    /**
     * 引导页-点击添加
     */
    fun guideClickAddLocation(count:Int) {
        // count is sent as a decimal string, e.g. 3 becomes "3".
        sendEvent(EVENT_GUIDE_LOCATION_ADD_CLICK, HashMap<String, String>().apply {
            put(EVENT_KEY_COUNT, count.toString())
        })
    }

    /**
     * 推送通知-Notification类型
     */
    fun notificationNotify(type: String) {
        sendEvent(EVENT_NOTIFICATION_NOTIFY, HashMap<String, String>().apply {
            put(EVENT_KEY_NOTIFICATION_NOTIFY_TYPE, type)
        })
    }

    /**
     * 推送通知-点击Notification类型
     */
    fun notificationClick(type: String) {
        // Uses the same "type" key as notificationNotify, so shown and clicked events for a type
        // share the parameter value.
        sendEvent(EVENT_NOTIFICATION_CLICK, HashMap<String, String>().apply {
            put(EVENT_KEY_NOTIFICATION_NOTIFY_TYPE, type)
        })
    }

    /**
     * 引导页-触发
     */
    fun guideUpdatePv(count: Int) {
        sendEvent(EVENT_NAME_GUIDE_UPDATE_PV, HashMap<String, String>().apply {
            // The key text is "count", the same as EVENT_KEY_COUNT.
            put(EVENT_NAME_GUIDE_UPDATE_PV_KEY, count.toString())
        })
    }

    /**
     * 天气详情页
     */
    fun mainPv() {
        // Sent with no parameters.
        sendEvent(EVENT_NAME_MAIN_PV)
    }

    /**
     * 切换主题
     */
    fun changeTheme(themeValue: String) {
        // themeValue is sent unchanged under theme_value.
        sendEvent(EVENT_NAME_CHANGE_THEME, HashMap<String, String>().apply {
            put(EVENT_NAME_CHANGE_THEME_KEY, themeValue)
        })
    }

    /**
     * 点击更多
     */
    fun moreClick(ifHourly:Boolean,ifTurnOn:Boolean) {
        // ifHourly picks the event name and ifTurnOn picks the action value; e.g. (true, false)
        // sends hourly_more_click with action=off, and (false, true) sends daily_more_click with
        // action=on.
        sendEvent(if(ifHourly) EVENT_NAME_HOURLY_MORE_CLICK else EVENT_NAME_DAILY_MORE_CLICK, HashMap<String, String>().apply {
            put(EVENT_KEY_ACTION, if(ifTurnOn) "on" else "off")
        })
    }

    /**
     * 引导界面显示
     */
    fun guideCityShow() {
        // Sent with no parameters, like guideCityAdd below.
        sendEvent(EVENT_NAME_GUIDE_CITY_SHOW)
    }

    /**
     * 引导界面-添加城市
     */
    fun guideCityAdd() {
        sendEvent(EVENT_NAME_GUIDE_CITY_ADD)
    }

    /**
     * 主界面天气数据
     */
    fun homeData(hasData: Boolean) {
        sendEvent(EVENT_NAME_HOME_DATA, HashMap<String, String>().apply {
            // The flag is encoded as "1" for true and "0" for false, not as "true"/"false".
            put(EVENT_KEY_DATA, if(hasData) "1" else "0")
        })
    }
}
