/*
 * Turns a DOM command document into a command XML file in an exchange folder, has the Creo toolkit
 * library run it through PEDLLHelper, and reads back the results XML file the library writes
 * beside it. Each manager owns one ToolkitXMLCommunicationClient, which fixes the folder and both
 * file paths when it is built. Calls must go sendCmd first and then one read*Response method,
 * which parses the results into the caller's collection and StatusInfo and then deletes both files
 * and the folder, so one manager serves one command round. Separately, getProperties lazily loads
 * an xml.properties resource.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADAttributeSyncCollection;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADStructureSyncOccResult;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.PerformanceTime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Manages calls to the PE toolkit dll.
 * 
 */

public class PEToolkitCommandManager
{
   
   private ToolkitXMLCommunicationClient _client = null;
   
   protected Properties _properties = null;
   
   /**
    * Feeds the random suffix, from 0 to 999, that a default-constructed client adds to its two
    * file names.
    */
   private final Random _random = new Random();

   /**
    * Uses a fresh temporary directory and file names with a random suffix, for example
    * iPEMToolkitCmd42.xml and iPEMToolkitResults42.xml when the draw is 42.
    */
   public PEToolkitCommandManager()
      throws CADException, FileNotFoundException
   {
      _client = new ToolkitXMLCommunicationClient();
   }

   /**
    * Exchanges files in the given folder under the fixed names iPEMToolkitCmd.xml and
    * iPEMToolkitResults.xml, with no random suffix.
    */
   public PEToolkitCommandManager( File tempPath )
      throws CADException, FileNotFoundException
   {
      _client = new ToolkitXMLCommunicationClient( tempPath );
   }

   public ToolkitXMLCommunicationClient getClient()
   {
      return _client;
   }

   /**
    * Read the structure sync response and cleanup temporary files created
    * for the job
    * 
    */
   public boolean readStructureSyncResponse( StatusInfo info, List<CADStructureSyncOccResult> resultData )
      throws CADPDMException
   {
      boolean result = false;
      // Polls for only about seven milliseconds; if the file is still absent, info and resultData
      // are left untouched and only the cleanup runs.
      File resultsFile = _client.getResultsFile();
      if ( resultsFile != null )
      {
         AbstractXmlReader reader = new PEToolkitResponseReader();
         reader.readXmlFile( resultsFile.getPath(), resultData, info );
         // Copies the raw response into the log at level 99 after parsing, so the file must still
         // exist at this point; the cleanup below removes it.
         LogHolder.readFileAndWriteToLog( 99, resultsFile.getPath() );
      }

      // Runs whether or not a results file was found and deletes the command file, the results
      // file and the exchange folder, so a second read on the same manager finds no results.
      _client.cleanUp();
      return result;
   }

   /**
    * Read the attribute sync response and cleanup temporary files created
    * for the job
    * 
    */
   public boolean readAttributeSynResponse( StatusInfo info, CADAttributeSyncCollection attributeSyncCollection )
      throws CADPDMException
   {
      boolean result = false;
      File resultsFile = _client.getResultsFile();
      if ( resultsFile != null )
      {
         AbstractXmlReader reader = new PEToolkitResponseReader();
         reader.readXmlFile( resultsFile.getPath(), attributeSyncCollection, info );
         LogHolder.readFileAndWriteToLog( 99, resultsFile.getPath() );
      }

      _client.cleanUp();
      return result;
   }
   /**
    * Read the change model tree response and cleanup temporary files created
    * for the job
    * 
    */
   public boolean readChangeModelTreeResponse( StatusInfo info, Collection<CADIdentifier> cadIds )
      throws CADPDMException
   {
      boolean result = false;
      File resultsFile = _client.getResultsFile();
      if ( resultsFile != null )
      {
         AbstractXmlReader reader = new PEToolkitResponseReader();
         // Same flow as readStructureSyncResponse; here the reader fills cadIds and info from the
         // change model tree results.
         reader.readXmlFile( resultsFile.getPath(), cadIds, info );
         LogHolder.readFileAndWriteToLog( 99, resultsFile.getPath() );
      }

      _client.cleanUp();
      return result;
   }

