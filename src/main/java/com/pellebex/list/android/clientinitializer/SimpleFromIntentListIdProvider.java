/*
 * Reads the "uuid" query parameter directly from the intent's data URI and reports it
 * synchronously. The result is null if there is no intent, no data URI or no such parameter.
 */
package com.pellebex.list.android.clientinitializer;

import android.content.Intent;

import com.pellebex.list.android.Consumer;

public class SimpleFromIntentListIdProvider implements ListIdFactory.ListIdProvider {

    private final Intent intent;

    public SimpleFromIntentListIdProvider(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void provide(Consumer<String> consumer) {
        consumer.consume(getUuidFromIntent());
    }

    private String getUuidFromIntent() {
        return intent != null && intent.getData() != null ? intent.getData().getQueryParameter("uuid") : null;
    }
}
