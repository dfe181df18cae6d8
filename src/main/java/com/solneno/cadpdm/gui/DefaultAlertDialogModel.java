/*
 * Holds everything an alert dialog shows: message, button labels, optional per-button icons, a
 * title from the resource bundle, and an icon and log level chosen from the alert level. Optional
 * extras are a checkbox placed in the middle and a warning panel placed below; each is created
 * only when its text is not empty. A view registers itself through setAlertDialogView.
 * onButtonPressed then records the chosen index and closes that view, so getPressedButtonIndex
 * reports the choice afterwards.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.AlertDialogModel;
import com.solneno.gui.AlertDialogView;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class DefaultAlertDialogModel implements AlertDialogModel
{
    /**
     * Resource keys for the alert icons and the shared title, read through IconHelper and the
     * resource bundle.
     */
    public static final String ICON_ERROR         = "com.solneno.gui.iconAlertError";
    public static final String ICON_WARNING       = "com.solneno.gui.iconAlertWarning";
    public static final String ICON_INFO          = "com.solneno.gui.iconAlertInfo";
    public static final String ICON_WARNING_SMALL = "com.solneno.gui.iconAlertWarningSmall";
    public static final String LABEL_TITLE        = "com.solneno.cadpdm.AbstractAlertHandler.lblTitle";

    private int                _level             = 0;
    /**
     * Derived from the alert level in the constructor; it stays ERROR for an unknown level.
     */
    private int                _logLevel          = Log.ERROR;
    private String             _message           = null;
    private String[]           _buttons           = null;
    private HashMap<Integer, Icon>            _buttonIconMap     = null;
    private Icon               _icon              = null;
    private String             _title             = null;
    /**
     * -1 until a button is pressed, e.g. when the dialog closes some other way.
     */
    private int                _pressedButtonIndex = -1;
    private AlertDialogView    _view              = null;
    /**
     * Both extra components stay null unless setCheckbox or setWarning gets non-empty text.
     */
    private Component          _middleComponent   = null;
    private Component          _lowerComponent   = null;

    public DefaultAlertDialogModel(int level, String message, String[] buttons)
    {
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

        _level = level;
        _message = message;
        _buttons = buttons;

        // The title is the same for every alert level.
        _title = rb.getString(LABEL_TITLE);
        
        _buttonIconMap = new HashMap<Integer, Icon>();
        
        // INTERNAL and ERROR share the error icon and log level. An unknown level is only logged
        // for debugging and leaves the icon null.
        switch(_level)
        {
            case AlertHandler.INTERNAL:
            case AlertHandler.ERROR:
                _icon = IconHelper.getIcon(ICON_ERROR);
                _logLevel = Log.ERROR;
                break;
                
            case AlertHandler.WARNING:
                _icon = IconHelper.getIcon(ICON_WARNING);
                _logLevel = Log.WARNING;
                break;
                
            case AlertHandler.INFO:
                _icon = IconHelper.getIcon(ICON_INFO);
                _logLevel = Log.INFO;
                break;
                
            case AlertHandler.WARNING_LOG_ONLY:
                _icon = IconHelper.getIcon(ICON_WARNING);
                _logLevel = Log.WARNING_LOG_ONLY;
                break;
                
            case AlertHandler.INFO_CONSOLE:
                _icon = IconHelper.getIcon(ICON_INFO);
                _logLevel = Log.INFO_CONSOLE;
                break;
            
            default:
                LogHolder.debug("Unknown message level ", new Integer(level));
        }
        


    }
    
    public void setWarning(String warning)
    {
        // Empty text leaves any component set earlier in place.
        if(!ObjectUtil.isEmpty(warning))
            _lowerComponent = createWarningComponent(warning);
    }
    
    protected Component createWarningComponent(String warning)
    {
        JLabel warningIconLabel = new JLabel(IconHelper.getIcon(ICON_WARNING_SMALL));
        
        JTextArea textArea = new JTextArea(warning);
        // The text area borrows a label's background and font and drops its highlighter, so the
        // read-only text looks like a label and shows no selection highlight.
        textArea.setBackground(new JLabel().getBackground());
        textArea.setForeground(new Color(50, 50, 50));
        textArea.setBorder(null);
        textArea.setOpaque(false);
        textArea.setFont(new JLabel().getFont());
        textArea.setEditable(false);
        textArea.setHighlighter(null);
        
        // Widens the preferred size by 10 pixels after truncating to int. For example, 203.0 x
        // 16.0 becomes 213 x 16.
        Dimension preferredSize = textArea.getPreferredSize();
        textArea.setPreferredSize(
            new Dimension(
                Double.valueOf(preferredSize.getWidth()).intValue() + 10,
                Double.valueOf(preferredSize.getHeight()).intValue()));

        JPanel panel = new JPanel(new FlowLayout());
        panel.add(warningIconLabel);
        panel.add(textArea);
        panel.setBackground(new Color(255, 249, 224));
        panel.setBorder(BorderFactory.createLineBorder(new Color(220, 220, 220)));
        
        return panel;
    }
    
    public void setCheckbox(String checkBoxText)
    {
        if(!ObjectUtil.isEmpty(checkBoxText))
            _middleComponent = createCheckBoxComponent(checkBoxText);
    }
    
    protected Component createCheckBoxComponent(String checkBoxText)
    {
        JCheckBox checkbox = new JCheckBox(checkBoxText);
        checkbox.setFont(GUIUtil.getDefaultUIFont(2));
        // The checkbox never takes keyboard focus. Its state can only be read through
        // getMiddleComponent.
        checkbox.setFocusable(false);        
        return checkbox;
    }
    
    public Component getMiddleComponent()
    {
        return _middleComponent;
    }
    
    public Component getLowerComponent() {
        return _lowerComponent;
    }

    public void setAlertDialogView(AlertDialogView view)
    {
        _view = view;
    }

    public int getPressedButtonIndex()
    {
        return _pressedButtonIndex;
    }

    public void onButtonPressed(int pressedButtonIndex)
    {
        // The index is stored before closing, so it is set by the time close returns. Without a
        // view, only the index is recorded.
        _pressedButtonIndex = pressedButtonIndex;
        if(_view != null)
            _view.close();
    }

    public String getMessage()
    {
        return _message;
    }

    public String[] getButtons()
    {
        return _buttons;
    }
    
    public Icon getButtonIcon(int buttonIndex)
    {
        // Buttons with no icon set give null.
        Icon result = null;
        if(_buttonIconMap.containsKey(buttonIndex))
            result = _buttonIconMap.get(buttonIndex);
        return result;
    }
    
    public void setButtonIcon(int buttonIndex, Icon buttonIcon)
    {
        // A later call for the same index replaces the earlier icon.
        _buttonIconMap.put(buttonIndex, buttonIcon);
    }
    
    public void setButtons(String[] buttons)
    {
        // Icons stay keyed by index, so they apply to whatever labels now sit at those positions.
        _buttons = buttons;
    }

    public Icon getIcon()
    {
        return _icon;
    }

    public String getTitle()
    {
        return _title;
    }

}
