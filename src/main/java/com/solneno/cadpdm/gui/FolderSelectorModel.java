package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.util.ThreeState;

import java.util.List;

/**
 * This interface defines the requirements that a Controller must implement to be used
 * with an FolderSelectorDialog object.
 *
 */
public interface FolderSelectorModel {

    /**
     * Supplies the label shown for a folder node in the tree.
     */
    public String getFolderName(Object f) throws CADPDMException;

    public Object getRootFolder() throws CADPDMException;

    /**
     * Called once per node on first access; nodes cache the result until refreshed.
     */
    public List getChildFolders(Object f) throws CADPDMException;

    public ThreeState hasChildFolders(Object f) throws CADPDMException;

    /*
     * Is creating folders allowed?
     */
    public boolean isCreateAllowed();

    /*
     * Creates folder, named folderName, in parent folder.
     */
    public Object createFolder(Object parent, String folderName) throws CADPDMException;

    /*
     * Is reloading of folder contents allowed?
     */
    public boolean isRefreshAllowed();

    /*
     * Reloads folder contents.
     */
    public void refreshFolder(Object f) throws CADPDMException;

    /*
     * Is renaming of folders allowed?
     */
    public boolean isRenameAllowed();

    /*
     * Folder will be renamed if renaming is allowed.
     */
    public void renameFolder(Object f, String newName) throws CADPDMException;

    /*
     * Is selection of the named folder allowed?
     */
    public boolean isSelectAllowed(Object f);

    /**
     * Sets the folder path to display from the given path components.
     *
     * @param folders the path components
     */
    public void setFolderPathDisplay(Object[] folders);

    /**
     * Gets the folder path for display.
     *
     * @return the folder path as shown to the user
     */
    public String getFolderPathForDisplay();

    /*
     * Can the named folder be changed (read/write)
     */
    public boolean canModifyFolder(Object folder);
}
