package com.solneno.ipemsoa.gui;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.BackgroundExportHelper;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.ThreadSequencer;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.UserSessionInfoManager;
import com.solneno.cadpdm.gui.FilterPanel;
import com.solneno.cadpdm.gui.LimitPanel;
import com.solneno.cadpdm.gui.OpenReserveColumnModel;
import com.solneno.cadpdm.gui.OpenWorkspacePanelController;
import com.solneno.cadpdm.gui.OperationCollectionColumnHelper;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.gui.ReserveColumnModel;
import com.solneno.cadpdm.gui.SelectionIterator;
import com.solneno.cadpdm.iman.IManConfig;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.pe.gui.PESimpRepDialog;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOADOMCollector;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOADependencyCollector;
import com.solneno.cadpdm.soa.SOAExceptionHelper;
import com.solneno.cadpdm.soa.SOAFolderCollection;
import com.solneno.cadpdm.soa.SOAFolderElement;
import com.solneno.cadpdm.soa.SOAFolderHelper;
import com.solneno.cadpdm.soa.SOAInfoImpl;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAOperationCollection;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOAOperationHelper;
import com.solneno.cadpdm.soa.SOAParentCollector;
import com.solneno.cadpdm.soa.SOAQuerySearchCollector;
import com.solneno.cadpdm.soa.SOARefreshManager;
import com.solneno.cadpdm.soa.SOARelationCache;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOASimpleSearchCollector;
import com.solneno.cadpdm.soa.export.SOABackgroundExportHelper;
import com.solneno.cadpdm.soa.gui.FolderColumnWrapper;
import com.solneno.cadpdm.soa.gui.OpenWorkSpacePanel;
import com.solneno.cadpdm.soa.gui.SOAConfigurationPanel;
import com.solneno.cadpdm.soa.gui.SOAFolderCollectionModel;
import com.solneno.cadpdm.soa.gui.SOAOperationCollectionModel;
import com.solneno.cadpdm.soa.gui.SOASearchDialog;
import com.solneno.cadpdm.soa.gui.SOASummaryPanel;
import com.solneno.cadpdm.soa.gui.TreeColumnModel;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.JComponentBox;
import com.solneno.gui.JTreeTable;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Folder tree dialog used to search for and open models.
 */
@SuppressWarnings( { "rawtypes", "unchecked" })
public class FolderTreeDialog extends OperationCollectionDialog
{
   // Receives the operands chosen in the tree. It is replaced each time the dialog is shown,
   // through setCheckOutCollection or retainSettingsBeforeBackAction, and copyOperands fills it.
   private CheckOutCollection _checkOutCollection = null;

   // Root query folder, added first to the home collection. Every search and where-referenced
   // folder is linked beneath it as a relation, and expandPath always starts from it.
   private SOAFolderElement _queryElement = null;

   // Set by validateSimpRep to the assembly operand that was last accepted. openRepAction passes
   // it to PESimpRepDialog when the assembly count is non-zero.
   private OperationElement _simpRepElem = null;

   // Number of assembly master operands that validateSimpRep accepted. Zero sends openRepAction
   // straight to the superclass OK without the simplified representation dialog.
   private int _simpRepAsmCount = 0;

   // Folder tree model built by createOperationCollectionModel. It must exist before createDialog
   // because the summary panel is constructed from it.
   private OperationCollectionModel _model = null;

   private JFileChooser _chooser = null;

   private JFileChooser _instrFileChooser = null;

   private FilterPanel _filters = null;

   private SOAConfigurationPanel _rulePanel = null;

   private JCheckBox _checkBoxDep = null;

   private JCheckBox _checkBoxSyncCAD = null;

   private JCheckBox _checkBoxBackgroundExport = null;

   // Static mode flags set by display from the title text. Every instance reads the same pair, so
   // an instance behaves according to the mode of the most recent display call, not the mode it
   // was created in.
   private static boolean _isUDF = false;

   private static boolean _isAssembleComp = false;

   // Created by createColumnModels in every mode, but it is placed in the table only outside UDF
   // and assembly-component mode. The Reserve All and Reserve None buttons write through it in
   // every mode.
   private ReserveColumnModel _reserveColumn = null;

   // Increases each time a query folder identifier is built, so every search, advanced search and
   // where-referenced run gets a distinct folder id. The root query folder takes value 0, so
   // search folders start at 1.
   private int _queryCounter = 0;

   // Menu bar that holds only the search type menu. It shares a grid cell with the arrow button,
   // and the window focus listener in createSearchPanel shows or hides it.
   private JMenuBar _mb = new JMenuBar();

   private JMenu _menuSearchTypes;

   private JMenu _menuDatasetTypes;

   private JCheckBoxMenuItem _itemID;

   private JCheckBoxMenuItem _itemName;

   private JCheckBoxMenuItem _datasetName;

   private JCheckBoxMenuItem _proAsm;

   private JCheckBoxMenuItem _proDrw;

   private JCheckBoxMenuItem _proPrt;

   private JCheckBoxMenuItem _proFrm;

   private JCheckBoxMenuItem _proSec;

   private JCheckBoxMenuItem _proLay;

   private JCheckBoxMenuItem _proCem;

   private JCheckBoxMenuItem _proDgm;

   private JCheckBoxMenuItem _proMfg;

   private JCheckBoxMenuItem _proMrk;

   private JCheckBoxMenuItem _proRep;

   private JCheckBoxMenuItem _proGph;

   private JTextField _searchText = null;

   // The keys below are resource bundle keys. The hint texts they resolve to also act as
   // placeholder values: doSimpleSearch treats text equal to the current hint as an empty search.
   private static String DEFAULT_SEARCH_TEXT = "com.solneno.ipemsoa.gui.FolderTreeDialog.default_search_text";

   private static String MENUITEM_ITEM_ID = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblMenuItemItemID";

   private static String MENUITEM_ITEM_NAME = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblMenuItemItemName";

   private static String MENUITEM_DATASET_NAME = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblMenuItemDatasetName";

   private static String MENU_DATASET_TYPES = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblMenuDatasetType";

   private static String MENUITEM_PRO_ASM = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblMenuItemProAsm";

   private static String MENUITEM_PRO_DRW = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblMenuItemProDrw";

   private static String MENUITEM_PRO_PRT = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblMenuItemProPrt";

   private static String MENUITEM_PRO_FRM = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblMenuItemProFrm";

   private static String MENUITEM_PRO_SEC = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblMenuItemProSec";

   private static String MENUITEM_PRO_LAY = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblMenuItemProLay";

   private static String MENUITEM_PRO_CEM = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblMenuItemPro2Cem";

   private static String MENUITEM_PRO_DGM = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblMenuItemProDgm";

   private static String MENUITEM_PRO_MFG = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblMenuItemProMfg";

   private static String MENUITEM_PRO_MRK = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblMenuItemProMrk";

   private static String MENUITEM_PRO_REP = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblMenuItemProRep";

   private static String MENUITEM_PRO_GPH = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblMenuItemProGph";

   private static String ITEM_ID_SEARCH_TEXT = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblInSearchTextItemID";

   private static String ITEM_NAME_SEARCH_TEXT = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblInSearchTextItemName";

   private static String DATASET_NAME_SEARCH_TEXT = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblInSearchTextDatasetName";

   private static String DATASET_TYPE_ASM_SEARCH_TEXT = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblInSearchTextAsm";

   private static String DATASET_TYPE_DRW_SEARCH_TEXT = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblInSearchTextDrw";

   private static String DATASET_TYPE_PRT_SEARCH_TEXT = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblInSearchTextPrt";

   private static String DATASET_TYPE_FRM_SEARCH_TEXT = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblInSearchTextFrm";

   private static String DATASET_TYPE_SEC_SEARCH_TEXT = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblInSearchTextSec";

   private static String DATASET_TYPE_CEM_SEARCH_TEXT = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblInSearchTextCem";

   private static String DATASET_TYPE_LAY_SEARCH_TEXT = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblInSearchTextLay";

   private static String DATASET_TYPE_DGM_SEARCH_TEXT = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblInSearchTextDgm";

   private static String DATASET_TYPE_MFG_SEARCH_TEXT = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblInSearchTextMfg";

   private static String DATASET_TYPE_MRK_SEARCH_TEXT = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblInSearchTextMrk";

   private static String DATASET_TYPE_REP_SEARCH_TEXT = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblInSearchTextRep";

   private static String DATASET_TYPE_GPH_SEARCH_TEXT = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblInSearchTextGph";

   private String _textInSearch = "";

   // Search type codes. setSearchTypeNumber passes them to SOASimpleSearchCollector, and the
   // switches in focusLost and doSimpleSearch must handle every one. SKETCH_DATASET uses the Sec
   // hint text and the ProSec dataset type.
   private final int ITEM_ID = 1;
   private final int ITEM_NAME = 2;
   private final int DATASET_NAME = 3;
   private final int DRAWING_DATASET = 4;
   private final int ASSEMBLY_DATASET = 5;
   private final int PART_DATASET = 6;
   private final int DIAGRAM_DATASET = 7;
   private final int FORMAT_DATASET = 8;
   private final int GRAPH_DATASET = 9;
   private final int LAYOUT_DATASET = 10;
   private final int CEM_DATASET = 11;
   private final int MANUFACTURING_DATASET = 12;
   private final int MARKUP_DATASET = 13;
   private final int REPORT_DATASET = 14;
   private final int SKETCH_DATASET = 15;

   // Search types are stored separately for each mode. getSearchTypeNumber and setSearchTypeNumber
   // choose among these three fields with the static mode flags.
   private int _searchTypeNumberCheckOut = ITEM_ID;

   private int _searchTypeNumberUDF = ITEM_ID;

   private int _searchTypeNumberAssembleComp = ITEM_ID;


   // Codes for the search-panel component clicked last. The search text field's focusGained
   // handler reads the code to decide whether to clear the hint or pass focus back to that
   // component. The values are 0, 1, 2 and 4.
   private final int NONE_CLICKED = 0;
   private final int EXECUTE_SEARCH_CLICKED = 1;
   private final int ADVANCED_SEARCH_CLICKED = 2;
   private final int REFRESH_CLICKED = 4;


   private int _componentClicked = NONE_CLICKED;

   private JButton _btnWhereRef = null;

   private JButton _btnOK = null;

   private JButton _btnCancel = null;

   private JButton _btnBrowseExportDir = null;

   private JButton _searchTypeArrow = null;

   private JButton _btnRefresh = null;

   private JButton _btnSearch = null;

   private JButton _btnAdvanced = null;

   private JButton _btnSimpRep = null;

   // Rebuilt by setSelections on every OK or Open Rep. It holds elements created from folder rows
   // as well as selected model elements.
   Collection _selectedElems = null;

   private LimitPanel _levels = null;

   // Checkout depth limit; -1 means no limit. okAction stores the limit panel's value here,
   // display resets it to -1, and setCheckOutCollection and doReset load it back into the limit
   // panel.
   private static int level = -1;// -1 for infinite levels.

   private SOASummaryPanel _detailsPanel = null;

   // One cached dialog per mode, created on demand by the static createDialog. _dialog points to
   // the instance that display chose most recently, and getDialog returns it.
   private static FolderTreeDialog _openDialog = null;

   private static FolderTreeDialog _dialog = null;

   private static FolderTreeDialog _udfDialog = null;

   private static FolderTreeDialog _assembleCompDialog = null;

   public static File _dir = null;

   // Static so that the static validateSafeToOpen can read it. validateSelection copies the sync
   // checkbox into it, and the finally blocks of okAction and openRepAction clear it.
   private static boolean _updateBOM = false;

   // Localized label of the search type menu item in use. doSimpleSearch puts it into the no-text
   // message, so the user sees which field was empty.
   private String _selectedSearchMenuItem = ServiceManagerHolder.get().getResourceBundle().getString( MENUITEM_ITEM_ID );

   // Thread created by the most recent invokeOnSeparateThread call. joinBackgroundThread waits on
   // it, and each new search replaces the reference.
   public Thread _backgroundThread = null;

   // Panel for choosing the workspace or target directory. copyOperands takes the target directory
   // from the collection this panel holds, not from _checkOutCollection directly.
   private OpenWorkSpacePanel _workSpacePanel = null;

   /** The icon representing a minimized application window */
   private static final String ICON_MINIMIZED = "com.solneno.ipemsoa.gui.FolderTreeDialog.iconMin";

   /** The icon representing a model */
   private static final String ICON_MODEL = "com.solneno.cadpdm.gui.IconHelper.PRT";

   /** The icon representing an item */
   private static final String ICON_ITEM = "com.solneno.cadpdm.gui.IconHelper._i-Man_C_Item";

   /** The icon representing Find */
   private static final String ICON_FIND = "com.solneno.cadpdm.gui.IconHelper._i-Man_A_Query";

   /** The icon representing Refresh */
   private static final String ICON_REFRESH = "com.solneno.ipemsoa.gui.FolderTreeDialog.iconRef";

   /** The icon representing the search type pull down */
   private static final String ICON_SEARCH_TYPES = "com.solneno.cadpdm.gui.IconHelper._i-Man_A_QueryTypes";

   /** The label for the background export option */
   private static final String LABEL_CHECKOUT_BACKGROUNDEXPORT = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutBackgroundExport";

   /** The label for "Open All" */
   private static final String LABEL_CHECKOUT_OPEN_ALL = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutOpenAll";

   /** The label for the show dependencies option */
   private static final String LABEL_CHECKOUT_SHOW_DEPENDENCIES = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutShowDep";

   /** The label for "OK" */
   private static final String LABEL_CHECKOUT_OK = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutOK";

   /** The label for "Simplified Representation" */
   private static final String LABEL_CHECKOUT_SIMPREP = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutSimprep";

   /** The label for "Cancel" */
   private static final String LABEL_CHECKOUT_CANCEL = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutCancel";

   /** The title for the "Instruction File Chooser" */
   private static final String LABEL_CHECKOUT_INSTR_FILE_CHOOSER_TITLE = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutInstrFileChooserTitle";

   /** The label for the "Instruction File Chooser OK" button */
   private static final String LABEL_CHECKOUT_INSTR_FILE_CHOOSER_OK = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutInstrFileChooserOK";

   /** The label for "View" */
   private static final String LABEL_CHECKOUT_VIEW = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutView";

   /** The label for "Refresh" */
   private static final String LABEL_CHECKOUT_REFRESH = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutRefresh";

   /** The label for "Continue" */
   private static final String LABEL_CHECKOUT_CONTINUE = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutContinue";

   /** The label for the search panel */
   private static final String LABEL_CHECKOUT_SEARCH = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutSearch";

   /** The label for the advanced search button */
   private static final String LABEL_CHECKOUT_SEARCH_ADVANCED = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutSearchAdvanced";

   /** The label for the search results folder */
   private static final String LABEL_CHECKOUT_SEARCH_RESULTS = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutSearchResults";

   /** The label for "Fetch" */
   private static final String LABEL_CHECKOUT_FETCH = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutFetch";

   /** The label for "Fetch All" */
   private static final String LABEL_CHECKOUT_FETCH_ALL = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutFetchAll";

   /** The label for "Fetch None" */
   private static final String LABEL_CHECKOUT_FETCH_NONE = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutFetchNone";

   /** The label for "Reserve" */
   private static final String LABEL_CHECKOUT_RESERVE = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutReserve";

   /** The label for "Reserve All" */
   private static final String LABEL_CHECKOUT_RESERVE_ALL = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutReserveAll";

   /** The label for "Reserve None" */
   private static final String LABEL_CHECKOUT_RESERVE_NONE = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutReserveNone";

   /** The label for "Display" */
   private static final String LABEL_CHECKOUT_DISPLAY = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutDisplay";

   /** The label for "Display All" */
   private static final String LABEL_CHECKOUT_DISPLAY_ALL = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutDisplayAll";

   /** The label for "Display None" */
   private static final String LABEL_CHECKOUT_DISPLAY_NONE = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutDisplayNone";

   /** The label for "Referencers" */
   private static final String LABEL_REFERENCERS = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblReferencers";

   /** The label for "Where Referenced" */
   private static final String LABEL_WHERE_REFERENCED = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblWhereRef";

   private static final String LABEL_WHERE_REFERENCED_RESULTS = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblWhereRefResults";

   private static final String LABEL_CHECKOUT_OPTIONS = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckOutOptions";

   private static final String LABEL_SYNC = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblSync";

   private static final String LABEL_CONFIGURE = "com.solneno.ipemsoa.gui.CheckOutDialog.lblCheckoutConfigure";

   private static final String LABEL_CHECKOUT_BROWSE = "com.solneno.ipemsoa.gui.CheckOutDialog.lblCheckoutBrowse";

   private static final String LABEL_CHECKOUT_CHOOSER_OK = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutChooserOK";

   private static final String LABEL_CHECKOUT_CHOOSER_TITLE = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutChooserTitle";

   private static final String LABEL_CHECKOUT_DESTINATION = "com.solneno.ipemsoa.gui.CheckOutDialog.lblCheckoutDestination";
   
   private static final String LABEL_LEVELS = "com.solneno.cadpdm.gui.FilterPanel.lblLevels";

   // Colon-separated dataset type priority lists used by getDatasetbyType in plain open mode.
   // PREVIEW_ORDER applies when the configuration says to use drawings for preview; otherwise
   // PREVIEW_ORDER_PREFERENCE replaces it.
   public static final String PREVIEW_ORDER = "com.solneno.cadpdm.ipemsoa.datasettypePriorityDrawingTrue";

   public static final String PREVIEW_ORDER_PREFERENCE = "com.solneno.cadpdm.ipemsoa.datasettypePriorityDrawingFalse";

   /** Search order for a quick search */
   public static final String SEARCH_ORDER = "com.solneno.cadpdm.ipemsoa.searchCadTypeOrder";

   /** Search order for UDF */
   public static final String UDFSEARCH_ORDER = "com.solneno.cadpdm.ipemsoa.udfSearchCadTypeOrder";

   private static final String MSG_SIMPLESEARCH_NO_TEXT = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgSimplesearchNoText";

   private static final String MSG_CHECKOUT_SIMPLESEARCH_EMPTY = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgCheckoutSimplesearchEmpty";

   private static final String MSG_CHECKOUT_SIMPLESEARCH_FAIL = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgCheckoutSimplesearchFail";

   private static final String MSG_CHECKOUT_EXPORT_EMPTY = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgCheckoutExportEmpty";

   private static final String MSG_CHECKOUT_EXPORT_FAIL = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgCheckoutExportFail";

   private static final String MSG_CHECKOUT_ADVSEARCH_CANNOTCREATE = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgCheckoutAdvsearchCannotcreate";

   private static final String MSG_CHECKOUT_ADVSEARCH_EMPTY = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgCheckoutAdvsearchEmpty";

   private static final String MSG_CHECKOUT_NO_OPERAND = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgCheckoutNoOperand";

   private static final String MSG_CHECKOUT_NO_DISPLAY = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgCheckoutNoDisplay";

   private static final String MSG_CHECKOUT_BIG_DISPLAY = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgCheckoutBigDisplay";

   private static final String MSG_CHECKOUT_FORCE_DISPLAY = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgCheckoutForceDisplay";

   private static final String MSG_CHECKOUT_NO_EXPORT = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgCheckoutNoExport";

   private static final String MSG_CHECKOUT_SIMPREP_INSTANCE = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgCheckoutSimprepInstance";

   private static final String MSG_CHECKOUT_SIMPREP_NON_ASSEMBLY = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgCheckoutSimprepNonAssembly";

   private static final String MSG_WHERE_REFERENCED_EMPTY = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgWhereRefEmpty";

   private static final String MSG_WHERE_REFERENCED_FAIL = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgWhereRefFail";

   private static final String MSG_MULTIPLE_UDF_SELECTED = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgMultipleUDFSelected";

   private static final String MSG_CHECKOUT_SIMPREP_MULTIPLE = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgCheckoutSimprepMultiple";

   private static final String MSG_CHECKOUT_NODIRECTORY = "com.solneno.ipemsoa.gui.CheckOutDialog.msgCheckoutNodirectory";

   private static final String MSG_CHECKOUT_NOTADIRECTORY = "com.solneno.ipemsoa.gui.CheckOutDialog.msgCheckoutNotadirectory";

   private static final String MSG_CHECKOUT_CANNOTWRITE = "com.solneno.ipemsoa.gui.CheckOutDialog.msgCheckoutCannotwrite";

   private static final String TOOLTIP_TOGGLE_MODEL_SEARCH = "com.solneno.ipemsoa.gui.FolderTreeDialog.tooltipToggleModelSearch";

   private static final String TOOLTIP_TOGGLE_ITEM_SEARCH = "com.solneno.ipemsoa.gui.FolderTreeDialog.tooltipToggleItemSearch";

