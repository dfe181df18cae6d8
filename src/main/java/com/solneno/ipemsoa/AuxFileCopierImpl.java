package com.solneno.ipemsoa;

import com.solneno.cadpdm.AuxFile;
import com.solneno.cadpdm.AuxFileCommand;
import com.solneno.cadpdm.AuxFileCommandFactory;
import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.AuxFileCopier;
import com.solneno.cadpdm.AuxFileException;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileInfoMemo;
import com.solneno.cadpdm.AuxFileInfoMemoCollection;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.eai.EAICommand;
import com.solneno.cadpdm.eai.EAITranslationHelper;
import com.solneno.cadpdm.pe.PEModelPMIHelper;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.pe.PESubType;
import com.solneno.cadpdm.pe.auxfile.PEPreviewCommand;
import com.solneno.cadpdm.soa.SOAPreferenceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.StringMatch;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Auxiliary file operations. These are file operations for files of the same
 * name as the CAD files but different extensions, containing essential data
 * associated with the CAD files. Creating and checking in these files is
 * handled by the <code>AuxFileCopier</code>.
 */
public class AuxFileCopierImpl implements AuxFileCopier
{
	private static final String MSG_CHECKIN_PROGRESS = "com.solneno.cadpdm.auxfile.AuxFileCopierImpl.msgCheckInProgress";
	private static final String MSG_CHECKOUT_PROGRESS = "com.solneno.cadpdm.auxfile.AuxFileCopierImpl.msgCheckOutProgress";
	private static final String MSG_CREATE_FILES_PROGRESS = "com.solneno.cadpdm.auxfile.AuxFileCopierImpl.msgCreateFilesProgress";
	private static final String MSG_POST_COMMAND_PROGRESS = "com.solneno.cadpdm.auxfile.AuxFileCopierImpl.msgPostCommandProgress";
	// Cache of directory contents, keyed by canonical directory
	private Map _directoryTable;
	private AuxFileReplacementString _replacements;
	private boolean _disabled;
	private boolean _changedOwnership;
	private List _auxFilesToDelete;
	private List _auxFileTypesGenerated;
	/**
	 * This is static, so the flag is shared by all instances.
	 */
	private static boolean _sourceVolume = false;
	public static String _path = null;
	// Values for the "preview" parameter for findAuxFiles.
	private static final int ONLY_PREVIEW_INT = 0;
	private static final int NO_PREVIEW_INT = 1;
	private static final int ALL_AUX_INT = 2;

	/**
	 * Constructor.
	 * 
	 * @param replacements
	 *            The replacement string utility to use.
	 */
	public AuxFileCopierImpl(AuxFileReplacementString replacements)
	{
		_directoryTable = new HashMap();
		_replacements = null;
		_disabled = false;
		_changedOwnership = false;
		_auxFilesToDelete = null;
		_auxFileTypesGenerated = null;
		_replacements = replacements;
		// Auxiliary file operations run only when the debug-aux-files setting is on. Otherwise
		// every public operation returns at once.
		_disabled = !ServiceManagerHolder.get().getConfig().getDebugAuxFiles();
	}

	/**
	 * Get the file name pattern to search for, after variable substitution.
	 * 
	 * @param elem
	 *            The operation element.
	 * @param info
	 *            The auxiliary file information.
	 * 
	 * @return The pattern.
	 */
	public String getPattern(OperationElement elem, AuxFileInfo info)
	{
		String pattern = info.getPattern();
		if (pattern != null)
		{
			// SWIM: If this is an assembly JT file created from the resource
			// name, then the pattern must be specially constructed for SWIM.
			String type = elem.getCADIdentifier().getCADType().getString();
			// In SWIM, a non-master element's JT pattern gets a prefix: the master's CAD name, or
			// for sldtbx the lowercased container name.
			if (ServiceManagerHolder.get().isSwim() && !elem.isMaster() && pattern.indexOf(".jt") != -1)
			{
				// Add the master part and name to the JT file name
				if (!type.equalsIgnoreCase("sldtbx"))
				{
					pattern = elem.getMasterDependency().getCADName() + "_" + pattern;
				}
				// SWIM: If this is a sldtbx, use the container name instead
				// of the master since the JT file is actually named after the
				// container.
				else
				{
					if (elem.getCADIdentifier().getContainerName() != null)
					{
						pattern = elem.getCADIdentifier().getContainerName().toLowerCase() + "_" + pattern;
					}
					else
					{
						LogHolder.debug("JT file not loaded for, " + elem);
					}
				}
			}
		}

		LogHolder.log(Log.DEVELOPER_DEBUG, "Auxiliary file pattern before substitutions for ", elem, ": \"", pattern, "\"");

		// Set the replacements variables and apply the pattern.
		_replacements.setOperationElement(elem);
		_replacements.setAuxFileInfo(info);

		// A null pattern becomes empty, which findAuxFiles takes as "no files to find".
		if (pattern == null)
		{
			pattern = "";
		}
		else
		{
			pattern = StringUtil.replace(pattern, _replacements);
		}

		LogHolder.log(Log.DEVELOPER_DEBUG, "Auxiliary file pattern after substitutions: \"", pattern, "\"");

		return pattern;
	}

	/**
	 * Run the create commands for the operands of the
	 * <code>CheckInCollection</code>. Each <code>AuxFileInfoMemo</code> object
	 * is updated with the list of operation elements associated with its
	 * AuxFileInfo object.
	 * 
	 * @param phase
	 *            The phase of the operation that needs to be performed.
	 * @param c
	 *            The collection to operate on.
	 * 
	 * @exception UserCancelException
	 *                If the user canceled an operation in a dialog.
	 */
	public void createFiles(AuxFileCommandPhase phase, CheckInCollection c) throws UserCancelException
	{
		Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
		createFiles(phase, c, iter);
	}

