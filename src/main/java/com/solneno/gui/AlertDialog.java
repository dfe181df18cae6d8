/*
 * A modal dialog built from an AlertDialogModel, which supplies the title, icon and message,
 * optional middle and lower components, and button labels with optional icons. The dialog is built
 * only when activate runs, centred, and then shown. Each button passes its index to the model's
 * onButtonPressed. Because the dialog is modal, showing it blocks until it is hidden, for example
 * by close(). A caller off the event thread therefore waits in invokeAndWait until then. Whether
 * the window stays on top is decided on every setVisible call, from a static switch that a
 * subclass can override per dialog.
 */
package com.solneno.gui;

import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Generic dialog for displaying information to the user, implementing
 * {@link com.solneno.gui.AlertDialogView}.
 */
public class AlertDialog extends JDialog implements AlertDialogView {

    /**
     * Shared by all alert dialogs; read on every setVisible call, so changing it affects later
     * shows and hides.
     */
    private static boolean _isAlwayOnTopEnabled = false;

    /**
     * Enables always on top mode for all the alert dialogs.
     * 
     * @param enable
     *      <code>true</code> if the alert dialogs must always stay on top, <code>false</code> otherwise.
     */
    public static void enableAlwaysOnTop(boolean enable) {
        AlertDialog._isAlwayOnTopEnabled = enable;
    }

    private AlertDialogModel _model = null;

    private JTextArea _textAreaMessage = null;

    private JLabel _labelIcon = null;

    private JPanel _panelMessage = null;

    private JPanel _panelButtons = null;

    private JPanel _panelMiddle = null;

    private JPanel _panelLower = null;

    private JButton _focusButton = null;

    public AlertDialog(AlertDialogModel model, Frame parent) {
        // A null parent falls back to the root frame, and the last argument makes the dialog
        // modal.
        super(parent == null ? GUIUtil.getRootFrame() : parent, model.getTitle(), true);
        this._model = model;
    }