   private static final String TOOLTIP_SEARCH = "com.solneno.ipemsoa.gui.FolderTreeDialog.tooltipSearch";

   private static final String TOOLTIP_REFRESH = "com.solneno.ipemsoa.gui.FolderTreeDialog.tooltipRef";

   private static final String TOOLTIP_OK = "com.solneno.ipemsoa.gui.FolderTreeDialog.tooltipOk";

   private static final String TOOLTIP_CANCEL = "com.solneno.ipemsoa.gui.FolderTreeDialog.tooltipCancel";

   private static final String TOOLTIP_ADVANCED_SEARCH = "com.solneno.ipemsoa.gui.FolderTreeDialog.tooltipAdvancedSearch";

   private static final String TOOLTIP_SIMREP = "com.solneno.ipemsoa.gui.FolderTreeDialog.tooltipSimRep";

   private static final String TOOLTIP_BROWSE_WORKSPACE = "com.solneno.ipemsoa.gui.CheckOutDialog.tooltipBrowseWorkspace";

   private static final String MSG_SLDWORKS_CONFIG_CANNOT_OPENED = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgSldWorksConfigCannotOpened";

   private static final String MSG_SLDWORKS_CONFIG_CANNOT_ASSEMBLED = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgSldWorksConfigCannotAssembled";

    /**
    * Will hold models from foreign environment (i.e. SolidWorks) that were selected to be opened as non-master
    */
   private HashSet<OperationElement> _nonMasterForeignModelsSelectedForOpen = null;


   /**
    * Constructs a folder tree selection dialog with the specified title.
    */
   public FolderTreeDialog( String title, CheckOutCollection c, String path ) throws CADPDMException
   {
      // The collection must be stored before the model is built, because createDialog later builds
      // the filter, rule and workspace panels from it.
      super( title, true );
      _checkOutCollection = c;

      // The order of these three calls matters. The summary panel in createDialog needs _model,
      // and the search panel built in createDialog already selects the saved quick search type,
      // which uses the search type map filled by storeSearchTypeMap.
      createOperationCollectionModel( path );
      storeSearchTypeMap();
      createDialog(); //This must be last, because we put in the filter panel.
   }

   /**
    * Gets the PDM folder collection.
    *
    * @return The operation collection model.
    */
   @Override
   public OperationCollectionModel getOperationCollectionModel()
   {
      return _model;
   }

   /**
    * Called when a row in the collection view is selected.
    *
    * @param selectionExists true if a row is selected, false otherwise
    */
   @Override
   public void tableRowSelected( boolean selectionExists )
   {
      // Each path below sends exactly one populateSummary call to the details panel for the
      // current selection, then repaints the cached dialog of the current mode and updates the
      // where-referenced and lock controls.
      super.tableRowSelected( selectionExists );
      Iterator iter;

      if ( selectionExists )
      {
         selectionExists = false;

         // With several rows selected no element is resolved; the summary shows only the
         // multiple-selection state.
         if ( getTable().getSelectedRowCount() > 1 )
         {
            _detailsPanel.populateSummary( null, SOASummaryPanel.MULTIPLE_ROWS_SELECTED_INT );
         }
         else
         {
            // A single selected row. The loop passes through the elements the selection iterator
            // yields for that row.
            iter = new SelectionIterator( getTable(), true );
            while ( iter.hasNext() )
            {
               OperationElement elem = ( OperationElement ) iter.next();
               // The identifier is unwrapped so that the folder test sees the underlying IMan
               // folder identifier and not a PDM adapter around it.
               CADIdentifier id = PDMIdentifierAdapter.unwrap( elem.getCADIdentifier() );
               OperationCollection c = elem.getOperationCollection();

               // Item and revision folders are resolved through getOpelemFromFolder to an element
               // for the preferred dataset of the latest or given revision. That element is what
               // the summary describes.
               if ( IManFolderIdentifier.isFolder( id ) )
               {
                  // Returns null for folders that are neither an item nor a revision, and also
                  // when the dataset lookup fails. Both cases fall through to the empty-folder
                  // states below.
                  elem = getOpelemFromFolder( elem );
                  if ( elem != null )
                  {
                     c.add( elem );//put in the collection temporarily
                     _detailsPanel.populateSummary( elem, 0 );
                  }
                  else
                  {
                     /*
                      * An empty folder that is an item or item revision gets a
                      * different summary state than any other empty folder.
                      */
                     if ( id.getCADType() == IManFolderIdentifier.ITEM_TYPE
                           || id.getCADType() == IManFolderIdentifier.ITEM_REVISION_TYPE )
                     {
                        _detailsPanel.populateSummary( elem, SOASummaryPanel.NO_DATA_INT );
                     }
                     else
                     {
                        _detailsPanel.populateSummary( elem, SOASummaryPanel.FOLDER_SELECTED_INT );
                     }
                  }

               }
               else
               {
                  // A row that is not a folder is summarised directly, with no state code.
                  _detailsPanel.populateSummary( elem, 0 );
               }

            }
         }
      }
      else
      {
         // Nothing is selected, so the summary shows the no-row state and the controls below are
         // disabled.
         _detailsPanel.populateSummary( null, SOASummaryPanel.NO_ROW_SELECTED_INT );
      }

      //Update color.
      if ( _isUDF )
      {
         // Because the mode flags are static, this repaints the cached dialog of the current mode,
         // which is normally this instance.
         _udfDialog.repaint();
      }
      else if ( _isAssembleComp )
      {
         _assembleCompDialog.repaint();
      }
      else
      {
         _openDialog.repaint();
      }
      _btnWhereRef.setEnabled( selectionExists );

      // Lock and unlock follow the same flag as the where-referenced button.
      _rulePanel.setLockEnabled( selectionExists );
      _rulePanel.setUnlockEnabled( selectionExists );
   }

   // Called by displayDialog on the Swing thread each time the dialog is shown fresh. It binds the
   // new collection and resets every option widget to match that collection and the preferences.
   public void setCheckOutCollection( CheckOutCollection c )
   {
      _checkOutCollection = c;
      // The workspace panel keeps its own reference, and copyOperands later reads the target
      // directory from it, so it must see the same collection.
      _workSpacePanel.setWorkSpacePanelCheckOutCollection( _checkOutCollection );
      // Clears the operand and display flags left on tree elements by the previous open, so the
      // earlier selection does not carry over.
      _model.getOperationCollection().clearOperationFlags();

      resetPDMInfo();

      OperationElementFilterList f;
      try
      {
         // Reloads the checkout filter from the filter manager. If loading fails, the panel keeps
         // its previous list, and that list is still applied to the collection below.
         f = ServiceManagerHolder.get().getFilterManager().getCheckOutFilter();
         _filters.setFilterList( f );
      }
      catch ( CADPDMException e )
      {
         LogHolder.debug( e.getMessage() );
      }
      _checkOutCollection.setFilter( _filters.getFilterList() );
      _filters.updatePanel();

      // Binds the rule panel to the new collection so revision rule changes act on it.
      _rulePanel.setOperationCollection( ( SOACheckOutCollection ) _checkOutCollection, true );
      _checkOutCollection.setShowDependencies( _checkBoxDep.isSelected() );
      // The dependency action read here decides, at the end of this method, whether the rule menu
      // and precise options are enabled.
      DependencyAction da = _checkOutCollection.getDependencyAction();

      if ( !_isUDF )
      {
         ServiceManager sm = ServiceManagerHolder.get();
         // Outside UDF mode the sync checkbox is reset to the preference each time. In UDF mode it
         // is hidden and left unchanged.
         boolean syncInCADPref = ( ( IManConfig ) sm.getConfig() ).getIManSyncCAD();
         _checkBoxSyncCAD.setSelected( syncInCADPref );
         _checkBoxSyncCAD.setEnabled( true );
      }

      // Enable or disable the simplified rep button
      if ( !_isUDF && !_isAssembleComp )
      {
         // Simplified representation and background export exist only in plain open mode; the
         // other two modes disable the button and hide the checkbox.
         _btnSimpRep.setEnabled( true );
         _checkBoxBackgroundExport.setEnabled( true );
         _checkBoxBackgroundExport.setVisible( true );
      }
      else
      {
         _btnSimpRep.setEnabled( false );
         _checkBoxBackgroundExport.setVisible( false );
      }

      // Determine if levels limit is necessary (not UDF)
      if ( ServiceManagerHolder.get().getConfig().getCheckOutLevelsPref() && !_isUDF && !_isAssembleComp )
      {
         // The limit panel is shown only when the levels preference is on and the mode is plain
         // open. It is loaded from the static level, which display has just reset to -1.
         _levels.setVisible( true );
         _levels.updateLimit( level );
      }
      else
      {
         _levels.setVisible( false );
      }

      _rulePanel.setRuleMenuEnabled( !da.isAddGRM() );//Conflict with ONLY_GRM_USES_PROPERTIES
      _rulePanel.setPreciseIsImpreciseEnabled( !da.isAddGRM() );
      _rulePanel.setPreciseIsImpreciseMasterEnabled( !da.isAddGRM() );

      if ( _isUDF )
      {
         // Repaints the cached dialog of the current mode after the widget states have changed.
         _udfDialog.repaint();
      }
      else if ( _isAssembleComp )
      {
         _assembleCompDialog.repaint();
      }
      else
      {
         _openDialog.repaint();
      }
   }

   // Used by displayDialog when the user comes back from a later step. It moves the current
   // filter, workspace target directory and background export choice onto the new collection
   // instead of resetting them to the preferences.
   public void retainSettingsBeforeBackAction( CheckOutCollection c )
   {
      _checkOutCollection = c;
      // The filter list in the panel, which may have been edited, is pushed to the new collection
      // instead of reloading the stored checkout filter.
      _checkOutCollection.setFilter( _filters.getFilterList() );
      _filters.updatePanel();

      // Unlike setCheckOutCollection, this passes false to the rule panel. What that flag does is
      // decided inside SOAConfigurationPanel.
      _rulePanel.setOperationCollection( ( SOACheckOutCollection ) _checkOutCollection, false );
      _checkOutCollection.setShowDependencies( _checkBoxDep.isSelected() );
      DependencyAction da = _checkOutCollection.getDependencyAction();
      // The dependency action is set to BOM_PLUS_GRM whatever the collection held before, the same
      // action copyOperands uses. The rule menu checks below therefore test that action's
      // isAddGRM.
      da = DependencyAction.BOM_PLUS_GRM;
      _checkOutCollection.setDependencyAction( da );

      // The background export choice and target directory are read from the workspace panel's
      // collection, which still holds the user's choices from before going back.
      _checkOutCollection.setBackgroundExportSelection( _workSpacePanel.getCheckOutCollection().isBackgroundExportSelected() );
      _checkOutCollection.setTargetDirectory( _workSpacePanel.getCheckOutCollection().getTargetDirectory() );

      // Enable or disable the simplified rep button
      if ( !_isUDF && !_isAssembleComp )
      {
         _btnSimpRep.setEnabled( true );
         _checkBoxBackgroundExport.setEnabled( true );
         _checkBoxBackgroundExport.setVisible( true );
      }
      else
      {
         _btnSimpRep.setEnabled( false );
         _checkBoxBackgroundExport.setVisible( false );
      }

      // Determine if levels limit is necessary (not UDF)
      if ( ServiceManagerHolder.get().getConfig().getCheckOutLevelsPref() && !_isUDF && !_isAssembleComp )
      {
         _levels.setVisible( true );
         // The limit panel keeps its current value here, unlike setCheckOutCollection, which
         // reloads the static level.
         _levels.updateLimit( _levels.getLimit() );
      }
      else
      {
         _levels.setVisible( false );
      }

      _rulePanel.setRuleMenuEnabled( !da.isAddGRM() );//Conflict with ONLY_GRM_USES_PROPERTIES
      _rulePanel.setPreciseIsImpreciseEnabled( !da.isAddGRM() );
      _rulePanel.setPreciseIsImpreciseMasterEnabled( !da.isAddGRM() );

      if ( _isUDF )
      {
         _udfDialog.repaint();
      }
      else if ( _isAssembleComp )
      {
         _assembleCompDialog.repaint();
      }
      else
      {
         _openDialog.repaint();
      }
   }

   /**
    * Hook for resetting the PDM information in the collection model; does nothing here.
    */
   private void resetPDMInfo()
   {
   }

   /**
    * Creates the configured column models.
    *
    * @return The columns to use in the table.
    */
   private OperationCollectionColumnModel[] createColumnModels()
   {
      ServiceManagerHolder.get().getConfig();

      // The reserve column is created in every mode because the Reserve All and Reserve None
      // actions and getDialogComponent refer to it, even where it is not shown.
      _reserveColumn = new OpenReserveColumnModel();
      _reserveColumn.setPreferredWidth( OperationCollectionColumnHelper.getReserveWidth() );

      // The tree column is the preferred sort column and works in browse mode, so the folder
      // hierarchy is what the table shows.
      TreeColumnModel treeColumn = new TreeColumnModel();
      treeColumn.setPreferredSortColumn( true );
      treeColumn.setPreferredWidth( OperationCollectionColumnHelper.getObjectColumnWidth() );
      treeColumn.setOperation( OperationCollectionColumnModel.OP_BROWSE );

      OperationCollectionColumnModel[] extra = new OperationCollectionColumnModel[1];

      // For UDF and assembling components hide the "Reserved" check boxes
      if ( _isUDF || _isAssembleComp )
      {
         // UDF and assembly-component modes show no Reserve checkboxes, so only the tree column is
         // added as an extra.
         extra = new OperationCollectionColumnModel[] { treeColumn };
      }
      else
      {
         extra = new OperationCollectionColumnModel[] {
               _reserveColumn,
               treeColumn
         };
      }

      // The helper combines the standard browse columns with the extras. The order it returns is
      // the column order of the table.
      OperationCollectionColumnModel[] columns = OperationCollectionColumnHelper.getStandardColumns( OperationCollectionColumnModel.OP_BROWSE, extra );

      int n = columns.length;
      OperationCollectionColumnModel[] result = new OperationCollectionColumnModel[n];
      // Every column is wrapped in a FolderColumnWrapper, and the result keeps the same length and
      // order as the columns from the helper.
      for ( int i = 0; i < n; i++ )
      {
         result[i] = new FolderColumnWrapper( columns[i] );
      }

      return result;
   }


   /**
    * Creates the model for the component tree.
    */
   private void createOperationCollectionModel( String path ) throws CADPDMException
   {
      // Opens a bracket that the closeBracket call at the end of this method closes. Folder
      // loading errors are caught below so that the method reaches that call.
      SOABracketHelper.openBracket();
      ServiceManager sm = ServiceManagerHolder.get();
      SOAServiceManager ssm = SOAServiceManagerHolder.get();
      // The home collection starts empty. The query folder is added first, then the user's home
      // folder contents.
      SOAFolderCollection home = ssm.newSOAFolderCollection();
      SOAOperationHandler tceng = ( SOAOperationHandler ) sm.getPDMOperationHandler();

      //Add the query folder here, since we will always have it.
      String queryName = sm.getResourceBundle().getString( LABEL_CHECKOUT_SEARCH_RESULTS );
      // The root query folder identifier uses counter value 0, which moves the counter to 1 for
      // the first search folder.
      CADIdentifier queryID = new IManFolderIdentifier( queryName, String.valueOf( _queryCounter++ ), IManFolderIdentifier.QUERY_TYPE );
      // The element is kept in _queryElement so that every search can later add its own folder
      // under it.
      _queryElement = ( SOAFolderElement ) home.newOperationElement( queryID );
      _queryElement.setFolderName( queryName );
      home.addRoot( _queryElement );//do this first so that we never collapse/expand it.

      sm.getOperationMonitor();

      try
      {
         // Loads the home folder contents into the collection through the PDM handler and runs the
         // operation under the operation monitor.
         InterruptibleOperation op = tceng.addFolderContents( home, null );
         InterruptibleOperationHelper.executeOperationWithMonitor( op, home );
      }
      catch ( UserInterruptException e )
      {
         // An interrupted load is only logged. The dialog is still built with whatever folders had
         // loaded.
         LogHolder.debug( "Home folder interrupted" );
      }
      catch ( Exception e )
      {
         // Any other failure is shown to the user, and construction still continues with a partly
         // filled tree.
         sm.getAlertHandler().alert( e, "Error while opening home folder" );
      }

      OperationCollectionColumnModel[] columns = createColumnModels();
      // The model wraps the home collection with the columns built above. Tree mode makes the
      // first column show the folder hierarchy.
      _model = new SOAFolderCollectionModel( home, columns );
      _model.setTreeVisible( true );
      SOABracketHelper.closeBracket();
   }

   /**
    * Sets up the dialog component.
    */
   private void createDialog() throws CADPDMException
   {
      // Lays out the content pane in grid rows: search panel and refresh button in row 0, tree
      // table in row 1, configuration panel in row 2, workspace panel in row 3. The summary and
      // options column sits at grid column 1 beside them.
      ServiceManager sm = ServiceManagerHolder.get();
      ResourceBundle rb = sm.getResourceBundle();
      Config cfg = sm.getConfig();

      // The dialog size comes from the check-out width and height in the configuration.
      setSize( cfg.getCheckOutWidth(), cfg.getCheckOutHeight() );
      setIconImageFromResource( rb.getString( ICON_MINIMIZED ) );

      Container cp = getContentPane();
      cp.setLayout( new GridBagLayout() );

      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets( 2, 2, 2, 2 );
      int row = 0;
      // Inner panel that puts the search panel, which stretches, and the refresh button side by
      // side.
      JPanel panel = new JPanel( new GridBagLayout() );

      //Create the gbc constraints for the panels
      GridBagConstraints gbcpanel = new GridBagConstraints();
      gbcpanel.gridx = 0;
      gbcpanel.gridy = 0;

      gbcpanel.anchor = GridBagConstraints.NORTHWEST;
      gbcpanel.fill = GridBagConstraints.HORIZONTAL;
      gbcpanel.weightx = 1.0;
      gbcpanel.weighty = 0.0;

      panel.add( createSearchPanel( rb ), gbcpanel );

      //Refresh button
      _btnRefresh = new JButton( GUIUtil.newImageIconFromResource( rb.getString( ICON_REFRESH ) ) );
      _btnRefresh.setMargin( new Insets( 2, 2, 2, 2 ) );
      _btnRefresh.setEnabled( true );
      _btnRefresh.setToolTipText( rb.getString( TOOLTIP_REFRESH ) );
      _btnRefresh.addActionListener( new ActionListener()
      {
         public void actionPerformed( ActionEvent e )
         {
            // Records the refresh click first. If focus then reaches the search field, its
            // focusGained handler passes focus back to the refresh button instead of clearing the
            // hint.
            setComponentClicked( REFRESH_CLICKED );
            doRefresh();
         }
      } );

      gbcpanel.gridx = 1;
      gbcpanel.gridy = 0;
      gbcpanel.anchor = GridBagConstraints.WEST;
      gbcpanel.fill = GridBagConstraints.NONE;
      gbcpanel.weightx = 0.0;
      gbcpanel.weighty = 0.0;
      panel.add( _btnRefresh, gbcpanel );

      gbc.gridx = 0;
      gbc.gridy = row++;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1.0;
      gbc.weighty = 0.0;
      cp.add( panel, gbc );

      // Must run before the table is used, because it creates _btnWhereRef and the reserve button
      // listeners that tableRowSelected and the reserve actions depend on.
      createButtonRow( rb );

      gbc.gridx = 0;
      gbc.gridy = row++;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      // The table row takes all spare vertical space; the other rows have zero weight.
      cp.add( createTable(), gbc );

      // allow only single selection while assembling component
      if ( _isAssembleComp ) getTable().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
      // This is for busy cursor (instead of red-x)
      getTable().setBusyOnExpand( true );

      //configuration panel
      gbc.gridx = 0;
      gbc.gridy = row++;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      // After this call _filters and _rulePanel exist, and setCheckOutCollection and doReset rely
      // on them.
      cp.add( createConfigurationsPanel( rb ), gbc );

      // The workspace panel reports changes through the controller defined at the end of this
      // class. It is hidden in the UDF and assembly-component modes.
      _workSpacePanel = new OpenWorkSpacePanel( _checkOutCollection, new OpenWorkspacePanelControllerImpl() );
      if ( _isAssembleComp || _isUDF )
         _workSpacePanel.setVisible( false );
      gbc.gridy = row++;
      cp.add( _workSpacePanel, gbc);

      // summary panel
      JPanel summary = new JPanel( new GridBagLayout() );
      GridBagConstraints gbcSummary = new GridBagConstraints();

      // The details panel shows the summary of the selected row that tableRowSelected computes.
      _detailsPanel = new SOASummaryPanel( _model, false );

      gbcSummary.gridy = 0;
      gbcSummary.gridx = 1;
      gbcSummary.anchor = GridBagConstraints.EAST;
      gbcSummary.fill = GridBagConstraints.VERTICAL;
      gbcSummary.weightx = 0.0;
      gbcSummary.weighty = 1.0;
      summary.add( _detailsPanel, gbcSummary );

      gbcSummary.gridy = 1;
      gbcSummary.gridx = 1;
      gbcSummary.anchor = GridBagConstraints.CENTER;
      gbcSummary.fill = GridBagConstraints.HORIZONTAL;
      gbcSummary.weightx = 0.0;
      gbcSummary.weighty = 0.0;
      // The options row holds the background export, sync, show-dependencies and levels widgets.
      // It sits under the details panel.
      summary.add( createOptionsRow( rb ), gbcSummary );


      // the summary panel
      gbc.gridy = 0;
      gbc.gridx = 1;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.fill = GridBagConstraints.VERTICAL;
      // A gridheight of 0 equals GridBagConstraints.REMAINDER, so the summary column spans every
      // remaining row of the left column.
      gbc.gridheight = 0;
      gbc.weightx = 0.0;
      gbc.weighty = 1.0;
      cp.add( summary, gbc );

      //The buttons row
      _btnOK = new JButton( rb.getString( LABEL_CHECKOUT_OK ) );
      _btnOK.setToolTipText( rb.getString( TOOLTIP_OK ) );
      _btnOK.addActionListener( new ActionListener()
      {
         public void actionPerformed( ActionEvent e )
         {
            // The dialog is set busy during the whole OK sequence, including validation prompts
            // and the copy.
            setBusy( true );
            okAction();
            setBusy( false );
         }
      } );

      _btnCancel = new JButton( rb.getString( LABEL_CHECKOUT_CANCEL ) );
      _btnCancel.setToolTipText( rb.getString( TOOLTIP_CANCEL ) );
      _btnCancel.addActionListener( new ActionListener()
      {
         public void actionPerformed( ActionEvent e )
         {
            // Cancel goes to cancelAction as-is. The check-out collection is not cleared here.
            cancelAction();
         }
      } );

      // Add the ok and cancel button.
      getButtonPane().add( _btnOK );
      getButtonPane().add( _btnCancel );

      //The Simplified Representation button
      _btnSimpRep = new JButton( rb.getString( LABEL_CHECKOUT_SIMPREP ) );
      _btnSimpRep.setToolTipText( rb.getString( TOOLTIP_SIMREP ) );

      // Disable the SimRep button for UDF operation
      if ( _isUDF )
      {
         _btnSimpRep.setEnabled( false );
      }

      _btnSimpRep.addActionListener( new ActionListener()
      {
         public void actionPerformed( ActionEvent e )
         {
            // Any cell edit in progress is committed before the selection is read for the
            // simplified representation open.
            stopEditing();
            setBusy( true );
            openRepAction();
            setBusy( false );
         }
      } );
      // Index 1 places the button between OK and Cancel in the button pane.
      getButtonPane().add( _btnSimpRep, 1 );
   }

