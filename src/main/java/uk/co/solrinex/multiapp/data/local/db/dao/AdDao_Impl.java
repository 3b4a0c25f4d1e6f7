/*
 * Stores and loads AdvertEntity objects in the SQLite table `ads` through the RoomDatabase passed
 * to the constructor. The constructor builds four statement adapters, each pairing a fixed SQL
 * string with a bind method that copies entity fields into numbered placeholders. The write
 * methods (insert, delete, update) run one adapter inside a transaction on that database. The read
 * methods run fixed SELECT statements and rebuild entities column by column from a cursor,
 * returning a list or a single entity. The shared DateTypeConverter turns the last_shown Date into
 * a Long on the way in and back into a Date on the way out, so stored values only round-trip if
 * its two directions agree.
 */
package uk.co.solrinex.multiapp.data.local.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import uk.co.solrinex.multiapp.data.local.db.converters.DateTypeConverter;
import uk.co.solrinex.multiapp.data.local.db.entities.AdvertEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AdDao_Impl implements AdDao {
  // Database every method runs against; each write begins, marks and ends its transaction on this
  // instance, and each read queries it directly.
  private final RoomDatabase __db;

  // Adapter used only by the single-entity insert; its INSERT OR REPLACE statement overwrites a
  // conflicting row instead of failing.
  private final EntityInsertionAdapter<AdvertEntity> __insertionAdapterOfAdvertEntity;

  // Adapter used only by the varargs insert; its INSERT OR ABORT statement makes a conflicting row
  // throw instead of overwriting.
  private final EntityInsertionAdapter<AdvertEntity> __insertionAdapterOfAdvertEntity_1;

  // Deletes by the `position` column alone, so only the entity's position matters when deleting;
  // its other fields are ignored.
  private final EntityDeletionOrUpdateAdapter<AdvertEntity> __deletionAdapterOfAdvertEntity;

  // Rewrites every column of the row whose `position` equals the entity's position.
  private final EntityDeletionOrUpdateAdapter<AdvertEntity> __updateAdapterOfAdvertEntity;

  // One converter instance shared by all adapters and readers; its toLong is used when binding
  // last_shown and its toDate when reading it back.
  private final DateTypeConverter __dateTypeConverter = new DateTypeConverter();

  // All four adapters are created here against the same database, so the SQL text and bind logic
  // are fixed for the life of this object.
  public AdDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdvertEntity = new EntityInsertionAdapter<AdvertEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, inserting an entity whose key collides with an existing row deletes
        // that row and inserts the new one, so this path acts as an upsert.
        return "INSERT OR REPLACE INTO `ads` (`position`,`url`,`source`,`mode`,`time`,`visits`,`skip_label`,`skip_delay`,`last_shown`,`visits_remaining`,`hello_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdvertEntity value) {
        // Placeholders are numbered from 1 in the same order as the column list above: position=1
        // through hello_id=11. Reordering either the list or these binds without the other would
        // put values in the wrong columns.
        if (value.getPosition() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPosition());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getSource() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSource());
        }
        if (value.getMode() == null) {
          stmt.bindNull(4);
        } else {
          // mode, time, visits, skip_delay and visits_remaining are bound as 64-bit longs but read
          // back with getInt, so only values within the int range come back unchanged.
          stmt.bindLong(4, value.getMode());
        }
        if (value.getTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getTime());
        }
        if (value.getVisits() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getVisits());
        }
        if (value.getSkipLabel() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSkipLabel());
        }
        if (value.getSkipDelay() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSkipDelay());
        }
        final Long _tmp;
        // last_shown is converted before binding; a null result from the converter is stored as
        // SQL NULL rather than a number.
        _tmp = __dateTypeConverter.toLong(value.getLastShown());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
        if (value.getVisitsRemaining() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getVisitsRemaining());
        }
        // hello_id is bound with no null check, unlike every other column, so it is always written
        // as a number.
        stmt.bindLong(11, value.getHelloId());
      }
    };
    this.__insertionAdapterOfAdvertEntity_1 = new EntityInsertionAdapter<AdvertEntity>(__db) {
      @Override
      public String createQuery() {
        // Identical bind layout to the REPLACE adapter; only the conflict clause differs, so a
        // duplicate key here raises an exception instead of replacing the row.
        return "INSERT OR ABORT INTO `ads` (`position`,`url`,`source`,`mode`,`time`,`visits`,`skip_label`,`skip_delay`,`last_shown`,`visits_remaining`,`hello_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdvertEntity value) {
        if (value.getPosition() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPosition());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getSource() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSource());
        }
        if (value.getMode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getMode());
        }
        if (value.getTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getTime());
        }
        if (value.getVisits() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getVisits());
        }
        if (value.getSkipLabel() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSkipLabel());
        }
        if (value.getSkipDelay() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSkipDelay());
        }
        final Long _tmp;
        _tmp = __dateTypeConverter.toLong(value.getLastShown());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
        if (value.getVisitsRemaining() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getVisitsRemaining());
        }
        stmt.bindLong(11, value.getHelloId());
      }
    };
    this.__deletionAdapterOfAdvertEntity = new EntityDeletionOrUpdateAdapter<AdvertEntity>(__db) {
      @Override
      public String createQuery() {
        // If the entity's position is null, the bound NULL makes the condition `position = NULL`,
        // which is never true in SQL, so nothing is deleted.
        return "DELETE FROM `ads` WHERE `position` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdvertEntity value) {
        if (value.getPosition() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPosition());
        }
      }
    };
    this.__updateAdapterOfAdvertEntity = new EntityDeletionOrUpdateAdapter<AdvertEntity>(__db) {
      @Override
      public String createQuery() {
        // Twelve placeholders: eleven for the SET list and a twelfth for the WHERE key. OR ABORT
        // makes a constraint violation throw rather than being skipped.
        return "UPDATE OR ABORT `ads` SET `position` = ?,`url` = ?,`source` = ?,`mode` = ?,`time` = ?,`visits` = ?,`skip_label` = ?,`skip_delay` = ?,`last_shown` = ?,`visits_remaining` = ?,`hello_id` = ? WHERE `position` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdvertEntity value) {
        if (value.getPosition() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPosition());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getSource() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSource());
        }
        if (value.getMode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getMode());
        }
        if (value.getTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getTime());
        }
        if (value.getVisits() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getVisits());
        }
        if (value.getSkipLabel() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSkipLabel());
        }
        if (value.getSkipDelay() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSkipDelay());
        }
        final Long _tmp;
        _tmp = __dateTypeConverter.toLong(value.getLastShown());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
        if (value.getVisitsRemaining() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getVisitsRemaining());
        }
        stmt.bindLong(11, value.getHelloId());
        // The WHERE key comes from the same getter as the new position value at index 1, so this
        // update can never move a row to a different position. A null position matches no row.
        if (value.getPosition() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPosition());
        }
      }
    };
  }

  @Override
  public long insert(final AdvertEntity obj) {
    // Room's check that this blocking call is not made inside a suspending transaction; it runs
    // before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    // Begin, mark successful, then end in finally: if the adapter throws, setTransactionSuccessful
    // is skipped and endTransaction rolls the work back.
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the inserted row. Under REPLACE this is the id of the new
      // row, not of any row it displaced.
      long _result = __insertionAdapterOfAdvertEntity.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final AdvertEntity... obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities are inserted in one transaction. If any one of them conflicts, the ABORT
      // exception escapes before setTransactionSuccessful, so the rows already inserted in this
      // call are rolled back as well.
      __insertionAdapterOfAdvertEntity_1.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AdvertEntity obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows returned by handle is discarded, so deleting an entity with no
      // matching row completes silently.
      __deletionAdapterOfAdvertEntity.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AdvertEntity obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, the affected-row count is ignored; updating an entity whose position is
      // not stored changes nothing and raises nothing.
      __updateAdapterOfAdvertEntity.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AdvertEntity> getBannerAds() {
    // Every column is selected under an alias equal to its name, in table order, which is what
    // lets the cursor reads below use fixed indices 0 to 10. The filter accepts exactly three
    // position values: 'p1', 'p2' and 'p3'.
    final String _sql = "SELECT `ads`.`position` AS `position`, `ads`.`url` AS `url`, `ads`.`source` AS `source`, `ads`.`mode` AS `mode`, `ads`.`time` AS `time`, `ads`.`visits` AS `visits`, `ads`.`skip_label` AS `skip_label`, `ads`.`skip_delay` AS `skip_delay`, `ads`.`last_shown` AS `last_shown`, `ads`.`visits_remaining` AS `visits_remaining`, `ads`.`hello_id` AS `hello_id` FROM ads WHERE position = 'p1' OR position = 'p2' OR position= 'p3'";
    // Takes a query object with zero bound arguments; it must be handed back with release once the
    // cursor is done, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and with no cancellation signal, so rows are read
    // lazily while the loop below walks them.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Pre-sizes the list to the row count. With no matching rows the method returns an empty
      // list, never null.
      final List<AdvertEntity> _result = new ArrayList<AdvertEntity>(_cursor.getCount());
      // With no ORDER BY in the query, the list order is whatever SQLite yields and should not be
      // relied on.
      while (_cursor.moveToNext()) {
        final AdvertEntity _item;
        final String _tmpPosition;
        // Index 0 is position, matching the SELECT order. Each nullable column is checked with
        // isNull first so a NULL becomes a Java null instead of a default 0 or empty value.
        if (_cursor.isNull(0)) {
          _tmpPosition = null;
        } else {
          _tmpPosition = _cursor.getString(0);
        }
        final String _tmpUrl;
        if (_cursor.isNull(1)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(1);
        }
        final String _tmpSource;
        if (_cursor.isNull(2)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(2);
        }
        final Integer _tmpMode;
        if (_cursor.isNull(3)) {
          _tmpMode = null;
        } else {
          // Read as an int even though written as a long; see the range note on the insert binds.
          _tmpMode = _cursor.getInt(3);
        }
        final Integer _tmpTime;
        if (_cursor.isNull(4)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getInt(4);
        }
        final Integer _tmpVisits;
        if (_cursor.isNull(5)) {
          _tmpVisits = null;
        } else {
          _tmpVisits = _cursor.getInt(5);
        }
        final String _tmpSkip_label;
        if (_cursor.isNull(6)) {
          _tmpSkip_label = null;
        } else {
          _tmpSkip_label = _cursor.getString(6);
        }
        final Integer _tmpSkip_delay;
        if (_cursor.isNull(7)) {
          _tmpSkip_delay = null;
        } else {
          _tmpSkip_delay = _cursor.getInt(7);
        }
        final Date _tmpLast_shown;
        final Long _tmp;
        if (_cursor.isNull(8)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(8);
        }
        // The raw Long, possibly null, is handed to the converter, which rebuilds the Date stored
        // by the adapters.
        _tmpLast_shown = __dateTypeConverter.toDate(_tmp);
        final Integer _tmpVisits_remaining;
        if (_cursor.isNull(9)) {
          _tmpVisits_remaining = null;
        } else {
          _tmpVisits_remaining = _cursor.getInt(9);
        }
        final long _tmpHello_id;
        // Read without an isNull check, matching the unconditional bind on write; a NULL stored
        // here would come back as 0 under Android's SQLite cursor.
        _tmpHello_id = _cursor.getLong(10);
        // Constructor arguments follow the same eleven-column order as the SELECT list.
        _item = new AdvertEntity(_tmpPosition,_tmpUrl,_tmpSource,_tmpMode,_tmpTime,_tmpVisits,_tmpSkip_label,_tmpSkip_delay,_tmpLast_shown,_tmpVisits_remaining,_tmpHello_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, and both happen even when
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AdvertEntity getFullScreenAd() {
    // Same column layout as getBannerAds, but filtered to the single position value 'full' and
    // mapped into one entity.
    final String _sql = "SELECT `ads`.`position` AS `position`, `ads`.`url` AS `url`, `ads`.`source` AS `source`, `ads`.`mode` AS `mode`, `ads`.`time` AS `time`, `ads`.`visits` AS `visits`, `ads`.`skip_label` AS `skip_label`, `ads`.`skip_delay` AS `skip_delay`, `ads`.`last_shown` AS `last_shown`, `ads`.`visits_remaining` AS `visits_remaining`, `ads`.`hello_id` AS `hello_id` FROM ads where position = 'full'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final AdvertEntity _result;
      // Only the first row is read. Any further rows matching 'full' would be ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpPosition;
        if (_cursor.isNull(0)) {
          _tmpPosition = null;
        } else {
          _tmpPosition = _cursor.getString(0);
        }
        final String _tmpUrl;
        if (_cursor.isNull(1)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(1);
        }
        final String _tmpSource;
        if (_cursor.isNull(2)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(2);
        }
        final Integer _tmpMode;
        if (_cursor.isNull(3)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getInt(3);
        }
        final Integer _tmpTime;
        if (_cursor.isNull(4)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getInt(4);
        }
        final Integer _tmpVisits;
        if (_cursor.isNull(5)) {
          _tmpVisits = null;
        } else {
          _tmpVisits = _cursor.getInt(5);
        }
        final String _tmpSkip_label;
        if (_cursor.isNull(6)) {
          _tmpSkip_label = null;
        } else {
          _tmpSkip_label = _cursor.getString(6);
        }
        final Integer _tmpSkip_delay;
        if (_cursor.isNull(7)) {
          _tmpSkip_delay = null;
        } else {
          _tmpSkip_delay = _cursor.getInt(7);
        }
        final Date _tmpLast_shown;
        final Long _tmp;
        if (_cursor.isNull(8)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(8);
        }
        _tmpLast_shown = __dateTypeConverter.toDate(_tmp);
        final Integer _tmpVisits_remaining;
        if (_cursor.isNull(9)) {
          _tmpVisits_remaining = null;
        } else {
          _tmpVisits_remaining = _cursor.getInt(9);
        }
        final long _tmpHello_id;
        _tmpHello_id = _cursor.getLong(10);
        _result = new AdvertEntity(_tmpPosition,_tmpUrl,_tmpSource,_tmpMode,_tmpTime,_tmpVisits,_tmpSkip_label,_tmpSkip_delay,_tmpLast_shown,_tmpVisits_remaining,_tmpHello_id);
      } else {
        // No row for this position yields null, so callers must handle an absent entity.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AdvertEntity getAdMob() {
    // Same single-row mapping as getFullScreenAd; only the position literal differs, here 'admob'.
    // Returns null when no such row exists.
    final String _sql = "SELECT `ads`.`position` AS `position`, `ads`.`url` AS `url`, `ads`.`source` AS `source`, `ads`.`mode` AS `mode`, `ads`.`time` AS `time`, `ads`.`visits` AS `visits`, `ads`.`skip_label` AS `skip_label`, `ads`.`skip_delay` AS `skip_delay`, `ads`.`last_shown` AS `last_shown`, `ads`.`visits_remaining` AS `visits_remaining`, `ads`.`hello_id` AS `hello_id` FROM ads where position = 'admob'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final AdvertEntity _result;
      // First row only; per-column null handling and index order are the same as in the readers
      // above.
      if(_cursor.moveToFirst()) {
        final String _tmpPosition;
        if (_cursor.isNull(0)) {
          _tmpPosition = null;
        } else {
          _tmpPosition = _cursor.getString(0);
        }
        final String _tmpUrl;
        if (_cursor.isNull(1)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(1);
        }
        final String _tmpSource;
        if (_cursor.isNull(2)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(2);
        }
        final Integer _tmpMode;
        if (_cursor.isNull(3)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getInt(3);
        }
        final Integer _tmpTime;
        if (_cursor.isNull(4)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getInt(4);
        }
        final Integer _tmpVisits;
        if (_cursor.isNull(5)) {
          _tmpVisits = null;
        } else {
          _tmpVisits = _cursor.getInt(5);
        }
        final String _tmpSkip_label;
        if (_cursor.isNull(6)) {
          _tmpSkip_label = null;
        } else {
          _tmpSkip_label = _cursor.getString(6);
        }
        final Integer _tmpSkip_delay;
        if (_cursor.isNull(7)) {
          _tmpSkip_delay = null;
        } else {
          _tmpSkip_delay = _cursor.getInt(7);
        }
        final Date _tmpLast_shown;
        final Long _tmp;
        if (_cursor.isNull(8)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(8);
        }
        _tmpLast_shown = __dateTypeConverter.toDate(_tmp);
        final Integer _tmpVisits_remaining;
        if (_cursor.isNull(9)) {
          _tmpVisits_remaining = null;
        } else {
          _tmpVisits_remaining = _cursor.getInt(9);
        }
        final long _tmpHello_id;
        _tmpHello_id = _cursor.getLong(10);
        _result = new AdvertEntity(_tmpPosition,_tmpUrl,_tmpSource,_tmpMode,_tmpTime,_tmpVisits,_tmpSkip_label,_tmpSkip_delay,_tmpLast_shown,_tmpVisits_remaining,_tmpHello_id);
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
  public AdvertEntity getGeneratorAd() {
    // Same single-row pattern, filtered on position 'g1'; null when absent.
    final String _sql = "SELECT `ads`.`position` AS `position`, `ads`.`url` AS `url`, `ads`.`source` AS `source`, `ads`.`mode` AS `mode`, `ads`.`time` AS `time`, `ads`.`visits` AS `visits`, `ads`.`skip_label` AS `skip_label`, `ads`.`skip_delay` AS `skip_delay`, `ads`.`last_shown` AS `last_shown`, `ads`.`visits_remaining` AS `visits_remaining`, `ads`.`hello_id` AS `hello_id` FROM ads where position = 'g1'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final AdvertEntity _result;
      // Only the first matching row is mapped.
      if(_cursor.moveToFirst()) {
        final String _tmpPosition;
        if (_cursor.isNull(0)) {
          _tmpPosition = null;
        } else {
          _tmpPosition = _cursor.getString(0);
        }
        final String _tmpUrl;
        if (_cursor.isNull(1)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(1);
        }
        final String _tmpSource;
        if (_cursor.isNull(2)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(2);
        }
        final Integer _tmpMode;
        if (_cursor.isNull(3)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getInt(3);
        }
        final Integer _tmpTime;
        if (_cursor.isNull(4)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getInt(4);
        }
        final Integer _tmpVisits;
        if (_cursor.isNull(5)) {
          _tmpVisits = null;
        } else {
          _tmpVisits = _cursor.getInt(5);
        }
        final String _tmpSkip_label;
        if (_cursor.isNull(6)) {
          _tmpSkip_label = null;
        } else {
          _tmpSkip_label = _cursor.getString(6);
        }
        final Integer _tmpSkip_delay;
        if (_cursor.isNull(7)) {
          _tmpSkip_delay = null;
        } else {
          _tmpSkip_delay = _cursor.getInt(7);
        }
        final Date _tmpLast_shown;
        final Long _tmp;
        if (_cursor.isNull(8)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(8);
        }
        _tmpLast_shown = __dateTypeConverter.toDate(_tmp);
        final Integer _tmpVisits_remaining;
        if (_cursor.isNull(9)) {
          _tmpVisits_remaining = null;
        } else {
          _tmpVisits_remaining = _cursor.getInt(9);
        }
        final long _tmpHello_id;
        _tmpHello_id = _cursor.getLong(10);
        _result = new AdvertEntity(_tmpPosition,_tmpUrl,_tmpSource,_tmpMode,_tmpTime,_tmpVisits,_tmpSkip_label,_tmpSkip_delay,_tmpLast_shown,_tmpVisits_remaining,_tmpHello_id);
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
  public AdvertEntity getDrawDetailAd() {
    // Same single-row pattern, filtered on position 'b1'; null when absent.
    final String _sql = "SELECT `ads`.`position` AS `position`, `ads`.`url` AS `url`, `ads`.`source` AS `source`, `ads`.`mode` AS `mode`, `ads`.`time` AS `time`, `ads`.`visits` AS `visits`, `ads`.`skip_label` AS `skip_label`, `ads`.`skip_delay` AS `skip_delay`, `ads`.`last_shown` AS `last_shown`, `ads`.`visits_remaining` AS `visits_remaining`, `ads`.`hello_id` AS `hello_id` FROM ads where position = 'b1'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final AdvertEntity _result;
      // Only the first matching row is mapped.
      if(_cursor.moveToFirst()) {
        final String _tmpPosition;
        if (_cursor.isNull(0)) {
          _tmpPosition = null;
        } else {
          _tmpPosition = _cursor.getString(0);
        }
        final String _tmpUrl;
        if (_cursor.isNull(1)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(1);
        }
        final String _tmpSource;
        if (_cursor.isNull(2)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(2);
        }
        final Integer _tmpMode;
        if (_cursor.isNull(3)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getInt(3);
        }
        final Integer _tmpTime;
        if (_cursor.isNull(4)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getInt(4);
        }
        final Integer _tmpVisits;
        if (_cursor.isNull(5)) {
          _tmpVisits = null;
        } else {
          _tmpVisits = _cursor.getInt(5);
        }
        final String _tmpSkip_label;
        if (_cursor.isNull(6)) {
          _tmpSkip_label = null;
        } else {
          _tmpSkip_label = _cursor.getString(6);
        }
        final Integer _tmpSkip_delay;
        if (_cursor.isNull(7)) {
          _tmpSkip_delay = null;
        } else {
          _tmpSkip_delay = _cursor.getInt(7);
        }
        final Date _tmpLast_shown;
        final Long _tmp;
        if (_cursor.isNull(8)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(8);
        }
        _tmpLast_shown = __dateTypeConverter.toDate(_tmp);
        final Integer _tmpVisits_remaining;
        if (_cursor.isNull(9)) {
          _tmpVisits_remaining = null;
        } else {
          _tmpVisits_remaining = _cursor.getInt(9);
        }
        final long _tmpHello_id;
        _tmpHello_id = _cursor.getLong(10);
        _result = new AdvertEntity(_tmpPosition,_tmpUrl,_tmpSource,_tmpMode,_tmpTime,_tmpVisits,_tmpSkip_label,_tmpSkip_delay,_tmpLast_shown,_tmpVisits_remaining,_tmpHello_id);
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
  public AdvertEntity getScannerAd() {
    // Same single-row pattern, filtered on position 's1'; null when absent.
    final String _sql = "SELECT `ads`.`position` AS `position`, `ads`.`url` AS `url`, `ads`.`source` AS `source`, `ads`.`mode` AS `mode`, `ads`.`time` AS `time`, `ads`.`visits` AS `visits`, `ads`.`skip_label` AS `skip_label`, `ads`.`skip_delay` AS `skip_delay`, `ads`.`last_shown` AS `last_shown`, `ads`.`visits_remaining` AS `visits_remaining`, `ads`.`hello_id` AS `hello_id` FROM ads where position = 's1'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final AdvertEntity _result;
      // Only the first matching row is mapped.
      if(_cursor.moveToFirst()) {
        final String _tmpPosition;
        if (_cursor.isNull(0)) {
          _tmpPosition = null;
        } else {
          _tmpPosition = _cursor.getString(0);
        }
        final String _tmpUrl;
        if (_cursor.isNull(1)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(1);
        }
        final String _tmpSource;
        if (_cursor.isNull(2)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(2);
        }
        final Integer _tmpMode;
        if (_cursor.isNull(3)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getInt(3);
        }
        final Integer _tmpTime;
        if (_cursor.isNull(4)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getInt(4);
        }
        final Integer _tmpVisits;
        if (_cursor.isNull(5)) {
          _tmpVisits = null;
        } else {
          _tmpVisits = _cursor.getInt(5);
        }
        final String _tmpSkip_label;
        if (_cursor.isNull(6)) {
          _tmpSkip_label = null;
        } else {
          _tmpSkip_label = _cursor.getString(6);
        }
        final Integer _tmpSkip_delay;
        if (_cursor.isNull(7)) {
          _tmpSkip_delay = null;
        } else {
          _tmpSkip_delay = _cursor.getInt(7);
        }
        final Date _tmpLast_shown;
        final Long _tmp;
        if (_cursor.isNull(8)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(8);
        }
        _tmpLast_shown = __dateTypeConverter.toDate(_tmp);
        final Integer _tmpVisits_remaining;
        if (_cursor.isNull(9)) {
          _tmpVisits_remaining = null;
        } else {
          _tmpVisits_remaining = _cursor.getInt(9);
        }
        final long _tmpHello_id;
        _tmpHello_id = _cursor.getLong(10);
        _result = new AdvertEntity(_tmpPosition,_tmpUrl,_tmpSource,_tmpMode,_tmpTime,_tmpVisits,_tmpSkip_label,_tmpSkip_delay,_tmpLast_shown,_tmpVisits_remaining,_tmpHello_id);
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
  public List<AdvertEntity> getAll() {
    // No WHERE clause, so every row in `ads` is returned, including the positions fetched
    // individually by the other getters; there is no ORDER BY, so row order is unspecified.
    final String _sql = "SELECT `ads`.`position` AS `position`, `ads`.`url` AS `url`, `ads`.`source` AS `source`, `ads`.`mode` AS `mode`, `ads`.`time` AS `time`, `ads`.`visits` AS `visits`, `ads`.`skip_label` AS `skip_label`, `ads`.`skip_delay` AS `skip_delay`, `ads`.`last_shown` AS `last_shown`, `ads`.`visits_remaining` AS `visits_remaining`, `ads`.`hello_id` AS `hello_id` FROM ads";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // An empty table yields an empty list rather than null.
      final List<AdvertEntity> _result = new ArrayList<AdvertEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AdvertEntity _item;
        final String _tmpPosition;
        if (_cursor.isNull(0)) {
          _tmpPosition = null;
        } else {
          _tmpPosition = _cursor.getString(0);
        }
        final String _tmpUrl;
        if (_cursor.isNull(1)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(1);
        }
        final String _tmpSource;
        if (_cursor.isNull(2)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(2);
        }
        final Integer _tmpMode;
        if (_cursor.isNull(3)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getInt(3);
        }
        final Integer _tmpTime;
        if (_cursor.isNull(4)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getInt(4);
        }
        final Integer _tmpVisits;
        if (_cursor.isNull(5)) {
          _tmpVisits = null;
        } else {
          _tmpVisits = _cursor.getInt(5);
        }
        final String _tmpSkip_label;
        if (_cursor.isNull(6)) {
          _tmpSkip_label = null;
        } else {
          _tmpSkip_label = _cursor.getString(6);
        }
        final Integer _tmpSkip_delay;
        if (_cursor.isNull(7)) {
          _tmpSkip_delay = null;
        } else {
          _tmpSkip_delay = _cursor.getInt(7);
        }
        final Date _tmpLast_shown;
        final Long _tmp;
        if (_cursor.isNull(8)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(8);
        }
        _tmpLast_shown = __dateTypeConverter.toDate(_tmp);
        final Integer _tmpVisits_remaining;
        if (_cursor.isNull(9)) {
          _tmpVisits_remaining = null;
        } else {
          _tmpVisits_remaining = _cursor.getInt(9);
        }
        final long _tmpHello_id;
        // hello_id is read unconditionally here as in the other readers.
        _tmpHello_id = _cursor.getLong(10);
        _item = new AdvertEntity(_tmpPosition,_tmpUrl,_tmpSource,_tmpMode,_tmpTime,_tmpVisits,_tmpSkip_label,_tmpSkip_delay,_tmpLast_shown,_tmpVisits_remaining,_tmpHello_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list: the only converter this class uses is created directly in its own
  // field, so nothing has to be supplied from outside.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
