/*
 * A method annotation kept at runtime: ViewInjector.inject sets a click listener calling the
 * method on every listed id found under the root.
 */
package com.ixdavan.lib.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method as the click handler of the views with these ids; the base class binds it at runtime.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}