   //Create combined configuration panel
   private JPanel createConfigurationsPanel( ResourceBundle rb )
   {
      JPanel panel = new JPanel( new GridBagLayout() );
      GridBagConstraints gbcconfig = new GridBagConstraints();
      gbcconfig = new GridBagConstraints();

      // Create the configuration panel
      panel.setBorder( BorderFactory.createTitledBorder( rb.getString( LABEL_CONFIGURE ) ) );

      // The filter panel starts from the collection's current filter. Its saved and saved-master
      // states are copied to the rule panel below.
      _filters = new FilterPanel( _checkOutCollection.getFilter(), false, false ); //Need a filter panel
      boolean saved = _filters.isSaved();
      boolean savedMaster = _filters.isSavedMaster();

      // The rule panel needs the SOA check-out collection; the collection passed to the
      // constructor must be of that type.
      SOACheckOutCollection c = ( SOACheckOutCollection ) _checkOutCollection;
      _rulePanel = new SOAConfigurationPanel( c, false );

      // Lock and unlock begin disabled. tableRowSelected changes them once a row selection event
      // arrives.
      _rulePanel.setLockEnabled( false );
      _rulePanel.setUnlockEnabled( false );

      // Linking the filter panel lets rule changes update the filter combo box, as doReset also
      // relies on.
      _rulePanel.setFilter( _filters );
      _rulePanel.setAsSaved( saved );
      _rulePanel.setAsSavedMaster( savedMaster );

      gbcconfig.gridx = 0;
      gbcconfig.gridy = 0;
      gbcconfig.weightx = 0.0;
      gbcconfig.weighty = 0.0;
      gbcconfig.fill = GridBagConstraints.HORIZONTAL;
      gbcconfig.anchor = GridBagConstraints.NORTHWEST;
      panel.add( _filters, gbcconfig );

      gbcconfig.weightx = 1.0;
      gbcconfig.gridy = 1;
      if ( _isAssembleComp )
      {
         gbcconfig.weightx = 1.0;
      }
      // The rule panel stretches horizontally in row 1, under the filter panel.
      panel.add( _rulePanel, gbcconfig );

      return panel;
   }

   /**
    *
    * Creates the Directory panel of the OpenDialog
    *
    */
   private JPanel createDirectoryPanel()
   {
      // send back the summary panel
      return _detailsPanel;
   }

   private void browseForDirectory()
   {
   }

   //Checks the target directory.
   //If it is invalid "no dir", "isn't a dir", "is not writeable"
   //then it should alert and return false.
   private boolean validateDirectory()
   {
      // Checks, in order, that the target directory exists, is a directory and is writable, and
      // alerts on the first check that fails. Only a directory that passes all three goes on to
      // file name resolution.
      ServiceManager sm = ServiceManagerHolder.get();
      boolean result = false;
      // The directory is read from the collection; a null directory is not handled here.
      File dir = _checkOutCollection.getTargetDirectory();
      AlertHandler ah = sm.getAlertHandler();

      if ( !dir.exists() )
      {
         ah.alert( AlertHandler.INFO, MSG_CHECKOUT_NODIRECTORY );
      }
      else if ( !dir.isDirectory() )
      {
         ah.alert( AlertHandler.INFO, MSG_CHECKOUT_NOTADIRECTORY );
      }
      else if ( !FileUtil.canWrite( dir ) )
      {
         ah.alert( AlertHandler.INFO, MSG_CHECKOUT_CANNOTWRITE );
      }
      else
      {
         result = true;
      }

      if ( result )
      {//check the filenames 
         SOAOperationHandler iman = ( SOAOperationHandler ) sm.getPDMOperationHandler();
         try
         {
            // Resolves the collection's file names against the target directory, then refreshes
            // synchronization stamps. A cancel or any other exception makes the method return
            // false without an alert.
            iman.updateFileNames( _checkOutCollection, iman.newObjectFilterForDirectory( dir ) );
            sm.getSynchronizationHandler().updateStamps( _checkOutCollection );
            result = true;
         }
         catch ( UserCancelException e )
         {
            result = false;
         }
         catch ( Exception e )
         {
            result = false;
         }
      }
      return result;
   }

