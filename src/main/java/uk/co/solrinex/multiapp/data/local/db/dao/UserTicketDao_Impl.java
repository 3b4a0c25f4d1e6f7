/*
 * Stores and reads lottery tickets in the `user_tickets` table and attaches each ticket's balls
 * from `user_ticket_balls`. Write methods each run one statement inside their own database
 * transaction, so a failure rolls that call back. Read methods pass twice over one cursor. The
 * first pass collects ticket ids, then the ball lists are loaded for those ids, and the second
 * pass builds the tickets and pairs each with its list. A single `DateTypeConverter` is shared by
 * every bind and read, so timestamps are written and read back the same way.
 */
package uk.co.solrinex.multiapp.data.local.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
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
import uk.co.solrinex.multiapp.data.local.db.entities.UserTicketBallEntity;
import uk.co.solrinex.multiapp.data.local.db.entities.UserTicketEntity;
import uk.co.solrinex.multiapp.data.local.db.views.UserTicketWithBalls;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserTicketDao_Impl implements UserTicketDao {
  // Database that all adapters, statements and queries run against; its begin, mark-successful and
  // end calls frame each write.
  private final RoomDatabase __db;

  // Insert used by the single-ticket `insert`; conflicts replace the existing row instead of
  // failing.
  private final EntityInsertionAdapter<UserTicketEntity> __insertionAdapterOfUserTicketEntity;

  // Converts the ticket timestamp between `Date` and the `Long` held in the `timestamp` column, in
  // both directions.
  private final DateTypeConverter __dateTypeConverter = new DateTypeConverter();

  // Insert used by the varargs `insert`; a conflict aborts the statement and throws.
  private final EntityInsertionAdapter<UserTicketEntity> __insertionAdapterOfUserTicketEntity_1;

  // Deletes one row matched only by the entity's id; the other fields are ignored.
  private final EntityDeletionOrUpdateAdapter<UserTicketEntity> __deletionAdapterOfUserTicketEntity;

  // Rewrites every column of the row whose id matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<UserTicketEntity> __updateAdapterOfUserTicketEntity;

  // Each of these shared statements is reused across calls, so every `acquire()` must be paired
  // with a `release()`, as the write methods do in their `finally` blocks.
  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteGeneratedTickets;

  private final SharedSQLiteStatement __preparedStmtOfSaveGeneratedTicket;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfRevertSavedGeneratedTicket;

  // Builds the insert, delete and update adapters and the shared statements once; their SQL is
  // supplied on demand through `createQuery()`.
  public UserTicketDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Writes the eight columns in the order named in the SQL, so the bind indices below must
    // follow that order.
    this.__insertionAdapterOfUserTicketEntity = new EntityInsertionAdapter<UserTicketEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // `nullif(?, 0)` sends NULL instead of an id of 0, so a ticket not yet stored does not go
        // in with the literal id 0.
        return "INSERT OR REPLACE INTO `user_tickets` (`lottery_id`,`name`,`ogName`,`saved_to_checker`,`generated`,`days`,`timestamp`,`id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement statement, UserTicketEntity value) {
        // Nullable strings are bound as SQL NULL, because `bindString` does not take null.
        statement.bindLong(1, value.getLotteryId());
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        if (value.getOgName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getOgName());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0; the readers below map any non-zero value back to true.
        _tmp = value.getSavedToChecker() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getGenerated() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        if (value.getDays() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getDays());
        }
        final Long _tmp_2;
        // A null timestamp, or one the converter turns into null, is stored as NULL.
        _tmp_2 = __dateTypeConverter.toLong(value.getTimestamp());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_2);
        }
        // Index 8 feeds the `nullif` above, so an id of 0 becomes NULL.
        statement.bindLong(8, value.getId());
      }
    };
    // Binds the same columns as the replacing insert; only the conflict clause in the SQL differs.
    this.__insertionAdapterOfUserTicketEntity_1 = new EntityInsertionAdapter<UserTicketEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // With OR ABORT, a row that clashes with an existing key throws, and the caller's
        // transaction is not marked successful.
        return "INSERT OR ABORT INTO `user_tickets` (`lottery_id`,`name`,`ogName`,`saved_to_checker`,`generated`,`days`,`timestamp`,`id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement statement, UserTicketEntity value) {
        statement.bindLong(1, value.getLotteryId());
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        if (value.getOgName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getOgName());
        }
        final int _tmp;
        _tmp = value.getSavedToChecker() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getGenerated() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        if (value.getDays() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getDays());
        }
        final Long _tmp_2;
        _tmp_2 = __dateTypeConverter.toLong(value.getTimestamp());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_2);
        }
        statement.bindLong(8, value.getId());
      }
    };
    // Only the id is bound, so a stale entity whose other fields differ still deletes the stored
    // row.
    this.__deletionAdapterOfUserTicketEntity = new EntityDeletionOrUpdateAdapter<UserTicketEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM `user_tickets` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement statement, UserTicketEntity value) {
        statement.bindLong(1, value.getId());
      }
    };
    // The update sets `id` and also uses it in the WHERE, so nine parameters are bound for eight
    // columns.
    this.__updateAdapterOfUserTicketEntity = new EntityDeletionOrUpdateAdapter<UserTicketEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // An entity with id 7 yields `... id = 7 WHERE id = 7`; a missing row means nothing
        // changes and nothing is thrown.
        return "UPDATE OR ABORT `user_tickets` SET `lottery_id` = ?,`name` = ?,`ogName` = ?,`saved_to_checker` = ?,`generated` = ?,`days` = ?,`timestamp` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement statement, UserTicketEntity value) {
        statement.bindLong(1, value.getLotteryId());
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        if (value.getOgName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getOgName());
        }
        final int _tmp;
        _tmp = value.getSavedToChecker() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getGenerated() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        if (value.getDays() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getDays());
        }
        final Long _tmp_2;
        _tmp_2 = __dateTypeConverter.toLong(value.getTimestamp());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_2);
        }
        // Index 8 is the new value for `id` and index 9 the WHERE key; both come from the same
        // getter, so the key itself is never changed here.
        statement.bindLong(8, value.getId());
        statement.bindLong(9, value.getId());
      }
    };
    // Partial update that touches only `name` and `days`, leaving flags, timestamp and lottery
    // unchanged.
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE user_tickets SET name = ?, days = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM user_tickets WHERE id = ?";
        return _query;
      }
    };
    // Removes every generated ticket of one lottery, whether or not it was saved to the checker.
    this.__preparedStmtOfDeleteGeneratedTickets = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM user_tickets WHERE lottery_id = ? AND generated = 1";
        return _query;
      }
    };
    // Marks a ticket as saved to the checker and renames it in the same statement.
    this.__preparedStmtOfSaveGeneratedTicket = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE user_tickets SET saved_to_checker = 1, name = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM user_tickets";
        return _query;
      }
    };
    // Clears only the saved flag; the name set when saving is left as it is.
    this.__preparedStmtOfRevertSavedGeneratedTicket = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE user_tickets SET saved_to_checker = 0 WHERE id = ?";
        return _query;
      }
    };
  }

  // Returns the row id reported by the insert; the row is committed only if no exception is thrown
  // before `setTransactionSuccessful`.
  @Override
  public long insert(final UserTicketEntity ticket) {
    // Blocking DAO calls are rejected while a suspending transaction is active, so this check
    // comes before any work.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfUserTicketEntity.insertAndReturnId(ticket);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ending without the success mark rolls the insert back, so an exception inside the try
      // leaves no partial row.
      __db.endTransaction();
    }
  }

  // All tickets go in inside one transaction: if any one aborts on conflict, none of the earlier
  // ones in this call stay.
  @Override
  public void insert(final UserTicketEntity... tickets) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserTicketEntity_1.insert(tickets);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deleting a ticket that is not stored affects zero rows and does not throw.
  @Override
  public void delete(final UserTicketEntity ticket) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfUserTicketEntity.handle(ticket);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the full-row update inside its own transaction; the affected-row count is discarded.
  @Override
  public void update(final UserTicketEntity ticket) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUserTicketEntity.handle(ticket);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The parameters arrive as (name, ticketId, days), but the SQL order is name, days, id, so
  // ticketId is bound last at index 3.
  @Override
  public void update(final String name, final long ticketId, final String days) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    // A null `days` clears the stored value rather than keeping the old one.
    _argIndex = 2;
    if (days == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, days);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, ticketId);
    // Binding happens before the transaction starts; the statement is then run and committed as
    // one unit.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even on failure, so the shared statement can be
      // acquired again.
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  // Deletes by key without loading the ticket; an unknown id changes nothing.
  @Override
  public void deleteById(final long ticketId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, ticketId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  // Clears the generated tickets of `lotteryId` only; tickets entered by hand (generated = 0) are
  // kept.
  @Override
  public void deleteGeneratedTickets(final long lotteryId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteGeneratedTickets.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, lotteryId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteGeneratedTickets.release(_stmt);
    }
  }

  // A null name is bound as NULL, so saving with no name wipes the stored name.
  @Override
  public void saveGeneratedTicket(final long ticketId, final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSaveGeneratedTicket.acquire();
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, ticketId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSaveGeneratedTicket.release(_stmt);
    }
  }

  // Empties the whole ticket table in one statement; ball rows are not touched by this SQL.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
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

  // Sets `saved_to_checker` back to 0 for one ticket; other columns stay as they are.
  @Override
  public void revertSavedGeneratedTicket(final long ticketId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRevertSavedGeneratedTicket.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, ticketId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRevertSavedGeneratedTicket.release(_stmt);
    }
  }

  // Lists a lottery's generated tickets, newest timestamp first; SQLite sorts NULL timestamps last
  // under DESC.
  @Override
  public List<UserTicketWithBalls> getGeneratedTickets(final long lotteryId) {
    final String _sql = "SELECT * FROM user_tickets WHERE lottery_id = ? AND generated = 1 ORDER BY timestamp DESC";
    // The query object is taken from a pool and must be released, which the `finally` block below
    // does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lotteryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      // Column positions are looked up by name because `SELECT *` fixes no order; a missing column
      // throws here, before any row is read.
      final int _cursorIndexOfLotteryId = CursorUtil.getColumnIndexOrThrow(_cursor, "lottery_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOgName = CursorUtil.getColumnIndexOrThrow(_cursor, "ogName");
      final int _cursorIndexOfSavedToChecker = CursorUtil.getColumnIndexOrThrow(_cursor, "saved_to_checker");
      final int _cursorIndexOfGenerated = CursorUtil.getColumnIndexOrThrow(_cursor, "generated");
      final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Maps ticket id to its ball list; the lists put here are the same objects later attached to
      // the results.
      final LongSparseArray<ArrayList<UserTicketBallEntity>> _collectionBalls = new LongSparseArray<ArrayList<UserTicketBallEntity>>();
      // First pass: one empty list per distinct ticket id, which also tells the ball query which
      // ids to ask for.
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
        if (_collectionBalls.get(_tmpKey) == null) {
          _collectionBalls.put(_tmpKey, new ArrayList<UserTicketBallEntity>());
        }
      }
      // Rewinds to before the first row so the second pass can start with `moveToNext()`.
      _cursor.moveToPosition(-1);
      // Fills the lists in place; after this call, each ticket's list holds the ball rows whose
      // `ticket_id` matches.
      __fetchRelationshipuserTicketBallsAsukCoLotteryMultiappDataLocalDbEntitiesUserTicketBallEntity(_collectionBalls);
      // Sized from the cursor's row count because exactly one result is added per row.
      final List<UserTicketWithBalls> _result = new ArrayList<UserTicketWithBalls>(_cursor.getCount());
      // Second pass: rebuilds each ticket from its row and pairs it with the list found under its
      // id.
      while (_cursor.moveToNext()) {
        final UserTicketWithBalls _item;
        final UserTicketEntity _tmpUserTicket;
        final long _tmpLotteryId;
        _tmpLotteryId = _cursor.getLong(_cursorIndexOfLotteryId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpOgName;
        if (_cursor.isNull(_cursorIndexOfOgName)) {
          _tmpOgName = null;
        } else {
          _tmpOgName = _cursor.getString(_cursorIndexOfOgName);
        }
        final boolean _tmpSavedToChecker;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSavedToChecker);
        // Any non-zero integer counts as true, matching the 1/0 written by the adapters.
        _tmpSavedToChecker = _tmp != 0;
        final boolean _tmpGenerated;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfGenerated);
        _tmpGenerated = _tmp_1 != 0;
        final String _tmpDays;
        if (_cursor.isNull(_cursorIndexOfDays)) {
          _tmpDays = null;
        } else {
          _tmpDays = _cursor.getString(_cursorIndexOfDays);
        }
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final Date _tmpTimestamp;
        // A NULL column reaches the converter as a null `Long`.
        _tmpTimestamp = __dateTypeConverter.toDate(_tmp_2);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _tmpUserTicket = new UserTicketEntity(_tmpLotteryId,_tmpName,_tmpOgName,_tmpSavedToChecker,_tmpGenerated,_tmpDays,_tmpTimestamp,_tmpId);
        final ArrayList<UserTicketBallEntity> _tmpBallsCollection;
        final long _tmpKey_1;
        _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
        _tmpBallsCollection = _collectionBalls.get(_tmpKey_1);
        // Kept as a fallback so `balls` is never left null; after the first pass every id read
        // here already has a list.
        if (_tmpBallsCollection == null) {
          _item = new UserTicketWithBalls();
          _item.userTicket = _tmpUserTicket;
          _item.balls = new ArrayList<UserTicketBallEntity>();
        } else {
          _item = new UserTicketWithBalls();
          _item.userTicket = _tmpUserTicket;
          _item.balls = _tmpBallsCollection;
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the tickets entered by hand plus generated ones that were saved to the checker, in no
  // set order since the query has no ORDER BY.
  @Override
  public List<UserTicketWithBalls> getTickets() {
    // Columns are aliased in a fixed order, so the reads below use positions 0 to 7 directly;
    // changing this SELECT's column order breaks them.
    final String _sql = "SELECT `user_tickets`.`lottery_id` AS `lottery_id`, `user_tickets`.`name` AS `name`, `user_tickets`.`ogName` AS `ogName`, `user_tickets`.`saved_to_checker` AS `saved_to_checker`, `user_tickets`.`generated` AS `generated`, `user_tickets`.`days` AS `days`, `user_tickets`.`timestamp` AS `timestamp`, `user_tickets`.`id` AS `id` FROM user_tickets WHERE (generated = 0 OR saved_to_checker = 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final LongSparseArray<ArrayList<UserTicketBallEntity>> _collectionBalls = new LongSparseArray<ArrayList<UserTicketBallEntity>>();
      while (_cursor.moveToNext()) {
        // Position 7 is `id`, the key used for the ball lookup.
        final long _tmpKey = _cursor.getLong(7);
        if (_collectionBalls.get(_tmpKey) == null) {
          _collectionBalls.put(_tmpKey, new ArrayList<UserTicketBallEntity>());
        }
      }
      _cursor.moveToPosition(-1);
      __fetchRelationshipuserTicketBallsAsukCoLotteryMultiappDataLocalDbEntitiesUserTicketBallEntity(_collectionBalls);
      final List<UserTicketWithBalls> _result = new ArrayList<UserTicketWithBalls>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserTicketWithBalls _item;
        final UserTicketEntity _tmpUserTicket;
        final long _tmpLotteryId;
        // Positions 0 to 6 follow the SELECT list: lottery_id, name, ogName, saved_to_checker,
        // generated, days, timestamp.
        _tmpLotteryId = _cursor.getLong(0);
        final String _tmpName;
        if (_cursor.isNull(1)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(1);
        }
        final String _tmpOgName;
        if (_cursor.isNull(2)) {
          _tmpOgName = null;
        } else {
          _tmpOgName = _cursor.getString(2);
        }
        final boolean _tmpSavedToChecker;
        final int _tmp;
        _tmp = _cursor.getInt(3);
        _tmpSavedToChecker = _tmp != 0;
        final boolean _tmpGenerated;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(4);
        _tmpGenerated = _tmp_1 != 0;
        final String _tmpDays;
        if (_cursor.isNull(5)) {
          _tmpDays = null;
        } else {
          _tmpDays = _cursor.getString(5);
        }
        final Long _tmp_2;
        if (_cursor.isNull(6)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(6);
        }
        final Date _tmpTimestamp;
        _tmpTimestamp = __dateTypeConverter.toDate(_tmp_2);
        final long _tmpId;
        _tmpId = _cursor.getLong(7);
        _tmpUserTicket = new UserTicketEntity(_tmpLotteryId,_tmpName,_tmpOgName,_tmpSavedToChecker,_tmpGenerated,_tmpDays,_tmpTimestamp,_tmpId);
        final ArrayList<UserTicketBallEntity> _tmpBallsCollection;
        final long _tmpKey_1;
        _tmpKey_1 = _cursor.getLong(7);
        _tmpBallsCollection = _collectionBalls.get(_tmpKey_1);
        if (_tmpBallsCollection == null) {
          _item = new UserTicketWithBalls();
          _item.userTicket = _tmpUserTicket;
          _item.balls = new ArrayList<UserTicketBallEntity>();
        } else {
          _item = new UserTicketWithBalls();
          _item.userTicket = _tmpUserTicket;
          _item.balls = _tmpBallsCollection;
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the ticket with this id and its balls, or null when no row matches.
  @Override
  public UserTicketWithBalls getTicket(final long ticketId) {
    final String _sql = "SELECT * FROM user_tickets WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ticketId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfLotteryId = CursorUtil.getColumnIndexOrThrow(_cursor, "lottery_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOgName = CursorUtil.getColumnIndexOrThrow(_cursor, "ogName");
      final int _cursorIndexOfSavedToChecker = CursorUtil.getColumnIndexOrThrow(_cursor, "saved_to_checker");
      final int _cursorIndexOfGenerated = CursorUtil.getColumnIndexOrThrow(_cursor, "generated");
      final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final LongSparseArray<ArrayList<UserTicketBallEntity>> _collectionBalls = new LongSparseArray<ArrayList<UserTicketBallEntity>>();
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
        if (_collectionBalls.get(_tmpKey) == null) {
          _collectionBalls.put(_tmpKey, new ArrayList<UserTicketBallEntity>());
        }
      }
      _cursor.moveToPosition(-1);
      __fetchRelationshipuserTicketBallsAsukCoLotteryMultiappDataLocalDbEntitiesUserTicketBallEntity(_collectionBalls);
      final UserTicketWithBalls _result;
      // `moveToFirst` reads just the first row; with a lookup by `id` at most one row is expected.
      if (_cursor.moveToFirst()) {
        final UserTicketEntity _tmpUserTicket;
        final long _tmpLotteryId;
        _tmpLotteryId = _cursor.getLong(_cursorIndexOfLotteryId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpOgName;
        if (_cursor.isNull(_cursorIndexOfOgName)) {
          _tmpOgName = null;
        } else {
          _tmpOgName = _cursor.getString(_cursorIndexOfOgName);
        }
        final boolean _tmpSavedToChecker;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSavedToChecker);
        _tmpSavedToChecker = _tmp != 0;
        final boolean _tmpGenerated;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfGenerated);
        _tmpGenerated = _tmp_1 != 0;
        final String _tmpDays;
        if (_cursor.isNull(_cursorIndexOfDays)) {
          _tmpDays = null;
        } else {
          _tmpDays = _cursor.getString(_cursorIndexOfDays);
        }
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final Date _tmpTimestamp;
        _tmpTimestamp = __dateTypeConverter.toDate(_tmp_2);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _tmpUserTicket = new UserTicketEntity(_tmpLotteryId,_tmpName,_tmpOgName,_tmpSavedToChecker,_tmpGenerated,_tmpDays,_tmpTimestamp,_tmpId);
        final ArrayList<UserTicketBallEntity> _tmpBallsCollection;
        final long _tmpKey_1;
        _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
        _tmpBallsCollection = _collectionBalls.get(_tmpKey_1);
        if (_tmpBallsCollection == null) {
          _result = new UserTicketWithBalls();
          _result.userTicket = _tmpUserTicket;
          _result.balls = new ArrayList<UserTicketBallEntity>();
        } else {
          _result = new UserTicketWithBalls();
          _result.userTicket = _tmpUserTicket;
          _result.balls = _tmpBallsCollection;
        }
      } else {
        // No matching row gives null, not an empty wrapper.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the generated ticket of this lottery with the latest timestamp, or null if it has
  // none.
  @Override
  public UserTicketWithBalls getLastGenerated(final long lotteryId) {
    // Same query as `getGeneratedTickets`; only the first row under `timestamp DESC` is turned
    // into a result.
    final String _sql = "SELECT * FROM user_tickets WHERE lottery_id = ? AND generated = 1 ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lotteryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfLotteryId = CursorUtil.getColumnIndexOrThrow(_cursor, "lottery_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOgName = CursorUtil.getColumnIndexOrThrow(_cursor, "ogName");
      final int _cursorIndexOfSavedToChecker = CursorUtil.getColumnIndexOrThrow(_cursor, "saved_to_checker");
      final int _cursorIndexOfGenerated = CursorUtil.getColumnIndexOrThrow(_cursor, "generated");
      final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final LongSparseArray<ArrayList<UserTicketBallEntity>> _collectionBalls = new LongSparseArray<ArrayList<UserTicketBallEntity>>();
      // Balls are still fetched for every matching ticket, though only the first one is returned.
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
        if (_collectionBalls.get(_tmpKey) == null) {
          _collectionBalls.put(_tmpKey, new ArrayList<UserTicketBallEntity>());
        }
      }
      _cursor.moveToPosition(-1);
      __fetchRelationshipuserTicketBallsAsukCoLotteryMultiappDataLocalDbEntitiesUserTicketBallEntity(_collectionBalls);
      final UserTicketWithBalls _result;
      // The first row is the newest one by timestamp.
      if (_cursor.moveToFirst()) {
        final UserTicketEntity _tmpUserTicket;
        final long _tmpLotteryId;
        _tmpLotteryId = _cursor.getLong(_cursorIndexOfLotteryId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpOgName;
        if (_cursor.isNull(_cursorIndexOfOgName)) {
          _tmpOgName = null;
        } else {
          _tmpOgName = _cursor.getString(_cursorIndexOfOgName);
        }
        final boolean _tmpSavedToChecker;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSavedToChecker);
        _tmpSavedToChecker = _tmp != 0;
        final boolean _tmpGenerated;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfGenerated);
        _tmpGenerated = _tmp_1 != 0;
        final String _tmpDays;
        if (_cursor.isNull(_cursorIndexOfDays)) {
          _tmpDays = null;
        } else {
          _tmpDays = _cursor.getString(_cursorIndexOfDays);
        }
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final Date _tmpTimestamp;
        _tmpTimestamp = __dateTypeConverter.toDate(_tmp_2);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _tmpUserTicket = new UserTicketEntity(_tmpLotteryId,_tmpName,_tmpOgName,_tmpSavedToChecker,_tmpGenerated,_tmpDays,_tmpTimestamp,_tmpId);
        final ArrayList<UserTicketBallEntity> _tmpBallsCollection;
        final long _tmpKey_1;
        _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
        _tmpBallsCollection = _collectionBalls.get(_tmpKey_1);
        if (_tmpBallsCollection == null) {
          _result = new UserTicketWithBalls();
          _result.userTicket = _tmpUserTicket;
          _result.balls = new ArrayList<UserTicketBallEntity>();
        } else {
          _result = new UserTicketWithBalls();
          _result.userTicket = _tmpUserTicket;
          _result.balls = _tmpBallsCollection;
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // This DAO declares no extra type converters; it creates its own `DateTypeConverter` instead.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Loads ball rows for every ticket id key in `_map` and appends each to that key's list,
  // changing the caller's lists in place.
  private void __fetchRelationshipuserTicketBallsAsukCoLotteryMultiappDataLocalDbEntitiesUserTicketBallEntity(
      @NonNull final LongSparseArray<ArrayList<UserTicketBallEntity>> _map) {
    // No ids means no query; the lists stay empty.
    if (_map.isEmpty()) {
      return;
    }
    // Each id takes one bind parameter, so larger maps are split: with a limit of 999, 2100 ids
    // are fetched as 999, 999 and 102.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Fetch in chunks so each query stays within the SQLite bind parameter limit
      LongSparseArray<ArrayList<UserTicketBallEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<UserTicketBallEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      // Each chunk holds the same list objects as `_map`, so balls loaded per chunk land directly
      // in the caller's lists.
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // Once a chunk is full it is fetched at once, since a chunk of exactly the limit takes the
        // direct query path, and then a new chunk is started.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipuserTicketBallsAsukCoLotteryMultiappDataLocalDbEntitiesUserTicketBallEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<UserTicketBallEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Fetches the leftover ids; in the 2100 example these are the final 102.
      if (_tmpIndex > 0) {
        __fetchRelationshipuserTicketBallsAsukCoLotteryMultiappDataLocalDbEntitiesUserTicketBallEntity(_tmpInnerMap);
      }
      // Returns here so the oversized map is not also queried as a whole below.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Builds `IN (?,?,...)` with one placeholder per id; the SELECT order fixes the column
    // positions read below.
    _stringBuilder.append("SELECT `ticket_id`,`value`,`ballId`,`id` FROM `user_ticket_balls` WHERE `ticket_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The id list is the query's only parameter source, so the argument count equals the number of
    // ids.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the keys in the map's own order, matching the placeholders from 1 upward.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // This query skips the cursor copy step the ticket queries request, and no ORDER BY is given,
    // so balls keep whatever row order SQLite returns.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "ticket_id");
      // Without a `ticket_id` column nothing can be matched to a ticket, so the lists are left as
      // they are.
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed positions match the SELECT list above: ticket_id, value, ballId, id.
      final int _cursorIndexOfTicketId = 0;
      final int _cursorIndexOfValue = 1;
      final int _cursorIndexOfBallId = 2;
      final int _cursorIndexOfId = 3;
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Rows whose `ticket_id` has no list in the map are skipped rather than added.
        final ArrayList<UserTicketBallEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final UserTicketBallEntity _item_1;
          final long _tmpTicketId;
          _tmpTicketId = _cursor.getLong(_cursorIndexOfTicketId);
          final String _tmpValue;
          // A NULL `value` becomes a null string on the ball rather than an empty one.
          if (_cursor.isNull(_cursorIndexOfValue)) {
            _tmpValue = null;
          } else {
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
          }
          final int _tmpBallId;
          _tmpBallId = _cursor.getInt(_cursorIndexOfBallId);
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item_1 = new UserTicketBallEntity(_tmpTicketId,_tmpValue,_tmpBallId,_tmpId);
          // Added to the shared list, which is also the list the ticket result holds.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // The ball query object is not released in this `finally`; only the cursor is closed here.
      _cursor.close();
    }
  }
}
