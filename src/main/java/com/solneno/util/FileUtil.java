package com.solneno.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * utility methods for file manipulation, usually using File objects
 */

public class FileUtil 
{
	// Constants

	/**
	 * Extension separator
	 */
	public static final String EXTENSION_SEPARATOR = ".";
	/**
	 * Not final, so callers can change the set at run time. The trailing "." makes any name
	 * containing a dot invalid for isValidWindowsDirectoryName.
	 */
	public static String INVALID_WINDOWS_CHARACTER_STRING = "\\/:*?\"<>|" + EXTENSION_SEPARATOR;
	/**
	 * String used to identify backup files
	 */
	public static final String BACKUP_FILE_START_STRING ="~$";


	// Instance methods

	/**
	 * Private constructor to prevent instantiation
	 */
	private FileUtil ()
	{
	}

	// Class methods

	/**
	 * Copy the contents of the "from" file to the "to" file.
	 */
	public static void copy (File src, File dst) 
	throws IOException 
	{
		final int DEFAULT_BYTE_BUFFER_SIZE = 65536;
		byte buf[] = new byte[DEFAULT_BYTE_BUFFER_SIZE];
		InputStream in = null;
		OutputStream out = null;

		try 
		{
			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			in = fileSanitizer.newFileInputStream(src);
			out = fileSanitizer.newFileOutputStream(dst);

			// Transfer bytes from in to out
			int bytesRead = in.read(buf);
			// A read of 0 bytes also ends the loop; only -1 signals end of stream for a stream, so
			// a 0-length read would silently truncate the copy.
			while (bytesRead > 0) 
			{
				out.write(buf, 0, bytesRead);
				bytesRead = in.read(buf);
			}
		} 
		finally 
		{
			// The input is closed before the output; if in.close() throws, out is left open.
			if (in != null) 
			{
				in.close();
			}
			if (out != null) 
			{
				out.close();
			}
		}
	}

	/**
	 * Copy the contents of the "from" folder to the "to" folder.
	 */
	public static void copyFolder(File source, File destination) 
	throws IOException 
	{
		// A missing source is not a directory, so it falls through to copy(), and the resulting
		// exception is thrown to the caller.
		if (source.isDirectory()) 
		{
			if (!destination.exists()) 
			{
				destination.mkdirs();
			}

			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			// list() returns null when the source cannot be read, and the loop then throws
			// NullPointerException.
			String files[] = source.list();
			for (String file : files) 
			{
				File srcFile = fileSanitizer.newFileLogError(source, file);
				File destFile = fileSanitizer.newFileLogError(destination, file);
				// Recurses for every entry, so nested folders are recreated and plain files reach
				// the copy() branch.
				copyFolder(srcFile, destFile);
			}
		} 
		else 
		{
			try 
			{
				copy(source, destination);
			} 
			catch (Exception e) 
			{
				// A failure of a single file ends the copy, so the caller knows it is incomplete.
				throw e;
			}
		}
	}

	/**
	 * Copy the "from" file to the "to" file, deleting the original file
	 */
	public static void move(File src, File dst)
	throws IOException 
	{
		// An empty target file is created first, so a failed copy still leaves an empty
		// destination behind.
		if (!dst.exists()) 
		{
			dst.createNewFile();
		}
		final int DEFAULT_BYTE_BUFFER_SIZE = 65536;
		byte buf[] = new byte[DEFAULT_BYTE_BUFFER_SIZE];
		InputStream in = null;
		OutputStream out = null;

		try 
		{
			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			in = fileSanitizer.newFileInputStream(src);
			out = fileSanitizer.newFileOutputStream(dst);

			// Transfer bytes from in to out
			int bytesRead = in.read(buf);
			// Same 0-byte loop end as copy().
			while (bytesRead > 0) 
			{
				out.write(buf, 0, bytesRead);
				bytesRead = in.read(buf);
			}
		} 
		finally 
		{
			if (in != null) 
			{
				in.close();
			}
			if (out != null) 
			{
				out.close();
			}
		}

		// Now delete original
		if (!src.delete()) // delete returns false on failure
			throw new IOException("Unable to delete original file");
	}


