package com.pellebex.list.android;

import android.animation.PropertyValuesHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds an animated float setter as a device does, whatever its access, so that the package
 * private setter that ListSwipeItem animates runs under Robolectric too.
 */
@Implements(PropertyValuesHolder.class)
public class ShadowPropertyValuesHolder {

    private static final List<Method> SETTERS = new ArrayList<>();

    @Implementation
    protected static synchronized long nGetFloatMethod(Class<?> targetClass, String methodName) {
        for (Class<?> type = targetClass; type != null; type = type.getSuperclass()) {
            try {
                Method setter = type.getDeclaredMethod(methodName, float.class);
                setter.setAccessible(true);
                SETTERS.add(setter);
                return SETTERS.size();
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return 0;
    }

    @Implementation
    protected static void nCallFloatMethod(Object target, long methodId, float arg) throws Exception {
        SETTERS.get((int) methodId - 1).invoke(target, arg);
    }
}
