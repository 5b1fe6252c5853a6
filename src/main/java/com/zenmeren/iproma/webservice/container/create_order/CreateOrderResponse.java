package com.zenmeren.iproma.webservice.container.create_order;

import com.zenmeren.iproma.webservice.base.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response para el caso en que el pedido se ha creado correctamente en el WS.
 * <p>Se espera recibir: </p>
 * <ul><li> el id del numero pedido creado.</li></ul>
 */
public class CreateOrderResponse extends BaseResponse
{
    private int containerOrderId;

    public CreateOrderResponse(JSONObject ret)
    {
        super(ret);
    }

    @Override
    protected void parse(Object data) throws JSONException
    {
        JSONObject container = (JSONObject) data;
        // optInt returns 0 when the key is missing or not numeric, so 0 also means no id was
        // received.
        containerOrderId = container.optInt("containerOrderId");
    }

    public int getContainerOrderId()
    {
        return containerOrderId;
    }
}
