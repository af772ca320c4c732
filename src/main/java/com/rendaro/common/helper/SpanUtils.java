/*
 * Builds styled SpannableStrings for text views: a clickable span over the whole text with a
 * custom color and optional bold, and a highlighter that colors every regex match. Two generic
 * findViewById helpers let callers skip the cast by inferring the view type from the assignment
 * target.
 */
package com.rendaro.common.helper;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.annotation.CheckResult;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtils {

    /**
     * Delegates to the styled version with bold turned off.
     */
    public static SpannableString createClickableSpan(@NonNull String source, @ColorInt int color,
                                                      View.OnClickListener listener) {
        return createStyledClickableSpan(source, color, false, listener);
    }

    public static SpannableString createStyledClickableSpan(@NonNull String source, @ColorInt final int color,
                                                            final boolean isBold, final View.OnClickListener listener) {
        SpannableString spanStr = new SpannableString(source);
        // The span covers the whole source from 0 to its length; an empty source gets a
        // zero-length span.
        spanStr.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the default link styling first, so the color set after it replaces
                // the link color.
                super.updateDrawState(ds);
                ds.setColor(color);
                if (isBold) {
                    ds.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }

            @Override
            public void onClick(android.view.View widget) {
                // With a null listener the text is still styled and clickable, but a click does
                // nothing.
                if (listener != null) {
                    listener.onClick(widget);
                }
            }

        }, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanStr;
    }

    @CheckResult
    public static <T extends View> T findViewById(@NonNull View parent, @IdRes int viewId) {
        // The result is cast to whatever type the caller assigns it to, so a mismatched type fails
        // with ClassCastException at that assignment.
        return parent.findViewById(viewId);
    }

    @CheckResult
    public static <T extends View> T findViewById(@NonNull Activity activity, @IdRes int viewId) {
        return activity.findViewById(viewId);
    }

    @NonNull
    public static SpannableString highlightMatches(String source, @ColorInt int color, String... excerpt) {
        SpannableString spannableString;
        if (TextUtils.isEmpty(source)) {
            // 返回一个空的 SpannableString
            spannableString = new SpannableString("");
        } else {
            spannableString = new SpannableString(source);
            // Excerpts are regular expressions, not literal text; several are joined into one
            // alternation, so "ab" and "cd" become "ab|cd" and each match of either gets its own
            // ForegroundColorSpan. A null or empty excerpt array leaves the text uncolored.
            if (excerpt != null && excerpt.length != 0) {
                Pattern pattern;
                if (excerpt.length == 1) {
                    pattern = Pattern.compile(excerpt[0]);
                } else {
                    pattern = Pattern.compile(TextUtils.join("|", excerpt));
                }
                Matcher matcher = pattern.matcher(source);
                while (matcher.find()) {
                    spannableString.setSpan(new ForegroundColorSpan(color), matcher.start(),
                            matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableString;
    }

}
