/*
 * Defines a fixed set of 31 save/check-in action states as single EnumeratedType members, each
 * pairing a name with an integer code. A static block builds every constant through an
 * EnumeratedTypeFactory, and the constructor refuses further instances once all constants exist,
 * which lets the per-state predicates compare by identity. Grouping predicates (save, revise, new,
 * Save As, rename-required) combine those identity tests, and getDisplayValue checks the groups in
 * a fixed order to pick a localized label. toString chooses between that label and the internal
 * name using a configuration flag read on every call.
 */
package com.solneno.cadpdm;

import com.solneno.util.EnumeratedType;
import com.solneno.util.EnumeratedTypeFactory;
import com.solneno.util.ProgrammerException;

import java.util.ResourceBundle;

public class SaveActionState extends EnumeratedType
{
    /**
     * Every constant stays null until the static block assigns it, and the constructor's guard
     * depends on that.
     */
    public static final SaveActionState SAVENEW;
    public static final SaveActionState SAVEAS;
    public static final SaveActionState SAVENEW_SAVEEXISTING;
    public static final SaveActionState SAVENEW_REVISEEXISTING;
    public static final SaveActionState SAVE_SAVE;
    public static final SaveActionState SAVE_REVISE;
    public static final SaveActionState SAVEAS_SAVE;
    public static final SaveActionState SAVEAS_REVISE;
    public static final SaveActionState IMPORT_SAVE;
    public static final SaveActionState IMPORT_REVISE;
    public static final SaveActionState SAVEAS_INVALID;
    public static final SaveActionState MANAGENEW;
    public static final SaveActionState MANAGENEW_SAVEEXISTING;
    public static final SaveActionState ETS_SAVE;
    public static final SaveActionState NOACTION;
    public static final SaveActionState SAVEAS_NEWITEM;
    public static final SaveActionState SAVEAS_NEWITEM_EXISTING;
    public static final SaveActionState SAVEAS_NEWITEM_EXISTINGREVISE;
    public static final SaveActionState SAVEASCOPY_RENAME_REQUIRED;
    public static final SaveActionState SAVEASCOPY_CONFIGURATION_NEWITEM_REQUIRED;
    public static final SaveActionState SAVEASCOPY;
    public static final SaveActionState SAVEASCOPY_CONFIGURATION;
    public static final SaveActionState SAVEASCOPY_CONFIGURATION_NEWITEM;
    public static final SaveActionState SAVEASCOPY_NEWCONFIGURATION_NEWITEM_REQUIRED;
    public static final SaveActionState CLONE;
    public static final SaveActionState CLONE_RENAME_REQUIRED;
    public static final SaveActionState CLONE_CONFIGURATION;
    public static final SaveActionState CLONE_CONFIGURATION_NEWITEMREQUIRED;
    public static final SaveActionState CLONE_NEWCONFIGURATION;
    public static final SaveActionState CLONE_NEWCONFIGURATION_NEWITEMREQUIRED;
    public static final SaveActionState CLONE_NOTCLONEABLE;

    /**
     * The int codes drive compareTo, so ordering follows these numbers, not declaration order. For
     * example, SAVENEW_REVISEEXISTING is declared fourth but has code 5, after SAVE_SAVE (3) and
     * SAVEAS_SAVE (4).
     */
    public static final int SAVENEW_INT = 0;
    public static final int SAVEAS_INT = 1;
    public static final int SAVENEW_SAVEEXISTING_INT = 2;

    public static final int SAVE_SAVE_INT = SAVENEW_SAVEEXISTING_INT + 1;

    public static final int SAVEAS_SAVE_INT = SAVE_SAVE_INT + 1;
    /**
     * This is a literal rather than a chained + 1. It currently follows SAVEAS_SAVE's 4, but it
     * would not move if earlier codes were renumbered.
     */
    public static final int SAVENEW_REVISEEXISTING_INT = 5;

    public static final int SAVE_REVISE_INT = SAVENEW_REVISEEXISTING_INT + 1;

    public static final int SAVEAS_REVISE_INT = SAVE_REVISE_INT + 1;

    public static final int IMPORT_SAVE_INT = SAVEAS_REVISE_INT + 1;
    // note: value 9 is not used
    public static final int IMPORT_REVISE_INT = IMPORT_SAVE_INT + 2;
    public static final int SAVEAS_INVALID_INT = IMPORT_REVISE_INT + 1;

