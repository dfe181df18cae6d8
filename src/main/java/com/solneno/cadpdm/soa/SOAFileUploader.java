/*
 * Queues dataset commit requests, uploads their files through the FCC proxy, then commits them
 * with the file management service, either on the caller's thread or on a background thread.
 * Callers add commit infos and set the client-ID-to-path map first. They then call doSyncUpload,
 * or startAsyncUpload followed by completeAsyncUpload. The inner worker flattens every ticket into
 * one ordered list, registers and uploads it, then commits and rolls back files whose commit
 * failed. Errors are kept rather than thrown, as the first exception plus a set of failed client
 * IDs, read through hadFailure, getException and getFailures.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.fms.clientcache.proxy.FileCacheProxy;
import com.teamcenter.fms.util.FMSException;
import com.teamcenter.services.strong.cad._2008_06.DataManagement;
import com.teamcenter.services.strong.core.FileManagementService;
import com.teamcenter.services.strong.core._2006_03.FileManagement;
import com.teamcenter.soa.client.model.ServiceData;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.iman.IManBOMViewMapReader;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Uploads dataset files through the FCC and commits them, either
 * synchronously or on a worker thread.
 */

public class SOAFileUploader
{

    /**
     * Set once an upload begins, and blocks further addInfo calls and a second start; only
     * completeAsyncUpload clears it, and only when a thread was actually started.
     */
    private boolean _uploadStarted = false;
    private UploadWorker _uploadWorker = null;
    private Thread _uploadThread = null;
    /**
     * Queued commit requests, each possibly covering several files; the worker copies them into an
     * array when it is built.
     */
    private List _commitFileInfos = new ArrayList();
    /**
     * Maps each file's client ID to the local file path given to the upload; values are copied
     * into a String array, so they must be Strings, and an ID missing from the map yields a null
     * path.
     */
    private Map _fileSpecMap = null;
    /**
     * First exception recorded for the batch; later ones are only logged by setException.
     */
    private CADPDMException _e = null;
    /**
     * Client IDs whose upload or commit failed; stays null until a failure is recorded.
     */
    private Set _failedFileClientIds = null;

    public void addInfo( FileManagement.CommitDatasetFileInfo commitInfo )
    {
        // The unlocked check fails fast, and the check repeated under the lock keeps a concurrent
        // start from slipping in between the check and the add.
        if (_uploadStarted)
            throw new ProgrammerException( "Cannot add additional files after upload has started" );
        synchronized (this)
        {
            if (_uploadStarted)
                throw new ProgrammerException( "Cannot add additional files after upload has started" );
            _commitFileInfos.add( commitInfo );
        }
    }

    public void addInfo( FileManagement.CommitDatasetFileInfo[] commitInfo )
    {
        int n = commitInfo.length;
        for (int i = 0; i < n; ++i)
            addInfo( commitInfo[i] );
    }

    public void addInfo( DataManagement.CommitDatasetFileInfo commitInfo )
    {
        // Converts the CAD-service form into the core FileManagement form field by field, so one
        // queue and one commit call serve both; createNewVersion is always false for infos added
        // this way.
        FileManagement.CommitDatasetFileInfo info = new FileManagement.CommitDatasetFileInfo();
        info.dataset = commitInfo.dataset;
        info.createNewVersion = false;
        info.datasetFileTicketInfos = new FileManagement.DatasetFileTicketInfo[commitInfo.datasetFileTicketInfos.length];
        for (int m = 0; m < commitInfo.datasetFileTicketInfos.length; m++)
        {
            info.datasetFileTicketInfos[m] = new FileManagement.DatasetFileTicketInfo();
            info.datasetFileTicketInfos[m].ticket = commitInfo.datasetFileTicketInfos[m].ticket;
            info.datasetFileTicketInfos[m].datasetFileInfo.allowReplace = commitInfo.datasetFileTicketInfos[m].datasetFileInfo.allowReplace;
            info.datasetFileTicketInfos[m].datasetFileInfo.clientId = commitInfo.datasetFileTicketInfos[m].datasetFileInfo.clientId;
            info.datasetFileTicketInfos[m].datasetFileInfo.fileName = commitInfo.datasetFileTicketInfos[m].datasetFileInfo.fileName;
            info.datasetFileTicketInfos[m].datasetFileInfo.isText = commitInfo.datasetFileTicketInfos[m].datasetFileInfo.isText;
            info.datasetFileTicketInfos[m].datasetFileInfo.namedReferencedName = commitInfo.datasetFileTicketInfos[m].datasetFileInfo.namedReferencedName;
        }
        addInfo(info);
    }

    public void addInfo( DataManagement.CommitDatasetFileInfo[] commitInfo )
    {
        int n = commitInfo.length;
        for (int i = 0; i < n; ++i)
        {
            addInfo( commitInfo[i] );
        }
    }

    public void setFileSpecificationMap( Map fileSpecMap )
    {
        _fileSpecMap = fileSpecMap;
    }

