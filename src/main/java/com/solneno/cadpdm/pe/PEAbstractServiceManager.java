/*
 * Acts as the shared base for a Creo service manager, handing out lazily built helpers that live
 * as long as the manager object: the native DLL helper, the asynchronous client manager, the
 * in-session file list, the version rename manager and two type converters. Each getter builds its
 * helper on the first call and returns that same instance afterwards, except that a DLL that fails
 * to load is discarded so a later call tries again. It also builds sheet helpers through
 * reflection. It reads the Creo release, date code and ship code from either an install log or an
 * XML file, both found relative to the toolkit's class directory.
 */
package com.solneno.cadpdm.pe;

import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.DOMHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.VersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.lang.reflect.Constructor;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class PEAbstractServiceManager implements PEServiceManager {

	/* DLL to provide functionality not otherwise provided for by Creo Java toolkit */
	private PEDLLHelper _dllHelper = null;

	/* Used for instantiating a PESheetHelper for the com.ptc.pfc.pfcSheet.SheetOwner interface.
	 * This is done with reflection. */
	private boolean _sheetOwnerNeedsInit = true;
	/**
	 * Stays null when the class lookup fails, which makes every later newPESheetHelper(Model) call
	 * return null.
	 */
	private Class _sheetOwner = null;
	private Class _peSheetHelper = null;

	/* Used for asynchronous otherwise know as "in process", "connected" and 
	 * "non-modal" mode. */
	private PEAsyncClientManager _peAsycClientManager = null;

	/* in-session files */
	private InSessionFiles _inSessionFiles = null;

	/* mapping of old version names to new version names */
	private PEVersionFileRenameManager _peVersionFileRenameManager = null;

	/* mapping of Creo file types to solneno identifier types */
	private CADIdentifierCreoTypeConvertor _cadIdCreoTypeConvertor = null;

	/* Implementation for mapping of Creo filetype<-->C-S-II type */
	private PEToolkitIdentifierConverter _peToolkitIdentifierConverter = null;

	/**
	 * Loads the helper on first use; if the library is not available, the instance is dropped
	 * before throwing, so the field never keeps an unusable helper and the next call tries the
	 * load again.
	 */
	public PEDLLHelper getPEDLLHelper() throws CADPDMException {
		if (_dllHelper == null) {
			_dllHelper = new PEDLLHelperImpl();			
			if (_dllHelper != null && !_dllHelper.isDLLAvailable()) {
				LogHolder.debug("PEDLLHelper is unavailable");
				_dllHelper = null;
				throw new CADPDMException("Error loading txdpe shared library");
			}
		}
		return(_dllHelper);
	}

	public PEAsyncClientManager getPEAsyncClientManager() {
		if (_peAsycClientManager == null) {
			_peAsycClientManager = new PEAsyncClientManager();
		}
		return(_peAsycClientManager);
	}

	/**
	 * Follows the same load-or-throw rule as getPEDLLHelper, but builds the helper for the given
	 * id; both methods share one field, so a helper already created by either call is returned
	 * here and dllId is then not used.
	 */
	public PEDLLHelper getRemotePEDLLHelper(String dllId) throws CADPDMException {
		if (_dllHelper == null) {
			_dllHelper = new PEDLLHelperImpl(dllId);
			if (_dllHelper != null && !_dllHelper.isDLLAvailable()) {
				LogHolder.debug("PEDLLHelper is unavailable");
				_dllHelper = null;
				throw new CADPDMException("Error loading txdpe shared library");
			}
		}
		return(_dllHelper);
	}

	/**
	 * Convenience method to return a new PESheetHelper from an OperationElement.
	 * If the passed in OperationElement cannot be associated with a PESheetHelper
	 * then <code>null</code> is returned.
	 */
	public PESheetHelper newPESheetHelper(OperationElement elem) throws CADPDMException {
		PESheetHelper result = null;
		// An element with no model behind it yields null without touching the reflection state.
		Model mdl = PEModelHelper.getModel(elem);
		if (mdl != null) {
			result = newPESheetHelper(mdl);
		}
		return(result);
	}

	public PESheetHelper newPESheetHelper(Model mdl) {
		// The two classes are looked up once; the finally block clears the flag even when a class
		// is missing, so a failed lookup is never repeated.
		if (_sheetOwnerNeedsInit && _sheetOwner == null) {
			try {
				_peSheetHelper = Class.forName("com.solneno.cadpdm.pe.PESheetHelperImpl");
				_sheetOwner = Class.forName("com.ptc.pfc.pfcSheet.SheetOwner");
			} catch (ClassNotFoundException ex) {
			} finally {
				_sheetOwnerNeedsInit = false;
			}
		}

		PESheetHelper result = null;
		// A model that does not implement the sheet owner interface gets null rather than an
		// error; only a failure to find or call the constructor becomes an unchecked
		// ProgrammerException.
		if (_sheetOwner != null && _sheetOwner.isInstance(mdl)) {
			try {
				Constructor ctor = _peSheetHelper.getConstructor(new Class[] { _sheetOwner });
				result = (PESheetHelper)ctor.newInstance(new Object[] { mdl });
			} catch (Exception e) {
				throw new ProgrammerException("Error creating PESheetHelper", e);
			}
		}
		return(result);
	}

	/**
	 * Reads the version information from the install log.
	 */
	protected VersionInfo getVersionInfoFromInstallLog() {
        String version = null;
        String date = null;
        String ship = null;
        LineNumberReader r = null;
		try {
			File jdir = FileUtil.findClassDirectory(Model.class);
        	File dir = new File(jdir, FileUtil.join("..", "..", "uninstall"));
        	File f = new File(dir, "instlog.txt");
        	if (f.exists()) {
	        	r = new LineNumberReader(new FileReader(f));
	        	Map m = new HashMap();
	        	// Each line splits into a key, which is the first run of non-whitespace after any
	        	// leading blanks, and a value, which is the rest of the line trimmed; for example
	        	// '  RELEASE  "X" ' gives key RELEASE and value "X" still quoted. Blank lines give
	        	// no key and are skipped, a key with nothing after it maps to null, and a repeated
	        	// key keeps its last value.
	        	for (String line = r.readLine(); line != null; line= r.readLine()) {
	        		CharacterIterator iter = new StringCharacterIterator(line);
	        		char c;
	        		/* skip whitespace */
	        		for (c = iter.first(); c != CharacterIterator.DONE && Character.isWhitespace(c); c = iter.next()) {}
	        		/* gather key */
	        		StringBuffer keyBuf = new StringBuffer();
	        		for (; c != CharacterIterator.DONE && !Character.isWhitespace(c); c = iter.next()) {
	        			keyBuf.append(c);
	        		}
	        		/* skip whitespace */
	        		for (; c != CharacterIterator.DONE && Character.isWhitespace(c); c = iter.next()) {}
	        		/* gather value */
	        		StringBuffer valueBuf = new StringBuffer();
	        		for (; c != CharacterIterator.DONE; c = iter.next()) {
	        			valueBuf.append(c);
	        		}
	        		String key = null;
	        		String value = null;
	        		if (keyBuf.length() > 0) {
	        			key = keyBuf.toString();
	        		}
	        		if (valueBuf.length() > 0) {
	        			value = valueBuf.toString().trim();
	        			if (value.length() == 0) {
	        				value = null;
	        			}
	        		}
					if (key != null) {
						m.put(key, value);
					}
	        	}
				version = (String)m.get("RELEASE");
				date = (String)m.get("DATECODE");
				ship = (String)m.get("SHIPCODE");
				/* strip leading and trailing quotes */
				String quote = "\"";
				// Quotes are removed only when the value has at least two characters and both
				// starts and ends with a quote, so "X" becomes X while a lone quote is kept.
				if (version != null && version.length() > 1 && version.startsWith(quote) && version.endsWith(quote)) {
					version = version.substring(1, version.length() - 1);
				}
				if (date != null && date.length() > 1 && date.startsWith(quote) && date.endsWith(quote)) {
					date = date.substring(1, date.length() - 1);
				}
				if (ship != null && ship.length() > 1 && ship.startsWith(quote) && ship.endsWith(quote)) {
					ship = ship.substring(1, ship.length() - 1);
				}
        	}
		} catch (Exception ex) {
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (Exception ex) {}
			}
		}
		
		// Any read or parse failure is swallowed above and leaves version null; a missing or empty
		// release makes the method return null, while a missing date or ship code still yields a
		// result with those parts null.
		PEVersionInfo result = null;
		if (!ObjectUtil.isEmpty(version)) {
		    result = new PEVersionInfo(version, date, ship);
		}
        return(result);
    }

	/**
	 * Reads the version information from the creobase.p.xml file.
	 */
	protected VersionInfo getVersionInfoFromXML() {
        String version = null;
        String date = null;
        String ship = null;
        FileInputStream r = null;
		try {
			File jdir = FileUtil.findClassDirectory(Model.class);
        	File dir = new File(jdir, FileUtil.join("..", "..", "bin", "pim", "xml"));
        	File f = new File(dir, "creobase.p.xml");
        	if (f.exists()) {
	        	r = new FileInputStream(f);
	        	if (FileUtil.isXMLFile(f)) {
	        		Document document = (new DOMHelper()).parse(r, f.getPath());
	        		// Attributes are read from the document's first child in the order datecode,
	        		// version, shipcode; a missing attribute ends the block with an exception
	        		// caught below, so a missing version yields null while a missing shipcode
	        		// still returns the version and the date.
	        		Node firstNode = document.getFirstChild();
	        		Node node = firstNode.getAttributes().getNamedItem("datecode");
	        		date = node.getNodeValue();
	        		node = firstNode.getAttributes().getNamedItem("version");
	        		version = node.getNodeValue();
	        		node = firstNode.getAttributes().getNamedItem("shipcode");
	        		ship = node.getNodeValue();
		        }
        	}
		} catch (Exception ex) {
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (Exception ex) {}
			}
		}
		
		PEVersionInfo result = null;
		if (!ObjectUtil.isEmpty(version)) {
		    result = new PEVersionInfo(version, date, ship);
		}
        return(result);
    }

	public InSessionFiles getInSessionFiles() {
		if (_inSessionFiles == null) {
			_inSessionFiles = new InSessionFiles();
		}
		return(_inSessionFiles);
	}

	/**
	 * Clears the current map before dropping the instance, so code still holding the old instance
	 * sees it empty, and the next getInSessionFiles call creates a fresh one.
	 */
	public void resetInSessionFiles() {
		if (_inSessionFiles != null) {
			_inSessionFiles.clearInSessionFilesMap();
			_inSessionFiles = null;
		}
	}

	public PEVersionFileRenameManager getPEVersionFileRenameManager() {
		if (_peVersionFileRenameManager == null) {
			_peVersionFileRenameManager = new PEVersionFileRenameManager();
		}
		return(_peVersionFileRenameManager);
	}

	public CADIdentifierCreoTypeConvertor getCADIdCreoTypeConvertor() {
		if (_cadIdCreoTypeConvertor == null) {
			_cadIdCreoTypeConvertor = new CADIdentifierCreoTypeConvertorImpl();
		}
		return(_cadIdCreoTypeConvertor);
	}

	public PEToolkitIdentifierConverter getPEToolkitIdentifierConverter() {
		if (_peToolkitIdentifierConverter == null) {
			_peToolkitIdentifierConverter =
				new PEToolkitIdentifierConverterImpl(new CADTypeCreoFileTypeConverterImpl());
		}
		return(_peToolkitIdentifierConverter);
	}
}
