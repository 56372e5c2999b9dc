/*
 * Maps measurement kinds to the int codes stored in the type column, and converts between codes
 * and enum names.
 */
package com.obremex.babysprout.db;

public enum DataType {

    WEIGHT(0), HEIGHT(1), BMI(2);


    private int value;

    DataType(int value) {
        this.value = value;
    }

    /**
     * An unknown code gives an empty string.
     */
    public static String nameOf(int type) {
        for (DataType t : DataType.values()) {
            if (t.getValue() == type) {
                return t.toString();
            }
        }

        return "";
    }

    /**
     * The name must match exactly, as in "WEIGHT"; anything else, including null, returns -1.
     */
    public static int fromName(String type) {
        for (DataType t : DataType.values()) {
            if (t.toString().equals(type)) {
                return t.getValue();
            }
        }

        return -1;
    }

    public int getValue() {
        return this.value;
    }
}
