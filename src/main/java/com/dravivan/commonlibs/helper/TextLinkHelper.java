package com.dravivan.commonlibs.helper;

import android.text.SpannableString;
import android.text.util.Linkify;

/**
 * Makes the web addresses, e-mail addresses and phone numbers in a text tappable (for a TextView
 * with LinkMovementMethod).
 */
public final class TextLinkHelper {
    private TextLinkHelper() {
    }

    public static SpannableString obtainShowText(String text) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(s, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        return s;
    }
}
