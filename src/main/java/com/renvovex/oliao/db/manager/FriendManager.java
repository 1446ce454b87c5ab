/*
 * Stores the signed-in user's followed users in a local SQLite table and tags every row with the
 * owner's id, so several accounts can share one file. getInstance hands out a single instance
 * bound to the application context and the current client id, and replaces it when either changes;
 * destroy closes the database and drops the instance. Writes always use the instance's owner,
 * while getFriend reads whichever owner id it is given.
 */
package com.renvovex.oliao.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.bean.OtuiUserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存登录用户的关注列表。每个登录的用户一个实例，退出账号时 destroy() 关闭。
 */
public class FriendManager {
	private static final String DB_NAME = "oliao_friend.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "friend";

	private static FriendManager instance;

	/**
	 * Application context the helper was opened with; getInstance compares it by identity to
	 * decide whether to rebuild.
	 */
	private Context context;
	// 登录用户的id，每条关注记录都属于它
	private String ownerId;
	private DBHelper helper;

	private FriendManager(Context context, String ownerId) {
		this.context = context;
		this.ownerId = ownerId;
		helper = new DBHelper(context);
	}

	/**
	 * 当前登录用户的实例，换了用户（或应用）时重新建立
	 */
	public static synchronized FriendManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		String clientId = ApplicationContext.getInstance().getClientId();
		// String.valueOf turns a null id into "null", so two null ids count as the same owner and
		// no NullPointerException occurs. For example, when account A signs out and B signs in,
		// the ids differ, so the old helper is closed before a new instance is built.
		if (instance != null
				&& (instance.context != appContext || !String.valueOf(
						instance.ownerId).equals(String.valueOf(clientId)))) {
			destroy();
		}
		if (instance == null) {
			instance = new FriendManager(appContext, clientId);
		}
		return instance;
	}

	/**
	 * 退出账号时关闭数据库
	 */
	public static synchronized void destroy() {
		// A second call finds instance null and does nothing; the next getInstance opens a new
		// helper.
		if (instance != null) {
			instance.helper.close();
			instance = null;
		}
	}

	/**
	 * 按关注对象的clientid保存，已有则更新
	 */
	public synchronized void saveOrUpdateFriend(OtuiUserBean bean) {
		ContentValues values = new ContentValues();
		values.put("ownerid", ownerId);
		values.put("clientid", bean.getClientid());
		values.put("clientnum", bean.getClientnum());
		values.put("userhead", bean.getUserhead());
		values.put("usernum", bean.getUsernum());
		values.put("username", bean.getUsername());
		values.put("signature", bean.getSignature());
		values.put("userinfo", bean.getUserinfo());
		values.put("authen", bean.getAuthen());
		SQLiteDatabase db = helper.getWritableDatabase();
		// The table has no unique key on owner and clientid, so this update-then-insert path is
		// what keeps one row per followed user. An update also keeps the row's original _id, and
		// with it the row's place in getFriend order.
		int rows = db.update(TABLE, values, "ownerid = ? AND clientid = ?",
				new String[] { ownerId, bean.getClientid() });
		if (rows == 0) {
			db.insert(TABLE, null, values);
		}
	}

	/**
	 * clientid 用户的关注，按保存的顺序分页，page 从1开始
	 */
	public synchronized List<OtuiUserBean> getFriend(String clientId, int page,
			int size) {
		List<OtuiUserBean> list = new ArrayList<OtuiUserBean>();
		// The limit is written as "offset,size": page 3 with size 10 gives "20,10", which skips
		// the first 20 rows in _id order.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null,
				"ownerid = ?", new String[] { clientId }, null, null, "_id ASC",
				((page - 1) * size) + "," + size);
		try {
			// Columns are looked up by name, so their order in onCreate does not matter; the
			// finally block closes the cursor even if a read throws.
			while (cursor.moveToNext()) {
				OtuiUserBean bean = new OtuiUserBean();
				bean.setClientid(cursor.getString(cursor.getColumnIndex("clientid")));
				bean.setClientnum(cursor.getString(cursor.getColumnIndex("clientnum")));
				bean.setUserhead(cursor.getString(cursor.getColumnIndex("userhead")));
				bean.setUsernum(cursor.getString(cursor.getColumnIndex("usernum")));
				bean.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				bean.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
				bean.setUserinfo(cursor.getString(cursor.getColumnIndex("userinfo")));
				bean.setAuthen(cursor.getString(cursor.getColumnIndex("authen")));
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 取消关注时删除一条
	 */
	public synchronized void deleteFriendByClientid(OtuiUserBean bean) {
		// Removes only the current owner's row for that followed user; rows of other accounts with
		// the same clientid stay.
		helper.getWritableDatabase().delete(TABLE, "ownerid = ? AND clientid = ?",
				new String[] { ownerId, bean.getClientid() });
	}

	/**
	 * 删除登录用户的全部关注
	 */
	public synchronized void deleteAll() {
		helper.getWritableDatabase().delete(TABLE, "ownerid = ?",
				new String[] { ownerId });
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ownerid TEXT,"
					+ " clientid TEXT, clientnum TEXT, userhead TEXT, usernum TEXT,"
					+ " username TEXT, signature TEXT, userinfo TEXT, authen TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Raising DB_VERSION runs this, which discards every saved follow for all owners.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
