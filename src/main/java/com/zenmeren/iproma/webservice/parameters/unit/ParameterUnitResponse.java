/*
 * Holds the units returned for one parameter. parse fills a fresh ParameterUnit list from the data
 * JSONArray. hasOnlyOneItem lets a caller find a single unit before taking it with getOnlyOneItem.
 */
package com.zenmeren.iproma.webservice.parameters.unit;

import com.zenmeren.iproma.model.ISearchableItem;
import com.zenmeren.iproma.model.ParameterUnit;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.base.ISearchableItemsResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParameterUnitResponse extends BaseResponse implements ISearchableItemsResponse{

    private List<ParameterUnit> mUnits;

    public ParameterUnitResponse(JSONObject json) {
         super(json);
    }

    @Override
    protected void parse(Object dataResponse) throws JSONException {
        JSONArray array = (JSONArray) dataResponse;

        mUnits = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            mUnits.add(new ParameterUnit(array.optJSONObject(i)));
        }
    }

    @Override
    public boolean hasItems() {
        return mUnits != null && !mUnits.isEmpty();
    }

    public boolean hasOnlyOneItem(){
        return mUnits != null && mUnits.size() == 1;
    }

    @Override
    public List getItems() {
        return mUnits;
    }

    /**
     * Returns the first unit without checking. On a null or empty list this throws, so check
     * hasItems or hasOnlyOneItem first. If there are several units, it still returns only the
     * first.
     */
    public ISearchableItem getOnlyOneItem() {
        return mUnits.get(0);
    }
}