   /**
    * Read the list models response and cleanup temporary files created for
    * the job
    * 
    */
   public boolean readListModelsResponse( StatusInfo info, Collection<CADIdentifier> models )
      throws CADPDMException
   {
      boolean result = false;
      File resultsFile = _client.getResultsFile();
      if ( resultsFile != null )
      {
         AbstractXmlReader reader = new PEToolkitResponseReader();
         reader.readXmlFile( resultsFile.getPath(), models, info );
         LogHolder.readFileAndWriteToLog( 99, resultsFile.getPath() );
      }

      _client.cleanUp();
      return result;
   }

   public void sendCmd( Document doc ) throws CADPDMException
   {
      try
      {
         PerformanceTime resultsTime = new PerformanceTime();
         // Writes the command file and logs its contents; the toolkit later reads it from the path
         // the client fixed at construction.
         _client.writeXmlFile( doc );
         resultsTime.setEndTime();
         LogHolder.log( Log.DEVELOPER_DEBUG, "PEToolkitCommandManager: XML write Time: "
               + resultsTime.getTotalTimeInMilliSeconds() );

         //
         // Execute the command in the file
         // 
         _client.execute();
      }
      catch ( Exception e )
      {
         // Any failure from writing or running is wrapped in a CADException with the CAD_ERROR
         // prefix, and the original stays attached as the cause.
         throw new CADException( "Error sending toolkit command.", e, CADException.CADExceptionMsgPrefix.CAD_ERROR );
      }
   }

   /**
    * @param doc
    * @throws CADException
    */
   public void writeXmlFile( Document doc )
      throws CADPDMException
   {
      try
      {
         // Only writes the command file; nothing is executed, and the file stays in place until a
         // read call cleans it up.
         _client.writeXmlFile( doc );
      }
      catch ( Exception e )
      {
         throw new CADException( "Error sending toolkit command.", e, CADException.CADExceptionMsgPrefix.CAD_ERROR );
      }

   }

   /**
    * Return the properties to read/write from the file
    * 
    * @return Properties Return properties associated with the CAD Operation
    *         Handler
    */
   public Properties getProperties()
   {
      // The first call loads the properties; later calls return the same object.
      if ( _properties == null )
      {
         createProperties();
      }
      return _properties;
   }

   /**
    * Creates and loads the properties
    * within the xml.properties file.
    */
   private synchronized void createProperties()
   {
      InputStream in = null;

      // Checked again under the lock so that only one thread builds and loads the Properties
      // object.
      if ( _properties == null )
      {
         in = PEToolkitCommandManager.class.getResourceAsStream( "xml.properties" );
         _properties = new Properties();
      }
      try
      {
         // A missing resource leaves an empty Properties object, so getProperties returns it with
         // no keys rather than null.
         if ( in != null )
         {
            _properties.load( in );
         }
         else
         {
            LogHolder.log( Log.DEVELOPER_DEBUG, "Can't find xml.properties file" );
         }
      }
      catch ( IOException e )
      {
         LogHolder.log( Log.DEVELOPER_DEBUG, "Can't read xml.properties file" );
         LogHolder.log( e );
      }
      finally
      {
         try
         {
            if ( in != null )
            {
               in.close();
            }
         }
         catch ( Exception e )
         {
            LogHolder.debug( e );
         }
      }
   }
   /**
    * Holds the exchange folder and the two file paths for one command round and runs the toolkit
    * against them.
    */
   private class ToolkitXMLCommunicationClient
   {
      String className = this.getClass().getName();

      /**
       * Drawn once when the client is created and used only to build the two file names.
       */
      private String _uniqueClientIdentifier = Integer.toString( _random.nextInt( 1000 ) );

      private File _exchangeFolder = FileUtil.createTempDirectory();

      private File _commandXMLFile = new File( _exchangeFolder, "iPEMToolkitCmd" + _uniqueClientIdentifier + ".xml" );

      private File _resultsXMLFile = new File( _exchangeFolder, "iPEMToolkitResults" + _uniqueClientIdentifier
            + ".xml" );

      public ToolkitXMLCommunicationClient()
      {}

      /**
       * Field initializers have already run by this point, so the random suffix and a temporary
       * directory are created before tempPath and the fixed names replace them.
       */
      public ToolkitXMLCommunicationClient( File tempPath )
      {
         _exchangeFolder = tempPath;
         _commandXMLFile = new File( _exchangeFolder, "iPEMToolkitCmd.xml" );
         _resultsXMLFile = new File( _exchangeFolder, "iPEMToolkitResults.xml" );
      }

