/*
 * Keeps an ongoing weather notification alive as a service and sends one-off alerts when the next
 * hour brings precipitation or a temperature swing. The service is its own LifecycleOwner and
 * moves its registry through create, start, resume, pause and destroy from the service callbacks,
 * so its LiveData observers deliver only while started. A Timer ticks every minute on its own
 * thread. Each tick runs the alert check, then redraws the notification from the cached
 * primary-city weather, or, after the first app launch, loads that weather in a main-scope
 * coroutine. Weather-manager callbacks keep the cache current, and alerts reach the main thread
 * through a LiveData whose observer builds the notification.
 */
package com.weather.widget.briefing.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.text.format.DateUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.IWeatherManager
import com.weather.widget.briefing.core.WeatherManagerFactory
import com.weather.widget.briefing.core.weather.WeatherUnitManager
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.core.weather.weatherdata.Hour
import com.weather.widget.briefing.statistical.StatisticalWrapper
import com.weather.widget.briefing.utils.Logs
import com.weather.widget.briefing.utils.PreferenceManager
import com.weather.widget.briefing.utils.getLocalCurrentTimeMills
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 常驻状态栏服务
 */
class NewWeatherService : Service() ,LifecycleOwner,IWeatherManager.CityWeatherListener ,CoroutineScope by MainScope(){
    
    /** 天气管理类*/
    private val weatherManager = WeatherManagerFactory.createWeatherManagerFactory()
    
    /**
     * Holds the state the LiveData observers in onCreate check; they deliver values only after
     * ON_START has been handled in onStartCommand.
     */
    private val mLifecycleRegistry = LifecycleRegistry(this)
    /** 天气状态数据*/
    private var mCityWeather:CityWeather? = null
    
    //定时器
    private val timer = Timer()

    /**
     * Set on the main thread from coroutines the Timer thread launches, one per value, so the
     * observer posts both alerts of one check (postValue would keep only the last).
     */
    private val suddenNotificationLiveData = MutableLiveData<NotificationContent>()
    
    override fun getLifecycle(): Lifecycle {
        return mLifecycleRegistry
    }
    
    /**
     * Binding moves the lifecycle to RESUMED, and onUnbind moves it back to STARTED, so a started
     * service's observers stay active. The returned binder has no methods, so it only keeps the
     * connection alive.
     */
    override fun onBind(intent: Intent): IBinder {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        //返回一个binder
        return WeatherBinder()
    }

    override fun onCreate() {
        super.onCreate()
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        //定时器
        timer.schedule(object : TimerTask() {
            // Runs on the Timer thread, first at once and then every minute; the alert check reads
            // the same cached weather before the redraw below.
            override fun run() {
                //每分钟检查一次是否有天气突变
                checkWeatherSudden()

                // 每分钟刷新一次通知栏
                if (mCityWeather != null){
                    //有天气数据就先用来更新通知栏
                    mCityWeather?.let {
                        //每分钟都更新一次ui
                        Logs.d("NewWeatherService", "refresh per minute")
                        WeatherNotificationManager.liveNotification(this@NewWeatherService, it)
                    }
                }else if (!isFirstOpen()) {
                    // 在 run 地方，我们需要启动一个新的协程来进行异步操作
                    // 但前提是，只在非首次打开时才强制刷新
                    launch {
                        // Loaded in a MainScope coroutine, so the result is stored and shown on
                        // the main thread; while the cache stays null, every tick starts another
                        // load.
                        val cityWeather = weatherManager.getPrimaryCityWeather()
                        Logs.d("NewWeatherService", "refresh per minute by force")
                        updateNotification(cityWeather)
                    }
                }
            }
        },0,DateUtils.MINUTE_IN_MILLIS)
        //先创建一个空的通知栏
        WeatherNotificationManager.liveNotification(this,null)
        
        // Registered after the timer is scheduled; the callbacks below keep mCityWeather current
        // and post per-city notifications.
        weatherManager.addCityWeatherListener(this)
        
        //监听时钟变化
        WeatherUnitManager.createWeatherUnitManager().clockUnitLiveData
            .observe(this, object : Observer<String>{
                // Delivers the current value once the lifecycle reaches STARTED, then each change;
                // nothing is redrawn until weather is cached.
                override fun onChanged(t: String?) {
                    //时钟单位变化时刷新通知
                    mCityWeather?.let {
                        //通知也只需要立即更新一次
                        WeatherNotificationManager.liveNotification(this@NewWeatherService,it)
                    }
                }
            })
        //监听温度变化
        WeatherUnitManager.createWeatherUnitManager().tempUnitLiveData
            .observe(this, object : Observer<String>{
                // Like the clock observer, it redraws with the cached weather so the new unit
                // shows at once.
                override fun onChanged(t: String?) {
                    //温度单位变化时刷新通知
                    mCityWeather?.let {
                        //通知也只需要立即更新一次
                        WeatherNotificationManager.liveNotification(this@NewWeatherService,it)
                    }
                }
            })
        //监听突发天气变化，发送通知
        suddenNotificationLiveData.observe(this, object : Observer<NotificationContent>{
            // The content field (the alert text) goes in as the notification content and the title
            // field (the city name) as its title; each alert kind has its own notification ID.
            override fun onChanged(t: NotificationContent) {
                    WeatherNotificationManager.createNotification(
                        this@NewWeatherService,
                        t.title,
                        t.content,
                        t.notificationId
                    )
            }
        })
    }