	/**
	 * Read buffer contents into string
	 */
	public static String readIntoString (Reader r) 
	throws IOException 
	{
		StringWriter w = new StringWriter();
		final int bufSize = 500;
		char[] buf = new char[bufSize];
		// Reads in 500-char chunks until -1; the Reader is left open for the caller to close.
		int n = r.read(buf, 0, bufSize);
		while (n != -1) {
			w.write(buf, 0, n);
			n = r.read(buf, 0, bufSize);
		}
		return w.toString();
	}

	/*
	 * Read input stream into string
	 */
	public static String readIntoString(InputStream in) 
	throws IOException 
	{
		// Uses the platform default charset; the stream is not closed here.
		return readIntoString(new BufferedReader(new InputStreamReader(in)));
	}

	/*
	 * Read file into string
	 */
	public static String readIntoString(File f) 
	throws FileNotFoundException, IOException 
	{
		String result = null;
		Reader r = null;
		try 
		{
			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			// Closed in finally even when reading fails.
			r = fileSanitizer.newFileReader(f);
			result = readIntoString(r);
		} 
		finally 
		{
			if (r != null) 
			{
				r.close();
			}
		}
		return result;
	}

	/**
	 * Read the n-th word of the file.
	 */
	public static String readWord (Reader r, int n) 
	throws IOException 
	{
		// Skips n words first; n = 0 returns the first word. Returns "" as soon as input runs out,
		// e.g. n = 3 on a two-word file.
		for (int i = 0; i < n; i++) 
		{
			if (readWord(r).equals(""))
				return "";
		}
		return readWord(r);
	}
	/**
	 * Replaces any character that isn't valid in a file name with a given String
	 * @param path file path to check
	 * @param replaceWith character(s) to replace any invalid character with
	 * @return file path string with any invalid characters replaced with given string
	 */
	public static String replaceInvalidOSFileChars(String path, String replaceWith) 
	{
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		File f= fileSanitizer.newFileLogError(path);
		String dir= null;
		String filename= null;

		if (f!= null) 
		{
			dir= f.getParent();
			// Only the name part is cleaned, so separators in the directory stay. For example,
			// "a:b?.txt" with "_" gives "a_b_.txt".
			filename= f.getName().replaceAll("[:*?\"<>|]", replaceWith);
		}

		// Without a parent the bare cleaned name is returned; a null File yields null.
		return (!ObjectUtil.isEmpty(dir))? join(dir, filename):filename;
	}

	/**
	 * Read the next word of the file.
	 */
	public static String readWord (Reader r) 
	throws IOException 
	{
		int c = readWhiteSpace(r);
		if (c == -1) 
			return "";
		StringBuffer buf = new StringBuffer().append((char)c);
		// Stops at the first whitespace or end of input; the whitespace character that ended the
		// word is consumed.
		for (c = r.read(); c != -1 && ! Character.isWhitespace((char)c); c = r.read()) 
		{
			// Get next character
			buf.append((char)c);
		}
		return buf.toString();
	}

	/**
	 * Skip whitespace and return the next non-whitespace character.
	 */
	public static int readWhiteSpace (Reader r) 
	throws IOException 
	{
		// Returns -1 at end of input, otherwise the first non-whitespace character, which has
		// already been read from r.
		int result = -1;
		do 
		{
			result = r.read(); // Look ahead
		} 
		while (result != -1 && Character.isWhitespace((char)result));
		return result;
	}

