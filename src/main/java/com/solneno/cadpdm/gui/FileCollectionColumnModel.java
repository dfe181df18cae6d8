package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.gui.AbstractTreeTableColumnModel;
import com.solneno.gui.TableHeaderRenderer;
import com.solneno.util.ObjectUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import javax.swing.table.TableColumn;

/**
 * The FileCollectionColumnModel class extends from 
 * AbstractTreeTableColumnModel. It defines the data model for the
 * FileModel. It is aware of the FileCollectionModel; for
 * obtaining a mapping of file objects to versions. 
 * 
 */
public class FileCollectionColumnModel extends AbstractTreeTableColumnModel
{
  /** Reference back to model */
  private WeakReference _owner = null;

  /** Not supplied: computed from column name */
  private String _headerToolTip = null;

  /** Creates a new instance of FileCollectionColumnModel */
  public FileCollectionColumnModel(String name, Class clazz)
  {
    super(name, clazz, false);
  }
  
  /** Implements the getValue method from the TreeTableColumnModel interface */
  public Object getValue(Object rowObject) 
  {
    Object result = null;
    
    // A null row yields null without touching the file map; any non-null row must be a
    // CADIdentifier or the cast throws.
    CADIdentifier id = (CADIdentifier)rowObject;
      
    if(id != null)
    {
      File f = getFile(rowObject);
      result = getValueByFile(f);
    }
    return result;
  }
  
  /**
   * Default has no value; subclasses derive the cell from the file, which is null when the row has
   * no entry in the map.
   */
  protected Object getValueByFile(File f)
  {
    return null;
  }
  
  protected File getFile(Object rowObject)
  {
    File result = null;
    
    CADIdentifier id = (CADIdentifier)rowObject;
    
    // Returns null when no model is set or the map was never loaded, so callers get a null file
    // rather than an exception.
    FileCollectionModel fcm = getFileCollectionModel();
    if(fcm != null)
    {
      HashMap fileVersion = fcm.getFileVersionMap();
      if(fileVersion != null)
      {
       result = (File)fileVersion.get(id);
      }
    }
    return result;
  }

  public FileCollectionModel getFileCollectionModel()
  {
    // Throws if setFileCollectionModel was never called, since _owner starts null; returns null
    // once the model is collected.
    return (FileCollectionModel)_owner.get();
  }
  public void setFileCollectionModel(FileCollectionModel fcm)
  {
    // A weak reference so the column does not keep the model alive.
    _owner = new WeakReference(fcm);
  }
  
  /** Override to set column specifics; subclasses should call super.newTableColumn as the
   * FIRST statement in the method.
   */
  public TableColumn newTableColumn(int modelIndex) 
  {
    // Subclasses call this first so their width settings override the default of 40.
    TableColumn result = super.newTableColumn(modelIndex);  
    result.setPreferredWidth(40);
    TableHeaderRenderer r = new TableHeaderRenderer();
    result.setHeaderRenderer(r);
    
    // Install the tool tip, if specified
    String tip = getHeaderToolTipText();
    // An empty tip leaves the renderer without a tool tip.
    if(!ObjectUtil.isEmpty(tip))
    {
      r.setToolTipText(tip);
    }

    return result;
  }  
 
 
  public String getHeaderToolTipText()
  {
    String result = _headerToolTip;
    if(result == null)
    {
      // Falls back to the column name when no tip was set, so every named column gets a tip.
      result = getColumnName();
    }
    return result;
  }
  public final void setHeaderToolTipText(String text)
  {
    _headerToolTip = text;
  }
}
