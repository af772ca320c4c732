/*
 * Static helpers used across the app: null-safe text and number handling, input format checks,
 * phone masking, click debouncing, keyboard and password-field control, dp conversion, media
 * scanning, time formatting through DateUtil, Base64 text and list copying by serialization. The
 * only shared state is lastClickTime, which isDoubleClick reads and overwrites on every call. The
 * doctor id is read from AppPrefs and hashing is done by HashUtil.
 */
package com.rendaro.netdoctor.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rendaro.common.helper.MediaScanner;
import com.rendaro.netdoctor.helper.AppPrefs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.util.List;

public class CommonUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Shared by every caller of isDoubleClick, so a tap on one screen counts against a tap on
     * another; it starts at 0, so the first call returns false.
     */
    private static long lastClickTime;

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /** The number in the text, or 0 when it holds none. */
    public static int parseIntSafe(String text) {
        // Catches NumberFormatException for text such as "abc", "3.5" or "99999999999", and
        // NullPointerException for null, so each gives 0; spaces around the digits are trimmed, so
        // " 12 " gives 12.
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Flags arrive as "1" (set) or "0". */
    public static boolean isFlagSet(String flag) {
        // Calling equals on the constant keeps null input safe; null gives false.
        return "1".equals(flag);
    }

    public static String getDoctorId() {
        return AppPrefs.getPrefs().getString("ey_user_doctorid", "");
    }

    public static String sha256Hex(String text) {
        return HashUtil.hex("SHA-256", text);
    }

    /** 6 to 16 characters without spaces. */
    public static boolean isValidPassword(String password) {
        // matches needs the whole string to fit, so "abc 123" fails for its space and a
        // 17-character password fails for its length.
        return password != null && password.matches("\\S{6,16}");
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String mobile) {
        // Only the first digit and the length are checked, so "10000000000" also passes.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    public static boolean isSixDigitCode(String code) {
        return code != null && code.matches("\\d{6}");
    }

    /** A real name: 2 to 20 Chinese or Latin letters (a middle dot allowed). */
    public static boolean isValidName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5A-Za-z·]{2,20}");
    }

    public static boolean isBankCard(String card) {
        return card != null && card.matches("\\d{16,19}");
    }

    /** "13812345678" shows as "138****5678"; anything else is shown as given. */
    public static String maskPhone(String mobile) {
        // Null becomes an empty string, and a 10-digit number comes back unmasked.
        if (mobile == null || mobile.length() != 11) {
            return nullToEmpty(mobile);
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** True for a second click within 800 ms of the one before. */
    public static boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        // lastClickTime is updated even on a quick click, so steady taps 500 ms apart all count as
        // double clicks.
        boolean quick = now - lastClickTime < 800;
        lastClickTime = now;
        return quick;
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyboardDelayed(final View view) {
        // Runs 300 ms later on the view's message queue.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
    }

    /** Shows a hidden password or hides a shown one, keeping the cursor at the end. */
    public static void togglePasswordVisibility(EditText editText) {
        // Masks the type down to its variation bits so the input class does not hide a password
        // variation; any variation other than a hidden password, visible password included,
        // becomes a hidden password.
        int variation = editText.getInputType() & InputType.TYPE_MASK_VARIATION;
        if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        editText.setSelection(editText.getText().length());
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static float dpToPxFloat(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 and becomes 5.
        return Math.round(dpToPxFloat(context, dp));
    }

    public static void scanMediaFiles(Context context, String[] paths) {
        for (String path : paths) {
            MediaScanner.scanPath(context, new File(path));
        }
    }

    /** The server time in the pattern, "yyyy-MM-dd HH:mm" when none is given. */
    public static String formatTimestamp(String time, String pattern) {
        return DateUtil.formatDateString(time, pattern == null ? "yyyy-MM-dd HH:mm" : pattern);
    }

    public static String encodeBase64(String text) {
        // NO_WRAP leaves out line breaks, so the output is one line; decodeBase64 uses the same
        // flag and charset to undo it.
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decodeBase64(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), UTF8);
    }

    /** A copy of the list and its (serializable) elements through serialization. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopy(List<T> list) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // Closing before toByteArray flushes the buffered data; a list or element that is not
        // Serializable throws NotSerializableException here.
        out.writeObject(list);
        out.close();
        return (List<T>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
}
