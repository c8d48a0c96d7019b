// Stand-in for ActiveAndroid's @Column (no registry serves ActiveAndroid): one column of a model's
// table. uniqueGroups is accepted but not made a constraint, since the models renumber their
// order columns one row at a time.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ForeignKeyAction { NO_ACTION, CASCADE }

    String name();

    boolean unique() default false;

    boolean notNull() default false;

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;

    String[] uniqueGroups() default {};
}