	/**
	 * Creates files from an iterator.
	 * 
	 * @param phase
	 *            The phase of the operation that needs to be performed.
	 * @param c
	 *            The collection to operate on.
	 * @param iter
	 *            An iterator over the collection.
	 * 
	 * @exception UserCancelException
	 *                If the user canceled an operation in a dialog.
	 */
	public void createFiles(AuxFileCommandPhase phase, CheckInCollection c, Iterator iter) throws UserCancelException
	{
		LogHolder.entering("AuxFileCopierImpl.createFiles");
		LogHolder.debug("Phase is ", phase);

		// Report progress.
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		om.update(MSG_CREATE_FILES_PROGRESS);

		// Using a Memo for tracking operation elements associated
		// with the AuxFileInfo objects. If a memo object has not
		// already been created - then create one.
		AuxFileInfoMemoCollection memos = c.getAuxFileInfoMemoCollection();

		if (memos == null)
		{
			memos = new AuxFileInfoMemoCollection();
			c.setAuxFileInfoMemoCollection(memos);
		}

		// Set the phase to perform the AuxFileCommand operations against.
		memos.setPhase(phase);

		if (_disabled)
		{
			LogHolder.debug("Auxiliary file creation disabled");
			LogHolder.exiting("AuxFileCopierImpl.createFiles");

			return;
		}

		// SIEMENS: If monolithic, create files for the root elements only;
		// otherwise for all elements.
		boolean isMonolithic = ServiceManagerHolder.get().getConfig().getJTAssemblyMonolithic();
		if (isMonolithic)
		{
			// Monolithic mode ignores the iterator argument and uses only the collection's roots.
			OperationElement[] rootElems = c.toArrayRootOnly();
			for (int inx = 0; inx < rootElems.length; inx++)
			{
				try
				{
					om.handleCancel();
					OperationElement elem = rootElems[inx];
					// A failure on one element is logged and the loop goes on. Only a cancel stops
					// it.
					createFiles(memos, elem, false);
				}
				catch (CADPDMException e)
				{
					LogHolder.log(Log.WARNING, e);
				}
			}
		}
		else
		{
			while (iter.hasNext())
			{
				try
				{
					// Check for a cancel.
					om.handleCancel();
					OperationElement elem = (OperationElement) iter.next();
					createFiles(memos, elem, false);
				}
				catch (CADPDMException e)
				{
					LogHolder.log(Log.WARNING, e);
				}
			}
		}
		// After all elements have been iterated over- then run the post command
		// for each of the AuxFileInfo objects.
		createFilesEnd(memos);

		LogHolder.exiting("AuxFileCopierImpl.createFiles");
	}

	/**
	 * Find all aux files from a CheckInCollection. The returned map has the
	 * <code>CADIdentifier</code> object as the key to a List of
	 * <code>AuxFile</code> elements. The <code>Collection c</code> must have
	 * been previously used to create all aux files for the current operation.
	 * 
	 * @param c
	 *            The collection to search for aux files.
	 * 
	 * @return A map of CADIdentifier objects to Lists of AuxFile objects.
	 * 
	 * @exception UserCancelException
	 *                If the user canceled an operation in a dialog.
	 */
	public Map findFiles(CheckInCollection c) throws UserCancelException
	{
		LogHolder.entering("AuxFileCopierImpl.findFiles");

		Map result = new HashMap();

		if (_disabled)
		{
			LogHolder.debug("Auxiliary file operations disabled");
			LogHolder.exiting("AuxFileCopierImpl.findFiles");
			return result;
		}
		// Iterate the registered AuxFileInfoMemo's in the
		// CheckInCollection. We will call findAuxFiles on
		// each OperationElement in the AuxFileInfoMemo.
		AuxFileInfoMemoCollection memos = c.getAuxFileInfoMemoCollection();
		// A collection that never went through createFiles has no memos, so there is nothing to
		// find.
		if (memos == null)
		{
			return result;
		}
		Iterator infoIter = memos.getIterator();
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();

		while (infoIter.hasNext())
		{
			AuxFileInfo info = (AuxFileInfo) infoIter.next();
			AuxFileInfoMemo memo = memos.getMemo(info);
			if (memo.isFailed())
			{
				continue;
			}

			List elemList = memo.getOperationElementList();
			Iterator elemIter = elemList.iterator();

			while (elemIter.hasNext())
			{
				om.handleCancel();

				try
				{
					OperationElement elem = (OperationElement) elemIter.next();
					// Results are grouped by CAD identifier. Elements with the same identifier add
					// to one list.
					Collection newFiles = findAuxFiles(elem, info, ALL_AUX_INT);
					CADIdentifier id = elem.getCADIdentifier();
					List files = (List) result.get(id);

					// Add each returned AuxFile to the list for the
					// identifier, creating the list and adding it to the
					// result Map if it does not exist yet.
					Iterator fileIter = newFiles.iterator();
					while (fileIter.hasNext())
					{
						AuxFile f = (AuxFile) fileIter.next();
						if (files == null)
						{
							files = new ArrayList(5);
							result.put(id, files);
						}
						files.add(f);
					}
				}
				catch (AuxFileException e)
				{
					LogHolder.log(Log.WARNING, e);
				}
			}
		}
		LogHolder.exiting("AuxFileCopierImpl.findFiles");
		return result;
	}