   /**
    * Creates the search panel with the search field, the search type menu
    * and the advanced search button.
    *
    * @param rb Resource bundle
    * @throws CADPDMException
    * @return The component
    */
   private JComponent createSearchPanel( ResourceBundle rb ) throws CADPDMException
   {
      // Builds a titled panel with four columns: the stretching text field, the search button, the
      // search type arrow and menu bar in one shared cell, and the advanced search button.
      JPanel p = new JPanel( new GridBagLayout() );
      p.setBorder( BorderFactory.createTitledBorder( rb.getString( LABEL_CHECKOUT_SEARCH ) ) );
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets( 0, 0, 0, 0 );

      /* Create the search button */
      _btnSearch = new JButton( GUIUtil.newImageIconFromResource( ServiceManagerHolder.get().getResourceBundle().getString( ICON_FIND ) ) );
      // The search button is a small borderless icon. The hover listener below adds a border only
      // while the mouse is over it.
      _btnSearch.setMargin( new Insets( 0, 0, 0, 0 ) );
      _btnSearch.setContentAreaFilled( false );
      _btnSearch.setToolTipText( rb.getString( TOOLTIP_SEARCH ) );
      _btnSearch.setPreferredSize( new Dimension( 20, 20 ) );
      _btnSearch.addActionListener( new ActionListener()
      {
         public void actionPerformed( ActionEvent e )
         {
            LogHolder.log( Log.INFO, "PERF: Search Button Clicked." );
            // Recording EXECUTE_SEARCH_CLICKED lets the focus handler decide, after the search,
            // whether to return focus to the button or to open the field for refining.
            setComponentClicked( EXECUTE_SEARCH_CLICKED );
            // The static overflow flag is cleared before each search. doSimpleSearch reads it
            // afterwards to tell an overflowing result, whose folder is dropped, from a normal
            // one.
            SOAQuerySearchCollector._moreSearchResultsThanAllowed = false;
            doSimpleSearch();
         }
      } );

      // Shared by the search button and the type arrow, so hovering over either one draws the same
      // rounded gray border on both, and leaving removes both.
      MouseListener mouseListener = new MouseListener()
      {
         public void mouseClicked( MouseEvent me )
         {
            //do nothing
         }
         public void mousePressed( MouseEvent me )
         {
            //do nothing
         }
         public void mouseEntered( MouseEvent me )
         {
            Border roundedLineBorder = new LineBorder( Color.GRAY, 1, true );
            _btnSearch.setBorder( roundedLineBorder );
            _searchTypeArrow.setBorder( roundedLineBorder );
         }
         public void mouseExited( MouseEvent me )
         {
            _btnSearch.setBorder( null );
            _searchTypeArrow.setBorder( null );
         }
         public void mouseReleased( MouseEvent me )
         {
            //do nothing
         }
      };
      _btnSearch.addMouseListener( mouseListener );

      /* Create the search text field */
      _searchText = new JTextField();
      // Gray foreground marks that the field holds a hint, not user text. The focus handlers and
      // the menu handler use that color as the test for whether the text may be replaced.
      _searchText.setEditable( true );
      _searchText.setToolTipText( _searchText.getText() );
      // Starts with the default hint. setMenuSearchType then replaces it with the hint for the
      // saved search type, because the foreground is gray.
      _searchText.setText( rb.getString( DEFAULT_SEARCH_TEXT ) );
      _searchText.setForeground( Color.GRAY );

      _searchText.addMouseListener( new MouseListener()
      {
         public void mouseClicked( MouseEvent me )
         {
            //do nothing
         }
         public void mousePressed( MouseEvent me )
         {
            // Pressing the mouse in the field resets the click code, so the following focusGained
            // takes the default branch and clears the hint for typing.
            setComponentClicked( NONE_CLICKED );
         }
         public void mouseEntered( MouseEvent me )
         {
            //do nothing
         }
         public void mouseExited( MouseEvent me )
         {
            //do nothing
         }
         public void mouseReleased( MouseEvent me )
         {
            //do nothing
         }
      } );

      _searchText.addFocusListener( new FocusListener()
      {
         public void focusLost( FocusEvent fe )
         {
            // On leaving the field, an empty text is turned back into the gray hint for the
            // current search type. Any other text is left untouched.
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

            if ( _searchText.getText().equals( "" ) )
            {
               _searchText.setForeground( Color.GRAY );

               // Chooses the hint by the type of the current mode. Sketch uses the Sec text, and
               // any code not listed falls back to the item ID hint.
               switch ( getSearchTypeNumber() )
               {
                  case ITEM_ID:
                     _searchText.setText( rb.getString( ITEM_ID_SEARCH_TEXT ) );
                     break;
                  case ITEM_NAME:
                     _searchText.setText( rb.getString( ITEM_NAME_SEARCH_TEXT ) );
                     break;
                  case DATASET_NAME:
                     _searchText.setText( rb.getString( DATASET_NAME_SEARCH_TEXT ) );
                     break;
                  case DRAWING_DATASET:
                     _searchText.setText( rb.getString( DATASET_TYPE_DRW_SEARCH_TEXT ) );
                     break;
                  case ASSEMBLY_DATASET:
                     _searchText.setText( rb.getString( DATASET_TYPE_ASM_SEARCH_TEXT ) );
                     break;
                  case PART_DATASET:
                     _searchText.setText( rb.getString( DATASET_TYPE_PRT_SEARCH_TEXT ) );
                     break;
                  case DIAGRAM_DATASET:
                     _searchText.setText( rb.getString( DATASET_TYPE_DGM_SEARCH_TEXT ) );
                     break;
                  case FORMAT_DATASET:
                     _searchText.setText( rb.getString( DATASET_TYPE_FRM_SEARCH_TEXT ) );
                     break;
                  case GRAPH_DATASET:
                     _searchText.setText( rb.getString( DATASET_TYPE_GPH_SEARCH_TEXT ) );
                     break;
                  case LAYOUT_DATASET:
                     _searchText.setText( rb.getString( DATASET_TYPE_LAY_SEARCH_TEXT ) );
                     break;
                  case CEM_DATASET:
                     _searchText.setText( rb.getString( DATASET_TYPE_CEM_SEARCH_TEXT ) );
                     break;
                  case MANUFACTURING_DATASET:
                     _searchText.setText( rb.getString( DATASET_TYPE_MFG_SEARCH_TEXT ) );
                     break;
                  case MARKUP_DATASET:
                     _searchText.setText( rb.getString( DATASET_TYPE_MRK_SEARCH_TEXT ) );
                     break;
                  case REPORT_DATASET:
                     _searchText.setText( rb.getString( DATASET_TYPE_REP_SEARCH_TEXT ) );
                     break;
                  case SKETCH_DATASET:
                     _searchText.setText( rb.getString( DATASET_TYPE_SEC_SEARCH_TEXT ) );
                     break;
                  default:
                     _searchText.setText( rb.getString( ITEM_ID_SEARCH_TEXT ) );
                     break;
               }
               // The tooltip follows the hint, so it names the search type the empty field is
               // waiting for.
               _searchText.setToolTipText( _searchText.getText() );
            }
         }
         public void focusGained( FocusEvent fe )
         {
            // When set, the last search returned more results than allowed, and the field is
            // opened so the user can narrow the text.
            boolean refineSearch = SOAQuerySearchCollector._moreSearchResultsThanAllowed;

            switch ( getComponentClicked() )
            {

               // After the search button: on overflow, the old text is saved for the tooltip and a
               // gray hint is cleared for typing. Otherwise focus returns to the search button.
               case EXECUTE_SEARCH_CLICKED:
                  if ( refineSearch )
                  {
                     //Save the search text to be used later
                     setTextInSearch( _searchText.getText() );

                     if ( _searchText.getForeground().equals( Color.GRAY ) )
                     {
                        _searchText.setForeground( Color.BLACK );
                        _searchText.setText( "" );
                        _searchText.setToolTipText( getTextInSearch() );
                     }
                  }
                  else
                  {
                     _btnSearch.requestFocusInWindow();
                  }

                  break;
               // After advanced search, focus returns to that button, and a pending overflow flag
               // is cleared so the quick search field does not react to it.
               case ADVANCED_SEARCH_CLICKED:
                  _btnAdvanced.requestFocusInWindow();

                  if ( refineSearch )
                  {
                     SOAQuerySearchCollector._moreSearchResultsThanAllowed = false;
                  }

                  break;
               // After refresh, focus goes back to the refresh button and the field keeps its
               // current text.
               case REFRESH_CLICKED:
                  _btnRefresh.requestFocusInWindow();
                  break;
               // Reached when the click code is NONE_CLICKED, for example after a mouse press in
               // the field. The current text is saved as the tooltip value, and a gray hint is
               // cleared.
               default:

                  //Store the search text in the "textInSearch" string
                  setTextInSearch( _searchText.getText() );

                  if ( _searchText.getForeground().equals( Color.GRAY ) )
                  {
                     _searchText.setForeground( Color.BLACK );
                     _searchText.setText( "" );
                     _searchText.setToolTipText( getTextInSearch() );
                  }
                  break;
            }
         }
      } );

      // Pressing Enter runs the same search and clears the overflow flag, but does not record
      // EXECUTE_SEARCH_CLICKED, unlike the search button.
      _searchText.addActionListener( new ActionListener()
      {
         // Runs the quick search in the same way as the search button, apart from the click code.
         public void actionPerformed( ActionEvent e )
         {
            LogHolder.log( Log.INFO, "PERF: Search Button Clicked." );
            SOAQuerySearchCollector._moreSearchResultsThanAllowed = false;
            doSimpleSearch();
         }
      } );

      /* Create the pull down menus */

      /* The main menu with search actions */
      _menuSearchTypes = new JMenu();
      // The menu is kept as small as the arrow button so it fits in the same grid cell.
      _menuSearchTypes.setHorizontalAlignment( SwingConstants.CENTER );
      _menuSearchTypes.setVerticalAlignment( SwingConstants.BOTTOM );
      _menuSearchTypes.setMargin( new Insets( 0, 0, 0, 0 ) );
      _menuSearchTypes.setContentAreaFilled( false );
      _menuSearchTypes.setPreferredSize( new Dimension( 18, 18 ) );

      // One handler serves every search type menu item. It matches the action command, which is
      // the item's localized label, case-insensitively against each label, unchecks every other
      // item so the menu acts as a radio group, and updates the hint.
      ActionListener defaultHandler = new ActionListener()
      {
         public void actionPerformed( ActionEvent e )
         {
            String selection = "";

            /* Remember the clicked search menu item and show its hint in the text field */
            _selectedSearchMenuItem = e.getActionCommand().toString();
            // The session manager records the last quick search, but only the three name-based
            // types set selectedsearchtype. Choosing a dataset type is not remembered.
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            UserSessionInfoManager userSessInfoManager = ServiceManagerHolder.get().getUserSessionInfoManager();
            String selectedsearchtype = "";
            // Item ID search: item ID code, its internal id for the session, and the item ID hint.
            // Every other item is unchecked.
            if ( e.getActionCommand().equalsIgnoreCase( rb.getString( MENUITEM_ITEM_ID ) ) )
            {
               setSearchTypeNumber( ITEM_ID );
               selectedsearchtype = getSearchMenuInternalID( MENUITEM_ITEM_ID );
               selection = rb.getString( ITEM_ID_SEARCH_TEXT );
               _itemName.setSelected( false );
               _datasetName.setSelected( false );
               _proAsm.setSelected( false );
               _proDrw.setSelected( false );
               _proPrt.setSelected( false );
               _proFrm.setSelected( false );
               _proSec.setSelected( false );
               _proLay.setSelected( false );
               _proCem.setSelected( false );
               _proDgm.setSelected( false );
               _proMfg.setSelected( false );
               _proMrk.setSelected( false );
               _proRep.setSelected( false );
               _proGph.setSelected( false );
            }
            else if ( e.getActionCommand().equalsIgnoreCase( rb.getString( MENUITEM_ITEM_NAME ) ) )
            {
               setSearchTypeNumber( ITEM_NAME );
               selectedsearchtype = getSearchMenuInternalID( MENUITEM_ITEM_NAME );
               selection = rb.getString( ITEM_NAME_SEARCH_TEXT );
               _itemID.setSelected( false );
               _datasetName.setSelected( false );
               _proAsm.setSelected( false );
               _proDrw.setSelected( false );
               _proPrt.setSelected( false );
               _proFrm.setSelected( false );
               _proSec.setSelected( false );
               _proLay.setSelected( false );
               _proCem.setSelected( false );
               _proDgm.setSelected( false );
               _proMfg.setSelected( false );
               _proMrk.setSelected( false );
               _proRep.setSelected( false );
               _proGph.setSelected( false );
            }
            else if ( e.getActionCommand().equalsIgnoreCase( rb.getString( MENUITEM_DATASET_NAME ) ) )
            {
               setSearchTypeNumber( DATASET_NAME );
               selectedsearchtype = getSearchMenuInternalID( MENUITEM_DATASET_NAME );
               selection = rb.getString( DATASET_NAME_SEARCH_TEXT );
               _itemID.setSelected( false );
               _itemName.setSelected( false );
               _proAsm.setSelected( false );
               _proDrw.setSelected( false );
               _proPrt.setSelected( false );
               _proFrm.setSelected( false );
               _proSec.setSelected( false );
               _proLay.setSelected( false );
               _proCem.setSelected( false );
               _proDgm.setSelected( false );
               _proMfg.setSelected( false );
               _proMrk.setSelected( false );
               _proRep.setSelected( false );
               _proGph.setSelected( false );
            }
            else if ( e.getActionCommand().equalsIgnoreCase( rb.getString( MENUITEM_PRO_DRW ) ) )
            {
               // Dataset type choices set only the code and the hint, leaving selectedsearchtype
               // empty, so the saved quick search stays unchanged.
               setSearchTypeNumber( DRAWING_DATASET );
               selection = rb.getString( DATASET_TYPE_DRW_SEARCH_TEXT );
               _itemID.setSelected( false );
               _itemName.setSelected( false );
               _datasetName.setSelected( false );
               _proAsm.setSelected( false );
               _proPrt.setSelected( false );
               _proFrm.setSelected( false );
               _proSec.setSelected( false );
               _proLay.setSelected( false );
               _proCem.setSelected( false );
               _proDgm.setSelected( false );
               _proMfg.setSelected( false );
               _proMrk.setSelected( false );
               _proRep.setSelected( false );
               _proGph.setSelected( false );
            }
            else if ( e.getActionCommand().equalsIgnoreCase( rb.getString( MENUITEM_PRO_ASM ) ) )
            {
               setSearchTypeNumber( ASSEMBLY_DATASET );
               selection = rb.getString( DATASET_TYPE_ASM_SEARCH_TEXT );
               _itemID.setSelected( false );
               _itemName.setSelected( false );
               _datasetName.setSelected( false );
               _proDrw.setSelected( false );
               _proPrt.setSelected( false );
               _proFrm.setSelected( false );
               _proSec.setSelected( false );
               _proLay.setSelected( false );
               _proCem.setSelected( false );
               _proDgm.setSelected( false );
               _proMfg.setSelected( false );
               _proMrk.setSelected( false );
               _proRep.setSelected( false );
               _proGph.setSelected( false );
            }
            else if ( e.getActionCommand().equalsIgnoreCase( rb.getString( MENUITEM_PRO_PRT ) ) )
            {
               setSearchTypeNumber( PART_DATASET );
               selection = rb.getString( DATASET_TYPE_PRT_SEARCH_TEXT );
               _itemID.setSelected( false );
               _itemName.setSelected( false );
               _datasetName.setSelected( false );
               _proAsm.setSelected( false );
               _proDrw.setSelected( false );
               _proFrm.setSelected( false );
               _proSec.setSelected( false );
               _proLay.setSelected( false );
               _proCem.setSelected( false );
               _proDgm.setSelected( false );
               _proMfg.setSelected( false );
               _proMrk.setSelected( false );
               _proRep.setSelected( false );
               _proGph.setSelected( false );
            }
            else if ( e.getActionCommand().equalsIgnoreCase( rb.getString( MENUITEM_PRO_DGM ) ) )
            {
               setSearchTypeNumber( DIAGRAM_DATASET );
               selection = rb.getString( DATASET_TYPE_DGM_SEARCH_TEXT );
               _itemID.setSelected( false );
               _itemName.setSelected( false );
               _datasetName.setSelected( false );
               _proAsm.setSelected( false );
               _proDrw.setSelected( false );
               _proPrt.setSelected( false );
               _proSec.setSelected( false );
               _proLay.setSelected( false );
               _proCem.setSelected( false );
               _proFrm.setSelected( false );
               _proMfg.setSelected( false );
               _proMrk.setSelected( false );
               _proRep.setSelected( false );
               _proGph.setSelected( false );
            }
            else if ( e.getActionCommand().equalsIgnoreCase( rb.getString( MENUITEM_PRO_FRM ) ) )
            {
               setSearchTypeNumber( FORMAT_DATASET );
               selection = rb.getString( DATASET_TYPE_FRM_SEARCH_TEXT );
               _itemID.setSelected( false );
               _itemName.setSelected( false );
               _datasetName.setSelected( false );
               _proAsm.setSelected( false );
               _proDrw.setSelected( false );
               _proPrt.setSelected( false );
               _proSec.setSelected( false );
               _proLay.setSelected( false );
               _proCem.setSelected( false );
               _proDgm.setSelected( false );
               _proMfg.setSelected( false );
               _proMrk.setSelected( false );
               _proRep.setSelected( false );
               _proGph.setSelected( false );
            }
            else if ( e.getActionCommand().equalsIgnoreCase( rb.getString( MENUITEM_PRO_GPH ) ) )
            {
               setSearchTypeNumber( GRAPH_DATASET );
               selection = rb.getString( DATASET_TYPE_GPH_SEARCH_TEXT );
               _itemID.setSelected( false );
               _itemName.setSelected( false );
               _datasetName.setSelected( false );
               _proAsm.setSelected( false );
               _proDrw.setSelected( false );
               _proPrt.setSelected( false );
               _proFrm.setSelected( false );
               _proSec.setSelected( false );
               _proDgm.setSelected( false );
               _proMfg.setSelected( false );
               _proMrk.setSelected( false );
               _proRep.setSelected( false );
               _proLay.setSelected( false );
               _proCem.setSelected( false );
            }
            else if ( e.getActionCommand().equalsIgnoreCase( rb.getString( MENUITEM_PRO_LAY ) ) )
            {
               setSearchTypeNumber( LAYOUT_DATASET );
               selection = rb.getString( DATASET_TYPE_LAY_SEARCH_TEXT );
               _itemID.setSelected( false );
               _itemName.setSelected( false );
               _datasetName.setSelected( false );
               _proAsm.setSelected( false );
               _proDrw.setSelected( false );
               _proPrt.setSelected( false );
               _proFrm.setSelected( false );
               _proSec.setSelected( false );
               _proDgm.setSelected( false );
               _proMfg.setSelected( false );
               _proMrk.setSelected( false );
               _proRep.setSelected( false );
               _proGph.setSelected( false );
               _proCem.setSelected( false );
            }
            else if ( e.getActionCommand().equalsIgnoreCase( rb.getString( MENUITEM_PRO_CEM ) ) )
            {
               setSearchTypeNumber( CEM_DATASET );
               selection = rb.getString( DATASET_TYPE_CEM_SEARCH_TEXT );
               _itemID.setSelected( false );
               _itemName.setSelected( false );
               _datasetName.setSelected( false );
               _proAsm.setSelected( false );
               _proDrw.setSelected( false );
               _proPrt.setSelected( false );
               _proFrm.setSelected( false );
               _proSec.setSelected( false );
               _proDgm.setSelected( false );
               _proMfg.setSelected( false );
               _proMrk.setSelected( false );
               _proRep.setSelected( false );
               _proLay.setSelected( false );
               _proGph.setSelected( false );
            }
            else if ( e.getActionCommand().equalsIgnoreCase( rb.getString( MENUITEM_PRO_MFG ) ) )
            {
               setSearchTypeNumber( MANUFACTURING_DATASET );
               selection = rb.getString( DATASET_TYPE_MFG_SEARCH_TEXT );
               _itemID.setSelected( false );
               _itemName.setSelected( false );
               _datasetName.setSelected( false );
               _proAsm.setSelected( false );
               _proDrw.setSelected( false );
               _proPrt.setSelected( false );
               _proFrm.setSelected( false );
               _proSec.setSelected( false );
               _proLay.setSelected( false );
               _proCem.setSelected( false );
               _proDgm.setSelected( false );
               _proMrk.setSelected( false );
               _proRep.setSelected( false );
               _proGph.setSelected( false );
            }
            else if ( e.getActionCommand().equalsIgnoreCase( rb.getString( MENUITEM_PRO_MRK ) ) )
            {
               setSearchTypeNumber( MARKUP_DATASET );
               selection = rb.getString( DATASET_TYPE_MRK_SEARCH_TEXT );
               _itemID.setSelected( false );
               _itemName.setSelected( false );
               _datasetName.setSelected( false );
               _proAsm.setSelected( false );
               _proDrw.setSelected( false );
               _proPrt.setSelected( false );
               _proFrm.setSelected( false );
               _proSec.setSelected( false );
               _proLay.setSelected( false );
               _proCem.setSelected( false );
               _proDgm.setSelected( false );
               _proMfg.setSelected( false );
               _proRep.setSelected( false );
               _proGph.setSelected( false );
            }
            else if ( e.getActionCommand().equalsIgnoreCase( rb.getString( MENUITEM_PRO_REP ) ) )
            {
               setSearchTypeNumber( REPORT_DATASET );
               selection = rb.getString( DATASET_TYPE_REP_SEARCH_TEXT );
               _itemID.setSelected( false );
               _itemName.setSelected( false );
               _datasetName.setSelected( false );
               _proAsm.setSelected( false );
               _proDrw.setSelected( false );
               _proPrt.setSelected( false );
               _proFrm.setSelected( false );
               _proSec.setSelected( false );
               _proLay.setSelected( false );
               _proCem.setSelected( false );
               _proDgm.setSelected( false );
               _proMfg.setSelected( false );
               _proMrk.setSelected( false );
               _proGph.setSelected( false );
            }
            else if ( e.getActionCommand().equalsIgnoreCase( rb.getString( MENUITEM_PRO_SEC ) ) )
            {
               setSearchTypeNumber( SKETCH_DATASET );
               selection = rb.getString( DATASET_TYPE_SEC_SEARCH_TEXT );
               _itemID.setSelected( false );
               _itemName.setSelected( false );
               _datasetName.setSelected( false );
               _proAsm.setSelected( false );
               _proDrw.setSelected( false );
               _proPrt.setSelected( false );
               _proFrm.setSelected( false );
               _proGph.setSelected( false );
               _proLay.setSelected( false );
               _proCem.setSelected( false );
               _proDgm.setSelected( false );
               _proMfg.setSelected( false );
               _proMrk.setSelected( false );
               _proRep.setSelected( false );
            }

            // Only the item ID, item name and dataset name choices reach this call, because only
            // those branches fill selectedsearchtype.
            if ( !selectedsearchtype.isEmpty() )
            {
               userSessInfoManager.setLastQuickSearch( selectedsearchtype );
            }

            // The hint is replaced only while the field shows a gray hint, so text the user has
            // typed survives a change of search type.
            if ( _searchText.getForeground().equals( Color.GRAY ) )
               _searchText.setText( selection );

            // Update the tool tip to reflect the currently selected search type 
            _searchText.setToolTipText( selection );
         }
      };

      /* Creation of menu items */
      _itemID = new JCheckBoxMenuItem( rb.getString( MENUITEM_ITEM_ID ) );
      // Every item shares defaultHandler. Each has to exist before setMenuSearchType below, which
      // unchecks all of them.
      _itemID.addActionListener( defaultHandler );

      _itemName = new JCheckBoxMenuItem( rb.getString( MENUITEM_ITEM_NAME ) );
      _itemName.addActionListener( defaultHandler );

      _datasetName = new JCheckBoxMenuItem( rb.getString( MENUITEM_DATASET_NAME ) );
      _datasetName.addActionListener( defaultHandler );

      _proAsm = new JCheckBoxMenuItem( rb.getString( MENUITEM_PRO_ASM ) );
      _proAsm.addActionListener( defaultHandler );

      _proDrw = new JCheckBoxMenuItem( rb.getString( MENUITEM_PRO_DRW ) );
      _proDrw.addActionListener( defaultHandler );

      _proPrt = new JCheckBoxMenuItem( rb.getString( MENUITEM_PRO_PRT ) );
      _proPrt.addActionListener( defaultHandler );

      _proFrm = new JCheckBoxMenuItem( rb.getString( MENUITEM_PRO_FRM ) );
      _proFrm.addActionListener( defaultHandler );

      _proSec = new JCheckBoxMenuItem( rb.getString( MENUITEM_PRO_SEC ) );
      _proSec.addActionListener( defaultHandler );

      _proLay = new JCheckBoxMenuItem( rb.getString( MENUITEM_PRO_LAY ) );
      _proLay.addActionListener( defaultHandler );

      _proCem = new JCheckBoxMenuItem( rb.getString( MENUITEM_PRO_CEM ) );
      _proCem.addActionListener( defaultHandler );

      _proDgm = new JCheckBoxMenuItem( rb.getString( MENUITEM_PRO_DGM ) );
      _proDgm.addActionListener( defaultHandler );

      _proMfg = new JCheckBoxMenuItem( rb.getString( MENUITEM_PRO_MFG ) );
      _proMfg.addActionListener( defaultHandler );

      _proMrk = new JCheckBoxMenuItem( rb.getString( MENUITEM_PRO_MRK ) );
      _proMrk.addActionListener( defaultHandler );

      _proRep = new JCheckBoxMenuItem( rb.getString( MENUITEM_PRO_REP ) );
      _proRep.addActionListener( defaultHandler );

      _proGph = new JCheckBoxMenuItem( rb.getString( MENUITEM_PRO_GPH ) );
      _proGph.addActionListener( defaultHandler );

      ServiceManager sm = ServiceManagerHolder.get();
      // Falls back to the item ID internal id when the session has no saved quick search.
      // setMenuSearchType then checks the matching item and sets the hint.
      String lastSelectedMenu = rb.getString( "quicksearchtype.itemid.id" );
      setMenuSearchType( sm.getUserSessionInfoManager().getLastQuickSearch( lastSelectedMenu ) );

      // The dataset type submenu depends on the mode, which is fixed at construction because this
      // panel is built once for each cached dialog.
      _menuDatasetTypes = new JMenu( rb.getString( MENU_DATASET_TYPES ) );

      // For UDF popup show only creo_graphics type
      if ( _isUDF )
      {
         // UDF mode offers only the graph dataset type.
         _menuDatasetTypes.add( _proGph );
      }
      else if ( _isAssembleComp )
      {
         // Assembly-component mode offers only assembly and part types.
         _menuDatasetTypes.add( _proAsm );
         _menuDatasetTypes.add( _proPrt );
      }
      else
      {
         // Plain open mode lists all twelve dataset types.
         _menuDatasetTypes.add( _proDrw );
         _menuDatasetTypes.add( _proAsm );
         _menuDatasetTypes.add( _proPrt );
         _menuDatasetTypes.add( _proDgm );
         _menuDatasetTypes.add( _proFrm );
         _menuDatasetTypes.add( _proGph );
         _menuDatasetTypes.add( _proLay );
         _menuDatasetTypes.add( _proCem );
         _menuDatasetTypes.add( _proMfg );
         _menuDatasetTypes.add( _proMrk );
         _menuDatasetTypes.add( _proRep );
         _menuDatasetTypes.add( _proSec );
      }

      // Add the menu items to the search types menu
      _menuSearchTypes.add( _itemID );
      // The item ID, item name and dataset name items are present in every mode; only the dataset
      // type submenu differs.
      _menuSearchTypes.add( _itemName );
      _menuSearchTypes.add( _datasetName );
      _menuSearchTypes.add( _menuDatasetTypes );

      _searchTypeArrow = new JButton( GUIUtil.newImageIconFromResource( ServiceManagerHolder.get().getResourceBundle().getString( ICON_SEARCH_TYPES ) ) );
      _searchTypeArrow.setMargin( new Insets( 0, 0, 0, 0 ) );
      _searchTypeArrow.setContentAreaFilled( false );
      // The arrow uses the same tooltip and size as the search button and shares its hover
      // listener.
      _searchTypeArrow.setToolTipText( rb.getString( TOOLTIP_SEARCH ) );
      _searchTypeArrow.setPreferredSize( new Dimension( 20, 20 ) );
      _searchTypeArrow.setOpaque( true );

      _searchTypeArrow.addMouseListener( mouseListener );

      _searchTypeArrow.addActionListener( new ActionListener()
      {
         public void actionPerformed( ActionEvent e )
         {
            // Clicking the arrow opens the search types menu programmatically.
            _menuSearchTypes.doClick();
         }
      } );

      // A (independent) menubar with the search menu in it
      _mb.add( _menuSearchTypes );
      // Fixes the menu bar at its current preferred size so the layout does not resize it later.
      _mb.setPreferredSize( _mb.getPreferredSize() );

      // Set the components in the GridBagLayout

      gbc.gridx = 0;
      // The text field is the only component in this panel with horizontal weight, so it takes up
      // all spare width.
      gbc.gridy = 0;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      p.add( _searchText, gbc );
      _searchText.setVisible( true );

      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.insets = new Insets( 0, 0, 0, 0 );
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      p.add( _btnSearch, gbc );

      // focus the search button when the dialog window is opened
      this.addWindowListener( new WindowAdapter()
      {
         public void windowOpened( WindowEvent e )
         {
            // Focus goes to the search button rather than the text field, so the gray hint stays
            // until the user clicks into the field.
            _btnSearch.requestFocus();
         }
      } );

      gbc.gridx = 2;
      gbc.gridy = 0;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.insets = new Insets( 0, 0, 0, 10 );
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      // The arrow and the menu bar share grid cell 2. The window focus listener below shows the
      // menu bar only while the window has focus, and the arrow stays visible either way.
      p.add( _searchTypeArrow, gbc );

      gbc.gridx = 2;
      gbc.gridy = 0;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.insets = new Insets( 0, 0, 0, 10 );
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      p.add( _mb, gbc );
      // When the window loses focus the menu bar is disabled and hidden. Regaining focus shows it
      // again.
      addWindowFocusListener( new WindowAdapter()
      {
         public void windowLostFocus( WindowEvent we )
         {
            _mb.setEnabled( false );
            _mb.setVisible( false );
            _searchTypeArrow.setVisible( true );
         }
         public void windowGainedFocus( WindowEvent we )
         {
            _mb.setEnabled( true );
            _mb.setVisible( true );
            _searchTypeArrow.setVisible( true );
         }
      } );

      _btnAdvanced = new JButton( rb.getString( LABEL_CHECKOUT_SEARCH_ADVANCED ) );
      _btnAdvanced.setMargin( getButtonMargin() );
      _btnAdvanced.setToolTipText( rb.getString( TOOLTIP_ADVANCED_SEARCH ) );
      _btnAdvanced.addActionListener( new ActionListener()
      {
         public void actionPerformed( ActionEvent e )
         {
            // Recording the click lets the search field's focus handler send focus back to this
            // button after the advanced search dialog closes.
            setComponentClicked( ADVANCED_SEARCH_CLICKED );
            doAdvancedSearch();
         }
      } );

      gbc.gridx = 3;
      gbc.gridy = 0;
      gbc.insets = new Insets( 0, 0, 0, 2 );
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      p.add( _btnAdvanced, gbc );
      _btnAdvanced.setEnabled( true );

      return p;
   }

   /**
    * Selects the quick search menu item matching the given internal search type id.
    * @param menuType
    */
   private void setMenuSearchType( String menuType )
   {
      // Unchecks every menu item, then checks item name or dataset name when menuType equals their
      // internal id (ignoring case). Any other value selects item ID. The hint text is then
      // updated as in the menu handler.
      String selection = "";
      _itemName.setSelected( false );
      _itemID.setSelected( false );
      _datasetName.setSelected( false );
      _proAsm.setSelected( false );
      _proDrw.setSelected( false );
      _proPrt.setSelected( false );
      _proFrm.setSelected( false );
      _proSec.setSelected( false );
      _proLay.setSelected( false );
      _proCem.setSelected( false );
      _proDgm.setSelected( false );
      _proMfg.setSelected( false );
      _proMrk.setSelected( false );
      _proRep.setSelected( false );
      _proGph.setSelected( false );

      // Only the three name-based ids are compared, so a saved value that matches neither of the
      // first two selects item ID.
      if ( menuType.equalsIgnoreCase( getSearchMenuInternalID( MENUITEM_ITEM_NAME ) ) )
      {
         _itemName.setSelected( true );
         _selectedSearchMenuItem = _itemName.getText();
         setSearchTypeNumber( ITEM_NAME );
         selection = ( ServiceManagerHolder.get().getResourceBundle().getString( ITEM_NAME_SEARCH_TEXT ) );
      }
      else if ( menuType.equalsIgnoreCase( getSearchMenuInternalID( MENUITEM_DATASET_NAME ) ) )
      {
         _datasetName.setSelected( true );
         _selectedSearchMenuItem = _datasetName.getText();
         setSearchTypeNumber( DATASET_NAME );
         selection = ( ServiceManagerHolder.get().getResourceBundle().getString( DATASET_NAME_SEARCH_TEXT ) );
      }
      else
      {
         //Default option
         _itemID.setSelected( true );
         // _selectedSearchMenuItem takes the item's label so that the no-text message names the
         // chosen type.
         _selectedSearchMenuItem = _itemID.getText();
         setSearchTypeNumber( ITEM_ID );
         selection = ( ServiceManagerHolder.get().getResourceBundle().getString( ITEM_ID_SEARCH_TEXT ) );
      }
      // Gray foreground means the field still shows a hint, so it is safe to replace.
      if ( _searchText.getForeground().equals( Color.GRAY ) )
         _searchText.setText( selection );
      _searchText.setToolTipText( selection );
   }

