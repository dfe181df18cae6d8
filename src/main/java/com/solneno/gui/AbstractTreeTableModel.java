package com.solneno.gui;
public abstract class AbstractTreeTableModel extends javax.swing.table.AbstractTableModel implements TreeTableModel {
  public AbstractTreeTableModel(Object root) {}
}
