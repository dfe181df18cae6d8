/*
 * Defines the tree column of an operation-collection table. It shows each row's element as a
 * display name, sorts relations with folders first, sets a wider default width when browsing and
 * builds tooltips from a relation's child and relation name. getValue resolves the row's
 * OperationElement and, depending on isAccessAllowed, asks getValueByElementIfCached for the
 * uncached or the cached name. That method picks a folder name, the empty-model name or an
 * OperationElementDisplayName result. The comparator calls getValue for non-folder rows, so
 * sorting uses the same text that is displayed.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.cadpdm.soa.OperationElementDisplayName;
import com.solneno.cadpdm.soa.SOAFolderElement;
import com.solneno.gui.TreeTableModel;
import com.solneno.util.Comparators;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;

import javax.swing.JToggleButton;
import javax.swing.table.TableColumn;

public class TreeColumnModel extends DefaultOperationCollectionColumnModel 
{
    private static final String LABEL_TITLE =
        "com.solneno.cadpdm.soa.gui.TreeColumnModel.lblTitleCommon";
    private static final String LABEL_DISPLAY_TITLE =
        "com.solneno.cadpdm.soa.gui.TreeColumnModel.lblDisplayTitle";
    private static final String LABEL_TITLE_COMMON =
        "com.solneno.cadpdm.soa.gui.TreeColumnModel.lblTitleCommon";
    private static final String TOOLTIP_TOGGLE_VIEW =
        "com.solneno.cadpdm.soa.gui.TreeColumnModel.tooltipToggleView";

    private Comparator _comparator = null;
    /**
     * Read once when the class loads, so ServiceManagerHolder must already hold a service manager
     * with the resource bundle; the no-argument constructor uses it as the title.
     */
    private static final String _title =
        ServiceManagerHolder.get().getResourceBundle().getString(LABEL_DISPLAY_TITLE);
    
    public TreeColumnModel()
    {
        this(_title);
    }
    
    public TreeColumnModel(String title)
    {
        // The column reports TreeTableModel as its class, is hidden from the plain table view and
        // is not the preferred sort column.
        super(title, null, TreeTableModel.class, false);
        setVisibleInTableView(false);
        setPreferredSortColumn(false);
    }
    
    // This is a constructor used for inheritance declarations so the Class can
    // be defined to match the return value of getValue().
    public TreeColumnModel(String title, Class clasz)
    {
        super(title, null, clasz, false);
        setVisibleInTableView(false);
        setPreferredSortColumn(false);
    }

    @Override
    public Object getValue(Object rowObject) 
    {
        Object result = null;
        OperationElement elem = getOperationElement(rowObject);
        // A present element with access allowed goes through getValueByElement (useCached false).
        // Otherwise useCached is true, and a null element yields the empty-model display name.
        if((elem != null) && isAccessAllowed()) {
            result = getValueByElement(elem);
        }else{
            result = getValueByElementIfCached(elem, true);
        } 
        
        return result;
    }
    
    @Override
    public Comparator getComparator()
    {
        // Built on the first call and reused afterwards.
        if (_comparator == null)
        {
            _comparator = new Comparator() 
            {
                @Override
                public int compare (Object obj1, Object obj2) 
                {
                    // Rows are cast to CADRelation, so any other row object throws
                    // ClassCastException here.
                    CADRelation r1 = (CADRelation)obj1;
                    CADRelation r2 = (CADRelation)obj2;
                    
                    CADIdentifier id1 = r1.getChild();
                    CADIdentifier id2 = r2.getChild();
                    
                    CADType t1 = id1.getCADType();
                    CADType t2 = id2.getCADType();
                    
                    boolean isFolder1 = IManFolderIdentifier.isFolder(t1);
                    boolean isFolder2 = IManFolderIdentifier.isFolder(t2);
                    
                    int result = 0;
                    // Two folders compare by CAD type, then identifier. A folder against a
                    // non-folder gives -1 or 1, so folders sort first in ascending order; for
                    // example, folder versus part gives -1. Two non-folders compare their display
                    // text ignoring case.
                    if (isFolder1 && isFolder2)
                    {
                        result = t1.compareTo(t2);
                        if (result == 0)
                        {
                            result = id1.compareTo(id2);
                        }
                    }
                    else
                    if (isFolder1)
                    {
                        result = -1;
                    }
                    else
                    if (isFolder2)
                    {
                        result = 1;
                    }
                    else
                    {
                        Object v1 = getValue(obj1);
                        Object v2 = getValue(obj2);
                        result = 
                            Comparators.STRING_COMPARATOR_CASE_INSENSITIVE.compare(
                                v1, v2);
                    }
                    return result;
                }
            };
        }
        return _comparator;
    }
    
    // Set the default column width to a wider field than normal.
    @Override
    public TableColumn newTableColumn(int modelIndex)
    {
        TableColumn result = super.newTableColumn(modelIndex);
        ServiceManager sm = ServiceManagerHolder.get();
        sm.getResourceBundle();
        int operationType = getOperation();
    
        if (result != null) {
            // A negative preferred width means none is configured; only then is a default applied,
            // 300 for OP_BROWSE and 150 for every other operation.
            if(getPreferredWidth() < 0) {
                if (operationType == OP_BROWSE) {
                    result.setPreferredWidth(300) ;
                } else {
                    result.setPreferredWidth(150);
                }
            } 
        }
        return result;
    }   
        
    @Override
    protected Object getValueByElement(OperationElement elem)
    {
        return getValueByElementIfCached(elem, false);
    }
    

    protected Object getValueByElementIfCached(OperationElement elem, boolean useCached){
        ServiceManagerHolder.get();
        String result = null;
        
        // For a null element the empty-model display name is used.
        if (elem == null) {
            result = getEmptyModelDisplayName();
        } else {
            IManFolderIdentifier.isFolder(elem);
            // Folder elements show their folder name, falling back to the identifier's CAD name
            // when the folder name is null.
            if (elem instanceof SOAFolderElement) {
                result = ((SOAFolderElement)elem).getFolderName();
                if (result == null)
                    result = elem.getCADIdentifier().getCADName();
            } else
            if (elem == null) {
                result = getEmptyModelDisplayName();
            } else{
                 // Other elements take their name from OperationElementDisplayName, with useCached
                 // passed through from the caller.
                 OperationElementDisplayName displayNameFormat = new OperationElementDisplayName(elem,useCached, true);
                 result = displayNameFormat.getDisplayName(true);
            }
        }
            
        // Every branch, including the empty-model name, goes through formatLeftToRight before
        // being returned.
        result = StringUtil.formatLeftToRight(result);
        return result;
    }
    
    private class ButtonHeaderListener implements ActionListener 
    {
        ButtonHeaderListener()
        {
        }
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Sets the collection model's tree visibility from the button's selected state,
                // then inverts the button's selection; any exception in these steps is ignored.
                JToggleButton src = (JToggleButton)e.getSource();
                getOperationCollectionModel().setTreeVisible(
                    src.isSelected());
                src.setSelected(!src.isSelected());
            }
            catch(Exception dummy)
            {
                ;
            }
        }
    }
    
    // Tooltip shows the child identifier followed by the relation name.
    @Override
    public String getToolTipTextOnly(Object rowObject)
    {
    	// The row object must be a CADRelation; the tooltip starts from the child identifier's
    	// toString.
    	CADRelation rel = (CADRelation)rowObject;
    	String result = rel.getChild().toString();
    	int relCode = rel.getRelationCode();
    	String relName = RelationType.getDisplayName(relCode);
		// The name is appended only when it is not empty; for example, child "A" with relation
		// name "Ref" gives "A-Ref", and with no name gives just "A".
		if (!ObjectUtil.isEmpty(relName))
    		result = result + "-" + relName;
        return result;
    }
}
