package com.solneno.cadpdm;

import com.solneno.util.LogHolder;

import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AuxFileInfoBuilder implements DocumentBuilder
{

    private static final String SAVE_CAD_MODEL = "com.solneno.cadpdm.AuxFileInfoBuilder.saveCADModel";
    private static final String YES = "yes";
    private static final String NO = "no";
    private static final String NODE_AUXFILE = "auxiliary_files";
    private static final String NODE_CADTOPDM_CONTROL = "cadtopdm_control";
    private static final String ATTR_LABEL = "label";
    private static final String ATTR_VALUE = "value";

    /**
     * Create the auxiliary files element.
     * 
     * @param doc generator XML DOM document.
     * @param obj a CheckInCollection instance.
     * 
     * @return the auxiliary files element.
     */
    public Element buildElement(Document doc, Object obj)
    {
    
        LogHolder.entering("AuxFileInfoBuilder.buildElement(Document, Object)");
        // The element is created empty here and filled by the three-argument overload, so both
        // entry points produce the same children.
        Element auxilaryFiles = doc.createElement(NODE_AUXFILE);
        LogHolder.exiting("AuxFileInfoBuilder.buildElement(Document, Object)");
        return buildElement(doc, auxilaryFiles, obj);
    }

    /**
     * Append the auxiliary file enabling contents to the input element.
     * 
     * @param doc generator XML DOM document.
     * @param auxilaryFiles the auxiliary files element.
     * @param obj a CheckInCollection instance.
     * 
     * @return the auxiliary files element.
     */
    public Element buildElement(Document doc, Element auxilaryFiles, Object obj)
    {
        LogHolder.entering("AuxFileInfoBuilder.buildElement(Document, Element, Object)");
        // The argument must be a CheckInCollection; any other type fails with a
        // ClassCastException.
        CheckInCollection coll = (CheckInCollection) obj;

        // deal with enabling CAD model checkin
        String cadModelSave = coll.isCADCheckInEnabled() ? YES : NO;
        // The CAD model control always comes first, before any auxiliary file entries, and it is
        // added even when the enabling map is null.
        Element cadModelSaveElem = doc.createElement(NODE_CADTOPDM_CONTROL);
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        // The label is a localized string looked up by key, so a missing bundle entry makes the
        // resource bundle throw.
        cadModelSaveElem.setAttribute(ATTR_LABEL, rb.getString(SAVE_CAD_MODEL));
        cadModelSaveElem.setAttribute(ATTR_VALUE, cadModelSave);
        auxilaryFiles.appendChild(cadModelSaveElem);

        // deal with enabling auxiliary files checkin
        Map auxMap = coll.getAuxFileEnablingMap();
        // A null map yields only the CAD model control. An empty map yields the same result.
        if (auxMap != null)
        {
            Iterator entries = auxMap.entrySet().iterator();
            while (entries.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry) entries.next();
                String key = (String) mapEntry.getKey();
                // Each map key becomes the label and its Boolean becomes "yes" or "no". Child
                // order follows the map's own iteration order.
                String fileSave = ((Boolean) mapEntry.getValue() == Boolean.TRUE) ? YES : NO;
                Element auxFileSaveElem = doc.createElement(NODE_CADTOPDM_CONTROL);
                auxFileSaveElem.setAttribute(ATTR_LABEL, key);
                auxFileSaveElem.setAttribute(ATTR_VALUE, fileSave);
                auxilaryFiles.appendChild(auxFileSaveElem);
            }
        }
        LogHolder.exiting("AuxFileInfoBuilder.buildElement(Document, Element, Object)");
        return auxilaryFiles;
    }
}
