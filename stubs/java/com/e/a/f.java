// Stand-in for the ORM's Unique annotation (Sugar ORM style): the marked field's column is UNIQUE,
// and d.update(record) finds the row to change by the marked fields.
package com.e.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface f {
}