    // note: value 12 is not used
    public static final int MANAGENEW_INT = SAVEAS_INVALID_INT + 2;
    /**
     * From here the chain has no gaps: MANAGENEW is 13, so this is 14, ETS_SAVE is 15, and so on
     * up to CLONE_NOTCLONEABLE at 32.
     */
    public static final int MANAGENEW_SAVEEXISTING_INT = MANAGENEW_INT + 1;
    public static final int ETS_SAVE_INT = MANAGENEW_SAVEEXISTING_INT + 1;

    public static final int NOACTION_INT = ETS_SAVE_INT + 1;
    public static final int SAVEAS_NEWITEM_INT = NOACTION_INT + 1;
    public static final int SAVEAS_NEWITEM_EXISTING_INT = SAVEAS_NEWITEM_INT + 1;
    public static final int SAVEAS_NEWITEM_EXISTINGREVISE_INT = SAVEAS_NEWITEM_EXISTING_INT + 1;
    public static final int SAVEASCOPY_RENAME_REQUIRED_INT = SAVEAS_NEWITEM_EXISTINGREVISE_INT + 1;
    public static final int SAVEASCOPY_CONFIGURATION_NEWITEM_REQUIRED_INT = SAVEASCOPY_RENAME_REQUIRED_INT + 1;
    public static final int SAVEASCOPY_INT = SAVEASCOPY_CONFIGURATION_NEWITEM_REQUIRED_INT + 1;
    public static final int SAVEASCOPY_CONFIGURATION_INT = SAVEASCOPY_INT + 1;
    public static final int SAVEASCOPY_CONFIGURATION_NEWITEM_INT = SAVEASCOPY_CONFIGURATION_INT + 1;
    public static final int SAVEASCOPY_NEWCONFIGURATION_NEWITEM_REQUIRED_INT = SAVEASCOPY_CONFIGURATION_NEWITEM_INT + 1;
    public static final int CLONE_INT = SAVEASCOPY_NEWCONFIGURATION_NEWITEM_REQUIRED_INT + 1;
    public static final int CLONE_RENAME_REQUIRED_INT = CLONE_INT + 1;
    public static final int CLONE_CONFIGURATION_INT = CLONE_RENAME_REQUIRED_INT + 1;
    public static final int CLONE_CONFIGURATION_NEWITEMREQUIRED_INT = CLONE_CONFIGURATION_INT + 1;
    public static final int CLONE_NEWCONFIGURATION_INT = CLONE_CONFIGURATION_NEWITEMREQUIRED_INT + 1;
    public static final int CLONE_NEWCONFIGURATION_NEWITEMREQUIRED_INT = CLONE_NEWCONFIGURATION_INT + 1;
    public static final int CLONE_NOTCLONEABLE_INT = CLONE_NEWCONFIGURATION_NEWITEMREQUIRED_INT + 1;

    /**
     * Resource bundle keys looked up by getDisplayValue. ResourceBundle.getString throws
     * MissingResourceException if the bundle lacks a key.
     */
    private static final String SAVE_VALUE = "com.solneno.cadpdm.SaveActionState.saveValue";
    private static final String SAVE_NEW_VALUE = "com.solneno.cadpdm.SaveActionState.saveNewValue";
    private static final String SAVE_AS_VALUE = "com.solneno.cadpdm.SaveActionState.saveAsValue";
    private static final String REVISE_VALUE = "com.solneno.cadpdm.SaveActionState.reviseValue";
    private static final String INVALID_VALUE = "com.solneno.cadpdm.SaveActionState.invalidValue";

