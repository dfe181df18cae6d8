package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.JLabelRenderer;
import com.solneno.util.ThreeState;

import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This class identifies the model name for the IsInCAD. the default column header
 * is fetched from properties file and default sort order as well as column width.
 */
public class IsInCADIconColumnModel extends
    DefaultOperationCollectionColumnModel
{
  /**
   * The title of the column. The header of the column will be set to this value.
   */
  // The display label for the column header.
  private static final String LABEL_TITLE = 
        "com.solneno.cadpdm.gui.IsInCADIconColumnModel.lblTitle";
  
  // Tool tip for column header text.
  private static final String TOOLTIP_HEADER = 
        "com.solneno.cadpdm.gui.IsInCADIconColumnModel.tooltipHdr"; 
 
  // The file name for icon for the column header and the 
  // row items dealing with "is in session model".
  private static final String ICON_INSESSION = 
        "com.solneno.cadpdm.gui.IsInCADIconColumnModel.iconInSession";           
        
  // The tool tip for this column.
  private static final String TOOLTIP_INSESSION = 
        "com.solneno.cadpdm.gui.IsInCADIconColumnModel.tooltipInSession"; 
        
  // The internal name for this column.
  private static final String INTERNAL_NAME = 
    "com.solneno.cadpdm.gui.IsInCADIconColumnModel.internameName";      

  // The file name of the icon. The path for this icon is resolved from the bundle.
  private static final String HEADER_ICON_PATH = 
    "com.solneno.cadpdm.gui.IsInCADIconColumnModel.iconInSession";

  // The icon that goes in the header.
  private final static Icon HEADER_ICON = GUIUtil.newImageIconFromResource(
      ServiceManagerHolder.get().getResourceBundle().getString(
          HEADER_ICON_PATH));
  
  /**
   * The header icon is a static field, so it is loaded from the bundle once when the class is
   * initialized, before any instance exists.
   */
  public IsInCADIconColumnModel()
  {
    // Derive the column title from the resource bundle
    super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),
          null , String.class, false);
    
    // This column is not shown in the tree view.
    setVisibleInTreeView(false);
    
    // Set the tool tip for the column.
    setHeaderToolTipText(ServiceManagerHolder.get().getResourceBundle().
        getString(TOOLTIP_HEADER));
    
    // The column sort order is false as all the TRUE values go to the top.
    setDefaultColumnSortAscending(ThreeState.FALSE);
    
    // Set this column's internal name.
    setColumnInternalName(ServiceManagerHolder.get().getResourceBundle().
        getString(INTERNAL_NAME));
    
    // This column will not be used as the preferred sort column.
    setPreferredSortColumn(false);
  }

  /**
   * Return the value for the cell in the OperationCollection for the element.
   * Called by getValueAt(). Implementation of ColumnModel interface method.
   * 
   * @param elem
   *          The OperationElement whose value is to be returned.
   * @return Object The icon key of the cell, or null.
   */
  protected Object getValueByElement(OperationElement elem)
  { 
    String result = null;

    ThreeState inCAD = elem.isInCAD();
    
    // Only a definite true shows the icon; false and unknown both give an empty cell.
    if (inCAD.isTrue())
    {
      // The cell value is the icon key string, which the renderer in newTableColumn turns into an
      // icon.
      result = ICON_INSESSION;
    }
    return result;
  }

  /**
   * Get a TableColumn object for a column that is shown in the browser view,
   * with a fixed width and a renderer that displays the icon.
   * Implements the ColumnModel interface method.
   * @param modelIndex    Column index of model
   */
  public TableColumn newTableColumn(int modelIndex)
  {
    TableColumn result = super.newTableColumn(modelIndex);
    if(result != null)
    {
      // The column width of icon can be preferred as well as set as it is the
      // maximum probable width.
      result.setPreferredWidth(20);
      result.setMaxWidth(20);
      
      // Have a new Jlabelrenderer object for formatting the icons in the table cell.
      TableCellRenderer renderer = new JLabelRenderer()
      {
        public Icon getIconFromValue(Object value)
        {
          // The value is cast to String, which matches the keys returned by getValueByElement.
          return value == null ? null : IconHelper.getIcon((String)value);
        }
      };
      result.setCellRenderer(renderer);
    }
    return result;
  }

 
  
  /* (non-Javadoc)
   * @see com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel#getToolTipText(java.lang.Object)
   */
  public String getToolTipText(Object rowObject)
  {
    String result = null;
    if (rowObject != null)
    {
      OperationElement elem = getOperationElement(rowObject);
      if (elem != null)
      {
        result = getToolTipTextByElement(elem);
      }
      
      // formatToolTipText runs even when the element gave no text, so it may be passed null.
      result = formatToolTipText(result);
    }
    
    return result;
  }
  
  /**
   * Get the ToolTip text given an operation element.
   * 
   * @param elem The Operation element.
   * @return The understandabe text for the given item.
   */
  protected String getToolTipTextByElement(OperationElement elem)
  {
    String result = null;
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    
    if(elem != null)
    {
      // The tool tip appears only for rows whose in-CAD state is definitely true, which matches
      // the icon.
      if(elem.isInCAD().isTrue())
      {
        result = rb.getString(TOOLTIP_INSESSION);
      }
    }
     
    return result;
  }
  
  public boolean isColumnSearchable()
  {
   // The column only holds icon keys, so it is left out of searches.
   return false ;
  }
  
  public Icon getHeaderIcon()
  {
    return HEADER_ICON;
  }
}
