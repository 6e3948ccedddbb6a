/*
 * Walks a context's chain of base contexts until it reaches an Activity or can go no further.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityUtils {

    /**
     * The activity a context belongs to, found by unwrapping ContextWrappers (such as a themed
     * dialog context); null for an application or service context.
     */
    public static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // A ContextThemeWrapper around an activity resolves in one step. A wrapper whose base
            // is itself, or a context that is not a wrapper, ends the walk with null, and so does
            // a null base.
            if (context instanceof ContextWrapper) {
                Context base = ((ContextWrapper) context).getBaseContext();
                if (base == context) {
                    return null;
                }
                context = base;
            } else {
                return null;
            }
        }
        return null;
    }
}
