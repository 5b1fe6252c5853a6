/*
 * Contract for parcelable, sortable container items that expose an id, description, image URL and
 * analysis flag.
 */
package com.zenmeren.iproma.model;

import android.os.Parcelable;

public interface IContainer extends  Parcelable, Comparable<IContainer> {

    long getId();

    String getDescription();

    String getImageUrl();

    boolean isAnalysis();

    String toString();
}
