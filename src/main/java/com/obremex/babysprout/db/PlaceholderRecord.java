/*
 * Empty class with no fields or methods.
 */
package com.obremex.babysprout.db;

public class PlaceholderRecord {
}
