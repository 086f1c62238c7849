/*
 * Decides whether a runtime permission is actually usable by exercising it rather than asking the
 * system. accessPermissionReal dispatches on the permission string to one private probe, which
 * queries, writes to or registers against the matching provider or service and reports success.
 * Any exception thrown inside a probe becomes false, and a permission with no probe counts as
 * granted. Several read probes share isNumberIndexInfoIsNull, which on devices where
 * isSpecialApplyDevice() holds also treats an empty first row as denial. Write probes delete what
 * they insert, and sLocationGranted is file-wide state shared by the location probe and its
 * listener.
 */
@file:JvmName("ExecPermissionChecker")

package v3.arch.permissions

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.CallLog
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import android.text.TextUtils

import arch.talent.permissions.isMeizuPhone
import arch.talent.permissions.isOppoPhone
import arch.talent.permissions.isSpecialApplyDevice
import arch.talent.permissions.isXiaoMiPhone

import java.io.File
import java.io.IOException

/**
 * Reset to false at the start of every checkLocation call and set to true only by the listener's
 * onStatusChanged; checkLocation returns it only when none of its earlier branches returned.
 */
private var sLocationGranted : Boolean = false

/**
 * Returns the probe result for the permissions listed below; any other permission string falls
 * through the when to the final true, so unlisted permissions are reported as granted.
 */
@SuppressLint("MissingPermission")
fun accessPermissionReal(activity: Context, permission : String) : Boolean{
    // This catch is what turns a denied provider or service access, typically a SecurityException,
    // into false; the probes themselves mostly let exceptions escape.
    try{
        when(permission){
        // 手机信息
            Manifest.permission.READ_SMS ->{
                return checkReadSms(activity)
            }
            Manifest.permission.READ_CALENDAR ->{
                return checkReadCalendar(activity)
            }
            Manifest.permission.READ_CALL_LOG ->{
                return checkReadCallLog(activity)
            }
            // Fine and coarse location share one probe, so both get the same answer.
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION ->{
                return checkLocation(activity)
            }
            Manifest.permission.BODY_SENSORS ->{
                return checkBodySensors(activity)
            }
            Manifest.permission.READ_EXTERNAL_STORAGE ->{
                return checkReadStorage()
            }
            Manifest.permission.READ_PHONE_STATE ->{
                return checkReadPhoneState(activity)
            }
            // 写操作
            Manifest.permission.WRITE_CONTACTS->{
                return checkWriteContacts(activity)
            }
            Manifest.permission.WRITE_CALL_LOG->{
                return checkWriteCallLog(activity)
            }
            Manifest.permission.WRITE_EXTERNAL_STORAGE ->{
                return checkWriteStorage()
            }
            Manifest.permission.RECORD_AUDIO ->{
                return checkRecordAudio(activity)
            }
            Manifest.permission.READ_CONTACTS -> {
                return checkReadContacts(activity)
            }
        }
    }catch (e :Exception){
        return false
    }

    return true
}

/**
 * Records into a file in the app's ringtones external-files directory, stops at once and returns
 * the recorder's success flag; if getExternalFilesDir returns null, no recording is tried and the
 * result is false.
 */
private fun checkRecordAudio(activity: Context) : Boolean{
    val model = AudioRecordManager()
    val dir = activity.getExternalFilesDir(Environment.DIRECTORY_RINGTONES)
    if(dir != null){
        model.startRecord(dir.toString() + "/PermissionsDog.3gp")
        model.stopRecord()
        return model.success
    }
    return false
}

/**
 * Only whether the query returns a cursor matters: any non-null cursor, even one with no rows,
 * counts as granted, and null gives false.
 */
private fun checkReadCalendar(activity: Context) : Boolean{
    val calendarUri = Uri.parse("content://com.android.calendar/calendars")
    val contentResolver = activity.contentResolver
    val cursor = contentResolver.query(calendarUri, null, null, null, null)


    cursor?.let {
        cursor.close()
        return true
    }

    return false
}