	/**
	 * Find the directory that holds the jar or directory containing this class
	 * @param reference The well-formed class (!) about which the directory information is needed. If it has a declaring (enclosing) class, backtrack to the top. 
	 * @return This method returns either a folder or a jar file.
	 */
	public static File findClassDirectory (Class reference) 
	throws IOException 
	{
		File result = null;
		Class outer = reference.getDeclaringClass();
		// Inner classes should not be passed to this method.
		// But we can backtrack to the top-level class nonetheless.
		while (outer != null) 
		{
			reference = outer;
			outer = reference.getDeclaringClass();
		}
		String name = reference.getName();
		// The simple name plus ".class" is resolved relative to the class's own package, e.g.
		// "a.b.C" gives "C.class".
		String resource = name.substring(name.lastIndexOf(".")+1) + ".class";
		URL url = reference.getResource(resource);
		if (url != null) 
		{
			String protocol = url.getProtocol();
			String file = null;
			if (protocol.equals("file")) 
			{
				// The URL form keeps percent-escapes such as "%20", so paths with spaces arrive
				// escaped.
				file = url.getFile();
			} 
			else if (protocol.equals("jar")) 
			{
				JarURLConnection jc = ((JarURLConnection)url.openConnection());
				// For a jar URL the jar file itself is the result, not its folder.
				file = jc.getJarFile().getName();
			}
			if (! ObjectUtil.isEmpty(file)) 
			{
				FileSanitizer fileSanitizer = new FileSanitizerImpl(false);
				try 
				{
					result = fileSanitizer.newFileClassPath(file);
				} 
				catch (IOException ioe) 
				{
					// ignore
				}
			}
		}
		return result;
	}

	/**
	 * Get the java current directory.
	 * @return directory of the system property user.dir.
	 */
	public static File findCurrentDirectory() 
	{
		File result = null;
		String path = System.getProperty("user.dir");
		if (path != null) 
		{
			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			File file = fileSanitizer.newFileLogError(path);
			if(file != null)
				result = file.getAbsoluteFile();
		}
		return result;
	}

	/**
	 * Get the user home directory.
	 * @return directory of the system property user.home.
	 */
	public static File findUserHomeDirectory() 
	{
		File result = null;
		String path = System.getProperty("user.home");
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		// The property is not checked for null here, unlike findCurrentDirectory.
		result = fileSanitizer.newFileLogError(path);
		return result;
	}

	/**
	 * Find the canonical file of the file f or return the absolute file.
	 */
	public static File getCanonicalFile(File f) 
	{
		File result = null;
		try 
		{
			result = f.getCanonicalFile();
		} 
		catch (IOException ioe) 
		{
			LogHolder.debug("Error getting canonical file for ", f, ": ", ioe);
			// Falls back to the absolute form when canonical resolution fails, so the result is
			// never null for a non-null f.
			result = f.getAbsoluteFile();
		}
		return result;
	}

	/**
	 * Join str1 and str2, separated by the value of the File separator String.
	 */
	public static String join (String str1, String str2) 
	{
		return join(new String[] { str1, str2 });
	}

	/**
	 * Join str1, str2, and str3, separated by the value of the File separator String.
	 */
	public static String join (String str1, String str2, String str3) 
	{
		return join(new String[] { str1, str2, str3 });
	}

	/**
	 * Join str1, str2, str3 and str4, separated by the value of the File separator String.
	 */
	public static String join (String str1, String str2, String str3, String str4) 
	{
		return join(new String[] { str1, str2, str3, str4 });
	}

	/**
	 * Join str1, str2, str3, str4, and str5 separated by the value of the File separator String.
	 */
	public static String join (String str1, String str2, String str3, String str4, String str5) 
	{
		return join(new String[] { str1, str2, str3, str4, str5 });
	}

	/**
	 * Join the elements of str into a single String separated by the value of the File separator String.
	 */
	public static String join (String[] str) 
	{
		StringBuffer result = new StringBuffer();
		int n = str.length;
		if (n > 0) 
		{
			result.append(str[0]);
			for (int i=1; i<n; i++) 
			{
				// File.separator is inserted between elements only. For example, {"a","b"} gives
				// "a\b" on Windows; an empty array gives "".
				result.append(File.separator).append(str[i]);
			}
		}
		return result.toString();
	}

	/**
	 * Strip off the path and extension of the file and return it.
	 */
	public static String[] nameAndExtension (File f) 
	{
		// Passes the bare name, so the directory is dropped and only name and extension remain.
		return pathAndExtension(f.getName());
	}

