package com.solneno.util;

import com.veracode.annotation.FilePathCleanser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Class that sanitize file path to prevent path manipulation, and create the file based on the OS.
 * 
 */
public interface FileSanitizer
{
    /**
     * Creates a new File instance by converting the given pathname string into an abstract pathname.
     * 
     * @param path A pathname string
     * @return File instance
     * @throws IOException
     */
    @FilePathCleanser
    File newFile(String path) throws IOException;
    
    /**
     * Creates a new File instance by converting the given pathname string into an abstract pathname.
     * 
     * @param path A pathname string
     * @return File instance
     */
    @FilePathCleanser
    File newFileLogError(String path);
    
    /**
     * Creates a new File instance from a parent pathname string and a child pathname string.
     * 
     * @param path1 The parent pathname string
     * @param path2 The child pathname string
     * @return File instance
     * @throws IOException
     */
    @FilePathCleanser
    File newFile(String path1, String path2) throws IOException;
    
    /**
     * Creates a new File instance from a parent pathname string and a child pathname string.
     * 
     * @param path1 The parent pathname string
     * @param path2 The child pathname string
     * @return File instance
     */
    @FilePathCleanser
    File newFileLogError(String path1, String path2);
    
    /**
     * Creates a new File instance from a parent abstract pathname and a child pathname string.
     * 
     * @param file The parent abstract pathname
     * @param path The child pathname string
     * @return File instance
     * @throws IOException
     */
    @FilePathCleanser
    File newFile(File file, String path) throws IOException;
    
    /**
     * Creates a new File instance from a parent abstract pathname and a child pathname string.
     * 
     * @param file The parent abstract pathname
     * @param path The child pathname string
     * @return File instance
     */
    @FilePathCleanser
    File newFileLogError(File file, String path);
    
    /**
     * Create the FileInputStream specified by the file path.
     * Otherwise, the pathname string is sanitized, to prevent file path manipulation.
     * 
     * @param path A pathname string
     * @return FileInputStream instance
     * @throws IOException
     */
    @FilePathCleanser
    FileInputStream newFileInputStream(String path) throws IOException;
    
    /**
     * Creates the FileInputStream specified by the File object.
     * Otherwise, the abstract pathname is sanitized, to prevent file path manipulation.
     * 
     * @param file File object to open
     * @return FileInputStream instance
     * @throws IOException
     */
    @FilePathCleanser
    FileInputStream newFileInputStream(File file) throws IOException;
    
    /**
     * Creates a file output stream to write to the file specified by the given path string.
     * 
     * @param path A pathname string
     * @return FileOutputStream instance
     * @throws IOException
     */
    @FilePathCleanser
    FileOutputStream newFileOutputStream(String path) throws IOException;
    
    /**
     * Creates a file output stream to write to the file specified by the given File object.
     * 
     * @param file File object to open
     * @return FileOutputStream instance
     * @throws IOException
     */
    @FilePathCleanser
    FileOutputStream newFileOutputStream(File file) throws IOException;
    
    /**
     * Creates a file output stream to write to the file specified by the given path string.
     * If the second argument is true, then bytes will be written to the end of the file rather than the beginning.
     * 
     * @param path A pathname string
     * @param append If true, then bytes will be written to the end of the file rather than the beginning
     * @return FileOutputStream instance
     * @throws IOException 
     */
    @FilePathCleanser
    FileOutputStream newFileOutputStream(String path, boolean append) throws IOException;
    
    /**
     * Creates a new FileReader given the name of the file to read from.
     * Otherwise, the path is sanitized to prevent file path manipulation.
     * 
     * @param path A pathname string
     * @return FileReader instance
     * @throws IOException
     */
    @FilePathCleanser
    FileReader newFileReader(String path) throws IOException;
    
    /**
     * Creates a new FileWriter, given the name of the file to write to.
     * If the second argument is true, then bytes will be written to the end of the file rather than the beginning.
     * Otherwise, the path is sanitized to prevent file path manipulation.
     * 
     * @param path A pathname string
     * @param append If true, then bytes will be written to the end of the file rather than the beginning
     * @return FileWriter instance
     * @throws IOException
     */
    @FilePathCleanser
    FileWriter newFileWriter(String path, boolean append) throws IOException;
    
    /**
     * Creates a new FileReader, given the File object.
     * 
     * @param file The File object to read from
     * @return The FileReader object
     * @throws IOException
     */
    @FilePathCleanser
    FileReader newFileReader(File file) throws IOException;
    
    /**
     * Creates a random access file stream to read from, and optionally to write to, a file with the specified name.
     * Otherwise, the path is sanitized to prevent file path manipulation.
     * 
     * @param path A pathname string
     * @param mode The access mode
     * @return RandomAccessFile instance
     * @throws IOException
     */
    @FilePathCleanser
    RandomAccessFile newRandomAccessFile(String path, String mode) throws IOException;
    
    /**
     * Creates a File object after adding the given path to the white list directories.
     * PLEASE DO NOT USE UNLESS ABSOLUTELY NECESSARY.
     * 
     * @param path A pathname string
     * @param justification A string justification describing why the path is allowed to be created
     * @return File instance
     * @throws IOException
     */
    @FilePathCleanser
    File newFileAllowedAnyPath(String path, String justification) throws IOException;
    
    /**
     * Creates a File object by sanitization the Java classpath.
     * 
     * @param classPath Java classpath
     * @return File instance
     * @throws IOException
     */
    @FilePathCleanser
    File newFileClassPath(String classPath) throws IOException;
    
    /**
     * Add the absolute path of the specified directory to the white list directories.
     * The white list directories are used to sanitize the file path to prevent path manipulation.
     * 
     * @param dir The directory that must be added to the white list directories.
     * @return TRUE if the directory is added, FALSE otherwise.
     */
    boolean addFileToWhiteList(File dir);
}
