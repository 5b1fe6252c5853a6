/*
 * Holds the sample origins returned by the origins request. The JSON constructor hands the object
 * to BaseResponse, and parse turns the data array into a fresh list of SampleOrigin. The
 * no-argument constructor instead fills a fixed list in memory, with no JSON. getItems and
 * hasItems expose that list through ISearchableItemsResponse.
 */
package com.zenmeren.iproma.webservice.origins;

import com.zenmeren.iproma.model.SampleOrigin;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.base.ISearchableItemsResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OriginResponse extends BaseResponse implements ISearchableItemsResponse{

    /**
     * Stays null until parse or the no-argument constructor assigns it, which is why hasItems
     * checks for null.
     */
    private List<SampleOrigin> mRetrievedOrigins;

    /**
     * Builds a response without any JSON. Twelve pairs of origin name and locality are added in
     * order, and the total is set to fifty.
     */
    public OriginResponse() {
        super(true, null);

        // Fixed list of sample origins
        mRetrievedOrigins = new ArrayList<>();

        mRetrievedOrigins.add(new SampleOrigin("Pozo Aljibe I","Castellón"));
        mRetrievedOrigins.add(new SampleOrigin("Pozo Aljibe II","Castellón"));
        mRetrievedOrigins.add(new SampleOrigin("Pozo Aljibe III","Castellón"));
        mRetrievedOrigins.add(new SampleOrigin("Pozo Aljibe IV","Castellón"));
        mRetrievedOrigins.add(new SampleOrigin("Pozo Aljibe V","Castellón"));
        mRetrievedOrigins.add(new SampleOrigin("Pozo Aljibe VI","Castellón"));
        mRetrievedOrigins.add(new SampleOrigin("Pozo Aljibe VII","Castellón"));
        mRetrievedOrigins.add(new SampleOrigin("Fuente Municipal","Villareal"));
        mRetrievedOrigins.add(new SampleOrigin("Fuente Municipal","Castellón"));
        mRetrievedOrigins.add(new SampleOrigin("Fuente Municipal","Oropesa"));
        mRetrievedOrigins.add(new SampleOrigin("Fuente Municipal","Benicàssim"));
        mRetrievedOrigins.add(new SampleOrigin("Fuente Miravet","Cabánes"));
        setTotal(50);
    }

    public OriginResponse(JSONObject json) {
         super(json);
    }

    @Override
    protected void parse(Object dataResponse) throws JSONException {

        mRetrievedOrigins = new ArrayList<>();

        // Throws ClassCastException unless the data is a JSONArray. optJSONObject yields null for
        // any element that is not an object, and that null is passed on to the SampleOrigin
        // constructor.
        JSONArray array = (JSONArray) dataResponse;
        for (int i = 0; i < array.length(); i++) {
            mRetrievedOrigins.add(new SampleOrigin(array.optJSONObject(i)));
        }
    }

    @Override
    public List<SampleOrigin> getItems() {
        return mRetrievedOrigins;
    }

    @Override
    public boolean hasItems() {
        return mRetrievedOrigins != null && !mRetrievedOrigins.isEmpty();
    }
}