/**
 * Inserts an incoming entry with number "1", then deletes every entry whose number is "1" and
 * returns true; a denial shows up as an exception from insert or delete, which
 * accessPermissionReal maps to false.
 */
private fun checkWriteCallLog(activity: Context): Boolean{
    val contentResolver = activity.contentResolver
    val values = ContentValues()
    values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE)
    values.put(CallLog.Calls.NUMBER, "1")
    values.put(CallLog.Calls.DATE, 20140808)
    values.put(CallLog.Calls.NEW, "0")

    contentResolver.insert(Uri.parse("content://call_log/calls"), values)
    contentResolver.delete(Uri.parse("content://call_log/calls"), CallLog.Calls.NUMBER + " = ?", arrayOf("1"))
    return true
}

/**
 * A non-null cursor means granted; where isSpecialApplyDevice() holds, an empty inbox or an empty
 * date in the first row also counts as denied.
 */
private fun checkReadSms(activity: Context) : Boolean{
    val SMS_INBOX = Uri.parse("content://sms/")
    val resolver = activity.contentResolver
    val cur = resolver.query(SMS_INBOX, null, null, null, null)
    if(cur != null){
        if (isSpecialApplyDevice()) {
            val indx_Date = cur.getColumnIndex("date")
            if (isNumberIndexInfoIsNull(cur, indx_Date)) {
                cur.close()
                return false
            }
        }
        cur.close()
        return true
    }
    return false
}

/**
 * Toggles a marker file in the public Pictures directory: if absent it is created and
 * createNewFile's result returned, otherwise it is deleted and delete's result returned, so
 * consecutive calls alternate; an IOException on create gives false.
 */
private fun checkWriteStorage(): Boolean{
    val file_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path
    val file_name = "PermissionsDog"
    val file = File(file_path, file_name)
    if (!file.exists()) {
        try {
            return file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    } else {
        return file.delete()
    }

    return false
}

/**
 * listFiles returns null when the directory cannot be listed (missing, not a directory or
 * unreadable), which gives false; an empty but readable directory gives true.
 */
private fun checkReadStorage(): Boolean{
    val file_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path
    val file = File(file_path)

    return !(file.listFiles() == null)
}

/**
 * An enabled GPS or network provider is taken as proof of permission at once; only when neither is
 * listed does the probe fall through to the listener registration or the shared flag.
 */
@SuppressLint("MissingPermission")
@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
private fun checkLocation(activity: Context): Boolean  {
    sLocationGranted = false
    // getProviders(true) lists only enabled providers, so a provider the user has switched off is
    // absent from it.
    val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    val providers = locationManager.getProviders(true)
    if (providers.contains(LocationManager.GPS_PROVIDER)) {
        return true
    }
    if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
        return true
    }
    // Registers a one-shot listener that removes itself on its first callback. Registering throws
    // without the permission, so getting past it means granted; the result does not wait for the
    // callback.
    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, object : LocationListener{
            override fun onLocationChanged(location: Location) {
                locationManager.removeUpdates(this)
            }

            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
                locationManager.removeUpdates(this)
                sLocationGranted = true
            }

            override fun onProviderEnabled(provider: String) {
                locationManager.removeUpdates(this)
            }

            override fun onProviderDisabled(provider: String) {
                locationManager.removeUpdates(this)
            }

        } )
        return true
    }
    return sLocationGranted
}

/**
 * Registers a listener that does nothing on the default accelerometer and unregisters it at once;
 * the result is true unless one of those calls throws.
 */
private fun checkBodySensors(activity: Context): Boolean {
    val listener = object : SensorEventListener{
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

        }

        override fun onSensorChanged(event: SensorEvent) {

        }
    }
    val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME)
    sensorManager.unregisterListener(listener, accelerometer)
    return true
}


/**
 * Reading the identifiers throws without the permission (mapped to false by the caller); with it,
 * an empty value also counts as denied. Which value must be non-empty depends on the device check:
 * subscriberId for isMeizuPhone(), deviceId for isXiaoMiPhone() or isOppoPhone(), and either one
 * elsewhere.
 */