      /**
       * Deletes the files before the folder because File.delete removes a directory only when it
       * is empty; any other file left in the folder keeps the folder in place.
       */
      private void cleanUp()
      {
         if ( _commandXMLFile.exists() )
            _commandXMLFile.delete();
         if ( _resultsXMLFile.exists() )
            _resultsXMLFile.delete();
         if ( _exchangeFolder.exists() )
            _exchangeFolder.delete();
      }

      /**
       * Wait briefly for the results file to appear.
       * 
       * @return The results file, or null if it does not exist
       */
      public File getResultsFile()
      {
         File result = null;

         // Makes up to seven checks with a 1 ms sleep between them, so a missing file costs only a
         // few milliseconds before null is returned.
         for ( int ii = 0; ii < 7; ii++ )
         {
            if ( _resultsXMLFile.exists() )
            {
               result = _resultsXMLFile;
            }
            if ( result != null )
            {
               break;
            }
            try
            {
               Thread.sleep( 1 );
            }
            catch ( InterruptedException e )
            {
               // An interrupt ends the wait at once, and null is returned if the file had not
               // appeared yet.
               break;
            }
         }

         return result;
      }

      public boolean execute()
      {
         boolean result = false;

         // Stays null if the service manager throws; the null is then reached in the second try,
         // whose catch logs the warning and leaves result false.
         PEDLLHelper h = null;
         try
         {
            h = PEServiceManagerHolder.get().getPEDLLHelper();
            if ( h.isDLLAvailable() )
            {
               LogHolder.debug( "iPEM DLL for Creo loaded" );
            }
         }
         catch ( CADPDMException e )
         {
            LogHolder.log( Log.ERROR, "Unable to load txdpe shared library" );
         }

         try
         {

            // Passes both paths to the library, which reads the command file and writes its
            // results to the second path; result is true only when the helper reports success.
            if ( h.runToolkitCommand( _commandXMLFile.getPath(), _resultsXMLFile.getPath() ) )
            {
               result = true;
            }

         }
         catch ( Exception e )
         {
            LogHolder.log( Log.WARNING, "Unable to run the structure sync command" );
         }

         return result;
      }

      /**
       * Create an XML file
       * 
       * @param doc
       *           The document.
       * 
       * @return boolean
       * @throws CADPDMException
       */
      public boolean writeXmlFile( Document doc )
         throws CADPDMException
      {
         final String methodName = className + ". writeXmlFile";
         LogHolder.entering( methodName );
         boolean result = false;
         FileOutputStream fos = null;
         try
         {
            // The folder may have been removed by cleanUp, or may not exist for a supplied
            // tempPath, so it is recreated before the stream is opened.
            if ( !_exchangeFolder.exists() )
               _exchangeFolder.mkdirs();
            fos = new FileOutputStream( _commandXMLFile );
            //
            // Serialize the XML
            //
            OutputFormat format = new OutputFormat( doc );
            format.setIndenting( true );
            format.setLineWidth( 0 ); //So that the Document is not wrapping
            XMLSerializer serializer = new XMLSerializer( fos, format );

            Element docElem = doc.getDocumentElement();
            // Merges adjacent text nodes so that the serialized output matches the tree's logical
            // content.
            docElem.normalize();
            serializer.asDOMSerializer();
            serializer.serialize( docElem );

            result = true;
         }
         catch ( FileNotFoundException e )
         {
            throw new CADPDMException( "The xml file not found: ", e );
         }
         catch ( IOException e )
         {
            throw new CADPDMException( "Error ocurred while creating the xml: ", e );
         }
         finally
         {
            try
            {
               if ( fos != null )
               {
                  fos.close();
               }
            }
            catch ( IOException e )
            {
               // A failure to close also throws, and it replaces any exception already propagating
               // from the try block.
               throw new CADPDMException( "Error ocurred while closing the file: ", e );
            }
            LogHolder.exiting( methodName );
         }

         // Reached only after a successful write and logs the written command at level 99; the
         // method never returns false, since every failure throws.
         LogHolder.readFileAndWriteToLog( 99, _commandXMLFile.getPath() );
         
         return result;
      }
   }

}