    /**
     * Uploads and commits on the calling thread while holding this object's lock; with an empty
     * queue nothing is sent, and failures are recorded, not thrown. The started flag is never
     * reset here, so a later doSyncUpload or startAsyncUpload on the same instance throws.
     */
    public void doSyncUpload()
    {
        if (_fileSpecMap == null)
            throw new ProgrammerException( "The file specification map has not been specified" );
        if (_uploadStarted)
            throw new ProgrammerException( "The file upload has already been started" );
        synchronized (this)
        {
            if (_uploadStarted)
                throw new ProgrammerException( "The file upload has already been started" );
            _uploadStarted = true;
            if (_commitFileInfos.size() > 0)
            {
                try
                {
                    UploadWorker worker = new UploadWorker();
                    worker.uploadFiles();
                    worker.commitFiles();
                }
                catch (CADPDMException e)
                {
                    setException( e );
                }
            }
        }
    }

    public void startAsyncUpload()
    {
        if (_fileSpecMap == null)
            throw new ProgrammerException( "The file specification map has not been specified" );
        if (_uploadStarted)
            throw new ProgrammerException( "The file upload has already been started" );
        synchronized (this)
        {
            if (_uploadStarted)
                throw new ProgrammerException( "The file upload has already been started" );
            _uploadStarted = true;
            // Clears results of the previous batch; doSyncUpload does not do this.
            _e = null;
            _failedFileClientIds = null;
            if (_commitFileInfos.size() > 0)
            {
                try
                {
                    // The worker is built on the caller's thread under the lock, so it snapshots
                    // the queue before the thread starts; with an empty queue no thread exists and
                    // completeAsyncUpload later does nothing.
                    _uploadWorker = new UploadWorker();
                    _uploadThread = new Thread( _uploadWorker, "SOAFileUploader" );
                    _uploadThread.start();
                }
                catch (CADPDMException e)
                {
                    setException( e );
                }
            }
        }
    }

    public void completeAsyncUpload()
    {
        if (_uploadThread != null)
        {
            // join is retried after an interrupt, so this always waits for the upload thread to
            // end and the interrupt is swallowed; join also makes the worker thread's writes to _e
            // and the ID fields visible here.
            while (_uploadThread.isAlive())
            {
                try
                {
                    _uploadThread.join();
                }
                catch (InterruptedException e2)
                {
                    ;
                }
            }
            try
            {
                // The commit runs on the caller's thread after the upload ends; if the upload
                // recorded a failure, commitFiles only marks files as failed.
                _uploadWorker.commitFiles();
            }
            catch (CADPDMException e)
            {
                setException( e );
            }
            // Resetting the started flag and clearing the queue lets this instance be reused for
            // another batch; the failure and exception fields are kept until the next batch starts.
            _uploadThread = null;
            _uploadStarted = false;
            _commitFileInfos.clear();
        }
    }

    public boolean hadFailure()
    {
        return _e != null;
    }

    private void setException( CADPDMException e )
    {
        // Only the first exception is kept; any later one is logged at debug level and dropped.
        if (hadFailure())
            LogHolder.debug( "Caught another exception during file upload: ", e );
        else
            _e = e;
    }

    public CADPDMException getException()
    {
        return _e;
    }

    /**
     * Returns null, not an empty set, when no failure was recorded.
     */
    public Set getFailures()
    {
        return _failedFileClientIds;
    }


    /**
     * Holds one batch: the upload step may run on its own thread, and the commit step runs
     * afterwards, reading the UIDs and volume IDs the upload stored.
     */
    private class UploadWorker implements Runnable
    {

        private FileManagement.CommitDatasetFileInfo[] _infoArray = null;
        private List _tickets = new ArrayList();
        private List _absFilePathsList = new ArrayList();
        /**
         * Client ID to position in the flattened ticket list, which is also the position in _uids
         * and _volumeIDs, used to pick files to roll back.
         */
        private Map _ticketIndex = new HashMap();
        private String[] _uids = null;
        private String[] _volumeIDs = null;

        private UploadWorker()
                throws CADPDMException
        {
            int nInfos = _commitFileInfos.size();
            if (nInfos <= 0)
                throw new ProgrammerException( "No files to upload" );
            _infoArray = new FileManagement.CommitDatasetFileInfo[nInfos];
            _commitFileInfos.toArray( _infoArray );
            // idx numbers files across all infos: for two infos holding two files and one file,
            // the tickets get indices 0, 1 and 2. A client ID seen twice keeps the later index.
            int idx = 0;
            for (int i = 0; i < nInfos; ++i)
            {
                int n = _infoArray[i].datasetFileTicketInfos.length;
                for (int j = 0; j < n; ++j)
                {
                    _tickets.add( _infoArray[i].datasetFileTicketInfos[j].ticket );
                    Object fileSpec = _fileSpecMap.get( _infoArray[i].datasetFileTicketInfos[j].datasetFileInfo.clientId );
                    _absFilePathsList.add( fileSpec );
                    _ticketIndex.put( _infoArray[i].datasetFileTicketInfos[j].datasetFileInfo.clientId, new Integer( idx ) );
                    ++idx;
                }
            }
        }

