/*
 * Builds and reads a JSON message for a web socket as a map with up to four keys: resource,
 * action, a nested map of string parameters and a data payload. Because the class is itself a
 * HashMap, toJsonString has Jackson write the map's entries directly, so any key removed by a null
 * setter simply disappears from the output. The data payload is serialised when it is set and kept
 * as a string, so it appears in the final message as an escaped JSON string inside the outer
 * object, and readers get it back through getDataJsonString.
 */
package com.caldalix.hockeycommon;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

public class WebSocketMessage extends HashMap<String, Object>
{

    // object mapper for json serialisation of data and of the message itself
    private static final ObjectMapper objectMapper = new ObjectMapper();

    // identifiers of keys in json
    private static final String KEY_RESOURCE = "resource";
    private static final String KEY_ACTION = "action";
    private static final String KEY_PARAMETERS = "parameters";
    private static final String KEY_DATA = "data";

    /**
     * Public no-argument constructor
     */

    public WebSocketMessage()
    {
    }

    /**
     * 
     * @param resource  message resource name
     * @param action    requested action
     * @param parameterName name of the single parameter
     * @param parameterValue value of the single parameter
     */

    public WebSocketMessage(String resource, String action, String parameterName, String parameterValue)
    {
        setResource(resource);
        setAction(action);
        
        // setParameter creates the parameters map when none exists yet, so this builds a one-entry
        // map.
        setParameter(parameterName, parameterValue);
    }

    public WebSocketMessage(String resource, String action, Object object)
    {
        setResource(resource);
        setAction(action);
        setData(object);
    }

    public WebSocketMessage(String resource, String action)
    {
        setResource(resource);
        setAction(action);
    }

    public WebSocketMessage(String resource, String action, Map<String, String> parameters, Object object)
    {
        setResource(resource);
        setAction(action);
        setParameters(parameters);
        setData(object);
    }

    public final void setResource(String resource)
    {
        if (resource == null)
        {
            remove(KEY_RESOURCE);
        }
        else
        {
            put(KEY_RESOURCE, resource);
        }
    }

    public final void setAction(String action)
    {
        if (action == null)
        {
            remove(KEY_ACTION);
        }
        else
        {
            put(KEY_ACTION, action);
        }
    }

    public final void setParameters(Map<String, String> parameters)
    {
        if (parameters == null)
        {
            remove(KEY_PARAMETERS);
        }
        else
        {
            // Copied, so that the readers' HashMap cast holds and setParameter can add to it.
            put(KEY_PARAMETERS, new HashMap<String, String>(parameters));
        }
    }

    public final void setData(Object object)
    {
        if (object == null)
        {
            remove(KEY_DATA);
        }
        else
        {
            try
            {
                // data is stored as an already serialised json string

                String jsonString = objectMapper.writeValueAsString(object);
                // If serialising fails, the error is printed and no put happens, so any earlier
                // data value stays in the message.
                put(KEY_DATA, jsonString);
            }
            catch (JsonProcessingException e)
            {
                System.out.println("WebSocketMessage.setData: error while generating Json:" + e.getMessage());
            }
        }
    }

    public String getResource()
    {
        return (String) get(KEY_RESOURCE);
    }

    public String getAction()
    {
        return (String) get(KEY_ACTION);
    }

    public HashMap<String, String> getParameters()
    {
        // Returns the stored map itself, so changes to it alter the message; the result is null
        // when no parameters were set.
        return (HashMap<String, String>) get(KEY_PARAMETERS);
    }

    public String getParameter(String parameterName)
    {
        String parameterValue = null;

        HashMap<String, String> parameters = (HashMap<String, String>) get(KEY_PARAMETERS);

        if (parameters != null)
        {
            parameterValue = parameters.get(parameterName);
        }

        return parameterValue;
    }

    public int getIntParameter(String parameterName)
    {
        String parameterValue = getParameter(parameterName);

        // Integer.parseInt throws NumberFormatException when the parameter is absent (null) or is
        // not a whole number, for example "12a".
        return Integer.parseInt(parameterValue);
    }
    
    public final void setParameter(String parameterName, String parameterValue)
    {
        // Reuses the map stored under the parameters key and stores an empty one first on the
        // first call; a repeated name overwrites its earlier value.
        HashMap<String, String> parameters = (HashMap<String, String>) get(KEY_PARAMETERS);

        if (parameters == null)
        {
            parameters = new HashMap<String, String>();

            put(KEY_PARAMETERS, parameters);
        }

        parameters.put(parameterName, parameterValue);
    }

    public String getDataJsonString()
    {
        // Returns the payload still in JSON text form; the caller must parse it into its own type.
        return (String) get(KEY_DATA);
    }

    /**
     * Enclose all properties and parameters into a json object 
     */

    public String toJsonString()
    {
        String jsonString = null;

        try
        {
            // Serialises this map's entries; when Jackson fails, the error is printed and null is
            // returned.
            jsonString = objectMapper.writeValueAsString(this);
        }
        catch (JsonProcessingException e)
        {
            System.out.println("WebSocketMessage: error while generating Json:" + e.getMessage());
        }

        return jsonString;
    }
}