	/**
	 * File path is constructed from given path.
	 * Strip off the extension of the file and return path.
	 */
	public static String[] nameAndExtension(String path) 
	{
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		File file = fileSanitizer.newFileLogError(path);
		return nameAndExtension(file);
	}

	/**
	 * Strip off the extension of the file and return the rest (including path)
	 */
	public static String[] pathAndExtension (File f) 
	{
		return pathAndExtension(f.getPath());
	}

	/**
	 * Strip off the extension of the String filename and return the rest (including path)
	 * All files of different forms go to this routine even giving absolute path of the file as it returns the file's name and extension.
	 */
	public static String[] pathAndExtension (String path) 
	{
		String[] result = { "", "" };  // default values are empty strings
		// The last dot counts, even one inside a directory name. For example, "dir.v1/file" gives
		// {"dir", "v1/file"}.
		int sep = path.lastIndexOf(EXTENSION_SEPARATOR);
		int start = sep + 1;
		if (start > 0) 
		{
			result[0] = path.substring(0, sep);
			// A trailing dot leaves the extension "", e.g. "a." gives {"a", ""}.
			if (start < path.length())
				result[1] = path.substring(start);
		} 
		else 
		{
			result[0] = path;
		}
		return result;
	}

	/**
	 * Return a pair (fileName, versionNum) based on the versioned file path
	 */
	public static Object[] pathAndVersion (String path) 
	{
		Object[] result = { path, null }; // default value when no version
		String[] parts = pathAndExtension(path);
		try 
		{
			// The path is only split when the extension parses as an integer, e.g. "model.3" gives
			// {"model", 3}; "a.txt" stays {"a.txt", null}.
			result[1] = new Integer(parts[1]);
			result[0] = parts[0];
		} 
		catch (NumberFormatException nfe) 
		{
			// ignore
		}
		return result;
	}

	/**
	 * Strip off the device and return the device and the path (both strings) in an array of String elements (device at position 0, path at position 1) 
	 */
	public static String[] deviceAndPath (File f) 
	{
		return deviceAndPath(f.getPath());
	}

	/**
	 * Strip off the device and return the device and the path (both strings) in an array of String elements (device at position 0, path at position 1) 
	 */
	public static String[] deviceAndPath (String path) 
	{
		String[] result = { "", "" };
		if (isWindows()) 
		{
			int devIndex = path.indexOf(":"); // location of device
			int sepIndex = path.indexOf("\\"); // location of separator
			// Is there a device? 
			if (devIndex != -1 && (sepIndex == -1 || devIndex < sepIndex)) 
			{
				// Yes, extract device
				result[0] = path.substring(0, devIndex);
				int nextIndex = devIndex + 1;
				if (nextIndex < path.length()) 
				{
					path = path.substring(nextIndex);
				} else 
				{
					path = "";
				}
			}
		}
		result[1] = path;
		return result;
	}

	/**
	 * Create a File with an "original" name; without running a risk of overwriting an existing file.
	 * Returns null if no free name was found.
	 */
	public static File newName (String path, String suffix) 
	{
		final int MAX_NUM_FILES = 10000;
		File result = null;
		String ext = suffix;
		FileSanitizer fileSanitizer = new FileSanitizerImpl();

		// With no suffix, names run ".0", ".1", and so on; otherwise the first try is path+suffix,
		// then suffix+"1".
		if (ObjectUtil.isEmpty(suffix)) 
		{
			suffix = EXTENSION_SEPARATOR;
			ext = suffix + "0";
		}

		for (int i=0; i < MAX_NUM_FILES; i++) 
		{
			result = fileSanitizer.newFileLogError(path + ext);
			// The check and the later create are not atomic, so another process can take the name
			// in between.
			if (! result.exists()) 
			{
				return result;
			}
			else 
			{
				ext = suffix + (i+1);
			}
		}

		return null;
	}

	/**
	 * Create a directory with an "original" name; without running a risk of overwriting an existing directory. The end result is an empty and usable folder.
	 */
	public static File createTempDirectory() 
	{
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		File d = fileSanitizer.newFileLogError(getTemporaryDirectory(), "tmp");
		return createTempDirectory(d.getAbsolutePath(), null /* no suffix */);
	}

