/*
 * Independent static string helpers: tidying text, parsing a bracketed coordinate pair, building
 * spinner adapters from a string-array resource or from the ISO country list, joining values that
 * may include string resource ids, MD5 hashing with a key prefix, compact counts such as "1.3k",
 * player time labels and HTML-to-text conversion. The methods share no state. build is also used
 * by makePlayerTime and, elsewhere, for thread names. The adapter builders and the Object overload
 * of build need App.get() for a context.
 */
package com.zalralor.helpers;

import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalralor.app_9953.R;
import com.zalralor.config.ThemeManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;


public class Strings {

    public static final String TAG = Strings.class.getName();

    /**
     * Splits on whitespace with StringTokenizer's default delimiters, upper-cases each word's
     * first character and rejoins the words with single spaces, so "hello   big\tworld" becomes
     * "Hello Big World". An empty string is returned as is.
     */
    public static String capitalize(String str) {
        String ret = str;
        if (str.length() != 0) {
            StringTokenizer st = new StringTokenizer(str);
            StringBuffer buffer = new StringBuffer();
            while (st.hasMoreTokens()) {
                String temp = st.nextToken();
                buffer.append(temp.substring(0, 1).toUpperCase())
                        .append(temp.substring(1));
                if (st.hasMoreTokens()) {
                    buffer.append(" ");
                }
            }
            ret = buffer.toString();
        }

        return ret;
    }

    /**
     * delim is a regular expression, so "." or "|" act as regex metacharacters; trailing empty
     * fields are dropped by split.
     */
    public static String[] explode(String str, String delim) {
        return str.split(delim);
    }

    /**
     * Only the space character is removed, not tabs or newlines; input that Utils.isEmpty reports
     * as empty is returned unchanged.
     */
    public static String removeSpaces(String str) {
        String result = str;
        if (!Utils.isEmpty(str)) {
            result = str.replaceAll(" ", "");
        }

        return result;
    }

    /**
     * Expects exactly one wrapping character at each end: "(12.5,-3.25)" becomes inner
     * "12.5,-3.25" and then [12.5, -3.25]. A missing comma throws ArrayIndexOutOfBoundsException,
     * a non-number throws NumberFormatException, and fields after the second are ignored.
     */
    public static double[] parseCoords(String coords) {

        String latStr = coords.substring(1, coords.length() - 1);

        Double latitude = Double.parseDouble(latStr.split(",")[0]);
        Double longitude = Double.parseDouble(latStr.split(",")[1]);

        return new double[]{latitude, longitude};

    }

    /**
     * Removes only the first "..." and then the first ":", so "Now...: Live" becomes "Now: Live"
     * and then "Now Live".
     */
    public static String stripPresChars(String str) {
        int idx;
        StringBuilder sb = new StringBuilder(str);
        idx = sb.indexOf("...");
        if (idx >= 0) {
            sb.replace(idx, idx + 3, "");
        }
        idx = sb.indexOf(":");
        if (idx >= 0) {
            sb.replace(idx, idx + 1, "");

        }
        return sb.toString();
    }

    /**
     * "Likes" and 5 give "Likes 5".
     */
    public static String appendCount(String str, long num) {
        StringBuffer sb = new StringBuffer(str);
        sb.append(" ").append(String.valueOf(num));

        return sb.toString();
    }

