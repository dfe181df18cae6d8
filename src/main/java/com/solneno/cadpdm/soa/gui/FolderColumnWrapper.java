/*
 * Wraps a column model so that rows whose child identifier is a folder get folder-specific
 * handling, while other rows pass through to the wrapped column. For folder rows, editing and
 * value setting are suppressed and the tooltip is the identifier's string form. The folder value
 * depends on the kind of delegate: ID and flat columns show the CAD name, revision columns show
 * the second name, and tree and type-icon columns keep their normal values. Item-style columns
 * supply a value only when the identifier's type is item or item revision. Each row-based method
 * casts the row object to CADRelation, so rows must be relations.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.gui.CADTypeIconColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionColumnWrapper;
import com.solneno.cadpdm.gui.UserDefinedColumnModel;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.gui.TreeTableColumnModel;

import java.util.Comparator;

public class FolderColumnWrapper extends OperationCollectionColumnWrapper
{

   public FolderColumnWrapper(OperationCollectionColumnModel delegate)
   {
      super(delegate);
   }

   /**
    * Folder rows are never editable; for other rows the inherited rule decides.
    */
   public boolean isCellEditable(Object rowObject)
   {
      boolean result = false;
      CADIdentifier id = ((CADRelation)rowObject).getChild();
      if (!IManFolderIdentifier.isFolder(id))
      {
         result = super.isCellEditable(rowObject);
      }
      return result;
   }

   public Object getValue(Object rowObject)
   {
      Object result = null;
      CADIdentifier id = ((CADRelation)rowObject).getChild();
      if (!IManFolderIdentifier.isFolder(id))
      {
         result = super.getValue(rowObject);
      }
      else
      {
         // The instanceof checks run in order, so a delegate that matches an earlier branch never
         // reaches a later one. A delegate that matches none leaves the folder value null.
         TreeTableColumnModel delegate = getDelegate();
         if (delegate instanceof ItemIDColumnModel)
         {
            // The child is cast to IManFolderIdentifier, so a folder child must be of that type.
            result = ((IManFolderIdentifier)id).getCADName();
         }
         else if (delegate instanceof ItemRevisionColumnModel)
         {
            result = ((IManFolderIdentifier)id).getName2();
         }
         else if (delegate instanceof CADTypeIconColumnModel)
         {
            // Type-icon columns go through the inherited getValue, while tree columns below call
            // the delegate directly.
            result = super.getValue(rowObject);
         }
         else if (delegate instanceof TreeColumnModel)
         {
            result = delegate.getValue(rowObject);
         }
         else if (delegate instanceof FlatColumnModel)
         {
            result = ((IManFolderIdentifier)id).getCADName();
         }
         else if ((IManFolderIdentifier.ITEM_TYPE == id.getCADType() ||
          IManFolderIdentifier.ITEM_REVISION_TYPE == id.getCADType()))
         {
            if ( (delegate instanceof AlternateIdColumnModel) ||
                     (delegate instanceof IdContextColumnModel) ||
                     (delegate instanceof ItemDescColumnModel) ||
                     (delegate instanceof ItemNameColumnModel))
                {   // delegate values
                   result = delegate.getValue(rowObject);
                }
                else if (delegate instanceof ItemTypeColumnModel)
                {
                   result = delegate.getValue(rowObject);
                }
                else if (delegate instanceof LatestRevisionColumnModel)
                {
                   result = delegate.getValue(rowObject);
                }
                else if (delegate instanceof UOMColumnModel)
                {
                   result = delegate.getValue(rowObject);
                }
            else if (delegate instanceof UserDefinedColumnModel)
            {
               result = delegate.getValue(rowObject);
            }
                else if (delegate instanceof ItemRevDescColumnModel)
                 {
                   result = delegate.getValue(rowObject);
                 }
                 else if (delegate instanceof ReleaseStatusColumnModel)
                 {
                   if (IManFolderIdentifier.ITEM_TYPE != id.getCADType())
                   {   // only for item revisions
                      result = delegate.getValue(rowObject);
                   }
                 }

         }
      }
      return result;
   }

   /**
    * Tree columns take their comparator straight from the delegate; all other columns use the
    * inherited one.
    */
   public Comparator getComparator()
   {
      TreeTableColumnModel delegate = getDelegate();
      if (delegate instanceof TreeColumnModel)
      {
         return delegate.getComparator();
      }
      return super.getComparator();
   }

   /**
    * A value entered on a folder row is silently dropped; only non-folder rows are written
    * through.
    */
   public void setValue(Object aValue,
                        Object rowObject)
   {
      CADIdentifier id = ((CADRelation)rowObject).getChild();
      if (!IManFolderIdentifier.isFolder(id))
      {
         super.setValue(aValue, rowObject);
      }
   }

   /**
    * Folder rows show the identifier's toString text instead of the delegate's tooltip.
    */
   public String getToolTipText(Object rowObject)
   {
      String result = null;
      CADIdentifier id = ((CADRelation)rowObject).getChild();
      if (!IManFolderIdentifier.isFolder(id))
      {
         result = super.getToolTipText(rowObject);
      }
      else
      {
         result = id.toString();
      }
      return result;
   }
}
