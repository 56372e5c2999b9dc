// Stand-in for the xUtils where-clause builder used by the app; written from the app's calls.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** Conditions joined with AND; every value becomes a bound "?" argument. */
public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<>();

	WhereBuilder() {
	}

	/** One condition "column op ?". */
	public static WhereBuilder b(String column, String op, Object value) {
		WhereBuilder where = new WhereBuilder();
		where.and(column, op, value);
		return where;
	}

	/**
	 * Package-private and void here, whereas xUtils makes and() public and returns the builder for
	 * chaining, beside or() and expr(), which this stub lacks.
	 */
	void and(String column, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		String trimmed = op.trim();
		if (value == null && (trimmed.equals("=") || trimmed.equals("=="))) {
			sql.append(column).append(" IS NULL");
		} else if (value == null && (trimmed.equals("!=") || trimmed.equals("<>"))) {
			sql.append(column).append(" IS NOT NULL");
		} else if (value == null) {
			sql.append(column).append(' ').append(trimmed).append(" NULL");
		} else {
			sql.append(column).append(' ').append(trimmed).append(" ?");
			args.add(toArg(value));
		}
	}

	void and(WhereBuilder other) {
		if (other == null || other.sql.length() == 0) {
			return;
		}
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append('(').append(other.sql).append(')');
		args.addAll(other.args);
	}

	String getWhereClause() {
		return sql.toString();
	}

	String[] getWhereArgs() {
		return args.toArray(new String[0]);
	}

	private static String toArg(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		return String.valueOf(value);
	}
}
