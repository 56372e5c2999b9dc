// Stand-in for the xUtils SQLite object mapper used by the app; written from the app's calls.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores annotated objects in one SQLite database file. Tables are created on first use from the
 * class annotations; the field named "id" is the primary key. All values are bound as arguments.
 */
public class DbUtils {
	private static final String TAG = "DbUtils";
	private static final String DB_NAME = "xUtils.db";
	private static final String ID = "id";

	private static DbUtils instance;
	private static final Map<Class<?>, Entity> ENTITIES = new ConcurrentHashMap<>();

	private Context context;
	private SQLiteDatabase database;
	private boolean debug;

	private DbUtils() {
	}

	/** Returns the process-wide instance; the database follows the given context's database path. */
	public static synchronized DbUtils create(Context context) {
		// One instance serves every caller and always uses the file xUtils.db; xUtils keeps one
		// instance per database name and also has create overloads taking a name, a folder and a
		// version.
		if (instance == null) {
			instance = new DbUtils();
		}
		instance.attach(context);
		return instance;
	}

	/** Switches logging of the SQL that is run. */
	public synchronized void a(boolean debug) {
		this.debug = debug;
	}

	/** Inserts the object; an auto-increment id is written back into it. */
	public synchronized void b(Object entity) throws DbException {
		if (entity == null) {
			throw new DbException("cannot save null");
		}
		Entity info = entity(entity.getClass());
		SQLiteDatabase db = db();
		ensureTable(db, info);
		ContentValues values = values(entity, info, !info.autoIncrement);
		log("INSERT INTO " + info.table + " " + values);
		try {
			long rowId = db.insertOrThrow(info.table, ID, values);
			if (info.autoIncrement) {
				set(info.id, entity, convert(rowId, info.id.getType()));
			}
		} catch (SQLException ex) {
			throw new DbException(ex);
		}
	}

	/** Updates the row with the object's id. */
	public synchronized void a(Object entity) throws DbException {
		if (entity == null) {
			throw new DbException("cannot update null");
		}
		Entity info = entity(entity.getClass());
		Object id = get(info.id, entity);
		if (id == null) {
			throw new DbException("cannot update " + info.type.getName() + " without an id");
		}
		SQLiteDatabase db = db();
		ensureTable(db, info);
		ContentValues values = values(entity, info, false);
		if (values.size() == 0) {
			return;
		}
		String[] args = {String.valueOf(id)};
		log("UPDATE " + info.table + " " + values + " WHERE id = ? " + Arrays.toString(args));
		try {
			db.update(info.table, values, ID + " = ?", args);
		} catch (SQLException ex) {
			throw new DbException(ex);
		}
	}

