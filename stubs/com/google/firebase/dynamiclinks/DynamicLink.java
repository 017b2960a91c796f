// Stand-in for Firebase Dynamic Links, whose service was shut down in 2025.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A long dynamic link: the domain prefix with the deep link in its "link" parameter, beside the
 * analytics parameters.
 */
public class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {

        private Uri link;
        private String domainUriPrefix;
        private GoogleAnalyticsParameters googleAnalyticsParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters parameters) {
            this.googleAnalyticsParameters = parameters;
            return this;
        }

        /**
         * The no-argument AndroidParameters name no package, so they add nothing to the link.
         */
        public Builder setAndroidParameters(AndroidParameters parameters) {
            return this;
        }

        public DynamicLink buildDynamicLink() {
            // The prefix is not checked here, so an unset prefix gives a link beginning "null/"
            // rather than the IllegalArgumentException the Firebase SDK throws for a missing
            // domain.
            Uri.Builder builder = Uri.parse(domainUriPrefix + "/").buildUpon()
                    .appendQueryParameter("link", link.toString());
            if (googleAnalyticsParameters != null) {
                for (Map.Entry<String, String> entry : googleAnalyticsParameters.parameters.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            return new DynamicLink(builder.build());
        }

        /**
         * Short links needed the shut-down service, so this always fails.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            return Tasks.forException(new IllegalStateException("The Dynamic Links service is shut down"));
        }
    }

    public static class GoogleAnalyticsParameters {

        private final Map<String, String> parameters;

        private GoogleAnalyticsParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static class Builder {

            private final Map<String, String> parameters = new LinkedHashMap<>();

            public Builder setCampaign(String campaign) {
                parameters.put("utm_campaign", campaign);
                return this;
            }

            public Builder setSource(String source) {
                parameters.put("utm_source", source);
                return this;
            }

            public Builder setMedium(String medium) {
                parameters.put("utm_medium", medium);
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return new GoogleAnalyticsParameters(parameters);
            }
        }
    }

    public static class AndroidParameters {

        private AndroidParameters() {
        }

        public static class Builder {

            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }
}
