// Stand-in for the Firebase SDK's GenericTypeIndicator, which no registry here serves.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Subclassed anonymously, as new GenericTypeIndicator<Map<String, X>>() {}, to keep T at run time.
 */
public abstract class GenericTypeIndicator<T> {

    Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
