package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.AbstractTreeTableModel;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReverseComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The FileCollectionModel class extends from 
 * AbstractTreeTableModel. It defines the data model for the
 * FileModel. It maps and retrieves data based upon the 
 * FileCollectionColumnModel Classes.
 * 
 */
public class FileCollectionModel extends AbstractTreeTableModel
{ 
  protected CADIdentifier[] _rows;
  private HashMap  _fileVersionMap = null;
  
  private FileCollectionColumnModel[] _modelColumns = null;
  private TableColumnModel _tableColumnModel = null;
  
   /** Creates a new instance of FileCollectionModel */
  public FileCollectionModel(FileCollectionColumnModel[] fcm, File directory)
  {
    // The root is a bare placeholder because this model is flat and reports no children.
    super(new Object());
   
    // The map must be loaded before columns are built and before the first data-changed event.
    initFileVersionMap(directory);
    
    initColumns(fcm);
    
    fireTableDataChanged();
  }
  
  public TableColumnModel getTableColumnModel()
  {
    return _tableColumnModel;
  }

  public void setTableColumnModel(TableColumnModel _tableColumnModel)
  {
    this._tableColumnModel = _tableColumnModel;
  }

  public HashMap getFileVersionMap()
  { 
    return _fileVersionMap;
  }
  
  private void initFileVersionMap(File directory)
  {
    try
    {
      _fileVersionMap = ServiceManagerHolder.get().
          getCADOperationHandler().getCADFilesFromDirectory(directory,false);
    }
    catch(ProgrammerException | CADPDMException e1)
    {
      // On failure the map stays null, which getRowCount reports as zero rows.
      e1.printStackTrace();
    }   
  }
  
  public void setFileVersionMap(HashMap fileToVersionMap)
  {
    _fileVersionMap = fileToVersionMap;
    // The cached rows are rebuilt here so they always match the new map.
    _rows = null;
    if(_fileVersionMap != null)
    {
      initRows();
    }
    fireTableDataChanged();
  }
  
  
  /** Gets the file at the specified table index. Note that the index
   * is that of the table and may not necessarily be the same as the row of
   * the model.
   * @param rowIndex The row position
   */
  public File getFileAt(int rowIndex)
  {
    // The index is used directly on _rows, so a sorted view must convert to a model row first.
    File file = null;
    CADIdentifier cadId = _rows[rowIndex];
    file = (File)_fileVersionMap.get(cadId);
    return file;
  }
 
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    // Rows are built lazily and rebuilt whenever the index exceeds the cached length, e.g. after
    // the map grows from 3 to 5 entries.
    if(_rows == null || rowIndex >= _rows.length)
    {
      initRows();
    }

    Object result = null;
    if(_rows != null)
    {
        result = this.getValueAt(_rows[rowIndex], columnIndex);
    }
    return result;

  }
  
  public Object getValueAt(Object node, int columnIndex)
  {
    Object result = null;
    
    try
    {
      // Any failure in a column is logged and shown as an empty cell rather than breaking the
      // table.
      result = _modelColumns[columnIndex].getValue(node);
    }
    catch(Exception e)
    {
      LogHolder.debug("Error in getValue: ",e);
      LogHolder.log(Log.DEBUG, e);
    }
    return result;
  }
  
    
  private void initColumns(FileCollectionColumnModel[] helpers)
  {
    if(helpers == null)
    {
      // A null array would leave getColumnCount and getValueAt with nothing to index.
      throw new ProgrammerException("Null column models array");
    }
    _modelColumns = helpers;
    
    _tableColumnModel = new DefaultTableColumnModel();
    for(int i = 0; i < helpers.length; i++)
    {
      // Set owner:
      helpers[i].setFileCollectionModel(this);
      
      TableColumn c = helpers[i].newTableColumn(i);
      if(c == null)
      {
        // Column i keeps model index i, so view order changes still map back to _modelColumns.
        c = new TableColumn(i);
      }
      if(c.getHeaderValue() == null)
      {
        c.setHeaderValue(helpers[i].getColumnName());
      }
      
      _tableColumnModel.addColumn(c);
    }
  }

  protected void initRows() 
  {
    ServiceManagerHolder.get();

    // Row order follows the map's key iteration order, which a HashMap does not fix.
    _rows = new CADIdentifier[getRowCount()];

    Iterator iter=_fileVersionMap.keySet().iterator();
    int i = 0;
    while(iter.hasNext())
    {
       _rows[i++] = (CADIdentifier)iter.next();
    } 
  }
 
  /** return ArrayList of selected CADFile */
  public ArrayList<CADFile> getSelectedFiles(ArrayList selectedIndices)
  {
    ArrayList<CADFile> cadFiles = new ArrayList<>();
    for(int i = 0; i < selectedIndices.size(); i++)
    {
      int index = (Integer)selectedIndices.get(i);
      File file = getFileAt(index);
      // A row with no file in the map passes null to newCADFile.
      CADFile cadfile = ServiceManagerHolder.get().newCADFile(file);
      cadFiles.add(cadfile);
    }
    return cadFiles;
  }
  
  public int getPreferredSortColumnIndex()
  {
    int result = -1;
    
    // Get the column index this is mapped to 
    // Walk through the model columns and search out for the
    // first preferred sort column
    TableColumnModel cm = getTableColumnModel();
    int n = cm.getColumnCount();
    for(int i = 0; i < n; i++)
    {
      int modelIndex = cm.getColumn(i).getModelIndex();
      // The model index, not the view position, selects the helper, so reordered columns still
      // resolve; -1 means none prefers sorting.
      if(_modelColumns[modelIndex].isPreferredSortColumn() )
      {
        result = modelIndex;
        break;
      }
    }
    
    return result;
  }
    
  
  // TABLE MODEL METHODS
  public int getRowCount()
  {
    int rowCount = 0;
    if(_fileVersionMap != null)
    {
      // Zero when the map failed to load or is empty.
      rowCount = _fileVersionMap.keySet().size();
    }
    return rowCount;
  }
  
  public int getColumnCount()
  {
    return _modelColumns.length;
  }
  
  public String getColumnName(int columnIndex)
  {
    return _modelColumns[columnIndex].getColumnName();
  }
  
  public Class getColumnClass(int columnIndex)
  {
    return _modelColumns[columnIndex].getColumnClass();
  }
  
 
    
  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
    if(_rows == null)
    {
      initRows();
    }
    // Unlike getValueAt, rows are built only when absent, not when the index exceeds the cache.
    setValueAt(aValue, _rows[rowIndex], columnIndex);

  }
  
  // UNIMPLEMENTED METHODS FROM TREETABLEMODEL
  public boolean canDisplaySortArrows()
  {
    return true;
  }

  /**
   * Sorts the rows by the sort column's comparator.
   *
   * @return true if the rows were sorted
   */
  public boolean sortTableRows()
  {
    boolean changed = false;
    if(_rows == null && _fileVersionMap != null)
    {
      initRows();
    }
    Comparator cmp = _modelColumns[getSortColumnIndex()].getComparator();
    if((cmp != null) && (_rows != null))
    {
      if(!isSortColumnAscending())
        cmp = new ReverseComparator(cmp);
      Arrays.sort(_rows, cmp);
      fireTableDataChanged();
      changed = true;
    }
    return changed;
  }
  
  public Object getChild(Object parent, int index) 
  {
    return null;
  }
  
  public int getChildCount(Object parent)
  {
    return 0;
  }
  
  public boolean isTreeVisible()
  {
    return false;
  }
  public void setTreeVisible(boolean b) 
  {
    
  }

}
