package com.solneno.cadpdm;

/**
 * Settings for one entry of AuxiliaryFileInfo.
 */
public interface AuxFileInfo{
	/** All versions of the auxiliary file are operated on. **/
	public final int VERSION_ALL = 0;
    /** The version of auxiliary file to operate on is the last version. **/
    public final int VERSION_LATEST = 1;
    
    

    /**
     * The factory that returns command to execute on the files defined by pattern for IN_DIRECTORY.
     */
    public AuxFileCommandFactory getFactory();

    /**
     * The pattern that specifies the file name(s) to act on, ex:
     * <LI> /mydirectory/.*\.mdl
     * <LI> /mydirectory/.*%E.dwg
     * <LI> /mydirectory/myfilename.xyz
     * If the filename contains the string ${F}, it's substituted with the latest version of the file name in CAD,
     *     this only applies to IN_DIRECTORY type file
     * If the filename contains the string ${V}, it's substituted with the version # to the file name,
     *     this only applies to IN_PDM type file
     * If the filename contains the string ${FV}, it's substituted with the filename from PDM, this only applies
     *     to IN_PDM type file
     */
    public String getPattern();

    /**
     * Sets the pattern used to identify the selected directory or PDM files.  See {@link #getPattern}.
     *
     * @param pattern
     */
    public void setPattern( String pattern );

    /**
     * Allows a different <code>AuxFileCommandFactory</code> to be used for different
     * phases of execution.  The phases are defined in {@link com.solneno.cadpdm.AuxFileCommandPhase}.
     *
     * @param phase
     * @return AuxFileCommandFactory
     */
    public AuxFileCommandFactory getCommandFactory( AuxFileCommandPhase phase );

    /**
     * An internal-use-only method.  Configuration loading calls this method to 
     * configure all the registered factories.
     *
     * @param AuxFileCommandPhase phase
     * @param AuxFileCommandFactory factory 
     */
    public void setCommandFactory( AuxFileCommandPhase phase, AuxFileCommandFactory factory );


    /**
     * Gets the enableLabel for this AuxiliaryFileInfo.  A label just before the check box.
     * for example having a model file enabled.
     *
     * @return the label of the file.
     */
    public String getEnablingLabel();

    /**
     * Sets the enableLabel for this AuxiliaryFileInfo.  A label just before the check box.
     * for example having a model file enabled.
     *
     * @param enableLabel the label to display.
     */
    public void setEnablingLabel( String enableLabel );

    /**
     * Get whether this file is enabled by default.
     */
    public boolean getEnablingDefault();

    /**
     * Set whether this file is enabled by default.
     */
    public void setEnablingDefault( boolean value );

    /**
     * Used when the enable default is not a boolean but a string value that is 
     * on another configuration object.  The value is then used to check the parameters 
     * configuration object in ServiceSettings for this key, to determine if this 
     * AuxFileInfo is enabled by default.
     **/
    public String getEnablingDefaultConfigKey();

    /**
     * Used when the enable default is not a boolean but a string value that is 
     * on another configuration object.  The value is then used to check the parameters 
     * configuration object in ServiceSettings for this key, to determine if this 
     * AuxFileInfo is enabled by default.
     **/
    public void setEnablingDefaultConfigKey( String key );

    /**
     * Whether this file takes part in check in.
     *
     * @return true if on
     */
    public boolean isCheckIn();

    /**
     * Sets whether this file takes part in check in.
     */
    public void setCheckIn( boolean value );

    /**
     * Does this file need checking out?  "true" means it's a file to be checked out from the PDM and possibly modified.
     */
    public boolean isCheckOut();

    /**
     * Does this file need checking out?  "true" means it's a file to be checked out from the PDM and possibly modified.
     */
    public void setCheckOut( boolean value );


    /**
     * Clients are encouraged to use the VERSION_ constants.
     * @return
     */
    public int getVersion();
    /**
     * Expected to be VERSION_ALL or VERSION_LATEST.
     */
    public void setVersion( int version );

	public boolean isPreviewCommand();
}
