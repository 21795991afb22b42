/*
 * Keeps flash-screen records in a single SQLite table. saveFlashScreen swaps in a freshly fetched
 * list, queryShowFlashScreen picks the next record still allowed to show, and updateFlashScreen
 * spends one of its showings. Every read goes through query, which orders rows by prio from high
 * to low.
 */
package com.telnono.applocker.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnono.applocker.model.FlashScreenModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 闪屏数据库
 */
public class LockerDAO {

	private static final String TABLE = "flash_screen";

	private final SQLiteOpenHelper helper;

	public LockerDAO(Context context) {
		helper = new SQLiteOpenHelper(context, "applocker.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Columns match the FlashScreenModel fields one to one, plus insertTime, which is
				// set locally rather than taken from the model.
				db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, appName TEXT, appDownload TEXT,"
						+ " platform INTEGER, createTime TEXT, insertTime TEXT, name TEXT, showCount INTEGER,"
						+ " pid INTEGER, pic TEXT, prio INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** 所有闪屏，按优先级从高到低 */
	public List<FlashScreenModel> queryAllFlashScreen() {
		return query(null, null);
	}

	/** 用获取到的列表替换保存的闪屏，每条记下插入时间（毫秒） */
	public void saveFlashScreen(List<FlashScreenModel> list) {
		String now = String.valueOf(System.currentTimeMillis());
		SQLiteDatabase db = helper.getWritableDatabase();
		// The delete and inserts run in one transaction: if any step throws, endTransaction runs
		// without setTransactionSuccessful and the old rows stay.
		db.beginTransaction();
		try {
			db.delete(TABLE, null, null);
			for (FlashScreenModel m : list) {
				ContentValues values = new ContentValues();
				values.put("id", m.id);
				values.put("appName", m.appName);
				values.put("appDownload", m.appDownload);
				values.put("platform", m.platform);
				values.put("createTime", m.createTime);
				values.put("insertTime", now);
				values.put("name", m.name);
				values.put("showCount", m.showCount);
				values.put("pid", m.pid);
				values.put("pic", m.pic);
				values.put("prio", m.prio);
				// With CONFLICT_REPLACE, a list that repeats an id keeps only the last record for
				// it instead of failing the batch.
				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 更新所有闪屏的插入时间 */
	public void updateFlashScreenInsertTime(String time) {
		ContentValues values = new ContentValues();
		values.put("insertTime", time);
		helper.getWritableDatabase().update(TABLE, values, null, null);
	}

	/** 下一个要显示的闪屏：还有显示次数、优先级最高的，没有返回 null */
	public FlashScreenModel queryShowFlashScreen() {
		// Example: rows (prio 5, showCount 0) and (prio 3, showCount 2) give the prio-3 row. The
		// SQL sets no order among rows with equal prio.
		List<FlashScreenModel> list = query("showCount > ?", new String[] { "0" });
		return list.isEmpty() ? null : list.get(0);
	}

	/** 显示了一次：显示次数减一并保存 */
	public void updateFlashScreen(FlashScreenModel model) {
		// The caller's model is decremented too, so it stays in step with the table. Example:
		// showCount 1 becomes 0 and the row is no longer returned by queryShowFlashScreen.
		model.showCount--;
		ContentValues values = new ContentValues();
		values.put("showCount", model.showCount);
		helper.getWritableDatabase().update(TABLE, values, "id = ?", new String[] { String.valueOf(model.id) });
	}

	private List<FlashScreenModel> query(String selection, String[] args) {
		List<FlashScreenModel> list = new ArrayList<FlashScreenModel>();
		// A null selection returns every row; the cursor is closed once all rows are copied into
		// models.
		Cursor c = helper.getReadableDatabase().query(TABLE, null, selection, args, null, null, "prio DESC");
		while (c.moveToNext()) {
			FlashScreenModel m = new FlashScreenModel();
			m.id = c.getInt(c.getColumnIndex("id"));
			m.appName = c.getString(c.getColumnIndex("appName"));
			m.appDownload = c.getString(c.getColumnIndex("appDownload"));
			m.platform = c.getInt(c.getColumnIndex("platform"));
			m.createTime = c.getString(c.getColumnIndex("createTime"));
			m.insertTime = c.getString(c.getColumnIndex("insertTime"));
			m.name = c.getString(c.getColumnIndex("name"));
			m.showCount = c.getInt(c.getColumnIndex("showCount"));
			m.pid = c.getInt(c.getColumnIndex("pid"));
			m.pic = c.getString(c.getColumnIndex("pic"));
			m.prio = c.getInt(c.getColumnIndex("prio"));
			list.add(m);
		}
		c.close();
		return list;
	}
}
