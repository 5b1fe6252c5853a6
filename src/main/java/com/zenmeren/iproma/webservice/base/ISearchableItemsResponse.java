/*
 * Contract for a response that reports a total count, a list of searchable items, and whether it
 * has any.
 */
package com.zenmeren.iproma.webservice.base;

import com.zenmeren.iproma.model.ISearchableItem;

import java.util.List;

public interface ISearchableItemsResponse {
    public int getTotal();
    public List<? extends ISearchableItem> getItems();
    public boolean hasItems();

}