	/**
	 * Create a directory with an "original" name; without running a risk of overwriting an existing directory. The end result is an empty and usable folder.
	 */
	public static File createTempDirectory(String path, String suffix) 
	{
		File result = newName(path, suffix);
		if (result != null) 
		{
			// mkdir also fails if the name was taken after newName checked it; null is then
			// returned.
			if (! result.mkdir()) // create directory
				result = null; // ...or provide null result
		}
		return result;
	}

	/**
	 * Return true only if the path separator is the Windows "\"
	 */
	public static boolean isWindows () 
	{
		return File.separator.equals("\\");
	}

	/**
	 * Return true only if the first word of the file contains an XML declaration
	 */
	public static boolean isXMLFile(File f)
	throws FileNotFoundException, IOException 
	{

		boolean result = false;
		Reader r = new FileReader(f);
		try 
		{
			// Only the first whitespace-delimited word is checked, so a BOM or leading text hides
			// the declaration.
			String tag = readWord(r,0);
			if (tag.contains("<?xml") || tag.contains("<?XML"))
				result = true;
		} 
		finally 
		{
			r.close();
		}
		return result;
	}

	/**
	 * Set file permission for Unix & Linux systems.
	 * @param f UNIX/LINUX binary file
	 * @return  Returns true if set permission;otherwise returns false
	 */
	public static boolean setExecutable(File f) 
	{
		boolean result = false;

		if(FileUtil.isWindows()) 
		{
			// Windows has no execute bit to set, so this is reported as success.
			result = true;
		} 
		else 
		{
			try 
			{
				String[] command = { "chmod", "u+x", f.getAbsolutePath() };
				Process p = Runtime.getRuntime().exec(command);
				if (p.waitFor() == 0) 
				{
					result = true;
				} 
			}
			catch(Exception e){}
		}

		return result;
	}

