/*
 * String helpers for joining, splitting, capitalizing, digit checks, hex digests, locale number
 * formatting, byte sizes, ordinal suffixes and whole-text spans. Every method is static and
 * stateless. The two digests share one private helper that hashes the UTF-8 bytes and pads the hex
 * output.
 */
package com.cydero.io;

import android.text.SpannableString;
import android.text.Spanned;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtils {

    /**
     * The separator goes before every part except the first. An empty input gives "", and null
     * parts print as "null".
     */
    public static String join(Iterable<?> parts, String separator) {
        StringBuilder sb = new StringBuilder();
        String sep = "";
        for (Object part : parts) {
            sb.append(sep).append(part);
            sep = separator;
        }
        return sb.toString();
    }

    public static String join(Object[] parts, String separator) {
        return join(Arrays.asList(parts), separator);
    }

    public static String capitalize(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * True when s is one or more digits.
     */
    public static boolean isNumeric(String s) {
        return s.matches("\\d+");
    }

    /**
     * Unlike String.split, this keeps empty parts and treats the separator literally. For example,
     * "a,,b," with ',' gives ["a", "", "b", ""], and a string with no separator comes back as one
     * part.
     */
    public static String[] split(String s, char separator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, start)) {
            parts.add(s.substring(start, i));
            start = i + 1;
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[0]);
    }

    public static String md5(String s) {
        return digest("MD5", s, 32);
    }

    public static String sha1(String s) {
        return digest("SHA-1", s, 40);
    }

    private static String digest(String algorithm, String s, int hexLength) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
            // BigInteger drops leading zero bytes, so the %0Nx pattern pads back to full width: 32
            // hex digits for a 16-byte MD5 and 40 for a 20-byte SHA-1.
            return String.format("%0" + hexLength + "x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The number with the locale's grouping, e.g. "1,234".
     */
    public static String formatNumber(int n) {
        return NumberFormat.getIntegerInstance().format(n);
    }

    /**
     * A human-readable size, e.g. "1.2 MB".
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        // unit is the largest power of 1024 not above bytes. For 1536, log ratio ≈ 1.06, so unit
        // is 1. That gives 1536/1024 = 1.5 with letter K, printed as "1.5 KB" with the default
        // locale's decimal mark.
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format("%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }

    /**
     * "st", "nd", "rd" or "th" for n; 11 to 13 take "th".
     */
    public static String getOrdinalSuffix(int n) {
        // This is checked before the last digit so that 11, 12 and 113 get "th" rather than "st",
        // "nd" or "rd". For a negative n both remainders are negative, so every negative number
        // gets "th".
        if (n % 100 >= 11 && n % 100 <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * The text with each span laid over all of it.
     */
    public static CharSequence applySpans(CharSequence text, Object... spans) {
        SpannableString out = new SpannableString(text);
        for (Object span : spans) {
            // With SPAN_EXCLUSIVE_EXCLUSIVE, text later inserted at either end is not covered by
            // the span.
            out.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return out;
    }
}