    /**
     * Runs once during class initialization. Until the final assignment completes, at least one
     * constant is still null, so the constructor's guard lets construction proceed. A new state
     * needs a field, an int code, an assignment here and a term in that guard.
     */
    static
    {
        EnumeratedTypeFactory f = new EnumeratedTypeFactory(SaveActionState.class);
        SAVENEW = (SaveActionState) f.getMember("SaveNew", SAVENEW_INT);
        SAVEAS = (SaveActionState) f.getMember("SaveAs", SAVEAS_INT);
        SAVENEW_SAVEEXISTING = (SaveActionState) f.getMember("SaveNew_SaveExisting", SAVENEW_SAVEEXISTING_INT);
        SAVE_SAVE = (SaveActionState) f.getMember("Save_Save", SAVE_SAVE_INT);
        SAVEAS_SAVE = (SaveActionState) f.getMember("SaveAs_Save", SAVEAS_SAVE_INT);
        SAVENEW_REVISEEXISTING = (SaveActionState) f.getMember("SaveNew_ReviseExisting", SAVENEW_REVISEEXISTING_INT);
        SAVE_REVISE = (SaveActionState) f.getMember("Save_Revise", SAVE_REVISE_INT);
        SAVEAS_REVISE = (SaveActionState) f.getMember("SaveAs_Revise", SAVEAS_REVISE_INT);
        IMPORT_SAVE = (SaveActionState) f.getMember("Import_Save", IMPORT_SAVE_INT);

        IMPORT_REVISE = (SaveActionState) f.getMember("Import_Revise", IMPORT_REVISE_INT);

        SAVEAS_INVALID = (SaveActionState) f.getMember("SaveAs_Invalid", SAVEAS_INVALID_INT);

        MANAGENEW = (SaveActionState) f.getMember("ManageNew", MANAGENEW_INT);
        MANAGENEW_SAVEEXISTING = (SaveActionState) f.getMember("ManageNew_SaveExisting", MANAGENEW_SAVEEXISTING_INT);
        ETS_SAVE = (SaveActionState) f.getMember("ETS_Save", ETS_SAVE_INT);

        NOACTION = (SaveActionState) f.getMember("NoAction", NOACTION_INT);
        SAVEAS_NEWITEM = (SaveActionState) f.getMember("SaveAs_NewItem", SAVEAS_NEWITEM_INT);
        SAVEAS_NEWITEM_EXISTING = (SaveActionState) f.getMember("SaveAs_NewItem_Existing", SAVEAS_NEWITEM_EXISTING_INT);
        SAVEAS_NEWITEM_EXISTINGREVISE = (SaveActionState) f.getMember("SaveAs_NewItem_ExistingRevise",
                SAVEAS_NEWITEM_EXISTINGREVISE_INT);
        SAVEASCOPY_RENAME_REQUIRED = (SaveActionState) f.getMember("SaveAsCopy_Rename_Required", SAVEASCOPY_RENAME_REQUIRED_INT);
        SAVEASCOPY_CONFIGURATION_NEWITEM_REQUIRED = (SaveActionState) f.getMember("SaveAsCopy_Configuration_NewItem_Required",
                SAVEASCOPY_CONFIGURATION_NEWITEM_REQUIRED_INT);
        SAVEASCOPY = (SaveActionState) f.getMember("SaveAsCopy", SAVEASCOPY_INT);
        SAVEASCOPY_CONFIGURATION = (SaveActionState) f.getMember("SaveAsCopy_Configuration", SAVEASCOPY_CONFIGURATION_INT);
        SAVEASCOPY_CONFIGURATION_NEWITEM = (SaveActionState) f.getMember("SaveAsCopy_Configuration_NewItem",
                SAVEASCOPY_CONFIGURATION_NEWITEM_INT);
        SAVEASCOPY_NEWCONFIGURATION_NEWITEM_REQUIRED = (SaveActionState) f.getMember("SaveAsCopy_NewConfiguration_NewItem_Required",
                SAVEASCOPY_NEWCONFIGURATION_NEWITEM_REQUIRED_INT);
        CLONE = (SaveActionState) f.getMember("Clone", CLONE_INT);
        CLONE_RENAME_REQUIRED = (SaveActionState) f.getMember("Clone_Rename_Required", CLONE_RENAME_REQUIRED_INT);
        CLONE_CONFIGURATION = (SaveActionState) f.getMember("Clone_Configuration", CLONE_CONFIGURATION_INT);
        CLONE_CONFIGURATION_NEWITEMREQUIRED = (SaveActionState) f.getMember("Clone_Configuration_NewItemRequired",
                CLONE_CONFIGURATION_NEWITEMREQUIRED_INT);
        CLONE_NEWCONFIGURATION = (SaveActionState) f.getMember("Clone_NewConfiguration", CLONE_NEWCONFIGURATION_INT);
        CLONE_NEWCONFIGURATION_NEWITEMREQUIRED = (SaveActionState) f.getMember("Clone_NewConfiguration_NewItemRequired",
                CLONE_NEWCONFIGURATION_NEWITEMREQUIRED_INT);
        CLONE_NOTCLONEABLE = (SaveActionState) f.getMember("Clone_NotCloneable", CLONE_NOTCLONEABLE_INT);
    }

