/*
 * Works out which child models one parent model depends on through a merge, by having the Creo
 * helper library write an XML dependency report to a temporary file and then parsing that file.
 * The constructors do all the work: parseDependenciesForMerge runs the report and parses it, and
 * on a SAX error it rewrites the file once with fixParsingError before parsing again. The results
 * live in two maps joined by the report path: parent identifier to path, and path to the set of
 * child identifiers that have a merge. isMerge reads those maps afterwards, and removeAllReports
 * deletes any mapped report files still on disk, which the constructor leaves in place when
 * preserveReport is true.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PEDependencyiesFromCreoReport
{
    /**
     * Resource key read by mergeFoundAnyLanguage; its value is split on LIST_SEPARATOR into the
     * words that dependency text is tested against.
     */
    public static final String MSG_MERGE = "com.solneno.cadpdm.pe.PEDependencyiesFromCreoReport.msgMerge";
    public static final String LIST_SEPARATOR = ":";
    
    /**
     * Splits a To Model value such as ROOT.ASM into name ROOT and type ASM, at the first dot only.
     */
    private final char CADID_MODEL_NAME_AND_TYPE_SEPARATOR = '.';
    
    /**
     * Filled only for reports in which at least one merge dependency was found, so a path present
     * in _parentCADIdToReportPath always has an entry here.
     */
    private Map<String, HashSet<CADIdentifier>> _reportPathToChildIdsWithMerge = null;
    /**
     * Gets an entry only after a parse that found a merge; the path may name a deleted file, and
     * then it serves only as the key into the other map.
     */
    private Map<CADIdentifier, String> _parentCADIdToReportPath = null;
    
    private CADIdentifier _parentCADId = null;

    /**
     * When false, the parsed report file is deleted as soon as parsing ends.
     */
    private boolean _preserveReport = false;
    
    public PEDependencyiesFromCreoReport(CADIdentifier parentCADId)
    {
        _parentCADId = parentCADId;
        _reportPathToChildIdsWithMerge = new HashMap<String, HashSet<CADIdentifier>>();
        _parentCADIdToReportPath = new HashMap<CADIdentifier, String>();
        // Construction blocks until the report has been run and parsed.
        parseDependenciesForMerge();
    }
    
    public PEDependencyiesFromCreoReport(CADIdentifier parentCADId, boolean preserveReport)
    {
        _parentCADId = parentCADId;
        _reportPathToChildIdsWithMerge = new HashMap<String, HashSet<CADIdentifier>>();
        _parentCADIdToReportPath = new HashMap<CADIdentifier, String>();
        _preserveReport = preserveReport;
        parseDependenciesForMerge();
    }

    /**
     * Looks up the parent's report path, then the child set stored under that path. Returns false
     * for any parent other than the one given to the constructor, and when that parent's report
     * held no merge. The child is matched with contains, so the result depends on CADIdentifier
     * equality and hashing against PEIdentifier instances built from a name and a type.
     */
    public boolean isMerge(CADIdentifier parentCADId, CADIdentifier childCADId)
    {
        boolean result = false;
        
        String reportPath = _parentCADIdToReportPath.get(parentCADId);
        if(reportPath != null)
        {
            HashSet<CADIdentifier> childCADIds = _reportPathToChildIdsWithMerge.get(reportPath);
            result = childCADIds.contains(childCADId);
        }
        
        return result;
    }
    
    /**
     * Deletes each report file named in the parent map that still exists.
     */
    public boolean removeAllReports()
    {
        boolean result = false;
        
        if(_parentCADIdToReportPath != null)
        {
            Collection<String> paths = _parentCADIdToReportPath.values();
            Iterator<String> iter = paths.iterator();
            while(iter.hasNext())
            {
                File f = new File(iter.next());
                if(f.exists())
                {
                    f.delete();
                }
            }
        }
        
        return result;
    }
    
    private boolean parseDependenciesForMerge()
    {
        boolean result = false;
        
        File reportFile = null;

        // We need to only create report once for each file
        if(_parentCADIdToReportPath.get(_parentCADId) == null)
        {
            try
            {
                // The temporary file only reserves a path; the helper library writes the report
                // into it.
                String reportPath = File.createTempFile("iPEM_Report", ".xml").getPath();
                
                if(runDependenciesReport(reportPath))
                {
                    // Two passes. If the first parse hits a SAX error, the catch below swaps
                    // reportPath for a rewritten copy and the second pass parses that copy. A pass
                    // that finds a merge records the path and stops the loop.
                    for(int ii = 0; ii < 2; ii++)
                    {
                        try
                        {
                            // Try to parse for the merge dependencies
                            reportFile = new File(reportPath);
                            if(reportFile.exists() && parseCreoReportForMergeDependencies(reportPath))
                            {
                                _parentCADIdToReportPath.put(_parentCADId, reportPath);
                                result = true;
                                break;
                            }
                        }
                        catch(ParserConfigurationException e)
                        {
                            LogHolder.log(Log.WARNING, "Parser configuration error", e);
                        }
                        catch(SAXException e)
                        {
                            if(ii == 0) // If this is the first time through, attempt to fix the problem
                            {
                                reportPath = fixParsingError(reportPath);
                            }
                            else
                            {
                                LogHolder.log(Log.WARNING, "SAX parser error", e);
                            }
                        }
                        catch(IOException e)
                        {
                            LogHolder.log(Log.WARNING, e);
                        }
                    }
                }
            }
            catch(IOException e)
            {
                LogHolder.log(Log.WARNING, e);
            }
            finally
            {
                // reportFile holds whichever file was parsed last, which is the rewritten copy
                // when a fix was made.
                if(reportFile != null && _preserveReport == false)
                {
                    reportFile.delete();
                }
            }
        }
        
        return result;
    }
    
    /**
     * Builds a DOM of the report and scans the Dependency_property elements of each Dependency. A
     * dependency counts as a merge when its To Model value splits into a non-empty name and type,
     * and its Type or From Object text contains a merge word. Returns true only if at least one
     * such dependency was found, and only then stores the set under reportPath.
     */
    private boolean parseCreoReportForMergeDependencies(String reportPath) throws ParserConfigurationException, SAXException, IOException
    {
        boolean result = false;

        ServiceManager sm = ServiceManagerHolder.get();
        sm.getResourceBundle();

        File file = new File(reportPath);
        HashSet<CADIdentifier> mergeCADIds = new HashSet<CADIdentifier>();

        if(file.exists())
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs from the report
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document creoDependenciesDocument = db.parse(file);

            Element docElem = creoDependenciesDocument.getDocumentElement();
            // getElementsByTagName searches all descendants in document order, so Dependency
            // elements nested at any depth are included.
            NodeList nodeListOfDependencies = docElem.getElementsByTagName("Dependency");
            if(nodeListOfDependencies != null && nodeListOfDependencies.getLength() > 0)
            {
                for(int ii = 0; ii < nodeListOfDependencies.getLength(); ii++)
                {
                    Element dependencyElem = (Element) nodeListOfDependencies.item(ii);

                    // Properties are matched by their name attribute, ignoring case. A later
                    // property of the same name overwrites an earlier one, except that a malformed
                    // To Model leaves the previous child unchanged.
                    NodeList nodeListOfDependencyProperty = dependencyElem.getElementsByTagName("Dependency_property");
                    if(nodeListOfDependencyProperty != null && nodeListOfDependencyProperty.getLength() > 0)
                    {
                        CADIdentifier childCADId = null;
                        String type = null;
                        String fromObject = null;

                        for(int jj = 0; jj < nodeListOfDependencyProperty.getLength(); jj++)
                        {
                            Element dependencyPropertyElem = (Element) nodeListOfDependencyProperty.item(jj);
                            String name = dependencyPropertyElem.getAttribute("name");
                            String value = dependencyPropertyElem.getTextContent();

                            if(name.equalsIgnoreCase("From Object"))
                            {
                                fromObject = value;
                            }
                            else if(name.equalsIgnoreCase("To Model"))
                            {
                                if(!value.isEmpty())
                                {
                                    // Example: ROOT.ASM gives name ROOT and type ASM; a value with
                                    // no dot, or one starting with a dot, yields empty strings and
                                    // is only logged.
                                    String nameValue = getName(value);
                                    String typeValue = getType(value);
                                    
                                    if(!nameValue.isEmpty() && !typeValue.isEmpty())
                                    {
                                        childCADId = new PEIdentifier(nameValue, typeValue);
                                    }
                                    else
                                    {
                                        LogHolder.log(Log.DEBUG, "PEDependencyiesFromCreoReport not fully formed \"To Model\": ", value);
                                    }
                                }
                            }
                            else if(name.equalsIgnoreCase("Type"))
                            {
                                type = value;
                            }
                        }

                        // Example: a dependency with To Model PART.PRT and a Type whose text
                        // contains a merge word adds the identifier for PART and PRT to the set.
                        if(childCADId != null 
                        && (type != null || fromObject != null) 
                        && (type != null && mergeFoundAnyLanguage(type) || fromObject != null && mergeFoundAnyLanguage(fromObject)))
                        {
                            mergeCADIds.add(childCADId);
                            result = true;
                        }
                    }
                }
            }
        }
        
        // Save results into main hashmap (but only if we found the "Merge")
        if(result)
        {
            _reportPathToChildIdsWithMerge.put(reportPath, mergeCADIds);
        }
        
        return result;
    }

    /**
     * Runs a case-sensitive substring test of input against every word from the MSG_MERGE
     * resource, stopping at the first hit. Example: if the resource value were two words joined by
     * a colon, input would match when it contained either word anywhere. The bundle is fetched
     * again on every call.
     */
    private boolean mergeFoundAnyLanguage(String input)
    {
        boolean result = false;
        
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();

        // The resource holds the Merge string in each language
        String mergeStr = rb.getString(PEDependencyiesFromCreoReport.MSG_MERGE);
        // Split it into the individual strings
        String[] mergeStrings = StringUtil.splitToArray(mergeStr, LIST_SEPARATOR);

        for(int ii = 0; ii < mergeStrings.length; ii++)
        {
            String testStr = mergeStrings[ii];
            if(input.contains(testStr))
            {
                result = true;
                break;
            }
        }        
        
        return result;
    }
    
    /**
     * Gets the DLL helper from the PE service manager and asks it to write the dependency report
     * for _parentCADId to reportPath. A failure to obtain the helper is only logged, and any
     * exception from the report call becomes a false result with a warning.
     */
    private boolean runDependenciesReport(String reportPath)
    {
        boolean result = false;        
        PEDLLHelper h = null;
        
        try
        {
            h = PEServiceManagerHolder.get().getPEDLLHelper();
            if(h.isDLLAvailable())
            {
                LogHolder.debug("iPEM DLL for Creo loaded");
            }
        }
        catch(CADPDMException e)
        {
            LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
        }
        
        try
        {
            if(h.runDependenciesReport(_parentCADId, reportPath))
            {
                result = true;
            }
        }
        catch(Exception e)
        {
            LogHolder.log(Log.WARNING, "Unable to determine that the relationship from Creo report");
        }
        
        return result;
    }
    
    /**
     * Returns the trimmed text before the first dot. The result is empty when the value is empty,
     * has no dot, or starts with one. Example: " ROOT .ASM" gives "ROOT".
     */
    private String getName(String cadId)
    {
        String result = "";
        
        if(!cadId.isEmpty())
        {
            int findTheSeparator = cadId.indexOf(CADID_MODEL_NAME_AND_TYPE_SEPARATOR);
            
            if(findTheSeparator > 0)
            {
                result = cadId.substring(0, findTheSeparator).trim();
            }
        }
        
        return result;
    }

    /**
     * Returns the trimmed text after the first dot, under the same rules as getName, so A.B.PRT
     * gives B.PRT.
     */
    private String getType(String cadId)
    {
        String result = "";
        
        if(!cadId.isEmpty())
        {
            int findTheSeparator = cadId.indexOf(CADID_MODEL_NAME_AND_TYPE_SEPARATOR);
            
            if(findTheSeparator > 0)
            {
                result = cadId.substring(findTheSeparator + 1).trim();
            }
        }
        
        return result;
    }

    // Bad example:
    // <Dependency_property name="To Model">MODEL_0001 SUB-MODULE>ROOT.ASM</Dependency_property>
    
    private String fixParsingError(String reportPath)
    {
        // Copies the report line by line, as UTF-8, to a new temporary file and returns that
        // file's path. A line that carries one of the three property opening tags together with
        // the closing tag has the text between them escaped, so MODEL_0001 SUB-MODULE>ROOT.ASM
        // becomes MODEL_0001 SUB-MODULE&gt;ROOT.ASM. The result is null when the temporary file
        // cannot be created.
        String result = null;
        String line;
        String startOfBadLine1 = "<Dependency_property name=\"From Object\">";
        String startOfBadLine2 = "<Dependency_property name=\"From Model\">";
        String startOfBadLine3 = "<Dependency_property name=\"To Model\">";
        String endOfBadLine = "</Dependency_property>";
        BufferedReader reader = null;
        BufferedWriter writer = null;
        
        try
        {
            result = File.createTempFile("iPEM_Report", ".xml").getPath();
            
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(reportPath), "UTF8"));
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(result), "UTF8"));
            
            if(writer != null && reader != null)
            {
                while((line = reader.readLine()) != null)
                {
                    // This is a bad line, so fix it; one whose closing tag is on a later line is copied as it is
                    if((line.contains(startOfBadLine1) || line.contains(startOfBadLine2) || line.contains(startOfBadLine3)) && line.contains(endOfBadLine))
                    {
                        int startOfBadLineIndex = 0;
                        int endOfStartOfBadLineIndex = 0;
                        // When a line holds more than one of the opening tags, From Object takes
                        // precedence over From Model, and From Model over To Model.
                        if(line.contains(startOfBadLine1))
                        {
                            startOfBadLineIndex = line.indexOf(startOfBadLine1);
                            endOfStartOfBadLineIndex = startOfBadLineIndex + startOfBadLine1.length();
                        }
                        else if(line.contains(startOfBadLine2))
                        {
                            startOfBadLineIndex = line.indexOf(startOfBadLine2);
                            endOfStartOfBadLineIndex = startOfBadLineIndex + startOfBadLine2.length();
                        }
                        else if(line.contains(startOfBadLine3))
                        {
                            startOfBadLineIndex = line.indexOf(startOfBadLine3);
                            endOfStartOfBadLineIndex = startOfBadLineIndex + startOfBadLine3.length();
                        }
                        // Assumes the closing tag on this line comes after the opening one.
                        int startOfEndOfBadLineIndex = line.indexOf(endOfBadLine);
                        
                        String testSectionOfLine = line.substring(endOfStartOfBadLineIndex, startOfEndOfBadLineIndex);
                        
                        // Check for < or >
                        int findLessThan = testSectionOfLine.indexOf("<");
                        // Replacing a < with &lt; adds no new <, so the loop ends once all are
                        // gone. The > loop below works the same way and leaves the &lt; entities
                        // intact.
                        while(findLessThan >= 0)
                        {
                            String fixedLessThan = testSectionOfLine.substring(0, findLessThan) + "&lt;";
                            testSectionOfLine = fixedLessThan + testSectionOfLine.substring(findLessThan + 1);
                            findLessThan = testSectionOfLine.indexOf("<");
                        }
                        int findGreaterThan = testSectionOfLine.indexOf(">");
                        while(findGreaterThan >= 0)
                        {
                            String fixedLessThan = testSectionOfLine.substring(0, findGreaterThan) + "&gt;";
                            testSectionOfLine = fixedLessThan + testSectionOfLine.substring(findGreaterThan + 1);
                            findGreaterThan = testSectionOfLine.indexOf(">");
                        }
                        
                        // The rebuilt line keeps everything up to the end of the opening tag,
                        // followed by the escaped text and the closing tag.
                        String newLine = line.substring(0, endOfStartOfBadLineIndex); // + name
                        newLine += testSectionOfLine + endOfBadLine; // + last part
                        
                        writer.write(newLine);
                        writer.newLine();
                    }
                    else
                    {
                        writer.write(line);
                        writer.newLine();
                    }
                }
            }
        }
        catch (IOException e)
        {
        }
        finally
        {
            try
            {
                if(reader != null)
                {
                    reader.close();
                }
                if(writer != null)
                {
                    writer.close();
                }
            }
            catch(IOException e)
            {
            }
        }
        
        return result;
    }

    /**
     * Rewrites the report named by the first argument with fixParsingError; the path of the
     * returned copy is not printed.
     */
    public void main(String[] args)
    {
        String reportPath = args[0];
        
        fixParsingError(reportPath);
    }
}
