package com.solneno.gui;
public abstract class TreeTableModelAdapter extends javax.swing.table.AbstractTableModel implements SortableTableModel {
}
