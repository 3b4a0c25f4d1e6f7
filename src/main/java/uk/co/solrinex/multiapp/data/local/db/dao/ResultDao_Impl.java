/*
 * Stores lottery result rows in the `results` table of a RoomDatabase and reads them back, either
 * alone as ResultEntity or joined with their `result_balls` rows as ResultWithBalls. The
 * constructor builds four reusable insert, update and delete adapters plus one shared delete-all
 * statement, all on the one `__db`. Every write runs inside its own transaction that commits only
 * if the statement returns normally. Reads bind arguments into a pooled RoomSQLiteQuery, map
 * cursor columns by name and turn the two date columns into Date through one shared
 * DateTypeConverter. The ball-loading reads make two passes over one cursor: the first collects
 * result ids, the private fetch helper then fills a list per id, and the second builds the output
 * objects.
 */
package uk.co.solrinex.multiapp.data.local.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.solrinex.multiapp.data.local.db.converters.DateTypeConverter;
import uk.co.solrinex.multiapp.data.local.db.entities.ResultBallEntity;
import uk.co.solrinex.multiapp.data.local.db.entities.ResultEntity;
import uk.co.solrinex.multiapp.data.local.db.views.ResultWithBalls;

/**
 * The converter and the adapters are created once per instance and reused by every call, so
 * binding and SQL text stay identical across calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ResultDao_Impl implements ResultDao {
  // Every public method first asserts on this database that it is not inside a suspending
  // transaction, then opens and closes its transactions and queries on it.
  private final RoomDatabase __db;

  // Converts Date to Long on writes and Long to Date on reads. A null result from toLong is bound
  // as SQL NULL, and a NULL column passes null into toDate.
  private final DateTypeConverter __dateTypeConverter = new DateTypeConverter();

  // Backs the single-object insert. Its INSERT OR REPLACE statement replaces any existing row that
  // conflicts on a unique key instead of failing.
  private final EntityInsertionAdapter<ResultEntity> __insertionAdapterOfResultEntity;

  // Backs the varargs insert. With INSERT OR ABORT a conflict throws, which skips
  // setTransactionSuccessful, so endTransaction rolls back the rows of that call that were already
  // inserted.
  private final EntityInsertionAdapter<ResultEntity> __insertionAdapterOfResultEntityAbort;

  // Deletes by `result_id` alone; no other field of the passed entity affects which row is
  // removed.
  private final EntityDeletionOrUpdateAdapter<ResultEntity> __deletionAdapterOfResultEntity;

  // Rewrites all nine columns of the row whose `result_id` matches the entity's own result id.
  private final EntityDeletionOrUpdateAdapter<ResultEntity> __updateAdapterOfResultEntity;

  // Holds the parameterless delete-all statement; deleteAll acquires it and must release it after
  // use so it can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only stores the database and builds the adapters; no SQL is run here.
  public ResultDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Uses the same nine-column order as the ABORT adapter and the update adapter, so all three
    // bind the same way.
    this.__insertionAdapterOfResultEntity = new EntityInsertionAdapter<ResultEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `results` (`lottery_id`,`result_id`,`active`,`result_date`,`revision_id`,`draw_number`,`ball_set_id`,`machine_id`,`last_updated`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final ResultEntity value) {
        // Bind positions 1 to 9 must follow the column list in createQuery exactly; reordering
        // either one without the other writes values into the wrong columns.
        stmt.bindLong(1, value.getLotteryId());
        stmt.bindLong(2, value.getResultId());
        final int _tmp;
        // The boolean is stored as integer 1 or 0, and the readers turn it back with `!= 0`.
        _tmp = value.getActive() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        // The date is stored as the Long from DateTypeConverter.toLong; a null Long becomes SQL
        // NULL rather than being unboxed.
        final Long _tmp_1 = __dateTypeConverter.toLong(value.getResultDate());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        // Nullable boxed ids are checked before binding, because passing a null Long or Integer to
        // bindLong would throw a NullPointerException when unboxed.
        if (value.getRevisionId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getRevisionId());
        }
        if (value.getDrawNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getDrawNumber());
        }
        if (value.getBallSetId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getBallSetId());
        }
        if (value.getMachineId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getMachineId());
        }
        // last_updated follows the same Date to Long path as result_date, with null stored as
        // NULL.
        final Long _tmp_2 = __dateTypeConverter.toLong(value.getLastUpdated());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_2);
        }
      }
    };
    // Binding matches the REPLACE adapter exactly; only the conflict clause in the SQL differs.
    this.__insertionAdapterOfResultEntityAbort = new EntityInsertionAdapter<ResultEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR ABORT INTO `results` (`lottery_id`,`result_id`,`active`,`result_date`,`revision_id`,`draw_number`,`ball_set_id`,`machine_id`,`last_updated`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final ResultEntity value) {
        stmt.bindLong(1, value.getLotteryId());
        stmt.bindLong(2, value.getResultId());
        final int _tmp;
        _tmp = value.getActive() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final Long _tmp_1 = __dateTypeConverter.toLong(value.getResultDate());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        if (value.getRevisionId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getRevisionId());
        }
        if (value.getDrawNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getDrawNumber());
        }
        if (value.getBallSetId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getBallSetId());
        }
        if (value.getMachineId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getMachineId());
        }
        final Long _tmp_2 = __dateTypeConverter.toLong(value.getLastUpdated());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_2);
        }
      }
    };
    // handle binds just the result id, so an entity whose other fields differ from the stored row
    // still deletes that row.
    this.__deletionAdapterOfResultEntity = new EntityDeletionOrUpdateAdapter<ResultEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM `results` WHERE `result_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final ResultEntity value) {
        stmt.bindLong(1, value.getResultId());
      }
    };
    // Binds ten parameters: nine SET values followed by the result id used in WHERE.
    this.__updateAdapterOfResultEntity = new EntityDeletionOrUpdateAdapter<ResultEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw; update then skips setTransactionSuccessful
        // and the change is rolled back.
        return "UPDATE OR ABORT `results` SET `lottery_id` = ?,`result_id` = ?,`active` = ?,`result_date` = ?,`revision_id` = ?,`draw_number` = ?,`ball_set_id` = ?,`machine_id` = ?,`last_updated` = ? WHERE `result_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final ResultEntity value) {
        stmt.bindLong(1, value.getLotteryId());
        stmt.bindLong(2, value.getResultId());
        final int _tmp;
        _tmp = value.getActive() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final Long _tmp_1 = __dateTypeConverter.toLong(value.getResultDate());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        if (value.getRevisionId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getRevisionId());
        }
        if (value.getDrawNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getDrawNumber());
        }
        if (value.getBallSetId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getBallSetId());
        }
        if (value.getMachineId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getMachineId());
        }
        final Long _tmp_2 = __dateTypeConverter.toLong(value.getLastUpdated());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_2);
        }
        // Position 10 repeats the id bound at position 2, so the row keeps its result_id; if no
        // row has that id, nothing changes and no error is raised.
        stmt.bindLong(10, value.getResultId());
      }
    };
    // Has no WHERE clause, so running it empties the whole `results` table.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM results";
        return _query;
      }
    };
  }

  // Returns the row id that insertAndReturnId reports for the inserted row; with OR REPLACE a
  // conflicting row is first removed and the new one inserted in its place.
  @Override
  public long insert(final ResultEntity obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfResultEntity.insertAndReturnId(obj);
      // Only reached when the insert returned normally; an exception skips it, and the
      // endTransaction in finally then rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts every given entity in one transaction, so the call either stores all of them or, on a
  // conflict or other failure, none.
  @Override
  public void insert(final ResultEntity... obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfResultEntityAbort.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row with this entity's result id; a missing row is not an error, and the number of
  // rows deleted is not returned.
  @Override
  public void delete(final ResultEntity obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfResultEntity.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // A missing row leaves the table unchanged and raises no error; the count of updated rows is not
  // returned.
  @Override
  public void update(final ResultEntity obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfResultEntity.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes every row of `results` in one transaction.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in finally after it
    // ends, so it goes back to the shared statement even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns the first row with this result id as a ResultEntity, without its balls, or null when
  // no row matches.
  @Override
  public ResultEntity getById(final long resultId) {
    final String _sql = "SELECT * FROM results WHERE result_id = ?";
    // The pooled query is sized for one argument and released in finally after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, resultId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once per query; a missing column throws before any
      // row is read.
      final int _cursorIndexOfLotteryId = CursorUtil.getColumnIndexOrThrow(_cursor, "lottery_id");
      final int _cursorIndexOfResultId = CursorUtil.getColumnIndexOrThrow(_cursor, "result_id");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfResultDate = CursorUtil.getColumnIndexOrThrow(_cursor, "result_date");
      final int _cursorIndexOfRevisionId = CursorUtil.getColumnIndexOrThrow(_cursor, "revision_id");
      final int _cursorIndexOfDrawNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "draw_number");
      final int _cursorIndexOfBallSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "ball_set_id");
      final int _cursorIndexOfMachineId = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final ResultEntity _result;
      // moveToFirst is false on an empty cursor, which gives the null result; only the first row
      // is ever read.
      if (_cursor.moveToFirst()) {
        final long _tmpLotteryId;
        _tmpLotteryId = _cursor.getLong(_cursorIndexOfLotteryId);
        final long _tmpResultId;
        _tmpResultId = _cursor.getLong(_cursorIndexOfResultId);
        final boolean _tmpActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp != 0;
        final Long _tmpResultDate;
        // Each nullable column is checked with isNull first, because getLong or getInt cannot
        // report NULL and the wrapper must hold null instead.
        if (_cursor.isNull(_cursorIndexOfResultDate)) {
          _tmpResultDate = null;
        } else {
          _tmpResultDate = _cursor.getLong(_cursorIndexOfResultDate);
        }
        final Date _tmpResultDate_1;
        _tmpResultDate_1 = __dateTypeConverter.toDate(_tmpResultDate);
        final Long _tmpRevisionId;
        if (_cursor.isNull(_cursorIndexOfRevisionId)) {
          _tmpRevisionId = null;
        } else {
          _tmpRevisionId = _cursor.getLong(_cursorIndexOfRevisionId);
        }
        final Integer _tmpDrawNumber;
        if (_cursor.isNull(_cursorIndexOfDrawNumber)) {
          _tmpDrawNumber = null;
        } else {
          _tmpDrawNumber = _cursor.getInt(_cursorIndexOfDrawNumber);
        }
        final Integer _tmpBallSetId;
        if (_cursor.isNull(_cursorIndexOfBallSetId)) {
          _tmpBallSetId = null;
        } else {
          _tmpBallSetId = _cursor.getInt(_cursorIndexOfBallSetId);
        }
        final Integer _tmpMachineId;
        if (_cursor.isNull(_cursorIndexOfMachineId)) {
          _tmpMachineId = null;
        } else {
          _tmpMachineId = _cursor.getInt(_cursorIndexOfMachineId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final Date _tmpLastUpdated_1;
        _tmpLastUpdated_1 = __dateTypeConverter.toDate(_tmpLastUpdated);
        _result = new ResultEntity(_tmpLotteryId,_tmpResultId,_tmpActive,_tmpResultDate_1,_tmpRevisionId,_tmpDrawNumber,_tmpBallSetId,_tmpMachineId,_tmpLastUpdated_1);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists ids of active rows that have no result_date, ascending by id, as a Single; the query
  // runs on each subscription, not when this method is called.
  @Override
  public Single<List<Long>> getIncompleteResults() {
    final String _sql = "SELECT result_id FROM results WHERE result_date IS NULL AND active = 1 ORDER BY result_id";
    // The statement is acquired now and reused by every execution of the callable; it is released
    // only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom.createSingle runs the callable when the Single is subscribed and emits its list, an
    // empty list when no rows match.
    return RxRoom.createSingle(new Callable<List<Long>>() {
      @Override
      @NonNull
      public List<Long> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Sizing the list from getCount avoids growth while copying every row.
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Long _item;
            // Column 0 is the only column selected; a NULL result_id is added to the list as a
            // null element.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releasing here rather than after call lets the same Single re-run the query on a later
      // subscription; the statement returns to the pool only once the callable is garbage
      // collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns every dated row of one lottery with its balls, newest result_date first and, within
  // the same date, highest draw_number first; rows without a result_date are excluded.
  @Override
  public List<ResultWithBalls> getDrawHistory(final long lotteryId) {
    final String _sql = "SELECT * FROM results WHERE lottery_id = ? AND result_date IS NOT NULL ORDER BY result_date DESC, draw_number DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lotteryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfLotteryId = CursorUtil.getColumnIndexOrThrow(_cursor, "lottery_id");
      final int _cursorIndexOfResultId = CursorUtil.getColumnIndexOrThrow(_cursor, "result_id");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfResultDate = CursorUtil.getColumnIndexOrThrow(_cursor, "result_date");
      final int _cursorIndexOfRevisionId = CursorUtil.getColumnIndexOrThrow(_cursor, "revision_id");
      final int _cursorIndexOfDrawNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "draw_number");
      final int _cursorIndexOfBallSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "ball_set_id");
      final int _cursorIndexOfMachineId = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      // Maps each result_id to the list the fetch helper fills; the lists start empty and are
      // shared with the output objects.
      final LongSparseArray<ArrayList<ResultBallEntity>> _collectionResultBalls = new LongSparseArray<ArrayList<ResultBallEntity>>();
      // First pass only collects keys; a result_id seen twice keeps the first list created for it.
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_cursorIndexOfResultId);
        ArrayList<ResultBallEntity> _tmpRelation = _collectionResultBalls.get(_tmpKey);
        if (_tmpRelation == null) {
          _tmpRelation = new ArrayList<ResultBallEntity>();
          _collectionResultBalls.put(_tmpKey, _tmpRelation);
        }
      }
      // Rewinds to before the first row so the second loop's moveToNext starts at row 0 again.
      _cursor.moveToPosition(-1);
      // Fills the lists in place from `result_balls` while this cursor stays open and is reused by
      // the second pass.
      __fetchRelationshipresultBallsAsukCoLotteryMultiappDataLocalDbEntitiesResultBallEntity(_collectionResultBalls);
      // Holds one ResultWithBalls per cursor row, in the query's order.
      final List<ResultWithBalls> _result = new ArrayList<ResultWithBalls>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ResultWithBalls _item;
        final long _tmpLotteryId;
        _tmpLotteryId = _cursor.getLong(_cursorIndexOfLotteryId);
        final long _tmpResultId;
        _tmpResultId = _cursor.getLong(_cursorIndexOfResultId);
        final boolean _tmpActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp != 0;
        final Long _tmpResultDate;
        if (_cursor.isNull(_cursorIndexOfResultDate)) {
          _tmpResultDate = null;
        } else {
          _tmpResultDate = _cursor.getLong(_cursorIndexOfResultDate);
        }
        final Date _tmpResultDate_1;
        _tmpResultDate_1 = __dateTypeConverter.toDate(_tmpResultDate);
        final Long _tmpRevisionId;
        if (_cursor.isNull(_cursorIndexOfRevisionId)) {
          _tmpRevisionId = null;
        } else {
          _tmpRevisionId = _cursor.getLong(_cursorIndexOfRevisionId);
        }
        final Integer _tmpDrawNumber;
        if (_cursor.isNull(_cursorIndexOfDrawNumber)) {
          _tmpDrawNumber = null;
        } else {
          _tmpDrawNumber = _cursor.getInt(_cursorIndexOfDrawNumber);
        }
        final Integer _tmpBallSetId;
        if (_cursor.isNull(_cursorIndexOfBallSetId)) {
          _tmpBallSetId = null;
        } else {
          _tmpBallSetId = _cursor.getInt(_cursorIndexOfBallSetId);
        }
        final Integer _tmpMachineId;
        if (_cursor.isNull(_cursorIndexOfMachineId)) {
          _tmpMachineId = null;
        } else {
          _tmpMachineId = _cursor.getInt(_cursorIndexOfMachineId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final Date _tmpLastUpdated_1;
        _tmpLastUpdated_1 = __dateTypeConverter.toDate(_tmpLastUpdated);
        final ResultEntity _tmpResult = new ResultEntity(_tmpLotteryId,_tmpResultId,_tmpActive,_tmpResultDate_1,_tmpRevisionId,_tmpDrawNumber,_tmpBallSetId,_tmpMachineId,_tmpLastUpdated_1);
        // Every key was put in the map by the first pass, so a result without balls gets its empty
        // list; the fallback only covers a key that is absent.
        final ArrayList<ResultBallEntity> _tmpResultBallsCollection = _collectionResultBalls.get(_cursor.getLong(_cursorIndexOfResultId));
        final ArrayList<ResultBallEntity> _tmpResultBalls = _tmpResultBallsCollection != null ? _tmpResultBallsCollection : new ArrayList<ResultBallEntity>();
        // The entity is set on the public field and the balls through setBalls, using the same
        // list instance held in the map.
        _item = new ResultWithBalls();
        _item.result = _tmpResult;
        _item.setBalls(_tmpResultBalls);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows of any of the given lotteries dated within the last 180 days, each with its
  // balls.
  @Override
  public List<ResultWithBalls> getDrawHistory(final List<Long> lotteryIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM results WHERE lottery_id IN (");
    // The placeholder count equals the list size. An empty list yields `IN ()`, which SQLite
    // accepts and which matches nothing, so the result is an empty list.
    final int _inputSize = lotteryIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Keeps rows whose result_date, epoch milliseconds as DateTypeConverter.toLong stores it, is
    // at most 180 days before now. A NULL result_date makes the difference NULL, so those rows are
    // never returned. There is no ORDER BY, so row order is SQLite's.
    _stringBuilder.append(") AND JULIANDAY('now') - JULIANDAY(result_date / 1000, 'unixepoch') <= 180");
    // For lotteryIds [3, 7] the SQL reads `... lottery_id IN (?,?) AND JULIANDAY(...) <= 180`,
    // with 3 bound at position 1 and 7 at position 2.
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds in list order starting at position 1; a null element binds NULL, and `lottery_id IN
    // (NULL)` is never true, so it matches no rows.
    for (Long _item : lotteryIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfLotteryId = CursorUtil.getColumnIndexOrThrow(_cursor, "lottery_id");
      final int _cursorIndexOfResultId = CursorUtil.getColumnIndexOrThrow(_cursor, "result_id");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfResultDate = CursorUtil.getColumnIndexOrThrow(_cursor, "result_date");
      final int _cursorIndexOfRevisionId = CursorUtil.getColumnIndexOrThrow(_cursor, "revision_id");
      final int _cursorIndexOfDrawNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "draw_number");
      final int _cursorIndexOfBallSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "ball_set_id");
      final int _cursorIndexOfMachineId = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      // Same two-pass loading as the single-lottery history: collect keys, fill balls, rewind,
      // build items.
      final LongSparseArray<ArrayList<ResultBallEntity>> _collectionResultBalls = new LongSparseArray<ArrayList<ResultBallEntity>>();
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_cursorIndexOfResultId);
        ArrayList<ResultBallEntity> _tmpRelation = _collectionResultBalls.get(_tmpKey);
        if (_tmpRelation == null) {
          _tmpRelation = new ArrayList<ResultBallEntity>();
          _collectionResultBalls.put(_tmpKey, _tmpRelation);
        }
      }
      _cursor.moveToPosition(-1);
      __fetchRelationshipresultBallsAsukCoLotteryMultiappDataLocalDbEntitiesResultBallEntity(_collectionResultBalls);
      final List<ResultWithBalls> _result = new ArrayList<ResultWithBalls>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ResultWithBalls _item_1;
        final long _tmpLotteryId;
        _tmpLotteryId = _cursor.getLong(_cursorIndexOfLotteryId);
        final long _tmpResultId;
        _tmpResultId = _cursor.getLong(_cursorIndexOfResultId);
        final boolean _tmpActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp != 0;
        final Long _tmpResultDate;
        if (_cursor.isNull(_cursorIndexOfResultDate)) {
          _tmpResultDate = null;
        } else {
          _tmpResultDate = _cursor.getLong(_cursorIndexOfResultDate);
        }
        final Date _tmpResultDate_1;
        _tmpResultDate_1 = __dateTypeConverter.toDate(_tmpResultDate);
        final Long _tmpRevisionId;
        if (_cursor.isNull(_cursorIndexOfRevisionId)) {
          _tmpRevisionId = null;
        } else {
          _tmpRevisionId = _cursor.getLong(_cursorIndexOfRevisionId);
        }
        final Integer _tmpDrawNumber;
        if (_cursor.isNull(_cursorIndexOfDrawNumber)) {
          _tmpDrawNumber = null;
        } else {
          _tmpDrawNumber = _cursor.getInt(_cursorIndexOfDrawNumber);
        }
        final Integer _tmpBallSetId;
        if (_cursor.isNull(_cursorIndexOfBallSetId)) {
          _tmpBallSetId = null;
        } else {
          _tmpBallSetId = _cursor.getInt(_cursorIndexOfBallSetId);
        }
        final Integer _tmpMachineId;
        if (_cursor.isNull(_cursorIndexOfMachineId)) {
          _tmpMachineId = null;
        } else {
          _tmpMachineId = _cursor.getInt(_cursorIndexOfMachineId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final Date _tmpLastUpdated_1;
        _tmpLastUpdated_1 = __dateTypeConverter.toDate(_tmpLastUpdated);
        final ResultEntity _tmpResult = new ResultEntity(_tmpLotteryId,_tmpResultId,_tmpActive,_tmpResultDate_1,_tmpRevisionId,_tmpDrawNumber,_tmpBallSetId,_tmpMachineId,_tmpLastUpdated_1);
        // Looks the balls up by the current row's result_id; the fallback empty list applies only
        // to a key the first pass did not add.
        final ArrayList<ResultBallEntity> _tmpResultBallsCollection = _collectionResultBalls.get(_cursor.getLong(_cursorIndexOfResultId));
        final ArrayList<ResultBallEntity> _tmpResultBalls = _tmpResultBallsCollection != null ? _tmpResultBallsCollection : new ArrayList<ResultBallEntity>();
        _item_1 = new ResultWithBalls();
        _item_1.result = _tmpResult;
        _item_1.setBalls(_tmpResultBalls);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first active row of one lottery in date-then-draw order, with its balls, or null
  // when the lottery has no active row.
  @Override
  public ResultWithBalls getLatestResult(final long lotteryId) {
    // In SQLite NULL sorts below every value, so DESC puts undated active rows last. For dates D1
    // > D2 the D1 row comes first; two rows on D1 with draw numbers 12 and 11 give the row with
    // 12.
    final String _sql = "SELECT * FROM results WHERE lottery_id = ? AND active = 1 ORDER BY result_date DESC, draw_number DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lotteryId);
    __db.assertNotSuspendingTransaction();
    // The row query and the ball query run inside one transaction, so both read the same state of
    // the tables.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfLotteryId = CursorUtil.getColumnIndexOrThrow(_cursor, "lottery_id");
        final int _cursorIndexOfResultId = CursorUtil.getColumnIndexOrThrow(_cursor, "result_id");
        final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
        final int _cursorIndexOfResultDate = CursorUtil.getColumnIndexOrThrow(_cursor, "result_date");
        final int _cursorIndexOfRevisionId = CursorUtil.getColumnIndexOrThrow(_cursor, "revision_id");
        final int _cursorIndexOfDrawNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "draw_number");
        final int _cursorIndexOfBallSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "ball_set_id");
        final int _cursorIndexOfMachineId = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_id");
        final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
        final LongSparseArray<ArrayList<ResultBallEntity>> _collectionResultBalls = new LongSparseArray<ArrayList<ResultBallEntity>>();
        // Keys are collected for every matching row, so balls are loaded for all of them even
        // though only the first row is returned.
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfResultId);
          ArrayList<ResultBallEntity> _tmpRelation = _collectionResultBalls.get(_tmpKey);
          if (_tmpRelation == null) {
            _tmpRelation = new ArrayList<ResultBallEntity>();
            _collectionResultBalls.put(_tmpKey, _tmpRelation);
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipresultBallsAsukCoLotteryMultiappDataLocalDbEntitiesResultBallEntity(_collectionResultBalls);
        final ResultWithBalls _result;
        // moveToFirst both handles the empty case and picks the top row of the ordering after the
        // second pass.
        if (_cursor.moveToFirst()) {
          final ResultEntity _tmpResult;
          final long _tmpLotteryId;
          _tmpLotteryId = _cursor.getLong(_cursorIndexOfLotteryId);
          final long _tmpResultId;
          _tmpResultId = _cursor.getLong(_cursorIndexOfResultId);
          final boolean _tmpActive;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfActive);
          _tmpActive = _tmp != 0;
          final Long _tmpResultDate;
          if (_cursor.isNull(_cursorIndexOfResultDate)) {
            _tmpResultDate = null;
          } else {
            _tmpResultDate = _cursor.getLong(_cursorIndexOfResultDate);
          }
          final Date _tmpResultDate_1;
          _tmpResultDate_1 = __dateTypeConverter.toDate(_tmpResultDate);
          final Long _tmpRevisionId;
          if (_cursor.isNull(_cursorIndexOfRevisionId)) {
            _tmpRevisionId = null;
          } else {
            _tmpRevisionId = _cursor.getLong(_cursorIndexOfRevisionId);
          }
          final Integer _tmpDrawNumber;
          if (_cursor.isNull(_cursorIndexOfDrawNumber)) {
            _tmpDrawNumber = null;
          } else {
            _tmpDrawNumber = _cursor.getInt(_cursorIndexOfDrawNumber);
          }
          final Integer _tmpBallSetId;
          if (_cursor.isNull(_cursorIndexOfBallSetId)) {
            _tmpBallSetId = null;
          } else {
            _tmpBallSetId = _cursor.getInt(_cursorIndexOfBallSetId);
          }
          final Integer _tmpMachineId;
          if (_cursor.isNull(_cursorIndexOfMachineId)) {
            _tmpMachineId = null;
          } else {
            _tmpMachineId = _cursor.getInt(_cursorIndexOfMachineId);
          }
          final Long _tmpLastUpdated;
          if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
            _tmpLastUpdated = null;
          } else {
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
          }
          final Date _tmpLastUpdated_1;
          _tmpLastUpdated_1 = __dateTypeConverter.toDate(_tmpLastUpdated);
          _tmpResult = new ResultEntity(_tmpLotteryId,_tmpResultId,_tmpActive,_tmpResultDate_1,_tmpRevisionId,_tmpDrawNumber,_tmpBallSetId,_tmpMachineId,_tmpLastUpdated_1);
          final ArrayList<ResultBallEntity> _tmpResultBallsCollection = _collectionResultBalls.get(_cursor.getLong(_cursorIndexOfResultId));
          final ArrayList<ResultBallEntity> _tmpResultBalls = _tmpResultBallsCollection != null ? _tmpResultBallsCollection : new ArrayList<ResultBallEntity>();
          _result = new ResultWithBalls();
          _result.result = _tmpResult;
          _result.setBalls(_tmpResultBalls);
        } else {
          _result = null;
        }
        // Marked successful just before returning; an exception while reading skips this, and
        // endTransaction still closes the transaction in the outer finally.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // The inner finally closes the cursor and releases the statement before the outer finally
        // ends the transaction.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the row with this result id and its balls, or null when no row matches; both queries
  // share one transaction.
  @Override
  public ResultWithBalls getResult(final long resultId) {
    final String _sql = "SELECT * FROM results WHERE result_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, resultId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfLotteryId = CursorUtil.getColumnIndexOrThrow(_cursor, "lottery_id");
        final int _cursorIndexOfResultId = CursorUtil.getColumnIndexOrThrow(_cursor, "result_id");
        final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
        final int _cursorIndexOfResultDate = CursorUtil.getColumnIndexOrThrow(_cursor, "result_date");
        final int _cursorIndexOfRevisionId = CursorUtil.getColumnIndexOrThrow(_cursor, "revision_id");
        final int _cursorIndexOfDrawNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "draw_number");
        final int _cursorIndexOfBallSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "ball_set_id");
        final int _cursorIndexOfMachineId = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_id");
        final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
        final LongSparseArray<ArrayList<ResultBallEntity>> _collectionResultBalls = new LongSparseArray<ArrayList<ResultBallEntity>>();
        // At most the rows for this result id are collected, usually a single key for the ball
        // query.
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfResultId);
          ArrayList<ResultBallEntity> _tmpRelation = _collectionResultBalls.get(_tmpKey);
          if (_tmpRelation == null) {
            _tmpRelation = new ArrayList<ResultBallEntity>();
            _collectionResultBalls.put(_tmpKey, _tmpRelation);
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipresultBallsAsukCoLotteryMultiappDataLocalDbEntitiesResultBallEntity(_collectionResultBalls);
        final ResultWithBalls _result;
        if (_cursor.moveToFirst()) {
          final ResultEntity _tmpResult;
          final long _tmpLotteryId;
          _tmpLotteryId = _cursor.getLong(_cursorIndexOfLotteryId);
          final long _tmpResultId_1;
          // Named with a suffix because resultId is already the method parameter.
          _tmpResultId_1 = _cursor.getLong(_cursorIndexOfResultId);
          final boolean _tmpActive;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfActive);
          _tmpActive = _tmp != 0;
          final Long _tmpResultDate;
          if (_cursor.isNull(_cursorIndexOfResultDate)) {
            _tmpResultDate = null;
          } else {
            _tmpResultDate = _cursor.getLong(_cursorIndexOfResultDate);
          }
          final Date _tmpResultDate_1;
          _tmpResultDate_1 = __dateTypeConverter.toDate(_tmpResultDate);
          final Long _tmpRevisionId;
          if (_cursor.isNull(_cursorIndexOfRevisionId)) {
            _tmpRevisionId = null;
          } else {
            _tmpRevisionId = _cursor.getLong(_cursorIndexOfRevisionId);
          }
          final Integer _tmpDrawNumber;
          if (_cursor.isNull(_cursorIndexOfDrawNumber)) {
            _tmpDrawNumber = null;
          } else {
            _tmpDrawNumber = _cursor.getInt(_cursorIndexOfDrawNumber);
          }
          final Integer _tmpBallSetId;
          if (_cursor.isNull(_cursorIndexOfBallSetId)) {
            _tmpBallSetId = null;
          } else {
            _tmpBallSetId = _cursor.getInt(_cursorIndexOfBallSetId);
          }
          final Integer _tmpMachineId;
          if (_cursor.isNull(_cursorIndexOfMachineId)) {
            _tmpMachineId = null;
          } else {
            _tmpMachineId = _cursor.getInt(_cursorIndexOfMachineId);
          }
          final Long _tmpLastUpdated;
          if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
            _tmpLastUpdated = null;
          } else {
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
          }
          final Date _tmpLastUpdated_1;
          _tmpLastUpdated_1 = __dateTypeConverter.toDate(_tmpLastUpdated);
          _tmpResult = new ResultEntity(_tmpLotteryId,_tmpResultId_1,_tmpActive,_tmpResultDate_1,_tmpRevisionId,_tmpDrawNumber,_tmpBallSetId,_tmpMachineId,_tmpLastUpdated_1);
          final ArrayList<ResultBallEntity> _tmpResultBallsCollection = _collectionResultBalls.get(_cursor.getLong(_cursorIndexOfResultId));
          final ArrayList<ResultBallEntity> _tmpResultBalls = _tmpResultBallsCollection != null ? _tmpResultBallsCollection : new ArrayList<ResultBallEntity>();
          _result = new ResultWithBalls();
          _result.result = _tmpResult;
          _result.setBalls(_tmpResultBalls);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Reports no converter classes; DateTypeConverter is instantiated directly in its field above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Fills each list in the given map with the `result_balls` rows whose result_id equals that
  // list's key. The lists are changed in place and nothing is returned, so callers read the
  // results from the map they passed in.
  private void __fetchRelationshipresultBallsAsukCoLotteryMultiappDataLocalDbEntitiesResultBallEntity(
      @NonNull final LongSparseArray<ArrayList<ResultBallEntity>> _map) {
    // An empty map runs no query and leaves nothing to fill.
    if (_map.isEmpty()) {
      return;
    }
    // Too many keys for one query: fetch in chunks of at most the bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // For a limit of N and 2N + 5 keys, the loop calls itself with N keys, then N keys, then the
      // last 5. The inner maps hold the same list objects as the outer one, so filling a chunk
      // fills the caller's map.
      LongSparseArray<ArrayList<ResultBallEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<ResultBallEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // keyAt and valueAt walk the map by index in its stored key order, so each key goes into
        // exactly one chunk.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipresultBallsAsukCoLotteryMultiappDataLocalDbEntitiesResultBallEntity(_tmpInnerMap);
          // A fresh inner map starts the next chunk; the previous one was fully handled by the
          // recursive call.
          _tmpInnerMap = new LongSparseArray<ArrayList<ResultBallEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the final partial chunk; when the key count is an exact multiple of the limit this
      // is skipped because the counter is already back at 0.
      if (_tmpIndex > 0) {
        __fetchRelationshipresultBallsAsukCoLotteryMultiappDataLocalDbEntitiesResultBallEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The explicit column list fixes the column order, which the hard-coded indexes 0 to 3 below
    // rely on.
    _stringBuilder.append("SELECT `result_id`,`ball_id`,`value`,`drawn` FROM `result_balls` WHERE `result_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds one key per placeholder, starting at position 1, in the same index order as the map's
    // keys.
    for (int _i = 0; _i < _map.size(); _i++) {
      final long _item = _map.keyAt(_i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 when the column is absent, in which case no list is filled; the
      // finally still closes the cursor.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "result_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // These fixed indexes are valid only while the SELECT lists result_id, ball_id, value and
      // drawn in that order.
      final int _cursorIndexOfResultId_1 = 0;
      final int _cursorIndexOfBallId = 1;
      final int _cursorIndexOfValue = 2;
      final int _cursorIndexOfDrawn = 3;
      while(_cursor.moveToNext()) {
        // Rows whose result_id is not a key of the map are skipped; for a matching row the ball is
        // appended to that key's list in cursor order.
        final ArrayList<ResultBallEntity> _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          final ResultBallEntity _item_1;
          final long _tmpResultId;
          _tmpResultId = _cursor.getLong(_cursorIndexOfResultId_1);
          final int _tmpBallId;
          _tmpBallId = _cursor.getInt(_cursorIndexOfBallId);
          final String _tmpValue;
          // value may be NULL and is passed to the entity as a null String.
          if (_cursor.isNull(_cursorIndexOfValue)) {
            _tmpValue = null;
          } else {
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
          }
          final int _tmpDrawnInt;
          // drawn is read as an int and handed to ResultBallEntity unchanged.
          _tmpDrawnInt = _cursor.getInt(_cursorIndexOfDrawn);
          _item_1 = new ResultBallEntity(_tmpResultId,_tmpBallId,_tmpValue,_tmpDrawnInt);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
