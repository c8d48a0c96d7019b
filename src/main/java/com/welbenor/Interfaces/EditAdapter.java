/*
 * Editing callbacks for list adapters: add a model, delete or move rows.
 */
package com.welbenor.Interfaces;

import com.activeandroid.Model;

public interface EditAdapter {
    public abstract void NewItem(Model new_item);
    public abstract void DeleteItem(int position);
    public abstract void MoveItem(int from, int to);
}
