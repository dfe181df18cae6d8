/*
 * Builds File objects, streams, readers, writers and random-access files from caller paths, but
 * only after the path passes Sanitizer. Each factory method tries three checks in a fixed order:
 * plain sanitizePath, then sanitizePathWithWhitelist against the directory white list, then
 * sanitizePathWithWhitelist against the extension white list. The first check that succeeds
 * supplies the path that is opened. If all three fail, the method throws IOException, except the
 * LogError variants, which return null. The two white lists are static, so they are shared by
 * every instance, and any directory added through newFileAllowedAnyPath, newFileClassPath or
 * addFileToWhiteList widens the second check for all later calls in every instance.
 */
package com.solneno.util;

import com.teamcenter.utility.SanitizationException;
import com.teamcenter.utility.Sanitizer;
import com.veracode.annotation.FilePathCleanser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation to sanitize file path to prevent path manipulation, and create the file based on the OS.
 * 
 */
public class FileSanitizerImpl implements FileSanitizer
{
    /** Used to determine if some information should be logged */
    private boolean _loggingEnabled = true;
    /** Whether the static white lists have already been filled */
    private static boolean _whiteListLoaded = false;
    
    /**
     * Labels the kind of object being created; it is used only to build log text and never changes
     * which path is opened.
     */
    private enum _FileCreationType
    {
        File,
        FileInputStream,
        FileOutputStream,
        FileReader,
        RandomAccessFile
    }
    
    /**
     * Chooses which message logging writes: the Created and Sanitized* values give an "Able to
     * create" line, and every other value except IsPath gives an "Unable to create" line with the
     * exception attached.
     */
    private enum _OperationType
    {
        IsPath,
        Created,
        SanitizedPath,
        FailedSanitizedPath,
        SanitizedPathWithWhiteList,
        FailedSanitizedPathWithWhiteList,
        SanitizedPathWithWhiteListExtension,
        FailedSanitizedPathWithWhiteListExtension,
        FileNotFoundException
    }
    
    /**
     * Directory prefixes passed as the first white list to sanitizePathWithWhitelist; it is filled
     * once by initializer and only grows afterwards, and contains() checks keep duplicates out on
     * later additions.
     */
    private static List<String> _whiteListDir = new ArrayList<String>();
    /**
     * Extensions written without a leading dot, passed as the second white list to
     * sanitizePathWithWhitelist in the last fallback check.
     */
    private static List<String> _whiteListExtension = new ArrayList<String>();
    
    /**
     * Constructor
     */
    public FileSanitizerImpl()
    {
        // Fills the shared white lists on first use, so they are ready before any factory method
        // runs.
        initializer();
    }
    
    /**
     * Constructor
     * 
     * @param loggingEnabled Used to determine if some information should be logged
     */
    public FileSanitizerImpl(boolean loggingEnabled)
    {
        // The white lists are filled before the flag is stored; initializer writes no log lines,
        // so the order has no effect on logging.
        initializer();
        _loggingEnabled = loggingEnabled;
    }
    
