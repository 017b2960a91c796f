/*
 * Looks up a list id in a Firebase Dynamic Link carried by the intent and passes it to the
 * consumer asynchronously. The id is the link's "uuid" query parameter. The consumer gets null
 * when there is no pending link, the link has no such parameter, or the lookup fails. That null is
 * what lets ListIdFactory move on to its next provider.
 */
package com.pellebex.list.android.clientinitializer;

import android.content.Intent;
import android.net.Uri;

import com.pellebex.list.android.Consumer;
import com.pellebex.list.util.Log;
import com.pellebex.list.util.LoggingOnFailureListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class DynamicLinksListIdProvider implements ListIdFactory.ListIdProvider {

    private final Log log = new Log(DynamicLinksListIdProvider.class);

    private final FirebaseDynamicLinks dynamicLinks;
    private final Intent intent;

    public DynamicLinksListIdProvider(FirebaseDynamicLinks dynamicLinks,
                                      Intent intent) {
        this.dynamicLinks = dynamicLinks;
        this.intent = intent;
    }

    @Override
    public void provide(final Consumer<String> consumer) {

        dynamicLinks.getDynamicLink(intent)
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData data) {
                        // The data is null when the intent carries no dynamic link.
                        Uri uri = data != null ? data.getLink() : null;
                        // getQueryParameter returns null when "uuid" is absent, and that null is
                        // passed on unchanged.
                        String value = uri != null ? uri.getQueryParameter("uuid") : null;
                        consumer.consume(value);
                    }
                }).addOnFailureListener(new LoggingOnFailureListener(log))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        consumer.consume(null);
                    }
                });
    }
}
