package com.dravivan.sdklib.util;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * A small stand-in for a pinyin converter (no pinyin table is available here): ASCII is kept
 * (lower case) and each common Chinese character (GB2312 level 1, which is ordered by pinyin)
 * becomes the first letter of its pinyin, so "张三" gives "zs". Other characters are kept.
 */
public final class PinyinUtil {
    private static final int[] BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();

    private PinyinUtil() {
    }

    /** "" for null; otherwise the text with each Chinese character replaced by its initial. */
    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 128) {
                b.append(Character.toLowerCase(c));
            } else {
                char initial = initial(c);
                b.append(initial == 0 ? c : initial);
            }
        }
        return b.toString().toLowerCase(Locale.ROOT);
    }

    private static char initial(char c) {
        try {
            byte[] gb = String.valueOf(c).getBytes(Charset.forName("GB2312"));
            if (gb.length != 2) {
                return 0;
            }
            int code = ((gb[0] & 0xff) - 160) * 100 + ((gb[1] & 0xff) - 160);
            for (int i = 0; i < LETTERS.length; i++) {
                if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
                    return LETTERS[i];
                }
            }
        } catch (RuntimeException ignored) {
            // no GB2312 on this platform
        }
        return 0;
    }
}
