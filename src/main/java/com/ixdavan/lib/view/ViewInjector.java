/*
 * Walks the target's class chain and binds views under root. Fields marked ViewInject get
 * root.findViewById of their id. Methods marked OnClick become one click listener set on each
 * listed view. BaseFragment calls inject right after inflating its layout.
 */
package com.ixdavan.lib.view;

import android.view.View;

import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Applies the {@link ViewInject} fields and {@link OnClick} methods of a screen (activity or fragment, and its
 * app superclasses) to the views under root. The base classes call it once their content exists.
 */
public final class ViewInjector {

    private ViewInjector() {
    }

    public static void inject(final Object target, View root) {
        try {
            // Goes from the concrete class up through its superclasses and stops at the first
            // class whose name starts with "android.", so fields in app base classes are bound
            // too.
            for (Class<?> c = target.getClass(); !c.getName().startsWith("android."); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    ViewInject inject = field.getAnnotation(ViewInject.class);
                    if (inject != null) {
                        field.setAccessible(true);
                        // A missing id assigns null. A field whose type does not fit the view
                        // throws IllegalArgumentException out of inject.
                        field.set(target, root.findViewById(inject.value()));
                    }
                }
                for (final Method method : c.getDeclaredMethods()) {
                    OnClick onClick = method.getAnnotation(OnClick.class);
                    if (onClick == null) {
                        continue;
                    }
                    // Lets private handler methods be called from the listener.
                    method.setAccessible(true);
                    // One listener per method, shared by all the ids it lists. The method must
                    // take exactly one View parameter, or invoke fails at click time.
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(target, v);
                            } catch (Exception e) {
                                // A handler's exception reaches the click as a RuntimeException
                                // wrapping the reflection error.
                                throw new RuntimeException(e);
                            }
                        }
                    };
                    for (int id : onClick.value()) {
                        View view = root.findViewById(id);
                        // Ids not found under root are skipped silently, so that handler simply
                        // never fires for them.
                        if (view != null) {
                            view.setOnClickListener(listener);
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // setAccessible(true) was called just before each set, so this is not expected to
            // happen.
            throw new RuntimeException(e);
        }
    }
}
