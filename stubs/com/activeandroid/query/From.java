// Stand-in for ActiveAndroid's From (no registry serves ActiveAndroid): a query on one model's
// table whose values are bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final ArrayList<String> mClauses = new ArrayList<>();
    private final ArrayList<String> mArguments = new ArrayList<>();
    private String mOrderBy;
    private String mLimit;

    From(Class<? extends Model> type) {
        mType = type;
    }

    public From where(String clause, Object... arguments) {
        mClauses.add("(" + clause + ")");
        for (Object argument : arguments) {
            mArguments.add(String.valueOf(Model.toSqlValue(argument)));
        }
        return this;
    }

    public From and(String clause, Object... arguments) {
        return where(clause, arguments);
    }

    public From orderBy(String order) {
        mOrderBy = order;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        ArrayList<T> result = new ArrayList<>();
        Cursor cursor = query("*");
        try {
            while (cursor.moveToNext()) {
                result.add((T) Model.fromCursor(mType, cursor));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public <T extends Model> T executeSingle() {
        mLimit = "1";
        List<T> result = execute();
        return result.isEmpty() ? null : result.get(0);
    }

    public boolean exists() {
        return count() > 0;
    }

    public int count() {
        Cursor cursor = query("COUNT(*)");
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    private Cursor query(String columns) {
        StringBuilder sql = new StringBuilder("SELECT " + columns + " FROM " + Model.tableName(mType));
        if (!mClauses.isEmpty()) {
            sql.append(" WHERE ").append(String.join(" AND ", mClauses));
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit != null) {
            sql.append(" LIMIT ").append(mLimit);
        }
        return ActiveAndroid.getDatabase().rawQuery(sql.toString(), mArguments.toArray(new String[0]));
    }
}
