// Stand-in for ActiveAndroid's Select (no registry serves ActiveAndroid): starts a query.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public Select all() {
        return this;
    }

    public From from(Class<? extends Model> type) {
        return new From(type);
    }
}
