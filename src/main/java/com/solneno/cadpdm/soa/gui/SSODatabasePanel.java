/*
 * Builds a Swing panel where the user picks a database from the entries returned by
 * DatabaseInfo.loadDatabaseInfo. A red message line sits above a label and combo-box row, laid out
 * with GridBagLayout. A caller reads the choice through getDatabaseInfo, calls setConnected to
 * lock or unlock the combo box, and reports problems through setMessage.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.soa.DatabaseInfo;
import com.solneno.cadpdm.soa.SOATccsHelper;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SSODatabasePanel extends JPanel implements ActionListener 
{
    /**
     * Only setConnected changes this flag, and it always disables the combo box at the same time,
     * so the selection cannot change while the flag is true.
     */
    private boolean _connected = false;
    private JComboBox _databases;
    private JLabel _message;
    
    private static final String LABEL_DATABASE =
        "com.solneno.cadpdm.soa.gui.LoginPanel.lblDB";
    
    private static final int FIELD_WIDTH = 32;
    
    public SSODatabasePanel(ResourceBundle rb)
    {
        super(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);
        
        int row = 0;
        gbc.gridx = 0;
        gbc.gridy = row;
        // Row 0 holds the message label alone: REMAINDER makes it span every column, and weightx
        // 1.0 with horizontal fill stretches it across the panel.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        
        // Starting with a single space rather than empty text gives the label a text height from
        // the start.
        _message = new JLabel(" ");
        add(_message, gbc);
        
        row++;
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        add(new JLabel(rb.getString(LABEL_DATABASE)), gbc);
        
        DatabaseInfo[] dbArray = DatabaseInfo.loadDatabaseInfo();
        _databases = new JComboBox(dbArray);
        // With no database entries nothing is selected, so getSelectedItem and therefore
        // getDatabaseInfo return null.
        if(dbArray.length > 0){
        	_databases.setSelectedIndex(0);
        }
        
        if (SOATccsHelper.isTccsWithSSOConnection() && _databases.getSelectedItem() != null
                && SOATccsHelper.isSSOEnvironment(((DatabaseInfo)_databases.getSelectedItem()).name)) {
        } 
        _databases.addActionListener(this);
        // Row 1 puts the label in column 0 at its natural size and the combo box in column 1,
        // where weightx 1.0 gives it all extra width.
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        add(_databases, gbc);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        JComboBox cb = (JComboBox)e.getSource();
        DatabaseInfo newSelection = (DatabaseInfo)cb.getSelectedItem();
    }
    
    public boolean isConnected()
    {
        return _connected;
    }
    
    public void setConnected(boolean connected)
    {
        _connected = connected;
        _databases.setEnabled(!connected);
    }
    
    public DatabaseInfo getDatabaseInfo()
    {
        return (DatabaseInfo)_databases.getSelectedItem();
    }
    
    public void setMessage(String message)
    {
        // A null message, such as an exception without a localized message, is shown as empty
        // text; the colour is set to red on every call, including when clearing.
        if (message == null)
            message = "";
        _message.setText(message);
        _message.setForeground(Color.red);
    }
    
    public void setMessage(Exception e)
    {
        setMessage(e.getLocalizedMessage());
    }
}
