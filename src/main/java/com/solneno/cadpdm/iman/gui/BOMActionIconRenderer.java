/*
 * Draws a centered icon in a table cell for a BOMLineAction, choosing one of eight icons. The
 * icons' image paths come from resource bundle entries loaded once at class initialization. A null
 * cell is drawn by a shared empty label instead of the renderer itself. Selection colors, font and
 * focus border are applied in the same way to whichever component is returned. The renderer object
 * is reused for every cell, so each call resets the icon and alignment before returning.
 */
package com.solneno.cadpdm.iman.gui;

import com.solneno.cadpdm.BOMLineAction;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer showing an icon for a BOM line action.
 */
public class BOMActionIconRenderer
   extends DefaultTableCellRenderer
{
   /**
    * Static fields initialize in order, so the service manager and bundle exist before the icon
    * fields below read from them.
    */
   private static final ServiceManager sm = ServiceManagerHolder.get();
   private static final ResourceBundle rb = sm.getResourceBundle();
   private static final Border emptyBorder = new EmptyBorder(1, 2, 1, 2);
   /**
    * One label shared by every instance, returned for null cells so they show only background and
    * border.
    */
   private static final JLabel nullRenderer = new JLabel();

   /**
    * Resource bundle keys of the action icons.
    */
   public static final String ICON_BLANK =
      "com.solneno.cadpdm.iman.gui.BOMActionIconRenderer.iconBlank";
   public static final String ICON_ADD =
      "com.solneno.cadpdm.iman.gui.BOMActionIconRenderer.iconAdd";
   public static final String ICON_PRESERVE =
      "com.solneno.cadpdm.iman.gui.BOMActionIconRenderer.iconPreserve";
   public static final String ICON_ARBITRARY =
      "com.solneno.cadpdm.iman.gui.BOMActionIconRenderer.iconArbitrary";
   public static final String ICON_DELETE =
      "com.solneno.cadpdm.iman.gui.BOMActionIconRenderer.iconDelete";
   public static final String ICON_AMBIGUOUS =
      "com.solneno.cadpdm.iman.gui.BOMActionIconRenderer.iconAmbiguous";
   public static final String ICON_REPLACE =
      "com.solneno.cadpdm.iman.gui.BOMActionIconRenderer.iconReplace";
   public static final String ICON_SUPPRESS =
         "com.solneno.cadpdm.iman.gui.BOMActionIconRenderer.iconSuppress";

   /**
    * A missing key makes rb.getString throw MissingResourceException, so class initialization
    * fails.
    */
   public static final Icon iconBlank =
      GUIUtil.newImageIconFromResource(
         rb.getString(ICON_BLANK)
      );
   public static final Icon iconAdd =
      GUIUtil.newImageIconFromResource(
         rb.getString(ICON_ADD)
      );
   public static final Icon iconPreserve =
      GUIUtil.newImageIconFromResource(
         rb.getString(ICON_PRESERVE)
      );
   public static final Icon iconArbitrary =
      GUIUtil.newImageIconFromResource(
         rb.getString(ICON_ARBITRARY)
      );
   public static final Icon iconDelete =
      GUIUtil.newImageIconFromResource(
         rb.getString(ICON_DELETE)
      );
   public static final Icon iconAmbiguous =
      GUIUtil.newImageIconFromResource(
         rb.getString(ICON_AMBIGUOUS)
      );
   public static final Icon iconReplace =
      GUIUtil.newImageIconFromResource(
         rb.getString(ICON_REPLACE)
      );
   public static final Icon iconSuppress =
      GUIUtil.newImageIconFromResource(
         rb.getString(ICON_SUPPRESS)
      );


   public BOMActionIconRenderer()
   {
      super();
      setOpaque(true);
      setBorder(emptyBorder);
      setHorizontalAlignment(CENTER);

      // The shared label must be opaque so that the background set below actually paints for null
      // cells.
      nullRenderer.setOpaque(true);
   }

   public Component getTableCellRendererComponent( JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column )
   {
      if( value instanceof BOMLineAction ){

         BOMLineAction action = (BOMLineAction) value;

         // Blank stays when no action flag is true.
         Icon icon = iconBlank;

         // Checks run in this order and the first true flag wins, so an action that is both add
         // and delete shows the add icon.
         if( action.isAdd() )  icon =  iconAdd;
         else if( action.isPreserve() ) icon =  iconPreserve;
         else if( action.isAmbiguous() ) icon =  iconAmbiguous;
         else if( action.isArbitrary() ) icon =  iconArbitrary;
         else if( action.isDelete() ) icon =  iconDelete;
         else if( action.isReplace() ) icon =  iconReplace;
         else if( action.isSuppress() ) icon =  iconSuppress;

         setIcon(icon);
      }else{

         // Non-action values, including null, still reset the icon so that an earlier cell's icon
         // does not carry over.
         setIcon(iconBlank);
      }

      setHorizontalAlignment(CENTER);
      setVerticalAlignment(CENTER);

      JComponent result = this;

      // Null uses the shared label, so the icon set above on this renderer is not shown.
      if( value == null ){
         result = nullRenderer;
      }

      // Selection colors apply only when the cell is selected and not focused. A focused selected
      // cell keeps the table's normal colors and is marked by the focus border instead.
      result.setBackground(
         (isSelected && !hasFocus) ? table.getSelectionBackground() : table.getBackground()
      );
      result.setForeground(
         (isSelected && !hasFocus) ? table.getSelectionForeground() : table.getForeground()
      );
      result.setFont(table.getFont());
      result.setBorder(
         hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : emptyBorder
      );

      return result;
   }
}