   /**
    * Maps the quick search menu keys to their internal search type ids.
    */
   protected void storeSearchTypeMap()
   {
      // Holds exactly three entries, keyed by menu label key, with internal ids read from the
      // bundle. Dataset type menu items have no entry.
      _searchTypeMap = new HashMap( 3 );
      ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

      _searchTypeMap.put( MENUITEM_DATASET_NAME, rb.getString( "quicksearchtype.datasetname.id" ) );
      _searchTypeMap.put( MENUITEM_ITEM_NAME, rb.getString( "quicksearchtype.itemname.id" ) );
      _searchTypeMap.put( MENUITEM_ITEM_ID, rb.getString( "quicksearchtype.itemid.id" ) );
   }

   // Builds the referencers group with the where-referenced button, which starts disabled and is
   // enabled only through tableRowSelected.
   private JComponentBox createReferencerButtons( ResourceBundle rb )
   {
      // Create bundle row of button containg reference container buttons
      JComponentBox refBox = new JComponentBox( rb.getString( LABEL_REFERENCERS ), _equalBtns );

      //  (Open) Where Referenced
      _btnWhereRef = new JButton( rb.getString( LABEL_WHERE_REFERENCED ) );
      _btnWhereRef.setMargin( getButtonMargin() );
      // The action runs doWhereReferenced on the current table selection.
      _btnWhereRef.addActionListener( new ActionListener()
      {
         public void actionPerformed( ActionEvent e )
         {
            doWhereReferenced();
         }
      } );
      _btnWhereRef.setEnabled( false );
      refBox.add( _btnWhereRef );

      return refBox;
   }

   /**
    * Creates the button row.
    */
   private JComponent createButtonRow( ResourceBundle rb )
   {
      // Create bundle row of button containg reserve buttons
      JComponentBox reserveBox = createAllNoneButtons(
            rb.getString( LABEL_CHECKOUT_RESERVE ),
            rb.getString( LABEL_CHECKOUT_RESERVE_ALL ),
            new ActionListener()
            {
               // Reserve All marks each selected row that is not a folder as reserved and skips
               // folder rows. Every selected element must be a CheckOutElement for the cast to
               // succeed.
               public void actionPerformed( ActionEvent e )
               {
                  Iterator iter = new SelectionIterator( getTable(), true );
                  while ( iter.hasNext() )
                  {
                     CheckOutElement elem = ( CheckOutElement ) iter.next();
                     if ( !IManFolderIdentifier.isFolder( elem ) )
                     {
                        _reserveColumn.setReserved( elem, true );
                     }
                  }
                  // One table-changed event after the loop redraws every reserve checkbox at once.
                  getOperationCollectionModel().fireTableDataChanged();
               }
            },
            rb.getString( LABEL_CHECKOUT_RESERVE_NONE ),
            new ActionListener()
            {
               // Reserve None clears the reserved mark on the same set of rows.
               public void actionPerformed( ActionEvent e )
               {
                  Iterator iter = new SelectionIterator( getTable(), true );
                  while ( iter.hasNext() )
                  {
                     CheckOutElement elem = ( CheckOutElement ) iter.next();
                     if ( !IManFolderIdentifier.isFolder( elem ) )
                     {
                        _reserveColumn.setReserved( elem, false );
                     }
                  }
                  getOperationCollectionModel().fireTableDataChanged();
               }
            } );

      // Create bundle row of button containg reference container buttons
      JComponentBox refBox = createReferencerButtons( rb );

      // Create bundle row of button containg view buttons
      JComponentBox viewBox = createViewButtons( 
            rb.getString( LABEL_CHECKOUT_VIEW ), 
            null, null,
            rb.getString( LABEL_CHECKOUT_CONTINUE ), 
            rb.getString( LABEL_CHECKOUT_REFRESH ) );

      //Layout the buttons
      JPanel p = new JPanel( new GridBagLayout() );
      // The two gridx increments below leave columns 0 and 1 empty, so the reserve group starts at
      // column 2.
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets( 2, 2, 2, 2 );

      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;

      // Add the component boxes here (left to right)
      // Reserve
      gbc.gridx++; gbc.gridx++;
      p.add( reserveBox, gbc );

      // Referencers
      gbc.gridx++;
      p.add( refBox, gbc );

      // View / Refresh
      gbc.gridx++;
      p.add( viewBox, gbc );

      return p;
   }

   // Creates the background export, sync, show-dependencies and levels widgets, then stacks them
   // one per row in a titled panel.
   private JComponent createOptionsRow( ResourceBundle rb )
   {
      //Add the option widgets
      {
         _checkBoxBackgroundExport = new JCheckBox( rb.getString( LABEL_CHECKOUT_BACKGROUNDEXPORT ), false );
         // Selecting background export turns sync off and disables it. Clearing it resets the
         // workspace to the current one if it points at session files, then restores sync from the
         // preference.
         _checkBoxBackgroundExport.addActionListener( new ActionListener()
         {
            public void actionPerformed( ActionEvent e )
            {
               if ( _checkBoxBackgroundExport.isSelected() )
               {
                  changeOptionsStatesUponBackgroundExportSelection();
               }
               else
               {
                  _workSpacePanel.setWorkspaceToCurrentIfInSessionFiles();
                  changeOptionsStatesUponBackgroundExportUnselection();
               }
            }
         } );

         // Starts from the show-dependencies preference. Each toggle writes straight through to
         // the collection.
         _checkBoxDep = new JCheckBox( rb.getString( LABEL_CHECKOUT_SHOW_DEPENDENCIES ), ServiceManagerHolder.get().getConfig().getCheckOutDependenciesShow() );
         _checkBoxDep.addActionListener( new ActionListener()
         {
            public void actionPerformed( ActionEvent e )
            {
               Object src = e.getSource();
               if ( src instanceof JCheckBox )
               {
                  _checkOutCollection.setShowDependencies( ( ( JCheckBox ) src ).isSelected() );
               }
            }
         } );

         _checkBoxSyncCAD = new JCheckBox( rb.getString( LABEL_SYNC ) );

         boolean syncCAD;

         // Disable UpdateAssemblyFromBOM  for UDF as we show only geometries and curves.    
         if ( _isUDF )
         {
            // In UDF mode the sync checkbox is hidden and starts unchecked.
            _checkBoxSyncCAD.setVisible( false );
            syncCAD = false;
         }
         else
         {
            // Otherwise sync starts checked unless the collection's dependency action is GRM only.
            syncCAD = !_checkOutCollection.getDependencyAction().isGRMOnly();
         }

         _checkBoxSyncCAD.setSelected( syncCAD );
         // Unchecking sync re-enables the rule menu and precise options. Checking it leaves them
         // as they are.
         _checkBoxSyncCAD.addActionListener( new ActionListener()
         {
            public void actionPerformed( ActionEvent e )
            {
               if ( !_checkBoxSyncCAD.isSelected() )
               {
                  _rulePanel.setRuleMenuEnabled( true );
                  _rulePanel.setPreciseIsImpreciseEnabled( true );
                  _rulePanel.setPreciseIsImpreciseMasterEnabled( true );
               }
            }
         } );

         Border empty = BorderFactory.createEmptyBorder();
         _checkBoxDep.setBorder( empty );
         _checkBoxSyncCAD.setBorder( empty );
         _checkBoxBackgroundExport.setBorder( empty );

         // This is for "Levels" limit (how deep to expand the DS)
         _levels = new LimitPanel( rb.getString( LABEL_LEVELS ), false, InterruptibleOperationHelper.HierarchicalTraversalOperation.class, true );

         // Determine if levels display is necessary (not UDF) and enabled (preference)
         if ( ServiceManagerHolder.get().getConfig().getCheckOutLevelsPref() && !_isUDF && !_isAssembleComp  )
         {
            // The levels panel appears only when the preference is on and the mode is plain open,
            // the same rule as in setCheckOutCollection.
            _levels.setVisible( true );
         }
         else
         {
            _levels.setVisible( false );
         }

         _levels.setBorder( empty );
      }
      // Create the combined rows for the options
      int col = 0;
      // col is used only for the single column. All four widgets share column 0, and gridy
      // advances one row per widget.
      JPanel p = new JPanel( new GridBagLayout() );
      p.setBorder( new TitledBorder( rb.getString( LABEL_CHECKOUT_OPTIONS ) ) );

      GridBagConstraints gbc = new GridBagConstraints();

      gbc.insets = new Insets( 2, 2, 2, 2 );
      gbc.gridx = col++;
      gbc.gridy = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;

      // Add the components by rows, all start at gridy = 0
      // Background export
      p.add( _checkBoxBackgroundExport, gbc );

      // Update assembly
      gbc.gridy++;
      // Hidden widgets still keep their grid rows; setVisible(false) only hides them.
      p.add( _checkBoxSyncCAD, gbc );

      // Show dependencies
      gbc.gridy++;
      p.add( _checkBoxDep, gbc );

      // Levels limit
      gbc.gridy++;
      gbc.anchor = GridBagConstraints.CENTER;
      p.add( _levels, gbc );

      return p;
   }


   private void createInstrFileChooser()
   {
   }

   /**
    * Runs a quick search with the text and search type chosen in the search panel.
    */
   private void doSimpleSearch()
   {
      // Starts a performance sum that the Swing runnable below prints when the results are shown.
      LogHolder.beginPerfSum();
      //if we have an edit field then save it in case it didn't loose focus.

      stopEditing();
      // An open cell edit was committed by stopEditing just above; the busy cursor is cleared at
      // the end of this method.
      setBusy( true );

      String rev = ""; //always blank since we always want "any revision"

      // initialize the search Strings
      String itemID;
      // The four search strings are each assigned exactly once in every branch of the switch. That
      // keeps them effectively final for use in the worker runnable.
      String itemName;
      String datasetName;
      String datasetTypes;

      /* Get the search string based on the relevant search type */
      ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
      // In every branch, text equal to the current hint (ignoring case) counts as empty, and other
      // text is trimmed. The name-based types fill one field; the dataset-type branches put the
      // text in datasetName and the dataset type name in datasetTypes.
      switch ( getSearchTypeNumber() )
      {
         case ITEM_ID:
            itemID = _searchText.getText().equalsIgnoreCase( rb.getString( ITEM_ID_SEARCH_TEXT ) ) ? "" : ( _searchText.getText() != null ? _searchText.getText().trim() : "" );
            itemName = "";
            datasetName = "";
            datasetTypes = "";
            break;
         case ITEM_NAME:
            itemName = _searchText.getText().equalsIgnoreCase( rb.getString( ITEM_NAME_SEARCH_TEXT ) ) ? "" : ( _searchText.getText() != null ? _searchText.getText().trim() : "" );
            itemID = "";
            datasetName = "";
            datasetTypes = "";
            break;
         case DATASET_NAME:
            datasetName = _searchText.getText().equalsIgnoreCase( rb.getString( DATASET_NAME_SEARCH_TEXT ) ) ? "" : ( _searchText.getText() != null ? _searchText.getText().trim() : "" );
            itemID = "";
            itemName = "";
            datasetTypes = "";
            break;
         case DRAWING_DATASET:
            // Example: in drawing mode with the text "abc ", datasetTypes becomes ProDrw,
            // datasetName becomes "abc", and the item fields stay empty.
            datasetTypes = "ProDrw";
            itemID = "";
            itemName = "";
            datasetName = _searchText.getText().equalsIgnoreCase( rb.getString( DATASET_TYPE_DRW_SEARCH_TEXT ) ) ? "" : ( _searchText.getText() != null ? _searchText.getText().trim() : "" );
            break;
         case ASSEMBLY_DATASET:
            datasetTypes = "ProAsm";
            itemID = "";
            itemName = "";
            datasetName = _searchText.getText().equalsIgnoreCase( rb.getString( DATASET_TYPE_ASM_SEARCH_TEXT ) ) ? "" : ( _searchText.getText() != null ? _searchText.getText().trim() : "" );
            break;
         case PART_DATASET:
            datasetTypes = "ProPrt";
            itemID = "";
            itemName = "";
            datasetName = _searchText.getText().equalsIgnoreCase( rb.getString( DATASET_TYPE_PRT_SEARCH_TEXT ) ) ? "" : ( _searchText.getText() != null ? _searchText.getText().trim() : "" );
            break;
         case DIAGRAM_DATASET:
            datasetTypes = "ProDgm";
            itemID = "";
            itemName = "";
            datasetName = _searchText.getText().equalsIgnoreCase( rb.getString( DATASET_TYPE_DGM_SEARCH_TEXT ) ) ? "" : ( _searchText.getText() != null ? _searchText.getText().trim() : "" );
            break;
         case FORMAT_DATASET:
            datasetTypes = "ProFrm";
            itemID = "";
            itemName = "";
            datasetName = _searchText.getText().equalsIgnoreCase( rb.getString( DATASET_TYPE_FRM_SEARCH_TEXT ) ) ? "" : ( _searchText.getText() != null ? _searchText.getText().trim() : "" );
            break;
         case GRAPH_DATASET:
            datasetTypes = "ProGph";
            itemID = "";
            itemName = "";
            datasetName = _searchText.getText().equalsIgnoreCase( rb.getString( DATASET_TYPE_GPH_SEARCH_TEXT ) ) ? "" : ( _searchText.getText() != null ? _searchText.getText().trim() : "" );
            break;
         case LAYOUT_DATASET:
            datasetTypes = "ProLay";
            itemID = "";
            itemName = "";
            datasetName = _searchText.getText().equalsIgnoreCase( rb.getString( DATASET_TYPE_LAY_SEARCH_TEXT ) ) ? "" : ( _searchText.getText() != null ? _searchText.getText().trim() : "" );
            break;
         case CEM_DATASET:
            datasetTypes = "Pro2Cem";
            itemID = "";
            itemName = "";
            datasetName = _searchText.getText().equalsIgnoreCase( rb.getString( DATASET_TYPE_CEM_SEARCH_TEXT ) ) ? "" : ( _searchText.getText() != null ? _searchText.getText().trim() : "" );
            break;
         case MANUFACTURING_DATASET:
            datasetTypes = "ProMfg";
            itemID = "";
            itemName = "";
            datasetName = _searchText.getText().equalsIgnoreCase( rb.getString( DATASET_TYPE_MFG_SEARCH_TEXT ) ) ? "" : ( _searchText.getText() != null ? _searchText.getText().trim() : "" );
            break;
         case MARKUP_DATASET:
            datasetTypes = "ProMrk";
            itemID = "";
            itemName = "";
            datasetName = _searchText.getText().equalsIgnoreCase( rb.getString( DATASET_TYPE_MRK_SEARCH_TEXT ) ) ? "" : ( _searchText.getText() != null ? _searchText.getText().trim() : "" );
            break;
         case REPORT_DATASET:
            datasetTypes = "ProRep";
            itemID = "";
            itemName = "";
            datasetName = _searchText.getText().equalsIgnoreCase( rb.getString( DATASET_TYPE_REP_SEARCH_TEXT ) ) ? "" : ( _searchText.getText() != null ? _searchText.getText().trim() : "" );
            break;
         case SKETCH_DATASET:
            datasetTypes = "ProSec";
            itemID = "";
            itemName = "";
            datasetName = _searchText.getText().equalsIgnoreCase( rb.getString( DATASET_TYPE_SEC_SEARCH_TEXT ) ) ? "" : ( _searchText.getText() != null ? _searchText.getText().trim() : "" );
            break;
         default:
            itemID = _searchText.getText().equalsIgnoreCase( rb.getString( ITEM_ID_SEARCH_TEXT ) ) ? "" : ( _searchText.getText() != null ? _searchText.getText().trim() : "" );
            itemName = "";
            datasetName = "";
            datasetTypes = "";
            break;
      }

      final String datasetName1 = datasetName;

      ServiceManager sm = ServiceManagerHolder.get();
      AlertHandler ah = sm.getAlertHandler();

      // Only the three text fields are checked, so a dataset type search with hint text alone is
      // refused here. Example: part mode with the unchanged part hint gives an empty datasetName
      // and the alert.
      if ( itemID.length() == 0 && itemName.length() == 0 && datasetName.length() == 0 )
      {
         // The message is filled with the label of the current search menu item.
         String msg = StringUtil.replace(sm.getResourceBundle(), FolderTreeDialog.MSG_SIMPLESEARCH_NO_TEXT, new Object[] { new String(_selectedSearchMenuItem) });
         ah.alert( AlertHandler.INFO, msg );
         setBusy( false );
         return;
      }

      String folderName = sm.getResourceBundle().getString( LABEL_CHECKOUT_SEARCH_RESULTS );
      // A fresh counter value gives each search its own folder, so results of earlier searches
      // stay in the tree as separate folders.
      IManFolderIdentifier id = new IManFolderIdentifier( folderName, String.valueOf( _queryCounter++ ), IManFolderIdentifier.QUERY_TYPE );
      OperationCollection c = getOperationCollectionModel().getOperationCollection();

      // A folder with this id is normally new. If one exists, its relations are cleared and
      // unreachable elements removed so it can be reused empty.
      OperationElement elem = c.get( id );
      if ( elem == null )
      {
         elem = c.newOperationElement( id );
         _queryElement.addRelation( sm.newCADRelation( id ), true );//this would send an event
         c.add( elem );
      }
      else
      {
         elem.clearRelations();//must clear before
         c.removeUnreachable();//send an event
      }
      // Copied to a final local so both runnables can use it.
      final OperationElement searchFolder = elem;

      //Now we have a unique place to hold the expanded query results.
      final ServiceManager sm1 = sm;
      final OperationCollection c1 = c;
      Runnable r = new Runnable()
      {
         public void run()
         {
            PDMType datasetType = null;
            String type = null;
            // In UDF mode the dataset type is always ProGph, whatever the menu choice. Otherwise a
            // type is set only for the dataset type searches, and null means any type.
            if ( _isUDF )
            {
               type = "ProGph";
            }
            if ( _isUDF )
            {
               datasetType = TypeFactory.getFactory().getPDMType( type );
            }
            else if ( !ObjectUtil.isEmpty( datasetTypes ) )
            {
               datasetType = TypeFactory.getFactory().getPDMType( datasetTypes );
            }
            SOAOperationHandler iman = ( SOAOperationHandler ) sm1.getPDMOperationHandler();

            sm1.getOperationMonitor();
            try
            {
               // The revision argument is an empty string, which with the rev variable above means
               // any revision. Results are added as relations of searchFolder.
               InterruptibleOperation op = iman.search( itemID, itemName, "", datasetType, datasetName1, c1, searchFolder );
               InterruptibleOperationHelper.executeOperationWithMonitor( op, c1 );
               // On overflow the folder is deleted without an alert. The search field's focus
               // handler then opens the field for a narrower search.
               if ( SOAQuerySearchCollector._moreSearchResultsThanAllowed )
               {
                  deleteFolder( searchFolder );
                  return;
               }

               // The folder is kept when the operation has more results to fetch or when it
               // already holds at least one relation.
               if ( ( op.hasMore() ) || searchFolder.getRelations().length != 0 )
               {
                  return;
               }
               // Otherwise say no results
               ah.alert( AlertHandler.INFO, MSG_CHECKOUT_SIMPLESEARCH_EMPTY );
               // Reached only when the search finished without overflow, more results or
               // relations.
               deleteFolder( searchFolder ); // Delete the empty folder
            }
            catch ( UserInterruptException e )
            {
               LogHolder.debug( "Search interrupted." );
            }
            catch ( Exception e )
            {
               ah.alert( e, MSG_CHECKOUT_SIMPLESEARCH_FAIL );
            }
         }
      };

      // Runs after the worker to refresh the tree model, clear the selection and expand the query
      // root down to the new folder.
      final Runnable swingr = new Runnable()
      {
         public void run()
         {
            getOperationCollectionModel().handleOperationCollectionChanged( getTable() ); //update the view of the treemodel.
            getTable().clearSelection();
            expandPath( new OperationElement[] { _queryElement, searchFolder } );
            LogHolder.log( Log.INFO, "PERF: Search Results Display Complete" );
            LogHolder.printPerfSum( "Open Simple search" );
         }
      };

      try
      {
         // The thread sequencer runs r and then swingr. This call returns once the thread is
         // created, and any exception here is only logged.
         invokeOnSeparateThread( r, swingr );
      }
      catch ( Exception dummy )
      {
         LogHolder.debug( "Error in simple search, ", dummy );
         LogHolder.log( Log.DEBUG, dummy );
      }

      setBusy( false );
   }

