/*
 * Writes the current PDM user's identity onto an XML element as four attributes. The user id comes
 * from the SOA connection's user object, and group, role and project come from positions 2, 3 and
 * 5 of the connection's login info array. The overload without an element creates one from the
 * document and delegates to the three-argument form.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.DocumentBuilder;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UserInfoBuilder implements DocumentBuilder {

    private static final String ATTR_USER_ID = "user_id";
    private static final String ATTR_GROUP = "group";
    private static final String ATTR_ROLE = "role";
    private static final String ATTR_PROJECT = "project";

    public Element buildElement(Document doc, Object obj) {
        LogHolder.entering("UserInfoBuilder.buildElement(Document, Object)");

        Element result = doc.createElement(""); //$NON-NLS-1$

        LogHolder.exiting("UserInfoBuilder.buildElement(Document, Object)");
        // The exit trace is logged before the delegated call runs, so the inner method's entering
        // and exiting entries appear after this one's exit.
        return buildElement(doc, result, obj);
    }

    public Element buildElement(Document doc, Element elem, Object obj) {
        LogHolder.entering("UserInfoBuilder.buildElement(Document, Element, Object)");

        ServiceManager sm = ServiceManagerHolder.get();
        SOAConnection soaConn = (SOAConnection) sm.getPDMConnection();
        String userID = null;
        try {
            userID = soaConn.getUser().get_user_id();
        } catch (NotLoadedException e) {
            LogHolder.log(Log.ERROR, "The user_id property is not loaded", e);
        }
        String[] loginInfo = soaConn.getloginInfo();

        elem.setAttribute(ATTR_USER_ID, userID);
        // Requires the login info array to have at least six entries; only indexes 2, 3 and 5 are
        // read here.
        elem.setAttribute(ATTR_GROUP, loginInfo[2]);
        elem.setAttribute(ATTR_ROLE, loginInfo[3]);
        elem.setAttribute(ATTR_PROJECT, loginInfo[5]);

        LogHolder.exiting("UserInfoBuilder.buildElement(Document, Element, Object)");
        return elem;
    }

}
