package com.solneno.cadpdm;

import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * <code>AuxInstructionFileReaderImpl</code> reads the File and
 * instantiates the instruction sought in the file.
 * <p>
 * To create an instance, the following sample must be followed:<br>
 * <code>AuxInstructionFileReader instructionReader = new AuxInstructionFileReaderImpl()</code>
 * </p>
 *
 */
public class AuxInstructionFileReaderImpl implements AuxInstructionFileReader
{

    /**
     * Get the instructions from an instruction file.                            
     * 
     * @param inputFile the input file
     * @throws IOException if input file does not exist 
     */
    public Collection<String> readInstructionFile(String inputFile) throws IOException
    {
        BufferedReader reader = null;
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        // A missing file, or a null from the sanitizer, is reported as an IOException without a
        // message rather than as an empty result.
        File processModel = fileSanitizer.newFile(inputFile);
        Collection<String> result = new ArrayList<String>();
        if (processModel != null && processModel.exists())
        {
            try
            {
                FileReader fileReader = fileSanitizer.newFileReader(inputFile);
                // A null reader yields an empty result, and the file is still deleted.
                if (fileReader != null)
                {
                    reader = new BufferedReader(fileReader);
                    String inputString;
                    while ((inputString = reader.readLine()) != null)
                    {
                        // One entry is added per line, in file order, without line terminators.
                        result.add(inputString);
                    }
                }
            }
            catch (IOException ex)
            {
                System.out.println("Error reading input file: " + inputFile);
                throw ex;                
            } 
            finally {
                // This cleanup runs on success and on failure alike, so the instruction file is
                // deleted even when reading failed.
                try
                {
                    if(reader!=null)
                        reader.close();                    
                }  
                catch (IOException ex)
                {
                    System.out.println("Error closing File Reader ");
                    throw ex;                
                    
                }
                // the instruction file is consumed once read
                processModel.delete();
            }
        }
        else
        {
            System.out.println("Cannot find input file: " + inputFile);
            throw new IOException();
        }
        return result;
    }
}
