/*
 * Asks each registered provider in turn for a list id, in the order they were added. It stops at
 * the first non-null value and hands it to the caller's consumer. If every provider answers null,
 * or none are registered, the consumer gets null. The next provider is only asked from inside the
 * previous one's callback, so asynchronous providers chain correctly.
 */
package com.pellebex.list.android.clientinitializer;

import com.pellebex.list.android.Consumer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ListIdFactory {

    private final List<ListIdProvider> providers = new ArrayList<>();

    public void addProvider(ListIdProvider listIdProvider) {
        providers.add(listIdProvider);
    }

    public void provide(final Consumer<String> consumer) {
        // Each call works on its own copy, so removing entries leaves the registered list intact.
        LinkedList<ListIdProvider> listIdProviders = new LinkedList<>(this.providers);
        provide(consumer, listIdProviders);
    }

    private void provide(final Consumer<String> consumer,
                         final LinkedList<ListIdProvider> listIdProviders) {

        if (listIdProviders.size() > 0) {
            ListIdProvider provider = listIdProviders.removeFirst();
            provider.provide(new Consumer<String>() {
                @Override
                public void consume(String value) {
                    if (value != null) {
                        consumer.consume(value);
                    } else {
                        // With synchronous providers this recursion adds stack frames for each
                        // provider that answers null.
                        provide(consumer, listIdProviders);
                    }
                }
            });
        } else {
            // Example: with two providers that both answer null, the second callback finds the
            // queue empty and reports null here.
            consumer.consume(null);
        }
    }

    public interface ListIdProvider {
        void provide(Consumer<String> consumer);
    }
}