    /**
     * Public, but it succeeds only while the static block is still assigning constants.
     */
    public SaveActionState(String typeAsString, int typeAsInt)
    {
        super(typeAsString, typeAsInt);

        /*
         * Once all of the constant states have been created, no further instances are allowed.
         */
        if (SAVENEW != null && SAVEAS != null && SAVENEW_SAVEEXISTING != null && SAVENEW_REVISEEXISTING != null && SAVE_SAVE != null && SAVE_REVISE != null &&
           SAVEAS_SAVE != null  && SAVEAS_REVISE != null &&  IMPORT_SAVE != null && IMPORT_REVISE != null &&  SAVEAS_INVALID != null &&
           MANAGENEW != null && MANAGENEW_SAVEEXISTING != null && ETS_SAVE != null && NOACTION != null && SAVEAS_NEWITEM != null && SAVEAS_NEWITEM_EXISTING != null &&
           SAVEAS_NEWITEM_EXISTINGREVISE != null && SAVEASCOPY_RENAME_REQUIRED != null && SAVEASCOPY_CONFIGURATION_NEWITEM_REQUIRED != null && SAVEASCOPY != null &&
           SAVEASCOPY_CONFIGURATION != null && SAVEASCOPY_CONFIGURATION_NEWITEM != null && SAVEASCOPY_NEWCONFIGURATION_NEWITEM_REQUIRED != null && CLONE != null &&
           CLONE_CONFIGURATION != null && CLONE_CONFIGURATION_NEWITEMREQUIRED != null && CLONE_RENAME_REQUIRED != null && CLONE_NEWCONFIGURATION != null && CLONE_NEWCONFIGURATION_NEWITEMREQUIRED != null    &&
           CLONE_NOTCLONEABLE != null)
        {
            // Fires for any construction after class initialization, e.g. new SaveActionState("X",
            // 99). Without it, a second object carrying an existing code would fail the == tests
            // below.
            throw new ProgrammerException("Illegal to create more SaveActionState instances ");
        }
    }

    @Override
    public int compareTo(Object obj)
    throws ClassCastException
    {
        // Subtracts the int codes, which lie between 0 and 32, so the difference cannot overflow;
        // e.g. SAVEAS (1) against IMPORT_REVISE (10) gives -9. A non-SaveActionState argument
        // raises ClassCastException, and null raises NullPointerException.
        return this.getInt() - ((SaveActionState)obj).getInt();
    }

    /**
     * Each single-state test below compares references, which works only because the constructor
     * guard keeps one instance per constant.
     */
    public final boolean isSaveNew()
    {
        return this == SAVENEW;
    }

    public final boolean isSaveAs()
    {
        return this == SAVEAS;
    }
    
    public final boolean isSaveAsCopyRenameRequired()
    {
        return this == SAVEASCOPY_RENAME_REQUIRED;	
    }
    
    public final boolean isSaveAsCopyConfigurationRenameRequired()
    {
        return this == SAVEASCOPY_CONFIGURATION_NEWITEM_REQUIRED;
    }

    public final boolean isSaveNewSave()
    {
        return this == SAVENEW_SAVEEXISTING;
    }

    public final boolean isSaveNewRevise()
    {
        return this == SAVENEW_REVISEEXISTING;
    }

    public final boolean isSaveSave()
    {
        return this == SAVE_SAVE;
    }

    public final boolean isSaveRevise()
    {
        return this == SAVE_REVISE;
    }

    public final boolean isSaveAsSave()
    {
        return this == SAVEAS_SAVE;
    }

    public final boolean isSaveAsRevise()
    {
        return this == SAVEAS_REVISE;
    }

    public final boolean isImportSave()
    {
        return this == IMPORT_SAVE;
    }

    public final boolean isImportRevise()
    {
        return this == IMPORT_REVISE;
    }

    public final boolean isSaveAsInvalid()
    {
        return this == SAVEAS_INVALID;
    }

    public final boolean isManageNew()
    {
        return this == MANAGENEW;
    }

    public final boolean isManageNewSaveExisting()
    {
        return this == MANAGENEW_SAVEEXISTING;
    }

    public final boolean isETSSave()
    {
        return this == ETS_SAVE;
    }

    public final boolean isNoActionState()
    {
        return this == NOACTION;
    }
        
    public final boolean isSaveAsNewItem()
    {
        return this == SAVEAS_NEWITEM;
    }
        