    /**
     * Every start command redraws with whatever is cached, possibly null, before any load
     * finishes.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        //服务启动后每次都重新刷新下通知
        WeatherNotificationManager.liveNotification(this,mCityWeather)
        
        // Reaching STARTED here is what lets the unit and alert observers deliver; before the
        // first start command they stay inactive.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)

        // 在 onStartCommand 地方，我们需要启动一个新的协程来进行异步操作
        // 但前提是，只在非首次打开时才强制刷新
        if (!isFirstOpen()) {
            launch {
                val cityWeather = weatherManager.getPrimaryCityWeather()
                updateNotification(cityWeather)
            }
        }
        
        // Keeps the Service default restart mode.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 检查是否是首次打开应用
     */
    private fun isFirstOpen(): Boolean {
        // Reads first_open with a default of true, and a null result also counts as first open, so
        // no load starts until the flag is stored as false.
        return PreferenceManager.getInstance(this).getBoolean("first_open",true) ?: true
    }
    
    /**
     * 保存天气数据并更新通知栏
     */
    private fun updateNotification(cityWeather: CityWeather){
        // Called on the main thread by coroutines and callbacks, and on the Timer thread through
        // checkWeatherSudden; the cache is replaced before the redraw.
        mCityWeather = cityWeather
        Logs.d("NewWeatherService","updateNotification")
        WeatherNotificationManager.liveNotification(this,mCityWeather)
    }

    override fun onDestroy() {
        // ON_DESTROY also detaches every observer tied to this owner; the clock observers are
        // removed explicitly as well.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        WeatherUnitManager.createWeatherUnitManager().clockUnitLiveData.removeObservers(this)
        weatherManager.removeCityWeatherListener(this)
        //取消协程并停止定时器
        cancel()
        // cancel() above drops coroutines that have not run yet, so no alert or cache update lands
        // after destroy; cancelling the timer ends the minute ticks.
        timer.cancel()
        super.onDestroy()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        return super.onUnbind(intent)
    }
    /**城市天气更新时回调*/
    override fun onCityWeatherUpdate(cityWeather: CityWeather) {
        //检查天气可用性
        if (cityWeather.canUse()){
            //更新通知
            WeatherNotificationManager.doNotification(this,cityWeather)
        }

    }
    /**主城市天气更新时回调*/
    override fun onPrimaryCityWeatherUpdate(cityWeather: CityWeather) {
        // Only the primary city feeds the cache used by the ticks and the alert check.
        updateNotification(cityWeather)
    }
    /**城市天气列表刷新时回调*/
    override fun onCityWeatherListRefresh(cityWeathers: List<CityWeather>) {
        // Each usable city in the list gets its own doNotification call; unusable ones are
        // skipped, and an empty list does nothing.
        for (it in cityWeathers){
            //检查天气可用性
            if (it.canUse()){
                //更新通知
                WeatherNotificationManager.doNotification(this,it)
            }
        }
    }
    /**新增城市时回调*/
    override fun onCityWeatherAdded(cityWeather: CityWeather) {

    }
    /**
     * Adding or deleting a city leaves the cache and notification alone; only a primary-city
     * update replaces them.
     */
    override fun onCityWeatherDelete(cityWeather: CityWeather) {

    }

    class WeatherBinder : Binder()

