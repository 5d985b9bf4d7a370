/*
 * Holds an ordered list of Component values, built empty or from a JSON array whose elements are
 * each a JSON array read by Component.fromJson, and written back in the same order by toJson.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ComponentList
{
    private List<Component> components;

    private ComponentList( List<Component> components)
    {
        this.components = components;
    }

    public static ComponentList empty()
    {
        return new ComponentList(new ArrayList<Component>());
    }

    /**
     * Throws JSONException if an element is not a JSON array; an empty array gives an empty list.
     */
    public static ComponentList fromJson( JSONArray json ) throws org.json.JSONException
    {
        List<Component> components = new ArrayList<Component>();
        for( int i=0; i != json.length(); ++i )
        {
            components.add( Component.fromJson( json.getJSONArray( i ) ) );
        }
        return new ComponentList( components );
    }

    public JSONArray toJson()
    {
        JSONArray ret = new JSONArray();
        for( Component component : components )
        {
            ret.put( component.toJson() );
        }
        return ret;
    }

    /**
     * Returns the stored list itself, so changes made through it change this ComponentList.
     */
    public List<Component> getComponents()
    {
        return components;
    }
}