   /**
    * Runs the advanced search dialog and shows its results in a new query folder.
    */
   private void doAdvancedSearch()
   {
      // Prepares a fresh search folder in the same way as doSimpleSearch. The advanced search
      // dialog then fills that folder directly, on the calling thread.
      stopEditing();
      setBusy( true );
      ServiceManager sm = ServiceManagerHolder.get();
      OperationElement searchFolder = null;
      try
      {
         String name = sm.getResourceBundle().getString( LABEL_CHECKOUT_SEARCH_RESULTS );
         IManFolderIdentifier id = new IManFolderIdentifier( name, String.valueOf( _queryCounter++ ), IManFolderIdentifier.QUERY_TYPE );
         OperationCollection c = getOperationCollectionModel().getOperationCollection();

         searchFolder = c.get( id );
         if ( searchFolder == null )
         {
            searchFolder = c.newOperationElement( id );
            _queryElement.addRelation( sm.newCADRelation( id ), true );// this should send an event
            c.add( searchFolder );// send an event
         }
         else
         {
            searchFolder.clearRelations();
            c.removeUnreachable();
         }

         // The dialog receives the mode flags, so its choices match the open, UDF or
         // assembly-component mode.
         SOASearchDialog sd = new SOASearchDialog( this, _isAssembleComp, _isUDF );//Find in this same folder tree.

         // A confirmed search with no results and no overflow alerts and removes the empty folder.
         // A confirmed search with results or overflow falls through and the folder is kept.
         if ( sd.activate( c, searchFolder )
               && searchFolder.getRelations().length == 0
               && !SOAQuerySearchCollector._moreSearchResultsThanAllowed )
         {
            sm.getAlertHandler().alert( AlertHandler.INFO, MSG_CHECKOUT_ADVSEARCH_EMPTY );
            deleteFolder( searchFolder ); // Delete the empty folder
            setBusy( false );
            return;
         }
         // Cancelling removes the prepared folder and returns without refreshing the tree.
         if ( sd.getCancel() )
         {
            deleteFolder( searchFolder );
            setBusy( false );
            return;
         }
      }
      catch ( Exception e )
      {
         // If creating or running the dialog fails, the folder built so far is kept and the tree
         // is still refreshed below.
         sm.getAlertHandler().alert( e, MSG_CHECKOUT_ADVSEARCH_CANNOTCREATE );
      }

      // The tree is refreshed on every path that reaches this point, and the new folder is
      // expanded only if it was created.
      getOperationCollectionModel().handleOperationCollectionChanged( getTable() ); //update the view of the treemodel.
      if ( searchFolder != null )
      {
         expandPath( new OperationElement[] { _queryElement, searchFolder } );
      }
      setBusy( false );
   }

   // Collects the selected non-folder elements and fills a new query folder with their parent
   // objects on a background thread. A single element names the folder after it; several use the
   // generic results label.
   private void doWhereReferenced()
   {
      stopEditing();
      setBusy( true );
      // Folder rows are skipped, so item and revision folders are not resolved here as they are in
      // setSelections.
      Collection elements = new ArrayList();
      Iterator iter = new SelectionIterator( getTable(), true );
      while ( iter.hasNext() )
      {
         OperationElement elem = ( OperationElement ) iter.next();
         CADIdentifier id = elem.getCADIdentifier();
         if ( !IManFolderIdentifier.isFolder( id ) )
         {
            elements.add( elem );
         }
      }
      ServiceManager sm = ServiceManagerHolder.get();
      OperationCollection c = getOperationCollectionModel().getOperationCollection();

      String name = "";
      // Example: one selected element whose CAD name is "bracket" gives a folder named with the
      // quoted where-referenced label followed by "bracket".
      if ( elements.size() == 1 )
      {
         OperationElement elem = ( OperationElement ) ( ( ArrayList ) elements ).get( 0 );
         CADIdentifier id = elem.getCADIdentifier();
         name = "\"" + sm.getResourceBundle().getString( LABEL_WHERE_REFERENCED ) + "\" " + id.getCADName();
      }
      else
      {
         name = sm.getResourceBundle().getString( LABEL_WHERE_REFERENCED_RESULTS );
      }
      // The counter makes the identifier unique even when two runs produce the same folder name.
      IManFolderIdentifier id = new IManFolderIdentifier( name, String.valueOf( _queryCounter++ ), IManFolderIdentifier.QUERY_TYPE );
      OperationElement elem = c.get( id );
      if ( elem == null )
      {
         elem = c.newOperationElement( id );
         ( ( SOAFolderElement ) elem ).setFolderName( name );
         // Unlike the search methods, the relation is added with the single-argument addRelation.
         _queryElement.addRelation( sm.newCADRelation( id ) );//send event
         c.add( elem );//send event
      }
      else
      {
         elem.clearRelations();
         c.removeUnreachable();//must send events.
      }

      final SOAFolderElement parents = ( SOAFolderElement ) elem;
      Runnable r = new Runnable()
      {
         public void run()
         {

            SOAOperationHandler tceng = ( SOAOperationHandler ) sm
                  .getPDMOperationHandler();

            sm.getOperationMonitor();
            // The flag is set before the operation and cleared in finally. The empty-result alert
            // is reached only when the collector has set it back to false during the operation.
            SOAParentCollector._moreReferencersThanAllowed = true;
            try
            {
               InterruptibleOperation op = tceng.addParents( elements, c, parents );
               InterruptibleOperationHelper.executeOperationWithMonitor( op, c );
               // The folder is kept without an alert when more parents can be fetched, parents
               // were found, or the flag is still set.
               if ( op.hasMore() || parents.getRelations().length != 0
                     || SOAParentCollector._moreReferencersThanAllowed )
               {
                  return;
               }
               sm.getAlertHandler().alert( AlertHandler.INFO, MSG_WHERE_REFERENCED_EMPTY );

            }
            catch ( UserInterruptException e )
            {
               LogHolder.debug( "Where Referenced interrupted." );
            }
            catch ( Exception e )
            {
               sm.getAlertHandler().alert( e, MSG_WHERE_REFERENCED_FAIL );
            }
            finally
            {
               SOAParentCollector._moreReferencersThanAllowed = false;
            }
         }
      };

      // Once the worker ends, the tree is refreshed and expanded to the new referencers folder.
      final Runnable swingr = new Runnable()
      {
         public void run()
         {
            getOperationCollectionModel().handleOperationCollectionChanged( getTable() ); //update the view of the treemodel.
            getTable().clearSelection();
            expandPath( new OperationElement[] { _queryElement, parents } );
         }
      };

      try
      {
         invokeOnSeparateThread( r, swingr );
      }
      catch ( Exception dummy )
      {
         LogHolder.debug( "Error in where referenced, ", dummy );
         LogHolder.log( Log.DEBUG, dummy );
      }

      setBusy( false );

   }

   /**
    * Shows the referencers of the selected elements.
    */
   public void getWhereReferenced()
   {
      this.doWhereReferenced();
   }

   /**
    * OK the dialog.
    */
   protected void okAction()
   {
      // The steps below run in a fixed order. Each later step reads the operand and display flags
      // set by earlier ones, and the finally block always resets shared static state.
      LogHolder.entering( "FolderTreeDialog.okAction" );
      try
      {
         LogHolder.log( Log.INFO, "PERF: Open Button clicked" );
         LogHolder.beginPerfSum();
         //For the JT copy that is later, we need a spot to put results. (Had to be part of application tree)
         //We can replace the results later, but we are making the binding from application (do this VERY late).
         setSelections();
         
         // A new set on each OK. The helper fills it with foreign models confirmed to open as
         // non-master, and getNonMasterForeignModelsSelectedForOpen exposes it afterwards.
         _nonMasterForeignModelsSelectedForOpen = new HashSet<>();
         // Assembly-component mode uses a different message for foreign configurations that cannot
         // be used.
         String messageToUse = MSG_SLDWORKS_CONFIG_CANNOT_OPENED;
         if ( _isAssembleComp ) messageToUse = MSG_SLDWORKS_CONFIG_CANNOT_ASSEMBLED;
         SOAOperationHelper.confirmToOpenForeignNonMaster( getOperandIterator(), _nonMasterForeignModelsSelectedForOpen, messageToUse );

         //Resetting display flag if background export is selected so that assemblies should not get opened in foreground.
         uncheckDisplayFlagForBackgroundExport();

         //Be sure we have NX roots set as evaluation params before changing roots of operation.           
         //Only when DIC is enabled
         SOAConfig icfg = ( SOAConfig ) ServiceManagerHolder.get().getConfig();
         if ( icfg.getCheckoutEnableDIC() )
            setNXJTs();

         // Roots are set only after every operand and display flag above has been settled.
         setRootsOfOperation();

         // Short-circuit: the copy into the check-out collection runs only when validation passes.
         if ( validateSelection()
               &&
               copyOperands() ) //launch the copying job.
         {
            // Convert the master list to a single hierarchical collection of CheckOutElements
            //Convert to a tree with roots of interest to the user
            CheckOutCollection co = _checkOutCollection;

            // Validate this first if there is Background Exporting to do
            if ( co.hasBackgroundExportModels( co.getIterator() ) && co != null )
            {
               // Background export is validated here only when dependencies are not shown. If it
               // fails, the method returns without the superclass OK, and the finally block still
               // runs.
               if ( !co.isShowDependencies() && !validateBackgroundExport( co ) )
               {
                  return;
               }
            }

            // -1 for infinite levels, assign _levels (used to retain limit)
            level = _levels.getLimit();

            // Apply the limit to the filter
            _levels.apply();
            // Reached only after a successful copy and, where checked, a successful background
            // export validation.
            super.okAction();
         }
      }
      catch ( ReportedException e )
      {//These are evidently reported.
      }
      catch ( Exception e )
      {
         // Other failures are alerted and the check-out collection is emptied so no partial set of
         // operands remains.
         ServiceManagerHolder.get().getAlertHandler().alert( e, null ); //they would just log it
         _checkOutCollection.removeAll( null );
      }
      finally
      {
         // Operation flags on the tree are cleared unless the dependency action is ADD_GRM.
         if ( _checkOutCollection.getDependencyAction() != DependencyAction.ADD_GRM )
            getOperationCollectionModel().getOperationCollection().clearOperationFlags();

         //need to be able switch places. 
         AbstractDialog.setBack( false );
         // Resetting the static flag keeps later validateSafeToOpen calls from seeing this run's
         // sync choice.
         _updateBOM = false;
         // The obsolete flag is cleared on every exit path.
         _checkOutCollection.setObsolete( false ); //possibly changed for NX.

         LogHolder.exiting( "FolderTreeDialog.okAction" );
      }
   }

   
   
   /** This mimics the okAction previously but for the OpenRepAction only */
   private void openRepAction()
   {
      // Follows the okAction sequence without the foreign model confirmation, the NX JT step and
      // the background export validation. After a successful copy it may show the simplified
      // representation dialog before opening.
      LogHolder.entering( "FolderTreeDialog.openRepAction" );
      // Status starts false, so an early return or failure leaves the dialog reported as not
      // confirmed.
      setStatus( false );
      try
      {
         LogHolder.log( Log.INFO, "PERF: Open Rep Button clicked" );
         LogHolder.beginPerfSum();
         setSelections();
         uncheckDisplayFlagForBackgroundExport();
         setRootsOfOperation();
                    
         // validateSimpRep also runs validateSelection and records the single assembly and its
         // count that are used below.
         if ( validateSimpRep()
               &&
               copyOperands() ) //launch the copying job.            
         {
            
            // The dialog is hidden before the simplified representation dialog appears or the open
            // proceeds.
            setVisible( false );

            // This is for simplified representation.  It enables the configuration dialog if
            // we found an assembly during checkout.
            if ( _simpRepAsmCount == 0 )
            {
            	super.okAction();
            }
            else
            {
               CheckOutCollection co = _checkOutCollection;
               // Receives the collection and the single accepted assembly element.
               PESimpRepDialog srd = new PESimpRepDialog( co, _simpRepElem );
               GUIUtil.center( srd );

               // Activate or go on with whatever we've opened
               if ( srd.activate() )
               {
            	   // Confirming the simplified representation dialog continues with the normal OK;
            	   // dismissing it cancels the whole open.
            	   super.okAction();
               }
               else
               {
            	   super.cancelAction();
               }
            }
         }

      }
      catch ( Exception e )
      {
         ServiceManagerHolder.get().getAlertHandler().alert( e, null ); //they would just log it
         _checkOutCollection.removeAll( null );
      }
      finally
      {  
         // Unlike okAction, the tree's operation flags are always cleared here, whatever the
         // dependency action.
         getOperationCollectionModel().getOperationCollection().clearOperationFlags();
         //need to be able switch places. 
         AbstractDialog.setBack( false );
         _updateBOM = false;
         _checkOutCollection.setObsolete( false ); //possibly changed for NX.

         LogHolder.exiting( "FolderTreeDialog.openRepAction" );
      }
   }


	//To be called on the swing eventing thread before launching job.
	private boolean validateSelection()
	{
		// When getDebugValidators() is false every check below is skipped and the selection is
		// accepted.
		ServiceManager sm = ServiceManagerHolder.get();
		if (!sm.getConfig().getDebugValidators())
			return true;
		boolean result = true;
		AlertHandler ah = sm.getAlertHandler();
		try
		{
			OperationCollection c = getOperationCollectionModel().getOperationCollection();

			SOAOperationCollectionModel model = (SOAOperationCollectionModel) getOperationCollectionModel();

			// Reservation is checked through the model for the current operands before the
			// per-element checks.
			model.validateReserve(getOperandIterator());
			
			Iterator iter = getOperandIterator();
			// Counts graph (GPH) operands in UDF mode, because only one geometry may be inserted
			// at a time.
			int udfCount = 0;
			while (iter.hasNext())
			{
				CheckOutElement elem = (CheckOutElement)iter.next();	
				// Disable Prt and display flag if UDF checked out
				if ( _isUDF )
					{
					// In UDF mode operands are never displayed, and each GPH operand is marked as
					// a UDF.
					if (elem.isDisplay())
					{
						elem.setDisplay(false);
					}
					String cadType = elem.getCADIdentifier().getCADType().getString();
					if(cadType.equals("GPH"))
					{
						elem.setUDF(true); //set the isUDF
					 	udfCount++;
					}
				}
			}
			// Check if more than one geometry is selected for UDF
			if (_isUDF && udfCount > 1)
			{
				// More than one geometry rejects the whole selection.
				ah.alert(AlertHandler.INFO, sm.getResourceBundle().getString(MSG_MULTIPLE_UDF_SELECTED));
				return false;
			}
			
			if (result)
			{
				//We need the exported parent to exist else we open (and start up CAD) only to learn it didn't export.

				result = ((SOAOperationCollectionModel) getOperationCollectionModel()).doModelsConflictValidaton(c);
			}

			//IPEM: use our own validate.
			if (result)
			{
				// An open counts as foreground when the collection has no background export
				// helper. The helper is set only by validateBackgroundExport, which okAction runs
				// after this method.
				boolean foreground = _checkOutCollection.getBackgroundExportHelper() == null;
				// Must be set before validateSafeToOpen, which reads the static flag.
				_updateBOM = _checkBoxSyncCAD.isSelected();
				result = validateSafeToOpen( getOperandIterator(), true, foreground ); //result was possibly set false here.
			}
		}
		catch (Exception e)
		{
			// An exception is alerted, and the result held at that point is returned.
			ah.alert( e, null );
		}

		return result;
	}
   
	
   //To be called on the swing eventing thread before launching job.
	private boolean validateSimpRep()
	{
		// Reset on each call so a previous run's assembly does not leak into this one.
		_simpRepElem = null;
		_simpRepAsmCount = 0;
		int simpRepCount = 0;

		ServiceManager sm = ServiceManagerHolder.get();
		// With validators off the method accepts at once with a count of zero, so openRepAction
		// continues without the simplified representation dialog.
		if (!sm.getConfig().getDebugValidators())
			return true;
		boolean result = true;

		// The general validation runs first; its own alert, if any, ends the process here.
		if ( !validateSelection() )
		{
			return false; // Return false and bail out
		}		
		
		AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
		
		try
		{
			Iterator iter = getOperandIterator();

			// Validate simplified rep condition - must be an assembly
			while (iter.hasNext())
			{
				CheckOutElement elem = (CheckOutElement)iter.next();	
				// The dataset is looked up before the assembly test, and the master test below
				// uses it.
				Dataset ds = SOADatasetHelper.getExistingDataset( elem );
								
				// Each operand must be an assembly and a master dataset. The first failing operand
				// alerts and ends the loop.
				if ( !PEModelHelper.isAssembly( elem ) )
				{
					ah.alert( AlertHandler.INFO, MSG_CHECKOUT_SIMPREP_NON_ASSEMBLY );
					result = false;
					break;
				}
				
				// Simplified rep must be an assembly master
				if ( !SOADatasetHelper.isMaster( ds ) )
				{
					ah.alert( AlertHandler.INFO, MSG_CHECKOUT_SIMPREP_INSTANCE );
					result = false;
					break;
				}		
	      		{
					// Every accepted operand increments both counters, so the two counts stay
					// equal.
					_simpRepAsmCount++;
					_simpRepElem = elem;
                    simpRepCount++;
                }
			}
			
			
			if ( result )
			{
				if ( _simpRepAsmCount > 0 )
				{
					// Only one assembly may be opened through a simplified representation.
					if ( simpRepCount > 1 )
					{
						ah.alert( AlertHandler.INFO, MSG_CHECKOUT_SIMPREP_MULTIPLE );
	              		result = false;
	                    return result;
	              }

	                // With exactly one assembly, the sync checkbox is unchecked so that
	                // copyOperands sets no BOM sync for this open.
	                if (_simpRepAsmCount == 1 && _checkBoxSyncCAD.isSelected())
	                {
						_checkBoxSyncCAD.setSelected(false);
						
						LogHolder.debug("Disabled UpdateAssemblyFromBOM as assembly is opened using Open Rep");
	                }
					
				}
			}
		}
		catch (Exception e)
		{
			ah.alert(e,null);
			result = false;
		}
		return result;
	}
		

