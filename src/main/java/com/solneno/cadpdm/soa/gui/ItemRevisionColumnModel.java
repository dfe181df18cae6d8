/*
 * Shows and edits an element's item revision ID in one of two modes chosen by the operation. At
 * check-in the column revises, so an edit changes the revision ID through a revision helper. At
 * check-out and sync a combo box editor lists the item's existing revisions, and an edit selects
 * one of them. Reading a value records the element, and the combo editor lists revisions for
 * whichever element was read last. Other operations make the column read-only.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOAIDMediator;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class ItemRevisionColumnModel extends DefaultOperationCollectionColumnModel
{
   private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.ItemRevisionColumnModel.lblTitle";
   private static final String LABEL_AUTO_ASSIGN = "label.assignAutomatically";

   /**
    * True means an edit changes the revision ID; false means an edit selects an existing revision
    * through the combo editor. setOperation keeps it in step with editability.
    */
   private boolean _revise = true;
   /**
    * When false, no cell is editable in either mode.
    */
   private boolean _allowChangeRevision = true;
   /**
    * Off by default; when on, elements flagged for an auto-assigned ID show the label instead of a
    * revision.
    */
   private boolean _useAutoAssignLabel = false;
   
   /**
    * OperationElement which is currently being edited
    */
   private OperationElement _elementForEditor = null;
   /**
    * Helper to use for retrieving revisions.
    * This is lazy instantiated in the ItemRevisionSelector.
    */
   private SOAIDMediator _mediator = null;

   public ItemRevisionColumnModel()
   {
      super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),
            null, String.class, true);
   }

   /**
    * Editability and revise mode are set together here. newTableColumn reads both when it creates
    * a column, so the operation has to be set before columns are built for the combo editor to be
    * installed.
    */
   public void setOperation(int code)
   {
      super.setOperation(code);
      switch(code) {
      case OP_CHECK_IN :
         setEditable(true);
         setRevise(true);
         break;
      case OP_CHECK_OUT :
      case OP_SYNC :
         setEditable(true);
         setRevise(false);
         break;
      default :
         setEditable(false);
         setRevise(false);
         break;
      }
   }

   /**
    * The combo editor is installed only for an editable column that does not revise, which means
    * check-out and sync; check-in keeps the default editor.
    */
   public TableColumn newTableColumn(int modelIndex)
   {
      TableColumn result = super.newTableColumn(modelIndex);
      if(result != null && getEditable() && !canRevise()) {
         result.setCellEditor(new ItemRevisionSelector());
      }
      return result;
   }

   protected boolean isCellEditableByElement(OperationElement elem)
   {
      boolean result = false;
      // The allow flag overrides both modes. Revise mode then defers to the helper, while selector
      // mode only requires an existing item. A CADPDMException from either helper makes the cell
      // read-only.
      try 
      {
          if (!_allowChangeRevision) {
              result = false;
          } else if(canRevise()) {
              result = SOAItemHelper.canChangeRevID(elem);
          } else {
              // when using the revision selector, the cell should be editable
              // only if there is already a revision to edit
              if (SOAItemHelper.getExistingItem(elem) == null) {
                  result = false;
              } else {
                  result = true;
              }
          }
      }
      catch (CADPDMException e) 
      {
          result = false;
      }
      return result;
   }

   protected Object getValueByElement(OperationElement elem)
   {
      Object result = null;
      if (!shouldValueBeEmpty(elem))
      {
         try {
            // Clone-not-clonable check-in elements show the existing revision ID, and this check
            // runs before the auto-assign label check.
            if(elem instanceof CheckInElement &&
               ((CheckInElement)elem).getSaveAsInfo().getActionState().isCloneNotClonable())
            {
               result = SOAItemHelper.getExistingRevID(elem);
            }
            else if ((_useAutoAssignLabel) && (((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID()))
               {
                  result = ServiceManagerHolder.get().getResourceBundle().getString(LABEL_AUTO_ASSIGN);
                }
            else {
               result = SOAItemHelper.getExistingRevID(elem);
            }
         } catch(CADPDMException e) { }
         // Set after the try, so the element is recorded even when the lookup failed. Elements
         // meant to be blank are not recorded.
         _elementForEditor = elem;
      }
      return result;
   }

   protected void setValueByElement(Object aValue, OperationElement elem)
   {
      String val = (String)aValue;
      ServiceManager sm = ServiceManagerHolder.get();
      OperationType opType = sm.getOperationType();
      // Input that ObjectUtil treats as empty is ignored entirely, so an edit cannot clear the
      // revision through this path.
      if( !ObjectUtil.isEmpty(val)) {
         val = val.trim();
         SOARevIDHelper helper = new SOARevIDHelper();
      
         // The replacement must be a SOARevIDHelper for this assignment to compile. It is used
         // only for sync without the sync-dir subtype.
         if ( opType == OperationType.SYNC && !sm.getOperationSubType().isSyncDir() )
         {
            // create specific helper for SYNC OUT
            helper = new SOAUpdateModelHelper();
         }
      
         if( canRevise() ) {
            helper.changeRevID(elem, val);
         }
         else {
            // when using the revision selector we only select a rev
            helper.selectRevID(elem, val);
            // When selecting a revision modified the collection, the same collection is set back
            // onto the model.
            if(helper.isOperationCollectionModified()) {
               getOperationCollectionModel().setOperationCollection(getOperationCollectionModel().getOperationCollection());
            }
         }
      }
   }

   /**
    * Reflects the last call to setOperation or setRevise.
    */
   public boolean canRevise()
   {
      return _revise;
   }

   public void setRevise(boolean revise)
   {
      _revise = revise;
   }

   /**
    * False turns off editing in both modes, because isCellEditableByElement checks it first.
    */
   public void setAllowChangeRevision(boolean allowChangeRevision)
   {
      _allowChangeRevision = allowChangeRevision;
   }
   
   /**
    * An editor which allows selection of the existing revisions
    * of the element's item.
    */
   private class ItemRevisionSelector extends DefaultCellEditor
   {
      /**
       * Create a component to use as the editor
       */
      private ItemRevisionSelector()
      {
         super(new JComboBox(new String[0]));
      }
      
      /**
       * Runs each time editing starts. The list is cleared and refilled from the mediator for the
       * last element read, so with no recorded element it stays empty.
       */
      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
      {
         JComboBox cb = (JComboBox)getComponent();
         // Clear out what may have previously been there
         cb.removeAllItems();
         if (_elementForEditor != null)
         {
            // Create the mediator if needed
            if(_mediator == null) {
               _mediator = (SOAIDMediator)ServiceManagerHolder.get().getMediator(SOAIDMediator.class);
            }
            try {
               // Populate the combo box
               String[] revs = _mediator.getAllExistingRevID(_elementForEditor);
               for (int i = 0; i < revs.length; i++)
               {
                  cb.addItem(revs[i]);
               }
            }
            catch(CADPDMException e) {
               LogHolder.debug("Error querying ", _elementForEditor, " item for revisions, ", e);
               LogHolder.log(Log.DEBUG, e);
            }            
         }
         // DefaultCellEditor sets the combo's selection from the cell value and returns the combo
         // as the editor.
         return super.getTableCellEditorComponent(table, value, isSelected, row, column);
      }
   }

   public void setUseAutoAssignLabel(boolean useAutoAssignLabel) {
      _useAutoAssignLabel = useAutoAssignLabel;
   
   }

}