	/**
	 * Find only the preview files from a CheckInCollection. The returned map
	 * has the <code>OperationElement</code> object as the key to a single
	 * <code>File</code> element. The c must have been previously used to
	 * create all aux files for the current operation.
	 * 
	 * @param c
	 *            The collection to search for aux files.
	 * 
	 * @return A map of OperationElement objects to preview files.
	 */
	public Map findPreviewFiles(CheckInCollection c)
	{
		LogHolder.entering("AuxFileCopierImpl.findPreviewFiles");

		Map result = new HashMap();

		if (_disabled)
		{
			LogHolder.debug("Auxiliary file operations disabled");
			LogHolder.exiting("AuxFileCopierImpl.findPreviewFiles");
			return result;
		}
		// Iterate the registered AuxFileInfoMemo's in the
		// CheckInCollection. We will call findAuxFiles on
		// each OperationElement in the AuxFileInfoMemo.
		AuxFileInfoMemoCollection memos = c.getAuxFileInfoMemoCollection();
		if (memos == null)
		{
			return result;
		}
		Iterator infoIter = memos.getIterator();
		ServiceManagerHolder.get().getOperationMonitor();

		while (infoIter.hasNext())
		{
			AuxFileInfo info = (AuxFileInfo) infoIter.next();
			AuxFileInfoMemo memo = memos.getMemo(info);
			AuxFileCommand cmd = memo.getCommand();
			if (!(cmd instanceof PEPreviewCommand))
			{
				// This has nothing to do with previewing
				continue;
			}
			if (memo.isFailed())
			{
				continue;
			}
			List elemList = memo.getOperationElementList();
			Iterator elemIter = elemList.iterator();
			while (elemIter.hasNext())
			{
				try
				{
					OperationElement elem = (OperationElement) elemIter.next();
					Collection newFiles = findAuxFiles(elem, info, ONLY_PREVIEW_INT);
					// The preview file may legitimately not have been
					// generated.
					Iterator fileIter = newFiles.iterator();
					// Only the first preview match is kept for each element.
					if (fileIter.hasNext())
					{
						AuxFile f = (AuxFile) fileIter.next();
						result.put(elem, f.getFile());
					}
				}
				catch (AuxFileException e)
				{
					LogHolder.log(Log.WARNING, e);
				}
			}
		}
		LogHolder.exiting("AuxFileCopierImpl.findPreviewFiles");
		return result;
	}

	/**
	 * Check in all auxiliary files associated with the collection.
	 * 
	 * @param c
	 *            The collection to check in.
	 * 
	 * @exception UserCancelException
	 *                If the user canceled an operation in a dialog.
	 */
	public void checkIn(CheckInCollection c) throws UserCancelException
	{
		LogHolder.entering("AuxFileCopierImpl.checkIn");

		if (_disabled)
		{
			LogHolder.debug("Auxiliary file check-in disabled");
			LogHolder.exiting("AuxFileCopierImpl.checkIn");
			return;
		}

		ServiceManager sm = ServiceManagerHolder.get();
		Iterator rootIter = c.getIteratorRootOnly();
		List rootElems = new ArrayList();
		boolean isMonolithic = sm.getConfig().getJTAssemblyMonolithic();

		if (isMonolithic && !sm.getOperationSubType().isProeToDXF())
		{
			while (rootIter.hasNext())
			{
				OperationElement elem = (OperationElement) rootIter.next();
				rootElems.add(elem);
			}
		}

		AuxFileInfoMemoCollection memos = c.getAuxFileInfoMemoCollection();

		// This early return skips the exiting log call.
		if (memos == null)
		{
			LogHolder.debug("No auxiliary files.");
			return;
		}

		// Iterate the registered AuxFileInfoMemo's in the CheckInCollection
		// and collect the OperationElement elements which were tracked during
		// the create phase, each paired with its AuxFileInfo. These lists are
		// passed to findAuxFilesAndCheckIn, which finds the matching aux files
		// and checks them in.
		List opElemList = new ArrayList();
		List infoList = new ArrayList();
		Iterator infoIter = memos.getIterator();
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();

		while (infoIter.hasNext())
		{
			AuxFileInfo info = (AuxFileInfo) infoIter.next();
			AuxFileInfoMemo memo = memos.getMemo(info);

			if (memo.isFailed())
			{
				continue;
			}

			List elemList = memo.getOperationElementList();
			Iterator elemIter = elemList.iterator();

			if (elemList.size() > 0)
			{
				om.update(MSG_CHECKIN_PROGRESS);
			}

			// SIEMENS: Only add root element(s) to the list
			while (elemIter.hasNext())
			{
				om.handleCancel();

				OperationElement elem = (OperationElement) elemIter.next();
				// When rootElems is empty (not monolithic, or a DXF conversion), every tracked
				// element is checked in. Otherwise only roots are checked in.
				if (ObjectUtil.isEmpty(rootElems) || rootElems.contains(elem))
				{
					opElemList.add(elem);
					infoList.add(info);
				}
			}
		}

		try
		{
			findAuxFilesAndCheckIn(opElemList, infoList);
			// Delete the local aux files after the check-in, except for ETS.
			if (!ServiceManagerHolder.get().getOperationType().ETS())
			{
				deleteAuxFilesAfterCheckIn();
			}
		}
		catch (AuxFileException e)
		{
			LogHolder.log(Log.WARNING, e);
		}
		finally
		{
			if (_auxFilesToDelete != null)
			{
				_auxFilesToDelete.clear();
				_auxFilesToDelete = null;
			}
		}

		LogHolder.exiting("AuxFileCopierImpl.checkIn");
	}

