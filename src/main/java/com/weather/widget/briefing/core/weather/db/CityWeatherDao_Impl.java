/*
 * Maps CityWeather objects to rows of the CityWeather table and back. Writes go through the
 * insertion adapter, which turns the two object columns into text with CityWeatherConverters;
 * reads go through readCityWeather, which reverses that conversion. Each write wraps its statement
 * in a transaction of the shared RoomDatabase, and each read borrows a pooled RoomSQLiteQuery that
 * is released once its cursor is closed. The suspend-style methods delegate to their Sync forms
 * where one exists.
 */
package com.weather.widget.briefing.core.weather.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weather.widget.briefing.core.geo.GeoLocation;
import com.weather.widget.briefing.core.weather.weatherdata.WeatherData;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-backed implementation of CityWeatherDao, written by hand in the generated style. The
 * geoLocation and weatherData columns are JSON text made by CityWeatherConverters. room-ktx is not
 * available, so each suspend method runs its body on the calling thread and returns the value
 * directly instead of suspending; callers keep it off the main thread.
 */
public final class CityWeatherDao_Impl implements CityWeatherDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused; Room caches its compiled statement, so binding order
   * must follow the column list in createQuery.
   */
  private final EntityInsertionAdapter<CityWeather> __insertionAdapterOfCityWeather;

  private final CityWeatherConverters __cityWeatherConverters = new CityWeatherConverters();

  private final EntityDeletionOrUpdateAdapter<CityWeather> __deletionAdapterOfCityWeather;

  public CityWeatherDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCityWeather = new EntityInsertionAdapter<CityWeather>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is stored as NULL, so SQLite assigns the next row id.
        return "INSERT OR REPLACE INTO `CityWeather` (`cityId`,`geoLocation`,`weatherData`,`id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CityWeather value) {
        stmt.bindLong(1, value.getCityId());
        final String _tmp;
        _tmp = __cityWeatherConverters.geoLocation2String(value.getGeoLocation());
        // A converter result of null stores SQL NULL, which the nullable geoLocation column
        // allows.
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __cityWeatherConverters.weatherData2String(value.getWeatherData());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        // Bound to the fourth placeholder, where nullif turns 0 into NULL.
        stmt.bindLong(4, value.getId());
      }
    };
    // Deletion is keyed by id alone, so cityId and the JSON columns of the passed record play no
    // part.
    this.__deletionAdapterOfCityWeather = new EntityDeletionOrUpdateAdapter<CityWeather>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CityWeather` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CityWeather value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public Object save(final CityWeather data, final Continuation<? super Long> p1) {
    return saveSync(data);
  }

  @Override
  public long saveSync(final CityWeather data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the inserted or replaced row.
      long _result = __insertionAdapterOfCityWeather.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteWeather(final CityWeather data) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Matched by the primary key id only; a record whose id was never set removes nothing.
      _total +=__deletionAdapterOfCityWeather.handle(data);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object saveSeveral(final List<CityWeather> dataList, final Continuation<? super Unit> p1) {
    // All rows go in one transaction: if any insert throws, setTransactionSuccessful is never
    // reached and endTransaction rolls every row back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCityWeather.insert(dataList);
      __db.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object getByCityId(final long cityId, final Continuation<? super CityWeather> p1) {
    return getByCityIdSync(cityId);
  }

  @Override
  public CityWeather getByCityIdSync(final long cityId) {
    // Several rows may share a cityId, as the table has no unique constraint on it; ordering by id
    // descending picks the most recently inserted one, and null comes back when none exists.
    final String _sql = "SELECT * FROM CityWeather WHERE cityId =? order by id desc limit 1";
    // Taken from Room's statement pool; the finally block releases it after the cursor closes, so
    // it is returned even when reading throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cityId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final CityWeather _result;
      if(_cursor.moveToFirst()) {
        _result = readCityWeather(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CityWeather> getByCityIdsSync(final List<Long> cityIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM CityWeather WHERE cityId IN (");
    final int _inputSize = cityIds.size();
    // One placeholder per list element: for [3, 5] the clause reads IN (?,?) and the loop binds 3
    // to index 1 and 5 to index 2.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") order by id desc limit 1");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : cityIds) {
      if (_item == null) {
        // A null element binds SQL NULL, which IN never matches, so it adds no rows.
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<CityWeather> _result = new ArrayList<CityWeather>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(readCityWeather(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object getByCityIds(final List<Long> cityIds, final Continuation<? super List<CityWeather>> p1) {
    return getByCityIdsSync(cityIds);
  }

  /**
   * Reads the row under the cursor; both JSON columns go back through CityWeatherConverters.
   */
  private CityWeather readCityWeather(final Cursor _cursor) {
    // Throws when a column is missing from the result, which cannot happen with SELECT * on this
    // table.
    final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "cityId");
    final int _cursorIndexOfGeoLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "geoLocation");
    final int _cursorIndexOfWeatherData = CursorUtil.getColumnIndexOrThrow(_cursor, "weatherData");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final long _tmpCityId;
    _tmpCityId = _cursor.getLong(_cursorIndexOfCityId);
    final GeoLocation _tmpGeoLocation;
    final String _tmp;
    _tmp = _cursor.getString(_cursorIndexOfGeoLocation);
    _tmpGeoLocation = __cityWeatherConverters.string2GeoLocation(_tmp);
    final WeatherData _tmpWeatherData;
    final String _tmp_1;
    _tmp_1 = _cursor.getString(_cursorIndexOfWeatherData);
    _tmpWeatherData = __cityWeatherConverters.string2WeatherData(_tmp_1);
    final CityWeather _item = new CityWeather(_tmpCityId,_tmpGeoLocation,_tmpWeatherData);
    // The id is set after construction because the constructor takes only cityId and the two
    // converted values.
    _item.setId(_cursor.getLong(_cursorIndexOfId));
    return _item;
  }
}
