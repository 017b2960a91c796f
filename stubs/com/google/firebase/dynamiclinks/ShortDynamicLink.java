// Stand-in for Firebase Dynamic Links, whose service was shut down in 2025.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {

    Uri getShortLink();
}