    /**
     * Runs at most once per class load because of _whiteListLoaded, even though every constructor
     * calls it.
     */
    private static void initializer()
    {
        if (!_whiteListLoaded) {
            // Each source is added only if its value is non-empty, so on a platform where
            // LOCALAPPDATA or APPDATA is not set, those entries are skipped instead of adding null
            // or empty prefixes.
            String inputStr = System.getProperty("java.io.tmpdir");
            if (!ObjectUtil.isEmpty(inputStr)) {
                _whiteListDir.add(inputStr);
            }
            
            inputStr = System.getenv("LOCALAPPDATA"); // Mainly on Windows OS
            if (!ObjectUtil.isEmpty(inputStr)) {
                _whiteListDir.add(inputStr);
            }
            
            inputStr = System.getenv("APPDATA"); // Mainly on Windows OS
            if (!ObjectUtil.isEmpty(inputStr)) {
                _whiteListDir.add(inputStr);
            }
            
            inputStr = System.getProperty("user.home");
            if (!ObjectUtil.isEmpty(inputStr)) {
                _whiteListDir.add(inputStr);
            }
            
            inputStr = System.getProperty("user.dir");
            if (!ObjectUtil.isEmpty(inputStr)) {
                _whiteListDir.add(inputStr);
            }
            
            _whiteListExtension.add("dtd");
            _whiteListExtension.add("htm");
            _whiteListExtension.add("html");
            _whiteListExtension.add("log");
            _whiteListExtension.add("plmxml");
            _whiteListExtension.add("properties");
            _whiteListExtension.add("session");
            _whiteListExtension.add("txr");
            _whiteListExtension.add("txt");
            _whiteListExtension.add("xml");
            _whiteListExtension.add("dat");
            _whiteListExtension.add("tmp");
            _whiteListExtension.add("sldasm");
            _whiteListExtension.add("sldprt");
            _whiteListExtension.add("slddrw");
            _whiteListExtension.add("sldtbx");
            _whiteListExtension.add("sldlfp");
            _whiteListExtension.add("asmdot");
            _whiteListExtension.add("prtdot");
            _whiteListExtension.add("drwdot");
            _whiteListExtension.add("asm");
            _whiteListExtension.add("prt");
            _whiteListExtension.add("drw");
            _whiteListExtension.add("frm");
            _whiteListExtension.add("sec");
            _whiteListExtension.add("lay");
            _whiteListExtension.add("dgm");
            _whiteListExtension.add("mfg");
            _whiteListExtension.add("mrk");
            _whiteListExtension.add("rep");
            _whiteListExtension.add("gph");
            _whiteListExtension.add("cem");
            _whiteListExtension.add("jt");
            _whiteListExtension.add("pdf");
            _whiteListExtension.add("cgm");
            _whiteListExtension.add("dxf");
            _whiteListExtension.add("tif");
            _whiteListExtension.add("tiff");
            _whiteListExtension.add("stp");
            _whiteListExtension.add("step");
            _whiteListExtension.add("stl");
            _whiteListExtension.add("igs");
            _whiteListExtension.add("iges");
            _whiteListExtension.add("bmp");
            _whiteListExtension.add("gif");
            _whiteListExtension.add("jpeg");
            _whiteListExtension.add("jpg");
            _whiteListExtension.add("png");
            _whiteListExtension.add("ps");
            _whiteListExtension.add("ico");
            // The flag is set only after both lists are filled, so a later constructor call skips
            // straight past the block.
            _whiteListLoaded = true;
        }
    }
    
    @FilePathCleanser
    @Override
    public File newFile(String path) throws IOException
    {
        // Delegates to the three-step check with throwException true, so a path that fails every
        // check produces an IOException, while an empty path returns null.
        return newFile(path, true);
    }
    
    @FilePathCleanser
    @Override
    public File newFileLogError(String path)
    {
        // Same checks as newFile(String) but with throwException false: a rejected or empty path
        // yields null, and failures are still written by logging when logging is enabled.
        File result = null;
        try {
            result = newFile(path, false);
        } catch (IOException e) {
            // Do nothing
        }
        return result;
    }
    
    @FilePathCleanser
    @Override
    public File newFile(String path1, String path2) throws IOException
    {
        File result = null;
        
        // The parent is resolved through the full three-step check first; if it is empty or
        // rejected, path2 is never examined and the method returns null or throws from this call.
        File file = newFile(path1, true);
        
        if (file != null) {
            // path2 then goes through its own check as a child of the resolved parent, so both
            // parts must pass separately.
            result = newFile(file, path2, true);
        }
        
        return result;
    }
    
    @FilePathCleanser
    @Override
    public File newFileLogError(String path1, String path2)
    {
        File result = null;
        
        // Each of the two steps swallows its own IOException, so a failed parent gives null
        // without trying the child.
        File file = null;
        try {
            file = newFile(path1, false);
        } catch (IOException e1) {
            // Do nothing
        }
        
        if (file != null) {
            try {
                result = newFile(file, path2, false);
            } catch (IOException e2) {
                // Do nothing
            }
        }
        
        return result;
    }
    
