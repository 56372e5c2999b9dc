// Stand-in for the xUtils lazy related-rows list used by the app; written from the app's calls.
package com.lidroid.xutils.db.b;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/** The rows of a table whose column equals a value, read from the database each time a() is called. */
public class e<T> {
	private final DbUtils db;
	private final Class<T> type;
	private final String column;
	private final Object value;

	public e(DbUtils db, Class<T> type, String column, Object value) {
		this.db = db;
		this.type = type;
		this.column = column;
		this.value = value;
	}

	/**
	 * Reads all rows only; FinderLazyLoader also reads just the first.
	 */
	public List<T> a() throws DbException {
		return db.b(Selector.from(type).a(column, "=", value));
	}
}
