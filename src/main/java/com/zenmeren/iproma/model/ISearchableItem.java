/*
 * Contract for list items that can be searched, sorted and parcelled, plus helpers that turn a
 * string predicate into an item predicate on the item's title or id.
 */
package com.zenmeren.iproma.model;

import android.os.Parcelable;

public interface ISearchableItem extends Comparable<ISearchableItem>, Parcelable {
    String getId();
    String getItemTitle();
    boolean showFirstLetterHeader();
    String getItemSubtitle();
    boolean hasSubtitle();

    interface Predicate {

        /**
         * For example, itemTitle(s -> s.startsWith("A")) keeps items whose title starts with "A".
         */
        static <T extends ISearchableItem> java9.util.function.Predicate<T> itemTitle(final java9.util.function.Predicate<String> predicate) {
            return item -> predicate.test(item.getItemTitle());
        }

        static <T extends ISearchableItem>  java9.util.function.Predicate<T> id(final java9.util.function.Predicate<String> predicate) {
            return item -> predicate.test(item.getId());
        }
    }
}
