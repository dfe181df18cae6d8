package com.solneno.util;

import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;

import java.util.ResourceBundle;

/**
 * This is class provides utility methods that are used by
 * various Alert popup dialogs.
 */
public class AlertButtonUtil
{
    private static final String LABEL_YES   = "com.solneno.util.AlertButtonUtil.lblYes";
    private static final String LABEL_YESALL= "com.solneno.util.AlertButtonUtil.lblYesAll";
    private static final String LABEL_NO    = "com.solneno.util.AlertButtonUtil.lblNo";
    private static final String LABEL_NOALL = "com.solneno.util.AlertButtonUtil.lblNoAll";
    private static final String LABEL_CANCEL= "com.solneno.util.AlertButtonUtil.lblCancel";


    public static enum Buttons {
    	/* Supporting all possible buttons that could appear on
    	 * Alert dialog.
    	 * Note: The index given to each button is the one returned
    	 * by getIndexByString for the button clicked.
    	 */
        Yes(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_YES),0),
        YesToAll(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_YESALL),1),
        No(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_NO),2),
        NoToAll(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_NOALL),3),
        Cancel(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_CANCEL),4);

        String _str;
        int _index;

        private Buttons(String str,int index)
        {
            _str = str;
            _index=index;
        }

        /**
         * This static method converts the button name into a
         * corresponding index. It does this by looking at the
         * unique index associated with each button.
         *
         * <br><b>Example:</b><p>
         *
         * <code>
         * getIndexByString("Cancel") returns the index 4
         * </code>
         *
         * @param str This is the button name associated with the button
         * @return int This is the index associated with the specified button name. If no button
         *             is specified, it returns the index associated with Cancel button. Hence
         *             all invalid button names return the Cancel index.
         */
        static public int getIndexByString(String str)
        {
            // Any string matching none of Yes, YesToAll or No, NoToAll, including the Cancel label
            // itself, maps to Cancel (index 4). A null str throws NullPointerException.
            Buttons b = Buttons.Cancel;
            // The comparison ignores case against the localized label, not the enum constant name.
            if (str.equalsIgnoreCase(Buttons.Yes._str))
            {
                b = Buttons.Yes;
            }
            else if (str.equalsIgnoreCase(Buttons.YesToAll._str))
            {
                b = Buttons.YesToAll;
            }
            else if (str.equalsIgnoreCase(Buttons.No._str))
            {
                b = Buttons.No;
            }
            else if (str.equalsIgnoreCase(Buttons.NoToAll._str))
            {
            	b = Buttons.NoToAll;
            }
            return b._index;
        }

    }

    /**
     * getYesNoButtonsLabel() method returns three buttons label used for
     * Alert dialog:
     * [Yes] [No] [Cancel]
     *
     * @return String[] of button labels.
     */
        public static String[] getYesNoButtonsLabel()
    {
        // The label order here, Yes, No, Cancel, differs from the enum indexes, so a position in
        // this array is not the index getIndexByString returns.
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        return new String[]{
                              rb.getString(LABEL_YES),
                              rb.getString(LABEL_NO),
                              rb.getString(LABEL_CANCEL)};
    }

    /**
         * getYesAllNoAllButtonsLabel() method returns five buttons label used for
         * Alert dialog:
         * [Yes] [Yes To All] [No] [No To All] [Cancel]
         *
         * @return String[] of button labels.
         */
        public static String[] getYesAllNoAllButtonsLabel()
        {
                // The order matches the enum indexes 0 to 4, so a position in this array equals
                // the index getIndexByString returns for that label.
                ServiceManager sm = ServiceManagerHolder.get();
                ResourceBundle rb = sm.getResourceBundle();
                return new String[]{
                                      rb.getString(LABEL_YES),
                                      rb.getString(LABEL_YESALL),
                                      rb.getString(LABEL_NO),
                                      rb.getString(LABEL_NOALL),
                                      rb.getString(LABEL_CANCEL)};
        }

}
