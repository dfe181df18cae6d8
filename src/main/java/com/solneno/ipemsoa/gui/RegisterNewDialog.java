/*
 * Registers one CAD model as a new PDM item through a modal dialog. The constructor takes the last
 * root element of a check-in collection. It decides whether the model should be saved into the
 * item of a dependency that is already in PDM, builds the properties and folder panels, and
 * pre-fills the properties. The static display method keeps a single shared instance and returns
 * its status, re-invoking itself on the event dispatch thread when called from another thread.
 * validateModel rebuilds a fresh check-in collection from the panel fields and runs the user-exit,
 * ID, uniqueness, dataset and model-name checks. It then creates the item, reserves a seeded
 * check-out element, and creates, saves and registers the model in the CAD session. The static
 * _dir and _fromBackground fields are set by the constructor and by display, and are read during
 * validation.
 */
package com.solneno.ipemsoa.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.Seed;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.SOACheckInCollection;
import com.solneno.cadpdm.soa.SOACheckInHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAModelNameValidator;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOASaveActionManager;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.UserExitValidator;
import com.solneno.cadpdm.soa.gui.SOAFolderSelectorPanel;
import com.solneno.cadpdm.soa.gui.SOAItemIDHelper;
import com.solneno.cadpdm.soa.gui.SOAPropertiesPanel;
import com.solneno.cadpdm.soa.gui.SOARevIDHelper;
import com.solneno.cadpdm.soa.gui.UserExitItemIDHelper;
import com.solneno.cadpdm.soa.gui.WorkSpacePanel;
import com.solneno.gui.GUIUtil;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Only one instance is kept at a time, in the static _dialog field:
 * createDialog(CheckInCollection) fills it and display clears it after an off-thread call.
 */
@SuppressWarnings("deprecation")
public class RegisterNewDialog extends OperationCollectionDialog
{

	private static final long serialVersionUID = 1L;

	/**
	 * Also used as the split pane's divider thickness in pixels.
	 */
	public static final int HGAP = 2;
	public static final int VGAP = 2;

	/**
	 * Keys into the service manager's resource bundle rather than display text; each one is
	 * resolved with rb.getString or StringUtil.replace when used.
	 */
	public static final String ICON_MINIMIZED = "com.solneno.ipemsoa.gui.CreateNewDialog.iconMin";
	public static final String LABEL_TITLE = "com.solneno.ipemsoa.gui.CreateNewDialog.lblTitle";

	private static final String LABEL_OK = "com.solneno.ipemsoa.gui.CreateNewDialog.lblOK";
	private static final String LABEL_CANCEL = "com.solneno.ipemsoa.gui.CreateNewDialog.lblCancel";
	private static final String LABEL_YES = "com.solneno.ipemsoa.gui.CreateNewDialog.lblYes";
	private static final String LABEL_NO = "com.solneno.ipemsoa.gui.CreateNewDialog.lblNo";
	private static final String LABEL_WORKSPACE_FOLDER = "com.solneno.ipemsoa.gui.CreateNewDialog.lblWorkspaceFolder";
	private static final String LABEL_DIR_BROWSE = "com.solneno.ipemsoa.gui.CreateNewDialog.lblDirBrowse";
	private static final String LABEL_DIR_CHOOSER_OK = "com.solneno.ipemsoa.gui.CreateNewDialog.lblDirChooserOK";
	private static final String LABEL_DIR_CHOOSER_TITLE = "com.solneno.ipemsoa.gui.CreateNewDialog.lblDirChooserTitle";
	private static final String TOOLTIP_DIR_BROWSE = "com.solneno.ipemsoa.gui.CreateNewDialog.tooltipBrowse";
	private static final String TOOLTIP_CREATE = "com.solneno.ipemsoa.gui.CreateNewDialog.tooltipCreate";
	private static final String TOOLTIP_CANCEL = "com.solneno.ipemsoa.gui.CreateNewDialog.tooltipCancel";
	private static final String TOOLTIP_REQ_PROP_EMPTY = "com.solneno.ipemsoa.gui.CreateNewDialog.tooltipRequiredPropsEmpty";

	private static final String MSG_RETAIN_ITEMID = "com.solneno.ipemsoa.gui.CreateNewDialog.msgRetainId";
	private static final String MSG_CHECKOUT_CANNOTWRITE = "com.solneno.ipemsoa.gui.CreateNewDialog.msgCanNotWrite";
	private static final String MSG_EXISTING_ITEM = "com.solneno.ipemsoa.gui.CreateNewDialog.msgExistingItem";
	private static final String MSG_EXISTING_MODEL = "com.solneno.ipemsoa.gui.CreateNewDialog.msgExistingModel";
	private static final String MSG_FAIL = "com.solneno.ipemsoa.gui.CreateNewDialog.MSG_FAIL";
	private static final String MSG_EXISTING_DATASET ="com.solneno.ipemsoa.gui.RegisterNewDialog.msgExistingDataset";
	private static final String MSG_EXISTING_DATASET_CHANGE_ITEMID ="com.solneno.ipemsoa.gui.RegisterNewDialog.msgExistingDatasetChangeItemID";
	
