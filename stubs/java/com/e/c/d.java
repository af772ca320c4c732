// Stand-in for the ORM's naming helper (Sugar ORM style): maps a class or field name to its table
// or column name.
package com.e.c;

import java.util.Locale;

public class d {

    /** CamelCase to UPPER_SNAKE_CASE: "requestTime" gives "REQUEST_TIME". */
    public static String a(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(name.charAt(i - 1))
                    && name.charAt(i - 1) != '_') {
                sb.append('_');
            }
            sb.append(c);
        }
        return sb.toString().toUpperCase(Locale.US);
    }
}