	/**
	 * Check out all auxiliary files associated with the collection that are
	 * marked for check-out.
	 * 
	 * @param c
	 *            The collection to check out.
	 * @param ids
	 *            The operands to operate on.
	 * 
	 * @exception UserCancelException
	 *                If the user canceled an operation in a dialog.
	 */
	public void checkOut(OperationCollection c, Collection ids) throws UserCancelException
	{
		LogHolder.entering("AuxFileCopierImpl.checkOut");

		if (_disabled)
		{
			LogHolder.debug("Auxiliary file check-out disabled");
			LogHolder.exiting("AuxFileCopierImpl.checkOut");
			return;
		}

		Iterator elemIter = null;
		int n = 0;

		if (ids != null)
		{
			n = ids.size();
			elemIter = IteratorHelper.newMemberIterator(c.getIterator(), ids);
		}
		else
		{
			n = c.getSizeOperands();
			elemIter = IteratorHelper.newOperandIterator(c.getIterator());
		}

		// Nothing to check out, so no progress is reported.
		if (n == 0)
		{
			LogHolder.exiting("AuxFileCopierImpl.checkOut");
			return;
		}

		ServiceManager sm = ServiceManagerHolder.get();
		PDMOperationHandler pdm = sm.getPDMOperationHandler();
		OperationMonitor om = sm.getOperationMonitor();

		om.update(MSG_CHECKOUT_PROGRESS);

		while (elemIter.hasNext())
		{
			om.handleCancel();

			OperationElement elem = (OperationElement) elemIter.next();
			CADType t = elem.getCADIdentifier().getCADType();

			// Find the list of AuxInfo objects associated with the CADType
			// object.
			Collection aic = null;

			try
			{
				aic = sm.getAuxFileMap().getAuxFileInfoCollection(t);
			}
			catch (CADPDMException e)
			{
				LogHolder.log(Log.WARNING, e);
			}

			if (aic != null)
			{
				// Iterate over the list of AuxInfo objects.
				Iterator infoIter = aic.iterator();

				while (infoIter.hasNext())
				{
					AuxFileInfo info = (AuxFileInfo) infoIter.next();

					if (!info.isCheckOut())
					{
						// Skip this - we are not checking out this aux file.
						continue;
					}

					// call the pdm hook to check out aux files
					try
					{
						pdm.checkOutAuxFiles(elem, info);
					}
					catch (CADPDMException e)
					{
						LogHolder.log(Log.WARNING, e);
					}
				}
			}
		}

		LogHolder.exiting("AuxFileCopierImpl.checkOut");
	}

	/**
	 * Find the auxiliary files associated with the AuxFileInfo and
	 * OperationElement elements. Search the directory of the element's file,
	 * unless the AuxFileInfo pattern specifies a relative or absolute path.
	 * 
	 * @param elem
	 *            The OperationElement object used in the search.
	 * @param info
	 *            The AuxFileInfo object used in the search.
	 * @param preview
	 *            If set to <code>NO_PREVIEW_INT</code>, will not consider
	 *            preview files. If set to <code>ONLY_PREVIEW_INT</code>, will
	 *            only consider preview files. If set to
	 *            <code>ALL_AUX_INT</code>, will consider preview and
	 *            non-preview files.
	 * 
	 * @return A Collection of resolved aux files.
	 * 
	 * @exception AuxFileException
	 *                If searching for the files fails.
	 */
	protected Collection findAuxFiles(OperationElement elem, AuxFileInfo info, int preview) throws AuxFileException
	{
		if (_disabled)
		{
			return Collections.EMPTY_LIST;
		}

		// Get the pattern to look for.
		String pattern = getPattern(elem, info);

		if (ObjectUtil.isEmpty(pattern))
		{
			// Not looking for anything - no matches.
			return Collections.EMPTY_LIST;
		}

		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		List result = null;
		try
		{
			// Parse the Path Name and get the parent directory.
			// The base name is used by the StringMatch constructor,
			// rather than the full path of the pattern.
			String withoutAsterisk = StringUtil.replaceString(pattern, "*", "");
			File patternFile = fileSanitizer.newFile(withoutAsterisk);
			String dirName = patternFile.getParent();
			File dir = null;
			// PLMXML directory to search first for JT files.
			File plmxmlDir = null;
			String plmxmlDirName = "";
			if (dirName != null)
			{
				dir = fileSanitizer.newFile(dirName);
				// The pattern keeps only its base name from here on. This cuts dirName.length() +
				// 1 characters, which drops the separator as well. For example, "out/part.jt" has
				// dirName "out", so it becomes "part.jt". Asterisks are removed only to find the
				// parent; the kept base name still holds its wildcards.
				pattern = pattern.substring(dirName.length() + 1);
			}

			// For a preview factory: if the requested search is only for
			// non-preview files and the pattern has a directory, or the
			// requested search is only for preview files and the pattern has
			// no directory, then return an empty list.
			if (info.getFactory() instanceof PEPreviewCommand)
			{
				// A preview factory's files are told apart by location. Files under a directory in
				// the pattern count as previews, and files without one count as non-previews.
				if ((dir != null && preview == NO_PREVIEW_INT) || (dir == null && preview == ONLY_PREVIEW_INT))
				{
					return Collections.EMPTY_LIST;
				}
			}

			if (dir == null)
			{
				// Use the parent directory of the element's file.
				if (elem != null)
				{
					dirName = elem.getCADFile().getParent();

					if (dirName != null)
					{
						dir = fileSanitizer.newFile(dirName);
					}
					// SIEMENS: Check the parent PLMXML directory for jt files.
					if (pattern.endsWith("jt"))
					{
						// The PLMXML folder is built with a backslash, which only forms a nested
						// path on Windows. If dirName is null, this yields "null\PLMXML", and
						// exists() then fails, so that folder is skipped.
						plmxmlDirName = dirName + "\\PLMXML";
						plmxmlDir = fileSanitizer.newFile(plmxmlDirName);
					}
				}
			}
			else if (!dir.isAbsolute())
			{
				// Relative path given.
				if (elem != null)
				{
					CADFile f = elem.getCADFile();

					if (f != null)
					{
						dirName = f.getParent();

						if (dirName != null)
						{
							File parentFile = fileSanitizer.newFile(dirName);
							dir = fileSanitizer.newFile(parentFile, dir.getPath());
						}
					}
				}
			}
			// SIEMENS: Search the PLMXML directory first. If there is a match
			// in the PLMXML directory, don't use the JT directory. Search each
			// of the subdirectories.
			int i = 0;
			File jtDir;
			// Subfolders of PLMXML are searched in listing order, and the first folder with any
			// match wins. Only when none match is the element's own directory searched.
			if (!ObjectUtil.isEmpty(plmxmlDir) && plmxmlDir.exists())
			{
				String[] directories = getDirectoryMapContents(plmxmlDir);
				for (i = 0; i < directories.length; i++)
				{
					jtDir = fileSanitizer.newFile(plmxmlDirName + "\\" + directories[i]);
					result = findAuxFilesInDirectory(jtDir, elem, info, pattern);
					if (!ObjectUtil.isEmpty(result))
					{
						break;
					}
				}
			}
			// Only search the element's directory if no matches were found in
			// the PLMXML directory.
			if (ObjectUtil.isEmpty(result))
			{
				result = findAuxFilesInDirectory(dir, elem, info, pattern);
			}
		}
		catch (IOException e)
		{
			throw new AuxFileException("Error searching for files for " + elem, e);
		}

		if (result == null)
		{
			result = Collections.EMPTY_LIST;
		}

		return result;
	}

