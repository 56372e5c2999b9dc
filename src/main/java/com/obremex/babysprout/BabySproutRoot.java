/*
 * Empty final class at the top of the app's package; it declares no members.
 */
package com.obremex.babysprout;

public final class BabySproutRoot {
}