    /**
     * Shared by the public newFile and newFileLogError overloads; throwException decides whether a
     * path rejected by all three checks ends in an IOException or in a null result.
     */
    private File newFile(String path, boolean throwException) throws IOException
    {
        File result = null;
        
        // Empty input skips all checks and returns null with nothing logged.
        if (!ObjectUtil.isEmpty(path)) {
            // Plain sanitization first, then the white list directories, then the white list extensions
            try {
                // First check: Sanitizer alone decides; on success the returned string, not the
                // raw input, is used to build the File.
                result = new File(Sanitizer.sanitizePath(path));
                
                logging(9999, _OperationType.Created, _FileCreationType.File, path, null);
            } catch (SanitizationException e) {
                logging(9999, _OperationType.FailedSanitizedPath, _FileCreationType.File, path, e);
                try {
                    // Second check: passing the directory list with a null extension list means
                    // only the directory prefixes are considered.
                    result = new File(Sanitizer.sanitizePathWithWhitelist(_whiteListDir, null, path));
                    
                    logging(9999, _OperationType.SanitizedPathWithWhiteList, _FileCreationType.File, path, null);
                } catch (SanitizationException e2) {
                    logging(9999, _OperationType.FailedSanitizedPathWithWhiteList, _FileCreationType.File, path, e2);
                    try {
                        // Third check: a null directory list with the extension list, so a path
                        // outside every listed directory can still pass on its extension, for
                        // example a name ending in xml or pdf.
                        result = new File(Sanitizer.sanitizePathWithWhitelist(null, _whiteListExtension, path));
                        
                        logging(9999, _OperationType.SanitizedPathWithWhiteListExtension, _FileCreationType.File, path, null);
                    } catch (SanitizationException e3) {
                        logging(0, _OperationType.FailedSanitizedPathWithWhiteListExtension, _FileCreationType.File,
                                path, e);
                        if (throwException) {
                            throw new IOException("Unable to create the File with path: " + path, e3);
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    @FilePathCleanser
    @Override
    public File newFile(File file, String path) throws IOException
    {
        return newFile(file, path, true);
    }
    
    @FilePathCleanser
    @Override
    public File newFileLogError(File file, String path)
    {
        File result = null;
        try {
            result = newFile(file, path, false);
        } catch (IOException e) {
            // Do nothing
        }
        return result;
    }
    
    /**
     * Same three-step order as newFile(String, boolean), but each sanitized string is used as a
     * child of the given parent File; a null parent or an empty child returns null without any
     * check.
     */
    private File newFile(File file, String path, boolean throwException) throws IOException
    {
        File result = null;
        
        if (file != null && !ObjectUtil.isEmpty(path)) {
            try {
                // Only the child string is sanitized; the parent File is used as given.
                result = new File(file, Sanitizer.sanitizePath(path));
                
                logging(9999, _OperationType.Created, _FileCreationType.File, path, null);
            } catch (SanitizationException e) {
                logging(0, _OperationType.FailedSanitizedPath, _FileCreationType.File, path, e);
                try {
                    result = new File(file, Sanitizer.sanitizePathWithWhitelist(_whiteListDir, null, path));
                    
                    logging(9999, _OperationType.SanitizedPathWithWhiteList, _FileCreationType.File, path, null);
                } catch (SanitizationException e2) {
                    logging(9999, _OperationType.FailedSanitizedPathWithWhiteList, _FileCreationType.File, path, e2);
                    try {
                        result = new File(file, Sanitizer.sanitizePathWithWhitelist(null, _whiteListExtension, path));
                        
                        logging(9999, _OperationType.SanitizedPathWithWhiteListExtension, _FileCreationType.File, path, null);
                    } catch (SanitizationException e3) {
                        logging(0, _OperationType.FailedSanitizedPathWithWhiteListExtension, _FileCreationType.File,
                                path, e3);
                        if (throwException) {
                            throw new IOException("Unable to create the File with path: " + path, e3);
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    @FilePathCleanser
    @Override
    public FileInputStream newFileInputStream(String path) throws IOException
    {
        FileInputStream result = null;
        
        // An empty path returns null; there is no variant of this method that returns null for a
        // rejected path, as the last step always throws.
        if (!ObjectUtil.isEmpty(path)) {
            try {
                // Only SanitizationException moves on to the next check; a FileNotFoundException
                // from opening the stream is not caught here and reaches the caller directly.
                result = new FileInputStream(Sanitizer.sanitizePath(path));
                
                logging(9999, _OperationType.Created, _FileCreationType.FileInputStream, path, null);
            } catch (SanitizationException e) {
                logging(9999, _OperationType.FailedSanitizedPath, _FileCreationType.File, path, e);
                try {
                    result = new FileInputStream(Sanitizer.sanitizePathWithWhitelist(_whiteListDir, null, path));
                    
                    logging(9999, _OperationType.SanitizedPathWithWhiteList, _FileCreationType.FileInputStream, path, null);
                } catch (SanitizationException e2) {
                    logging(9999, _OperationType.FailedSanitizedPathWithWhiteList, _FileCreationType.FileInputStream, path, e2);
                    try {
                        result = new FileInputStream(Sanitizer.sanitizePathWithWhitelist(null, _whiteListExtension, path));
                        
                        logging(9999, _OperationType.SanitizedPathWithWhiteListExtension, _FileCreationType.FileInputStream, path, null);
                    } catch (SanitizationException e3) {
                        logging(0, _OperationType.FailedSanitizedPathWithWhiteListExtension, _FileCreationType.File,
                                path, e);
                        // Always throws after the third check fails; the cause chained is the
                        // exception from the extension check.
                        throw new IOException("Unable to create the FileInputStream with path: " + path, e3);
                    }
                }
            }
        }
        
        return result;
    }
    
    @FilePathCleanser
    @Override
    public FileInputStream newFileInputStream(File file) throws IOException
    {
        // Delegates through getPath, so a File object passes the same three checks as a string
        // path; a null file returns null.
        FileInputStream result = null;
        
        if (file != null) {
            String path = file.getPath();
            
            result = newFileInputStream(path);
        }
        
        return result;
    }
    
    @FilePathCleanser
    @Override
    public FileOutputStream newFileOutputStream(String path) throws IOException
    {
        // Same order of checks as newFileInputStream(String); opening the stream creates or
        // truncates the target as FileOutputStream normally does.
        FileOutputStream result = null;
        
        if (!ObjectUtil.isEmpty(path)) {
            try {
                result = new FileOutputStream(Sanitizer.sanitizePath(path));
                
                logging(9999, _OperationType.Created, _FileCreationType.FileOutputStream, path, null);
            } catch (SanitizationException e) {
                logging(9999, _OperationType.FailedSanitizedPath, _FileCreationType.File, path, e);
                try {
                    result = new FileOutputStream(Sanitizer.sanitizePathWithWhitelist(_whiteListDir, null, path));
                    
                    logging(9999, _OperationType.SanitizedPathWithWhiteList, _FileCreationType.FileOutputStream, path, null);
                } catch (SanitizationException e2) {
                    logging(9999, _OperationType.FailedSanitizedPathWithWhiteList, _FileCreationType.FileOutputStream, path, e);
                    try {
                        result = new FileOutputStream(Sanitizer.sanitizePathWithWhitelist(null, _whiteListExtension, path));
                        
                        logging(9999, _OperationType.SanitizedPathWithWhiteListExtension, _FileCreationType.FileOutputStream, path, null);
                    } catch (SanitizationException e3) {
                        logging(0, _OperationType.FailedSanitizedPathWithWhiteListExtension, _FileCreationType.FileInputStream,
                                path, e);
                        throw new IOException("Unable to create the FileOutputStream with path: " + path, e);
                    }
                }
            }
        }
        
        return result;
    }
    
    @FilePathCleanser
    @Override
    public FileOutputStream newFileOutputStream(File file) throws IOException
    {
        // A null file returns null; otherwise the File's path string runs through the full check
        // chain.
        FileOutputStream result = null;
        
        if (file != null) {
            String path = file.getPath();
            
            result = newFileOutputStream(path);
        }
        
        return result;
    }
    
    @FilePathCleanser
    @Override
    public FileOutputStream newFileOutputStream(String path, boolean append) throws IOException
    {
        FileOutputStream result = null;
        
        if (!ObjectUtil.isEmpty(path)) {
            try {
                // The append flag is passed unchanged to every attempt, so a fallback check opens
                // the file in the same mode as the first.
                result = new FileOutputStream(Sanitizer.sanitizePath(path), append);
                
                logging(9999, _OperationType.Created, _FileCreationType.FileOutputStream, path, null);
            } catch (SanitizationException e) {
                logging(9999, _OperationType.FailedSanitizedPath, _FileCreationType.File, path, e);
                try {
                    result = new FileOutputStream(Sanitizer.sanitizePathWithWhitelist(_whiteListDir, null, path), append);
                    
                    logging(9999, _OperationType.SanitizedPathWithWhiteList, _FileCreationType.FileOutputStream, path, null);
                } catch (SanitizationException e2) {
                    logging(9999, _OperationType.FailedSanitizedPathWithWhiteList, _FileCreationType.FileOutputStream, path, e);
                    try {
                        result = new FileOutputStream(Sanitizer.sanitizePathWithWhitelist(null, _whiteListExtension, path), append);
                        
                        logging(9999, _OperationType.SanitizedPathWithWhiteListExtension, _FileCreationType.FileOutputStream, path, null);
                    } catch (SanitizationException e3) {
                        logging(0, _OperationType.FailedSanitizedPathWithWhiteListExtension, _FileCreationType.FileInputStream,
                                path, e);
                        throw new IOException("Unable to create the FileOutputStream with path: " + path, e);
                    }
                }
            }
        }
        
        return result;
    }
    
    @FilePathCleanser
    @Override
    public FileReader newFileReader(String path) throws IOException
    {
        FileReader result = null;
        
        // An empty path returns null without opening anything.
        if (!ObjectUtil.isEmpty(path)) {
            try {
                // A FileNotFoundException here is caught by the handler below, logged, and the
                // method returns null instead of throwing; the fallback attempts further down have
                // no such handler, so there the same exception propagates.
                result = new FileReader(Sanitizer.sanitizePath(path));
                
                logging(9999, _OperationType.Created, _FileCreationType.FileReader, path, null);
            } catch (FileNotFoundException e) {
                logging(0, _OperationType.FileNotFoundException, _FileCreationType.File, path, e);
            } catch (SanitizationException e) {
                logging(9999, _OperationType.FailedSanitizedPath, _FileCreationType.File, path, e);
                try {
                    result = new FileReader(Sanitizer.sanitizePathWithWhitelist(_whiteListDir, null, path));
                    
                    logging(9999, _OperationType.SanitizedPathWithWhiteList, _FileCreationType.FileReader, path, null);
                } catch (SanitizationException e2) {
                    logging(9999, _OperationType.FailedSanitizedPathWithWhiteList, _FileCreationType.FileReader, path, e2);
                    try {
                        result = new FileReader(Sanitizer.sanitizePathWithWhitelist(null, _whiteListExtension, path));
                        
                        logging(9999, _OperationType.SanitizedPathWithWhiteListExtension, _FileCreationType.FileReader, path, null);
                    } catch (SanitizationException e3) {
                        logging(0, _OperationType.FailedSanitizedPathWithWhiteListExtension, _FileCreationType.File,
                                path, e3);
                        throw new IOException("Unable FileReader with path: " + path, e3);
                    }
                }
            }
        }
        
        return result;
    }
    
    @FilePathCleanser
    @Override
    public FileReader newFileReader(File file) throws IOException
    {
        // A null file returns null; otherwise the path string goes through newFileReader(String),
        // including its null result for a missing file on the first check.
        FileReader result = null;
        
        if (file != null) {
            String path = file.getPath();
            
            result = newFileReader(path);
        }
        
        return result;
    }
    
    @FilePathCleanser
    @Override
    public FileWriter newFileWriter(String path, boolean append) throws IOException
    {
        FileWriter result = null;
        
        if (!ObjectUtil.isEmpty(path)) {
            try {
                // As in newFileReader, a FileNotFoundException from this first attempt yields a
                // null result, while one raised in either fallback attempt reaches the caller.
                result = new FileWriter(Sanitizer.sanitizePath(path), append);
                
                logging(9999, _OperationType.Created, _FileCreationType.FileReader, path, null);
            } catch (FileNotFoundException e) {
                logging(0, _OperationType.FileNotFoundException, _FileCreationType.File, path, e);
            } catch (SanitizationException e) {
                logging(9999, _OperationType.FailedSanitizedPath, _FileCreationType.File, path, e);
                try {
                    result = new FileWriter(Sanitizer.sanitizePathWithWhitelist(_whiteListDir, null, path), append);
                    
                    logging(9999, _OperationType.SanitizedPathWithWhiteList, _FileCreationType.FileReader, path, null);
                } catch (SanitizationException e2) {
                    logging(9999, _OperationType.FailedSanitizedPathWithWhiteList, _FileCreationType.FileReader, path, e2);
                    try {
                        result = new FileWriter(Sanitizer.sanitizePathWithWhitelist(null, _whiteListExtension, path), append);
                        
                        logging(9999, _OperationType.SanitizedPathWithWhiteListExtension, _FileCreationType.FileReader, path, null);
                    } catch (SanitizationException e3) {
                        logging(0, _OperationType.FailedSanitizedPathWithWhiteListExtension, _FileCreationType.File,
                                path, e3);
                        throw new IOException("Unable FileReader with path: " + path, e3);
                    }
                }
            }
        }
        
        return result;
    }
    
    @FilePathCleanser
    @Override
    public RandomAccessFile newRandomAccessFile(String path, String mode) throws IOException
    {
        RandomAccessFile result = null;
        
        if (!ObjectUtil.isEmpty(path)) {
            try {
                // The mode string is handed to RandomAccessFile unchanged on every attempt; an
                // invalid mode is rejected by RandomAccessFile itself, not by the sanitizer.
                result = new RandomAccessFile(Sanitizer.sanitizePath(path), mode);
                
                logging(9999, _OperationType.Created, _FileCreationType.RandomAccessFile, path, null);
            } catch (SanitizationException e) {
                logging(9999, _OperationType.FailedSanitizedPath, _FileCreationType.File, path, e);
                try {
                    result = new RandomAccessFile(Sanitizer.sanitizePathWithWhitelist(_whiteListDir, null, path), mode);
                    
                    logging(9999, _OperationType.SanitizedPathWithWhiteList, _FileCreationType.RandomAccessFile, path, null);
                } catch (SanitizationException e2) {
                    logging(9999, _OperationType.FailedSanitizedPathWithWhiteList, _FileCreationType.RandomAccessFile, path, e2);
                    try {
                        result = new RandomAccessFile(Sanitizer.sanitizePathWithWhitelist(null, _whiteListExtension, path), mode);
                        
                        logging(9999, _OperationType.SanitizedPathWithWhiteListExtension, _FileCreationType.RandomAccessFile, path, null);
                    } catch (SanitizationException e3) {
                        logging(0, _OperationType.FailedSanitizedPathWithWhiteListExtension, _FileCreationType.RandomAccessFile,
                                path, e3);
                        throw new IOException("Unable to create the RandomAccessFile with path: " + path, e3);
                    }
                }
            }
        }
        
        return result;
    }
    
    @FilePathCleanser
    @Override
    public File newFileAllowedAnyPath(String path, String justification) throws IOException
    {
        File result = null;
        
        // Both the path and a non-empty justification are required; if either is missing the
        // method returns null and the white list is left unchanged.
        if (!ObjectUtil.isEmpty(path) && !ObjectUtil.isEmpty(justification)) {
            try {
                // The path is added as given, not made absolute, so the following check succeeds
                // against an entry equal to the path itself; the entry remains in the shared list
                // for every later call.
                if (!_whiteListDir.contains(path)) {
                    _whiteListDir.add(path);
                }
                
                result = new File(Sanitizer.sanitizePathWithWhitelist(_whiteListDir, null, path));
                
                // The justification is used only here, joined to the path in the log message, for
                // example "/data/in.txt <= export".
                logging(9999, _OperationType.SanitizedPathWithWhiteList, _FileCreationType.File, path + " <= " + justification, null);
            } catch (SanitizationException e) {
                logging(9999, _OperationType.FailedSanitizedPathWithWhiteList, _FileCreationType.File, path, e);
                
                throw new IOException("Unable to create the File with path: " + path, e);
            }
        }
        
        return result;
    }
    
    @FilePathCleanser
    @Override
    public synchronized File newFileClassPath(String classPath) throws IOException
    {
        File result = null;
        
        if (!ObjectUtil.isEmpty(classPath)) {
            try {
                // The incoming path is first made absolute and reduced to its parent directory,
                // e.g. "lib/app.jar" run from "/opt/x" gives "/opt/x/lib".
                result = new File(classPath);
                
                String path = result.getAbsoluteFile().getParentFile().getAbsolutePath();
                
                if (!_whiteListDir.contains(path)) {
                    _whiteListDir.add(path);
                }
                
                // The returned File is that parent directory, not the file named by classPath, and
                // the directory stays white-listed for all later calls.
                result = new File(Sanitizer.sanitizePathWithWhitelist(_whiteListDir, null, path));
                
                logging(9999, _OperationType.SanitizedPathWithWhiteList, _FileCreationType.File, path + " <= Class path", null);
            } catch (SanitizationException e) {
                logging(9999, _OperationType.FailedSanitizedPathWithWhiteList, _FileCreationType.File, classPath, e);
                
                throw new IOException("Unable to create the File with path: " + classPath, e);
            }
        }
        
        return result;
    }
    
    /**
     * @see com.solneno.util.FileSanitizer#addFileToWhiteList(java.io.File)
     */
    @Override
    public synchronized boolean addFileToWhiteList(File dir)
    {
        // Returns true only when a new entry was added; a null dir, an empty path or an entry
        // already in the list gives false.
        boolean result = false;
        
        if (dir != null) {
            // Unlike newFileAllowedAnyPath, this stores the absolute path, so a relative directory
            // is resolved against the current working directory before it is compared or added.
            String path = dir.getAbsolutePath();
            
            if (!ObjectUtil.isEmpty(path) && !_whiteListDir.contains(path)) {
                _whiteListDir.add(path);
                result = true;
            }
        }
        
        return result;
    }
    
    /**
     * The level number is passed to LogHolder.log unchanged; nothing is written when
     * _loggingEnabled is false.
     */
    private void logging(int level, _OperationType operationType, _FileCreationType fileType, String path, Exception e)
    {
        if (_loggingEnabled) {
            switch (operationType) {
                case IsPath: {
                    LogHolder.log(level, "FileSanitizerImpl: Not path: " + path);
                    
                    break;
                }
                // All success values share one message, for example "FileSanitizerImpl: Able to
                // create the File with Created: /tmp/a.txt"; the exception argument is not used
                // here.
                case Created:
                case SanitizedPath:
                case SanitizedPathWithWhiteList:
                case SanitizedPathWithWhiteListExtension: {
                    LogHolder.log(level, "FileSanitizerImpl: Able to create the " + fileType.toString() + " with " + operationType.toString() + ": " + path);
                    
                    break;
                }
                // Covers every failure value and FileNotFoundException, appending the path and
                // passing the exception to LogHolder so its cause is recorded.
                default: {
                    LogHolder.log(level, "FileSanitizerImpl: Unable to create the " + fileType.toString() + " with " + operationType.toString() + ": " + path + " ", e);
                    
                    break;
                }
            }
        }
    }
}
