/*
 * Groups Filter conditions under one logic operator, together with a primary and an optional
 * secondary sort order. It renders each of these parts as the JSON a filter request sends. Callers
 * pick a constructor, add or remove Filter objects and set sort fields. The filters, the sort
 * order and the second sort order are then read as three separate JSON objects. The whole object,
 * including its Filter list, can be passed through an Android Parcel.
 */
package com.zenmeren.iproma.webservice.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenmeren.commons.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSFilter implements Parcelable {

  public WSFilter(String logic, Filter filter) {
    this.mLogicOption = logic;

    this.mFilters = new ArrayList<>();
    this.mFilters.add(filter);
  }

  public WSFilter(String logic) {
    this.mLogicOption = logic;

    this.mFilters = new ArrayList<>();
  }

  public WSFilter(String logic, String sortField, String sortDir) {
    this(logic);
    this.mSortDir = sortDir;
    this.mSortField = sortField;
  }

  /**
   * Leaves the logic null, which getFiltersJson later sends as "and".
   */
  public WSFilter(String sortField, String sortDir) {
    this.mSortDir = sortDir;
    this.mSortField = sortField;

    this.mFilters = new ArrayList<>();
  }

  /**
   * The copy shares the source's filter list instance, because setFilters stores the reference
   * that getFilters returns. Adding or removing filters on either object therefore changes both.
   * The second sort order is not copied.
   */
  public WSFilter(WSFilter filter) {
    this.setLogic(filter.getLogic());
    this.setSortDir(filter.getSortDir());
    this.setSortField(filter.getSortField());
    this.setFilters(filter.getFilters());
  }

  public JSONObject getFiltersJson() throws JSONException {
    JSONObject specialObject = new JSONObject();
    // An empty logic falls back to "and". Each Filter then becomes one JSON object in the array,
    // in list order.
    if(StringUtils.isEmpty(mLogicOption)) {
      specialObject.put("logic", "and");
    } else {
      specialObject.put("logic", mLogicOption);
    }
    /* Add elements to the JSon obj */
    JSONArray filterArray = new JSONArray();
    for (Filter currentFilter : mFilters) {
      filterArray.put(currentFilter.getFilterJson());
    }
    specialObject.put("filters", filterArray);
    return specialObject;
  }

  public JSONObject getSortOrderJson() throws JSONException {
    JSONObject specialObject = new JSONObject();
    // putOpt skips null values, so with no sort set this returns an empty object.
    specialObject.putOpt("dir", mSortDir);
    specialObject.putOpt("field", mSortField);
    return specialObject;
  }

  public JSONObject getSecondSortOrderJson() throws JSONException {
    JSONObject specialObject = new JSONObject();
    // Both second sort values must be non-empty. Otherwise an empty object is returned rather than
    // a half-filled one.
    if (hasSecondOrder()) {
      specialObject.putOpt("dir", mSecondSortDir);
      specialObject.putOpt("field", mSecondSortField);
    }
    return specialObject;
  }

  public boolean hasSecondOrder() {
    return !StringUtils.isEmpty(mSecondSortDir) && !StringUtils.isEmpty(mSecondSortField);
  }

  private String mLogicOption;
  private String mSortField;
  private String mSortDir;
  private String mSecondSortField;
  private String mSecondSortDir;

  private ArrayList<Filter> mFilters;

  public void setSortFilter(String sortField, String sortDir) {
    this.mSortDir = sortDir;
    this.mSortField = sortField;
  }

  public String getLogic() {
    return mLogicOption;
  }

  public void setLogic(String mLogicOption) {
    this.mLogicOption = mLogicOption;
  }

  public String getSortDir() {
    return mSortDir;
  }

  public void setSortDir(String mSortDir) {
    this.mSortDir = mSortDir;
  }

  public String getSortField() {
    return mSortField;
  }

  public void setSortField(String mSortField) {
    this.mSortField = mSortField;
  }

  public ArrayList<Filter> getFilters() {
    return mFilters;
  }

  public void clearFilters() {
    if (mFilters != null) {
      mFilters.clear();
    }
  }

  public void setFilters(ArrayList<Filter> mFilters) {
    this.mFilters = mFilters;
  }

  public void addFilter(Filter filter) {
    this.mFilters.add(filter);
  }

  public void removeFilter(Filter filter) {
    this.mFilters.remove(filter);
  }

  /**
   * Takes the direction first and the field second, the reverse of setSortFilter's parameter
   * order.
   */
  public void addSecondSortOrder(String sortDir, String sortField) {
    this.mSecondSortDir = sortDir;
    this.mSecondSortField = sortField;
  }

  public static final Parcelable.Creator<WSFilter> CREATOR = new Parcelable.Creator<WSFilter>() {
    @Override
    public WSFilter createFromParcel(Parcel in) {
      return new WSFilter(in);
    }

    @Override
    public WSFilter[] newArray(int size) {
      return new WSFilter[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  public WSFilter(Parcel in) {
    mLogicOption = in.readString();
    mSortField = in.readString();
    mSortDir = in.readString();
    // Reads the second direction before the second field, matching writeToParcel. Changing the
    // order on only one side would swap the two values.
    mSecondSortDir = in.readString();
    mSecondSortField = in.readString();
    // The class loader lets the parcel rebuild each list element as a Filter through its CREATOR.
    mFilters = in.readArrayList(this.getClass().getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mLogicOption);
    dest.writeString(mSortField);
    dest.writeString(mSortDir);
    dest.writeString(mSecondSortDir);
    dest.writeString(mSecondSortField);
    dest.writeList(mFilters);
  }
}