	private static final String LABEL_FOLDER_PANEL_BORDER = "com.solneno.ipemsoa.gui.RegisterNewDialog.lblFolderBorder";
	
	private static final String MSG_USEREXIT_VALIDATION_FAILED_DETAILS = "com.solneno.ipemsoa.gui.RegisterNewDialog.msgErrorOccuredValidatingUserExitsDetails";
	private static final String MSG_USEREXIT_VALIDATION_FAILED = "com.solneno.ipemsoa.gui.RegisterNewDialog.msgErrorOccuredValidatingUserExits";

	/**
	 * Used as the split pane resize weight, so the properties panel on top takes 75% of any extra
	 * height: if the dialog grows by 200 pixels, the properties panel gains 150 and the folder
	 * panel 50.
	 */
	private final double dividerPosition = 0.75;

	private JTextField _directory = null;
	private JFileChooser _chooser = null;
	/**
	 * Target directory for the new model; static and public, so it is shared by every instance and
	 * by any other class. The constructor sets it and validateModel reads it for file-name filters
	 * and the check-out target.
	 */
	public static File _dir = null;
	private JButton _btnCancel = null;
	private JButton _btnCreate = null;
	/**
	 * The single shared dialog, created lazily by createDialog(CheckInCollection) and disposed and
	 * nulled by display only when display runs off the event dispatch thread.
	 */
	private static RegisterNewDialog _dialog = null;
	/**
	 * The root element's CAD file, captured at the end of the constructor and later used as the
	 * Seed for the model created in the CAD session.
	 */
	private File _newfileFromCREO = null;
	/**
	 * PDM type mapped from the root element's CAD type; stays null if the mapping throws, and that
	 * value goes into the identifier built in validateModel.
	 */
	private PDMType _pdmType = null;
	private CheckInCollection _checkInCollection = null;
	private SOAFolderSelectorPanel _soaFolderPanel = null;
	private SOAPropertiesPanel _propPanel = null;
	private WorkSpacePanel _workSpacePanel = null;
	private OperationCollectionModel _model = null;
	/**
	 * Set in the constructor before createDialog runs, so createDialog can hide the workspace
	 * panel for a drawing that shares its dependency's item.
	 */
	private boolean _drwSameNameAsDependency = false;
	private OperationElement _registerNewElem = null;
	/**
	 * CAD identifier of the root element at construction, compared in validateModelExists to
	 * detect a renamed model.
	 */
	private CADIdentifier _oldModelCadID = null;
	/**
	 * Static, so it is overwritten on every display call and read when validateModel asks the CAD
	 * handler to create the model.
	 */
	private static boolean _fromBackground = false;

