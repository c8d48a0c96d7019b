// Stand-in for ActiveAndroid's Model (no registry serves ActiveAndroid): a row of the table that
// the subclass's @Table names, with one column for each @Column field and the key column Id.
// One object is kept per stored row while the app runs: every load hands back the object held for
// that table and Id, its fields read from the row.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public abstract class Model {
    static final HashMap<String, Model> sCache = new HashMap<>();

    private Long mId = null;

    public final Long getId() {
        return mId;
    }

    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnFields(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = toSqlValue(field.get(this));
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (mId == null) {
            long id = ActiveAndroid.getDatabase().insert(tableName(getClass()), null, values);
            mId = id == -1 ? null : id;
            if (mId != null) {
                sCache.put(cacheKey(getClass(), mId), this);
            }
        } else {
            ActiveAndroid.getDatabase().update(tableName(getClass()), values, "Id=?", new String[]{mId.toString()});
        }
    }

    public final void delete() {
        ActiveAndroid.getDatabase().delete(tableName(getClass()), "Id=?", new String[]{String.valueOf(mId)});
        sCache.remove(cacheKey(getClass(), mId));
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where("Id=?", id).executeSingle();
    }

    /**
     * The object held for the cursor's row, or a new one that is held from now on, its fields read
     * from the row.
     */
    public static <T extends Model> T fromCursor(Class<T> type, Cursor cursor) throws ReflectiveOperationException {
        String key = cacheKey(type, cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
        T item = type.cast(sCache.get(key));
        if (item == null) {
            item = type.getDeclaredConstructor().newInstance();
            sCache.put(key, item);
        }
        item.loadFromCursor(cursor);
        return item;
    }

    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        try {
            for (Field field : columnFields(getClass())) {
                int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                Class<?> type = field.getType();
                Object value;
                if (cursor.isNull(index)) {
                    value = null;
                } else if (type == String.class) {
                    value = cursor.getString(index);
                } else if (type == Integer.class) {
                    value = cursor.getInt(index);
                } else if (type == Long.class) {
                    value = cursor.getLong(index);
                } else if (type == Float.class) {
                    value = cursor.getFloat(index);
                } else if (type == Boolean.class) {
                    value = cursor.getInt(index) != 0;
                } else if (type == Date.class) {
                    value = new Date(cursor.getLong(index));
                } else {
                    // Only boxed types, String, Date and Model references are read here; a
                    // primitive, Double or enum field reaches this branch and fails in asSubclass,
                    // whereas ActiveAndroid reads primitive and enum columns.
                    value = load(type.asSubclass(Model.class), cursor.getLong(index));
                }
                field.set(this, value);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The value as SQLite stores it: references by their Id, booleans as 0/1, dates as milliseconds
     * since the epoch, whole numbers as Long and fractions as Double.
     */
    public static Object toSqlValue(Object value) {
        if (value instanceof Model) {
            return ((Model) value).getId();
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        } else if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof Integer) {
            return ((Integer) value).longValue();
        } else if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        return value;
    }

    private static String cacheKey(Class<?> type, Long id) {
        return tableName(type) + ":" + id;
    }

    public static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static ArrayList<Field> columnFields(Class<?> type) {
        ArrayList<Field> result = new ArrayList<>();
        for (Class<?> level = type; level != Model.class; level = level.getSuperclass()) {
            for (Field field : level.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    result.add(field);
                }
            }
        }
        return result;
    }

    static String createTableSql(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type)
                + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columnFields(type)) {
            Column column = field.getAnnotation(Column.class);
            Class<?> fieldType = field.getType();
            sql.append(", ").append(column.name());
            if (fieldType == String.class) {
                sql.append(" TEXT");
            } else if (fieldType == Float.class) {
                sql.append(" REAL");
            } else {
                // Every type except String and Float gets INTEGER here, Double included, while
                // ActiveAndroid gives Double and double columns REAL.
                sql.append(" INTEGER");
            }
            if (column.notNull()) {
                sql.append(" NOT NULL");
            }
            if (column.unique()) {
                sql.append(" UNIQUE");
            }
            if (Model.class.isAssignableFrom(fieldType)) {
                sql.append(" REFERENCES ").append(tableName(fieldType)).append("(Id)");
                if (column.onDelete() == Column.ForeignKeyAction.CASCADE) {
                    sql.append(" ON DELETE CASCADE");
                }
            }
        }
        return sql.append(")").toString();
    }
}
