/*
 * Reads and writes lottery rows in the `lotteries` table, and reads result balls and results (each
 * with its balls) from the `results` and `result_balls` tables, all through the Room database
 * passed to the constructor. The constructor builds the insert, delete, update and order-update
 * statements once, and each write method reuses them inside its own transaction that commits only
 * after setTransactionSuccessful. Each public query binds its arguments, maps cursor columns to
 * entity constructors, and closes the cursor and releases the statement in a finally block.
 * Booleans are stored as 0/1 integers and nullable date columns pass through DateTypeConverter.
 * getChildrenFromResult reads its cursor twice: first to collect result ids, then, after the
 * private relationship fetcher has filled the ball lists in place, to build each ResultWithBalls.
 */
package uk.co.solrinex.multiapp.data.local.db.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import uk.co.solrinex.multiapp.data.local.db.converters.DateTypeConverter;
import uk.co.solrinex.multiapp.data.local.db.entities.LotteryEntity;
import uk.co.solrinex.multiapp.data.local.db.entities.ResultBallEntity;
import uk.co.solrinex.multiapp.data.local.db.entities.ResultEntity;
import uk.co.solrinex.multiapp.data.local.db.entities.ResultRaffleEntity;
import uk.co.solrinex.multiapp.data.local.db.views.ResultWithBalls;

