/*
 * An empty class with no fields or methods.
 */
package com.obremex.babysprout.api;

public class Placeholder {
}
