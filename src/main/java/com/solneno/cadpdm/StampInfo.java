package com.solneno.cadpdm;

/**
 * The <code>StampInfo</code> interface defines methods for
 * comparing a the state of an object in the CAD file system to
 * the state of that object in the PDM vault and the local
 * cache directory.  Additionally, methods are available for comparing
 * cached models.
 * @see CacheManager
 */
public interface StampInfo {
    /**
     * Compare the CAD document stamp to a Stamp indicating what the portion of the PDM
     * relating to this document looks like.
     * @param elem The <code>OperationElement</code> to be evaluated.
     * @return The <code>StampComparison</code> that applies.
     * @throws CADPDMException
     */
    StampComparison isNewVersionInCAD(OperationElement elem) throws CADPDMException;
    
    /**
     * Compare the CAD document stamp to a Stamp indicating what the portion of the PDM
     * relating to this document looks like.
     * @param elem The <code>OperationElement</code> to be evaluated.
     * @param ignoreFileSysStamp -  Working Folder FileSystem Stamp will be considered as 
     * the local stamp when set to false.  It would be ignored when set to true.
     * @return The StampComparison that applies.
     * @throws CADPDMException
     */
    public StampComparison isNewVersionInCAD(OperationElement elem,
            boolean ignoreFileSysStamp) throws CADPDMException;
    
    /**
     * Compare the two PDM stamps of the document (Session Stamp vs Working Folder Stamp)
     * @param doc The OperationElement to be evaluated 
     * @return The StampComparison that applies.
     * @throws CADPDMException
     */
   StampComparison isNewVersionInPDM (OperationElement doc) throws CADPDMException;

   /**
    * This method differs from <code>isNewVersionInCAD()</code> in that the check
    * is not made for the PDM information specified as part of the CAD file.
    * The version history of the local copy is the only one considered.
    * @param elem The <code>OperationElement</code> to be evaluated.
    * @return The <code>StampComparison</code> that applies.
    * @throws CADPDMException
    */
   StampComparison isFetched(OperationElement elem) throws CADPDMException;
   
   /**
    * Checks that an element was not deleted from the PDM and brought back with the
    * same name. In this case, we're dealing with an element that can't
    * be stored in the cache, since the cache is indexed by
    * entity name and version/iteration.
    * <p>
    * The method returns <b>true</b> if the element is not unique.
    * </p>
    * @param element The <code>OperationElement</code> to be evaluated.
    * @return <b>true</b> if the element is not unique
    * @throws CADPDMException
    */
   boolean isElementSameInPDM (OperationElement element) throws CADPDMException;

   /**
    * Resets this StampInfo object so that checks for local, working folder and PDM 
    * are made again.
    * 
    */
   void reset ();

}