	/**
	 * Order matters here: _dir and _drwSameNameAsDependency are decided before createDialog builds
	 * the panels, and the properties panel is filled only after createDialog has created it.
	 */
	public RegisterNewDialog(CheckInCollection c)
	{
		super(GUIUtil.title(LABEL_TITLE), true);

		ServiceManager sm = ServiceManagerHolder.get();
		this._checkInCollection = c;

		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		// Starting value only; both branches below replace it, except when
		// getDefaultTargetDirectory throws, which keeps the workspace path.
		_dir = fileSanitizer.newFileLogError(sm.getCacheWorkspaceManager().getCurrentWorkspacePath());
		OperationCollectionColumnModel mycol = new DefaultOperationCollectionColumnModel("LABEL_TITLE", null, String.class, false);
		OperationCollectionColumnModel[] cols = new OperationCollectionColumnModel[1];
		cols[0] = mycol;
		// The table model wraps the collection with a single String column.
		this._model = new OperationCollectionModel(c, cols);
		OperationElement elem = null;
		Iterator iter = _checkInCollection.getIteratorRootOnly();

		// Leaves elem and _oldModelCadID at the last root element; with one root that is the model
		// being registered.
		while (iter.hasNext())
		{
			elem = (OperationElement) iter.next();
			_oldModelCadID = elem.getCADIdentifier();
		}

		CADType cadType = elem.getCADIdentifier().getCADType();
		try
		{
			_pdmType = sm.getTypeMap().pdmType(cadType);
		}
		catch (CADPDMException e)
		{
			LogHolder.log(Log.DEBUG, e);
		}
		// Read before the PDM info is cleared or copied below, then used as the panel's default
		// item name.
		String itemName = ((SOAInfo) elem.getPDMInfo()).getItemName();

		ArrayList dependentModels = new ArrayList();
		OperationElement dependentElem = null;

		SaveAsInfo saveAsInfo = ((CheckInElement) elem).getSaveAsInfo();

		// isDrwDependencyInPDM fills dependentModels; when it returns true, only the first entry
		// is used.
		if (SOAPropertiesPanel.isDrwDependencyInPDM(elem, dependentModels))
		{
			dependentElem = (OperationElement) dependentModels.get(0);
			_drwSameNameAsDependency = true;
			// The new model is placed beside the dependency's file instead of in the workspace.
			_dir = dependentElem.getCADFile().getParentFile();
			((CheckInElement) dependentElem).getSaveAsInfo().setActionState(SaveActionState.MANAGENEW_SAVEEXISTING);
			// Both elements get MANAGENEW_SAVEEXISTING, which later makes validate skip item and
			// revision ID validation and makes validateModel reuse this state. The dependency
			// itself is taken out of the operation.
			saveAsInfo.setActionState(SaveActionState.MANAGENEW_SAVEEXISTING);
			dependentElem.setOperand(false);

			// Set default ActionState for drw
			SOASaveActionManager saveActionMgr = SOAServiceManagerHolder.get().getSOASaveActionManager();
			// Runs on the whole collection after the explicit states above have been set.
			saveActionMgr.setDefaultActionState(c);

		}
		else
		{
			// No dependency item applies, so the model is managed as a brand new item in the CAD
			// handler's default target directory.
			saveAsInfo.setActionState(SaveActionState.MANAGENEW);
			PEOperationHandler pe = (PEOperationHandler) ServiceManagerHolder.get().getCADOperationHandler();
			try
			{
				_dir = pe.getDefaultTargetDirectory();
			}
			catch (CADPDMException e)
			{
				LogHolder.log(Log.DEBUG, e);
			}

			SOAInfo info = (SOAInfo) elem.getPDMInfo();
			// Only this branch clears the component item reference; the dependency branch keeps
			// it.
			info.setIMANComponentItem(null);
		}

		createDialog();
		PDMOperationHandler pdm = sm.getPDMOperationHandler();
		try
		{
			// Failures only get logged, so the dialog still opens without the create-description
			// values.
			pdm.populateCreateDescPropValues(new OperationElement[] { elem }, null);
		}
		catch (CADPDMException e)
		{
			LogHolder.log(Log.DEBUG, e);
		}


		elem.setOperand(true);

		SOAInfo info = (SOAInfo) elem.getPDMInfo();

		UserExitItemIDHelper helper = new UserExitItemIDHelper();
		// Values from the saveInit user exit take precedence; the dependency's item data is copied
		// only when the exit reports false and a dependent element exists.
		if (helper.populateAndSetSaveInitProperties(c, dependentModels))
		{

			LogHolder.log(Log.USEREXIT_DEBUG, "Populated values from saveInit UserExit");
		}
		else if (!ObjectUtil.isEmpty(dependentElem))
		{
			this.copyPDMInfoFromDependentModel(elem, dependentElem);
			_propPanel.copyPropDescValueFromDepModel(elem, dependentElem);
		}

		_propPanel.setDefaultItemName(itemName);
		// The default item name is set first so that populatePropertiesPanel runs with it in
		// place.
		_propPanel.populatePropertiesPanel(new OperationElement[] { elem });
		_newfileFromCREO = elem.getCADFile().getFile();

		// Folder selection is applied after the properties are populated.
		if (_soaFolderPanel != null)
		{
			_soaFolderPanel.setFolder();
		}

	}

	/**
	 * Builds a vertical split pane, with the properties panel above a titled panel holding the
	 * workspace and folder selectors, then adds the buttons. The window size comes from the
	 * config.
	 */
	private void createDialog()
	{
		ServiceManager sm = ServiceManagerHolder.get();

		ResourceBundle rb = sm.getResourceBundle();
		Config cfg = sm.getConfig();

		this.setSize(cfg.getRegisterNewWidth(), cfg.getRegisterNewHeight());

		this.setIconImageFromResource(rb.getString(ICON_MINIMIZED));

		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);

		//Add folder selection panel
		JPanel _folderSelectionPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbcFolder = new GridBagConstraints();
		gbcFolder.insets = new Insets(2, 2, 3, 2);
		Border empty = BorderFactory.createTitledBorder(rb.getString(LABEL_FOLDER_PANEL_BORDER));
		_folderSelectionPanel.setBorder(empty);

		// Creates the properties panel lazily and registers it as a dialog event listener once.
		_propPanel = getSoaPropPanel();

		gbcFolder.gridx = 0;
		gbcFolder.gridy = 1;
		gbcFolder.anchor = GridBagConstraints.NORTHWEST;
		gbcFolder.fill = GridBagConstraints.HORIZONTAL;
		gbcFolder.weightx = 1.0;
		gbcFolder.weighty = 0.0;
		_workSpacePanel = new WorkSpacePanel(null);
		// The workspace shown is fixed: the dropdown is disabled and the new-workspace button
		// hidden.
		_workSpacePanel.setWorkspaceDropdownEnabled(false);
		_workSpacePanel.setNewWorkspaceButtonVisible(false);

