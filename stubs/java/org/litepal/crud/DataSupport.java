/*
 * Stand-in for LitePal's DataSupport (the LitePal ORM is served by no registry here), over Android's own
 * SQLite: each model gets a table named after its class, with an "id" key and a column for each other field.
 * Conditions are a where clause followed by its values, which go in as "?" parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {
	private static SQLiteDatabase db;
	private static Context dbContext;
	private static final Set<Class<?>> tables = new HashSet<Class<?>>();

	public boolean save() {
		try {
			ContentValues values = new ContentValues();
			for (Field field : columns(getClass())) {
				Object value = field.get(this);
				values.put(field.getName(), value == null ? null : value.toString());
			}
			long id = database(getClass()).insert(getClass().getSimpleName(), null, values);
			Field key = idField(getClass());
			if (id != -1 && key != null) {
				key.set(this, key.getType() == long.class ? id : (Object) (int) id);
			}
			return id != -1;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized int count(Class<?> modelClass, String... conditions) {
		String sql = "SELECT COUNT(*) FROM " + modelClass.getSimpleName() + whereClause(conditions);
		try (Cursor cursor = database(modelClass).rawQuery(sql, arguments(conditions))) {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		}
	}

	public static synchronized <T> List<T> findAll(Class<T> modelClass) {
		List<T> rows = new ArrayList<T>();
		List<Field> fields = columns(modelClass);
		Field key = idField(modelClass);
		if (key != null) {
			fields.add(key);
		}
		try (Cursor cursor = database(modelClass).query(modelClass.getSimpleName(), null, null, null, null, null, "id")) {
			while (cursor.moveToNext()) {
				T row = modelClass.getDeclaredConstructor().newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (!cursor.isNull(index)) {
						field.set(row, value(field.getType(), cursor.getString(index)));
					}
				}
				rows.add(row);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
		String clause = conditions.length == 0 ? null : conditions[0];
		return database(modelClass).delete(modelClass.getSimpleName(), clause, arguments(conditions));
	}

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	private static String whereClause(String[] conditions) {
		return conditions.length == 0 ? "" : " WHERE " + conditions[0];
	}

	private static String[] arguments(String[] conditions) {
		return conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	private static synchronized SQLiteDatabase database(Class<?> modelClass) {
		if (dbContext != LitePalApplication.getContext()) {
			dbContext = LitePalApplication.getContext();
			db = dbContext.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
			tables.clear();
		}
		if (tables.add(modelClass)) {
			StringBuilder table = new StringBuilder("CREATE TABLE IF NOT EXISTS " + modelClass.getSimpleName()
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columns(modelClass)) {
				table.append(", ").append(field.getName()).append(isNumber(field.getType()) ? " INTEGER" : " TEXT");
			}
			db.execSQL(table.append(")").toString());
		}
		return db;
	}

	private static List<Field> columns(Class<?> modelClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : modelClass.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.getName().equals("id")) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Field idField(Class<?> modelClass) {
		try {
			Field key = modelClass.getDeclaredField("id");
			key.setAccessible(true);
			return key;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private static boolean isNumber(Class<?> type) {
		return type == int.class || type == long.class || type == Integer.class || type == Long.class;
	}

	private static Object value(Class<?> type, String text) {
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text);
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(text);
		}
		return text;
	}
}
