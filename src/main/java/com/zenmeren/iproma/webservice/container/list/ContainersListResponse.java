package com.zenmeren.iproma.webservice.container.list;

import com.zenmeren.iproma.model.ContainerSize;
import com.zenmeren.iproma.model.ContainerType;
import com.zenmeren.iproma.webservice.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response del listado de datos de lista de contenedor.
 * <p>Cada registro recibido corresponde a un tamaño de contenedor; los registros con el mismo
 * <code>containerTypeId</code> se agrupan en un mismo <code>ContainerType</code>.</p>
 */
public class ContainersListResponse extends BaseResponse
{

    /**
     * Container type list.
     */
    private List<ContainerType> mContainerTypes;

    /**
     * Parameter constructor.
     */
    public ContainersListResponse(JSONObject ret)
    {
        super(ret);
    }

    /**
     * Builds a successful response with no server data and fifteen fixed container types.
     */
    public ContainersListResponse(){
        super(true, null);
        mContainerTypes = new ArrayList<>();
        // Container Types
        // We'll suppose that each container type has the same sizes
        List<ContainerSize> containerSizes = new ArrayList<>();
        // All the types share this single list instance, so sizes added below also appear in types
        // 1 and 2. Those two types end up with five sizes, not three.
        containerSizes.add(new ContainerSize(1L, 100, "ml"));
        containerSizes.add(new ContainerSize(2L, 125, "ml"));
        containerSizes.add(new ContainerSize(3L, 150, "ml"));

        mContainerTypes.add(new ContainerType(1, "Envase de plástico", "P",containerSizes));
        mContainerTypes.add(new ContainerType(2, "Envase de plástico estéril", "PE",containerSizes));

        // Al containerSize se le sigue añadiendo más tamaños a modo de ejemplo
        containerSizes.add(new ContainerSize(4L, 175, "ml"));
        containerSizes.add(new ContainerSize(5L, 200, "ml"));
        mContainerTypes.add(new ContainerType(3, "Envase de plástico 2", "P2",containerSizes));
        mContainerTypes.add(new ContainerType(4, "Envase de plástico 3", "P3",containerSizes));
        mContainerTypes.add(new ContainerType(5, "Envase de plástico 4", "P4",containerSizes));
        mContainerTypes.add(new ContainerType(6, "Envase de plástico estéril 2", "PE2",containerSizes));
        mContainerTypes.add(new ContainerType(7, "Envase de plástico estéril 3", "PE3",containerSizes));
        mContainerTypes.add(new ContainerType(8, "Envase de plástico estéril 4", "PE4",containerSizes));
        mContainerTypes.add(new ContainerType(9, "Envase de plástico estéril 5", "PE5",containerSizes));
        mContainerTypes.add(new ContainerType(10, "Envase de plástico excento de pirógeno 1", "PEP1",containerSizes));
        mContainerTypes.add(new ContainerType(11, "Envase de plástico excento de pirógeno 2", "PEP2",containerSizes));
        mContainerTypes.add(new ContainerType(12, "Envase de plástico excento de pirógeno 3", "PEP3",containerSizes));
        mContainerTypes.add(new ContainerType(13, "Envase de plástico excento de pirógeno 4", "PEP4",containerSizes));
        mContainerTypes.add(new ContainerType(14, "Envase de plástico excento de pirógeno 5", "PEP5",containerSizes));
        mContainerTypes.add(new ContainerType(15, "Envase de plástico excento de pirógeno 6", "PEP6",containerSizes));
        setTotal(15);
    }

    @Override
    protected void parse(Object data) throws JSONException
    {
        // Records arrive one per size. Grouping depends on looking up types already built in this
        // same parse, so the list must be reset first.
        mContainerTypes = new ArrayList<>();
        JSONArray row = (JSONArray) data;
        for (int i = 0; i < row.length(); i++)
        {
            JSONObject container = row.optJSONObject(i);
            // optLong returns 0 for a missing id, so all records without an id are merged into a
            // single type with id 0.
            ContainerType containerType = getContainer(container.optLong("containerTypeId"));

            if (containerType == null) // si no se ha creado crear nuevo containerType
            {
                mContainerTypes.add(new ContainerType(container));
            }
            else // si ya existe agregarle el nuevo containerSize
            {
                containerType.addNewContainerSize(container);
            }
        }
    }

    /**
     * Linear search over the types built so far, so grouping costs O(n²) in the number of records.
     * It returns null when no type has the id.
     */
    private ContainerType getContainer(long id)
    {
        for(ContainerType container : mContainerTypes)
        {
            if (container.getId() == id)
            {
                return container;
            }
        }

        return null;
    }

    /**
     * Devuelve la lista de contenedores
     *
     * @return la lista de contenedores
     */
    public List<ContainerType> getContainerTypes()
    {
        return mContainerTypes;
    }

    /**
     * Devuelve si la lista de contenedores no está vacía
     *
     * @return <tt>true</tt> si hay contenedores, <tt>false</tt> en caso contrario
     */
    public boolean hasContainers()
    {
        // False both before any parse has run and after a parse of an empty array.
        return mContainerTypes != null && !mContainerTypes.isEmpty();
    }
}