	private List findAuxFilesInDirectory(File dir, OperationElement elem, AuxFileInfo info, String pattern)
			throws IOException
	{
		List result = null;
		// Returns null, not an empty list, when the directory is missing or nothing matches.
		// Callers treat null as empty.
		if (dir.exists())
		{
			// Match the directory entries against the pattern. If only the
			// latest version is wanted, keep the most recently modified match.
			String[] files = getDirectoryMapContents(dir);
			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			if (!ObjectUtil.isEmpty(files))
			{
				long tLatest = 0;
				StringMatch matcher = new StringMatch(pattern, FileUtil.isWindows(), "*", "");
				int i;
				for (i = 0; i < files.length; i++)
				{
					if (!matcher.match(files[i]))
					{
						// No match.
						continue;
					}

					LogHolder.debug("Matched auxiliary file ", files[i], " in ", dir);
					File f = fileSanitizer.newFile(dir, files[i]);

					// With version 1, at most one file is kept: the match with the greatest
					// lastModified. A tie replaces the earlier match, so the later entry in the
					// listing wins. For example, times 5, 9, 9 keep the third file.
					if (info.getVersion() == 1)
					{
						// Return only the latest version of the file.
						long t = f.lastModified();

						if (t < tLatest)
						{
							LogHolder.debug("Skipping ", f, " because it is not the latest version.");
							continue;
						}
						else
						{
							// Replace the previous file with this one ...
							tLatest = t;
							AuxFile af = new AuxFile(elem, info, f);

							if (result == null)
							{
								result = new ArrayList(1);
								result.add(af);
							}
							else
							{
								result.set(0, af);
								LogHolder.debug(f, " replaces previous match because it is a later version.");
							}
						}
					}
					else
					{
						AuxFile af = new AuxFile(elem, info, f);

						if (result == null)
						{
							// No previous matches.
							result = new ArrayList(1);
						}

						result.add(af);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Find each of the aux files for each OperationElement, searched with the
	 * AuxFileInfo pattern element, and check in the matched aux files.
	 * 
	 * @param elems
	 *            The list of elements.
	 * @param infos
	 *            The list of AuxFileInfo objects.
	 * 
	 * @return <code>true</code> if all auxiliary files were successfully
	 *         checked in; <code>false</code> if not.
	 * 
	 * @exception AuxFileException
	 *                if an aux file does not exist and cannot be checked in, or
	 *                searching for files failed.
	 * @exception UserCancelException
	 *                If the user cancelled the operation.
	 */
	protected boolean findAuxFilesAndCheckIn(List elems, List infos) throws AuxFileException, UserCancelException
	{
		if (_disabled)
		{
			return false;
		}

		Collection files = new ArrayList();
		int n = elems.size();

		for (int i = 0; i < n; i++)
		{
			OperationElement elem = (OperationElement) elems.get(i);
			AuxFileInfo info = (AuxFileInfo) infos.get(i);

			if (ServiceManagerHolder.get().getOperationType().equals(OperationType.ETS))
			{
				// EAI: Get all aux FILES
				files.addAll(findAuxFiles(elem, info, ALL_AUX_INT));
			}
			else
			{
				// Work Flow: Get only non-preview files.
				files.addAll(findAuxFiles(elem, info, NO_PREVIEW_INT));
			}

		}

		if (files.size() < 1)
		{
			return false;
		}

		PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
		if (_changedOwnership == true && ServiceManagerHolder.get().getOperationType().equals(OperationType.ETS))
		{
			pdm.setOwnership(_changedOwnership);
		}
		// track the files so that we can delete from file sys after a change
		// checkin
		_auxFilesToDelete = new ArrayList(files.size());
		_auxFilesToDelete.addAll(files);

		// SWIM: record the extensions of all files generated
		ArrayList fileExtensions = new ArrayList();
		Iterator it = _auxFilesToDelete.iterator();
		while (it.hasNext())
		{
			AuxFile auxFile = (AuxFile) it.next();
			String fileName = auxFile.getName();
			// A name without a dot gives lastIndexOf -1, so the whole lowercased name is recorded
			// as its extension.
			int locationOfDot = fileName.lastIndexOf('.');
			fileExtensions.add(fileName.substring(locationOfDot + 1).toLowerCase());
		}

		_auxFileTypesGenerated = new ArrayList(fileExtensions.size());
		_auxFileTypesGenerated.addAll(fileExtensions);

		return pdm.checkInAuxFiles(files);
	}

	/**
	 * Get the contents of a directory, from the table (or add it if it is first
	 * being referenced). The <code>_directoryTable</code> is used so that a
	 * directory can be searched without actually referring to the disk - which
	 * takes a long time.
	 * 
	 * @param dir
	 *            The directory.
	 * 
	 * @return The directory contents.
	 * 
	 * @exception IOException
	 *                If an I/O error occurs reading the directory contents.
	 */
	protected String[] getDirectoryMapContents(File dir) throws IOException
	{
		// Get the canonical file.
		dir = FileUtil.getCanonicalFile(dir);
		LogHolder.debug("Looking up contents of directory ", dir);
		// Listings are cached by canonical path, so two spellings of one folder share an entry.
		// Files created after the first lookup stay unseen until the entry is refreshed. A null
		// from dir.list() is cached too, and it is looked up again on every call.
		String[] result = (String[]) _directoryTable.get(dir);

		if (result == null)
		{
			result = dir.list();
			_directoryTable.put(dir, result);
		}

		return result;
	}

	/**
	 * Run the create command for the phase of the operation for one element.
	 * 
	 * @param memos
	 *            The currently registered auxiliary file information elements
	 *            are associated with the OperationElement
	 * @param elem
	 *            The element to perform the command against.
	 * @param forPreview
	 *            If <code>true</code>, a preview of the file will be executed;
	 *            if
	 *            <code>false</code>, full processing will be run.
	 * 
	 * @exception CADPDMException
	 *                If looking up the auxiliary file information fails.
	 * @exception UserCancelException
	 *                If the user canceled an operation in a dialog.
	 */
	public void createFiles(AuxFileInfoMemoCollection memos, OperationElement elem, boolean forPreview)
			throws CADPDMException, UserCancelException
	{
		// Get the auxfiles.xml info for this CADType object.
		CADType t = elem.getCADIdentifier().getCADType();
		Collection aic = ServiceManagerHolder.get().getAuxFileMap().getAuxFileInfoCollection(t);

		if (aic != null)
		{
			// Iterate over the AuxFileInfo objects. For the case where we only
			// want to perform a Preview operation, the method will return
			// after processing the preview command for the element.
			Map m = null;
			OperationCollection c = elem.getOperationCollection();
			if (c != null && (c instanceof CheckInCollection))
			{
				m = ((CheckInCollection) c).getAuxFileEnablingMap();
			}

			Iterator iter = aic.iterator();
			while (iter.hasNext())
			{
				AuxFileInfo info = (AuxFileInfo) iter.next();

				if (!info.isCheckIn())
				{
					// Skip this - we are not checking in this aux file.
					continue;
				}

				ServiceManager sm = ServiceManagerHolder.get();
				PEOperationHandler pe = (PEOperationHandler) sm.getCADOperationHandler();
				if (sm.getOperationType().ETS())
				{
					AuxFileCommandFactory factory = info.getFactory();
					if (factory != null)
					{
						AuxFileCommand cmd = factory.getCommand();
						// if ETS and preview command, or a DXF conversion of
						// anything but drawings and layouts - then continue
						if (cmd instanceof PEPreviewCommand
								|| (sm.getOperationSubType().isProeToDXF() && (!pe.isDrawing(elem) && !pe.isLayout(elem) || cmd instanceof EAICommand)))
						{
							continue;
						}
					}
				}

				// For ETS, non-EAI commands only run for the elements allowed
				// by the assembly only / assembly and subassembly options.
				AuxFileCommandFactory factory = info.getFactory();
				if (factory != null)
				{
					AuxFileCommand cmd = factory.getCommand();
					if (sm.getOperationType().ETS() && !(cmd instanceof EAICommand))
					{
						// In assembly-only mode, only the root elements are processed. In
						// assembly-and-subassembly mode, only assemblies are processed.
						if ((EAITranslationHelper.isAssemblyOnly() && !c.containsRoot(elem.getCADIdentifier()))
								|| (EAITranslationHelper.isAssemblyandSubAssembly() && !pe.isAssembly(elem)))
						{
							continue;
						}
					}
				}

				// SIEMENS: If the info is associated with a label, and that
				// label is disabled, then the aux file is not processed.

				String label = info.getEnablingLabel();
				if (m != null && !ObjectUtil.isEmpty(label))
				{
					Boolean b = (Boolean) m.get(label);

					// A label that is missing from the enabling map counts as enabled. Only an
					// explicit false skips the info.
					if (b != null)
					{
						if (!b.booleanValue())
						{
							// The label is disabled, so this aux file must
							// not be processed.
							continue;
						}
					}
				}

				// Get the memo, executing the PreCommands for the AuxFileInfo objects'
				// commands.
				AuxFileInfoMemo memo = getMemo(memos, info);
				// Failure is tracked per element. One failed element does not stop others that use
				// the same info.
				if (memo.isFailed(elem))
				{
					// Skip this OperationElement, since it has failed
					// earlier.
					continue;
				}

				AuxFileCommand cmd = memo.getCommand();
				if (cmd == null)
				{
					if (forPreview)
					{
						// This has nothing to do with previewing
						continue;
					}
					// No command - just add the aux files.
					memo.addOperationElement(elem);
					continue;
				}

				try
				{
					// Perform the operation, or a preview thereof.
					if (forPreview)
					{
						if (cmd instanceof PEPreviewCommand)
						{
							PEPreviewCommand peCmd = ((PEPreviewCommand) cmd);
							peCmd.executeForPreview(info, elem);
							memo.addOperationElement(elem);
							// SWIM: If a preview was created, the directory
							// map must be updated, and we can get out of the
							// loop.
							updateDirectoryMapContents(elem);
							// Preview mode stops after the first preview command that runs for
							// this element. Any further infos in the collection are left
							// untouched.
							return;
						}
					}
					else
					{
						// EAI
						boolean executeCommand = true;
						// The class is matched by its name string rather than by instanceof. This
						// way the ETS request type is detected without referring to that class
						// here.
						if (cmd.getClass().getName().equalsIgnoreCase("com.solneno.cadpdm.soa.ets.SOAETSRequest"))
						{
							// ETS requests are not submitted during an ETS
							// operation.
							if (sm.getOperationType().ETS())
							{
								continue;
							}

							// for assembly objects, submit the request only
							// if the configured options apply
							executeCommand = validateCmdForETSRequestSubmission(elem);
						}

						// execute the AuxFileCommand, creating aux files.
						if (executeCommand)
						{
							cmd.execute(info, elem);
						}
					}

					// Track the OperationElement in the memo of the
					// AuxFileInfo.
					memo.addOperationElement(elem);

				}
				catch (InterruptedException e)
				{
					// Handle a cancel.
					throw new UserCancelException();

				}
				catch (ReportedException e)
				{
					// The method has already displayed an error.
					memo.setFailed(elem);

				}
				catch (Exception e)
				{
					// Log the exception and mark the operation as failed.
					LogHolder.log(Log.WARNING, e);
					memo.setFailed(elem);
				}

			}
		}
	}

	private boolean validateCmdForETSRequestSubmission(OperationElement elem)
	{
		// Siemens: for an ETS submission request for assembly objects, allow
		// it only if an enabled option applies to the assembly; other objects
		// are always allowed.
		boolean result = false;
		ServiceManager sm = ServiceManagerHolder.get();
		SOAPreferenceManager pm = SOAServiceManagerHolder.get().getSOAPreferenceManager();
		String[] asmTypesProetojt = pm.getETSAssemblyTypesSiemensProetojt();
		if (sm.getCADOperationHandler().isAssembly(elem))
		{
			if (!ObjectUtil.isEmpty(asmTypesProetojt))
			{
				List<String> asmFeats = Arrays.asList(asmTypesProetojt);
				try
				{
					// The flex check does not depend on the "AssemblyFeatures" option: any
					// assembly with flex is allowed. Each option check can only set result to
					// true, never back to false.
					if ((asmFeats.contains("AssemblyFeatures") && PESubType.assemblyHasAlf(elem))
							|| PESubType.assemblyHasFlex(elem))
					{
						// this assembly has associated features or has flex
						result = true;
					}

					if ((asmFeats.contains("WireHarness")
							&& (PESubType.assemblyHasHarness(elem))))
					{
						// this assembly has associated wire harness
						result = true;
					}

					if ((asmFeats.contains("pmiOption")
							&& (PEModelPMIHelper.hasPMI(elem))))
					{
						// this assembly has PMI
						result = true;
					}

					if ((asmFeats.contains("QuiltFlag")
							&& (PESubType.assemblyHasQuilt(elem))))
					{
						// this assembly has associated quilts
						result = true;
					}

					if (asmFeats.contains("AttributeFlag"))
					{
						// the attribute option is enabled
						result = true;
					}
				}
				catch (CADPDMException e)
				{
					// If the subtype lookup throws, the result stays at whatever the earlier
					// checks set. When nothing had matched yet, it stays false.
					LogHolder.debug("Error determining if assembly has ALF");
				}
			}
		}
		else
		{
			// not an assembly - always allowed
			result = true;
		}
		return result;
	}

	/**
	 * Handle post creation commands. Execute the PostCommand after the Create
	 * command has been executed for the AuxFileInfo command.
	 * 
	 * @param memos
	 *            The memos of the currently registered aux file types.
	 * @exception UserCancelException
	 *                If the user canceled an operation
	 */
	private void createFilesEnd(AuxFileInfoMemoCollection memos) throws UserCancelException
	{
		LogHolder.entering("AuxFileCopierImpl.createFilesEnd");

		// Performing the PostCommand
		Iterator infoIter = memos.getIterator();

		while (infoIter.hasNext())
		{
			AuxFileInfo info = (AuxFileInfo) infoIter.next();
			AuxFileInfoMemo memo = memos.getMemo(info);

			if (memo.isFailed())
			{
				continue;
			}

			AuxFileCommand cmd = memo.getCommand();

			if (cmd != null)
			{
				try
				{
					// EAI: passing additional list
					cmd.executePostCommand(info, memo.getOperationElementList());
				}
				catch (InterruptedException e)
				{
					// Handle a cancel.
					throw new UserCancelException();

				}
				catch (ReportedException e)
				{
					// The method has already displayed an error.
					memo.setFailed();

				}
				catch (Exception e)
				{
					// Log the exception and mark the operation as failed.
					LogHolder.log(Log.WARNING, e);
					e.printStackTrace();
					memo.setFailed();
				}
			}
		}

		LogHolder.exiting("AuxFileCopierImpl.createFilesEnd");
	}

	/**
	 * Gets an AuxFileInfoMemo for the indicated AuxFileInfo, creating it and
	 * running the pre-command of its command if needed.
	 * 
	 * @param memos
	 *            The collection of memos.
	 * @param info
	 *            An AuxFileInfo instance.
	 * 
	 * @return The memo for the instance.
	 * @exception UserCancelException
	 *                If the user canceled an operation in a dialog.
	 */
	private AuxFileInfoMemo getMemo(AuxFileInfoMemoCollection memos, AuxFileInfo info) throws UserCancelException
	{
		AuxFileInfoMemo result = memos.getMemo(info);

		if (null == result)
		{
			// Does not exist in the collection - create one, and then
			// add it into the collection.
			result = new AuxFileInfoMemo();
			memos.addMemo(info, result);
		}

		// The pre-command runs at most once per memo. The flag is set before the command runs, so
		// a throwing pre-command is not retried and the memo is marked failed instead.
		if (!result.isPreCmdExecuted())
		{
			// The pre-command has not been executed, so run it.
			result.setPreCmdExecuted();

			// Get the command factory for the current phase.
			AuxFileCommandFactory f = info.getCommandFactory(memos.getPhase());

			// If the command factory can be found, we will store the command
			// into the AuxFileMemo object, associated with an AuxFileInfo instance.
			if (f != null)
			{
				AuxFileCommand cmd = f.getCommand();
				result.setCommand(cmd);

				try
				{
					// If this throws InterruptedException, it becomes a user cancel and ends the
					// whole create pass.
					cmd.executePreCommand(info);
				}
				catch (InterruptedException e)
				{
					// Handle a cancel.
					throw new UserCancelException();

				}
				catch (ReportedException e)
				{
					// The method has already displayed an error.
					result.setFailed();

				}
				catch (Exception e)
				{
					// Log the exception mark the operation as failed.
					result.setFailed();
					LogHolder.log(Log.WARNING, e);
				}
			}
		}

		return result;
	}

	/**
	 * EAI: Deletes the JT, PLMXML and text files in the directory.
	 * 
	 * @see com.solneno.cadpdm.AuxFileCopier#deleteALFAuxiliaryFiles(java.io.File)
	 */
	public boolean deleteALFAuxiliaryFiles(File dir)
	{
		boolean result = false;
		if (dir == null)
		{
			// No directory - nothing to delete.
			return result;
		}
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		try
		{
			String[] files = getDirectoryMapContents(dir);
			if (!ObjectUtil.isEmpty(files))
			{
				for (int i = 0; i < files.length; i++)
				{
					String name = files[i].toString().toLowerCase();
					if ((name.endsWith(".jt") || name.endsWith(".plmxml") || name.endsWith(".txt")))
					{
						File f = fileSanitizer.newFile(dir, files[i]);
						// The result reflects only the last deletion attempted, not all of them.
						result = f.delete();
					}
				}
			}
		}
		catch (IOException e)
		{
			// Doesn't matter whether these files deleted or not
			LogHolder.log(Log.ERROR, e);
		}
		return result;
	}

	/*
	 * Delete checked-in auxiliary files from File System
	 */
	private void deleteAuxFilesAfterCheckIn()
	{
		AuxFile auxFile = null;
		if (ObjectUtil.isEmpty(_auxFilesToDelete))
		{
			return;
		}

		for (int i = 0; i < _auxFilesToDelete.size(); i++)
		{
			auxFile = (AuxFile) _auxFilesToDelete.get(i);
			if (auxFile.exists())
				auxFile.delete();
		}
	}

	/**
	 * Refresh the cached contents of the directory of the element's file.
	 * 
	 * @param elem
	 *            The OperationElement.
	 */
	private void updateDirectoryMapContents(OperationElement elem)
	{
		File dir = elem.getCADFile().getFile().getParentFile();
		// Get the canonical file.
		dir = FileUtil.getCanonicalFile(dir);
		String[] dirContents = dir.list();
		// A preview command writes new files into the element's folder. The cached listing is
		// replaced here so that later searches see those files.
		_directoryTable.put(dir, dirContents);
	}

	/*
	 * Not implemented.
	 * @see
	 * com.solneno.cadpdm.AuxFileCopier#cacheMasterConfiguration(com.solneno
	 * .cadpdm.OperationElement, java.lang.Object)
	 */
	public void cacheMasterConfiguration(OperationElement elem, Object masterConfig)
	{
	}

	/*
	 * Not implemented.
	 * @see
	 * com.solneno.cadpdm.AuxFileCopier#getCachedMasterConfiguration(com
	 * .solneno.cadpdm.OperationElement)
	 */
	public String getCachedMasterConfiguration(OperationElement elem)
	{
		return "";
	}

	/*
	 * Not implemented.
	 * @see com.solneno.cadpdm.AuxFileCopier#clearMasterConfigurationCache()
	 */
	public void clearMasterConfigurationCache()
	{
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.solneno.cadpdm.AuxFileCopier#setOwnership(boolean)
	 */
	public void setOwnership(boolean ownership)
	{
		_changedOwnership = ownership;

	}

	/*
	 * (non-Javadoc)
	 * @see com.solneno.cadpdm.AuxFileCopier#getAuxFileTypes()
	 */
	public Collection getAuxFileTypes()
	{
		return _auxFileTypesGenerated;
	}

	/**
	 * Sets the source volume flag.
	 * 
	 * @param volume
	 *            The new value.
	 */
	public void setSourceVolume(boolean volume)
	{
		_sourceVolume = volume;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solneno.cadpdm.AuxFileCopier#getSourceVolume()
	 */
	public boolean getSourceVolume()
	{
		return _sourceVolume;
	}

}