    /**
     * {@inheritDoc}
     */
    public void activate() throws InterruptedException, InvocationTargetException {
        // Swing components must be built on the event thread. From any other thread, this method
        // re-enters itself there through invokeAndWait and then takes this branch.
        if (SwingUtilities.isEventDispatchThread()) {
            createDialog();
            GUIUtil.center(this);
            if (this._focusButton != null) {
                this._focusButton.requestFocusInWindow();
            }
            this.setVisible(true);
        } else {
            Runnable doActivate = new Runnable() {
                public void run() {
                    try {
                        activate();
                    } catch (Exception e) {
                        // Exceptions from the re-entered call are logged on the event thread, not
                        // passed back to the caller.
                        LogHolder.log(e);
                    }
                }
            };
            SwingUtilities.invokeAndWait(doActivate);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void close() {
        this.setVisible(false);
    }

    private void createDialog() {
        // A fixed minimum width of 268; the small height lets pack set the real height from the
        // content.
        this.setMinimumSize(new Dimension(268, 10));
        this.setResizable(false);
        this.setTitle(this._model.getTitle());
        Container cp = this.getContentPane();
        JPanel panelBody = new JPanel(new GridBagLayout());
        panelBody.setBorder(new EmptyBorder(10, 10, 14, 10));
        GridBagConstraints gbc = new GridBagConstraints();
        // message panel
        this._panelMessage = createMessagePanel();
        // Rows stack from the top: message at row 0, then the middle component if any, then
        // buttons, then the lower component. Without a middle component, for example, the buttons
        // land on row 1 and the lower component on row 2.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 6, 0);
        panelBody.add(this._panelMessage, gbc);
        // middle panel
        if (this._model.getMiddleComponent() != null) {
            this._panelMiddle = new JPanel(new GridBagLayout());
            this._panelMiddle.add(this._model.getMiddleComponent());
            gbc.gridx = 0;
            // Incrementing gridy, rather than setting it, keeps the rows contiguous whichever
            // optional panels are present.
            gbc.gridy++;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(0, 0, 0, 0);
            panelBody.add(this._panelMiddle, gbc);
        }
        // button panel
        this._panelButtons = createButtonPanel();
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 0, 0, 0);
        panelBody.add(this._panelButtons, gbc);
        // lower panel
        if (this._model.getLowerComponent() != null) {
            this._panelLower = new JPanel(new GridBagLayout());
            this._panelLower.add(this._model.getLowerComponent());
            gbc.gridx = 0;
            gbc.gridy++;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(5, 0, 0, 0);
            panelBody.add(this._panelLower, gbc);
        }
        cp.add(panelBody);
        this.pack();
    }

    private JPanel createMessagePanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // message icon
        this._labelIcon = new JLabel();
        this._labelIcon.setIcon(this._model.getIcon());
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        // A zero weightx keeps the icon column at its natural width, and the NORTHWEST anchor pins
        // the icon to the top of tall messages.
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0, 0, 0, 15);
        panel.add(this._labelIcon, gbc);
        // message
        this._textAreaMessage = new JTextArea(this._model.getMessage());
        // A read-only JTextArea styled like a JLabel, using a fresh label's colours and font with
        // no border or background. This shows line breaks in the message as a label would not.
        this._textAreaMessage.setBackground(new JLabel().getBackground());
        this._textAreaMessage.setForeground(new JLabel().getForeground());
        this._textAreaMessage.setBorder(null);
        this._textAreaMessage.setOpaque(false);
        this._textAreaMessage.setFont(new JLabel().getFont());
        this._textAreaMessage.setEditable(false);
        // Without a highlighter, selected text is not painted as highlighted.
        this._textAreaMessage.setHighlighter(null);
        gbc.gridx++;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 0, 0);
        panel.add(this._textAreaMessage, gbc);
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        final String[] buttons = this._model.getButtons();
        // A null button array leaves the panel empty, so no button receives the initial focus.
        if (buttons != null) {
            // buttons are laid out in a row with a GroupLayout, separated by a small gap
            JPanel innerPanel = new JPanel();
            GroupLayout groupLayout = new GroupLayout(innerPanel);
            innerPanel.setLayout(groupLayout);
            GroupLayout.SequentialGroup hButtonGroup = groupLayout.createSequentialGroup();
            GroupLayout.ParallelGroup vButtonGroup = groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
            groupLayout.setHorizontalGroup(hButtonGroup);
            groupLayout.setVerticalGroup(vButtonGroup);
            for (int i = 0; i < buttons.length; i++) {
                IndexedButton button = new IndexedButton(i);
                button.setText(buttons[i]);
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (e.getSource() instanceof  IndexedButton) {
                            IndexedButton button = (IndexedButton)e.getSource();
                            // The listener only forwards the index; it does not hide the dialog
                            // itself.
                            AlertDialog.this._model.onButtonPressed(button.getIndex());
                        }
                    }
                });
                Icon buttonIcon = this._model.getButtonIcon(i);
                if (buttonIcon != null) {
                    button.setIcon(buttonIcon);
                }
                // A 6-pixel gap goes before every button except the first, and the first button is
                // the one given focus in activate.
                if (i > 0) {
                    hButtonGroup.addGap(6);
                } else {
                    this._focusButton = button;
                }
                // Each button is at least 47 wide, uses its preferred width (the -2 is
                // GroupLayout.PREFERRED_SIZE), and may grow without limit.
                hButtonGroup = hButtonGroup.addComponent(button, 47, -2, Integer.MAX_VALUE);
                vButtonGroup = vButtonGroup.addComponent(button);
            }
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.CENTER;
            // With no fill and no weight, the button row stays at its natural width and is centred
            // in the panel.
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
            gbc.weighty = 0;
            panel.add(innerPanel, gbc);
        }
        return panel;
    }

    public void setVisible(boolean visible) {
        boolean enableAlwaysOnTop = AlertDialog._isAlwayOnTopEnabled;
        // A known override value takes precedence over the static switch; UNKNOWN leaves the
        // switch in charge.
        if (!setAlwaysOnTopValueOverride().isUnknown()) {
            enableAlwaysOnTop = setAlwaysOnTopValueOverride().isTrue();
        }
        setAlwaysOnTop(enableAlwaysOnTop);
        // always-on-top is applied before every show or hide.
        super.setVisible(visible);
    }
    
    /**
     * 
     * @return whether alwaysOnTop should be applied to the window.
     * 
     * This method by default returns UNKNOWN. If this method returns a known value, that value is used regardless of the
     * {@link AlertDialog#_isAlwayOnTopEnabled} value.
     * To override {@link AlertDialog#_isAlwayOnTopEnabled} value for a specific window, override this method, do not override
     * the {@link AlertDialog#setVisible(boolean)} method.
     */
    protected ThreeState setAlwaysOnTopValueOverride(){
        return ThreeState.UNKNOWN;
    }

    /**
     * The index is fixed at construction and matches the button's position in the model's button
     * array.
     */
    public class IndexedButton extends JButton{
        private int _index = 0;

        public IndexedButton(int index) {
            this._index = index;
        }

        public int getIndex() {
            return _index;
        }
    }
}
