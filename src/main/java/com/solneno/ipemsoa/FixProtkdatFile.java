/*
 * Makes sure the protk.dat file named by the second argument registers
 * com.solneno.ipemsoa.MainSync with a text_dir that points at the text folder under the directory
 * given as the first argument. main first scans the file. If no line mentions MainSync, the block
 * from writeProtkdat is appended. If the class is present but no line contains the text folder's
 * path, the file is copied to a temporary file in the same folder without its ipem section, a
 * fresh block is appended, and the copy replaces the original. If both are present nothing is
 * written, and errors are only printed to standard output.
 */
package com.solneno.ipemsoa;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FixProtkdatFile {
    
    /**
     * At least two arguments are required; with fewer, the argv access throws
     * ArrayIndexOutOfBoundsException before any file is touched.
     */
    public static void main(String[] argv) {
        String ipemDirStr = argv[0];
        String proTkDataFileStr = argv[1];
        
        File ipemDir = new File(ipemDirStr);
        File ipemTextDir = new File(ipemDir, "text");
        // This path string, like the class name, is matched as a plain substring, so any line
        // containing it, not only a text_dir line, sets its flag.
        String ipemTextDirStr = ipemTextDir.getPath();
        
        File proTkDatFile = new File( proTkDataFileStr );
        
        if (proTkDatFile.exists() && ipemTextDir.exists()) {
            
            boolean containsEntry = false;
            boolean containsCorrectPath = false;
            
            // first read the protk.dat to see if we need to update it,
            // or fix it
            
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(proTkDatFile));
                String line;
                while ( (line=reader.readLine()) != null ) {
                    if (line.indexOf( "com.solneno.ipemsoa.MainSync") != -1) {
                        containsEntry = true;
                    }
                    if (line.indexOf( ipemTextDirStr ) != -1) {
                        containsCorrectPath = true;
                    }
                }
            } catch (IOException e) {
                System.out.println("Error reading protk.dat: " + e);
            } finally {
                try {
                    if (reader != null) reader.close();
                } catch (IOException e) {
                    System.out.println("Error closing protk.dat: " + e);
                }
            }
          
            if (!containsEntry) {
            	BufferedWriter protk_writer = null;
                try {
                    
                    // The second FileWriter argument opens the file in append mode, so the
                    // existing content is kept and the new block is added after it.
                    protk_writer = new BufferedWriter(new FileWriter(proTkDatFile.getAbsolutePath(), true));
                
                    writeProtkdat(protk_writer, ipemTextDir);
                    
                } catch (IOException e) {
                    System.out.println("Error updating protk.dat");
                } finally {
                    try {
                        if (protk_writer != null) protk_writer.close();
                    } catch (IOException e) {
                        System.out.println("Error closing protk.dat: " + e);
                    }
                }
            }
            
            else if (!containsCorrectPath) {
                
               // we need to re-write the protkdat file without an ipem entry,
               // then append an entry for MainSync.  We write each line 
               // from the existing file, skipping the ipem section.
            
               File tempFile = null;
               BufferedWriter protkWriter = null;
               boolean foundStartOfIpem = false;
               boolean foundEndOfIpem = false;
               boolean skippedOneLine = false;
               boolean copyOk = false;
               try {
                   // Creating the temporary file beside protk.dat keeps it in the same directory
                   // for the later rename.
                   tempFile = File.createTempFile("IPEM", ".txt", proTkDatFile.getParentFile());
               } catch (IOException e) {
                   System.out.println("Error creating temp file: " + e);
                }
               try {
                   reader = new BufferedReader(new FileReader(proTkDatFile));
                   protkWriter = new BufferedWriter(new FileWriter(tempFile));
                   
                   String line;
                   while ( (line = reader.readLine()) != null) {

                       // A section starts at a line that begins with "name" and contains "ipem"
                       // anywhere; the flag is never reset, so from then on only the end test
                       // below decides what is copied.
                       if ( line.indexOf("ipem") != -1 &&
                               line.indexOf("name") == 0 ) {
                            foundStartOfIpem = true;
                        }
                        if ( foundStartOfIpem &&
                             line.indexOf("end") == 0 ) {
                            foundEndOfIpem = true;
                        }
                        if (!foundStartOfIpem) {
                            protkWriter.write(line);
                            protkWriter.newLine();
                        }
                        // After the first "end" that follows the start, that line itself is
                        // dropped and every later line is copied. For example, the lines name
                        // other, end, name ipem, startup java, end, name x, end come out as lines
                        // one, two, six and seven.
                        if (foundEndOfIpem) {
                            //skip the closing "end" line of the ipem entry
                            if (skippedOneLine) {
                                protkWriter.write(line);
                                protkWriter.newLine();
                            }
                            skippedOneLine = true;
                        }
                   }
                   
                   // The fresh block always goes last, after all copied lines, wherever the old
                   // ipem section stood.
                   writeProtkdat(protkWriter, ipemTextDir);
                   copyOk = true;
                   
               } catch (IOException e) {
                   System.out.println("Error writing protk.dat: " + e);
               } finally {
                   try { 
                       if (reader != null) {
                           reader.close();
                           protkWriter.close();
                       }
                   } catch (IOException e) {
                       System.out.println("Error closing protk.dat: " + e);
                       copyOk = false;
                   }
                   // protk.dat is replaced only when the whole copy was written and closed;
                   // otherwise the partial copy is deleted.
                   if (copyOk) {
                       proTkDatFile.delete();
                       tempFile.renameTo( proTkDatFile );
                   } else if (tempFile != null) {
                       tempFile.delete();
                   }
               }
            }
        } else {
            System.out.println(argv[0] + "//text does not exist or could not find " + argv[1]);
        }
    }
    
    /**
     * Writes the nine-line registration block ending with end. text_dir gets the same path string
     * the correctness scan looks for, so a rerun finds both markers and leaves the file alone. The
     * caller owns and closes the writer.
     */
    private static void writeProtkdat(BufferedWriter protkWriter, File ipemTextDir) throws IOException {
        protkWriter.write("name           ipem");
        protkWriter.newLine();
        protkWriter.write("startup        java");
        protkWriter.newLine();
        protkWriter.write("java_app_class com.solneno.ipemsoa.MainSync");
        protkWriter.newLine();
        protkWriter.write("java_app_start start");
        protkWriter.newLine();
        protkWriter.write("java_app_stop  stop");
        protkWriter.newLine();
        protkWriter.write("allow_stop     true");
        protkWriter.newLine();
        protkWriter.write("delay_start    false");
        protkWriter.newLine();
        protkWriter.write("text_dir       ");
        protkWriter.write(ipemTextDir.getPath());
        protkWriter.newLine();
        protkWriter.write("end");
        protkWriter.newLine();
    }

}
