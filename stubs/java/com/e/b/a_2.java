// Stand-in for the ORM's query condition (Sugar ORM style): a column compared with a value that is
// bound as a parameter.
package com.e.b;

public class a_2 {

    final String property;
    String operator;
    Object value;

    private a_2(String property) {
        this.property = property;
    }

    /** The condition on this column. */
    public static a_2 a(String property) {
        return new a_2(property);
    }

    /** Equal to the value. */
    public a_2 a(Object value) {
        return compare(value == null ? " IS NULL" : " = ?", value);
    }

    /** Less than the value. */
    public a_2 b(Object value) {
        return compare(" < ?", value);
    }

    private a_2 compare(String operator, Object value) {
        this.operator = operator;
        this.value = value;
        return this;
    }
}