    public final boolean isSaveAsNewItemExisting()
    {
        return this == SAVEAS_NEWITEM_EXISTING;
    }
    
    public final boolean isSaveAsNewItemExistingRevise()
    {
        return this == SAVEAS_NEWITEM_EXISTINGREVISE;
    }

    public final boolean isSaveAsCopy()
    {
        return this == SAVEASCOPY;
    }
        
    public final boolean isSaveAsCopyConfiguration()
    {
        return this == SAVEASCOPY_CONFIGURATION;
    }
    
    public final boolean isSaveAsCopyConfigurationNewItem()
    {
        return this == SAVEASCOPY_CONFIGURATION_NEWITEM;
    }
       
    public final boolean isSaveAsCopyNewConfigurationNewItemRequired()
    {
        return this == SAVEASCOPY_NEWCONFIGURATION_NEWITEM_REQUIRED;
    }

    public final boolean isClone()
    {
        return this == CLONE;
    }
    
    public final boolean isCloneRenameRequired()
    {
        return this == CLONE_RENAME_REQUIRED;
    }
    
    public final boolean isCloneConfiguration()
    {
        return this == CLONE_CONFIGURATION;
    }
    
    public final boolean isCloneConfigurationNewItemRequired()
    {
        return this == CLONE_CONFIGURATION_NEWITEMREQUIRED;
    }


    public final boolean isCloneNewConfiguration()
    {
        return this == CLONE_NEWCONFIGURATION;
    }

    public final boolean isCloneNewConfigurationNewItemRequired()
    {
        return this == CLONE_NEWCONFIGURATION_NEWITEMREQUIRED;
    }

    public final boolean isCloneNotClonable()
    {
        return this == CLONE_NOTCLONEABLE;
    }
    /**
     * determines if this type of save/check-in uses the SaveAs option.
     * 
     * @return true if the SaveAction uses the SaveAs option.
     */
    public final boolean isSaveAsState()
    {
    	// Covers five states, including CLONE and CLONE_CONFIGURATION. The rename-required and
    	// initial Save As states are not included; isPreSaveAsState and isAnyRenameRequiredState
    	// test for those.
    	return (this.isSaveAs() ||
    	        this.isSaveAsCopy() ||
                this.isSaveAsCopyConfiguration() ||
                this.isCloneConfiguration() ||
                this.isClone());
    }

    /**
     * determines if this type of save/check-in should be flagged as an error.
     * 
     * @return true if the SaveAction is invalid.
     */
    public final boolean isInvalidState()
    {
    	return this.isSaveAsInvalid();
    }

    /**
     * determines if this type of save/check-in applies to a new item version.
     * 
     * @return true if the SaveAction applies to a new item version.
     */
    public final boolean isReviseState()
    {
        // Five states, none shared with isSaveState or isNewState, so getDisplayValue's branch
        // order does not change their label.
        return (this.isImportRevise() || 
            this.isSaveAsNewItemExistingRevise() || 
            this.isSaveAsRevise() ||
            this.isSaveNewRevise() || 
            this.isSaveRevise());
    }
    
    /**
     * determines if this type of save/check-in applies to a new item.
     * 
     * @return true if the SaveAction applies to a new item.
     */
    public final boolean isNewState()
    {
    	// MANAGENEW counts as new here, but getDisplayValue excludes it from the Save New label.
    	return (this.isSaveNew() || this.isSaveAsNewItem() || this.isManageNew());
    }

    /**
     * determines if this type of save/check-in applies to an existing item.
     * 
     * @return true if the SaveAction applies to an existing item.
     */
    public final boolean isSaveState()
    {
    	// Six states; MANAGENEW_SAVEEXISTING is among them, but getDisplayValue excludes it from
    	// the Save label.
    	return (this.isSaveSave() 			|| 
    			this.isSaveNewSave() 		|| 
    			this.isSaveAsSave() 		|| 
    			this.isSaveAsNewItemExisting() 	||
                this.isImportSave()        || 
                this.isManageNewSaveExisting());
    }

