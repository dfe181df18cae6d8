/*
 * Filter contract: setup plus access to its attached FilterView.
 */
package com.solneno.cadpdm.gui;

public interface FilterModel
{
  public void initFilter();
  public FilterView getFilterView();
  public void setFilterView(FilterView view);
}
