/*
 * Holds one value, set at construction and returned unchanged by get.
 */
package com.lorledor.core.viewmodel;

/**
 * One value of a view model.
 */
public class ValueModel<T> {

    private final T value;

    public ValueModel(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