   // Static so it can be called from outside the dialog. It reads the static _updateBOM set by
   // validateSelection, counts operands and displayed elements, finds elements with dependents,
   // and asks for confirmation in a few specific cases.
   public static boolean validateSafeToOpen(Iterator iter, boolean warnNothing, boolean foreground)
   {
      boolean result = true;
      ServiceManager sm = ServiceManagerHolder.get();
      AlertHandler ah = sm.getAlertHandler();
      ResourceBundle rb = sm.getResourceBundle();
      
      // Holds each element with relations or with an IPEM_dependency relation on its dataset. The
      // contains check keeps it free of duplicates.
      Collection hasDependents = new ArrayList();
         
         // A background open combined with update-assembly-from-BOM is refused outright, before
         // any element is inspected.
         if ( !foreground && _updateBOM )
         {
            String[] buttons = { rb.getString( "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblOK" ) };
            ah.confirmMessage( AlertHandler.INFO, rb.getString( MSG_CHECKOUT_NO_EXPORT ), null, buttons );
            return false;
         }
   
		int nOperands = 0;
		int nDisplay = 0;
		// Walks every element from the iterator, whether operand or not, counting operands and
		// displayed elements separately.
		while (iter.hasNext())
		{
              CheckOutElement elem = (CheckOutElement) iter.next();
              if (elem.isOperand())
              {
                    nOperands++;
              }
              if (elem.isDisplay())
              {
                    nDisplay++;
              }

              CADRelation[] rels = elem.getRelations();
              int n = rels.length;

              // An element with relations counts as having dependents without a dataset lookup.
              if (n > 0)
              {
                    if (!hasDependents.contains(elem))
                    {
                          hasDependents.add(elem);
                    }
              }
              else
              {
                    try
                    {
                          Dataset ds = SOADatasetHelper.getExistingDataset(elem);

                          if (ds != null)
                          {
                                // Check for IPEM dependency relations of the operand
                                ModelObject[] mi = null;

                                // With no relations, the element's dataset is checked for
                                // IPEM_dependency relations through the relation cache.
                                mi = SOARelationCache.getRelated(ds, "IPEM_dependency");
                                if (mi != null && mi.length > 0)
                                {
                                      if (!hasDependents.contains(elem))
                                      {
                                            hasDependents.add(elem);
                                      }
                                }
                          }
                    }
                    catch (CADPDMException e)
                    {
                          LogHolder.debug("Exception while getting IPEM_dependency relations.");

                          // A lookup failure stops the walk and rejects the open.
                          hasDependents.clear();
                          return false;
                    }
              }
		}   
		// This should come after all dependency relations have been checked so that User has all info.
		if (warnNothing && nOperands == 0)
		{
			// With no operands: if anything is displayed the user may confirm; with nothing
			// displayed it is an error.
			if (nDisplay > 0)
			{
				result = ah.confirmOKCancel(AlertHandler.INFO, MSG_CHECKOUT_NO_OPERAND);
			}
			else
			{
				ah.alert(AlertHandler.ERROR, MSG_CHECKOUT_NO_DISPLAY);
				result = false;
			}
		}
		else if (warnNothing && foreground && nDisplay == 0 && sm.getOperationType() != OperationType.MANAGER && sm.getOperationType() != OperationType.UDF)
		{
			// In a foreground open with nothing displayed, outside manager and UDF operations,
			// confirmation is asked only when BOM sync is on and some element has dependents.
			if (_updateBOM && hasDependents.size() > 0)
			{
				result = ah.confirmOKCancel(AlertHandler.INFO, MSG_CHECKOUT_FORCE_DISPLAY);
			}
		}
		else if (foreground && nDisplay > sm.getConfig().getCheckOutWindowLimit())
		{
			// Example: with a window limit of 10 and 12 displayed elements, the message is filled
			// with 12 and the user must confirm.
			String msg = StringUtil.replace( sm.getResourceBundle(), MSG_CHECKOUT_BIG_DISPLAY, new Object[] {new Integer(nDisplay)} );
			result = ah.confirmOKCancel(AlertHandler.INFO, msg );
		}
		
		
		return result;
	}
  
   
   // Copies the table's operands into the check-out collection with the BOM plus GRM dependency
   // action, then marks family table generics and resolves file names. It returns true only when
   // every step succeeds.
   private boolean copyOperands()
   {
      boolean result = false;

      // The target directory comes from the workspace panel's collection and is written into
      // _checkOutCollection.
      setTargetDirectory( _workSpacePanel.getCheckOutCollection().getTargetDirectory() );
      ServiceManager sm = ServiceManagerHolder.get();

      try
      {
         // The dependency action is set on the collection before the copy, which receives that
         // action's isAddGRM.
         DependencyAction action = DependencyAction.BOM_PLUS_GRM;
         _checkOutCollection.setDependencyAction( action );

         SynchronizationHandler sh = sm.getSynchronizationHandler();
         sh.copy( getOperandIterator(), _checkOutCollection, null, true, true, action.isAddGRM() );
         // Roots are reset with a null filter after the copy.
         _checkOutCollection.setRoots( ( ObjectFilter ) null );

         //set the family table flag now that we have cadelements
         //We can get a mixed bag of segregation because of how
         //we walk the structure of the Item.
         OperationElement[] elems = _checkOutCollection.toArray();
         // The returned flags line up by index with elems. Each flagged element is marked as a
         // family table generic.
         boolean[] hasMP = sm.getPDMOperationHandler().hasMasterParents( elems );//set the flag whenever we don't know.
         for ( int ii = 0; ii < hasMP.length; ii++ )
         {
            if ( hasMP[ii] )
            {
               ( ( SOAOperationElement ) elems[ii] ).setFamilyTableGeneric( true );
            }
         }

         File d = _checkOutCollection.getTargetDirectory();
         SOAOperationHandler tceng = ( SOAOperationHandler ) sm.getPDMOperationHandler();

         // File names are resolved against the target directory read just above.
         tceng.updateFileNames( _checkOutCollection, tceng.newObjectFilterForDirectory( d ) );
         // The BOM sync requirement follows the sync checkbox as it stands now, after any change
         // made in validateSimpRep.
         _checkOutCollection.setBOMSyncRequired( _checkBoxSyncCAD.isSelected() );
         result = true;
      }
      catch ( UserInterruptException e )
      {
         // An interrupt empties the collection without an alert.
         _checkOutCollection.removeAll( null );
      }
      catch ( Exception e )
      {
         // Other failures are alerted and the collection is emptied, so okAction skips the
         // superclass OK.
         sm.getAlertHandler().alert( e, null ); //must be on swing eventing thread!
         _checkOutCollection.removeAll( null );
      }

      return result;
   }

  /**
   * Unchecks the Display flag for all foreground selections when Background Export is checked.
   */
  private void uncheckDisplayFlagForBackgroundExport()
  {
    // Only CheckOutElement operands are changed, and only while background export is selected.
    Iterator iter = getOperandIterator();

    if (_checkOutCollection.isBackgroundExportSelected())
    {
      while (iter.hasNext())
      {
        OperationElement elemFrom = (OperationElement) iter.next();
        if (elemFrom instanceof CheckOutElement)
        {
          ((CheckOutElement) elemFrom).setDisplay(false);
        }
      }
    }
  }

   public File getTargetDirectory()
   {
      return _checkOutCollection.getTargetDirectory();
   }

   public void setTargetDirectory( File directory )
   {
      _checkOutCollection.setTargetDirectory( directory );
   }

   // Uses the CAD session's working directory as the target, but only when the change-work-dir
   // preference is on, no default cache workspace path is set, and the mode is not
   // assembly-component. Any failure is logged at debug level and the target stays unchanged.
   public void resetTargetDirectory()
   {
      try
      {
         ServiceManager sm = ServiceManagerHolder.get();
         Config cfg = sm.getConfig();
         boolean changeWorkDir = ( ( PEConfig ) cfg ).getPEChangeWorkDir();

         // Reset the target directory to the current session working directory
         if ( changeWorkDir && ObjectUtil.isEmpty( ServiceManagerHolder.get().getCacheWorkspaceManager().getDefaultWorkspacePath() ) && !_isAssembleComp )
         {
            // The CAD operation handler supplies the session working directory.
            PEOperationHandler pe = ( PEOperationHandler ) sm.getCADOperationHandler();
            File directory = pe.getWorkingDirectory();
            _checkOutCollection.setTargetDirectory( directory );
         }
      }
      catch ( Exception e )
      {
         LogHolder.log( Log.DEBUG, e );
      }
   }

   /**
    * Override the reset method from the superclass
    *
    * @exception CADPDMException
    */
   public void reset()
         throws CADPDMException
   {
      // Does nothing, make sure this does not get called
   }

   /**
    * Shows the dialog and returns whether it was confirmed.
    *
    * @return boolean (whether user hit a OK or CANCEL button)
    */
   public static boolean display( String title, CheckOutCollection c, String path )
         throws CADPDMException, InterruptedException, InvocationTargetException
   {
      boolean result = false;
      level = -1; //reset to infinity before each display since checkout implies no levels
      // Both collector flags are cleared before each display, so only the mode found below is set
      // in the collector.
      SOASimpleSearchCollector.setUDF( false ); // Reset the isUDF flag in the Search Collector
      SOASimpleSearchCollector.setAssembleComp( false );

      // Check if isUDF is set for this session   
      _isUDF = ( title.indexOf( "Insert User Defined Feature" ) > -1 );
      // The mode comes from fixed English substrings in the title. If both appear, UDF takes
      // precedence in the branches below.
      _isAssembleComp = ( title.indexOf( "Insert Assembly Component" ) > -1 );

      if ( _isUDF )
      {
         SOASimpleSearchCollector.setUDF( true ); // Set the isUDF flag in the Search Collector
         // _dialog takes the cached instance for the mode, which is null the first time that mode
         // is shown. displayDialog then creates it, but _dialog stays null until the next display
         // call.
         _dialog = _udfDialog;
      }
      else if ( _isAssembleComp )
      {
         SOASimpleSearchCollector.setAssembleComp( true ); // Set the _isAssembleComp flag in the Search Collector
         _dialog = _assembleCompDialog;
      }
      else
      {
         _dialog = _openDialog;
      }

      result = displayDialog( title, c, path, _dialog );
      // The back flag is cleared once the dialog has returned.
      if ( AbstractDialog.goBack() )
      {
         AbstractDialog.setBack( false );
      }

      return result;
   }

   // Chooses between a fresh show and returning from a later step. A fresh show reuses or creates
   // the dialog for the current mode and runs it on the Swing thread. A back action keeps the
   // earlier settings. With back set and no dialog, the result is false.
   public static boolean displayDialog( String title, CheckOutCollection c, String path, FolderTreeDialog dialog )
         throws CADPDMException, InterruptedException, InvocationTargetException
   {
      boolean result = false;

      if ( !AbstractDialog.goBack() )
      {
         // Reuse the existing dialog
         if ( dialog != null )
         {
            // A reused dialog clears its selection, resets the workspace and restores the saved
            // quick search type before its options go back to the preferences.
            dialog.getTable().clearSelection();
            dialog._workSpacePanel.resetWorkspaceToCurrent();
            ServiceManager sm = ServiceManagerHolder.get();
            ResourceBundle rb = sm.getResourceBundle();
            dialog.setMenuSearchType( sm.getUserSessionInfoManager().getLastQuickSearch( rb.getString( "quicksearchtype.itemid.id" ) ) );
            dialog.doReset();
         }
         // Only create if there is none
         else
         {
            // The static factory creates only the missing instance for the current mode; the local
            // variable then points to it.
            createDialog( title, c, path );
            dialog = _isUDF ? _udfDialog : ( _isAssembleComp ? _assembleCompDialog : _openDialog );
         }

         // On the Swing thread the dialog is bound to the collection, retargeted, titled,
         // registered as a related window and activated. Its status is the result.
         if ( SwingUtilities.isEventDispatchThread() )
         {
            dialog.setCheckOutCollection( c );
            dialog.resetTargetDirectory();

            String dialogTitle = getDialogTitle( title );
            dialog.setTitle( dialogTitle );
            GUIUtil.addRelatedWindowAndRaise( dialog );
            dialog.activate();
            result = dialog.getStatus();
         }
         else
         {
            // Off the Swing thread, display runs again on the Swing thread through invokeAndWait.
            // That second pass goes through the Swing-thread branch, and exceptions inside it are
            // only logged.
            Runnable doDisplay = new Runnable()
            {
               public void run()
               {
                  try
                  {
                     display( title, c, path );
                  }
                  catch ( Exception e )
                  {
                     LogHolder.log( e );
                  }
               }
            };
            SwingUtilities.invokeAndWait( doDisplay );

            // The status is read from the local dialog when there is one, otherwise from the one
            // display chose, and the window is unregistered afterwards.
            if ( dialog != null )
            {
               result = dialog.getStatus();
               GUIUtil.removeRelatedWindow( dialog );
            }
            else if ( _dialog != null )
            {
               result = _dialog.getStatus();
               GUIUtil.removeRelatedWindow( _dialog );
            }

         }
      }

      else if ( dialog != null )
      {
         // Retain the settings done to the previous dialog
         dialog.retainSettingsBeforeBackAction( c );

         // Coming back reactivates the same dialog without doReset, so the user's earlier choices
         // remain.
         dialog.activate();
         result = dialog.getStatus();
      }

      return result;
   }


   /**
    * Creates the dialog for the current mode if it does not exist yet.
    */
   private static synchronized void createDialog( String title, CheckOutCollection c, String path ) throws CADPDMException
   {
      // Synchronized, so concurrent callers cannot both create the same mode's dialog. Each
      // instance is centered once, when it is created.
      if ( _isUDF && _udfDialog == null )
      {
         _udfDialog = new FolderTreeDialog( title, c, path );
         GUIUtil.center( _udfDialog );
      }
      else if ( _isAssembleComp && _assembleCompDialog == null )
      {
         _assembleCompDialog = new FolderTreeDialog( title, c, path );
         GUIUtil.center( _assembleCompDialog );
      }
      else if ( _openDialog == null )
      {
         _openDialog = new FolderTreeDialog( title, c, path );
         GUIUtil.center( _openDialog );
      }
   }

   /**
    * Populate the localized title
    */
   private static String getDialogTitle( String title )
   {
      // The given title is used unless a mode flag is set. If both flags were set, the assembly
      // title would win, because it is assigned last.
      String dialogTitle = title;

      ServiceManager sm = ServiceManagerHolder.get();
      ResourceBundle rb = sm.getResourceBundle();
      if ( _isUDF )
      {
         dialogTitle = rb.getString( "com.solneno.cadpdm.gui.OperationCollectionDialog.lblInsertUDF" );
         dialogTitle = GUIUtil.title( dialogTitle );
      }
      if ( _isAssembleComp )
      {
         dialogTitle = rb.getString( "com.solneno.cadpdm.gui.OperationCollectionDialog.lblAssembleComponent" );
         dialogTitle = GUIUtil.title( dialogTitle );
      }

      return dialogTitle;
   }

   /**
    * Get the specified level to checkout (default is -1 for all)
    */
   public static int getLevels()
   {
      // Returns -1 for no limit, as display resets it, or the limit stored by the last successful
      // okAction.
      return level;
   }

   // Collects the master JT datasets among the operands and passes them to the dependency
   // collector before the roots are changed. Operands without a dataset are skipped.
   private void setNXJTs() throws CADPDMException
   {
      ArrayList childList = new ArrayList();
      Iterator iter = getOperandIterator();
      while ( iter.hasNext() )
      {
         OperationElement elem = ( OperationElement ) iter.next();
         // Only master elements whose CAD type is the JT type count.
         if ( elem.isMaster() && elem.getCADIdentifier().getCADType() == PEModelHelper.JT_TYPE )
         {
            // The false argument is passed through to getDatasetOrVersion unchanged.
            Dataset ds = SOADatasetHelper.getDatasetOrVersion( elem, false );
            if ( ds != null )
            {
               childList.add( ds );
            }
         }
      }

      //convert and call down to update the cad map
      ModelObject[] children = new ModelObject[childList.size()];
      children = ( ModelObject[] ) childList.toArray( new ModelObject[childList.size()] );
      // An empty array is passed when no operand qualifies.
      SOADependencyCollector.addNXJT( children );
   }

   /**
    * Returns the corresponding OpElem of the given folder.
    * @param folder
    * @return OperationElement
    */

   private OperationElement getOpelemFromFolder( OperationElement folder )
   {
      // Builds a new operation element for the preferred dataset of an item's latest revision, or
      // of a revision. It returns null for any other folder and whenever any step throws. The
      // element is not added to the collection here.
      OperationElement result = null;
      OperationElement elem = null;
      OperationCollection c = getOperationCollectionModel().getOperationCollection();
      // Every folder row passed in must be an SOAFolderElement for this cast.
      ModelObject folderobject = ( ( SOAFolderElement ) folder ).getFolderObject();

      SOAServiceManager ssm = SOAServiceManagerHolder.get();
      SOARefreshManager rm = ssm.getSOARefreshManager();

      // A folder with no backing object yields null.
      if ( folderobject != null )
      {
         ModelObject[] datasets = null;
         Item item = null;
         ItemRevision rev = null;
         Dataset ds = null;

         try
         {
            if ( folderobject instanceof Item )
            {
               item = ( Item ) folderobject;

               //Stop after getting the latest rev.
               ItemRevision[] revisions = expandItemWithLoad( item );
               // expandItemWithLoad returns a one-element array, so index 0 is the latest existing
               // revision. That revision is refreshed before its datasets are read.
               rev = revisions[0];
               ModelObject[] mo = new ModelObject[1];
               mo[0] = rev;
               // Refreshing without the second flag reloads just this revision.
               rm.refresh( mo, false );

               //Get the datasets of this rev and stop.
               datasets = expandItemRevisionWithLoad( rev );
            }
            else if ( folderobject instanceof ItemRevision )
            {
               // For a revision folder, the owning item is refreshed and the datasets come from
               // this revision, whether or not it is the latest.
               rev = ( ItemRevision ) folderobject;

               item = SOAItemHelper.getExistingItem( rev );
               ModelObject[] mo = new ModelObject[1];
               mo[0] = item;
               rm.refresh( mo, false );

               //Get the datasets of this rev and stop.
               datasets = expandItemRevisionWithLoad( ( ItemRevision ) folderobject );
            }
            else
            {
               //Neither an item nor a revision.
               return result;
            }

            //Only the latest is used.
            boolean isDICAssembly = SOAItemHelper.isDICAssembly(rev, datasets);
            // The preferred dataset is chosen by the mode's type priority. It may be null when no
            // dataset type matches.
            ds = getDatasetbyType( datasets );
            // A DIC assembly uses the native assembly type string; otherwise the type comes from
            // the chosen dataset.
            String dsTypeStr = isDICAssembly ? SOADatasetHelper.getNativeAssemblyDSTypeAsString() : SOADatasetHelper.getDatasetTypeString( ds );
            PDMType dsType = TypeFactory.getFactory().getPDMType( dsTypeStr );

            MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID( item );
            // Identifier fields are item ID, revision ID, dataset type and a name. The name is the
            // item ID for a DIC assembly, otherwise the dataset name, and the multi-field key is
            // added at the end.
            PDMIdentifier pid = new IManIdentifier( 
                  SOAItemHelper.getExistingItemID( item ), 
                  SOAItemHelper.getExistingRevID( rev ), 
                  dsType.getString(), 
                  isDICAssembly ? SOAItemHelper.getExistingItemID( item ) : SOADatasetHelper.getName( ds ), 
                  mfkID );

            //Just create with the last set of data.
            elem = ( ( SOAOperationCollection ) c ).newOperationElement( pid, item, rev, ds ); //Since we have all of these, why not.   
         }
         catch ( Exception e )
         {
            //Leave the element null if it cannot be resolved.
         }

      }

      // Still null when resolution failed or the folder was neither an item nor a revision.
      result = elem;
      return result;
   }

   //Getting the latest revision may fail with a NotLoadedException;
   //in that case the revisions are loaded and the lookup is tried again.
   private ItemRevision[] expandItemWithLoad( Item item )
         throws CADPDMException, UserCancelException
   {

      // Only a NotLoadedException gets a retry after loading the item's revisions. Any other
      // error, and a failure on the retry, goes to the caller.
      ItemRevision rev;
      try
      {
         rev = SOAItemHelper.getLatestExistingItemRev( item );
      }
      catch ( CADPDMException e )
      {
         if ( !SOAExceptionHelper.hasNotLoadedException( e ) )
         {
            throw e;
         }

         //Load and try again
         LogHolder.debug( "NotLoadedException while expanding item, trying to load and expand again" );
         Item[] in = new Item[1];
         in[0] = item;
         SOAItemHelper.loadItemRevisions( in );
         rev = SOAItemHelper.getLatestExistingItemRev( item );
      }

      // Wrapped in an array; callers always read index 0.
      return new ItemRevision[] { rev };
   }

   //Finding the datasets may fail with a NotLoadedException;
   //in that case a first pass warms the cache and a second pass gets the data.
   private ModelObject[] expandItemRevisionWithLoad( ItemRevision rev )
         throws CADPDMException, UserCancelException
   {
      // Any error that is not a NotLoadedException is logged at error level and rethrown.
      ModelObject[] datasets;

      try
      {
         // Index 0 holds the datasets of the single revision passed in.
         datasets = SOADatasetHelper.findCADDatasets( new ItemRevision[] { rev } )[0];
      }
      catch ( CADPDMException e )
      {
         if ( !SOAExceptionHelper.hasNotLoadedException( e ) )
         {
            LogHolder.log( Log.ERROR, e );
            throw e;
         }

         //Load and try again
         LogHolder.debug( "NotLoadedException while expanding item revision, trying to load and expand again" );
         SOADatasetHelper.findCADDatasets( new ItemRevision[] { rev } );
         // The retry result is cast to Dataset[].
         datasets = ( Dataset[] ) SOADatasetHelper.findCADDatasets( new ItemRevision[] { rev } )[0];
      }

      return datasets;
   }




   /**
    * Gets the Dataset by type from the given Datasets based on the datasettypePriority.
    * @param datasets
    * @return Dataset
    */
   private Dataset getDatasetbyType( ModelObject[] datasets )
   {
      // Builds the priority list of dataset types for the mode, places each dataset in the slot of
      // its type, and returns the first filled slot, or null when no dataset type is on the list.
      ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
      ServiceManagerHolder.get().getConfig();
      String[] Type = null;
      Dataset[] sortdatasets = null;
      boolean isMultiCadSupported = true;

      // Assembly-component mode uses the quick search order and also accepts foreign CAD types.
      if ( _isAssembleComp )
      {
         Type = StringUtil.splitToArray( rb.getString( SEARCH_ORDER ), ":" );

      }
      // UDF uses its own search order and no foreign CAD types
      else if ( _isUDF )
      {
         // UDF mode uses its own order, and foreign CAD types are never added.
         Type = StringUtil.splitToArray( rb.getString( UDFSEARCH_ORDER ), ":" );
         isMultiCadSupported = false;
      }

      else
      {
         // Here, support priority will be based on "useDrwForPreview" 0 and 1 pref
         Type = StringUtil.splitToArray( rb.getString( PREVIEW_ORDER ), ":" );

         // Plain open mode starts from the drawing-first order and switches to the other list when
         // drawings are not to be used for preview.
         if ( !ServiceManagerHolder.get().getConfig().getUseDrwDatasettypeForPreview() )
         {
            String[] Type1 = StringUtil.splitToArray( rb.getString( PREVIEW_ORDER_PREFERENCE ), ":" );
            Type = Type1;
         }

      }

      if ( isMultiCadSupported )
      {
         // Foreign types are appended after the native ones, so they always rank lower.
         Type = appendNonNativePreferredCADTypes( Type );
      }

      // One slot per priority entry. The array length fixes how many distinct types can compete.
      sortdatasets = new Dataset[Type.length];

      // align the datasets to the order or precedence in Type[].
      Dataset result = null;
      for ( int i = 0; i < datasets.length; i++ )
      {
         String dsType = "";

         try
         {
            // If the type lookup fails, the stack trace is printed and the type stays empty, so
            // that dataset fills no slot.
            dsType = SOADatasetHelper.getDatasetTypeString(
                  ( Dataset ) datasets[i] );
         }
         catch ( CADPDMException e )
         {
            e.printStackTrace();
         }

         // A dataset fills every slot whose type matches, and a later dataset of the same type
         // overwrites an earlier one.
         for ( int k = 0; k < Type.length; k++ )
         {
            if ( dsType.equalsIgnoreCase( Type[k] ) )
            {
               sortdatasets[k] = ( Dataset ) datasets[i];
            }
         }
      }

      // Example: for the order A:B with datasets of types B and A, slot 0 holds the A dataset, so
      // it is returned.
      for ( int j = 0; j < sortdatasets.length; j++ )
      {
         if ( sortdatasets[j] != null )
         {
            result = sortdatasets[j];
            break;
         }
      }

      return result;
   }

