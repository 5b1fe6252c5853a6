/*
 * Turns a budget-list reply into Budget objects for a list request scoped to one customer. The
 * JSON constructor hands the reply to BaseResponse, while parse rebuilds mBudgetList from a JSON
 * array, one Budget per element. The no-argument constructor fills a fixed in-memory list instead.
 * getItems and hasItems expose that list through ISearchableItemsResponse.
 */
package com.zenmeren.iproma.webservice.budget;

import com.zenmeren.iproma.model.Budget;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.base.ISearchableItemsResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BudgetResponse extends BaseResponse implements ISearchableItemsResponse
{

    /**
     * Stays null until parse or the no-argument constructor assigns it, so hasItems guards against
     * null.
     */
    private List<Budget> mBudgetList;

    public BudgetResponse(JSONObject ret)
    {
        super(ret);
    }

    /**
     * Builds a successful response without any JSON, holding twelve fixed budgets and a reported
     * total of 20.
     */
    public BudgetResponse(){
        super(true, null);
        mBudgetList = new ArrayList<Budget>();
        mBudgetList.add(new Budget("Análsis controles piezómetros en Laguna Fuente","0016.01/17/MAB"));
        mBudgetList.add(new Budget("Análsis Controles piezómetros en Fuente","0019.01/17/MAB"));
        mBudgetList.add(new Budget("Análsis controles piezómetros en Laguna Fuente 2","0016.01/17/MAB"));
        mBudgetList.add(new Budget("Controles piezómetros en Laguna Fuente","0016.01/17/MAB"));
        mBudgetList.add(new Budget("Controles piezómetros en Laguna Fuente 3","0016.01/17/MAB"));
        mBudgetList.add(new Budget("Dos Controles piezómetros en Laguna Fuente","0016.01/17/MAB"));
        mBudgetList.add(new Budget("Dos Controles piezómetros en Laguna Fuente 4","0016.01/17/MAB"));
        mBudgetList.add(new Budget("Energia controles piezómetros en Laguna Fuente","0016.01/17/MAB"));
        mBudgetList.add(new Budget("Energia piezómetros en Laguna Fuente","0016.01/17/MAB"));
        mBudgetList.add(new Budget("Favor Controles piezómetros en Laguna Fuente","0016.01/17/MAB"));
        mBudgetList.add(new Budget("Hierro de controles piezómetros en Laguna Fuente","0016.01/17/MAB"));
        mBudgetList.add(new Budget("Zen controles piezómetros en Laguna Fuente","0016.01/17/MAB"));

        setTotal(20);
    }

    @Override
    protected void parse(Object data) throws JSONException
    {
        // A fresh list on each call, so a second parse replaces the earlier items rather than
        // appending to them.
        mBudgetList = new ArrayList<>();
        JSONArray row = (JSONArray) data;
        for(int i = 0; i < row.length(); i++)
        {
            // optJSONObject gives null for an element that is not a JSON object, and that value is
            // passed to the Budget constructor unchanged.
            JSONObject budget = row.optJSONObject(i);

            mBudgetList.add(new Budget(budget));
        }
    }

    @Override
    public List<Budget> getItems()
    {
        return mBudgetList;
    }

    @Override
    public boolean hasItems()
    {
        return mBudgetList != null && !mBudgetList.isEmpty();
    }

}
