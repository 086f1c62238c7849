/*
 * Stores and reads GeoLocation rows in the geo_location SQLite table through a RoomDatabase. The
 * constructor builds three reusable statement holders: an insert, an update and a flag-clearing
 * update. The write methods run those holders inside a transaction. Each read method fills a
 * pooled RoomSQLiteQuery and runs it. It then copies cursor columns into GeoLocation objects,
 * finding each column by name, and closes the cursor and releases the query in a finally block.
 * The inUse, isPrimarily and isLocateData flags are stored as 1 or 0, and the lookups that select
 * primary, located or in-use rows filter on those integers.
 */
package com.weather.widget.briefing.core.geo;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements GeoLocationDao with blocking calls. Every method first calls
 * assertNotSuspendingTransaction before touching the database, so each result is ready when the
 * method returns.
 */
public final class GeoLocationDao_Impl implements GeoLocationDao {
  /**
   * Database that every statement runs against; its begin, mark-successful and end transaction
   * calls wrap each write below.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR REPLACE statement used by save; created once and shared by all
   * calls.
   */
  private final EntityInsertionAdapter<GeoLocation> __insertionAdapterOfGeoLocation;

  /**
   * Binds a whole GeoLocation into the UPDATE used by updateGeo, keyed on the object's id.
   */
  private final EntityDeletionOrUpdateAdapter<GeoLocation> __updateAdapterOfGeoLocation;