		// Hide the workspace selection when the drawing shares its dependency's item
		if (_drwSameNameAsDependency)
		{
			_workSpacePanel.setVisible(false);
		}

		_folderSelectionPanel.add(_workSpacePanel, gbcFolder);

		_soaFolderPanel = new SOAFolderSelectorPanel();
		gbcFolder.gridx = 0;
		gbcFolder.gridy = 2;
		gbcFolder.anchor = GridBagConstraints.NORTHWEST;
		gbcFolder.fill = GridBagConstraints.HORIZONTAL;
		gbcFolder.weightx = 1.0;
		gbcFolder.weighty = 0.0;
		_folderSelectionPanel.add(_soaFolderPanel, gbcFolder);

		// Zero minimum sizes let the divider collapse either side completely.
		Dimension minSize = new Dimension(0, 0);
		_folderSelectionPanel.setMinimumSize(minSize);
		_propPanel.setMinimumSize(minSize);

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, _propPanel, _folderSelectionPanel);
		splitPane.setResizeWeight(dividerPosition);
		splitPane.setDividerSize(HGAP);
		splitPane.setBorder(null);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		cp.add(splitPane, gbc);

		addOkAndCancelButton(rb.getString(LABEL_OK), rb.getString(LABEL_CANCEL));

		this.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
			}
		});

	}

	/**
	 * Set Ok and Cancel button
	 * 
	 * @param ok
	 * @param cancel
	 */
	public void addOkAndCancelButton(String ok, String cancel)
	{
		ServiceManager sm = ServiceManagerHolder.get();

		ResourceBundle rb = sm.getResourceBundle();
		Config cfg = sm.getConfig();

		_btnCreate = new JButton(ok);
		// Starts disabled; enableOkButton turns it on or off and switches its tooltip.
		_btnCreate.setEnabled(false);
		_btnCreate.setToolTipText(rb.getString(TOOLTIP_CREATE));
		_btnCreate.setFocusable(false);

		_btnCreate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// When the fields cannot be synchronised with the item ID, editing is stopped and
				// the dialog stays open without creating anything.
				if (!_propPanel.syncFieldsWithItemID())
				{
					_propPanel.setEditingFields(false);
					RegisterNewDialog.this.setVisible(true);
					return;
				}
				// The dialog is marked busy only for the duration of okAction, and a performance
				// summary is started just before it.
				RegisterNewDialog.this.setBusy(true);
				LogHolder.log(Log.INFO, "PERF: Create Button Clicked");
				LogHolder.beginPerfSum();
				RegisterNewDialog.this.okAction();
				RegisterNewDialog.this.setBusy(false);
			}
		});
		// Inserted at index 0 so Create comes before any buttons already in the pane; Cancel is
		// appended after them.
		this.getButtonPane().add(_btnCreate, 0);

		_btnCancel = new JButton(cancel);
		_btnCancel.setToolTipText(rb.getString(TOOLTIP_CANCEL));
		_btnCancel.setFocusable(false);

		_btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelAction();
			}
		});
		this.getButtonPane().add(_btnCancel);

		// Closing the window takes the same path as the Cancel button.
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				cancelAction();
			}
		});

	}

	/**
	 * Shows the shared dialog and returns its status. _fromBackground is stored first so the model
	 * creation uses the caller's value.
	 */
	public static boolean display(final CheckInCollection c, final boolean fromBackground) throws InterruptedException, InvocationTargetException
	{
		boolean result = false;
		_fromBackground = fromBackground;

		if (_dialog == null)
		{
			createDialog(c);
		}

		// On the event dispatch thread the dialog is activated directly, and _dialog is left in
		// place afterwards.
		if (SwingUtilities.isEventDispatchThread())
		{
			_dialog.activate();
			result = _dialog.getStatus();
		}
		else
		{
			Runnable doDisplay = new Runnable()
			{
				// Runs on the event dispatch thread: it reports the dialog title to the operation
				// monitor, then re-enters display, which now takes the branch above.
				public void run()
				{
					sendMsgToOperationMonitior();
					try
					{
						RegisterNewDialog.display(c,fromBackground);
					}
					catch (Exception e)
					{
						// Exceptions from the nested call get logged here and never reach the
						// caller of display.
						LogHolder.log(e);
					}
				}
			};

			// Blocks the calling thread until the runnable has finished on the event dispatch
			// thread.
			SwingUtilities.invokeAndWait(doDisplay);

			result = _dialog.getStatus();
			// After an off-thread call the window is unregistered and disposed, and _dialog is
			// cleared, so the next call builds a new dialog with a fresh collection.
			GUIUtil.removeRelatedWindow(_dialog);
			_dialog.dispose();
			_dialog = null;
		}

		return result;
	}

	/**
	 * Synchronized, with the null check repeated inside, so concurrent callers create only one
	 * instance even though display checks first without the lock.
	 */
	protected static synchronized void createDialog(CheckInCollection c)
	{
		if (_dialog == null)
		{
			_dialog = new RegisterNewDialog(c);
			GUIUtil.center(_dialog);
		}
	}

	private static void sendMsgToOperationMonitior()
	{
		// Sends nothing when no dialog exists or its title is empty.
		if (_dialog != null && !ObjectUtil.isEmpty(_dialog.getTitle()))
		{
			ServiceManager sm = ServiceManagerHolder.get();
			OperationMonitor om = sm.getOperationMonitor();
			om.update(_dialog.getTitle());
		}
	}

	private void browseForDirectory()
	{
		

	}

	/**
	 * Registers the model from the panel's values and returns true only after every step succeeds.
	 * Each validation failure, creation failure or exception returns false, after an alert or a
	 * debug log. The steps run in a fixed order: checks, item creation, reserve, model creation in
	 * the CAD session, save, then registration.
	 */
	public boolean validateModel() 
	{
		boolean result = false;

		// If the panel reports true here, the dialog is kept visible and false is returned before
		// any PDM work.
		if (_propPanel.stopEditingFields())
		{
			this.setVisible(true);
			return result;
		}

		ServiceManager sm = ServiceManagerHolder.get();
		SynchronizationHandler sh = ServiceManagerHolder.get().getSynchronizationHandler();
		SOAOperationHandler iman = (SOAOperationHandler) sm.getPDMOperationHandler();
		PEOperationHandler pe = (PEOperationHandler) sm.getCADOperationHandler();

		CheckInCollection _collection;

		try
		{
			sm.getRegistry().refresh();
			// A fresh collection is used instead of the dialog's own. It copies the folder and
			// add-new flags from the original so the item is created under the same folder
			// choices.
			_collection = sm.newCheckInCollection();
			_collection.setFilter(sm.getFilterManager().getCheckInFilter());
			SOACheckInCollection scic = (SOACheckInCollection) _checkInCollection;
			((SOACheckInCollection) _collection).setSelectedFolder(scic.getSelectedFolder());
			((SOACheckInCollection) _collection).setAddNewToNewStuff(scic.getAddNewToNewStuff());
			((SOACheckInCollection) _collection).setAddOnlyNewToSelected(scic.getAddOnlyNewToSelected());
			// File names are refreshed against _dir now and again after the new element is added
			// and its PDM identifiers are looked up.
			iman.updateFileNames(_collection, iman.newObjectFilterForDirectory(_dir));

			// Panel values are trimmed before they form the PDM identifier, so leading or trailing
			// spaces never reach the item or model name.
			String itemId = _propPanel.getItemID().trim();
			String modelName = _propPanel.getModelName().trim();
			String revision = _propPanel.getItemRev().trim();
			MultiFieldKeyID mfkID = _propPanel.getMultiFieldKeyID();

			PDMIdentifier pdm_id = new IManIdentifier(itemId, revision, _pdmType, modelName,mfkID);
			CADIdentifier id = sm.getCADIdentifier(pdm_id);

			OperationElement elem = (OperationElement) sm.newCheckInElement(id);
			// The panel fills the PDM info first; revision and multi-field key are then set
			// explicitly to the values read above.
			_propPanel.updatePDMInfoAndMFKID(elem);

			((SOAInfo) elem.getPDMInfo()).setItemRevision(revision);
			((SOAInfo) elem.getPDMInfo()).setMultiFieldKeyID(mfkID);
			elem.setOperand(true);
			_collection.add(elem);
			sh.findPDMIdentifiers(_collection);
			iman.updateFileNames(_collection, iman.newObjectFilterForDirectory(_dir));
			
			SaveAsInfo saveAsInfo = ((CheckInElement)elem).getSaveAsInfo();
			
			// Reuse the action state of the matching element in the original collection
			CheckInElement oldElem = (CheckInElement) _checkInCollection.get(id);
			if (oldElem != null)
			{
				saveAsInfo.setActionState(oldElem.getSaveAsInfo().getActionState());
			}
			else
			{
				saveAsInfo.setActionState(SaveActionState.MANAGENEW);
			}			

			// User exits run before the field checks, and either failure stops before anything is
			// created in PDM.
			if (!validateUserExit(_collection))
			{
				return false;
			}
			
			if (!validate(elem))
			{
				return false;
			}

			// Properties are copied onto the element only after it has passed validation.
			this._propPanel.getProperties(elem);

			SOACheckInHelper sch = new SOACheckInHelper(_collection, null, false);
			Collection completed = new ArrayList();

			if (!sch.createNewItem())
			{
                return false;
			}

			LogHolder.log(Log.DEBUG, "Created new Item, Item revision and dataset in Teamcenter");

			// The check-out element copies the validated element, is reserved and displayed, and
			// is seeded with the original CAD file so the new model starts from it.
			CheckOutCollection checkOutCollection = sm.newCheckOutCollection();
			CheckOutElement coElem = sm.newCheckOutElement(id);
			checkOutCollection.setTargetDirectory(_dir);
			this._propPanel.updatePDMInfoAndMFKID((OperationElement) coElem);
			coElem.copyFrom(elem);
			coElem.setOperand(true);
			coElem.setReserved(true);
			coElem.setDisplay(true);
			Seed s = new Seed(_newfileFromCREO);

			coElem.setSeed(s);
			checkOutCollection.addRoot(coElem);
			iman.updateFileNames(checkOutCollection, iman.newObjectFilterForDirectory(_dir));
			sh.findPDMIdentifiers(checkOutCollection);
			// completed collects the reserved elements and is passed on to
			// updateStampsAndRegister.
			sm.getPDMOperationHandler().reserve(checkOutCollection, completed);
			pe.setWorkingDirectory(elem.getCADFile().getParentFile());

			// The model is created in the CAD session only after the PDM item exists and is
			// reserved; a failure here returns false even though the item was already created.
			if (!pe.newModel(checkOutCollection, null, _fromBackground))
			{
				LogHolder.log(Log.ERROR, "Error creating model in Creo");
				return false;
			}

			// Attribute values are written into the CAD model before saving, so the saved file
			// carries them.
			iman.updatePDMInfoAttributes(checkOutCollection);
			iman.writeAttributeValuesToCadOnSave(checkOutCollection);
			
			pe.saveModels(coElem);

			PEModelHelper.updateCADFile(coElem);

			// Every element of the check-out collection is marked in session before stamps are
			// updated and registered.
			Iterator iter = checkOutCollection.getIterator();
			while (iter.hasNext())
			{
				elem = (OperationElement) iter.next();
				sm.getRegistry().setInSession(elem, true);
			}

			sh.updateStampsAndRegister(checkOutCollection, completed);
			// The result is copied back into the caller's collection only when it holds an element
			// with the new CAD identifier.
			elem = _checkInCollection.get(coElem.getCADIdentifier());

			if (elem != null)
			{
				elem.copyFrom((OperationElement) coElem);
			}

			result = true;
		}
		
		catch (CADPDMException e)
		{
			LogHolder.log(Log.DEBUG, e);

		}
		catch (UserCancelException e)
		{
			LogHolder.log(Log.DEBUG, e);
		}
		catch (Exception e)
		{
			LogHolder.log(Log.DEBUG, e);
		}
		
		return result;
	}

	/**
	 * Runs the item-ID user-exit validation on the collection. An error alert appears only when
	 * validation fails and the exit gave an exception text; a failure without text still returns
	 * false, with no message.
	 */
	private boolean validateUserExit(CheckInCollection c)
	{

		boolean result = true;

		UserExitValidator userExitValidator = new UserExitValidator(c);
		result = userExitValidator.validateItemIDs();

		String userExitError = userExitValidator.getExceptionString();
		
		if (!result && !ObjectUtil.isEmpty(userExitError))
		{


			ServiceManager sm = ServiceManagerHolder.get();
			ResourceBundle rb = sm.getResourceBundle();
			AlertHandler ah = sm.getAlertHandler();
			ah.alertMessage(AlertHandler.ERROR, rb.getString(MSG_USEREXIT_VALIDATION_FAILED), StringUtil.replace(rb
					.getString(MSG_USEREXIT_VALIDATION_FAILED_DETAILS), new Object[] { userExitError }));

		}
		return result;
	}
	/** Validates the item and revision IDs, item uniqueness, dataset and model name of the element.
	*  @param elem The OperationElement
	*  @return boolean Whether all the fields met the constraints 
	*/
	private boolean validate(OperationElement elem) 
	{
		boolean result = true;
		try
		{
			
			String itemID = ((SOAInfo) elem.getPDMInfo()).getItemID();
			String revision = ((SOAInfo) elem.getPDMInfo()).getItemRevision();
			CheckInCollection collection = (CheckInCollection) elem.getOperationCollection();
			
		    SOAItemIDHelper itemHelper = new SOAItemIDHelper();
		    SOARevIDHelper revHelper = new SOARevIDHelper();
	  		String[] revisionID = new String[]{revision};
	  		
			// Validate item and revision IDs unless saving into the existing dependent item
	  		SaveAsInfo saveAsInfo = ((CheckInElement)elem).getSaveAsInfo();
	  		SaveActionState actionState = saveAsInfo.getActionState();
	  		// Item and revision IDs are validated only when not saving into an existing dependent
	  		// item. The helpers return the ID to use, or null, which fails the check.
	  		if (actionState != SaveActionState.MANAGENEW_SAVEEXISTING)
	  		{
				itemID = itemHelper.validateItemID(elem, itemID);
				revisionID = revHelper.validateRevID(new OperationElement[]{elem}, revisionID);
	  		}
	  		
			if (itemID == null || revisionID[0] == null)
			{
				result = false;
			}
												
			// Each check runs only if all earlier ones passed, so the first failure skips
			// uniqueness, dataset and model-name checks in that order.
			if (result)
			{
				result = validateUniqueItem(elem);
			}
			
			if (result)
			{
				result = validateDataset(elem);
			}
			
			if (result)
			{ 
				result = validateModelExists(collection);
			}
			
			// Runs whatever the checks returned, storing the helper's item ID and the revision as
			// entered.
			SOAInfo info = (SOAInfo)elem.getPDMInfo();
			info.setItemID(itemID);
			info.setItemRevision(revision);
			elem.setPDMInfo(info);
			
		}
		catch (CADPDMException e)
		{
			// A PDM error is shown with the generic failure message; a user cancel returns false
			// with no alert.
			result = false;
			ServiceManager sm = ServiceManagerHolder.get();
			AlertHandler ah = sm.getAlertHandler();
			ResourceBundle rb = sm.getResourceBundle();
			ah.alert(e, rb.getString(MSG_FAIL));
		}
		catch (UserCancelException e)
		{
			result = false;
		}

		return result;
	}

	/**
	 * Returns false with a warning only when an existing multi-field key is found and is not
	 * reported as UNIQUEITEM. The check is skipped when a drawing shares its dependency's item,
	 * and lookup errors leave the result true.
	 */
	private boolean validateUniqueItem(OperationElement elem)
	{
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();

		try
		{
			MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);

			if (!_propPanel.hasDrwAndDependentSameItem())
  			{
				if (mfkID != null)
				{
					PDMOperationHandler.ItemValidationStatus[] uniqueMFK = SOAItemIDHelper.validateUniqueMultiFieldKey(new MultiFieldKeyID[]
					{ mfkID });
					if (uniqueMFK[0] != PDMOperationHandler.ItemValidationStatus.UNIQUEITEM)
					{
						result = false;
						String displayName = elem.toPDMDisplayString(false);
						sm.getAlertHandler().alert(AlertHandler.WARNING, StringUtil.replace(rb, MSG_EXISTING_ITEM,
								new String[]
								{ displayName }));
					}
				}
			}
		}
		catch (CADPDMException e)
		{
			LogHolder.log(Log.DEBUG, e);

		}
		return result;
	}

	/*
	 * Checks whether a model with the new name already exists in the target
	 * directory or, if the model was renamed, in session.
	 */
	private boolean validateModelExists(OperationCollection collection)
	{
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();

		Collection inSession = new HashSet();
		Collection names = new HashSet();
		Collection filesInDirectory = new HashSet();
		Iterator iter = collection.getIterator();
		CADIdentifier newModelCadID = null;

		while (iter.hasNext())
		{
			OperationElement elem = (OperationElement) iter.next();
			String name = elem.getCADIdentifier().getCADName() + "." + elem.getCADIdentifier().getCADType();
			// Names are lowercased so the directory and session lookups ignore case.
			names.add(name.toLowerCase());
			// Ends at the last element of the collection, which in validateModel is the single new
			// element.
			newModelCadID = elem.getCADIdentifier();
		}

		try
		{
			CheckOutCollection coc = sm.newCheckOutCollection();
			coc.setTargetDirectory(_dir);

			// Detect whether the model name differs from the one the dialog was opened with
			boolean modelNameChanged = false;
			// A rename is detected only when both identifiers are known and differ.
			if ((_oldModelCadID != null) && (newModelCadID != null) && !_oldModelCadID.equals(newModelCadID))
			{
				modelNameChanged = true;
			}

			// The directory check always runs; because of the short-circuit, the session check
			// runs only when the name changed.
			if (cad.findNamesInDirectory(coc, names, filesInDirectory)
					|| (modelNameChanged && cad.findInSession(collection, inSession)))
			{
				sm.getAlertHandler().alert(AlertHandler.WARNING, StringUtil.replace(rb, MSG_EXISTING_MODEL,
						new String[]
						{ _propPanel.getModelName() }));
				result = false;

			}
		}
		catch (CADPDMException e)
		{
			LogHolder.log(Log.DEBUG, e);

		}
		catch (UserCancelException e)
		{
			LogHolder.log(Log.DEBUG, e);

		}
		return result;
	}

	/**
	 * List cell renderer whose tooltip repeats each value's text, or is empty for a null value, so
	 * long entries can be read in full.
	 */
	class ToolTipComboBoxRenderer extends BasicComboBoxRenderer
	{
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			setToolTipText(value == null ? "" : value.toString());

			return this;
		}
	}

	/*
	 * Describes the model being managed by this view.
	 */
	public OperationCollectionModel getOperationCollectionModel()
	{
		return _model;
	}

	/* allow us to disable the Ok button */
	public void enableOkButton(boolean enable)
	{
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

		// A disabled button's tooltip switches to the required-properties message.
		_btnCreate.setEnabled(enable);

		if (enable)
		{
			_btnCreate.setToolTipText(rb.getString(TOOLTIP_CREATE));
		}
		else
		{
			_btnCreate.setToolTipText(rb.getString(TOOLTIP_REQ_PROP_EMPTY));
		}

	}

	/**
	 * Checks that no dataset with the element's dataset name already exists.
	 * 
	 * @param elem
	 *            The OperationElement
	 * @return boolean Whether the dataset name is free to use.
	 */
	
	private boolean validateDataset(OperationElement elem)
	{
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		

		// The validator is built on the element's own collection, which in validateModel is the
		// freshly built one.
		SOAModelNameValidator mv = new SOAModelNameValidator(elem.getOperationCollection());
		
		String dsName = ((SOAInfo) elem.getPDMInfo()).getDatasetName();
		
		if (! mv.validateModelNameExistence(dsName))
		{
			result = false;
			// The config flag only selects which of the two info messages is shown; result is
			// false either way.
			if (sm.getConfig().getCheckInModelNameShow())
			{
				sm.getAlertHandler().alert(AlertHandler.INFO, MSG_EXISTING_DATASET);
			}
			else
			{
				sm.getAlertHandler().alert(AlertHandler.INFO, MSG_EXISTING_DATASET_CHANGE_ITEMID);
				
			}
			
		}
		
		return result;

	}
	/** Update the pdmInfo with itemId, multiFieldKeyId, revId and object type of the dependent model,
	*  so that the new model is placed in the same item as its dependent model.
	*  
	*  @param elem the OperationElement   
	*  @param dependentElem the OperationElement Dependent model.
	*/
	private void copyPDMInfoFromDependentModel(OperationElement elem, OperationElement dependentElem)
	{
		ServiceManager sm = ServiceManagerHolder.get();
		SOAServiceManager ssm = SOAServiceManagerHolder.get();

		SOAInfo info = (SOAInfo) elem.getPDMInfo();
		SOAInfo depInfo = (SOAInfo) dependentElem.getPDMInfo();

		try
		{
			CADType cadType = elem.getCADIdentifier().getCADType();
			
			// For a model file (prt/asm) valid item types are decided
			String[] baseMdlItemTypes = ssm.getSOATypeMap().getValidItemTypes(sm.getTypeMap().pdmType(cadType));
			
			ArrayList baseMdlItemTypesList = (ArrayList) ObjectUtil.asList(baseMdlItemTypes);
			
			// if the dependent model itemType is part of the list of valid types for the base model then copy itemtype otherwise default itemTypes will be taken
			
			String itemType = SOAItemHelper.getItemTypeString(dependentElem);
			
			// When the dependency's item type is not valid for this model, nothing is copied and
			// the model keeps its default item type.
			if (baseMdlItemTypesList.contains(itemType))
			{			
				info.setItemType(SOAItemHelper.getItemTypeString(dependentElem));
				info.setItemID(SOAItemHelper.getExistingItemID(dependentElem));
	
				//Clone the multifield key from the dependent model
				MultiFieldKeyID depMdlMfkID = SOAItemHelper.getExistingMFKID(dependentElem);
				// A copy of the key is stored, so the two elements do not hold the same key
				// object.
				info.setMultiFieldKeyID(depMdlMfkID.createCopy());
	
				String locItemName = depInfo.getLocalizedItemName();
				info.setItemName(SOAItemHelper.getName(dependentElem), locItemName);
				info.setItemRevision(SOAItemHelper.getExistingRevID(dependentElem));
			}
		}
		catch (CADPDMException e)
		{
			LogHolder.log(Log.DEBUG, e);

		}


		return;
	}

	/**
	 * Delegates to the properties panel; validateModel and the browse path both treat true as a
	 * reason not to go on.
	 */
	@Override
	public boolean isEditingSystemField()
	{

		return _propPanel.stopEditingFields();
	}
	private void doBrowseDirOrShowDialog()
	{
		setBusy(true);
		if (!isEditingSystemField())
		{
			browseForDirectory();
		}
		setBusy(false);
	}

	/**
	 * Created on first call and registered once as a dialog event listener; later calls return the
	 * same panel.
	 */
	protected SOAPropertiesPanel getSoaPropPanel()
	{
		if (_propPanel == null)
		{
			_propPanel = new SOAPropertiesPanel();
			addDialogEventListener(_propPanel);
		}
		return _propPanel;
	}
}
