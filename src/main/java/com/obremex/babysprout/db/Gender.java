/*
 * Maps a baby's gender to the int code stored in Baby.
 */
package com.obremex.babysprout.db;

public enum Gender {
    BOY(0), GIRL(1);

    private int value;

    Gender(int value) {
      this.value = value;
    }


    /**
     * Any code other than 0 maps to GIRL.
     */
    public static String nameOf(int value) {
        if( value == BOY.value ){
            return BOY.toString();
        }else{
            return GIRL.toString();
        }
    }

    /**
     * Any name other than "BOY" gives 1; a null name throws, because equals is called on it.
     */
    public static int fromName(String name) {
        if( name.equals(BOY.toString()) ){
            return BOY.value;
        }else{
            return GIRL.value;
        }
    }

    public int getValue() {
        return this.value;
    }
}
