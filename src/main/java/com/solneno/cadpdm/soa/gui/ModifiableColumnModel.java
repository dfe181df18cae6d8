package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.JLabelRenderer;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Column model that displays whether the objects in the CAD folder can be modified. Rows that
 * cannot be modified show an icon and a tooltip.
 */
public class ModifiableColumnModel extends DefaultOperationCollectionColumnModel {
  /**
   * Icon to be shown on each row that is not modifiable. A row is not modifiable if it is reserved
   * by anyone or cannot be modified.
   */
  private Icon _notModifiableIcon = null;

  /**
   * Text of the tooltip to be set to the rows that are not modifiable.
   */
  private String _toolTipNotModifiable = "";

  /**
   * Resource to the text that is displayed on the header of this column.
   */
  private static final String LABEL_TITLE =
                                      "com.solneno.cadpdm.soa.gui.ModifiableColumnModel.lblTitle";

  /**
   * Resource to the path of the icon shown on the rows the are not modifiable.
   */
  private static final String ICON_NOT_MODIFIABLE =
                             "com.solneno.cadpdm.soa.gui.ModifiableColumnModel.iconNotModifiable";

  /**
   * Resource to the text of the tooltip shown on the column header.
   */
  private static final String TOOLTIP_HEADER =
                              "com.solneno.cadpdm.soa.gui.ModifiableColumnModel.tooltipColumnHeader";

  /**
   * Resource to the text of the tooltip shown on the rows of elemnts that cannot be modified.
   */
  private static final String TOOLTIP_NOTMODIFIABLE =
                               "com.solneno.cadpdm.soa.gui.ModifiableColumnModel.tooltipNotModifiable";

  /**
   * Resource to the path of the icon shown on the header.
   */
  private static final String HEADER_ICON_PATH =
                          "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.iconHeaderFresh_Transperent";

  /**
   * Icon shown on the header.
   */
  private static final Icon HEADER_ICON =
                                        GUIUtil.newImageIconFromResource(ServiceManagerHolder.get().getResourceBundle().getString(HEADER_ICON_PATH));

  /**
   * Creates a new ModifiableColumnModel
   */
  public ModifiableColumnModel() {
    // The title comes from the resource bundle and the value type is Boolean. The resource lookup
    // fails for the whole construction if the key is absent.
    super(ServiceManagerHolder.get().getResourceBundle()
                              .getString(LABEL_TITLE), null, Boolean.class, false);

    // The column is marked editable through the protected setter, while the value shown stays
    // derived from getIsModifiable.
    setEditableProtected(true);
    setHeaderToolTipText(ServiceManagerHolder.get()
                                             .getResourceBundle().getString(TOOLTIP_HEADER));

    // The icon and the tooltip are loaded once per instance, so every row renderer shares the same
    // Icon object.
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    _notModifiableIcon = GUIUtil.newImageIconFromResource(rb.getString(ICON_NOT_MODIFIABLE));
    _toolTipNotModifiable = rb.getString(TOOLTIP_NOTMODIFIABLE);

    // This column is not offered as the preferred sort column.
    setPreferredSortColumn(false);
  }

  /**
   * Returns if the operation eleemnt passed as paramter is modifiable.
   * @param oe the opreation element that has to be verified
   * @return <code>true</code> if the oe is modifiable or <code>false</code> otherwise
   */
  protected Object getValueByElement(OperationElement oe) {
    // The value is never null, so the renderer's null check never applies to values produced here.
    return getIsModifiable(oe);
  }

  /**
   * Creates the new column for the table, with a renderer that shows an icon on the rows that
   * are not modifiable.
   * @param modelIndex the model index of the column.
   * @return the table column for this column model.
   */
  public TableColumn newTableColumn(int modelIndex) {
    // The superclass may return null. In that case no width or renderer is applied and null is
    // passed on.
    TableColumn result = super.newTableColumn(modelIndex);

    if (result != null) {
      // A fixed width of 20 pixels leaves room for the icon only.
      result.setPreferredWidth(20);
      result.setMaxWidth(20);

      TableCellRenderer r = new JLabelRenderer() {
        public Icon getIconFromValue(Object value) {
          Icon icon = null;

          if (value != null) {
            // A non-null value is assumed to be a Boolean, matching the Boolean.class column type.
            // Any other type throws ClassCastException.
            boolean modifiable = ((Boolean) value).booleanValue();

            if (!modifiable) {
              // Modifiable rows get no icon, so only the exception rows stand out.
              icon = _notModifiableIcon;
            }
          }

          return icon;
        }
      };

      result.setCellRenderer(r);
    }

    return result;
  }

  /**
   * Returns FALSE if the element is reserved by anyone or cannot be modified, and TRUE otherwise.
   * A null element and a failed check both count as modifiable, because the result keeps its TRUE
   * default and the exception is only logged.
   */
  public Boolean getIsModifiable(OperationElement elem) {
    Boolean result = Boolean.TRUE;
    try {
      if (elem != null) {
        // The reservation check runs first, so canModify is not called for reserved elements.
        if(SOADatasetHelper.isReservedByAnyone(elem)) {
          result = Boolean.FALSE;
        } else if (!SOADatasetHelper.canModify(elem)) {
          result = Boolean.FALSE;
        }
      }
    } catch (CADPDMException e) {
      LogHolder.log(Log.ERROR,
                    "Error occurred while validating the checkout or modifiable stautus for the model");
    }
    return result;
  }
  
  /**
   * Returns an empty string, never null, for rows without a tooltip. The modifiable status is
   * recomputed on every call.
   */
  public String getToolTipText(Object rowObject) {
    String result = "";

    if (rowObject != null) {
      OperationElement elem = getOperationElement(rowObject);

      if (elem != null) {
        // Unboxing is safe because getIsModifiable never returns null.
        if (!getIsModifiable(elem)) {
          result = _toolTipNotModifiable;
        }
      }
    }

    return result;
  }


  /**
   * Returns the icon to be displayed on the header of the column view.
   * @return the icon to be displayed on the header of the column view.
   */
  public Icon getHeaderIcon() {
    return HEADER_ICON;
  }
}
