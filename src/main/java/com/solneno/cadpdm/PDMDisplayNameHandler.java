package com.solneno.cadpdm;

/**
 * Specifies an interface for formatting PDM display names.
 */
public interface PDMDisplayNameHandler {
    
    /**
     * Formats the PDM display name 
     * 
     * @param oper
     * @return
     */
    public String getModelDisplayName(OperationElement oper);

    /**
     * Formats the PDM object display name for its type.
     * 
     * @param oper
     * @param suppressProgressWindow
     * @return formatted PDM identifier string
     */
    public String getModelDisplayName(OperationElement oper, boolean suppressProgressWindow);

    /**
     * Formats the PDM object display name for its type.
     * 
     * @param oper
     * @param suppressProgressWindow
     * @param suppressPathInfo true to suppress path information from being included in the display name
     * @return formatted PDM identifier string
     */
    public String getModelDisplayName(OperationElement oper, boolean suppressProgressWindow, boolean suppressPathInfo);
    
    /**
     * Formats the PDM display name with new name.
     * This is used during bulk import. There is no registered PDM data.
     * It can be the sub assembly in an assembly file.
     * The file PDM data may not be keep intact with Cameo data.
     * 
     * @param oper
     * @param newName
     * @param oldName
     * @return
     */
    public String getRenamedModelDisplayName(OperationElement oper, String newName, String oldName);
    
    /**
     * Formats the PDM object display name without an oper element for its type.
     * 
     * @param pdmInfo
     * @return formatted PDM identifier string
     */
    public String getPDMInfoDisplayName(PDMInfo pdmInfo, boolean suppressProgressWindow);
    
    /**
     * Formats the PDM object display name without an oper element for its type.
     * 
     * @param pdmInfo
     * @return formatted PDM identifier string
     */
    public String getPDMIdentifierDisplayName(PDMIdentifier pdmInfo);
}
