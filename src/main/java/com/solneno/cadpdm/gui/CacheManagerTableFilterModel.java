package com.solneno.cadpdm.gui;

import com.solneno.gui.TreeTableModel;

import javax.swing.table.TableRowSorter;

/**
 * Table filter model for the Cache Manager table. Before a filter is applied, the
 * in-CAD flag of all the models in the operation collection model is updated.
 *
 */
public class CacheManagerTableFilterModel extends TableFilterModel {

  /**
   * Constructor.
   */
  public CacheManagerTableFilterModel(OperationCollectionModel model, TableRowSorter<TreeTableModel> tableRowSorter) {
    super(model, tableRowSorter);
  }

  //
//METHODS.
//

  /**
  * Updates the in-CAD flag for all the models before the filter is applied.
  */

  public void doPreprocessingBeforeApplyingFilter() {
    // Runs before each filtering pass so the in-CAD filter sees current flags.
    _model.updateIsInCADFlagForAllModels();
  }

}
