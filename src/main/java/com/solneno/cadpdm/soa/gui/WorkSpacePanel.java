package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class WorkSpacePanel extends JPanel {
	private static final long	serialVersionUID	= 1L;
	
	protected JButton			_btnNew				= null;
	private JLabel 				_currentLabel 		= null;
	protected JComboBox<String>	_workSpaceDropDown	= null;
	protected CheckOutCollection _checkOutCollection = null;
	
	private static final String LABEL_PANEL_BORDER_TITLE			= "com.solneno.cadpdm.soa.gui.WorkSpacePanel.lblWorkSpacePanelBorderTitle"; //$NON-NLS-1$
	private static final String LABEL_BUTTON_NEW					= "com.solneno.cadpdm.soa.gui.WorkSpacePanel.lblBtnNew"; //$NON-NLS-1$
	private static final String LABEL_NEW_BUTTON_TOOLTIP			= "com.solneno.cadpdm.soa.gui.WorkSpacePanel.lblNewBtnToolTip"; //$NON-NLS-1$
	private static final String LABEL_CURRENT						= "com.solneno.cadpdm.soa.gui.WorkSpacePanel.lblCurrent"; //$NON-NLS-1$
	
	public WorkSpacePanel (){
		this(null);
	}
	
	public WorkSpacePanel (CheckOutCollection checkOutCollection){
		_checkOutCollection = checkOutCollection;
		buildWorkSpacePanel();
	}
	private void buildWorkSpacePanel(){
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		setBorder(BorderFactory.createTitledBorder(rb.getString(LABEL_PANEL_BORDER_TITLE)));
		setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		
		_btnNew = new JButton(rb.getString(LABEL_BUTTON_NEW));
		_btnNew.setEnabled(true);
		_btnNew.setToolTipText(rb.getString(LABEL_NEW_BUTTON_TOOLTIP));

		_btnNew.addActionListener(createActionListenerForNewBtn());
		add(_btnNew, gbc);
		_currentLabel = createCurrentLabel();
		add(_currentLabel, gbc);
		
		CacheWorkspaceManager cacheWorkspaceMgr = ServiceManagerHolder.get().getCacheWorkspaceManager();
		
		_workSpaceDropDown = createWorkspaceDropDown(cacheWorkspaceMgr.getWorkSpaces(true));
		//set the tab key not to select the workspace drop down
        _workSpaceDropDown.setFocusable(false); 
		// Runs before the action listener is added, so the start-up selection does not call
		// setWorkSpace.
		_workSpaceDropDown.setSelectedItem(cacheWorkspaceMgr.getCurrentWorkspaceName());
		_workSpaceDropDown.addPopupMenuListener(createPopupMenuListenerForDropDown());
		_workSpaceDropDown.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				CacheWorkspaceManager cacheWorkspaceMgr = ServiceManagerHolder.get().getCacheWorkspaceManager();
				@SuppressWarnings("unchecked")
				JComboBox<String> j = (JComboBox<String>) e.getSource();
				String workSpaceName = (String) j.getSelectedItem();
				if(validateWorkSpace(workSpaceName)){
					setWorkSpace(workSpaceName);
				}
				else {
					// Selection is rolled back to the manager's current workspace, so a rejected
					// name never stays shown. This setSelectedItem fires this same listener again
					// with the current name.
					_workSpaceDropDown.setSelectedItem(cacheWorkspaceMgr.getCurrentWorkspaceName());
				}
			}
		});
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		add(_workSpaceDropDown, gbc);
		// Resets fill and weight so any later component added with gbc does not stretch.
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;

	}
	protected	void		hideNewButton(){
		_btnNew.setVisible(false);
	}
	protected JLabel createCurrentLabel(){
		// Subclasses change the label by overriding getWorkspaceLabel, which must return a key in
		// the resource bundle.
		return new JLabel(ServiceManagerHolder.get().getResourceBundle().getString(getWorkspaceLabel()));
	}
	
	protected	JComboBox<String>	createWorkspaceDropDown(String[] items){
		return new JComboBox<String>(items);
	}
	
	public	ActionListener		createActionListenerForNewBtn(){
		return new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				executeNewWorkspaceCommand();
			}
		};
	}
	
	private PopupMenuListener createPopupMenuListenerForDropDown() { 
		return new PopupMenuListener() {
			@SuppressWarnings("unchecked")
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {	

				CacheWorkspaceManager cacheWorkspaceMgr = ServiceManagerHolder.get().getCacheWorkspaceManager();

				String currentSelection = (String)_workSpaceDropDown.getSelectedItem();
				ActionListener[] actionListeners = _workSpaceDropDown.getActionListeners();
				//Remove the 'actionPerformed' listener to avoid unwanted
				//Notifications received when we modify the contents of the dropdown
				_workSpaceDropDown.removeActionListener(actionListeners[0]);
				// Reloads names each time the popup opens, so workspaces created elsewhere appear.
				// The prior selection is restored after, and an item not in the new list falls
				// back to what setSelectedItem leaves.
				_workSpaceDropDown.setModel(new DefaultComboBoxModel<String>(cacheWorkspaceMgr.getWorkSpaces(true)));
				_workSpaceDropDown.setSelectedItem(currentSelection);
				//Set the 'actionPerformed' listener once again.
				_workSpaceDropDown.addActionListener(actionListeners[0]);
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

		};//end anonymous class
	}
	
    protected void executeNewWorkspaceCommand()
    {
        //Exit if the dialog cannot to be opened
        if(!isNewWorkspaceCreationValid())
            return;
        
        //Create a new workspace and update the UI elements
        NewWorkspaceCommand newWorkspaceCmd   = new NewWorkspaceCommand();
        newWorkspaceCmd.execute();
        
        //Get the "currently selected workspace" name
        String newWorkspace = newWorkspaceCmd.getNewWorkspaceName();
        String currentSelection = null;
        //If new workspace has been created successfully
        //Make it the current workspace else keep the previous
        //workspace as the current workspace
        if(newWorkspace != null)
        {
            // Sets the manager's current workspace before the dropdown is rebuilt, so the new name
            // is in the list that updateWorkSpaceDropDownSelection loads.
            setWorkSpace(newWorkspace);
            currentSelection    = newWorkspace;
        }
        else
        {
            // On cancel or failure the previous selection is kept; the list is still reloaded
            // below.
            currentSelection = ((String)_workSpaceDropDown.getSelectedItem());
        }
        updateWorkSpaceDropDownSelection(currentSelection);        
    }

	
	protected boolean isNewWorkspaceCreationValid(){
		boolean result = true;
		
        ServiceManager sm = ServiceManagerHolder.get();
        CacheWorkspaceManager cacheWorkspaceMgr = sm.getCacheWorkspaceManager();
        
        //Whether workspace may not be created for given Cache ID should be decided by 
        // default CacheWorkspaceManager
		if (!cacheWorkspaceMgr.isNewWorkspaceCreationValid()) {
			result = false;
		}
		return result;		
	}
	
	protected void updateWorkSpaceDropDownSelection(String workspaceName)
	{
		ServiceManager sm = ServiceManagerHolder.get();
		CacheWorkspaceManager cacheWorkspaceMgr = sm.getCacheWorkspaceManager();
		//Check invocation order of the listeners, the expectation is that 
		//the listener that handles the actionPerformed is invoked first
        ActionListener[] actionListeners = _workSpaceDropDown.getActionListeners();
        //Remove the 'actionPerformed' listener to avoid unwanted
        //Notifications received when we modify the contents of the dropdown
        _workSpaceDropDown.removeActionListener(actionListeners[0]);
        _workSpaceDropDown.setModel(new DefaultComboBoxModel<String>(cacheWorkspaceMgr.getWorkSpaces(true)));
        // Selecting with the handler detached means the name is not validated and setWorkSpace is
        // not called again.
        _workSpaceDropDown.setSelectedItem(workspaceName);
        //Set the 'actionPerformed' listener once again.
        _workSpaceDropDown.addActionListener(actionListeners[0]);		
	}
	
	protected boolean validateWorkSpace(String workSpaceName){
		CacheWorkspaceManager cacheWorkspaceMgr = ServiceManagerHolder.get().getCacheWorkspaceManager();
		  return cacheWorkspaceMgr.validateWorkSpace(workSpaceName);
	}


	protected String getWorkspaceLabel() {
		return LABEL_CURRENT;
	}
	
	//Handle event by setting current workspace
    protected void setWorkSpace(String workSpaceName)
	{        
        //Update the current workspace in CacheWorkspaceManager
        CacheWorkspaceManager cacheWorkspaceMgr = ServiceManagerHolder.get().getCacheWorkspaceManager();
        cacheWorkspaceMgr.setCurrentWorkspace(workSpaceName);

		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		// A null file leaves the target directory unchanged. _checkOutCollection must be set,
		// either by the constructor or setWorkSpacePanelCheckOutCollection, or this throws
		// NullPointerException.
		File file = fileSanitizer.newFileLogError(cacheWorkspaceMgr.getCurrentWorkspacePath());
		if(file != null)
		{
			_checkOutCollection.setTargetDirectory(file);
		}
	}
    
	/**
	 * Use when the panel was built with the no-argument constructor, before any workspace change.
	 */
	public void setWorkSpacePanelCheckOutCollection(CheckOutCollection checkOutCollection) {
		_checkOutCollection = checkOutCollection;
	}

	/**
	 * Enable/disable Drop down support. 
	 * 
	 * @param enabled
	 */
	public void setWorkspaceDropdownEnabled(boolean enabled) {
		_workSpaceDropDown.setEnabled(enabled);
	}

	/**
	 * Show/hide New button
	 * 
	 * @param visible do we want it? true: show. false: hide
	 */
	public void setNewWorkspaceButtonVisible(boolean visible) {
		_btnNew.setVisible(visible);
	}

	/**
	 * @return retrieve the checkoutCollection
	 */
	public CheckOutCollection getCheckOutCollection() {	
		return _checkOutCollection;
	}

	/**
	 * Used for edit dialog control interaction
	 * @param key
	 * @return Component for key or null if key invalid
	 */
	public Object getDialogComponent(final String key) {
		Object result = null;
		
		switch(key) {
		case "LABEL_WORKSPACE":
			result = _currentLabel;	
			break;
		case "BUTTON_NEW_WORKSPACE":
			result = _btnNew;
			break;
		case "COMBO_BOX_WORKSPACE":
			result = _workSpaceDropDown;
			break;
		}
		
		return result;
	}
	
}
