/*
 * Builds the SQLite layer for the two DAOs: createOpenHelper wires a RoomOpenHelper delegate that
 * creates, drops and opens the geo_location and CityWeather tables, and createInvalidationTracker
 * tells Room which tables to watch for change notifications. Each DAO is created lazily once per
 * database object and shares this database's open helper and transactions. clearAllTables empties
 * both tables inside one transaction, then compacts the file.
 */
package com.weather.widget.briefing.core;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.weather.widget.briefing.core.geo.GeoLocationDao;
import com.weather.widget.briefing.core.geo.GeoLocationDao_Impl;
import com.weather.widget.briefing.core.weather.db.CityWeatherDao;
import com.weather.widget.briefing.core.weather.db.CityWeatherDao_Impl;

import java.util.HashMap;
import java.util.Set;

/**
 * Room-backed implementation of NewWeatherDatabase, kept by hand as annotation processing does not
 * run here; Room finds it by name. The schema follows the entities GeoLocation and CityWeather at
 * version 3, and the schema check on open is not repeated here.
 */
public final class NewWeatherDatabase_Impl extends NewWeatherDatabase {
  /**
   * Volatile so the unsynchronized first check in geoLocationDao sees a fully built DAO written by
   * another thread.
   */
  private volatile GeoLocationDao _geoLocationDao;

  private volatile CityWeatherDao _cityWeatherDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 3 is compared with the stored database version; a mismatch goes through migrations
    // or, if allowed, dropAllTables then createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `geo_location` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cityName` TEXT NOT NULL, `longName` TEXT NOT NULL, `placeId` TEXT NOT NULL, `types` TEXT NOT NULL, `shownAddressName` TEXT NOT NULL, `source` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `json` TEXT NOT NULL, `inUse` INTEGER NOT NULL, `isPrimarily` INTEGER NOT NULL, `isLocateData` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `lang` TEXT NOT NULL)");
        // Two rows with the same lat, lng and lang conflict, so a second save of an identical
        // place and language cannot add a duplicate row.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_geo_location_lat_lng_lang` ON `geo_location` (`lat`, `lng`, `lang`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CityWeather` (`cityId` INTEGER NOT NULL, `geoLocation` TEXT, `weatherData` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the identity hash in Room's bookkeeping table; it is the same value passed to
        // RoomOpenHelper below, and both must stay in step.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c4b7e0a1d2f3485a9e6b1c0d7f2a3e58')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used only by destructive recreation; the bookkeeping table is left in place and
        // rewritten by createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `geo_location`");
        _db.execSQL("DROP TABLE IF EXISTS `CityWeather`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker is initialised, as the tracker works on this
        // open connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c4b7e0a1d2f3485a9e6b1c0d7f2a3e58", "c4b7e0a1d2f3485a9e6b1c0d7f2a3e58");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so only the two named tables are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "geo_location","CityWeather");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since deleting, checkpointing and vacuuming block on
    // disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `geo_location`");
      _db.execSQL("DELETE FROM `CityWeather`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, so the deletes reach the main file before
      // VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped while an outer transaction on this
      // connection is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public GeoLocationDao geoLocationDao() {
    if (_geoLocationDao != null) {
      return _geoLocationDao;
    } else {
      // Double-checked locking: only the first caller that finds the field null builds the DAO,
      // and later callers take the fast path above.
      synchronized(this) {
        if(_geoLocationDao == null) {
          _geoLocationDao = new GeoLocationDao_Impl(this);
        }
        return _geoLocationDao;
      }
    }
  }

  @Override
  public CityWeatherDao cityWeatherDao() {
    if (_cityWeatherDao != null) {
      return _cityWeatherDao;
    } else {
      synchronized(this) {
        if(_cityWeatherDao == null) {
          _cityWeatherDao = new CityWeatherDao_Impl(this);
        }
        return _cityWeatherDao;
      }
    }
  }
}
