/*
 * Turns what a test screen holds into text or a PNG. dump walks the view tree depth-first and
 * writes one line per visible view, indented two spaces per level, with its class, id entry name,
 * size, TextView text and an off-screen mark. screenshot draws an activity's decor view into an
 * ARGB bitmap and writes it to a file.
 */
package com.rendaro.netdoctor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Helpers to show "what the screen shows" under Robolectric. */
final class ScreenDump {
    private ScreenDump() {}

    /** Indented view tree with ids, sizes and texts. */
    static String dump(View v) {
        StringBuilder sb = new StringBuilder();
        dump(v, 0, sb);
        return sb.toString();
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so GONE and
        // INVISIBLE branches never appear.
        if (v.getVisibility() != View.VISIBLE) return;
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID && v.getId() != 0) {
            // The lookup can throw for ids that have no resource entry; the error is swallowed and
            // the line simply has no #name.
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); }
            catch (RuntimeException ignored) { }
        }
        sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        if (!v.getGlobalVisibleRect(new Rect())) sb.append(" (off screen)");
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }

    /** Draws the activity's window into a bitmap and writes it as PNG. Needs @GraphicsMode(NATIVE) to show pixels. */
    static File screenshot(Activity activity, File out) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A window that has not been laid out reports 0x0, and createBitmap rejects a zero size,
        // so each side is at least 1.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
