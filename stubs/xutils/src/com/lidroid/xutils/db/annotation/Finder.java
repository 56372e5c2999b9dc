// Stand-in for the xUtils @Finder database annotation used by the app; written from the app's calls.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Loads the rows of the target table whose targetColumn equals this row's valueColumn. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Finder {
	String valueColumn();

	String targetColumn();
}
