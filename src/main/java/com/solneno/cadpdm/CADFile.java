package com.solneno.cadpdm;

import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The CADFile class provides an abstraction of a file-based CAD file.
 */
public abstract class CADFile {

	private boolean _hasFile = true;
	private File _canonicalFile = null;

	/**
	 * Constructor from file path.
	 *
	 * @param path
	 *            the file path.
	 */
	public CADFile(String path) {
        /*
         * This constructor needs to create a File from path, so use
         * FileSanitizer to create a File by log the error.  Then, delegate to
         * the same initialization used by the constructor that takes a File.
         */
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		// The sanitizer may return null for a bad path, in which case initialize throws a
		// ProgrammerException.
		File file = fileSanitizer.newFileLogError(path);
		initialize(file);
	}

	/**
	 * Constructor from File.
	 *
	 * @param f
	 *            the File.
	 */
	public CADFile(File f) {
		initialize(f);
	}

	/**
	 * Constructor from path and name.
	 *
	 * @param parent
	 *            the file's path.
	 * @param child
	 *            the file's name.
	 */
	public CADFile(String parent, String child) {
        /*
         * First, use FileSanitizer to create a File by log the error.
         * Then, delegate to the same initialization used by the constructor
         * that takes a File and a name.
         */
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		File file = fileSanitizer.newFileLogError(parent);
		initialize(file, child);
	}

	/**
	 * Constructor from File and name.
	 *
	 * @param parent
	 *            the file's path.
	 * @param child
	 *            the file's name.
	 */
	public CADFile(File parent, String child) {
		initialize(parent, child);
	}

	/**
	 * Initialize implementation
	 *
	 * @param f
	 *            the File
	 *
	 * @throws ProgrammerException
	 *             f is null
	 */
	private void initialize(File f) {
		if (f == null) {
			throw new ProgrammerException("File cannot be null");
		}
		_canonicalFile = FileUtil.getCanonicalFile(f);
		_hasFile = true;
	}

	/**
	 * Initialize implementation
	 *
	 * @param parent
	 *            the file's path
	 * @param child
	 *            the file's name
	 *
	 * @throws ProgrammerException
	 *             parent is null
	 */
	private void initialize(File parent, String child) {
		if (parent == null) {
			throw new ProgrammerException("Parent cannot be null");
		}
		// An empty child name makes this object stand for the parent directory only, so hasFile is
		// false and getFile, getPath, getName and delete return null or false.
		if (ObjectUtil.isEmpty(child)) {
			_canonicalFile = FileUtil.getCanonicalFile(parent);
			_hasFile = false;
		} else {
            /*
             * Use FileSanitizer to create a File by log the error.
             */
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            File file = fileSanitizer.newFileLogError(parent, child);

			// If the sanitizer rejects the child name, a ProgrammerException is thrown, as for a
			// bad path.
			if (file != null) {
				_canonicalFile = FileUtil.getCanonicalFile(file);
				_hasFile = true;
			} else {
				throw new ProgrammerException("Child name cannot be used");
			}
		}
	}

	/**
	 * .
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (this == obj) {
			result = true;
		} else if (obj == null || !(obj instanceof CADFile)) {
			result = false;
		} else {
			// Equality compares the canonical file with the other object's getFile, which is null
			// when that object has no file, so such objects never equal this one except by
			// identity.
			result = this._canonicalFile.equals(((CADFile)obj).getFile());
		}

		return result;
	}

	/**
	 * .
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return _canonicalFile.hashCode();
	}

	/**
	 * Wrapper for {@link File#exists()}
	 *
	 * @return boolean Indicates the existence of the file.
	 */
	public boolean exists() {
		return _canonicalFile.exists();
	}

	/**
	 * Wrapper for {@link File#exists()}
	 *
	 * @param withoutFileVersion
	 *            the withoutFileVersion
	 *
	 * @return boolean indicating the existence of the file
	 */
	public boolean exists(boolean withoutFileVersion) {

		return exists();
	}

	/**
	 * Does the CADFile object represent an actual file?
	 *
	 * @return boolean
	 */
	public boolean hasFile() {

		return _hasFile;
	}

	/**
	 * Wrapper for {@link File#delete()}
	 *
	 * @return boolean Indicates the success of file deletion
	 */
	public boolean delete() {
		return (_hasFile ? _canonicalFile.delete() : false);
	}

