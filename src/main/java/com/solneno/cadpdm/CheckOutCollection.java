package com.solneno.cadpdm;

import com.solneno.util.ObjectFilter;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

/**
 * A model collection for checkout, carrying target folders, obsolete marking, background export
 * and BOM sync settings.
 */
public interface CheckOutCollection extends OperationCollection
{

    File getTargetDirectory();

    File getMoveTargetDirectory();

    void setTargetDirectory(File dir);

    void setMoveTargetDirectory(File dir);

    /**
     * Is checkout being performed with reserve.
     */
    boolean isReserveRequested();

    /**
     * Is load requested.
     */
    boolean isLoadRequested();
    
    /*
     * Indicates that the checkout collection contains element(s) which should be marked obsolete
     */
    boolean isObsolete();
    
    /*
     * Sets the "Obsolete" indicator on/off
     */
    void setObsolete(boolean obs);
    
    /** returns dependency tree of models which will 'eventually' be marked obsolete */    
    Collection getObsoleteElementCollection(Object root);
    
    /** returns dependency tree of models which will 'eventually' be marked obsolete, might contain original chkColl depndencies as well*/
    Collection getObsoleteElementCollection(Object root, boolean keepOriginalChkCollDeps);
    
    /** Sets the dependency tree of models which will be marked obsolete */
    void setObsoleteElementCollection(Object root, Collection dependencies);
    
    /** Adds a dependant element to dependency tree of models that will be marked obsolete */
    void addObsoleteElement(CheckOutElement element);
    
    /**
     * Listeners are told through fireDisplayChangedEvent when an element's display state changes.
     */
    void addDisplayChangedListener(DisplayChangedListener listener);
    
    public void removeDisplayChangedListener(DisplayChangedListener listener);
    
    void fireDisplayChangedEvent(CheckOutElement elem);
    
    boolean isShowDependencies();
    
    void setShowDependencies(boolean show);
    
    BackgroundExportHelper getBackgroundExportHelper();
    
    void setBackgroundExportHelper(BackgroundExportHelper helper);
    
    boolean isQuickOpen();
    
    void setQuickOpen(boolean value);
    
    void setPDMToCADAttrMappingFilter(ObjectFilter filter);
    
    /**
     * Checks only the items the iterator yields.
     */
    boolean hasBackgroundExportModels(Iterator selectedItems);
    
    boolean isBOMSyncRequired();
    
	void setBOMSyncRequired(boolean required);
	
	boolean isBackgroundExportSelected();

	void setBackgroundExportSelection(boolean selected);
	
	Collection getNonOperandOpenModels();	

	void setContainerName();
	
	boolean excludeMultiDatasetItemRevisionForBOMSync();
	
	public boolean validateForLDRAndRootNotSelectedAlert(boolean showConfirmation);
	
	void setRootOfOperationToRootModels();

}