    /**
     * @return String representation of the save actions (e.g., save, save as)
     */
    private String getDisplayValue()
    {
        // Stays empty when no branch matches. That happens for MANAGENEW, MANAGENEW_SAVEEXISTING,
        // ETS_SAVE, SAVEASCOPY_CONFIGURATION_NEWITEM, CLONE_NEWCONFIGURATION,
        // CLONE_NEWCONFIGURATION_NEWITEMREQUIRED and CLONE_NOTCLONEABLE.
        String result = "";

        // The bundle is fetched anew from ServiceManagerHolder on every call; nothing is cached in
        // this class.
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

        // Branches are tested in order and the first match wins. SAVEAS_SAVE is also a pre-Save-As
        // state, but because it is a save state it gets the Save label here and never reaches the
        // Save As branch.
        if ((isSaveState() || isNoActionState()) && !isManageNewSaveExisting())
        {
            result = rb.getString(SAVE_VALUE);
        }
        else if (isReviseState())
        {
            // The same precedence gives SAVEAS_REVISE the Revise label rather than Save As.
            result = rb.getString(REVISE_VALUE);
        }
        else if (isNewState() && !isManageNew())
        {
            result = rb.getString(SAVE_NEW_VALUE);
        }
        else if (isSaveAsState() || isAnyRenameRequiredState() || 
                 isCloneConfigurationNewItemRequired() ||
                 isCloneRenameRequired())
        {
            // Ten states land here: the five isSaveAsState states, the three rename-required
            // states and the two clone states named in the condition.
            result = rb.getString(SAVE_AS_VALUE);
        }
        else if (isInvalidState())
        {
            // Only SAVEAS_INVALID reaches this branch.
            result = rb.getString(INVALID_VALUE);
        }
        
        return result;
    }

    @Override
    public String toString()
    {
        String result = "";

        /*
         *  - "Display Name Mode" enabled:
         *      - Fall through to overriden super.toString() to return save action internal
         *        language independent name.
         *  - else "Display Name Mode" disabled:
         *  	- Return localized approximations for save action choices.
         */
        boolean showActual = ServiceManagerHolder.get().getConfig().getCheckInSaveActionStateNameShow();

        // The flag is read from the configuration on every call, so the same constant can print
        // differently if the setting changes. toString therefore depends on
        // ServiceManagerHolder.get() returning a usable service manager.
        if (showActual)
        {
            result = super.toString();
        }
        else
        {
            result = getDisplayValue();
        }

        return result;
    }

    /** 
     * Checks to see if this state value has semantics similar to the Save As.  This differs
     * from isSaveAsState in that this is an initial state prior to any user to choose from options.
     * @return true if initial state is a type of Save As 
     */
    public boolean isPreSaveAsState() 
    {
        // Seven states, none of them in isSaveAsState, so canSaveAs is the union of two disjoint
        // sets.
        return this.isSaveAsSave() ||  
               this.isSaveAsRevise() || 
               this.isSaveAsInvalid() || 
               this.isSaveAsCopyRenameRequired() || 
               this.isSaveAsCopyConfigurationRenameRequired() ||
               this.isCloneRenameRequired() ||
               this.isCloneConfigurationNewItemRequired();
    }
    
    /** 
     * Checks to see if this state is a type of save/check-input that does not allow the action
     * until a rename is made.  Unlike SaveAs, it forces a rename.
     * @return true if a rename is required
     */
    public boolean isAnyRenameRequiredState() 
    {
        // Three states. SAVEASCOPY_NEWCONFIGURATION_NEWITEM_REQUIRED is here but not in
        // isPreSaveAsState or isSaveAsState, so canSaveAs is false for it.
        return this.isSaveAsCopyRenameRequired() || 
               this.isSaveAsCopyConfigurationRenameRequired() ||
               this.isSaveAsCopyNewConfigurationNewItemRequired();
    }

    /** 
     * Checks to see if SaveAs option is available, either as an initial state or as a chosen state.
     * @return true if state is a type of Save As 
     */
    public boolean canSaveAs() 
    {
    	// Together the two groups give twelve states; e.g. it is true for SAVEAS_SAVE through the
    	// pre-Save-As group and for CLONE through isSaveAsState.
    	return isPreSaveAsState() || isSaveAsState();
    }
    
    /**
     * Checks to see if this state is a Save As to a new item.
     * 
     * @return true if new item is required.
     */
    public boolean isSaveAsNewItemState()
    {
    	// These three states fall into different groups (isNewState, isSaveState and isReviseState
    	// respectively), so this test cuts across them.
    	return (this.isSaveAsNewItem() || 
    			this.isSaveAsNewItemExisting() || 
    			this.isSaveAsNewItemExistingRevise());
    }
}