	/**
	 * Returns Map of this File object's children, where the keys are the
	 * children's names and the values are the children's corresponding
	 * File objects.
	 *
	 * @return Map of this file's children, linking names to File objects
	 */
	public Map listNoVersion() {

		Map result = new HashMap();
		// list returns null when the path is not a readable directory, which leaves the map empty.
		String[] names = _canonicalFile.list();
        /*
         * Use FileSanitizer to create a File by log the error.
         */
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        File file;

		if (!ObjectUtil.isEmpty(names)) {
			for (int i = 0, n = names.length; i < n; i++) {
				file = fileSanitizer.newFileLogError(_canonicalFile, names[i]);
				if (file != null) {
					result.put(names[i], file);
				}
			}
		}

		return result;
	}

	/**
	 * Wrapper for {@link File#setReadOnly()}
	 *
	 * @return boolean indicating whether the file was made read only
	 *
	 */
	public boolean setReadOnly() {
		return (_hasFile ? _canonicalFile.setReadOnly() : false);
	}

	/**
	 * Get the file.
	 *
	 * @return the file; null if not created
	 *
	 */
	public File getFile() {

		return (_hasFile ? _canonicalFile : null);
	}

	/**
	 * The path of the file
	 *
	 * @return the path of this file
	 */
	public String getPath() {
		return (_hasFile ? _canonicalFile.getPath() : null);
	}

	/**
	 * The name of the file
	 *
	 * @return the name of the file
	 */
	public String getName() {
		return (_hasFile ? _canonicalFile.getName() : null);
	}

	/**
	 * Retrieves the file name without a version number.
	 *
	 * @return the file name without a version number
	 */
	public String getNameNoVersion() {
		return getName();
	}

	/**
	 * Retrieves the file extension without a version number.
	 *
	 * @return the file extension
	 */
	public String getFileExtension() {
		String fileExtension = null;

		String fileNameNoVersion = getNameNoVersion();
		if (fileNameNoVersion != null) {
			int index = fileNameNoVersion.lastIndexOf(".");
			// A trailing dot gives no extension; for example "part.prt" yields "prt" but "part."
			// yields null.
			if ((index != -1) && ((index + 1) < fileNameNoVersion.length())) {
				fileExtension = fileNameNoVersion.substring(index + 1);
			}
		}

		return fileExtension;
	}

	/**
	 * The parent path of the file.
	 *
	 * @return The parent path of the file
	 */
	public String getParent() {

		// Without a file the stored path is the directory itself, so it is returned as the parent.
		return (_hasFile ? _canonicalFile.getParent() : _canonicalFile.getPath());
	}

	/**
	 * Get the parent file.
	 *
	 * @return the parent file
	 */
	public File getParentFile() {

		return (_hasFile ? _canonicalFile.getParentFile() : _canonicalFile);
	}

	/**
	 * Base file name without pathname and type, and without version.
	 *
	 * @return the file base
	 */
	public String getBase() {

		String[] ne = null;
        if(_hasFile) {
            ne = FileUtil.nameAndExtension(_canonicalFile);
            String name = ne[0];
            // Extensions are stripped repeatedly until none remain, so "a.asm.1" gives "a".
            while (!ObjectUtil.isEmpty(ne[1])) {
                ne = FileUtil.nameAndExtension(name);
                name = ne[0];
            }
            return ne[0];
        }
        return null;

	}

	/**
	 * Gets a String representation of the CADFile.
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return _canonicalFile.getPath();
	}

	/**
	 * This method returns the file path of the file without the version
	 * extension. This method also returns the file name without the version
	 * extension.
	 *
	 * @return the name of the file with it's complete path
	 */
	public String getPathAndNameNoVersion() {

		String fullFileNameWithoutVersion = null;

		String fullFileNameWithVersion = _canonicalFile.getPath();

		if (fullFileNameWithVersion != null) {
			// seperate the filename from the path and version
			Object[] filePathAndExtension = FileUtil.pathAndVersion(fullFileNameWithVersion);
			fullFileNameWithoutVersion = (String)filePathAndExtension[0];
		}
		return fullFileNameWithoutVersion;
	}

}
