/*
 * Asks the user for a new workspace name in a dialog and creates that workspace through the cache
 * workspace manager. The text field rejects characters that are invalid in Windows file names and
 * starts with a gray placeholder, which the key and mouse listeners clear on the first press. The
 * OK button stays disabled until the name is non-empty and does not match an existing workspace.
 * Pressing OK with a name that creates successfully records it for getNewWorkspaceName, closes the
 * dialog and can show a confirmation alert; a failed creation clears the field.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.soa.AbstractCurrentWorkspaceCommand;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.StringDocument;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class NewWorkspaceCommand extends AbstractCurrentWorkspaceCommand {
	private static final String EMPTY_STRING = "";
	/**
	 * Null means the field opens with the gray placeholder; otherwise this name pre-fills the
	 * field and decides the initial OK state.
	 */
	private String _defaultWorkspaceName = null;
	/**
	 * Stays null, or keeps an earlier name, until newWorkspace succeeds, so a cancelled or failed
	 * dialog does not change it.
	 */
	private String _newWorkspaceName = null;
	/**
	 * Read only inside okAction, so the setter must be called before the user presses OK to have
	 * any effect.
	 */
	private boolean _displayWorkspaceCreatedAlert = false;
	
	private static final String MSG_NEW_WORKSPACE_CREATED = "com.solneno.cadpdm.soa.gui.NewWorkspaceCommand.msgnNewWorkspaceCreated";
	
	/**
	 * default constructor
	 */
	public NewWorkspaceCommand() {
		this(null);
	}
	
	/**
	 * Constructor with initial given workspace name value
	 */
	public NewWorkspaceCommand(String newWorkspaceName) {		
		super();
		// A null argument leaves the default null, which selects the placeholder branch when the
		// dialog is built.
		if (newWorkspaceName != null) {
			this._defaultWorkspaceName = newWorkspaceName;
		}
	}

	/**
	 * invokes this command	 
	 */
	@Override
	protected void invokeCommand() {
		LogHolder.entering("NewWorkspaceCommand.invokeCommand");
		// A fresh dialog is built on each invocation, so it reads the current
		// _defaultWorkspaceName at construction time.
		NewWorkspaceDialog newWorkspaceDialog = new NewWorkspaceDialog();
		GUIUtil.center(newWorkspaceDialog);
		try{
			newWorkspaceDialog.activate();
		}
		catch (InvocationTargetException|InterruptedException e)
		{
			// Failures are only logged; no workspace name is recorded in that case.
			LogHolder.log(Log.ERROR, " NewWorkspace Command has failed.Details ", e);
		}
		
		LogHolder.exiting("NewWorkspaceCommand.invokeCommand");
	}
	
	/**
	 * @return the new workspace name
	 */
	public String getNewWorkspaceName() {
		return this._newWorkspaceName;
	}
	
	/**
	 * Set the flag that determines if an alert window with the workspace name is 
	 * to be displayed.
	 */
	public void setDisplayWorkspaceCreatedAlert(boolean displayAlert) {
		this._displayWorkspaceCreatedAlert = displayAlert;
	}
	
	/**
	 * Implement in concrete command class to set its operation type & subtype
	 */
	@Override
	protected void setOperationTypeAndSubType() {
		// Nothing to do here.
	}
	
	/**
	 * Dialog for creating new workspace
	 */
	public class NewWorkspaceDialog extends AbstractDialog implements DialogComponentModel {
		private static final long serialVersionUID = 1L; //$NON-NLS-1$
		private final static String LABEL_BUTTON_OK = "com.solneno.cadpdm.soa.gui.NewWorkspaceDialog.lblBtnOK";
		private final static String LABEL_DIALOG_TITLE = "com.solneno.cadpdm.soa.gui.NewWorkspaceDialog.lblTitle";
		private final static String LABEL_BUTTON_CANCEL = "com.solneno.cadpdm.soa.gui.NewWorkspaceDialog.lblBtnCancel";
		private final static String LABEL_PREFACE_WORKSPACE_NAME = "com.solneno.cadpdm.soa.gui.NewWorkspaceDialog.lblPrefaceWorkspaceName";
		private final static String LABEL_DEFAULT_WORKSPACE_TEXT = "com.solneno.cadpdm.soa.gui.NewWorkspaceDialog.lblDefaultWorkSpaceTxt";
		private JLabel _prefaceLabel = null;
		private JTextField _txtNewWorkSpaceName = null;
		
		public NewWorkspaceDialog() {
			super(_resourceBundle.getString(LABEL_DIALOG_TITLE));
			
			createNewWorkSpaceDialog();
		}
		
		private void createNewWorkSpaceDialog() {
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(8, 8, 0, 8);
			
			Container cp = getContentPane();
			
			// Set the new dialog size
			this.setSize(250, 150);
			cp.setLayout(new GridBagLayout());
			
			// Label
			gbc.anchor = GridBagConstraints.WEST;
			this._prefaceLabel = new JLabel(_resourceBundle.getString(LABEL_PREFACE_WORKSPACE_NAME));
			cp.add(this._prefaceLabel, gbc);
			
			// Main part component
		    this._txtNewWorkSpaceName = new JTextField();
				StringDocument doc = new StringDocument(FileUtil.INVALID_WINDOWS_CHARACTER_STRING.toCharArray(),false);// Filtering out
				// invalid characters
				_txtNewWorkSpaceName.setDocument(doc);
			_txtNewWorkSpaceName.setFocusable(true);
			// The gray foreground marks the text as a placeholder; removeDefaultTextIfPresent
			// needs both the gray color and matching text, so a name the user typed in black is
			// never wiped.
			if (_defaultWorkspaceName == null) {
				_txtNewWorkSpaceName.setText(_resourceBundle.getString(LABEL_DEFAULT_WORKSPACE_TEXT));
				_txtNewWorkSpaceName.setForeground(Color.GRAY);
				_txtNewWorkSpaceName.setCaretPosition(0);
			}
			else{
				_txtNewWorkSpaceName.setText(_defaultWorkspaceName);
			}
			_txtNewWorkSpaceName.setMargin(new Insets(3, 3, 3, 3));
			_txtNewWorkSpaceName.addKeyListener(this.createKeyListener());
			_txtNewWorkSpaceName.addMouseListener(this.createMouseListener());
			_txtNewWorkSpaceName.addFocusListener(createFocusListener());
			
			gbc.gridy = 1;
			gbc.weightx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			cp.add(this._txtNewWorkSpaceName, gbc);
			
			//	 Two dialog buttons (OK and Cancel)
			this.addStandardButtons(_resourceBundle.getString(LABEL_BUTTON_OK),
					_resourceBundle.getString(LABEL_BUTTON_CANCEL));
			
			// OK is checked against the default name rather than the field text, so the
			// placeholder can never enable OK.
			this.setOkButtonEnabled(_defaultWorkspaceName);
			
		}

		/**
		 * Create workspace after all the workspace name validations
		 * @see com.solneno.gui.AbstractDialog#okAction()
		 */
		@Override
		protected void okAction() {
			CacheWorkspaceManager cacheWorkspaceMgr = _serviceManager.getCacheWorkspaceManager();
			// On success the name is stored before super.okAction closes the dialog, so callers
			// see it afterwards. On failure the field is emptied and OK is disabled, forcing a
			// different name.
			if (cacheWorkspaceMgr.newWorkspace(_txtNewWorkSpaceName.getText())) {
				_newWorkspaceName = _txtNewWorkSpaceName.getText();
				super.okAction();
				if (_displayWorkspaceCreatedAlert) {					
					String[] btnKeys = { LABEL_BUTTON_OK };					
					// Looks up the message pattern and substitutes the created name into it before
					// the info alert is shown.
					String msgKey = StringUtil.replace(_resourceBundle, _resourceBundle.getString(MSG_NEW_WORKSPACE_CREATED), 
							new String[] {_newWorkspaceName});
					_alertHandler.confirm(AlertHandler.INFO,msgKey, btnKeys);
				}					
			}
			else {
				_txtNewWorkSpaceName.setText(EMPTY_STRING);
				setOkButtonEnabled(EMPTY_STRING);
			}
		}

		private FocusListener createFocusListener() {
			FocusListener fl = new FocusListener() {
				@Override
				public void focusLost(FocusEvent e) {
					// nothing to do
				}

				@Override
				public void focusGained(FocusEvent e) {
					// Turns the text black only when it is not the placeholder, compared
					// case-insensitively, so focusing without typing keeps the hint gray.
					if(!_txtNewWorkSpaceName.getText().equalsIgnoreCase(
							_resourceBundle.getString(LABEL_DEFAULT_WORKSPACE_TEXT)))
						_txtNewWorkSpaceName.setForeground(Color.BLACK);
					
				}
			};
			return fl;
		}
		
		private MouseListener createMouseListener() {
			MouseListener al = new MouseListener() {
				@Override
				public void mouseReleased(MouseEvent e) {
					// nothing to do
				}
				
				@Override
				public void mousePressed(MouseEvent e) {
					// After the placeholder is cleared the field is empty, so this re-check
					// disables OK until a name is typed.
					removeDefaultTextIfPresent();
					setOkButtonEnabled(_txtNewWorkSpaceName.getText());
				}

				@Override
				public void mouseExited(MouseEvent e) {
					// Nothing to do
					
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					_txtNewWorkSpaceName.setFocusable(true);
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					_txtNewWorkSpaceName.setFocusable(true);
				}
			};

			return al;
		}
		
		private KeyListener createKeyListener() {
			KeyListener kl = new KeyListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					// By key release the character is already in the document, so the OK state
					// reflects the current text; each release queries the workspace manager for an
					// existing workspace.
					removeDefaultTextIfPresent();
					JTextField textField = (JTextField) e.getSource();
					String inputValue = textField.getText();
					NewWorkspaceDialog.this.setOkButtonEnabled(inputValue);
				}
				
				@Override
				public void keyTyped(KeyEvent e) {
					_txtNewWorkSpaceName.setFocusable(true);
					char c = e.getKeyChar();
					// doClick on a disabled button fires no action, so Enter creates a workspace
					// only when OK is enabled.
					if (c == KeyEvent.VK_ENTER) {
						getOKButton().doClick();
					}
				}

				@Override
				public void keyPressed(KeyEvent e) {
					// Clearing on key press, before the typed character is inserted, makes the
					// first keystroke replace the placeholder instead of appending to it.
					removeDefaultTextIfPresent();
				}
			};
			return kl;
		}
		
		/**
		 * removes the default text in text field if exists
		 */
		public void removeDefaultTextIfPresent() {
 			if (_txtNewWorkSpaceName.getText().equalsIgnoreCase(
 					_resourceBundle.getString(LABEL_DEFAULT_WORKSPACE_TEXT))
 					&& _txtNewWorkSpaceName.getForeground().equals(Color.GRAY)) {
 				_txtNewWorkSpaceName.setText(EMPTY_STRING);
 				_txtNewWorkSpaceName.setForeground(Color.BLACK);
 			}
 		}      

		/**
		 * Enables OK button conditionally
		 * @param workspaceName name of the workspace
		 */
		private void setOkButtonEnabled(String workspaceName) {
			// Both conditions must hold. For example, a blank name, or a name isWorkspaceExisting
			// reports as present, disables OK.
			if(!ObjectUtil.isEmpty(workspaceName)
					&& !_serviceManager.getCacheWorkspaceManager().
					isWorkspaceExisting(workspaceName, false))
				getOKButton().setEnabled(true);
			else
				getOKButton().setEnabled(false);
		}

		/**
		 * Returns Object of this dialog based on key
		 * @return Object 
		 */
		@Override
		public Object getDialogComponent(String key) {
			Object result = null;
			// Exposes the text field and OK button under fixed keys; any other key returns null.
			switch(key){
			case "TEXT_FIELD_WORKSPACE_NAME":
				result = this._txtNewWorkSpaceName;
				break;
			case "BUTTON_OK":
				result = this.getOKButton();
				break;
			}
			return result;
		}		
	}
}
