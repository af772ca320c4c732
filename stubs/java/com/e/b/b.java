// Stand-in for the ORM's select builder (Sugar ORM style): conditions, order and limit over the
// record's table; values are bound as parameters.
package com.e.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b<T> {

    private final Class<T> type;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();
    private String orderBy;
    private String limit;

    private b(Class<T> type) {
        this.type = type;
    }

    /** Selects from the table of this record class. */
    public static <T> b<T> a(Class<T> type) {
        return new b<T>(type);
    }

    /** Adds the conditions, all of which must hold. */
    public b<T> b(a_2... conditions) {
        for (a_2 condition : conditions) {
            and(condition.property + condition.operator);
            if (condition.value != null) {
                args.add(String.valueOf(condition.value));
            }
        }
        return this;
    }

    /** Adds one condition. */
    public b<T> a(a_2 condition) {
        return b(condition);
    }

    /** Adds a where clause with its arguments. */
    public b<T> a(String whereClause, String[] whereArgs) {
        and(whereClause);
        Collections.addAll(args, whereArgs);
        return this;
    }

    /** Order by, e.g. "request_time desc". */
    public b<T> a(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** Limit. */
    public b<T> b(String limit) {
        this.limit = limit;
        return this;
    }

    /** Runs the query. */
    public List<T> a() {
        return com.e.d.list(type, where.length() == 0 ? null : where.toString(),
                args.toArray(new String[args.size()]), orderBy, limit);
    }

    private void and(String clause) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
    }
}
