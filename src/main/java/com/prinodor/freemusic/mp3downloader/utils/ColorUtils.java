/*
 * Reads one theme attribute at a time through Theme.resolveAttribute, following references, and
 * turns the resulting TypedValue into a colour int.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Resolves theme colour attributes (such as R.attr.my_primary_color) against a context's theme, so
 * the light and dark themes give their own colours.
 */
public class ColorUtils {

    /**
     * Returns the ARGB colour the theme assigns to attrResId. An attribute that points to a colour
     * resource (or a colour state list) gives that resource's default colour; an unset attribute
     * gives 0 (transparent).
     */
    public static int getColorByAttributeId(Context context, int attrResId) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, attribute and resource references are followed to a final
        // value; a false result means the theme does not set the attribute.
        if (!context.getTheme().resolveAttribute(attrResId, typedValue, true)) {
            return 0;
        }
        // Covers colour literals in every form, such as #RGB or #AARRGGBB, whose data already is
        // the ARGB value.
        if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return typedValue.data;
        }
        if (typedValue.resourceId != 0) {
            // Reached, for example, for a colour state list file, where data holds no colour and
            // the resource id is read instead.
            return ContextCompat.getColor(context, typedValue.resourceId);
        }
        return typedValue.data;
    }
}