  /**
   * Holds the flag-clearing UPDATE; each call to removePrimarily acquires it and hands it back
   * when done.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemovePrimarily;

  public GeoLocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGeoLocation = new EntityInsertionAdapter<GeoLocation>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an object whose id is still 0 is inserted
        // under a key chosen by SQLite. A nonzero id that matches an existing row makes OR REPLACE
        // delete that row and insert this one in its place. The sixteen placeholders follow the
        // column list in order.
        return "INSERT OR REPLACE INTO `geo_location` (`id`,`cityName`,`longName`,`placeId`,`types`,`shownAddressName`,`source`,`createTime`,`updateTime`,`json`,`inUse`,`isPrimarily`,`isLocateData`,`lat`,`lng`,`lang`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GeoLocation value) {
        // Binding index n fills the n-th placeholder, so the bind order here must stay in step
        // with the column list in createQuery: id first, lang last.
        stmt.bindLong(1, value.getId());
        // Nullable text columns are bound with bindNull when the getter returns null, so
        // bindString never receives a null value.
        if (value.getCityName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCityName());
        }
        if (value.getLongName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLongName());
        }
        if (value.getPlaceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPlaceId());
        }
        if (value.getTypes() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTypes());
        }
        if (value.getShownAddressName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getShownAddressName());
        }
        if (value.getSource() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSource());
        }
        // The two timestamps are primitive longs and are always bound as values, never as NULL.
        stmt.bindLong(8, value.getCreateTime());
        stmt.bindLong(9, value.getUpdateTime());
        if (value.getJson() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getJson());
        }
        // Each boolean is stored as 1 for true and 0 for false. The read queries in this class
        // compare these columns to 1 or 0, so any other encoding would stop rows from matching.
        final int _tmp;
        _tmp = value.getInUse() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isPrimarily() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isLocateData() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        // Latitude and longitude are bound as doubles. findByLatLng does arithmetic on these
        // columns, so they must stay numeric.
        stmt.bindDouble(14, value.getLat());
        stmt.bindDouble(15, value.getLng());
        // lang may be stored as NULL. A NULL lang can never satisfy the lang = ? test in
        // findByLatLng.
        if (value.getLang() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getLang());
        }
      }
    };
    // Update adapter used by updateGeo. It writes every column of the passed object over the row
    // that has the same id.
    this.__updateAdapterOfGeoLocation = new EntityDeletionOrUpdateAdapter<GeoLocation>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops the statement on a constraint conflict instead of replacing rows. If no
        // row has the given id, zero rows change and no error is raised.
        return "UPDATE OR ABORT `geo_location` SET `id` = ?,`cityName` = ?,`longName` = ?,`placeId` = ?,`types` = ?,`shownAddressName` = ?,`source` = ?,`createTime` = ?,`updateTime` = ?,`json` = ?,`inUse` = ?,`isPrimarily` = ?,`isLocateData` = ?,`lat` = ?,`lng` = ?,`lang` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GeoLocation value) {
        // Placeholders 1 to 16 follow the same order and null handling as the insert binding
        // above, so a change to the columns must be made in both places.
        stmt.bindLong(1, value.getId());
        if (value.getCityName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCityName());
        }
        if (value.getLongName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLongName());
        }
        if (value.getPlaceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPlaceId());
        }
        if (value.getTypes() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTypes());
        }
        if (value.getShownAddressName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getShownAddressName());
        }
        if (value.getSource() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSource());
        }
        stmt.bindLong(8, value.getCreateTime());
        stmt.bindLong(9, value.getUpdateTime());
        if (value.getJson() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getJson());
        }
        final int _tmp;
        _tmp = value.getInUse() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isPrimarily() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isLocateData() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        stmt.bindDouble(14, value.getLat());
        stmt.bindDouble(15, value.getLng());
        if (value.getLang() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getLang());
        }
        // Placeholder 17 is the WHERE id. It gets the same id as placeholder 1, so the row keeps
        // its key while all other columns are overwritten.
        stmt.bindLong(17, value.getId());
      }
    };
    // Shared statement with no placeholders. Acquiring it hands back a compiled statement that
    // later calls can reuse.
    this.__preparedStmtOfRemovePrimarily = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in the table gets isPrimarily = 0, whatever its
        // other flags are.
        final String _query = "UPDATE geo_location SET isPrimarily = 0";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces the row and returns the row id that SQLite reports for the inserted row.
   * For an object with id 0, this is the id it was just given.
   */
  @Override
  public long save(final GeoLocation geo) {
    // Room's check that this blocking call is not being made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped. endTransaction then rolls back,
      // and the exception reaches the caller.
      long _result = __insertionAdapterOfGeoLocation.insertAndReturnId(geo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both the success path and the failure path, so the transaction opened above is
      // always closed.
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the row that has geo's id with all of geo's fields. The number of affected rows
   * from handle is discarded, so updating an id that is not stored passes silently.
   */
  @Override
  public void updateGeo(final GeoLocation geo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfGeoLocation.handle(geo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Clears the isPrimarily flag on every row in one transaction.
   */
  @Override
  public void removePrimarily() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after it ends. The
    // finally block returns it to the shared holder even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemovePrimarily.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemovePrimarily.release(_stmt);
    }
  }

  /**
   * Returns at most one cached row, and only if that row is closest to (lat, lng) on both axes at
   * once. Its offset on each axis must also be strictly below range, its updateTime must be
   * strictly greater than the argument, and its lang must equal lang. If none qualifies, the
   * method returns null.
   */
  @Override
  public GeoLocation findByLatLng(final double lat, final double lng, final String lang,
      final double range, final long updateTime) {
    // Both MIN subqueries scan the whole table, ignoring lang and updateTime, so the
    // closest-latitude row and the closest-longitude row must be the same row. Example with rows
    // A(10.0, 20.0) and B(10.3, 19.9), query point (10.1, 20.0) and range 0.5: the smallest
    // latitude gap is 0.1 (A) and the smallest longitude gap is 0 (A), so A matches. For the query
    // point (10.1, 19.9), the latitude minimum picks A and the longitude minimum picks B, so no
    // row matches. With range 0.05 in the first case, A fails because 0.1 is not below 0.05.
    final String _sql = "SELECT * FROM geo_location WHERE (ABS( lat - ? ) = ( SELECT MIN(ABS( lat - ? ) ) FROM geo_location )) AND (ABS( lng - ? ) = ( SELECT MIN(ABS(lng - ? )) FROM geo_location ))  AND (ABS( lat - ?) < ?) AND (ABS( lng - ?) < ?) AND ( updateTime > ? ) AND ( lang =?) LIMIT 1";
    // Ten placeholders in the order they appear in the SQL: lat, lat, lng, lng, lat, range, lng,
    // range, updateTime, lang.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 10);
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, lat);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, lat);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, lng);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, lng);
    _argIndex = 5;
    _statement.bindDouble(_argIndex, lat);
    _argIndex = 6;
    _statement.bindDouble(_argIndex, range);
    _argIndex = 7;
    _statement.bindDouble(_argIndex, lng);
    _argIndex = 8;
    _statement.bindDouble(_argIndex, range);
    _argIndex = 9;
    _statement.bindLong(_argIndex, updateTime);
    _argIndex = 10;
    // Binding NULL for a null lang makes lang = NULL evaluate to unknown in SQL, so no row is
    // returned in that case.
    if (lang == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lang);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query directly on the database without a cancellation signal and returns a cursor
    // that the finally block must close.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the row is read, so the order of
      // SELECT * does not matter. If the table lacks any of these sixteen columns, the lookup
      // throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "cityName");
      final int _cursorIndexOfLongName = CursorUtil.getColumnIndexOrThrow(_cursor, "longName");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
      final int _cursorIndexOfTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "types");
      final int _cursorIndexOfShownAddressName = CursorUtil.getColumnIndexOrThrow(_cursor, "shownAddressName");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfInUse = CursorUtil.getColumnIndexOrThrow(_cursor, "inUse");
      final int _cursorIndexOfIsPrimarily = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrimarily");
      final int _cursorIndexOfIsLocateData = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocateData");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
      final GeoLocation _result;
      // moveToFirst returns false on an empty result, which gives null. With LIMIT 1, at most one
      // row is mapped.
      if (_cursor.moveToFirst()) {
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        final String _tmpLang;
        if (_cursor.isNull(_cursorIndexOfLang)) {
          _tmpLang = null;
        } else {
          _tmpLang = _cursor.getString(_cursorIndexOfLang);
        }
        // lat, lng and lang are passed through the constructor. All other fields are filled by the
        // setters that follow.
        _result = new GeoLocation(_tmpLat,_tmpLng,_tmpLang);
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setCityName(_cursor.getString(_cursorIndexOfCityName));
        _result.setLongName(_cursor.getString(_cursorIndexOfLongName));
        _result.setPlaceId(_cursor.getString(_cursorIndexOfPlaceId));
        _result.setTypes(_cursor.getString(_cursorIndexOfTypes));
        _result.setShownAddressName(_cursor.getString(_cursorIndexOfShownAddressName));
        _result.setSource(_cursor.getString(_cursorIndexOfSource));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _result.setJson(_cursor.getString(_cursorIndexOfJson));
        final int _tmpInUse;
        _tmpInUse = _cursor.getInt(_cursorIndexOfInUse);
        // Any nonzero stored value reads back as true, which matches the 1/0 encoding used when
        // binding.
        _result.setInUse(_tmpInUse != 0);
        final int _tmpIsPrimarily;
        _tmpIsPrimarily = _cursor.getInt(_cursorIndexOfIsPrimarily);
        _result.setPrimarily(_tmpIsPrimarily != 0);
        final int _tmpIsLocateData;
        _tmpIsLocateData = _cursor.getInt(_cursorIndexOfIsLocateData);
        _result.setLocateData(_tmpIsLocateData != 0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run even if mapping throws, so neither
      // stays held after an error.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows marked in use, excluding rows flagged as primary or as located data. If nothing
   * matches, it returns an empty list, never null.
   */
  @Override
  public List<GeoLocation> getGeoInUse() {
    // Matches only rows whose stored values are exactly 1, 0 and 0. Rows stored with any other
    // value in these columns are left out.
    final String _sql = "SELECT * FROM geo_location WHERE inUse = 1 AND isPrimarily = 0 AND isLocateData = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "cityName");
      final int _cursorIndexOfLongName = CursorUtil.getColumnIndexOrThrow(_cursor, "longName");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
      final int _cursorIndexOfTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "types");
      final int _cursorIndexOfShownAddressName = CursorUtil.getColumnIndexOrThrow(_cursor, "shownAddressName");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfInUse = CursorUtil.getColumnIndexOrThrow(_cursor, "inUse");
      final int _cursorIndexOfIsPrimarily = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrimarily");
      final int _cursorIndexOfIsLocateData = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocateData");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
      // The list is sized from the cursor's row count, so rows can be added without regrowing the
      // list.
      final List<GeoLocation> _result = new ArrayList<GeoLocation>(_cursor.getCount());
      // moveToNext steps from before the first row through each result row in turn. The loop body
      // never runs when the cursor is empty.
      while(_cursor.moveToNext()) {
        final GeoLocation _item;
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        final String _tmpLang;
        if (_cursor.isNull(_cursorIndexOfLang)) {
          _tmpLang = null;
        } else {
          _tmpLang = _cursor.getString(_cursorIndexOfLang);
        }
        _item = new GeoLocation(_tmpLat,_tmpLng,_tmpLang);
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setCityName(_cursor.getString(_cursorIndexOfCityName));
        _item.setLongName(_cursor.getString(_cursorIndexOfLongName));
        _item.setPlaceId(_cursor.getString(_cursorIndexOfPlaceId));
        _item.setTypes(_cursor.getString(_cursorIndexOfTypes));
        _item.setShownAddressName(_cursor.getString(_cursorIndexOfShownAddressName));
        _item.setSource(_cursor.getString(_cursorIndexOfSource));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _item.setJson(_cursor.getString(_cursorIndexOfJson));
        final int _tmpInUse;
        _tmpInUse = _cursor.getInt(_cursorIndexOfInUse);
        _item.setInUse(_tmpInUse != 0);
        final int _tmpIsPrimarily;
        _tmpIsPrimarily = _cursor.getInt(_cursorIndexOfIsPrimarily);
        _item.setPrimarily(_tmpIsPrimarily != 0);
        final int _tmpIsLocateData;
        _tmpIsLocateData = _cursor.getInt(_cursorIndexOfIsLocateData);
        _item.setLocateData(_tmpIsLocateData != 0);
        // Each mapped row is appended, so the list keeps the order in which SQLite returns rows;
        // the query has no ORDER BY.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one row whose isPrimarily is 1, or null if none is flagged.
   */
  @Override
  public GeoLocation getPrimarily() {
    // There is no ORDER BY, so if several rows carry the flag, the SQL does not fix which one
    // LIMIT 1 keeps.
    final String _sql = "SELECT * FROM geo_location WHERE isPrimarily = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "cityName");
      final int _cursorIndexOfLongName = CursorUtil.getColumnIndexOrThrow(_cursor, "longName");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
      final int _cursorIndexOfTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "types");
      final int _cursorIndexOfShownAddressName = CursorUtil.getColumnIndexOrThrow(_cursor, "shownAddressName");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfInUse = CursorUtil.getColumnIndexOrThrow(_cursor, "inUse");
      final int _cursorIndexOfIsPrimarily = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrimarily");
      final int _cursorIndexOfIsLocateData = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocateData");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
      final GeoLocation _result;
      // An empty result leaves moveToFirst false, and the method returns null instead of throwing.
      if (_cursor.moveToFirst()) {
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        final String _tmpLang;
        if (_cursor.isNull(_cursorIndexOfLang)) {
          _tmpLang = null;
        } else {
          _tmpLang = _cursor.getString(_cursorIndexOfLang);
        }
        _result = new GeoLocation(_tmpLat,_tmpLng,_tmpLang);
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setCityName(_cursor.getString(_cursorIndexOfCityName));
        _result.setLongName(_cursor.getString(_cursorIndexOfLongName));
        _result.setPlaceId(_cursor.getString(_cursorIndexOfPlaceId));
        _result.setTypes(_cursor.getString(_cursorIndexOfTypes));
        _result.setShownAddressName(_cursor.getString(_cursorIndexOfShownAddressName));
        _result.setSource(_cursor.getString(_cursorIndexOfSource));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _result.setJson(_cursor.getString(_cursorIndexOfJson));
        final int _tmpInUse;
        _tmpInUse = _cursor.getInt(_cursorIndexOfInUse);
        _result.setInUse(_tmpInUse != 0);
        final int _tmpIsPrimarily;
        _tmpIsPrimarily = _cursor.getInt(_cursorIndexOfIsPrimarily);
        _result.setPrimarily(_tmpIsPrimarily != 0);
        final int _tmpIsLocateData;
        _tmpIsLocateData = _cursor.getInt(_cursorIndexOfIsLocateData);
        _result.setLocateData(_tmpIsLocateData != 0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one row whose isLocateData is 1, or null when no row has that flag.
   */
  @Override
  public GeoLocation getLocate() {
    // As with getPrimarily, LIMIT 1 with no ORDER BY leaves the choice unspecified when several
    // rows are flagged.
    final String _sql = "SELECT * FROM geo_location WHERE isLocateData = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "cityName");
      final int _cursorIndexOfLongName = CursorUtil.getColumnIndexOrThrow(_cursor, "longName");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
      final int _cursorIndexOfTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "types");
      final int _cursorIndexOfShownAddressName = CursorUtil.getColumnIndexOrThrow(_cursor, "shownAddressName");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfInUse = CursorUtil.getColumnIndexOrThrow(_cursor, "inUse");
      final int _cursorIndexOfIsPrimarily = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrimarily");
      final int _cursorIndexOfIsLocateData = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocateData");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
      final GeoLocation _result;
      // Only the first row is read, so an empty cursor gives null.
      if (_cursor.moveToFirst()) {
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        final String _tmpLang;
        if (_cursor.isNull(_cursorIndexOfLang)) {
          _tmpLang = null;
        } else {
          _tmpLang = _cursor.getString(_cursorIndexOfLang);
        }
        _result = new GeoLocation(_tmpLat,_tmpLng,_tmpLang);
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setCityName(_cursor.getString(_cursorIndexOfCityName));
        _result.setLongName(_cursor.getString(_cursorIndexOfLongName));
        _result.setPlaceId(_cursor.getString(_cursorIndexOfPlaceId));
        _result.setTypes(_cursor.getString(_cursorIndexOfTypes));
        _result.setShownAddressName(_cursor.getString(_cursorIndexOfShownAddressName));
        _result.setSource(_cursor.getString(_cursorIndexOfSource));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _result.setJson(_cursor.getString(_cursorIndexOfJson));
        final int _tmpInUse;
        _tmpInUse = _cursor.getInt(_cursorIndexOfInUse);
        _result.setInUse(_tmpInUse != 0);
        final int _tmpIsPrimarily;
        _tmpIsPrimarily = _cursor.getInt(_cursorIndexOfIsPrimarily);
        _result.setPrimarily(_tmpIsPrimarily != 0);
        final int _tmpIsLocateData;
        _tmpIsLocateData = _cursor.getInt(_cursorIndexOfIsLocateData);
        _result.setLocateData(_tmpIsLocateData != 0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a row by its id and returns it, or null if no row has that id.
   */
  @Override
  public GeoLocation findById(final long id) {
    final String _sql = "SELECT * FROM geo_location WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single placeholder takes the id as a long. An id of 0 only finds a row if one is
    // actually stored under 0; the insert turns an id of 0 into NULL.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "cityName");
      final int _cursorIndexOfLongName = CursorUtil.getColumnIndexOrThrow(_cursor, "longName");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
      final int _cursorIndexOfTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "types");
      final int _cursorIndexOfShownAddressName = CursorUtil.getColumnIndexOrThrow(_cursor, "shownAddressName");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfInUse = CursorUtil.getColumnIndexOrThrow(_cursor, "inUse");
      final int _cursorIndexOfIsPrimarily = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrimarily");
      final int _cursorIndexOfIsLocateData = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocateData");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
      final GeoLocation _result;
      // Only the first row is mapped, so a single matching id gives exactly that row and no match
      // gives null.
      if (_cursor.moveToFirst()) {
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        final String _tmpLang;
        if (_cursor.isNull(_cursorIndexOfLang)) {
          _tmpLang = null;
        } else {
          _tmpLang = _cursor.getString(_cursorIndexOfLang);
        }
        _result = new GeoLocation(_tmpLat,_tmpLng,_tmpLang);
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setCityName(_cursor.getString(_cursorIndexOfCityName));
        _result.setLongName(_cursor.getString(_cursorIndexOfLongName));
        _result.setPlaceId(_cursor.getString(_cursorIndexOfPlaceId));
        _result.setTypes(_cursor.getString(_cursorIndexOfTypes));
        _result.setShownAddressName(_cursor.getString(_cursorIndexOfShownAddressName));
        _result.setSource(_cursor.getString(_cursorIndexOfSource));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _result.setJson(_cursor.getString(_cursorIndexOfJson));
        final int _tmpInUse;
        _tmpInUse = _cursor.getInt(_cursorIndexOfInUse);
        _result.setInUse(_tmpInUse != 0);
        final int _tmpIsPrimarily;
        _tmpIsPrimarily = _cursor.getInt(_cursorIndexOfIsPrimarily);
        _result.setPrimarily(_tmpIsPrimarily != 0);
        final int _tmpIsLocateData;
        _tmpIsLocateData = _cursor.getInt(_cursorIndexOfIsLocateData);
        _result.setLocateData(_tmpIsLocateData != 0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup matches the other reads: the cursor is closed and then the query goes back to the
      // pool, even if mapping failed.
      _cursor.close();
      _statement.release();
    }
  }
}
