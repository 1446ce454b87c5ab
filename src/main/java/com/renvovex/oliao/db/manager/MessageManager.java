/*
 * Keeps call message history in a local SQLite table and serves it two ways: a paged list of
 * messages with one user, and a recent list with one row per user carrying that user's newest
 * message and unread count. getInstance binds one instance to the application context, closing and
 * rebuilding it if a different context appears. Every public method is synchronized on the
 * instance, so reads and writes from different threads run one at a time, and readMsg turns each
 * cursor row into a bean.
 */
package com.renvovex.oliao.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvovex.oliao.bean.SQLiteMsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地的通话消息记录：每条消息一行，按对方的userid分组显示
 */
public class MessageManager {
	private static final String DB_NAME = "oliao_message.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "message";

	private static MessageManager instance;

	private Context context;
	private DBHelper helper;

	private MessageManager(Context context) {
		this.context = context;
		helper = new DBHelper(context);
	}

	public static synchronized MessageManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance != null && instance.context != appContext) {
			instance.helper.close();
			instance = null;
		}
		if (instance == null) {
			instance = new MessageManager(appContext);
		}
		return instance;
	}

	/**
	 * 保存一条消息；同一用户同一时间的消息已存在时更新它
	 */
	public synchronized void saveOrUpdateMsg(SQLiteMsgBean bean) {
		ContentValues values = new ContentValues();
		values.put("userid", bean.userid);
		values.put("username", bean.username);
		values.put("usernum", bean.usernum);
		values.put("ptime", bean.ptime);
		values.put("content", bean.content);
		values.put("userhead", bean.userhead);
		values.put("status", bean.status);
		values.put("type", bean.type);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The update runs first and the insert only when nothing matched on userid and ptime, so
		// saving the same user and time twice changes one row instead of adding a second.
		int rows = db.update(TABLE, values, "userid = ? AND ptime = ?",
				new String[] { String.valueOf(bean.userid), bean.ptime });
		if (rows == 0) {
			db.insert(TABLE, null, values);
		}
	}

	/**
	 * 和一个用户的消息，最新的在前，每页size条，page 从1开始
	 */
	public synchronized List<SQLiteMsgBean> getAllMsgsByUserid(int userid,
			int page, int size) {
		// Newest ptime comes first, with _id breaking ties between equal times; page 2 with size
		// 20 gives the limit "20,20".
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null,
				"userid = ?", new String[] { String.valueOf(userid) }, null,
				null, "ptime DESC, _id DESC", ((page - 1) * size) + "," + size);
		List<SQLiteMsgBean> list = new ArrayList<SQLiteMsgBean>();
		try {
			while (cursor.moveToNext()) {
				// Unread is not counted on this path, so each bean gets 0.
				list.add(readMsg(cursor, 0));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 最近消息列表：每个用户一行，带最后一条消息和未读条数，最近的在前
	 */
	public synchronized List<SQLiteMsgBean> getRecentMsgList() {
		// For each message m, the last subquery finds the newest row for m's userid, and m is kept
		// only if it is that row, which leaves exactly one row per user. The other subquery counts
		// that user's rows whose status equals UNREAD. For example, a user with three messages,
		// two of them unread, yields one row holding the newest message and unread 2.
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT m.*, (SELECT COUNT(*) FROM " + TABLE
						+ " u WHERE u.userid = m.userid AND u.status = ?) AS unread"
						+ " FROM " + TABLE + " m WHERE m._id = (SELECT l._id FROM "
						+ TABLE + " l WHERE l.userid = m.userid"
						+ " ORDER BY l.ptime DESC, l._id DESC LIMIT 1)"
						+ " ORDER BY m.ptime DESC, m._id DESC",
				new String[] { String.valueOf(SQLiteMsgBean.UNREAD) });
		List<SQLiteMsgBean> list = new ArrayList<SQLiteMsgBean>();
		try {
			while (cursor.moveToNext()) {
				list.add(readMsg(cursor,
						cursor.getInt(cursor.getColumnIndex("unread"))));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 和这个用户的消息全部设为已读
	 */
	public synchronized void updateHaveRead(int userid) {
		ContentValues values = new ContentValues();
		// Marks every message with that user as READ whatever its type, so getRecentMsgList then
		// reports 0 unread for that user.
		values.put("status", SQLiteMsgBean.READ);
		helper.getWritableDatabase().update(TABLE, values, "userid = ?",
				new String[] { String.valueOf(userid) });
	}

	/**
	 * 删除和这个用户的全部消息
	 */
	public synchronized void deleteAllByUserid(String userid) {
		// Takes the user id as text, while the other methods take an int; it is matched against
		// the same userid column.
		helper.getWritableDatabase().delete(TABLE, "userid = ?",
				new String[] { userid });
	}

	/**
	 * Builds a bean from the current cursor row by column name; unread comes from the caller
	 * because it is not a table column.
	 */
	private SQLiteMsgBean readMsg(Cursor cursor, int unread) {
		return new SQLiteMsgBean(cursor.getInt(cursor.getColumnIndex("userid")),
				cursor.getString(cursor.getColumnIndex("username")),
				cursor.getString(cursor.getColumnIndex("usernum")),
				cursor.getString(cursor.getColumnIndex("ptime")),
				cursor.getString(cursor.getColumnIndex("content")),
				cursor.getString(cursor.getColumnIndex("userhead")),
				cursor.getInt(cursor.getColumnIndex("status")), unread,
				cursor.getInt(cursor.getColumnIndex("type")));
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// ptime 是毫秒数，存成整数以便排序
			db.execSQL("CREATE TABLE " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER,"
					+ " username TEXT, usernum TEXT, ptime INTEGER, content TEXT,"
					+ " userhead TEXT, status INTEGER, type INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Raising DB_VERSION runs this, which deletes all stored messages.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
