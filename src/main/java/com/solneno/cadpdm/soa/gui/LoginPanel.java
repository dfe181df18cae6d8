package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.soa.DatabaseInfo;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Login fields of the PDM connection: a red message line, user, password, group, role and the
 * server to connect to. The server cannot be changed while connected.
 */
public class LoginPanel extends JPanel
{
    private JLabel _message;
    private JTextField _user;
    private JPasswordField _password;
    private JTextField _group;
    private JTextField _role;
    private JComboBox _databases;

    private static final String LABEL_USER = "com.solneno.cadpdm.soa.gui.LoginPanel.lblUser";
    private static final String LABEL_PASSWORD = "com.solneno.cadpdm.soa.gui.LoginPanel.lblPassword";
    private static final String LABEL_GROUP = "com.solneno.cadpdm.soa.gui.LoginPanel.lblGroup";
    private static final String LABEL_ROLE = "com.solneno.cadpdm.soa.gui.LoginPanel.lblRole";
    private static final String LABEL_DATABASE = "com.solneno.cadpdm.soa.gui.LoginPanel.lblDB";

    private static final int FIELD_WIDTH = 32;

    public LoginPanel(ResourceBundle rb)
    {
        super(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.gridx = 0;
        gbc.gridy = 0;
        // Row 0 spans both columns, so the message can run across the label and field columns.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        // A single space keeps the row height, so a message set later does not resize the layout.
        _message = new JLabel(" ");
        _message.setForeground(Color.red);
        add(_message, gbc);

        _user = new JTextField(FIELD_WIDTH);
        _password = new JPasswordField(FIELD_WIDTH);
        _group = new JTextField(FIELD_WIDTH);
        _role = new JTextField(FIELD_WIDTH);
        DatabaseInfo[] dbArray = DatabaseInfo.loadDatabaseInfo();
        _databases = new JComboBox(dbArray);
        // setSelectedIndex(0) would throw on an empty list. With no servers nothing is selected,
        // and getDatabaseInfo() returns null.
        if (dbArray.length > 0)
            _databases.setSelectedIndex(0);

        // Rows start at 1 because row 0 holds the message line.
        addRow(rb.getString(LABEL_USER), _user, 1);
        addRow(rb.getString(LABEL_PASSWORD), _password, 2);
        addRow(rb.getString(LABEL_GROUP), _group, 3);
        addRow(rb.getString(LABEL_ROLE), _role, 4);
        addRow(rb.getString(LABEL_DATABASE), _databases, 5);
    }

    /**
     * Puts the label in column 0 at its natural width and the field in column 1. Only the field
     * fills, so it takes any extra width.
     */
    private void addRow(String label, JComponent field, int row)
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.anchor = GridBagConstraints.LINE_START;
        add(new JLabel(label), gbc);
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        add(field, gbc);
    }

    /**
     * While connected the server is fixed, so the session cannot be moved to another server.
     */
    public void setConnected(boolean connected)
    {
        _databases.setEnabled(!connected);
    }

    public void setMessage(String message)
    {
        // A null message clears the line.
        _message.setText(message == null ? " " : message);
    }

    public String getUser()
    {
        // User, group and role are returned trimmed. The password is returned as typed, with any
        // spaces kept.
        return _user.getText().trim();
    }

    public void setUser(String user)
    {
        _user.setText(user);
    }

    public String getPassword()
    {
        // getPassword() returns a char array, which is copied into a String here.
        return new String(_password.getPassword());
    }

    public void setPassword(String password)
    {
        _password.setText(password);
    }

    public String getGroup()
    {
        return _group.getText().trim();
    }

    public void setGroup(String group)
    {
        _group.setText(group);
    }

    public String getRole()
    {
        return _role.getText().trim();
    }

    public void setRole(String role)
    {
        _role.setText(role);
    }

    public DatabaseInfo getDatabaseInfo()
    {
        // Null when no server is selected, for example when the list is empty.
        return (DatabaseInfo) _databases.getSelectedItem();
    }
}
