/*
 * Holds resource-bundle key strings as interface constants: a minimised icon, messages about
 * complete and incomplete revisions, and quick-search menu item identifiers.
 */
package com.solneno.cadpdm.gui;

public interface ResourceKeys {

    String ICON_MINIMIZED = "icon.minimized";
    String MSG_REVISE_INCOMPLETE = "msg.revise.incomplete";
    String MSG_REVISE_INCOMPLETE_DETAIL = "msg.revise.incompletedetail" ;
    String MSG_REVISE_COMPLETE_DETAIL =  "msg.revise.completedetail";
    String MSG_REVISE_INCOMPLETE_END_COMMENT =  "msg.revise.incompleteendcomment";
    String MENUITEM_ITEMID_ID = "quicksearchtype.itemid.id";
    String MENUITEM_ITEMNAME_ID = "quicksearchtype.itemname.id";
    String MENUITEM_DATASETNAME_ID = "quicksearchtype.datasetname.id";

}