    /**
     *检查天气突变，发送通知
     */
    private fun checkWeatherSudden(){
        /**
         * Does nothing until weather is cached, so the first alert check can only follow a load or
         * a callback.
         */
        mCityWeather?.let {weather ->
            //更新下天气
            updateNotification(weather)
            // Millis from getLocalCurrentTimeMills with the forecast GMT offset (0 when missing),
            // read back through a Calendar in the default zone, the same zone used for the
            // forecast hours below.
            val timeMills = getLocalCurrentTimeMills(weather.weatherData?.gmtOffsetMills?:0)
            //获取本地时间
            val cl = Calendar.getInstance()
            cl.timeInMillis = timeMills
            // Only minute 0 passes the check below, so with ticks one minute apart the alerts are
            // evaluated about once per hour.
            val hour = cl.get(Calendar.HOUR_OF_DAY)
            val minute = cl.get(Calendar.MINUTE)
            //每个小时的第一分钟开始检查
            if (minute < 1){
                Logs.d("NewWeatherService","checkWeatherSudden")
                //寻找当前小时和下一小时天气
                var curHourWeather:Hour? = null
                var nextHourWeather:Hour? = null
                val hours = weather.weatherData?.hourForecast
                hours?.forEach {
                    // Matches by hour of day only, so the last entry with that hour wins whatever
                    // its day; at hour 23 the next hour is (23 + 1) % 24 = 0.
                    val forecastHour = Date(it.localMills).hours
                    if (forecastHour == hour) curHourWeather = it
                    if (forecastHour == (hour + 1) % 24) nextHourWeather = it
                }
                Logs.d("NewWeatherService","curHourWeather = ${curHourWeather?.showTemp()},${curHourWeather?.showHour()}")
                // The precipitation alert needs the current hour outside and the next hour inside
                // the five icons wic_snow, wic_rain, wic_thunder, wic_hail and wic_sleet; for
                // example clear now and rain next alerts, rain now and snow next does not.
                Logs.d("NewWeatherService","nextHourWeather = ${nextHourWeather?.showTemp()},${nextHourWeather?.showHour()}")
                //没有就先算了
                if (curHourWeather == null || nextHourWeather == null) return
                //下一小时有雨雪等天气时发送通知
                if ((curHourWeather!!.getBigWeatherIconRes() != R.drawable.wic_snow
                        && curHourWeather!!.getBigWeatherIconRes() != R.drawable.wic_rain
                        && curHourWeather!!.getBigWeatherIconRes() != R.drawable.wic_thunder
                        && curHourWeather!!.getBigWeatherIconRes() != R.drawable.wic_hail
                        && curHourWeather!!.getBigWeatherIconRes() != R.drawable.wic_sleet)
                        && (nextHourWeather!!.getBigWeatherIconRes() == R.drawable.wic_snow
                        || nextHourWeather!!.getBigWeatherIconRes() == R.drawable.wic_rain
                        || nextHourWeather!!.getBigWeatherIconRes() == R.drawable.wic_thunder
                        || nextHourWeather!!.getBigWeatherIconRes() == R.drawable.wic_hail
                        || nextHourWeather!!.getBigWeatherIconRes() == R.drawable.wic_sleet)){
                    //要下雨
                    Logs.d("NewWeatherService","接下来一小时后将会发生降雨")
                    //要下雨了，准备通知栏显示
                    var weatherName = when(nextHourWeather!!.getBigWeatherIconRes()){
                        // Maps the next hour's icon to its precipitation name, falling back to the
                        // rain string for any other icon.
                        R.drawable.wic_snow -> resources.getString(R.string.snow)
                        R.drawable.wic_rain -> resources.getString(R.string.rain)
                        R.drawable.wic_thunder -> resources.getString(R.string.thunder)
                        R.drawable.wic_hail -> resources.getString(R.string.hail)
                        R.drawable.wic_sleet -> resources.getString(R.string.sleet)
                        else -> resources.getString(R.string.rain)
                    }
                    weatherName += " "+ resources.getString(R.string.in_one_hour)
                    // A missing location or city name becomes the text null through toString.
                    val cityName = weather.geoLocation?.cityName.toString()
                    StatisticalWrapper.notificationNotify("bad_weather")
                    // Set inside a main-scope coroutine because LiveData.value must be set on the
                    // main thread and this runs on the Timer thread.
                    launch { suddenNotificationLiveData.value = NotificationContent(
                        weatherName,cityName,WeatherNotificationManager.WEATHER_NOTIFICATION_ID_WARN_SUDDEN) }
                }
                //判断下有没有温度变化超过3
                if (Math.abs(curHourWeather!!.temperature - nextHourWeather!!.temperature) > 3){
                    //温度变化超过3度啦
                    Logs.d("NewWeatherService","接下来气温变化将超过3度")
                    // The difference is printed as a whole number in the chosen unit, for example
                    // cur 10 and next 15 gives 5, or 9 in Fahrenheit.
                    var temp = Math.abs(WeatherUnitManager.createWeatherUnitManager().parseTemp(curHourWeather!!.temperature) - WeatherUnitManager.createWeatherUnitManager().parseTemp(nextHourWeather!!.temperature)).toString()
                    // The threshold compares raw temperatures strictly, so 10 to 14 alerts and 10
                    // to 13 does not; a negative current minus next means rising, otherwise
                    // dropping.
                    var downOrUp = if (curHourWeather!!.temperature - nextHourWeather!!.temperature < 0) resources.getString(R.string.rises_by)
                            else resources.getString(R.string.drops_by)
                    // Joins four resource strings and the number with single spaces.
                    temp = resources.getString(R.string.the_temperature) + " " + downOrUp + " " + temp + " " + resources.getString(R.string.degrees_in_one_hour)
                    val cityName = weather.geoLocation?.cityName.toString()
                    StatisticalWrapper.notificationNotify("temperature")
                    // Both alerts can come from one check; the separate ID keeps the temperature
                    // alert from replacing the precipitation alert.
                    launch { suddenNotificationLiveData.value = NotificationContent(
                        temp,cityName,WeatherNotificationManager.WEATHER_NOTIFICATION_ID_WARN_SUDDEN_TEMP) }
                }
            }
        }

    }
}
