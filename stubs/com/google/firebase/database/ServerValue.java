// Stand-in for the Firebase SDK's ServerValue, which no registry here serves.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    /**
     * Written as the time of the write, in milliseconds since the epoch.
     */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
