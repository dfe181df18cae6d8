package com.solneno.gui;
public interface SortableTableModel extends javax.swing.table.TableModel {
}
