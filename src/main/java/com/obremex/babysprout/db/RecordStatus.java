/*
 * Lists record states with the int codes stored in status columns. NORMAL records count toward the
 * latest values, UNCLAIMED ones raise the unclaimed flag, and DELETED ones stay cached with that
 * status.
 */
package com.obremex.babysprout.db;

public enum RecordStatus {

    NORMAL(0), UNCLAIMED(1), DELETED(2);

    private int value;

    RecordStatus(int value) {
        this.value = value;
    }

    /**
     * An unknown code gives an empty string.
     */
    public static String nameOf(int status) {
        for (RecordStatus t : RecordStatus.values()) {
            if (t.getValue() == status) {
                return t.toString();
            }
        }

        return "";
    }

    /**
     * An unknown name gives -1.
     */
    public static int fromName(String status) {
        for (RecordStatus t : RecordStatus.values()) {
            if (t.toString().equals(status)) {
                return t.getValue();
            }
        }

        return -1;
    }

    public int getValue() {
        return this.value;
    }
}
