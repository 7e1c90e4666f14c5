/*
 * Stores saved accounts in one SQLite table and turns each insert, update, delete or query into a
 * Request. A Request holds the database work as a Callable and runs it only on subscribe, through
 * SdkManager's execute. It then hands the result or the thrown error to the Callback through the
 * executor given to observeOn. init must run before any Request is subscribed, because db() throws
 * until the helper exists, and that exception reaches the Callback's onFailure.
 */
package com.synono.sdk.openapi.union;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synono.sdk.openapi.base.open.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * The saved accounts, one SQLite row each. Every call runs on SdkManager's background runner and
 * reports to its Callback on the scheduler given to observeOn.
 */
public class DatabaseManager {

    public static final String DB_NAME = "jy_sdk.db";
    private static final String TABLE = "user_info";
    /**
     * Ordered to match the column indexes read in queryAll: index 0 is id and index 13 is
     * local_login_time.
     */
    private static final String[] COLUMNS = {"id", "user_id", "token", "mobile", "avatar", "visitor",
            "real_name_auth_status", "age", "wx_open_id", "wx_union_id", "qq_open_id", "qq_union_id",
            "local_login_type", "local_login_time"};

    private static volatile DatabaseManager instance;

    private SQLiteOpenHelper mHelper;

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Application application) {
        // Creating the helper opens nothing; the file and table are made on the first
        // getWritableDatabase call, which runs onCreate for version 1.
        mHelper = new SQLiteOpenHelper(application, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, token TEXT, mobile TEXT, avatar TEXT, visitor INTEGER, real_name_auth_status INTEGER, age INTEGER, wx_open_id TEXT, wx_union_id TEXT, qq_open_id TEXT, qq_union_id TEXT, local_login_type INTEGER, local_login_time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public Request<UserInfo.Builder> insert(final UserInfo.Builder entity) {
        // insertOrThrow returns the new row id, which is written back into the builder, so the
        // caller gets the saved account together with its id.
        return new Request<>(() -> entity.setId(db().insertOrThrow(TABLE, null, toValues(entity))));
    }

    public Request<UserInfo.Builder> update(final UserInfo.Builder entity, final long id) {
        return new Request<>(() -> {
            // Zero changed rows means no row has that id; the thrown exception reaches onFailure.
            if (db().update(TABLE, toValues(entity), "id = ?", new String[]{String.valueOf(id)}) == 0) {
                throw new IllegalStateException("no saved account with id " + id);
            }
            return entity.setId(id);
        });
    }

    public Request<UserInfo.Builder> delete(final UserInfo.Builder entity, final long id) {
        return new Request<>(() -> {
            // Deleted rows are not counted, so a missing id still reports success with the given
            // builder.
            db().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
            return entity;
        });
    }

    public Request<List<UserInfo.Builder>> queryAll(Class<UserInfo.Builder> type) {
        return new Request<>(() -> {
            List<UserInfo.Builder> list = new ArrayList<>();
            // Sorted by id ascending, which is insertion order because ids autoincrement;
            // try-with-resources closes the cursor even when a read throws.
            try (Cursor c = db().query(TABLE, COLUMNS, null, null, null, null, "id")) {
                while (c.moveToNext()) {
                    // visitor was stored as 1 or 0, so any non-zero value reads back as true.
                    list.add(new UserInfo.Builder().setId(c.getLong(0)).setUserId(c.getString(1))
                            .setToken(c.getString(2)).setMobile(c.getString(3)).setAvatar(c.getString(4))
                            .setVisitor(c.getInt(5) != 0).setRealNameAuthStatus(c.getInt(6)).setAge(c.getInt(7))
                            .setWXOpenId(c.getString(8)).setWXUnionId(c.getString(9)).setQQOpenId(c.getString(10))
                            .setQQUnionId(c.getString(11)).setLocalLoginType(c.getInt(12)).setLocalLoginTime(c.getLong(13)));
                }
            }
            return list;
        });
    }

    /**
     * Synchronized together with init, so a call racing with init sees either no helper or the
     * finished one.
     */
    private synchronized SQLiteDatabase db() {
        if (mHelper == null) {
            throw new IllegalStateException("DatabaseManager is not initialised");
        }
        return mHelper.getWritableDatabase();
    }

    /**
     * The id is never written, so inserts get a new autoincrement id and updates keep the row's
     * own id.
     */
    private static ContentValues toValues(UserInfo.Builder entity) {
        UserInfo u = entity.build();
        ContentValues values = new ContentValues();
        values.put("user_id", u.getUserId());
        values.put("token", u.getToken());
        values.put("mobile", u.getMobile());
        values.put("avatar", u.getAvatar());
        values.put("visitor", u.isVisitor() ? 1 : 0);
        values.put("real_name_auth_status", u.getRealNameAuthStatus());
        values.put("age", u.getAge());
        values.put("wx_open_id", u.getWXOpenId());
        values.put("wx_union_id", u.getWXUnionId());
        values.put("qq_open_id", u.getQQOpenId());
        values.put("qq_union_id", u.getQQUnionId());
        values.put("local_login_type", u.getLocalLoginType());
        values.put("local_login_time", u.getLocalLoginTime());
        return values;
    }

    /**
     * One database call: it runs when subscribed to.
     */
    public static class Request<T> {

        private final Callable<T> mWork;
        /**
         * By default the callback runs directly on the thread that did the work.
         */
        private Executor mScheduler = Runnable::run;

        Request(Callable<T> work) {
            mWork = work;
        }

        public Request<T> observeOn(Executor scheduler) {
            mScheduler = scheduler;
            return this;
        }

        public void subscribe(final Callback<T> callback) {
            // Nothing runs until subscribe, and each subscribe runs the work again.
            SdkManager.getInstance().execute(() -> {
                try {
                    final T response = mWork.call();
                    mScheduler.execute(() -> callback.onSuccess(response));
                } catch (final Throwable e) {
                    mScheduler.execute(() -> callback.onFailure(e));
                }
            });
        }
    }
}
