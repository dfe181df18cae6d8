package com.solneno.cadpdm;

import java.io.IOException;
import java.util.Collection;

/**
 * <code>AuxInstructionFileReader</code> will read a File and return
 * A Collection of instruction sought in the file.
 * <p>
 * To create an instance, the following sample must be followed:<br>
 * <code>AuxInstructionFileReader instructionReader = new AuxInstructionFileReaderImpl()</code>
 * </p>
 *
 */
public interface AuxInstructionFileReader
{

    /**
     * Get the instructions from an instruction file.                            
     * 
     * @param inputFile the input file
     * @throws IOException if input file does not exist
     */
    Collection<String> readInstructionFile(String inputFile) throws IOException;

}
