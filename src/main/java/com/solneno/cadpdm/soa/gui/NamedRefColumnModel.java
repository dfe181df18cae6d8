package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOADatasetHelper;

/**
 * This column model displays the Named Ref for each item on the dataset in a folder. The column model
 * retrieves that value from the dataset.
 */
public class NamedRefColumnModel extends DefaultOperationCollectionColumnModel {
  private static final String LABEL_TITLE =
                            "com.solneno.cadpdm.soa.gui.NamedRefColumnModel.lblTitle";

  /**
   * Creates the column model for Named Ref
   */
  public NamedRefColumnModel() {
    super(ServiceManagerHolder.get().getResourceBundle()
                              .getString(LABEL_TITLE), null, String.class, false);
  }

  /**
   * Called to retrieve the Named Ref property from the operation element
   * @param oe the opreation element to retrieve the value from
   * @return the value of the named ref property for this operation element or <code>null</code> if the
   * named ref property is not applicable.
   */
  protected Object getValueByElement(OperationElement oe) {
    // Null is returned both when the value should be empty and when the lookup throws, so the two
    // cases cannot be told apart.
    Object result = null;

    // The dataset lookup is skipped entirely for rows whose value must stay empty.
    if (!shouldValueBeEmpty(oe)) {
      try {
        result = SOADatasetHelper.getNamedRef(oe);
      } catch (CADPDMException e) {
        // Do nothing at this momment just consume the exception
      }
    }

    return result;
  }
}
