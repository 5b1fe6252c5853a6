package com.zenmeren.iproma.webservice.container.create_order;

import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.model.OrderLine;
import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.utils.LoginUtils;
import com.zenmeren.iproma.webservice.base.BaseRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request para la creación de un pedido. El método HTTP es PUT.
 *
 * <p>Envía los siguientes datos en el Json de la petición:</p>
 *
 * <p>Por cada linea de pedido de tipo contenedor:</p>
 *
 * <ul>
 *     <li>ContainerId: id interno del tipo de contenedor.</li>
 *     <li>Quantity: cantidad pedida del contenedor.</li>
 * </ul>
 *
 * <p>Por cada linea de pedido de tipo analisis:</p>
 *
 * <ul>
 *     <li>AnalysisTypeId: id interno del tipo de análisis.</li>
 *     <li>Quantity: cantidad pedida del análisis.</li>
 * </ul>
 *
 * <p> ClientId: id del cliente. </p>
 * <p> Login del usuario. </p>
 * <p> Observaciones: comentario de texto.</p>
 */
public class CreateOrderRequest extends BaseRequest
{
    /**
     * The JSON body is assembled in the constructor, so the request is complete as soon as it is
     * created.
     */
    public CreateOrderRequest(long clientId, String observations, List<OrderLine> orderLines)
    {
        super(CreateOrderResponse.class, "CONTAINER_ORDER_CREATE", "PUT",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/containers/orders");
        addJSONContent("clientId", clientId);
        // The login is read from the current session at construction time, not at send time.
        addJSONContent("login", LoginUtils.getCurrentUsername());

        // The key is left out entirely when the observations are empty, instead of being sent as
        // an empty string.
        if (!StringUtils.isEmpty(observations))
        {
            addJSONContent("observations", observations);
        }

        // A JSON failure is only logged, so the request is still sent with whatever lines were
        // added before the error.
        try {
            addJsonOrderLines(orderLines);
            LogUtils.d("CreateOrderRequest-> JSON: " + getJsonData().toString(2));
        } catch(JSONException e){
            LogUtils.d("CreateOrderRequest -> Error parsing orderLine to Json");
            e.printStackTrace();
        }
    }

    /**
     * Lines are split into two arrays by type. Every line that is not a container is treated as an
     * analysis type. A null list throws NullPointerException.
     */
    private void addJsonOrderLines(List<OrderLine> orderLines) throws JSONException
    {
        JSONArray jsonContainerLines = new JSONArray();
        JSONArray jsonAnalysisLines = new JSONArray();

        for (OrderLine orderLine : orderLines)
        {
            JSONObject jsonOrderLine = new JSONObject();

            // putOpt skips null values, so a line with a null quantity or id is sent without that
            // key.
            jsonOrderLine.putOpt("quantity", orderLine.getQuantity());

            if (orderLine.isTypeContainer())
            {
                jsonOrderLine.putOpt("containerId", orderLine.getId());
                jsonContainerLines.put(jsonOrderLine);
            }
            else
            {
                jsonOrderLine.putOpt("analysisTypeId", orderLine.getId());
                jsonAnalysisLines.put(jsonOrderLine);
            }
        }

        // An empty group is omitted from the body instead of being sent as an empty array. An
        // empty order therefore carries neither key.
        if (jsonContainerLines.length() > 0)
        {
            addJSONContent("containerOrderLines", jsonContainerLines);
        }

        if (jsonAnalysisLines.length() > 0)
        {
            addJSONContent("analysisTypeOrderLines", jsonAnalysisLines);
        }
    }
}
