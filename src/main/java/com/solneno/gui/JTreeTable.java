package com.solneno.gui;
public class JTreeTable extends javax.swing.JTable {
  public JTreeTable(TreeTableModel m, javax.swing.table.TableColumnModel cm) {}
  public JTreeTable(TreeTableModel m, javax.swing.table.TableColumnModel cm, boolean s) {}
}
