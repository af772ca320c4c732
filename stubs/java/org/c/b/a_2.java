// Stand-in for the line-chart library's density helper (dp to pixels).
package org.c.b;

import android.content.Context;

public class a_2 {

    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
