/*
 * Declares the auxiliary-file operations used around check-in and check-out. These cover resolving
 * a file pattern for an element, creating and finding files for a phase from successful check-ins,
 * and checking files in and out. It also declares ownership and source-volume flags and a
 * per-element master configuration cache with cache, get and clear methods.
 */
package com.solneno.cadpdm;

import com.solneno.util.UserCancelException;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public interface AuxFileCopier{
    String getPattern( OperationElement elem, AuxFileInfo auxFileInfo );
    void createFiles( AuxFileCommandPhase commandPhase, CheckInCollection successfulCIs ) throws UserCancelException;
    void createFiles( AuxFileCommandPhase commandPhase, CheckInCollection successfulCIs, Iterator itr ) throws UserCancelException;
    Map findFiles( CheckInCollection successfulCIs ) throws UserCancelException;
    Map findPreviewFiles( CheckInCollection successfulCIs );
    void checkIn( CheckInCollection checkInCollection ) throws UserCancelException;
    void checkOut( OperationCollection toAuxCheckinColl, Collection failedElems ) throws UserCancelException;
    boolean deleteALFAuxiliaryFiles(File file);
    void setOwnership(boolean state);
    void setSourceVolume(boolean state);
    boolean getSourceVolume();
    void createFiles( AuxFileInfoMemoCollection afiMemoColl, OperationElement elem, boolean markFileAsCheckIn ) throws CADPDMException, UserCancelException;
    void cacheMasterConfiguration( OperationElement elem, Object masterConfiguration );
    String getCachedMasterConfiguration( OperationElement elem );
    void clearMasterConfigurationCache();
    Collection getAuxFileTypes(); 
}