private fun checkReadPhoneState(activity: Context): Boolean {
    val tm = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    if (isMeizuPhone()) {
        return !TextUtils.isEmpty(tm.subscriberId)
    } else if (isXiaoMiPhone() || isOppoPhone()) {
        return !TextUtils.isEmpty(tm.deviceId)
    } else {
        return (!TextUtils.isEmpty(tm.deviceId) || !TextUtils.isEmpty(tm.subscriberId))
    }
}

/**
 * Same pattern as the SMS probe, but the special-device check looks at the number column of the
 * first call-log row.
 */
private fun checkReadCallLog(activity: Context): Boolean {
    val CALL_URI = Uri.parse("content://call_log/calls")

    val cur = activity.contentResolver.query(CALL_URI, null, null, null, null)

    if (cur != null) {
        if (isSpecialApplyDevice()) {
            val indx_Number = cur.getColumnIndex("number")
            if (isNumberIndexInfoIsNull(cur, indx_Number)) {
                cur.close()
                return false
            }
        }
        cur.close()
        return true
    }
    return false
}

/**
 * Runs only when the contacts read probe passes, else returns false. It inserts an empty raw
 * contact and a structured-name row under a fixed marker name, then looks up raw contacts by that
 * display name to remove them again; it returns true once no step throws.
 */
private fun checkWriteContacts(activity: Context): Boolean  {
    if (checkReadContacts(activity)) {
        // 插入数据库会返回一个菜id，所以先要插入 一个空的，取到ID，再插入其他值。
        val values = ContentValues()
        val resolver = activity.contentResolver
        val uri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values)
        // parseId reads the trailing numeric path segment of the returned URI, e.g.
        // .../raw_contacts/42 gives 42.
        val id = ContentUris.parseId(uri)

        // The same ContentValues, still empty from the raw-contact insert, now carries the name
        // row tied to the new id.
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
        values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, id)
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "PermissionsDog")
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "PermissionsDog")

        resolver.insert(ContactsContract.Data.CONTENT_URI, values)

        val url = Uri.parse("content://com.android.contacts/raw_contacts")
        val rawContactResolver = activity.contentResolver
        val cursor = rawContactResolver.query(url, arrayOf(ContactsContract.Contacts._ID), ContactsContract.Contacts.DISPLAY_NAME + "=?",
                arrayOf("PermissionsDog"), null)

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The raw_contacts delete removes every raw contact with the marker name, but data
                // rows are cleared only for the first match's id.
                val raw_id : Int = cursor.getInt(0)
                rawContactResolver.delete(url,
                        ContactsContract.Contacts.DISPLAY_NAME + "=?",
                        arrayOf("PermissionsDog"))
                rawContactResolver.delete(
                        Uri.parse("content://com.android.contacts/data"),
                        ContactsContract.Contacts.Data.RAW_CONTACT_ID + "=?",
                        arrayOf(raw_id.toString() + ""))
            }
            cursor.close()
        }

        return true
    }
    return false
}

/**
 * Queries phone data rows; a non-null cursor means granted, and where isSpecialApplyDevice() holds
 * the data1 value of the first row must also be non-empty.
 */
private fun checkReadContacts(activity: Context): Boolean{
    val cur = activity.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)
    if(cur != null){
        if (isSpecialApplyDevice()) {
            val indx_Phone = cur.getColumnIndex("data1")
            if (isNumberIndexInfoIsNull(cur, indx_Phone)) {
                cur.close()
                return false
            }
        }
        cur.close()
        return true
    }

    return false
}

/**
 * Returns true when the cursor has no rows or the given column of its first row is empty. It
 * expects a fresh cursor positioned before the first row, so moveToNext lands on row 0; if that
 * move fails despite a positive count the result is false. A columnIndex of -1 (column absent)
 * makes getString throw, which accessPermissionReal maps to false.
 */
private fun isNumberIndexInfoIsNull(cur: Cursor, columnIndex: Int): Boolean {
    if (cur.getCount() > 0) {
        if (cur.moveToNext()) {
            return TextUtils.isEmpty(cur.getString(columnIndex))
        }
    } else {
        return true
    }
    return false
}
