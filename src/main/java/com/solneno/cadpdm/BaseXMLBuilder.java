/*
 * Helpers for subclasses that copy object values onto DOM element attributes. Null values are
 * skipped, and private fields named with a leading underscore are read through reflection.
 */
package com.solneno.cadpdm;

import com.solneno.util.LogHolder;

import java.lang.reflect.Field;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class BaseXMLBuilder {

    public static final String CLASS_NAME="className";

	protected void setStringAttribute(Element node ,String tagName, Object value){
		if(value!=null){
			node.setAttribute(tagName, value.toString());
		}		
	}

    protected void setInaccessibleAttribute(Element node ,String tagName, Object obj){
        try { 
            Field f = obj.getClass().getDeclaredField("_" + tagName);
            f.setAccessible(true);
            // Reflection failures are logged at debug level and leave the attribute unset. A field
            // holding a non-String value raises an uncaught ClassCastException instead.
            node.setAttribute(tagName, (String) f.get(obj));
        }catch(DOMException | IllegalArgumentException | IllegalAccessException | NoSuchFieldException
                | SecurityException e){
            LogHolder.debug("Exception occured while accessing the private member variables during XML creation for OperationCollection : " +e.getStackTrace());
        }
    }          
}