    @SuppressWarnings({"unchecked"})
    public static ArrayAdapter<CharSequence> buildPaddedArrayAdapter(int stringArrayId,
                                                                     int simpleSpinnerItemId, int leftPadding,
                                                                     final ColorStateList color,
                                                                     final int textSize,
                                                                     final String hint) {

        // Used only to read the resource strings; they are copied into the adapter below, whose
        // getView styles the rows.
        ArrayAdapter<CharSequence> staticAdapter = ArrayAdapter.createFromResource(App.get(),
                stringArrayId, simpleSpinnerItemId);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(App.get(), simpleSpinnerItemId) {

            @Override
            public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
                View rowView = pConvertView;
                // When a color is given, the text color comes from the theme, not from that
                // argument. textSize is passed to setTextSize(float), which uses scaled pixels.
                // Row 0 shows the hint in the secondary theme color. This runs only in getView, so
                // dropdown rows still show the original items.
                if (color != null) {
                    TextView tv = (TextView) super.getView(pPosition, rowView, pParent);
                    tv.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
                    if (textSize > 0) {
                        tv.setTextSize(textSize);
                    }
                    if (pPosition == 0 && !TextUtils.isEmpty(hint)) {
                        tv.setText(hint);
                        tv.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
                    }
                    rowView = tv;
                } else {
                    rowView = super.getView(pPosition, rowView, pParent);
                }
                return rowView;
            }

        };

