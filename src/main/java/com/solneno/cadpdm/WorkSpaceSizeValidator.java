package com.solneno.cadpdm;

import java.util.ArrayList;
import java.util.Iterator;

/**
  Validates that the files to be checked out do not exceed the
  workspace file count limit.
*/
public class WorkSpaceSizeValidator extends AbstractValidator
{
  private CheckOutCollection _collection = null;

  /** 
    Constructor
    @param c  collection to check out
  */
  public WorkSpaceSizeValidator(CheckOutCollection c)
  {
    _collection = c;
  }

  /**
    Validate the workspace file count limit
    @return  true if the workspace file count limit is not exceeded
  */
  public boolean validate()
  {
    boolean result = true;
    Iterator<?> iterator;

    // The path stays null unless background export is chosen; the workspace manager receives it as
    // given.
    String workspacePath = null;
    //if the background export was chosen at this point, then the 
    //target directory already contains the export location
    if (_collection.isBackgroundExportSelected())
    {
      workspacePath = 
        _collection.getTargetDirectory().getAbsolutePath();
    }

    //count the number of files that would be downloaded
    iterator = IteratorHelper.newOperandIterator
      (_collection.getIterator());
    CheckOutElement elem = null;
    ArrayList<String> fileNamesWithExt = new ArrayList<String>();
    CADFile file = null;
    while (iterator.hasNext())
    {
      elem = (CheckOutElement) iterator.next();
      //only master elements are counted
      if (elem.isMaster())
      {
        file = elem.getCADFile();
        if (file != null)
          fileNamesWithExt.add(file.getNameNoVersion());
      }
    }
    CacheWorkspaceManager workspaceManager = 
      ServiceManagerHolder.get().getCacheWorkspaceManager();
    
    if (workspaceManager
    		.isWorkspaceNumFilesLimitExceeded(fileNamesWithExt, 
    		  workspacePath))
    {
      // On failure the manager shows its own alert, so the general summary message is suppressed
      // to avoid a second report.
      workspaceManager.displayWorkspaceSizeAlert();
      
      newError();
      setSuppressGeneralMessage(true);
      result = false;
    }
    return result;
  }

}
