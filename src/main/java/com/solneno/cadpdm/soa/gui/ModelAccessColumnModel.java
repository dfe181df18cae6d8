package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.gui.IconHelper;
import com.solneno.cadpdm.soa.filters.ReleasedStatusFilterCondition;
import com.solneno.gui.JLabelRenderer;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import javax.swing.Icon;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Status column: shows by icon whether a model is checked out by the user, checked out by
 * someone else, released, or checked in. The cell value is the icon key.
 */
public class ModelAccessColumnModel extends DefaultOperationCollectionColumnModel
{
  private static final String LABEL_TITLE =
    "com.solneno.cadpdm.soa.gui.ModelAccessColumnModel.lblTitle";

  // The automated tester compares cell values with these keys.
  private static final String ICON_CHECKOUT =
    "com.solneno.cadpdm.soa.gui.ModelAccessColumnModel.iconCheckout";
  private static final String ICON_CHECKOUT_BY_OTHER =
    "com.solneno.cadpdm.soa.gui.ModelAccessColumnModel.iconCheckoutByOther";
  private static final String ICON_RELEASED =
    "com.solneno.cadpdm.soa.gui.ModelAccessColumnModel.iconReleased";
  private static final String ICON_CHECKIN =
    "com.solneno.cadpdm.soa.gui.ModelAccessColumnModel.iconCheckin";

  public ModelAccessColumnModel()
  {
    // The title is looked up in the resource bundle when the column is created, so the service
    // manager must already be set up.
    super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),
          null, String.class, false);
    setPreferredSortColumn(false);
  }

  /**
   * Returns the icon key for the model's status, or null when it is not in the PDM. A check out
   * wins over the release status.
   */
  protected Object getValueByElement(OperationElement elem)
  {
    String result = null;
    if (elem.isInPDM())
    {
      try
      {
        PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
        // The user's own check out is tested first. When both tests would hold, the model shows as
        // checked out by the user rather than by someone else.
        if (pdm.isReservedByUser(elem))
          result = ICON_CHECKOUT;
        else if (pdm.isReservedByAnyone(elem))
          result = ICON_CHECKOUT_BY_OTHER;
        else if (new ReleasedStatusFilterCondition().evaluate(null, null, elem).isTrue())
          result = ICON_RELEASED;
        else
          result = ICON_CHECKIN;
      }
      catch (CADPDMException e)
      {
        // A status that cannot be read is only logged at debug level and leaves the cell null, the
        // same as for a model not in the PDM.
        LogHolder.log(Log.DEBUG, e);
      }
    }
    return result;
  }

  /**
   * A narrow column that draws the icon of the key.
   */
  public TableColumn newTableColumn(int modelIndex)
  {
    TableColumn result = super.newTableColumn(modelIndex);
    if (result != null)
    {
      // Preferred and maximum width are both 20 pixels, so the column cannot be widened past the
      // icon.
      result.setPreferredWidth(20);
      result.setMaxWidth(20);
      TableCellRenderer renderer = new JLabelRenderer()
      {
        public Icon getIconFromValue(Object value)
        {
          // A null key draws no icon. The cast relies on the values being the String keys from
          // getValueByElement.
          return value == null ? null : IconHelper.getIcon((String) value);
        }
      };
      result.setCellRenderer(renderer);
    }
    return result;
  }

  public boolean isColumnSearchable()
  {
    // The cell values are icon keys, not displayed text.
    return false;
  }
}
