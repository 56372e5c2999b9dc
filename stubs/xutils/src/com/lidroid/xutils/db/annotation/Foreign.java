// Stand-in for the xUtils @Foreign database annotation used by the app; written from the app's calls.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stores the referenced object's id in the named column and loads the object back by it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Foreign {
	String column();

	/** The referenced table's key column. */
	String foreign();
}
