package com.blackgear.platform.core.util.event;

/** Stand-in for the Platform library's ResultHolder: a value, and whether it cancels the default. */
public final class ResultHolder<T> {
    private final boolean cancelled;
    private final T value;

    private ResultHolder(boolean cancelled, T value) {
        this.cancelled = cancelled;
        this.value = value;
    }

    public static <T> ResultHolder<T> cancel(T value) {
        return new ResultHolder<>(true, value);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public T getValue() {
        return value;
    }
}