   // Returns the native list unchanged when no foreign dataset types are configured. Otherwise it
   // returns a new array with the native types first and the foreign types after them.
   private String[] appendNonNativePreferredCADTypes( String[] nativePreferredCADTypes )
   {
      String result[] = nativePreferredCADTypes;

      // Add the foreign CAD dataset types from the preferences.
      String[] nonNativeTypes = SOAServiceManagerHolder.get().getSOAPreferenceManager().getForeignDatasetTypes();
      if ( !ObjectUtil.isEmpty( nonNativeTypes ) )
      {
         ArrayList<String> allAllowedTypes = new ArrayList<String>();

         // A null native list still gives just the foreign types.
         if ( nativePreferredCADTypes != null )
         {
            allAllowedTypes.addAll( ObjectUtil.asList( nativePreferredCADTypes ) );
         }

         allAllowedTypes.addAll( ObjectUtil.asList( nonNativeTypes ) );

         // Example: native X:Y and foreign Z give X, Y, Z.
         result = allAllowedTypes.toArray( new String[allAllowedTypes.size()] );
      }

      return result;
   }
   /**
    * This method add selected Opeand in OperationCollection Model
    */

   private void setSelections()
   {
      // Resolves the table selection into operands. Folder rows become elements of their preferred
      // dataset, and unresolvable rows are dropped. Each operand is then flagged and the list
      // added to the collection.
      Iterator iter = new SelectionIterator( getTable(), false );
      OperationCollection c = getOperationCollectionModel().getOperationCollection();
      _selectedElems = new ArrayList(); //to be safe
      while ( iter.hasNext() )
      {
         OperationElement elem = ( OperationElement ) iter.next();
         CADIdentifier id = PDMIdentifierAdapter.unwrap( elem.getCADIdentifier() );
         if ( IManFolderIdentifier.isFolder( id ) )
         {
            // Item and revision folders are turned into dataset elements; other folders return
            // null and are skipped below.
            elem = getOpelemFromFolder( elem );
         }

         if ( elem != null )
         {
            _selectedElems.add( elem ); //collect things that need the PDM info bound.
         }
      }
      //Use the element already in the collection where there is one
      iter = _selectedElems.iterator();
      while ( iter.hasNext() )
      {
         CheckOutElement elem = ( CheckOutElement ) iter.next();
         // When the collection already has an element with this identifier, that element is the
         // one flagged.
         if ( c.get( elem.getCADIdentifier() ) != null )
         {
            elem = ( CheckOutElement ) c.get( elem.getCADIdentifier() );
         }

         elem.setOperand( true ); //We will make roots the set of operands (easy).

         // With background export selected, no operand is displayed; otherwise every operand is
         // displayed.
         if ( _checkOutCollection.isBackgroundExportSelected() )
         {
            elem.setDisplay( false );
         }
         else
         {
            elem.setDisplay( true );//assume that we will want to display everything.
         }

      }
      c.add( _selectedElems );//send events now. We track the Item not the model.
   }

  /**
   * validates if the selections are okay to be exported in the background.
   * 
   * @param co 
   * @return True or False
   */
   public boolean validateBackgroundExport(CheckOutCollection co)
   {
      // Resolves all operands for background export. On success the helper is attached, the dialog
      // is hidden and confirmed. On failure no helper is left on the collection and the method
      // returns false. The busy cursor is cleared in both cases.
      boolean result = true;
      BackgroundExportHelper bh = new SOABackgroundExportHelper();
      // Dependencies are included in the resolution.
      bh.setAddDependencies( true );

      if (co != null)
      {
         // Resolution succeeds only if every model can be exported in the background.
         if (bh.resolve(co))//the default
         {
            co.setBackgroundExportHelper(bh);//note if any, here!
            //close this dialog
            setVisible(false);
            // Setting the status here marks the dialog as confirmed before the superclass OK runs.
            setStatus(true);
         }
         else
         {//basically ALL models must be okay.
            // Removing the helper keeps validateSelection's foreground test from treating a later
            // open as a background one.
            co.setBackgroundExportHelper(null);//remove it
            result = false;
         }

         setBusy(false);
      }
      
     return result;

   }

   /**
    * Resets the dialog to default values as specified in the preferences.
    */
   private void doReset()
   {
      // Returns every option to its preference value for a reused dialog: default revision rule,
      // checkout filter, limit, show-dependencies and sync. The filter lookup may fail; the steps
      // after it run regardless.
      OperationElementFilterList filterList = null;
      try
      {
    	 // The rule menu goes back to the default revision rule before the filter is reloaded.
    	 _rulePanel.setRuleMenu( SOAServiceManagerHolder.get().getSOARevisionRuleManager().getDefaultRevisionRuleName() );

         // A failure here is logged and leaves the filter panel as it was.
         OperationElementFilterList f = ServiceManagerHolder.get().getFilterManager().getCheckOutFilter();
         _filters.setFilterList( f );
         _rulePanel.setFilter( _filters );//this changes the comboxbox and calls the leaf.
         _filters.updatePanel();
         _checkOutCollection.setFilter( _filters.getFilterList() );
      }
      catch ( CADPDMException e )
      {
         LogHolder.debug( e.getMessage() );
      }

      // Reset the limit panel
      _levels.updateLimit( getLevels() );

      // Set check box for show dependencies based on the pref.
      if ( ServiceManagerHolder.get().getConfig().getCheckOutDependenciesShow() )
      {
         // The show-dependencies box follows the preference. Only the checkbox changes here;
         // setCheckOutCollection then pushes the value to the collection.
         _checkBoxDep.setSelected( true );
      }
      else
      {
         _checkBoxDep.setSelected( false );
      }

      // Passes false, as retainSettingsBeforeBackAction does. setCheckOutCollection, called next
      // by displayDialog, passes true.
      _rulePanel.setOperationCollection( ( SOACheckOutCollection ) _checkOutCollection, false );//we will change it back

      Config cfg = ServiceManagerHolder.get().getConfig();
      // Sync follows the preference, except in UDF mode, where it is always off.
      if ( ( ( SOAConfig ) cfg ).getIManSyncCAD() )
      {
         if ( _isUDF )
         {
            _checkBoxSyncCAD.setSelected( false );
         }
         else
         {
            _checkBoxSyncCAD.setSelected( true );
         }
      }
      else
      {
         _checkBoxSyncCAD.setSelected( false );
      }
   }

   /**
    * Gets the current search text
    */
   public String getTextInSearch()
   {
      // Holds the search text saved when the field gains focus. It is used as the tooltip after
      // the hint is cleared.
      return _textInSearch;
   }

   /**
    * Sets the current search text
    */
   public void setTextInSearch( String text )
   {
      _textInSearch = text;
   }

   /**
    * Gets the search type of the current mode
    */
   public int getSearchTypeNumber()
   {
      // The value comes from the field of the current static mode, so the same instance reports
      // different types after a mode change.
      if ( _isUDF )
      {
         return _searchTypeNumberUDF;
      }
      else if ( _isAssembleComp )
      {
         return _searchTypeNumberAssembleComp;
      }
      else
      {
         return _searchTypeNumberCheckOut;
      }
   }

   /**
    * Sets the search type of the current mode
    */
   public void setSearchTypeNumber( int n )
   {
      if ( _isUDF )
      {
         _searchTypeNumberUDF = n;
      }
      else if ( _isAssembleComp )
      {
         _searchTypeNumberAssembleComp = n;
      }
      else
      {
         _searchTypeNumberCheckOut = n;
      }
      // Every change is also passed to the static search collector, so the collector holds the
      // most recent value set in any mode.
      SOASimpleSearchCollector.setSearchType( n );
   }

   @Override
   protected void setPSERevisionRule()
   {
      // The rule menu is made editable only long enough to set the PSE revision rule, then locked
      // again so the user cannot change it.
      _rulePanel.setRuleMenuEditable( true );
      _rulePanel.setRuleMenu(SOADOMCollector.getPSERevRule());
      _rulePanel.setRuleMenuEditable( false );
   }

   /**
    * This method will delete the given folder from the tree
    * @param Folder element
    * 
    */
   private void deleteFolder( OperationElement elem )
   {
      // Deletion is left entirely to SOAFolderHelper.
      SOAFolderHelper.deleteFolder( elem );
   }

   /**
    * Records which search component was clicked last.
    */
   private void setComponentClicked( int component )
   {
      // Read by the search field's focusGained handler. Buttons set it just before they act.
      _componentClicked = component;
   }

   /**
    * Returns the search component clicked last.
    */
   private int getComponentClicked()
   {
      return _componentClicked;
   }

   /**
    * Get the dialog component specified by the component key
    */
   public Object getDialogComponent( String key )
   {
      // Maps fixed string keys to dialog components. Filter keys go to the filter panel, the
      // revision config key to the rule panel, and workspace keys to the workspace panel; an
      // unknown key returns null.
      Object result = null;

      if ( "TEXT_FIELD_SEARCH".equals( key ) )
      {
         result = _searchText;
      }
      else if ( "BUTTON_SEARCH".equals( key ) )
      {
         result = _btnSearch;
      }
      else if ( "BUTTON_CANCEL".equals( key ) )
      {
         result = _btnCancel;
      }
      else if ( "BUTTON_OPEN".equals( key ) )
      {
         result = _btnOK;
      }
      else if ( "BUTTON_OPEN_REP".equals( key ) )
      {
         result = _btnSimpRep;
      }
      else if ( "BUTTON_CUSTOM".equals( key ) )
      {
         // Custom and filter keys are passed through unchanged to the filter panel.
         result = _filters.getDialogComponent( key );
      }
      else if ( "COLUMN_RESERVE".equals( key ) )
      {
         result = _reserveColumn;
      }
      else if ( "BUTTON_BROWSE_EXPORT_DIRECTORY".equals( key ) )
      {
         result = _btnBrowseExportDir;
      }
      else if ( "BUTTON_ADVANCED_SEARCH".equals( key ) )
      {
         result = _btnAdvanced;
      }
      else if ( "FILTER_REQUIRED".equals( key ) )
      {
         result = _filters.getDialogComponent( key );
      }
      else if ( "FILTER_INCLUDE_DRAWINGS".equals( key ) )
      {
         result = _filters.getDialogComponent( key );
      }
      else if ( "FILTER_CUSTOM".equals( key ) )
      {
         result = _filters.getDialogComponent( key );
      }
      else if ( "FILTER_IMPLIED".equals( key ) )
      {
         result = _filters.getDialogComponent( key );
      }
      else if ( "FILTER_IMPLIED_BY_TOP".equals( key ) )
      {
         result = _filters.getDialogComponent( key );
      }
      else if ( "FILTER_NOTEBOOKS".equals( key ) )
      {
         result = _filters.getDialogComponent( key );
      }
      else if ( "FILTER_CEMS".equals( key ) )
      {
         result = _filters.getDialogComponent( key );
      }
      else if ( "FILTER_NO_DRAWINGS".equals( key ) )
      {
         result = _filters.getDialogComponent( key );
      }
      else if ( "FILTER_NO_IMPLIED".equals( key ) )
      {
         result = _filters.getDialogComponent( key );
      }
      else if ( "FILTER_NONE".equals( key ) )
      {
         result = _filters.getDialogComponent( key );
      }
      else if ( "FILTER_PART_TO_ASSEMBLY".equals( key ) )
      {
         result = _filters.getDialogComponent( key );
      }
      else if ( "FILTER_PART_TO_PART".equals( key ) )
      {
         result = _filters.getDialogComponent( key );
      }
      else if ( "FILTER_REFERENCED_BY_GENERIC".equals( key ) )
      {
         result = _filters.getDialogComponent( key );
      }
      else if ( "FILTER_REFERENCED_BY_TOP".equals( key ) )
      {
         result = _filters.getDialogComponent( key );
      }
      else if ( "FILTER_REQUIRED_ITEMS".equals( key ) )
      {
         result = _filters.getDialogComponent( key );
      }
      else if ( "FILTER_SUPPRESSED".equals( key ) )
      {
         result = _filters.getDialogComponent( key );
      }
      else if ( "FILTER_ASSEMBLIES_ONLY".equals( key ) )
      {
         result = _filters.getDialogComponent( key );
      }
      else if ( "COMBO_BOX_REV_CONFIG".equals( key ) )
      {
         // The revision configuration combo box belongs to the rule panel.
         result = _rulePanel.getDialogComponent( key );
      }
      else if ( "CHECKBOX_BACKGROUND_EXPORT".equals( key ) )
      {
         result = _checkBoxBackgroundExport;
      }
      else if ( "CHECKBOX_UPDATE_ASM_FROM_BOM".equals( key ) )
      {
         result = _checkBoxSyncCAD;
      }
      else if ( "CHECKBOX_SHOW_DEPENDENCIES".equals( key ) )
      {
         result = _checkBoxDep;
      }
      else if ( "TEXT_FIELD_LEVELS".equals( key ) )
      {
         // The levels text field belongs to the limit panel.
         result = _levels.getDialogComponent( key );
      }

      else if ( "ITEM_SEARCH_ITEM_ID".equals( key ) )
      {
         result = _itemID;
      }
      else if ( "ITEM_SEARCH_ITEM_NAME".equals( key ) )
      {
         result = _itemName;
      }
      else if ( "ITEM_SEARCH_DATASET_NAME".equals( key ) )
      {
         result = _datasetName;
      }
      else if ( "ITEM_SEARCH_CREO_ASSEMBLY".equals( key ) )
      {
         result = _proAsm;
      }
      else if ( "ITEM_SEARCH_CREO_DRAWING".equals( key ) )
      {
         result = _proDrw;
      }
      else if ( "ITEM_SEARCH_CREO_PART".equals( key ) )
      {
         result = _proPrt;
      }
      else if ( "ITEM_SEARCH_CREO_DIAGRAM".equals( key ) )
      {
         result = _proDgm;
      }
      else if ( "ITEM_SEARCH_CREO_FORMAT".equals( key ) )
      {
         result = _proFrm;
      }
      else if ( "ITEM_SEARCH_CREO_GRAPH".equals( key ) )
      {
         result = _proGph;
      }
      else if ( "ITEM_SEARCH_CREO_NOTEBOOK".equals( key ) )
      {
         // The notebook key returns the layout dataset item.
         result = _proLay;
      }
      else if ( "ITEM_SEARCH_CREO_CEM".equals( key ) )
      {
         result = _proCem;
      }
      else if ( "ITEM_SEARCH_CREO_MANUFACTURING".equals( key ) )
      {
         result = _proMfg;
      }
      else if ( "ITEM_SEARCH_CREO_MARKUP".equals( key ) )
      {
         result = _proMrk;
      }
      else if ( "ITEM_SEARCH_CREO_REPORT".equals( key ) )
      {
         result = _proRep;
      }
      else if ( "ITEM_SEARCH_CREO_SKETCH".equals( key ) )
      {
         result = _proSec;
      }
      else if ( "LABEL_WORKSPACE".equals( key ) )
      {
         // Workspace label, new-workspace button and workspace combo box are all resolved by the
         // workspace panel.
         result = _workSpacePanel.getDialogComponent( key );
      }
      else if ( "BUTTON_NEW_WORKSPACE".equals( key ) )
      {
         result = _workSpacePanel.getDialogComponent( key );
      }
      else if ( "COMBO_BOX_WORKSPACE".equals( key ) )
      {
         result = _workSpacePanel.getDialogComponent( key );
      }
      else if ( "TEXT_FIELD_WORK_FOLDER".equals( key ) )
      {
      }

      // The work folder key returns null.
      return result;
   }
   
   // The thread sequencer creates a thread that runs r and then swingr, with this dialog passed as
   // the third argument. Only the most recent thread is kept.
   public void invokeOnSeparateThread( Runnable r, Runnable swingr )
   {
      ServiceManager sm = ServiceManagerHolder.get();
      ThreadSequencer threadSequencer = sm.getThreadSequencer();
      _backgroundThread =  threadSequencer.createThread( r, swingr, this );
   }

   // Waits for the thread started by the latest search or where-referenced action. It does nothing
   // if none has been started.
   public void joinBackgroundThread() throws InterruptedException
   {
      if (_backgroundThread != null)
      {
         ServiceManager sm = ServiceManagerHolder.get();
         ThreadSequencer threadSequencer = sm.getThreadSequencer();
         threadSequencer.joinSequencedThread(_backgroundThread);
      }
   }
   
   // Lets the workspace panel drive the background export option and read the selected item ID. It
   // works on the enclosing dialog's widgets and collection.
   public class OpenWorkspacePanelControllerImpl implements OpenWorkspacePanelController
   {
      public void changeOptionsState( boolean isWorkspaceCurrent )
      {
         // A current workspace means a foreground open: background export is unchecked but may be
         // chosen. Any other workspace forces background export on and locks the checkbox.
         if (isWorkspaceCurrent)   // background open unselected
         {
            _checkBoxBackgroundExport.setSelected( false );
            _checkBoxBackgroundExport.setEnabled( true );
            changeOptionsStatesUponBackgroundExportUnselection();
         }
         else   // background open selected
         {
            _checkBoxBackgroundExport.setSelected( true );
            _checkBoxBackgroundExport.setEnabled( false );
            changeOptionsStatesUponBackgroundExportSelection();
         }
      }

      /**
       * Returns the item ID of the single selected row, resolving an item or revision folder
       * first. It returns null for zero or several selected rows, or for a folder that cannot be
       * resolved.
       */
      public String getItemIdFromSelection()
      {
         String itemID = null;
         JTreeTable jTreeTable = getTable();
         // Exactly one selected row is needed.
         if (!ObjectUtil.isEmpty( jTreeTable ) && jTreeTable.getSelectedRows().length == 1)
         {
            Iterator iter = new SelectionIterator( jTreeTable, false );
            while ( iter.hasNext() )
            {
               OperationElement elem = ( OperationElement ) iter.next();
               CADIdentifier id = PDMIdentifierAdapter.unwrap( elem.getCADIdentifier() );
               if ( IManFolderIdentifier.isFolder( id ) )
               {
                  elem = getOpelemFromFolder( elem );
               }
      
               if ( elem != null )
               {
                  // The element's PDM info must be an SOAInfoImpl for this cast.
                  itemID = ((SOAInfoImpl) elem.getPDMInfo()).getItemID();
               }
            }
         }
         return itemID;
      }
   }

   // Background export and BOM sync exclude each other, so sync is forced off and disabled while
   // the collection records the background choice.
   private void changeOptionsStatesUponBackgroundExportSelection()
   {
      _checkBoxSyncCAD.setSelected( false );
      _checkBoxSyncCAD.setEnabled( false );
      _checkOutCollection.setBackgroundExportSelection( true );
		
   }

   // Sync is restored from the preference, not from its state before background export was
   // selected.
   private void changeOptionsStatesUponBackgroundExportUnselection()
   {
      ServiceManager sm = ServiceManagerHolder.get();
      boolean syncInCADPref = ( ( IManConfig ) sm.getConfig() ).getIManSyncCAD();
      _checkBoxSyncCAD.setSelected( syncInCADPref );
      _checkBoxSyncCAD.setEnabled( true );
      _checkOutCollection.setBackgroundExportSelection( false );
		
   }

   
   
   // Returns the instance chosen by the latest display call. It is null until a display call runs
   // after that mode's dialog has been created.
   public static FolderTreeDialog getDialog()
   {
      return _dialog;
   }
   
   // Null until the first okAction. Afterwards it holds the foreign models confirmed in the last
   // OK.
   public HashSet<OperationElement> getNonMasterForeignModelsSelectedForOpen()
   {
      return _nonMasterForeignModelsSelectedForOpen;
   }

}
