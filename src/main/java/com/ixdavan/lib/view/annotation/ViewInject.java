/*
 * A field annotation kept at runtime: its value is the view id that ViewInjector.inject looks up
 * under the root and assigns to the field.
 */
package com.ixdavan.lib.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field with the id of the view it is bound to; the base class fills the field at runtime.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
