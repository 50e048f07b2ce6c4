package org.jalrenor.mc.clients.rest;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Callbacks that a client calls with the body of an answer, or with its error, before the future
 * it returned completes.
 */
public final class RestCallbacks {
    private RestCallbacks() {
    }

    public static <T> BiConsumer<T, Throwable> delegate(Consumer<T> onSuccess, Consumer<Throwable> onError) {
        return (entity, error) -> {
            if (error == null) {
                onSuccess.accept(entity);
            } else {
                onError.accept(error);
            }
        };
    }
}
