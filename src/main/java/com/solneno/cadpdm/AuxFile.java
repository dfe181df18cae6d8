package com.solneno.cadpdm;

import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;

import java.io.File;

/**
 * Wrapper class for Auxiliary Files
 */
public class AuxFile {

	/**
	 *  
	 * Pointer to File object for primary operation element
	 */
	private File _canonicalFile = null;

	/**
	 * Auxiliary File Information
	 */
	private AuxFileInfo _info = null;

	/**
	 * Primary Operation Element 
	 */
	 private OperationElement _elem = null;

	 /**
	  * Constructor
	  * 
	  */
	 public AuxFile(OperationElement elem,AuxFileInfo info ,String pathname) {
	    // If the sanitizer returns null, no field is set and methods that use the file throw
	    // NullPointerException.
	    FileSanitizer fs = new FileSanitizerImpl();
	    File file = fs.newFileLogError( pathname );
	    if( file != null ){
			initialize( elem, info, file );
		}
	 }

		/**
		 *  Constructor
		 **/

	 public AuxFile( OperationElement elem, AuxFileInfo info, File f)
	 {
			initialize(elem,info,f);
	 }
	
	 /**
	  * Constructor
	  * 
	  */
	 public AuxFile(OperationElement elem,AuxFileInfo info ,String parent, String child) {
	    FileSanitizer fs = new FileSanitizerImpl();
	    File file = fs.newFileLogError( parent );
	    if( file != null ){
			initialize( elem, info, file, child );
		}
	 }

		/**
		 *  Constructor
		 **/

	 public AuxFile( OperationElement elem, AuxFileInfo info, File parent, String child)
	 {
			initialize(elem,info,parent,child);
	 }
	 /**
		 *  Initialize
		 **/

	private void initialize(OperationElement elem, AuxFileInfo info, File f ){
			// The path is canonicalized so equals and hashCode match different spellings of the
			// same file.
			_canonicalFile = FileUtil.getCanonicalFile(f);
			_info = info;
	    _elem = elem;
		}

		/**
		 *  Initialize
		 **/

	 private void initialize( OperationElement elem, AuxFileInfo info, File parent, String child)
	 {
			FileSanitizer fs = new FileSanitizerImpl();
			File file = fs.newFileLogError( parent, child );
			// If the child path is rejected, the file stays null while info and element are still
			// set.
			if( file != null ){
				_canonicalFile = FileUtil.getCanonicalFile( file );
			}
	    _info = info;
	    _elem = elem;
		}



		/**
		 * Compares object  with this file for equality.
		 **/
		 public boolean equals(Object obj)
		 {
				 boolean result = false;

				 if (this == obj) {
			result = true;
				 }else if (obj == null || !(obj instanceof AuxFile)) {
			result = false;
				 }else{
			// Equality uses only the canonical file; the info and operation element are ignored.
			result = _canonicalFile.equals( ((AuxFile) obj).getFile());
				 }
				 return result;
		 }
	 /**
		* Computes a hash code for this file.
		*
		* @return A hash code for this File
		*/
	 public int hashCode() { return _canonicalFile.hashCode(); }

	/**
	 * get _auxFileInfo value
	 *
	 * @return AuxFileInfo
	 */
	public AuxFileInfo getAuxFileInfo()
	{
		return _info;
	}

	/**
	 * get OpertionElement value
	 *
	 * @return OperationElement
	 */
	public OperationElement getOperationElement()
	{
		return _elem;
	}


   /**
     * Tests whether the file or directory denoted by this abstract
     * pathname exists.
     *
     * @return  <code>true</code> if and only if the file or directory
     *          denoted by this abstract pathname exists;
     *          <code>false</code> otherwise
     *
     * @throws  SecurityException If a security manager exists and its
     *          <code>{@link java.lang.SecurityManager#checkRead(java.lang.String)}</code>
     *          method denies read access to the file
     * 
     */
	 
    public boolean exists(){
        return _canonicalFile.exists();
    }
	 
	/**
     * Deletes the file or directory denoted by this abstract pathname.  If
     * this pathname denotes a directory, then the directory must be empty in
     * order to be deleted.
     *
     * @return  <code>true</code> if and only if the file or directory is
     *          successfully deleted; <code>false</code> otherwise
     *
     * @throws  SecurityException
     *          Invoked if a security manager exists and its <code>{@link
     *          java.lang.SecurityManager#checkDelete}</code> method denies
     *          delete access to the file
     
     */
	 
    public boolean delete(){
        return _canonicalFile.delete();
    }
    /**
     * Get the underlying File object associated with this object
     **/
     public File getFile() { return _canonicalFile; }

		 /**
        * Returns the pathname string of this abstract pathname.
        *
        * @return  The string form of this abstract pathname
        */
       public String getPath() {
           return _canonicalFile.getPath();
       }

	 /**
    * Returns the name of the file or directory denoted by this abstract
    * pathname.  This is just the last name in the pathname's name sequence. If the
    * pathname's name sequence is empty, then the empty string is returned.
    *
    * @return  The name of the file or directory denoted by this abstract
    *          pathname, or the empty string if this pathname's name sequence
    *          is empty
    */
	public String getName() {
		return _canonicalFile.getName();
	}

	 /**
    * Returns the pathname string of this abstract pathname's parent.
    * This is the pathname string denoted by this abstract pathname's parent
    * abstract pathname or abstract pathname prefix.
    *
    * @return  The abstract pathname string naming this abstract
    *          pathname's parent abstract pathname or abstract pathname prefix,
    *          or <code>null</code> if this abstract pathname does not name a
    *          parent abstract pathname or abstract pathname prefix
    *
    * @throws  SecurityException
    *          Invoked if a security manager exists and its
    *          <code>{@link java.lang.SecurityManager#checkRead(java.lang.String)}</code>
    *          method denies read access to the file
    */
   public String getParent() {
	   return _canonicalFile.getParent();
   }

   /**
	* Returns the abstract pathname of this abstract pathname's parent.
	* This is the abstract pathname denoted by this abstract pathname's parent
	* abstract pathname or abstract pathname prefix.
	*
	* @return  The abstract pathname denoting this abstract pathname's parent
	*          abstract pathname or abstract pathname prefix, or
	*          <code>null</code> if this abstract pathname does not name a
	*          parent abstract pathname or abstract pathname prefix
	*
	* @throws  SecurityException
	*          Invoked if a security manager exists and its
	*          <code>{@link java.lang.SecurityManager#checkRead(java.lang.String)}</code>
	*          method denies read access to the file
	*/
	public File getParentFile() {
	   return _canonicalFile.getParentFile();
   }


  /**
   * Returns the pathname string of this abstract pathname.  This is just the
   * string returned by the <code>{@link #getPath}</code> method.
   *
   * @return  The string form of this abstract pathname
   */
  public String toString() {
	  return _canonicalFile.getPath();
  }

 }
