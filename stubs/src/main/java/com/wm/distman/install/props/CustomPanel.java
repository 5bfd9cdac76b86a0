// Stand-in for the installer host: the annotation by which the host finds and orders the panels.
package com.wm.distman.install.props;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CustomPanel {
	String name();

	String type();

	int stage();

	String installBefore() default "";

	String installAfter() default "";

	String uninstallBefore() default "";

	String uninstallAfter() default "";

	String flags() default "";

	String rankBias() default "0";

	String resourceBundle();
}