/**
 * Holds one prebuilt adapter or shared statement for each fixed write shape, and reuses each one
 * on every call instead of recompiling its SQL.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LotteryDao_Impl implements LotteryDao {
  // Every statement in this class is compiled against this database, and every transaction here is
  // begun and ended on it.
  private final RoomDatabase __db;

  // Used only by the single-object insert: with INSERT OR REPLACE, a row that already has the same
  // id is replaced rather than causing an error.
  private final EntityInsertionAdapter<LotteryEntity> __insertionAdapterOfLotteryEntity;

  // Used by the varargs insert: with INSERT OR ABORT, an id that already exists makes the
  // statement fail and throw instead of overwriting the row.
  private final EntityInsertionAdapter<LotteryEntity> __insertionAdapterOfLotteryEntity_1;

  // Deletes by id alone, so only the entity's id matters; its other fields are ignored.
  private final EntityDeletionOrUpdateAdapter<LotteryEntity> __deletionAdapterOfLotteryEntity;

  // Rewrites all seven columns of the row whose id matches; the id is bound twice, once for SET
  // and once for WHERE.
  private final EntityDeletionOrUpdateAdapter<LotteryEntity> __updateAdapterOfLotteryEntity;

  // Holds the order-update statement, which updateOrder acquires and releases on each call so the
  // compiled statement can be reused.
  private final SharedSQLiteStatement __preparedStmtOfUpdateOrder;

  // Turns the nullable Long values read from the date columns into Date objects for ResultEntity.
  private final DateTypeConverter __dateTypeConverter = new DateTypeConverter();

  public LotteryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLotteryEntity = new EntityInsertionAdapter<LotteryEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `lotteries` (`id`,`order`,`selected`,`draw_countdown`,`lottery_name`,`results_max_age_day`,`can_be_selected`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LotteryEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getOrder());
        final int _tmp;
        // Booleans are stored as 1 for true and 0 for false, and the readers below turn any
        // non-zero value back into true.
        _tmp = value.getSelected() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getDrawCountdown());
        // A null name is bound as SQL NULL instead of being passed to bindString.
        if (value.getLotteryName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLotteryName());
        }
        stmt.bindLong(6, value.getResultsMaxAgeDay());
        final int _tmp_1;
        _tmp_1 = value.getCanBeSelected() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
      }
    };
    this.__insertionAdapterOfLotteryEntity_1 = new EntityInsertionAdapter<LotteryEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `lotteries` (`id`,`order`,`selected`,`draw_countdown`,`lottery_name`,`results_max_age_day`,`can_be_selected`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LotteryEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getOrder());
        final int _tmp;
        _tmp = value.getSelected() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getDrawCountdown());
        if (value.getLotteryName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLotteryName());
        }
        stmt.bindLong(6, value.getResultsMaxAgeDay());
        final int _tmp_1;
        _tmp_1 = value.getCanBeSelected() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
      }
    };
    this.__deletionAdapterOfLotteryEntity = new EntityDeletionOrUpdateAdapter<LotteryEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `lotteries` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LotteryEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfLotteryEntity = new EntityDeletionOrUpdateAdapter<LotteryEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `lotteries` SET `id` = ?,`order` = ?,`selected` = ?,`draw_countdown` = ?,`lottery_name` = ?,`results_max_age_day` = ?,`can_be_selected` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LotteryEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getOrder());
        final int _tmp;
        _tmp = value.getSelected() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getDrawCountdown());
        if (value.getLotteryName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLotteryName());
        }
        stmt.bindLong(6, value.getResultsMaxAgeDay());
        final int _tmp_1;
        _tmp_1 = value.getCanBeSelected() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        // Parameter 8 is the WHERE id, so an entity whose id has no row updates nothing.
        stmt.bindLong(8, value.getId());
      }
    };
    this.__preparedStmtOfUpdateOrder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Besides setting the order, this always sets selected = 1, so reordering a lottery also
        // marks it as selected.
        final String _query = "UPDATE lotteries SET `order` = ?, selected = 1 WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final LotteryEntity obj) {
    // Room's guard against running this blocking call inside a suspending transaction; it is
    // checked before the transaction begins.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row; when an existing id is replaced, the returned id
      // is that of the new row.
      final long _result = __insertionAdapterOfLotteryEntity.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached, so an exception
      // thrown by the insert leaves the table unchanged.
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final LotteryEntity... obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go into one transaction, so if any id clashes, the exception skips
      // setTransactionSuccessful and no row of the batch is kept.
      __insertionAdapterOfLotteryEntity_1.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LotteryEntity obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count returned by handle is dropped, so deleting an id that is not in the table passes
      // silently.
      __deletionAdapterOfLotteryEntity.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final LotteryEntity obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An entity whose id is not in the table changes no row and raises no error.
      __updateAdapterOfLotteryEntity.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrder(final long lotteryId, final int order) {
    __db.assertNotSuspendingTransaction();
    // The arguments are bound before the transaction begins; with order 3 and id 7, the SQL runs
    // as SET `order` = 3, selected = 1 WHERE id = 7.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOrder.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, order);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, lotteryId);
    __db.beginTransaction();
    try {
      // Affects zero rows if lotteryId does not exist, and nothing reports this to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The release is in finally, so the shared statement goes back for reuse even when the
      // update throws.
      __preparedStmtOfUpdateOrder.release(_stmt);
    }
  }

  @Override
  public LotteryEntity getById(final long id) {
    final String _sql = "SELECT * FROM lotteries WHERE id = ?";
    // The second argument is the number of bind parameters; this query has exactly one.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name because SELECT * does not fix the column order in
      // the SQL text.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      final int _cursorIndexOfDrawCountdown = CursorUtil.getColumnIndexOrThrow(_cursor, "draw_countdown");
      final int _cursorIndexOfLotteryName = CursorUtil.getColumnIndexOrThrow(_cursor, "lottery_name");
      final int _cursorIndexOfResultsMaxAgeDay = CursorUtil.getColumnIndexOrThrow(_cursor, "results_max_age_day");
      final int _cursorIndexOfCanBeSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "can_be_selected");
      final LotteryEntity _result;
      // Only the first row is mapped; if no row matches, the method returns null instead of
      // throwing.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final boolean _tmpSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp != 0;
        final long _tmpDrawCountdown;
        _tmpDrawCountdown = _cursor.getLong(_cursorIndexOfDrawCountdown);
        final String _tmpLotteryName;
        if (_cursor.isNull(_cursorIndexOfLotteryName)) {
          _tmpLotteryName = null;
        } else {
          _tmpLotteryName = _cursor.getString(_cursorIndexOfLotteryName);
        }
        final int _tmpResultsMaxAgeDay;
        _tmpResultsMaxAgeDay = _cursor.getInt(_cursorIndexOfResultsMaxAgeDay);
        final boolean _tmpCanBeSelected;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCanBeSelected);
        _tmpCanBeSelected = _tmp_1 != 0;
        // Constructor arguments must keep this order: id, order, selected, countdown, name, max
        // age, canBeSelected.
        _result = new LotteryEntity(_tmpId,_tmpOrder,_tmpSelected,_tmpDrawCountdown,_tmpLotteryName,_tmpResultsMaxAgeDay,_tmpCanBeSelected);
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
  public List<LotteryEntity> getAll() {
    // Returns only lotteries that are both selected and selectable, sorted by `order`; the
    // explicit column list is what makes the fixed indices below valid.
    final String _sql = "SELECT `lotteries`.`id` AS `id`, `lotteries`.`order` AS `order`, `lotteries`.`selected` AS `selected`, `lotteries`.`draw_countdown` AS `draw_countdown`, `lotteries`.`lottery_name` AS `lottery_name`, `lotteries`.`results_max_age_day` AS `results_max_age_day`, `lotteries`.`can_be_selected` AS `can_be_selected` FROM lotteries WHERE selected = 1 AND can_be_selected = 1  ORDER BY `order`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Fixed indices 0 to 6 match the position of each alias in the SELECT list and must change
      // with it.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfOrder = 1;
      final int _cursorIndexOfSelected = 2;
      final int _cursorIndexOfDrawCountdown = 3;
      final int _cursorIndexOfLotteryName = 4;
      final int _cursorIndexOfResultsMaxAgeDay = 5;
      final int _cursorIndexOfCanBeSelected = 6;
      // The list is sized to the row count up front; if nothing matches, an empty list is returned
      // rather than null.
      final List<LotteryEntity> _result = new ArrayList<LotteryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LotteryEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final boolean _tmpSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp != 0;
        final long _tmpDrawCountdown;
        _tmpDrawCountdown = _cursor.getLong(_cursorIndexOfDrawCountdown);
        final String _tmpLotteryName;
        if (_cursor.isNull(_cursorIndexOfLotteryName)) {
          _tmpLotteryName = null;
        } else {
          _tmpLotteryName = _cursor.getString(_cursorIndexOfLotteryName);
        }
        final int _tmpResultsMaxAgeDay;
        _tmpResultsMaxAgeDay = _cursor.getInt(_cursorIndexOfResultsMaxAgeDay);
        final boolean _tmpCanBeSelected;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCanBeSelected);
        _tmpCanBeSelected = _tmp_1 != 0;
        _item = new LotteryEntity(_tmpId,_tmpOrder,_tmpSelected,_tmpDrawCountdown,_tmpLotteryName,_tmpResultsMaxAgeDay,_tmpCanBeSelected);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ResultRaffleEntity> getRafflesFromResult(final long id, final long revision) {
    // Finds every result that shares a result_date with the given result and revision and whose
    // lottery_id is in the literal list, then returns one row per ball of those results joined to
    // its result.
    final String _sql = "SELECT * FROM `result_balls` B JOIN `results` R ON R.result_id == B.result_id WHERE B.result_id IN (SELECT `result_id` FROM results WHERE `result_date` IN (SELECT `result_date` FROM results WHERE result_id=? AND revision_id=?) AND lottery_id IN (394, 545, 449, 546,578, 547, 550, 554, 701, 599, 552, 553, 555, 710, 332, 332, 766, 440, 568, 651, 574))";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, revision);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // result_id is present in both joined tables, but the ON clause makes the two values equal,
      // so either column gives the same id.
      final int _cursorIndexOfResultId = CursorUtil.getColumnIndexOrThrow(_cursor, "result_id");
      final int _cursorIndexOfBallId = CursorUtil.getColumnIndexOrThrow(_cursor, "ball_id");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfDrawn = CursorUtil.getColumnIndexOrThrow(_cursor, "drawn");
      final int _cursorIndexOfLotteryId = CursorUtil.getColumnIndexOrThrow(_cursor, "lottery_id");
      final List<ResultRaffleEntity> _result = new ArrayList<ResultRaffleEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ResultRaffleEntity _item;
        final long _tmpResultId;
        _tmpResultId = _cursor.getLong(_cursorIndexOfResultId);
        final int _tmpBallId;
        _tmpBallId = _cursor.getInt(_cursorIndexOfBallId);
        final String _tmpValue;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValue);
        }
        final int _tmpDrawn;
        _tmpDrawn = _cursor.getInt(_cursorIndexOfDrawn);
        final long _tmpLotteryId;
        _tmpLotteryId = _cursor.getLong(_cursorIndexOfLotteryId);
        // Each item pairs one ball's fields with the lottery_id of the result it belongs to.
        _item = new ResultRaffleEntity(_tmpResultId,_tmpBallId,_tmpValue,_tmpDrawn,_tmpLotteryId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ResultWithBalls> getChildrenFromResult(final long id, final long revision,
      final List<Long> childIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The SQL is built at run time because the number of lottery id placeholders depends on
    // childIds.
    _stringBuilder.append("SELECT * FROM `results` B WHERE B.result_id IN (SELECT `result_id` FROM results WHERE `result_date` IN (SELECT `result_date` FROM results WHERE result_id=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND revision_id=");
    _stringBuilder.append("?");
    _stringBuilder.append(") AND lottery_id IN (");
    final int _inputSize = childIds.size();
    // With childIds [10, 20, 30], this appends three placeholders, _argCount becomes 5, and the
    // ids bind at positions 3, 4 and 5 after id and revision.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, revision);
    _argIndex = 3;
    for (Long _item : childIds) {
      // A null element is bound as SQL NULL, which matches no lottery_id under IN, so it adds no
      // rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is traversed twice below: once to gather keys and once to build the results.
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
      // Maps each result_id to its ball list; in the first pass, rows with the same result_id
      // share a single list.
      final LongSparseArray<ArrayList<ResultBallEntity>> _collectionResultBalls = new LongSparseArray<ArrayList<ResultBallEntity>>();
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_cursorIndexOfResultId);
        ArrayList<ResultBallEntity> _tmpBallsField = _collectionResultBalls.get(_tmpKey);
        if (_tmpBallsField == null) {
          _tmpBallsField = new ArrayList<ResultBallEntity>();
          _collectionResultBalls.put(_tmpKey, _tmpBallsField);
        }
      }
      // Rewinds to before the first row so that the second pass's moveToNext starts again at row
      // 0.
      _cursor.moveToPosition(-1);
      // Fills the lists in _collectionResultBalls in place, so every result's balls are loaded
      // with batched IN queries rather than one query per row.
      __fetchRelationshipresultBallsAsukCoLotteryMultiappDataLocalDbEntitiesResultBallEntity(_collectionResultBalls);
      final List<ResultWithBalls> _result = new ArrayList<ResultWithBalls>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ResultWithBalls _item_1;
        final ResultEntity _tmpResult;
        final long _tmpLotteryId;
        _tmpLotteryId = _cursor.getLong(_cursorIndexOfLotteryId);
        final long _tmpResultId;
        _tmpResultId = _cursor.getLong(_cursorIndexOfResultId);
        final boolean _tmpActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp != 0;
        final Long _tmp_1;
        // Nullable date columns are read as Long, left null when the column is NULL, and then
        // converted to Date.
        if (_cursor.isNull(_cursorIndexOfResultDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfResultDate);
        }
        final Date _tmpResultDate;
        _tmpResultDate = __dateTypeConverter.toDate(_tmp_1);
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
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final Date _tmpLastUpdated;
        _tmpLastUpdated = __dateTypeConverter.toDate(_tmp_2);
        _tmpResult = new ResultEntity(_tmpLotteryId,_tmpResultId,_tmpActive,_tmpResultDate,_tmpRevisionId,_tmpDrawNumber,_tmpBallSetId,_tmpMachineId,_tmpLastUpdated);
        // The first pass registered a list for every result_id in the cursor, so this lookup finds
        // one; the fallback still makes sure balls is never null.
        final ArrayList<ResultBallEntity> _tmpBallsCollection = _collectionResultBalls.get(_cursor.getLong(_cursorIndexOfResultId));
        ArrayList<ResultBallEntity> _tmpBalls_1;
        if (_tmpBallsCollection != null) {
          _tmpBalls_1 = _tmpBallsCollection;
        } else {
          _tmpBalls_1 = new ArrayList<ResultBallEntity>();
        }
        // The result is assigned directly to a field, while the balls are passed through setBalls.
        _item_1 = new ResultWithBalls();
        _item_1.result = _tmpResult;
        _item_1.setBalls(_tmpBalls_1);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deselectOtherLotteries(final List<Long> lotteryIds) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Every lottery whose id is not in the list gets selected = 0 and order = -1; for example,
    // with [2, 5], all rows except ids 2 and 5 are cleared.
    _stringBuilder.append("UPDATE lotteries SET selected = 0, `order` = -1 WHERE id NOT IN (");
    final int _inputSize = lotteryIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled fresh on each call rather than shared, because its placeholder
    // count changes with the list size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : lotteryIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No extra type converter classes are reported; the date converter is created directly as a
    // field of this class.
    return Collections.emptyList();
  }

  // Adds to each list in _map the result_balls rows whose result_id equals that list's key; it
  // changes the lists in place and returns nothing.
  private void __fetchRelationshipresultBallsAsukCoLotteryMultiappDataLocalDbEntitiesResultBallEntity(
      final LongSparseArray<ArrayList<ResultBallEntity>> _map) {
    // An empty map would give an empty IN list, so the method returns before building any SQL.
    if (_map.isEmpty()) {
      return;
    }
    // Large key sets are fetched in chunks of 999 to stay within SQLite's bound-variable limit.
    if (_map.size() > 999) {
      // With 2100 keys, the recursive calls get chunks of 999, 999 and 102; each chunk holds the
      // same list objects as _map, so the balls end up in the caller's lists.
      LongSparseArray<ArrayList<ResultBallEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<ResultBallEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipresultBallsAsukCoLotteryMultiappDataLocalDbEntitiesResultBallEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ResultBallEntity>>(999);
          _tmpIndex = 0;
        }
      }
      // Fetches the final partial chunk; when the key count is an exact multiple of 999, _tmpIndex
      // is 0 here and no extra call is made.
      if (_tmpIndex > 0) {
        __fetchRelationshipresultBallsAsukCoLotteryMultiappDataLocalDbEntitiesResultBallEntity(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `result_id`,`ball_id`,`value`,`drawn` FROM `result_balls` WHERE `result_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bind argument per key; the recursion above keeps this at 999 or fewer.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the cursor has no result_id column, the method returns without adding any balls.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "result_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed indices 0 to 3 follow the explicit column list in the SELECT built above.
      final int _cursorIndexOfResultId = 0;
      final int _cursorIndexOfBallId = 1;
      final int _cursorIndexOfValue = 2;
      final int _cursorIndexOfDrawn = 3;
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Rows whose result_id is not a key in this map are skipped, so only the requested results
        // receive balls.
        final ArrayList<ResultBallEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final ResultBallEntity _item_1;
          final long _tmpResultId;
          _tmpResultId = _cursor.getLong(_cursorIndexOfResultId);
          final int _tmpBallId;
          _tmpBallId = _cursor.getInt(_cursorIndexOfBallId);
          final String _tmpValue;
          if (_cursor.isNull(_cursorIndexOfValue)) {
            _tmpValue = null;
          } else {
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
          }
          final int _tmpDrawn;
          _tmpDrawn = _cursor.getInt(_cursorIndexOfDrawn);
          _item_1 = new ResultBallEntity(_tmpResultId,_tmpBallId,_tmpValue,_tmpDrawn);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
