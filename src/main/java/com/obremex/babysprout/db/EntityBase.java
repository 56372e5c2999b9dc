/*
 * Stores only the row id, which stays zero until setId is called.
 */
package com.obremex.babysprout.db;

/**
 * Holds the auto-increment row id of a table row.
 */
public class EntityBase {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