        // Copies each resource item as a plain String.
        int cnt = staticAdapter.getCount();
        for (int i = 0; i < cnt; i++) {
            StringBuffer sb = new StringBuffer();
            sb.append(staticAdapter.getItem(i));
            adapter.add(sb.toString());
        }
        return adapter;
    }

    @SuppressWarnings({"unchecked"})
    public static ArrayAdapter<CharSequence> buildCountriesAdapter(int simpleSpinnerItemId, int leftPadding,
                                                                   final ColorStateList color,
                                                                   final int textSize,
                                                                   final String hint, String notSpecified) {

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(App.get(), simpleSpinnerItemId) {

            @Override
            public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
                View rowView = pConvertView;
                if (color != null) {
                    TextView tv = (TextView) super.getView(pPosition, rowView, pParent);
                    tv.setTextColor(color);
                    if (textSize > 0) {
                        tv.setTextSize(textSize);
                    }
                    if (pPosition == 0 && !TextUtils.isEmpty(hint)) {
                        tv.setText(hint);
                    }
                    // Applied after the hint, so every styled row, including row 0, ends up in the
                    // main theme text color.
                    tv.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
                    rowView = tv;
                } else {
                    rowView = super.getView(pPosition, rowView, pParent);
                }
                return rowView;
            }

        };

        // Display names are in the device's default locale and sorted by plain String order, which
        // is case-sensitive rather than locale-aware. notSpecified goes first, at position 0,
        // where getView shows the hint instead.
        final String[] locales = Locale.getISOCountries();
        final List<String> countriesList = new ArrayList<>();

        for (final String countryCode : locales) {
            final Locale locale = new Locale("", countryCode);
            countriesList.add(locale.getDisplayCountry());
        }

        Collections.sort(countriesList);
        adapter.add(notSpecified);
        for (String country : countriesList) {
            StringBuffer sb = new StringBuffer();
            sb.append(country);
            adapter.add(sb.toString());
        }

        return adapter;
    }

    /**
     * Concatenates the arguments in order. Calls whose arguments are all Strings bind to this
     * overload rather than the Object one, so Strings are never treated as resource ids.
     */
    public static String build(String... strings) {
        StringBuilder sb = new StringBuilder();
        int len = strings.length;
        for (int i = 0; i < len; i++) {
            sb.append(strings[i]);
        }
        return sb.toString();
    }

    /**
     * An Integer is treated as a string resource id, so build(R.string.x, " y") gives that
     * resource's text followed by " y". If the lookup comes back empty, the number itself is
     * appended. Values that are neither Integer nor String, including null, are skipped.
     */
    public static String build(Object... strings) {
        StringBuilder sb = new StringBuilder();
        int len = strings.length;
        for (int i = 0; i < len; i++) {
            Object obj = strings[i];
            if (obj instanceof Integer) {
                int lId = (Integer) obj;
                String rez = App.get().getString(lId);
                if (!Utils.isEmpty(rez)) {
                    sb.append(rez);
                } else {
                    sb.append(String.valueOf(obj));
                }
            } else if (obj instanceof String) {
                sb.append(obj);
            }
        }
        return sb.toString();
    }

    public static String replaceValues(String value, String pattern, String replacement) {
        if (replacement != null) {
            return value.replace(pattern, replacement);
        }
        return value;
    }

    /**
     * Hashes the keyString bytes followed by the password bytes, both in the platform default
     * charset, giving 32 lowercase hex digits; if anything throws, the empty string is returned.
     */
    public static String md5(final String password, String keyString) {
        String md5 = "";
        try {
            //Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.reset();

            digest.update(keyString.getBytes());
            byte[] hash = digest.digest(password.getBytes());
            // BigInteger(1, hash) reads the digest as a positive number, and %032x restores the
            // leading zeros the number would lose.
            md5 = String.format("%032x", new BigInteger(1, hash));

            return md5;
        } catch (Exception ex) {
            L.e(TAG, "", ex);
        }
        return md5;
    }

    /**
     * Falls back to defaultText when format is empty, args is null, or String.format throws, for
     * example when a specifier does not match its argument.
     */
    public static String formatString(String defaultText, String format, Object... args) {
        String result = defaultText;
        try {
            if (!Utils.isEmpty(format) && args != null) {
                result = String.format(format, args);
            }
        } catch (Exception ex) {
            L.e(TAG, "", ex);
        }
        return result;

    }

    /**
     * Commas are stripped before parsing, so text that fails to parse and counts below 1000 are
     * returned without commas. In the thousands case the hundreds digit is rounded: "1,250" gives
     * 1 and mod floor(2.5+0.5)=3, so "1.3k"; 1960 rounds to mod 10, giving "2k"; 1040 rounds to
     * mod 0, giving "1k".
     */
    public static String formatCount(String count) {
        String lCount = count;

        int countInt = 0;
        boolean formatted = true;
        try {
            lCount = lCount.replace(",", "");
            countInt = Integer.parseInt(lCount);
        } catch (NumberFormatException nfe) {
            formatted = false;
        }

        if (formatted && (countInt >= 1000) && (countInt < 1000000)) {
            lCount = "" + (countInt / 1000);
            int mod = (int) Math.floor(((countInt % 1000) / 100.0) + 0.5);
            if (mod != 0 && mod != 10) {
                lCount = lCount + "." + mod;
            } else if (mod == 10) {
                lCount = "" + (Integer.parseInt(lCount) + 1);
            }
            lCount = lCount + "k";

        } else if (formatted && countInt >= 1000000) {

            // Same rounding at the hundred-thousands digit: 2450000 gives "2" and mod 5, so
            // "2.5m". Values beyond int range fail to parse and are returned unformatted.
            lCount = "" + (countInt / 1000000);
            int mod = (int) Math.floor(((countInt % 1000000) / 100000.0) + 0.5);
            if (mod != 0 && mod != 10) {
                lCount = lCount + "." + mod;
            } else if (mod == 10) {
                lCount = "" + (Integer.parseInt(lCount) + 1);
            }
            lCount = lCount + "m";
        }

        return lCount;

    }

    /**
     * Treats currPos as seconds with two-digit fields, so 3725 gives "01:02:05" and 125 gives
     * "02:05"; the hours field appears only from 3600 upward.
     */
    public static String makePlayerTime(int currPos) {
        int align = 2;
        String pattern = String.format("%%0%dd", align);
        String seconds = String.format(pattern, (currPos) % 60);
        String minutes = String.format(pattern, (currPos % 3600) / 60);
        currPos = (currPos / 3600);
        String result;
        if (currPos > 0) {
            String hours = String.format(pattern, currPos);
            result = Strings.build(hours, ":", minutes, ":", seconds);
        } else {
            result = Strings.build(minutes, ":", seconds);
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    public static String convertToNonHtml(String pInput) {
        // Decodes twice, so doubly escaped text is fully unescaped: "&amp;amp;" becomes "&amp;"
        // and then "&".
        String result = Html.fromHtml(Html.fromHtml(pInput).toString()).toString();
        return result;
    }

}
