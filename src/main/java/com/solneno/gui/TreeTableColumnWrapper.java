package com.solneno.gui;
public class TreeTableColumnWrapper implements TreeTableColumnModel {
  public TreeTableColumnWrapper(TreeTableColumnModel d) {}
}
