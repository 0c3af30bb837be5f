package com.syveren.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the user chose, kept in SharedPreferences.
 */
public class LocaleUtils {

    public static final Locale LOCALE_ENGLISH = Locale.ENGLISH;

    private static SharedPreferences prefs(Context context) {
        // A file of its own, apart from PreferencesUtil's "common_preferences", so the two never
        // share keys.
        return context.getSharedPreferences("common_locale", Context.MODE_PRIVATE);
    }

    /**
     * The chosen locale, or the system's when none was chosen.
     */
    public static Locale getUserLocale(Context context) {
        String tag = prefs(context).getString("locale", null);
        // Stored by updateLocale as a BCP 47 language tag. With no stored tag, the system locale
        // is used.
        return tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag);
    }

    /**
     * Stores the choice and applies it to the context's resources.
     */
    public static void updateLocale(Context context, Locale locale) {
        // apply() writes to disk in the background; getUserLocale sees the new tag at once.
        prefs(context).edit().putString("locale", locale.toLanguageTag()).apply();
        apply(context, locale);
    }

    /**
     * Applies locale to the context's resources.
     */
    public static void apply(Context context, Locale locale) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        // Changes this Resources in place. Views already inflated keep their old text until they
        // are re-created.
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }
}
