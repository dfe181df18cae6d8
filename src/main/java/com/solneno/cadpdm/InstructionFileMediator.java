package com.solneno.cadpdm;

import com.solneno.util.ReportedException;

import java.io.File;
import java.util.HashMap;

/**
 * Class that represents all CAD specific operations required for the
 * processing of the instruction file.
 */
public interface InstructionFileMediator {

    /**
     * Get currently-read instruction string properties for an element.
     */
    public String toInstructionString(OperationElement element) throws Exception;
    
    /**
     * Read an instruction file and inject the information into an OperationCollection and
     * a ModelProperties Collection.
     *
     * @param f the instruction file
     * @param opCollection the OperationCollection that will receive the information
     * @return the ModelPropertiesCollection that receives the information in
     *         the form of name/value property pairs.
     */
    public ModelPropertiesCollection readInstructionFile(File f, OperationCollection opCollection)
        throws ReportedException, Exception;
        
    /**
     * Instruction file is updated with information from the BOM
     * by connecting to the PDM database.  Only matched elements
     * (same CADIdentifier) are updated.  For new elements, see setNewModelName().
     */
    public void setPDMInfo(OperationCollection operations, ModelPropertiesCollection opCollectionToSend)
        throws Exception;

    /**
     * Use the name found in the instruction file property to set the name
     * of the OperationElement, if the instruction property exists.
     * This is where a new model can get its name.
     *
     * @param properties Collection of instruction file property values
     */
    public HashMap setProperties(OperationCollection operations, ModelPropertiesCollection properties)
        throws CADPDMException, ReportedException;
    
    /**
     * This is distinct from setProperties() because some names cannot be
     * resolved until after the new element's location is known.
     */
    public void setNewModelName(OperationCollection operations, ModelPropertiesCollection properties)
        throws CADPDMException;

}