        public void run()
        {
            try
            {
                uploadFiles();
            }
            catch (CADPDMException e)
            {
                setException( e );
            }
            catch (Exception e)
            {
                // Any other exception on the worker thread is wrapped so it is recorded rather
                // than lost when the thread ends.
                setException( new CADPDMException( "File upload failure", e ) );
            }
        }

        private void uploadFiles()
                throws CADPDMException
        {
            SOAServiceManager ssm = SOAServiceManagerHolder.get();
            FileCacheProxy fcc = ssm.getFCCProxy();
            try
            {
                // Registering returns one UID per ticket in the same order, which keeps UIDs,
                // paths and indices aligned.
                _uids = fcc.RegisterTickets( (String[]) _tickets.toArray( new String[_tickets.size()] ) );
                String[] absFilePaths = new String[_absFilePathsList.size()];
                _absFilePathsList.toArray( absFilePaths );
                LogHolder.log( Log.INFO, "PERF: FCC Call starts - UploadFilesToPLM" );
                // The returned volume IDs line up with the UIDs and are needed later to roll back
                // files whose commit fails.
                _volumeIDs = fcc.UploadFilesToPLM( _uids, null, null, absFilePaths );
                LogHolder.log( Log.INFO, "PERF: FCC Call ends - UploadFilesToPLM" );
            }
            catch (FMSException e)
            {
                // The FCC error is recorded instead of thrown, so the commit step sees hadFailure
                // and skips the commit; _volumeIDs may then be null.
                setException( new CADPDMException( "File upload failure", e ) );
            }
            finally
            {
                // Once registration returned UIDs, tickets are unregistered whether or not the
                // upload succeeded.
                if (_uids != null)
                {
                    try
                    {
                        fcc.UnRegisterTickets( _uids );
                    }
                    catch (FMSException e)
                    {
                        LogHolder.debug( "Failed to unregister file tickets", e );
                    }
                }
            }
        }

        private void commitFiles()
                throws CADPDMException
        {
            LogHolder.log( Log.INFO, "PERF: SOA Call starts - commitDatasetFiles" );
            // After an upload failure no commit is attempted, and every key in the file
            // specification map is reported as failed, whether or not it belongs to this batch.
            if (hadFailure())
            {
                if (_failedFileClientIds == null)
                    _failedFileClientIds = new HashSet();
                _failedFileClientIds.addAll( _fileSpecMap.keySet() );
            }
            else
            {
                SOAServiceManager ssm = SOAServiceManagerHolder.get();
                FileManagementService fmService = ssm.getFileManagementService();
                SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
                // The property policy depends on whether a BOM attribute mapping is present, and
                // is put back to the default right after the commit call.
                if (IManBOMViewMapReader.isBOMAttrMapingPresent())
                    ppm.setCommitDatasetFilesWithBomAttrPropertyPolicy();
                else
                    ppm.setCommitDatasetFilesPropertyPolicy();
                ServiceData sd = fmService.commitDatasetFiles( _infoArray );
                ppm.setDefaultPropertyPolicy();
                // Each partial error names the client ID of a file that did not commit; those
                // files are collected both as client IDs for getFailures and as indices for
                // rollback.
                int nErrors = sd.sizeOfPartialErrors();
                if (nErrors > 0)
                {
                    Set failedCommits = new HashSet();
                    for (int i = 0; i < nErrors; ++i)
                    {
                        String id = sd.getPartialError( i ).getClientId();
                        if (id != null)
                        {
                            // Partial errors whose client ID is unknown have no file to roll back.
                            if (_ticketIndex.get( id ) != null)
                                failedCommits.add( _ticketIndex.get( id ) );
                            if (_failedFileClientIds == null)
                                _failedFileClientIds = new HashSet();
                            _failedFileClientIds.add( id );
                        }
                    }
                    // Rollback needs volume IDs, so it only runs when the upload returned them; a
                    // rollback error is only logged.
                    if (!ObjectUtil.isEmpty( failedCommits ) && _volumeIDs != null)
                    {
                        int nFailed = failedCommits.size();
                        String[] failedUids = new String[nFailed];
                        String[] failedVolIDs = new String[nFailed];
                        Iterator iter = failedCommits.iterator();
                        for (int i = 0; i < nFailed; ++i)
                        {
                            // Each index picks the matching UID and volume ID, so a failed file at
                            // index 2 rolls back _uids[2] with _volumeIDs[2].
                            int idx = ((Integer) iter.next()).intValue();
                            failedUids[i] = _uids[idx];
                            failedVolIDs[i] = _volumeIDs[idx];
                        }
                        try
                        {
                            FileCacheProxy fcc = ssm.getFCCProxy();
                            fcc.RollBackFilesUploadedToPLM( failedUids, failedVolIDs );
                        }
                        catch (FMSException e)
                        {
                            LogHolder.debug( "Failed to roll back uncommitted files", e );
                        }
                    }
                }
                // The whole service data is handled only after rollback, so uploaded files of
                // failed commits are already removed by then.
                SOAExceptionHelper.handleServiceError( sd );
                LogHolder.log( Log.INFO, "PERF: SOA Call ends - commitDatasetFiles" );
            }
        }

    }


}