	/** Finds the row with this id, or null. */
	public synchronized <T> T a(Class<T> type, Object id) throws DbException {
		if (id == null) {
			return null;
		}
		List<T> rows = query(Selector.from(type).a(ID, "=", id), true, new HashMap<>());
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Finds the first matching row, or null. */
	public synchronized <T> T a(Selector selector) throws DbException {
		List<T> rows = query(selector, true, new HashMap<>());
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Finds all matching rows (an empty list if none). */
	public synchronized <T> List<T> b(Selector selector) throws DbException {
		return query(selector, false, new HashMap<>());
	}

	// ---- database -------------------------------------------------------------------------

	private synchronized void attach(Context ctx) {
		if (ctx == null) {
			throw new IllegalArgumentException("context is null");
		}
		Context app = ctx.getApplicationContext();
		context = app != null ? app : ctx;
		if (database != null && database.isOpen()
				&& !context.getDatabasePath(DB_NAME).getPath().equals(database.getPath())) {
			database.close();
		}
	}

	private SQLiteDatabase db() throws DbException {
		if (database == null || !database.isOpen()) {
			try {
				database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			} catch (SQLException ex) {
				throw new DbException(ex);
			}
		}
		return database;
	}

	private void ensureTable(SQLiteDatabase db, Entity info) throws DbException {
		try {
			try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] {info.table})) {
				if (c.moveToFirst() && c.getInt(0) > 0) {
					return;
				}
			}
			String create = createSql(info);
			db.beginTransaction();
			try {
				log(create);
				db.execSQL(create);
				if (!info.afterCreate.isEmpty()) {
					log(info.afterCreate);
					db.execSQL(info.afterCreate);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (SQLException ex) {
			throw new DbException(ex);
		}
	}

	private String createSql(Entity info) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(info.table).append(" (");
		sql.append(ID).append(' ').append(sqlType(info.id.getType()));
		sql.append(info.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
		for (Field field : info.columns) {
			Foreign foreign = field.getAnnotation(Foreign.class);
			Class<?> type = foreign != null ? referencedKey(field).getType() : field.getType();
			sql.append(", ").append(columnName(field)).append(' ').append(sqlType(type));
		}
		return sql.append(')').toString();
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, boolean first, Map<String, Object> loaded) throws DbException {
		Entity info = entity(selector.getEntityType());
		SQLiteDatabase db = db();
		ensureTable(db, info);
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(info.table);
		String where = selector.getWhereClause();
		if (!where.isEmpty()) {
			sql.append(" WHERE ").append(where);
		}
		if (first) {
			sql.append(" LIMIT 1");
		}
		String[] args = selector.getWhereArgs();
		log(sql + " " + Arrays.toString(args));
		List<T> rows = new ArrayList<>();
		try (Cursor c = db.rawQuery(sql.toString(), args)) {
			while (c.moveToNext()) {
				rows.add((T) read(c, info, loaded));
			}
		} catch (SQLException ex) {
			throw new DbException(ex);
		}
		return rows;
	}

	private void log(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}

	// ---- objects <-> rows -----------------------------------------------------------------

	private ContentValues values(Object entity, Entity info, boolean withId) throws DbException {
		ContentValues values = new ContentValues();
		if (withId) {
			put(values, ID, get(info.id, entity));
		}
		for (Field field : info.columns) {
			Object value = get(field, entity);
			if (value != null && field.isAnnotationPresent(Foreign.class)) {
				value = get(referencedKey(field), value);
			}
			put(values, columnName(field), value);
		}
		return values;
	}

	private Object read(Cursor c, Entity info, Map<String, Object> loaded) throws DbException {
		Object entity = newInstance(info.type);
		int idIndex = c.getColumnIndex(ID);
		if (idIndex >= 0) {
			set(info.id, entity, readValue(c, idIndex, info.id.getType()));
		}
		for (Field field : info.columns) {
			int index = c.getColumnIndex(columnName(field));
			if (index < 0) {
				continue;
			}
			Foreign foreign = field.getAnnotation(Foreign.class);
			if (foreign == null) {
				set(field, entity, readValue(c, index, field.getType()));
			} else {
				Object key = readValue(c, index, referencedKey(field).getType());
				set(field, entity, key == null ? null : loadReference(field.getType(), foreign.foreign(), key, loaded));
			}
		}
		for (Field field : info.finders) {
			Finder finder = field.getAnnotation(Finder.class);
			Type generic = field.getGenericType();
			if (!(generic instanceof ParameterizedType)) {
				throw new DbException("@Finder field " + field + " needs a type argument");
			}
			Type target = ((ParameterizedType) generic).getActualTypeArguments()[0];
			if (target instanceof ParameterizedType) {
				target = ((ParameterizedType) target).getRawType();
			}
			if (!(target instanceof Class)) {
				throw new DbException("@Finder field " + field + " needs a class type argument");
			}
			Field valueField = fieldForColumn(info, finder.valueColumn());
			Object value = get(valueField, entity);
			if (value != null && valueField.isAnnotationPresent(Foreign.class)) {
				value = get(referencedKey(valueField), value);
			}
			@SuppressWarnings("unchecked")
			Class<Object> targetType = (Class<Object>) target;
			set(field, entity, new com.lidroid.xutils.db.b.e<Object>(this, targetType, finder.targetColumn(), value));
		}
		return entity;
	}

	/** Loads the referenced row once per query, so rows pointing at the same row share one object. */
	private Object loadReference(Class<?> type, String column, Object key, Map<String, Object> loaded)
			throws DbException {
		String cacheKey = type.getName() + "#" + column + "=" + key;
		if (loaded.containsKey(cacheKey)) {
			return loaded.get(cacheKey);
		}
		List<Object> rows = query(Selector.from(type).a(column, "=", key), true, loaded);
		Object ref = rows.isEmpty() ? null : rows.get(0);
		loaded.put(cacheKey, ref);
		return ref;
	}

	private static void put(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Integer) {
			values.put(key, (Integer) value);
		} else if (value instanceof Long) {
			values.put(key, (Long) value);
		} else if (value instanceof Short) {
			values.put(key, (Short) value);
		} else if (value instanceof Byte) {
			values.put(key, (Byte) value);
		} else if (value instanceof Boolean) {
			values.put(key, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Float) {
			values.put(key, (Float) value);
		} else if (value instanceof Double) {
			values.put(key, (Double) value);
		} else if (value instanceof byte[]) {
			values.put(key, (byte[]) value);
		} else {
			// Any other type, a Date included, is stored as its toString text in a TEXT column;
			// xUtils stores a Date as its millisecond time in an INTEGER column.
			values.put(key, value.toString());
		}
	}

	private static Object readValue(Cursor c, int index, Class<?> type) {
		if (c.isNull(index)) {
			return null;
		}
		if (type == int.class || type == Integer.class) {
			return c.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return c.getLong(index);
		} else if (type == short.class || type == Short.class) {
			return c.getShort(index);
		} else if (type == byte.class || type == Byte.class) {
			return (byte) c.getInt(index);
		} else if (type == boolean.class || type == Boolean.class) {
			return c.getInt(index) != 0;
		} else if (type == float.class || type == Float.class) {
			return c.getFloat(index);
		} else if (type == double.class || type == Double.class) {
			return c.getDouble(index);
		} else if (type == byte[].class) {
			return c.getBlob(index);
		}
		return c.getString(index);
	}

	private static Object convert(long value, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return (int) value;
		} else if (type == short.class || type == Short.class) {
			return (short) value;
		} else if (type == String.class) {
			return String.valueOf(value);
		}
		return value;
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		} else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		} else if (type == byte[].class) {
			return "BLOB";
		}
		return "TEXT";
	}

	// ---- reflection -----------------------------------------------------------------------

	private static Object newInstance(Class<?> type) throws DbException {
		try {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException ex) {
			throw new DbException("cannot create " + type.getName(), ex);
		}
	}

	private static Object get(Field field, Object target) throws DbException {
		try {
			return field.get(target);
		} catch (IllegalAccessException ex) {
			throw new DbException("cannot read " + field, ex);
		}
	}

	private static void set(Field field, Object target, Object value) throws DbException {
		if (value == null && field.getType().isPrimitive()) {
			return;
		}
		try {
			field.set(target, value);
		} catch (IllegalAccessException | IllegalArgumentException ex) {
			throw new DbException("cannot write " + field, ex);
		}
	}

	private static String columnName(Field field) {
		Column column = field.getAnnotation(Column.class);
		if (column != null) {
			return column.column();
		}
		Foreign foreign = field.getAnnotation(Foreign.class);
		if (foreign != null) {
			return foreign.column();
		}
		return ID;
	}

	private static Field fieldForColumn(Entity info, String column) throws DbException {
		if (ID.equals(column)) {
			return info.id;
		}
		for (Field field : info.columns) {
			if (columnName(field).equals(column)) {
				return field;
			}
		}
		throw new DbException(info.type.getName() + " has no column " + column);
	}

	/** The field of the referenced class that a @Foreign field's column holds. */
	private static Field referencedKey(Field foreignField) throws DbException {
		Foreign foreign = foreignField.getAnnotation(Foreign.class);
		return fieldForColumn(entity(foreignField.getType()), foreign.foreign());
	}

	private static Entity entity(Class<?> type) throws DbException {
		if (type == null) {
			throw new DbException("no entity class");
		}
		Entity info = ENTITIES.get(type);
		if (info == null) {
			info = new Entity(type);
			ENTITIES.put(type, info);
		}
		return info;
	}

	/** The table, key and stored fields of one entity class. */
	private static final class Entity {
		final Class<?> type;
		final String table;
		final String afterCreate;
		final Field id;
		final boolean autoIncrement;
		final List<Field> columns = new ArrayList<>();
		final List<Field> finders = new ArrayList<>();

		Entity(Class<?> type) throws DbException {
			this.type = type;
			Table tableAnnotation = type.getAnnotation(Table.class);
			if (tableAnnotation == null) {
				throw new DbException(type.getName() + " has no @Table");
			}
			table = tableAnnotation.name();
			afterCreate = tableAnnotation.execAfterTableCreated().trim();

			Field idField = null;
			for (Class<?> c = type; c != null && c != Object.class && idField == null; c = c.getSuperclass()) {
				try {
					// Only a field named id becomes the key, always in column id; xUtils first
					// takes a field marked @Id, and otherwise one named id or _id.
					idField = c.getDeclaredField(ID);
				} catch (NoSuchFieldException ignored) {
					// look in the superclass
				}
			}
			if (idField == null || Modifier.isStatic(idField.getModifiers())) {
				throw new DbException(type.getName() + " has no id field");
			}
			idField.setAccessible(true);
			id = idField;
			// Any id type, String included, is auto-increment here unless marked @NoAutoIncrement;
			// xUtils treats only int, long and their boxed types as auto-increment.
			autoIncrement = !idField.isAnnotationPresent(NoAutoIncrement.class);

			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (field.equals(idField) || Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					// Only fields marked @Column or @Foreign are stored here; xUtils also stores
					// every other non-static, non-@Transient field of a type it can convert, named
					// after the field.
					if (field.isAnnotationPresent(Column.class) || field.isAnnotationPresent(Foreign.class)) {
						field.setAccessible(true);
						columns.add(field);
					} else if (field.isAnnotationPresent(Finder.class)) {
						field.setAccessible(true);
						finders.add(field);
					}
				}
			}
		}
	}
}
