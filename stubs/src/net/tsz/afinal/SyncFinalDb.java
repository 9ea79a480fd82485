// Stand-in for the afinal library's database class (synchronized FinalDb): a small ORM over
// android.database.sqlite. A bean class is stored in a table made on first use from its fields.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * Table name: the class name with dots replaced by underscores. Columns: the non-static,
 * non-transient fields of simple types (int, long, double, their boxes, String) of the class and
 * its superclasses, named as the fields. The key is the field annotated with {@link Id}. All
 * methods are synchronized, so the database can be used from several threads.
 */
public class SyncFinalDb {
	/** Taken by create for its signature; the stand-in never calls it. */
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private static class Table {
		String name;
		Field key;
		List<Field> fields = new ArrayList<Field>();
	}

	private final SQLiteDatabase mDb;
	private final Map<Class<?>, Table> mTables = new HashMap<Class<?>, Table>();

	private SyncFinalDb(Context context, String dbName, int version) {
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context, dbName, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// tables are made when a class is first used
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		mDb = helper.getWritableDatabase();
	}

	/**
	 * debug and listener are ignored here; FinalDb logs each SQL statement when debug is set.
	 */
	public static SyncFinalDb create(Context context, String dbName, boolean debug, int version,
			DbUpdateListener listener) {
		return new SyncFinalDb(context, dbName, version);
	}

	/** Inserts the object; throws if a row with the same key exists. */
	public synchronized void save(Object obj) {
		Table t = table(obj.getClass());
		mDb.insertOrThrow(t.name, null, values(t, obj));
	}

	/** Updates the row whose key equals the object's key. */
	public synchronized void update(Object obj) {
		Table t = table(obj.getClass());
		mDb.update(t.name, values(t, obj), keyWhere(t), keyArgs(get(t.key, obj)));
	}

	/** Updates the row with key id, or inserts the object when there is none. */
	public synchronized void updateOrInsert(Object id, Class<?> clazz, Object obj) {
		Table t = table(clazz);
		ContentValues cv = values(t, obj);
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
		mDb.delete(t.name, TextUtils.isEmpty(where) ? null : where, null);
	}

	/** The rows matching the where-string (null or "": all rows), in storage order. */
	public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		Table t = table(clazz);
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
					int i = c.getColumnIndex(f.getName());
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
		}
		return c.getString(i);
	}

	private ContentValues values(Table t, Object obj) {
		ContentValues cv = new ContentValues();
		for (Field f : t.fields) {
			Object v = get(f, obj);
			String col = f.getName();
			if (v == null) {
				cv.putNull(col);
			} else if (v instanceof Double) {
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
				if (f.isAnnotationPresent(Id.class) && t.key == null) {
					t.key = f;
				}
			}
		}

		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(t.name).append(" (");
		for (int i = 0; i < t.fields.size(); i++) {
			Field f = t.fields.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
			if (f == t.key) {
				sql.append(" PRIMARY KEY");
			}
		}
		sql.append(')');
		mDb.execSQL(sql.toString());
		mTables.put(clazz, t);
		return t;
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class
				|| type == Long.class) {
			return "INTEGER";
		} else if (type == double.class || type == Double.class) {
			return "REAL";
		} else if (type == String.class) {
			return "TEXT";
		}
		// Other field types, such as boolean, float or Date, get no column here, so they are
		// neither stored nor read back; FinalDb stores these too.
		return null;
	}

	private static String keyWhere(Table t) {
		// Needs a field marked @Id, else t.key is null and this throws NullPointerException;
		// FinalDb instead falls back to a field named _id or id.
		return "\"" + t.key.getName() + "\"=?";
	}

	private static String[] keyArgs(Object id) {
		return new String[] { String.valueOf(id) };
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
}
