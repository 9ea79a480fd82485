// Stand-in for the afinal library's database class (synchronized FinalDb): a small ORM over
// android.database.sqlite. A bean class is stored in a table made on first use from its fields.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * Table name: the class name with dots replaced by underscores. Columns: the non-static,
 * non-transient fields of simple types (int, long, double, float, boolean, their boxes, String,
 * Date) of the class and its superclasses, named as the fields. The key is the field annotated
 * with {@link Id}, else a field named "id" or "_id". A numeric key that is 0 or less when saved
 * gets an autoincrement value, which is written back into the object. All methods are
 * synchronized, so the database can be used from several threads.
 */
public class SyncFinalDb {
	private static final String TAG = "SyncFinalDb";

	/** Called when the stored database has an older version than the one asked for. */
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private static class Table {
		String name;
		Field key;
		String keyColumn;
		boolean autoKey;
		List<Field> fields = new ArrayList<Field>();
	}

	private final SQLiteDatabase mDb;
	private final boolean mDebug;
	private final Map<Class<?>, Table> mTables = new HashMap<Class<?>, Table>();

	private SyncFinalDb(Context context, String dbName, boolean debug, int version,
			final DbUpdateListener listener) {
		mDebug = debug;
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context, dbName, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// tables are made when a class is first used
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		};
		mDb = helper.getWritableDatabase();
	}

	public static SyncFinalDb create(Context context, String dbName, boolean debug, int version,
			DbUpdateListener listener) {
		return new SyncFinalDb(context, dbName, debug, version, listener);
	}

	/** Inserts the object; throws if a row with the same key exists. */
	public synchronized void save(Object obj) {
		Table t = table(obj.getClass());
		long rowId = mDb.insertOrThrow(t.name, null, values(t, obj));
		if (t.autoKey && isUnsetKey(get(t.key, obj))) {
			Class<?> type = t.key.getType();
			set(t.key, obj, (type == int.class || type == Integer.class)
					? (Object) Integer.valueOf((int) rowId) : (Object) Long.valueOf(rowId));
		}
	}

	/** Updates the row whose key equals the object's key. */
	public synchronized void update(Object obj) {
		Table t = table(obj.getClass());
		debug("update " + t.name);
		mDb.update(t.name, values(t, obj), keyWhere(t), keyArgs(get(t.key, obj)));
	}

	/** Updates the row with key id, or inserts the object when there is none. */
	public synchronized void updateOrInsert(Object id, Class<?> clazz, Object obj) {
		Table t = table(clazz);
		ContentValues cv = values(t, obj);
		debug("updateOrInsert " + t.name + " " + id);
		if (mDb.update(t.name, cv, keyWhere(t), keyArgs(id)) == 0) {
			mDb.insertOrThrow(t.name, null, cv);
		}
	}

	/** Deletes the row whose key equals the object's key. */
	public synchronized void delete(Object obj) {
		Table t = table(obj.getClass());
		mDb.delete(t.name, keyWhere(t), keyArgs(get(t.key, obj)));
	}

	/** Deletes the rows matching the where-string; null or "" deletes all rows. */
	public synchronized void deleteByWhere(Class<?> clazz, String where) {
		Table t = table(clazz);
		debug("delete from " + t.name + " where " + where);
		mDb.delete(t.name, TextUtils.isEmpty(where) ? null : where, null);
	}

	/** The rows matching the where-string (null or "": all rows), in storage order. */
	public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		Table t = table(clazz);
		debug("select from " + t.name + " where " + where);
		return query(t, clazz, TextUtils.isEmpty(where) ? null : where, null);
	}

	/** The row with key id, or null. */
	public synchronized <T> T findById(Object id, Class<T> clazz) {
		Table t = table(clazz);
		List<T> list = query(t, clazz, keyWhere(t), keyArgs(id));
		return list.isEmpty() ? null : list.get(0);
	}

	private <T> List<T> query(Table t, Class<T> clazz, String where, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor c = mDb.query(t.name, null, where, args, null, null, null);
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T obj = ctor.newInstance();
				for (Field f : t.fields) {
					int i = c.getColumnIndex(column(t, f));
					if (i >= 0) {
						set(f, obj, read(c, i, f.getType()));
					}
				}
				list.add(obj);
			}
		} catch (Exception e) {
			throw new RuntimeException("cannot read " + clazz.getName(), e);
		} finally {
			c.close();
		}
		return list;
	}

	private static Object read(Cursor c, int i, Class<?> type) {
		if (c.isNull(i)) {
			return null;
		}
		if (type == int.class || type == Integer.class) {
			return c.getInt(i);
		} else if (type == long.class || type == Long.class) {
			return c.getLong(i);
		} else if (type == double.class || type == Double.class) {
			return c.getDouble(i);
		} else if (type == float.class || type == Float.class) {
			return c.getFloat(i);
		} else if (type == boolean.class || type == Boolean.class) {
			return c.getInt(i) != 0;
		} else if (type == Date.class) {
			return new Date(c.getLong(i));
		}
		return c.getString(i);
	}

	private ContentValues values(Table t, Object obj) {
		ContentValues cv = new ContentValues();
		for (Field f : t.fields) {
			Object v = get(f, obj);
			String col = column(t, f);
			if (f == t.key && t.autoKey && isUnsetKey(v)) {
				continue;
			}
			if (v == null) {
				cv.putNull(col);
			} else if (v instanceof Date) {
				cv.put(col, ((Date) v).getTime());
			} else if (v instanceof Boolean) {
				cv.put(col, ((Boolean) v) ? 1 : 0);
			} else if (v instanceof Double || v instanceof Float) {
				cv.put(col, ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				cv.put(col, ((Number) v).longValue());
			} else {
				cv.put(col, v.toString());
			}
		}
		return cv;
	}

	private Table table(Class<?> clazz) {
		Table t = mTables.get(clazz);
		if (t != null) {
			return t;
		}
		t = new Table();
		t.name = clazz.getName().replace('.', '_').replace('$', '_');
		List<String> names = new ArrayList<String>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
						|| sqlType(f.getType()) == null || names.contains(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				names.add(f.getName());
				t.fields.add(f);
				Id id = f.getAnnotation(Id.class);
				if (id != null && t.key == null) {
					t.key = f;
					t.keyColumn = id.column().length() > 0 ? id.column() : f.getName();
				}
			}
		}
		if (t.key == null) {
			for (Field f : t.fields) {
				if (f.getName().equals("id") || f.getName().equals("_id")) {
					t.key = f;
					t.keyColumn = f.getName();
					break;
				}
			}
		}
		if (t.key == null) {
			throw new IllegalArgumentException(clazz.getName() + " has no @Id or id field");
		}
		Class<?> keyType = t.key.getType();
		t.autoKey = keyType == int.class || keyType == Integer.class || keyType == long.class
				|| keyType == Long.class;

		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(t.name).append(" (");
		for (int i = 0; i < t.fields.size(); i++) {
			Field f = t.fields.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append('"').append(column(t, f)).append("\" ").append(sqlType(f.getType()));
			if (f == t.key) {
				sql.append(t.autoKey ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(')');
		debug(sql.toString());
		mDb.execSQL(sql.toString());
		mTables.put(clazz, t);
		return t;
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class
				|| type == Long.class || type == boolean.class || type == Boolean.class
				|| type == Date.class) {
			return "INTEGER";
		} else if (type == double.class || type == Double.class || type == float.class
				|| type == Float.class) {
			return "REAL";
		} else if (type == String.class) {
			return "TEXT";
		}
		return null;
	}

	private static String column(Table t, Field f) {
		return f == t.key ? t.keyColumn : f.getName();
	}

	private static String keyWhere(Table t) {
		return "\"" + t.keyColumn + "\"=?";
	}

	private static String[] keyArgs(Object id) {
		return new String[] { String.valueOf(id) };
	}

	private static boolean isUnsetKey(Object v) {
		return v == null || ((Number) v).longValue() <= 0;
	}

	private static Object get(Field f, Object obj) {
		try {
			return f.get(obj);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void set(Field f, Object obj, Object value) {
		if (value == null && f.getType().isPrimitive()) {
			return;
		}
		try {
			f.set(obj, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private void debug(String msg) {
		if (mDebug) {
			Log.d(TAG, msg);
		}
	}
}
