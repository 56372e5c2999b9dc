// Stand-in for the xUtils @Table database annotation used by the app; written from the app's calls.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the table an entity class is stored in; the optional SQL runs once right after the table is created. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	/**
	 * Required here; xUtils falls back to the class name.
	 */
	String name();

	String execAfterTableCreated() default "";
}