	/**
	 * Wait the given number of seconds for the file to appear.
	 */
	public static boolean wait (File f, int seconds) throws InterruptedException {
		if (f.exists()) 
		{
			return true;
		} 
		else 
		{
			// Polls once a second, so the total wait can exceed `seconds` by up to one interval.
			for (int i=0; i<seconds; i++) 
			{
				Thread.sleep(1000);
				if (f.exists()) 
				{
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Check for writability of file f.
	 */

	public static boolean canWrite (File f) 
	{
		boolean result = false;

		if (f.isDirectory()) 
		{
			// Check by creating a temporary file in the directory.
			try 
			{
				// A real create is used because File.canWrite on directories is unreliable on some
				// platforms.
				File tmp = File.createTempFile("txd", ".txt", f);
				// Got here -> writable.
				result = true;
				tmp.delete();
			} 
			catch (IOException e) 
			{
				result = false;
			}
		} 
		else 
		{
			result = f.canWrite();
		}

		return result;
	}

	/**
	 * Empties dir recursively and deletes dir itself only when delete is true. Only direct
	 * children that fail are added to failedFiles. Returns the result of deleting dir, or true
	 * when delete is false.
	 */
	public static boolean clearDirectory (File dir, ArrayList<File> failedFiles, boolean delete) 
	{
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		File fileForDelete = null;

		if ( dir == null || ! dir.isDirectory() ) 
		{
		} 
		else 
		{
			String[] children = dir.list();
			for ( int i = 0; i < children.length; i++ ) 
			{
				fileForDelete = fileSanitizer.newFileLogError(dir, children[i]);
				if (fileForDelete != null) 
				{
					// Plain files pass through as non-directories and are deleted by the final
					// line of the recursive call.
					boolean success = clearDirectory(fileForDelete, null, true);
					if (!success && failedFiles != null) 
					{
						failedFiles.add(fileForDelete);
					}
				}
			}
		}

		// The directory is now empty so delete it
		return delete && dir != null? dir.delete(): true;
	}

	public static boolean deleteDir(File dir)
	{
		boolean result = false;

		if (dir != null) 
		{
			if (dir.isDirectory()) 
			{
				FileSanitizer fileSanitizer = new FileSanitizerImpl();
				String[] children = dir.list();
				// list() can return null on I/O error, which throws here.
				for (int i = 0; i < children.length; i++) 
				{
					boolean success = deleteDir(fileSanitizer.newFileLogError(dir, children[i]));
					if (!success) 
					{
						// Stops at the first failure, so later children stay.
						return false;
					}
				}
			}
			// The directory is now empty so delete it
			result = dir.delete();
		}

		return result;
	}


	/**
	 * @return the unique temp folder for the cache manager
	 */
	public static File getCacheManagerTempFolder(){
		File result = null;
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		File temp = fileSanitizer.newFileLogError(getTemporaryDirectory(), "tcm");
		if (temp!= null && temp.exists()){
			result = temp;
		}
		else{
			// temp is dereferenced here even when it is null.
			if (temp.mkdir()){
				result = temp;
			}
		}

		return result;
	}


	/**
	 * get a temporary directory, getProperty("java.io.tmpdir") is used to find the default temporary directory supplied by the OS 
	 */
	public static File getTemporaryDirectory(){
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		return fileSanitizer.newFileLogError(System.getProperty("java.io.tmpdir"));
	}


	public static boolean fileExists(String path)
	{
		boolean result = false;

		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		File file = fileSanitizer.newFileLogError(path);

		if(file != null)
		{
			result = file.exists();
		}

		return result;
	}

	public static String getFileNameWithLowerCaseExtension(String fileName)
	{
		String extension = null;
		if (!ObjectUtil.isEmpty(fileName))
		{
			int indexOfSeparator = fileName.lastIndexOf(FileUtil.EXTENSION_SEPARATOR);
			if (indexOfSeparator != -1)
			{
				// Only the extension is lower-cased, e.g. "A.TXT" gives "A.txt".
				extension = fileName.substring(indexOfSeparator + 1, fileName.length());
				String fileNameNoExt = fileName.substring(0, indexOfSeparator);
				extension = extension.toLowerCase();
				fileName = fileNameNoExt + FileUtil.EXTENSION_SEPARATOR + extension;
			}
		}
		return fileName;
	}
	/**
	 * Used to check if a directory name is a valid Windows name
	 */
	public static boolean isValidWindowsDirectoryName(String directoryName) 
	{
		boolean result = true;
		if (!directoryName.isEmpty()) 
		{
			for (char invalidCharacter : INVALID_WINDOWS_CHARACTER_STRING.toCharArray()) 
			{
				// Every character of INVALID_WINDOWS_CHARACTER_STRING is tested, including the
				// dot.
				if (directoryName.contains(""+invalidCharacter)) 
				{
					result = false;
					break;
				}
			}
		} 
		else 
		{
			result = false;
		}
		return result;
	}

	/**
	 * Used to check if a directory path is a valid Windows path to a directory
	 */
	public static boolean isValidWindowsDirectoryPath(String directoryPath) 
	{
		boolean result = true;
		try 
		{
			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			File file= fileSanitizer.newFileLogError(directoryPath);
			if (file!= null) 
			{
				// Called only for the InvalidPathException it may throw; the result is unused.
				Paths.get(directoryPath);
			} 
			else 
			{
				result = false;
			}
		} 
		catch (InvalidPathException exception) 
		{
			result = false;
		}
		return result;			
	}

	/**
	 * These are files that contain a model name
	 * The goal is to build a map where the key is the name of a model. The value is the list of files for that model
	 * 
	 * The trick is that we need to look at the short file name and pull the name of the model from it:
	 * extensions are stripped, a "_LOG" suffix of text or XML log files is removed, and so is the backup file prefix.
	 */
	public static void identifyRelatedFilesInDirectory(HashMap<String, ArrayList<String>> modelFileMap, File directory) 
	{
		File[] fileNames = directory.listFiles();

		String[] modelNameExtn = null;
		String modelName = null;

		for (File fileName : fileNames) 
		{
			int index2 = -1;
			//skip any sub-directories
			if (fileName.isDirectory()) 
			{
				continue;
			}
			// Names are upper-cased, so the map keys are upper case.
			modelNameExtn = nameAndExtension(fileName.getName().toUpperCase());
			modelName = modelNameExtn[0];

			//if there is still a period, strip one more extension
			if (modelName.contains("."))
			{
				modelNameExtn = nameAndExtension(modelName);
				modelName = modelNameExtn[0];
			}

			if (modelName.endsWith("_LOG")) 
			{
				String extn = modelNameExtn[1];
				try 
				{
					// Compares against the upper-cased extension while ignoring case. isXMLFile
					// reads the file itself.
					if ("txt".equalsIgnoreCase(extn) || isXMLFile(fileName)) 
					{
						index2 = modelName.indexOf("_LOG");
						modelName = modelName.substring(0, index2);
					}
				} 
				catch (Exception e) 
				{
					LogHolder.log(Log.ERROR, e);
				}
			}
			if (modelName.startsWith(FileUtil.BACKUP_FILE_START_STRING)) 
			{
				// Drops the two characters of "~$".
				modelName = modelName.substring(2);
			}

			ArrayList list = (ArrayList) modelFileMap.get(modelName);
			if (list == null) 
			{
				list = new ArrayList();
			}
			list.add(fileName.getPath());
			modelFileMap.put(modelName, list);
		}
	}


	/**
	 * Identify the creation time of a file; null if the attributes cannot be read
	 */
	public static FileTime getCreationTime(File file) 
	{
		FileTime result = null;
		Path p = Paths.get(file.getAbsolutePath());
		try 
		{
			BasicFileAttributeView view = Files.getFileAttributeView(p, BasicFileAttributeView.class);
			BasicFileAttributes attributes = view.readAttributes();
			result = attributes.creationTime();
		} 
		catch (IOException e) 
		{
		}
		return result;
	}


	/**
	 * returns the type of the given file, or an empty string when no file type is found.
	 */
	public static String getFileType(File f) 
	{
		return getFileType(f.getPath());
	}

	/**
	 * returns the type of the given file, or an empty string when no file type is found.
	 * A trailing numeric version is ignored.
	 */
	public static String getFileType(String fileName) 
	{
		String fileType = null;

		Object[] pathAndVersionResult = pathAndVersion(fileName);
		String path = (String) pathAndVersionResult[0];
		String[] pathAndExt = pathAndExtension(path);
		fileType = pathAndExt[1];

		return fileType;
	}

	/**
	 * Joins the directory path and the file extension
	 * @param path - e.g. C:\mydir
	 * @param extension - e.g. zip
	 * @return string
	 */
	public static String joinPathAndExt(String path, String extension)
	{
		return path + EXTENSION_SEPARATOR + extension;
	}
	
	public static String[] getFileNamesFromDirectoryWithoutBackupFiles(File directory)
	{
		String[] fileNames = directory.list(new FilenameFilter() 
		{
            @Override
            public boolean accept(File dir, String name) 
            {
            	boolean result = true;
            	FileSanitizer fileSanitizer = new FileSanitizerImpl();
            	File directory = fileSanitizer.newFileLogError(dir, name);
            	// Without brackets this reads as (directory and isDirectory) or backup, so backup
            	// names are always excluded.
            	if (directory != null && directory.isDirectory() || name.startsWith(BACKUP_FILE_START_STRING)) 
            	{
                    result = false;
                }
            	return result;
            }
        });
		return fileNames;
	}
	
	public static File[] getFilesFromDirectoryWithoutBackupFiles(File directory) 
	{
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
        File[] directoryFiles = directory.listFiles(new FilenameFilter() 
        {
            @Override
            public boolean accept(File dir, String name) 
            {
            	boolean result = true;
            	File directory = fileSanitizer.newFileLogError(dir, name);
            	if (directory != null && directory.isDirectory() || name.startsWith(BACKUP_FILE_START_STRING)) 
            	{
                    result = false;
                }
            	return result;
            }
        });
      
        return directoryFiles;
    }

}
