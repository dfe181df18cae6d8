package com.solneno.cadpdm;

import java.io.File;

/**
 * The <code>StampMediator</code> interface defines methods for constructing
 * particular instances of <code>Stamp</code>s and for comparing the Stamps
 * from multiple locations to determine the relationship between them.  Stamps are
 * only meaningful in the context of the PDM - to determine which actions can be taken
 * with a particular document, it is necessary to compare the current vault state
 * of the document being evaluated with its local cache state (if it is stored in the
 * cache) and with the local file state.
 * <p>
 * Named method parameters indicate to which Stamp state the argument corresponds.
 * </p>
 */
public interface StampMediator {
      /**
       * Extract a <code>Stamp</code> from the information associated with the
       * currently modify in-session CAD document.
       * @param elem The <code>OperationElement</code> being evaluated.
       * @return The <code>Stamp</code> on the current document.
       * @throws CADPDMException
       */
      Stamp newCADStamp (OperationElement elem) throws CADPDMException;

      /**
       * Extract a <code>Stamp</code> from the information associated with the
       * file in the operating system storage devices and file system associated with file represented by the operation element (elem). 
       * @param elem The <code>OperationElement</code> being evaluated.
       * @param localFile  The file to look for cad stamp
       * @return The <code>Stamp</code> on the current document.
       * @throws CADPDMException
       */
      Stamp newCADStamp (OperationElement elem,File localFile)  throws CADPDMException;
      
      /**
       * Construct a PDM <code>Stamp</code> for the element from the given <code>PDMInfo</code>.
       * @param elem The data corresponding to the <code>OperationElement</code>.
       * @param pdm  The PDMInfo object to construct a Stamp object from
       * @return The new PDM <code>Stamp</code>.
       * @throws CADPDMException
       */
      Stamp newPDMStamp (OperationElement elem,PDMInfo pdm) throws CADPDMException;

      /**
       * Compares the first stamp to the second stamp.  The second stamp may correspond to a 
       * state of the CAD file in a local working folder, or it may correspond to a cached 
       * Session.
       * @param cadStamp  The current CAD in-Session stamp.
       * @param sessionStamp  The stamp of the local working folder resident version or the
       * session resident version 
       * @param element  The element represented by the current in-Session version
       * @return The initialized <code>StampComparison</code> object
       */
      StampComparison compareCADToPDM (Stamp cadStamp, Stamp sessionStamp, OperationElement element);  

      /**
       * Compares the first stamp to the second stamp.  The second stamp may correspond to a 
       * state of the CAD file in a local working folder, or it may correspond to a cached 
       * Session.
       * @param cadStamp  The stamp of the in-CAD version of the component.
       * @param referenceStamp  The reference stamp to compare against.
       * @param element  The element represented by the current in-CAD version.
       * @return The initialized StampComparison object
       */
      StampComparison compareCADToRef (Stamp cadStamp, Stamp referenceStamp, OperationElement element)
              throws CADPDMException;  

      /**
       * Compares the version stamp to the reference stamp.
       * @param versionStamp  The version stamp.
       * @param refStamp  The reference stamp to compare against.
       * @return The initialized StampComparison object
       */
      StampComparison compareVersionStampToRef (Long versionStamp, Stamp refStamp);  

      /**       
       * Compares the first stamp to the second stamp.  The second stamp may correspond to a 
       * state of the CAD file in a local working folder, or it may correspond to a cached 
       * Session.
       * @param pdmStamp  The stamp corresponding to the current stored PDM version.
       * @param localStamp  The stamp corresponding to the local working folder version.
       * @param element  The element corresponding to the stamps being evaluated.
       * @return The initialized StampComparison object
       */
      StampComparison comparePDMToRef(Stamp pdmStamp, Stamp localStamp, OperationElement element)
              throws CADPDMException;  

      /**
       * The argument is treated as a session element whose master supplies the PDM reference
       * stamp; the result may be null when no such stamp exists.
       */
      public Stamp getPDMReferenceStampFromMaster(OperationElement preProSessionElement);

      /**
       * Compares the metadata of the first stamp to the second stamp.  The second stamp may correspond to a 
       * state of the CAD file in a local working folder, or it may correspond to a cached 
       * Session.
       * @param pdmStamp  The stamp corresponding to the current stored PDM version.
       * @param localStamp  The stamp corresponding to the local working folder version.
       * @param element  The element corresponding to the stamps being evaluated.
       * @return The initialized StampComparison object
       */
      StampComparison comparePDMToRefMetadata(Stamp pdmStamp, Stamp localStamp, OperationElement element)
              throws CADPDMException;  

      /**
       * Constructs a Stamp object that is initialized from a PDMInfo object.
       * @param pdm  The PDMInfo object to construct a Stamp object from
       * @return A new stamp object from a PDMInfo object.
       */
      public Stamp newCADStampFromPDMStamp(PDMInfo pdm);

      
      /**
       * Causes the stamp representing the file system on the client machine to be
       * ignored in comparisons.
       */
      void ignoreFileSystemStamp();
      
      /**
       * Compare the file system stamp to the vault Reference stamp and determine if it 
       * is the same, newer, or older.
       * @param dtmCheckedIn - The date the file was checked in
       * @param lsRefStamp - The reference stamp to compare against
       */
      StampComparison compareFileSysStampToRef(Long dtmCheckedIn, Stamp lsRefStamp);
}
