/*
 * Serves a Swing table whose rows are OperationElement objects and whose columns are
 * OperationCollectionColumnModel instances, one column per model. The constructor creates a
 * SOAFolderCollectionModel over a new check-out collection and hands it to every column model.
 * Each later cell or tooltip lookup first points that shared model at the row's own operation
 * collection. It then asks the column for a value through a CADRelation built from the row's
 * identifier. Sorting reorders the row array in place by one column's values.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.util.Comparators;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

/**
 * Holds data for the table.
 * 
 * Each row is an OperationElement; the column values are looked up
 * through the column models.
 */
public class ParentTableModel 
extends AbstractTableModel
{

  /**
   * Shared by all column models; getCADRelation swaps its operation collection per row, so it
   * holds the collection of whichever row was looked up last.
   */
  private OperationCollectionModel _ocm = null;
  private OperationCollectionColumnModel[] _modelColumns = null;
  private OperationElement []  _rows = null;
  
  /**
   * Constructor.
   * 
   *@param rows
   *@param helpers
   */
  public ParentTableModel(OperationElement []rows,  OperationCollectionColumnModel[] helpers)
  {
    super();
    _rows = rows;
    _modelColumns = helpers;
    // Must run after _modelColumns is assigned, since it loops over them; if creating the
    // check-out collection throws, the error is only logged and _ocm stays null.
    setOperationCollectionModel();
  }
      
      public int getRowCount()
      {
          return _rows.length;
      }

      public int getColumnCount()
      {
          return _modelColumns.length;
      }

      public String getColumnName(int column)
      {
          return _modelColumns[column].getColumnName();
      }

      /**
       * 
       *@param row
       *@param column
       *@return String
       */
      public String getToolTipText(int row, int column)
      {
          String toolTip = "";
          toolTip = _modelColumns[column].getToolTipText(getCADRelation(_rows[row]));
          
          return toolTip;
      }
      
      public Object  getValueAt(int rowIndex, int columnIndex)
      {
        OperationElement elem = _rows[rowIndex];
        return getValueAt(elem, columnIndex);
      }
      
      
      /**
       * Takes the row as Object so the comparator can reuse it; any exception from the cast or the
       * column lookup is logged at debug level and the cell reads as null.
       */
      public Object getValueAt(Object node, int col)
      {
    	  Object result = null;
          try
          {
              result = _modelColumns[col].getValue(getCADRelation((OperationElement)node));
          }catch(Exception e)
          {
              LogHolder.debug("Error in getValue: ", e);
              LogHolder.log(Log.DEBUG, e);
          }
          return result ;
      }
      

      private void setOperationCollectionModel()
      {
          ServiceManager sm = ServiceManagerHolder.get();
      
          try
          {
            _ocm = new SOAFolderCollectionModel(sm.newCheckOutCollection(), _modelColumns);

            // Every column model gets the same _ocm instance, so switching its collection in
            // getCADRelation affects all columns at once.
            for(int i = 0; i < _modelColumns.length; i++)
                _modelColumns[i].setOperationCollectionModel(_ocm);
          }catch(CADPDMException e)
          {
              LogHolder.debug("Error in getting sm.newCheckOutCollection: ", e);
              LogHolder.log(Log.DEBUG, e);
          }
      }

      /**
       * Besides building the relation, this redirects the shared _ocm to elem's operation
       * collection, so a column asked right afterwards sees that row's collection.
       */
      private CADRelation getCADRelation(OperationElement elem)
      {
          ServiceManager sm = ServiceManagerHolder.get();
          CADIdentifier cID = elem.getCADIdentifier();
          CADRelation cRel = sm.newCADRelation(cID);
          _ocm.setOperationCollection(elem.getOperationCollection());
          return cRel;
      }
      
      /**
       *  Sort the whole table
       *@param columnIndex
       */
      public void sortTableRows(int columnIndex)
      {
        // Sorts the array given to the constructor in place; rows whose value lookup failed
        // compare as null and move to the front.
        Arrays.sort(_rows, new TableDataComparator(columnIndex));
      }

      class TableDataComparator implements Comparator 
      {
        protected int _columnModelIndex = 0;
        /**
         * Constructor
         */
        public TableDataComparator(int columnModelIndex)
        {
          _columnModelIndex = columnModelIndex;
        }

        /**
         * Compares the values of both rows in the sort column; null values sort first.
         * 
         *@param o1
         *@param o2
         *@return int
         */
        public int compare(Object o1, Object o2)
        {
          int result = 0;
          Object co1 = getValueAt(o1, _columnModelIndex);
          Object co2 = getValueAt(o2, _columnModelIndex);
          
          // Identical references, including both null, compare equal; e.g. values null and "A"
          // give -1, so the null row sorts first.
          if(co1 == co2)
            result = 0;
          else if (co1 == null) 
            result = -1;
          else if (co2 == null) 
            result = 1;
          else
            result = Comparators.COMPARABLE_COMPARATOR.compare(co1, co2);

          return result;
        }

        public boolean equals(Object obj)
        {
          if (obj instanceof TableDataComparator)
            return true;
          else
            return false;
        }
      } 
}
