/*
 * Turns a budget-sections reply into BudgetSection objects. The JSON constructor passes the reply
 * to BaseResponse, and parse fills mBudgetSections with one section per element of the JSON array.
 * The no-argument constructor fills the same list with ten fixed sections instead. getItems and
 * hasItems serve the list through ISearchableItemsResponse, in the same shape as the budget list
 * response.
 */
package com.zenmeren.iproma.webservice.budget_sections;

import com.zenmeren.iproma.model.BudgetSection;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.base.ISearchableItemsResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BudgetSectionResponse extends BaseResponse implements ISearchableItemsResponse
{
    /**
     * Null until parse or the no-argument constructor sets it; hasItems checks for that.
     */
    private List<BudgetSection> mBudgetSections;

    public BudgetSectionResponse(JSONObject ret)
    {
        super(ret);
    }

    /**
     * A successful response built without JSON: ten fixed sections, each made from one text, and a
     * reported total of 20.
     */
    public BudgetSectionResponse(){
        super(true, null);
        mBudgetSections = new ArrayList<>();
        mBudgetSections.add(new BudgetSection("001 - (Artículo) Análisis agua de piscina según RD 742/2013 Control Mensual"));
        mBudgetSections.add(new BudgetSection("002 - Análisis agua de piscina según RD 742/2013 Control Mensual"));
        mBudgetSections.add(new BudgetSection("003 - Análisis agua de piscina según RD 746/2013 (piscina descubierta) Control Mensual"));
        mBudgetSections.add(new BudgetSection("004 - Análisis agua de piscina según RD 742/2013 Control Mensual"));
        mBudgetSections.add(new BudgetSection("005 - Análisis agua de piscina según RD 742/2013 Control Mensual"));
        mBudgetSections.add(new BudgetSection("006 - Análisis agua de piscina según RD 742/2013 Control Mensual"));
        mBudgetSections.add(new BudgetSection("007 - Análisis agua de piscina según RD 742/2013 Control Mensual"));
        mBudgetSections.add(new BudgetSection("008 - Análisis agua de piscina según RD 742/2013 Control Mensual"));
        mBudgetSections.add(new BudgetSection("009 - Análisis agua de piscina según RD 742/2013 Control Mensual"));
        mBudgetSections.add(new BudgetSection("010 - Análisis agua de piscina según RD 742/2013 Control Mensual"));

        setTotal(20);
    }

    @Override
    protected void parse(Object data) throws JSONException
    {
        // Replaced, not cleared, so each parse starts from an empty list.
        mBudgetSections = new ArrayList<>();
        // The cast throws ClassCastException, not JSONException, if the payload is not a JSON
        // array.
        JSONArray row = (JSONArray) data;

        for(int i = 0; i < row.length(); i++) {
            JSONObject budgetSection = row.optJSONObject(i);
            mBudgetSections.add(new BudgetSection(budgetSection));
        }
    }

    @Override
    public List<BudgetSection> getItems()
    {
        return mBudgetSections;
    }

    @Override
    public boolean hasItems()
    {
        // False both when nothing has been parsed yet and when the array was empty.
        return mBudgetSections != null && !mBudgetSections.isEmpty();
    }
}
