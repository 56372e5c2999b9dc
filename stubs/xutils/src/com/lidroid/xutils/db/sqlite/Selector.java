// Stand-in for the xUtils query selector used by the app; written from the app's calls.
package com.lidroid.xutils.db.sqlite;

/** Which entity table to read and the where clause to read it with. */
public class Selector {
	private final Class<?> entityType;
	/**
	 * Conditions join only with AND; xUtils's Selector also has or, orderBy, limit and offset.
	 */
	private final WhereBuilder where = new WhereBuilder();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** Adds the condition "column op ?" (joined with AND to any earlier one). */
	public Selector a(String column, String op, Object value) {
		where.and(column, op, value);
		return this;
	}

	/** Adds the builder's conditions with AND. */
	public Selector a(WhereBuilder condition) {
		where.and(condition);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The where clause with "?" placeholders, empty when there is no condition. */
	public String getWhereClause() {
		return where.getWhereClause();
	}

	/** The bound arguments, in placeholder order. */
	public String[] getWhereArgs() {
		return where.getWhereArgs();
	}
}
