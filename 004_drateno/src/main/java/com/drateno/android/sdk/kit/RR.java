/*
 * Resolves resource ids by name and type through Resources.getIdentifier in the app's own package.
 * Every typed lookup goes through get, and stringTo and colorTo turn the id into the value.
 */
package com.drateno.android.sdk.kit;

import android.content.Context;

/**
 * Looks resources up by name at run time, in the app's own package, so the SDK's code needs no
 * generated R class. Each int lookup returns 0 when no resource of that name and type exists.
 */
public class RR {

    private static int get(Context context, String name, String type) {
        // The lookup happens at run time, so a misspelt name still compiles and gives 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int id(Context context, String name) {
        return get(context, name, "id");
    }

    public static int layout(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int drawable(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int string(Context context, String name) {
        return get(context, name, "string");
    }

    public static int color(Context context, String name) {
        return get(context, name, "color");
    }

    public static int style(Context context, String name) {
        return get(context, name, "style");
    }

    public static int raw(Context context, String name) {
        return get(context, name, "raw");
    }

    /** The text of the string resource of that name. */
    public static String stringTo(Context context, String name) {
        // A name with no string resource gives id 0, and getString(0) throws
        // Resources.NotFoundException.
        return context.getResources().getString(string(context, name));
    }

    /** The ARGB value of the colour resource of that name. */
    public static int colorTo(Context context, String name) {
        // The same holds for colours: a missing name throws. The colour is read without a theme.
        return context.getResources().getColor(color(context, name));
    }
}
