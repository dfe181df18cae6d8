/*
 * Defines a comparison-table column that reports how an element's PDM stamp stands. It maps each
 * StampComparison value, obtained from the element's stamp info, to resource keys for its icon and
 * tooltip, registered in the constructor through setIconKey and setToolTipKey. The NEWER case has
 * a tooltip key but no icon key; its icon is built for each element by getNewerIcon. Tooltips go
 * through the parent's element lookup and formatting. The header always shows one icon, loaded
 * when the class is initialized.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampComparison;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import javax.swing.Icon;

/**
 * The standard column for handling the new version in PDM on a comparison table.  It contains 
 * convenience methods for figuring out the new item version conditions, the appropriate icons and 
 * tooltips to show, as well as automatically grabbing almost all resources from the properties 
 * files.
 */
public class NewVersionInPDMColumnModel extends StampComparisonColumnModel
{
   /**
    * Resource bundle keys for the title, the header tooltip, and the icons and messages for each
    * comparison result.
    */
   private static final String LABEL_TITLE =
      "com.solneno.cadpdm.gui.NewVersionInPDMColumnModel.lblTitle";
   private static final String TOOLTIP_HEADER =
      "com.solneno.cadpdm.gui.NewVersionInPDMColumnModel.tooltipHdr";
   private static final String ICON_UNKNOWN =
      "com.solneno.cadpdm.gui.NewVersionInPDMColumnModel.iconUnknown";
   private static final String ICON_INVALID =
      "com.solneno.cadpdm.gui.NewVersionInPDMColumnModel.iconInvalid";
   private static final String ICON_OLDER =
      "com.solneno.cadpdm.gui.NewVersionInPDMColumnModel.iconOlder";
   private static final String ICON_SAME =
      "com.solneno.cadpdm.gui.NewVersionInPDMColumnModel.iconSame";
   private static final String ICON_FETCHED =
      "com.solneno.cadpdm.gui.NewVersionInPDMColumnModel.iconFetched";
   private static final String MSG_UNKNOWN =
      "com.solneno.cadpdm.gui.NewVersionInPDMColumnModel.msgUnknown";
   private static final String MSG_INVALID =
      "com.solneno.cadpdm.gui.NewVersionInPDMColumnModel.msgInvalid";
   private static final String MSG_OLDER =
      "com.solneno.cadpdm.gui.NewVersionInPDMColumnModel.msgOlder";
   private static final String MSG_SAME =
      "com.solneno.cadpdm.gui.NewVersionInPDMColumnModel.msgSame";
   private static final String MSG_NEWER =
      "com.solneno.cadpdm.gui.NewVersionInPDMColumnModel.msgNewer";
   private static final String MSG_FETCHED =
      "com.solneno.cadpdm.gui.NewVersionInPDMColumnModel.msgFetched";
   
   /**
    * This key uses another column model's prefix; the header icon is read from it.
    */
   private final static String HEADER_ICON_PATH =
      "com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.iconLaterVersion";
   /**
    * Built once in the static initializer, so ServiceManagerHolder must already hold a service
    * manager with its resource bundle when this class is first loaded; a missing key would make
    * class initialization fail.
    */
   private final static Icon HEADER_ICON = 
         GUIUtil.newImageIconFromResource(
            ServiceManagerHolder.get().getResourceBundle().getString(HEADER_ICON_PATH));


   /**
    * Constructs a <code>NewVersionInPDMColumnModel</code>.
    */
   public NewVersionInPDMColumnModel()
   {
      // The title and header tooltip are read outside the try block, so a missing key here ends
      // construction.
      super(
         ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE));
      setHeaderToolTipText(
         ServiceManagerHolder.get().getResourceBundle().getString(TOOLTIP_HEADER));
      // A failure part way through leaves the keys registered before it in place; the error is
      // logged at debug level and the column is still built.
      try
      {
         setIconKey(StampComparison.UNKNOWN, ICON_UNKNOWN);
         setIconKey(StampComparison.INVALID, ICON_INVALID);
         setIconKey(StampComparison.OLDER, ICON_OLDER);
         setIconKey(StampComparison.SAME, ICON_SAME);
         setIconKey(StampComparison.FETCHED, ICON_FETCHED);
   
         setToolTipKey(StampComparison.UNKNOWN, MSG_UNKNOWN);
         setToolTipKey(StampComparison.INVALID, MSG_INVALID);
         setToolTipKey(StampComparison.OLDER, MSG_OLDER);
         setToolTipKey(StampComparison.SAME, MSG_SAME);
         // NEWER gets only a tooltip key; its icon comes from getNewerIcon.
         setToolTipKey(StampComparison.NEWER, MSG_NEWER);
         setToolTipKey(StampComparison.FETCHED, MSG_FETCHED);
      }
      catch (Exception e)
      {
         LogHolder.debug("NewVersionInPDMColumnModel caught exception ", e);
         LogHolder.log(Log.DEBUG, e);
      }
   }


   /**
    * @see StampComparisonColumnModel#getStampComparison
    */
   protected StampComparison getStampComparison(OperationElement elem)
      throws CADPDMException
   {
      // The comparison is decided by the stamp info's isFetched, which is handed the element
      // itself.
      return elem.getPDMInfo().getStampInfo().isFetched(elem);
   }

   /**
    * @see StampComparisonColumnModel#getNewerIcon
    */
   public Icon getNewerIcon(OperationElement elem)
   {
      // Each element's newer icon is looked up through IconHelper rather than through a fixed
      // resource key.
      return IconHelper.getIcon(elem);
   }

   /**
    * @see StampComparisonColumnModel#getToolTipText
    */
   public String getToolTipText(Object node)
   {
      // A null node, or a node with no operation element, gives null and so no tooltip; otherwise
      // the element's text is passed through formatToolTipText.
      String result = null;
      if (node != null)
      {    
         OperationElement elem = getOperationElement(node);
         if (elem != null)
         {
            result = getToolTipTextByElement(elem);
            result = formatToolTipText(result);
         }
      }

      return result;
   }
   
   /**
    * Overrides the default implementation to set a fixed icon for the header.
    */
   public Icon getHeaderIcon()
   {
      // The same static instance is returned on every call, whatever the element.
      return HEADER_ICON;
   }



}
