/*
 * Builds a modal search dialog that offers a combo box of saved query names and, below it, a
 * scrollable panel with one row of widgets per clause of the selected query. Choosing a query
 * calls createQuery, which asks the saved query manager for the clauses and fills the parallel
 * lists _entryNames and _entryValueComponents, one name and one value widget per clause. When the
 * dialog is confirmed, validateModel reads those widgets, keeps the non-empty name/value pairs and
 * runs the search into the collection and parent stored by activate. The list of allowed query
 * names is static, so it is worked out and checked against the configuration only when the first
 * dialog is built, and then reused.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.services.strong.core._2008_06.Session;
import com.teamcenter.services.strong.query._2006_03.SavedQuery;
import com.teamcenter.soa.client.model.strong.ImanQuery;
import com.teamcenter.soa.client.model.strong.ListOfValues;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOAQuerySearchCollector;
import com.solneno.cadpdm.soa.SOASavedQueryManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAVersionInfo;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.LOVValue;
import com.solneno.util.Comparators;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Prompt the user for a query to execute and input its values.
 */
public class SOASearchDialog extends AbstractDialog
{
	/**
	 * Passed as Insets(HGAP, VGAP, HGAP, VGAP), so HGAP sets the top and bottom gaps and VGAP sets
	 * the left and right gaps.
	 */
	private static final int HGAP = 2;
	private static final int VGAP = 2;

	// table columns
	private static final String KEY_LOGICAL = "logical";
	/**
	 * addQueryClause compares these keys with the colon-separated tokens of the DATA_COLUMNS
	 * resource; any token other than logical, name or relation gets the value widget.
	 */
	private static final String KEY_NAME = "name";
	private static final String KEY_RELATION = "relation";
	private static final String KEY_VALUE = "value";
	
	private static final String ICON_MINIMIZED = "com.solneno.cadpdm.soa.gui.SOASearchDialog.iconMin";

	/**
	 * Its resource value is a colon-separated list of column keys, and the order of the keys sets
	 * the column order of every clause row.
	 */
	private static final String DATA_COLUMNS = "com.solneno.cadpdm.soa.gui.SOASearchDialog.dataColumns";

	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.SOASearchDialog.lblTitle";
	private static final String LABEL_OK = "com.solneno.cadpdm.soa.gui.SOASearchDialog.lblOK";
	private static final String LABEL_CANCEL = "com.solneno.cadpdm.soa.gui.SOASearchDialog.lblCancel";
	private static final String LABEL_TC_SEARCH = "com.solneno.cadpdm.soa.gui.SOASearchDialog.lblTcSearch";

	/**
	 * The message keys are passed to the alert handler as keys rather than being resolved here.
	 */
	private static final String MSG_CANNOT_CREATE_QUERY = "com.solneno.cadpdm.soa.gui.SOASearchDialog.msgCannotCreateQuery";
	private static final String MSG_FAIL = "com.solneno.cadpdm.soa.gui.SOASearchDialog.msgFail";
	private static final String MSG_ENTER_DATE = "com.solneno.cadpdm.soa.gui.SOASearchDialog.msgEnterDate";
	private static final String MSG_ENTER_DATEFORMAT = "com.solneno.cadpdm.soa.gui.SOASearchDialog.msgEnterDateFormat";
	private static final String MSG_SIMPLESEARCH_TOO_BIG = "com.solneno.cadpdm.soa.gui.SOASearchDialog.msgSimplesearchTooBig";
	private static final String MSG_CHECKOUT_SIMPLESEARCH_FAIL = "com.solneno.cadpdm.soa.gui.SOASearchDialog.msgCheckoutSimplesearchFail";
	private static final String MSG_INVALID_SEARCH = "com.solneno.cadpdm.soa.gui.SOASearchDialog.msgInvalidSearch";
	private static final String MSG_FAIL_INVALID="com.solneno.cadpdm.soa.gui.SOASearchDialog.msgFailInvalid";

	private static final String LABEL_CHECKOUT_SEARCH_ITEMID = "com.solneno.cadpdm.soa.gui.SOASearchDialog.lblCheckoutSearchItemid";
	private static final String LABEL_CHECKOUT_SEARCH_ITEMNAME = "com.solneno.cadpdm.soa.gui.SOASearchDialog.lblCheckoutSearchItemName";
	private static final String LABEL_CHECKOUT_SEARCH_REVISION = "com.solneno.cadpdm.soa.gui.SOASearchDialog.lblCheckoutSearchRevision";
	private static final String LABEL_CHECKOUT_SEARCH_NAME = "com.solneno.cadpdm.soa.gui.SOASearchDialog.lblCheckoutSearchName";
	private static final String LABEL_CHECKOUT_SEARCH_TYPE = "com.solneno.cadpdm.soa.gui.SOASearchDialog.lblCheckoutSearchType";
	private static final String LABEL_CHECKOUT_SEARCH_SIMPLE = "com.solneno.cadpdm.soa.gui.SOASearchDialog.lblCheckoutSearchSimple";
	private static final String LABEL_CHECKOUT_SEARCH = "com.solneno.cadpdm.soa.gui.SOASearchDialog.lblCheckoutSearch";

	private static final String TOOLTIP_OK = "com.solneno.cadpdm.soa.gui.SOASearchDialog.tooltipOk";
	private static final String TOOLTIP_CANCEL = "com.solneno.cadpdm.soa.gui.SOASearchDialog.tooltipCancel";

	private static final String MSG_INVALIDQUERY_DETAIL = "com.solneno.cadpdm.soa.gui.SOASearchDialog.msgInvalidQuriesDtl";
	private static final String MSG_INVALIDQUERY_INFO = "com.solneno.cadpdm.soa.gui.SOASearchDialog.msgInvalidQuries";
	/**
	 * Resolved through the resource bundle to give the single button text of the invalid-query
	 * notice.
	 */
	private static final String ALERTLABEL_OK = "com.solneno.cadpdm.AbstractAlertHandler.lblOK";
	private static final String LBL_COLUMN_INVALID_QUERY = "com.solneno.cadpdm.soa.gui.SOASearchDialog.lblColumnInvalidQueries";

	/**
	 * Set by activate and read by validateModel; a null _parent means the collection is emptied
	 * before each search.
	 */
	private OperationCollection _collection = null;
	private OperationElement _parent = null;
	/**
	 * Parallel lists: the name at index i belongs to the widget at index i, because addQueryClause
	 * adds one name and one widget per clause with a non-empty entry name.
	 */
	private List _entryNames = new ArrayList();
	private List _entryValueComponents = new ArrayList();
	private JComboBox _queryMenu = null;
	private JScrollPane _queryPanel = null;
	/**
	 * Set by addEntryValue just before it builds a text field, and read there to decide whether
	 * the field gets a date-format tooltip.
	 */
	private boolean dateCheck = false;
	private JTextField _searchID = null;
	private JTextField _searchRev = null;
	private JTextField _searchName = null;
	private JTextField _searchItemName = null;
	private JComboBox _searchType = null;
	/**
	 * These statics are shared by every instance, so a value set by one constructor stays in
	 * effect for later dialogs.
	 */
	private static boolean _isUDF = false;
	private static boolean _isAssembleComp = false;
	/**
	 * Null until the first dialog is built; after that the same sorted or unsorted array is
	 * reused.
	 */
	private static String[] _allowedQueryNames = null;

	/**
	 * Construct this dialog with a dialog parent.
	 * 
	 * @param owner
	 * @throws CADPDMException
	 */
	public SOASearchDialog(Dialog owner)
			throws CADPDMException
	{
		// The title comes from the resource bundle, so the service manager must already be set up
		// before any dialog is constructed.
		super(owner,ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), true);
		
		createDialog();
	}
	
	/**
	 * Construct this dialog with a dialog parent.
	 * 
	 * @param owner
	 * @param isAssembleComp to determine whether the function is invoked by assemble or component search.
	 * @param isUDF to determine whether the function is to search UDF structure.
	 * @throws CADPDMException
	 */
	public SOASearchDialog(Dialog owner, boolean isAssembleComp, boolean isUDF)
			throws CADPDMException
	{
		super(owner,ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), true);
		
		// These assignments are to static fields, so they also change the flags seen by any other
		// instance.
		_isAssembleComp = isAssembleComp;
		_isUDF = isUDF;
		createDialog();
	}
	
	/**
	 * Construct this dialog with a frame parent.
	 * 
	 * @param owner
	 * @throws CADPDMException
	 */
	public SOASearchDialog(Frame owner)
			throws CADPDMException
	{
		super(owner,ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), true);
		
		createDialog();
	}

	/**
	 * Show the dialog and ask for a query to enter.
	 * 
	 * This is the same as activate(c, null).
	 * 
	 * @param c - the collection to store the results into
	 * @return true if the dialog was not canceled
	 * @throws InterruptedException
	 * @throws InvocationTargetException
	 */
	public boolean activate(OperationCollection c) throws InterruptedException,
			InvocationTargetException
	{
		// Passing a null parent makes validateModel clear the whole collection before it searches.
		return activate(c, null);
	}

	/**
	 * Show the dialog and ask for a query to enter.
	 * 
	 * @param c - the collection to store the results into
	 * @param parent - the parent to store the results into (under)
	 * @return true if the dialog was not canceled
	 * @throws InterruptedException
	 * @throws InvocationTargetException
	 */
	public boolean activate(OperationCollection c, OperationElement parent)
			throws InterruptedException,
			InvocationTargetException
	{
		// validateModel reads these while the dialog runs, so they must be stored before
		// super.activate shows it.
		_collection = c;
		_parent = parent;
		
		return super.activate();
	}

	private void createDialog()
			throws CADPDMException
	{
		createClassicSearchDialog();
	}
  
	private void createClassicSearchDialog()
			throws CADPDMException
	{
		Config cfg = ServiceManagerHolder.get().getConfig();
		// The dialog size comes from the configured advanced-search width and height.
		int height = cfg.getAdvancedSearchHeight();
		int width = cfg.getAdvancedSearchWidth();
		setSize(width, height);

		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		setIconImageFromResource(rb.getString(ICON_MINIMIZED));

		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(HGAP, VGAP, HGAP, VGAP);
		int row = 0;

		SOASavedQueryManager qm = SOAServiceManagerHolder.get().getSOASavedQueryManager();
		SOAConfig scfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
		// The configured allowed query names, as a list; it is cut down further on to hold only
		// the names the manager did not accept.
		List allowedNames = ObjectUtil.asList(scfg.getIManQueriesAllowed());

		// Done only once, on the first construction, so the invalid-query notice appears at most
		// once.
		if (_allowedQueryNames == null)
		{
			_allowedQueryNames = qm.getAllowedQueryNames();
			
			// More configured names than accepted ones means some configured names are invalid.
			// For example, if the configuration lists A, B and C and the manager returns A and C,
			// removeAll leaves B, and B is shown in the notice. If the manager accepts none of
			// them, nothing is removed and every configured name is listed.
			if (allowedNames.size() > _allowedQueryNames.length)
			{
				// nothing to remove if none of the allowed queries was valid
				if (_allowedQueryNames.length > 0)
				{
					allowedNames.removeAll(ObjectUtil.asList(_allowedQueryNames));
				}
				ServiceManager sm = ServiceManagerHolder.get();
				AlertHandler ah = sm.getAlertHandler();
				String[] buttonKeys = new String[] { rb.getString(ALERTLABEL_OK) };
				MessagePrinter mp = new ListPrinter(MSG_INVALIDQUERY_DETAIL, allowedNames,
						new String[] { LBL_COLUMN_INVALID_QUERY });
				ah.confirm(AlertHandler.INFO, MSG_INVALIDQUERY_INFO, mp, buttonKeys);
			}
			// With no valid names, the manager is switched into its all-invalid mode and asked
			// again, so the combo gets whatever names it offers in that mode.
			if(_allowedQueryNames.length == 0)
			{
				qm.setAllInvalidQuery(true);
				_allowedQueryNames = qm.getAllowedQueryNames();
			}
		}
		// The names are sorted case-insensitively only when no allowed list is configured or the
		// fallback mode is active; otherwise the order returned by the manager is kept.
		if(scfg.getIManQueriesAllowed().length <= 0 || qm.getAllInvalidQuery())
		{
			Arrays.sort(_allowedQueryNames, Comparators.STRING_COMPARATOR_CASE_INSENSITIVE);
		}
		
		_queryMenu = new JComboBox(_allowedQueryNames);
		// Each selection change rebuilds the clause panel for the newly chosen query.
		_queryMenu.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				createQuery(getSelectedQueryName());
			}});

		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		// The combo sits in row 0 and does not stretch; the query panel in row 1 takes all the
		// extra space.
		cp.add(_queryMenu, gbc);

		_queryPanel = new JScrollPane();
		_queryPanel.setBorder(BorderFactory.createEmptyBorder());
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		cp.add(_queryPanel, gbc);		
		
		addStandardButtons(rb.getString(LABEL_OK), rb.getString(LABEL_CANCEL));

		// Selecting index 0 fires the combo's action listener, which builds the first query's
		// clause panel before the dialog is shown.
		_queryMenu.setSelectedIndex(0);
		GUIUtil.center(this);
	}

	protected void createQuery(String name)
	{
		// Both lists are emptied first so they describe only the clauses of the new query.
		_entryNames.clear();
		_entryValueComponents.clear();

		try
		{
			SOASavedQueryManager qm = SOAServiceManagerHolder.get().getSOASavedQueryManager();
			SavedQuery.SavedQueryFieldObject[] clauses = qm.getQueryDescription(name);
			JPanel p = new JPanel(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(HGAP, VGAP, HGAP, VGAP);
			for (int i = 0; i < clauses.length; i++)
			{
				// The row equals the clause index; a clause that addQueryClause skips leaves its
				// row empty.
				gbc.gridy = i;
				addQueryClause(clauses[i], p, gbc);
			}
			p.getComponents();
			// Setting a new viewport view replaces the previous query's whole panel in one step.
			_queryPanel.getViewport().setView(p);
		}
		catch (Exception ex)
		{
			// On any failure the lists and the panel are emptied, so validateModel never sees a
			// partly built set of widgets.
			_entryNames.clear();
			_entryValueComponents.clear();
			_queryPanel.getViewport().setView(null);
			ServiceManagerHolder.get().getAlertHandler().alert(ex, MSG_CANNOT_CREATE_QUERY);
		}
	}

	private boolean showDefaultValues()
	{
		// When this flag is false, the clause default values are not filled into the widgets.
		return ((SOAConfig) ServiceManagerHolder.get().getConfig()).getIManQueriesDefaultValueShow();
	}
	
	private void addEntryValue(SavedQuery.SavedQueryFieldObject clause, JComponent component,
			GridBagConstraints gbc)
			throws CADPDMException
	{
		// Clauses without a list of values get a text field, either the date variant or the plain
		// one; clauses with a list go through the LOV path.
		if (clause.lov == null)
		{
			// 2002 is the date attribute type
			if(clause.attributeType == 2002)
			{
				dateCheck = true;
				addEntryValueDateField(clause, component, gbc);
			}
			else
			{
				dateCheck = false;
				addEntryValueTextField(clause, component, gbc);
			}
		}
		else
		{
			addEntryValueLOVField(clause, component, gbc);
		}
	}

	private void addEntryValueLOVField(SavedQuery.SavedQueryFieldObject clause, JComponent component,
			GridBagConstraints gbc)
			throws CADPDMException
	{
		try
		{
			String str = null;
			// The clause default is handed to the combo only when the configuration allows default
			// values; otherwise null is passed.
			if (showDefaultValues())
			{
				str = clause.value;
			}

			JComponent valueComponent = null;
			
			ListOfValues lov = (ListOfValues) clause.lov;
			// Usages 1 and 2 get a combo box; every other usage value gets a plain text field.
			switch (lov.get_lov_usage())
			{
			case 1:
			case 2:
				valueComponent = SOAGUIHelper.newLOVComboBox(lov, str, true);
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1.0;
				gbc.weighty = 0.0;
				component.add(valueComponent, gbc);
				// Combos added here make validateModel cast the selected item to LOVValue.
				_entryValueComponents.add(valueComponent);
				break;
			case 3:

			default:
				addEntryValueTextField(clause, component, gbc);
				break;
			}
		}
		catch (NotLoadedException e)
		{
			// A lov_usage that is not loaded turns into a PDMException, which propagates out
			// through addQueryClause to createQuery's error handling.
			throw new PDMException("lov_usage not loaded for " + ListOfValues.class.getSimpleName(), e);
		}
	}
	
	private void addEntryValueDateField(SavedQuery.SavedQueryFieldObject clause, JComponent component,
			GridBagConstraints gbc)
	{
		// Date clauses use an ordinary text field; the date hint is added there because dateCheck
		// is true.
		addEntryValueTextField(clause, component, gbc);
	}
	
	/**
	 * Turns the server's date format, written with percent codes, into a readable hint. For
	 * example, "%d-%b-%Y %H:%M" becomes "dd-Mmm-yyyy hour(00-23):minute(00-59)". Codes that are
	 * not in the map are left as they are. The codes are case-sensitive, so replacing %b does not
	 * touch %B.
	 */
	private String addDateValueMap(String tcdateformat)
	{
		HashMap dateformats = new HashMap();	
		String[] displayKeys = new String[] {
			    "JANUARY",
			    "MonthString",
			    "WeekString"
		}; 		
		Session.GetDisplayStringsResponse response = SOAServiceManagerHolder.get().getSessionService().
	          getDisplayStrings(displayKeys);
		// The output entries are read in the same order as displayKeys. %B becomes the month-form
		// string followed by the example month in parentheses, for instance "Month(January)" if
		// those are the strings returned.
		String monthexamplestring = response.output[0].value.toString();
		String monthform = response.output[1].value.toString();
		String monthexample = monthform.concat("(").concat(monthexamplestring).concat(")");
		String weekday = response.output[2].value.toString();
		dateformats.put("%b", "Mmm");
		dateformats.put("%B", monthexample);
		dateformats.put("%d", "dd");
		dateformats.put("%H", "hour(00-23)");
		dateformats.put("%I", "hour(01-12)");
		dateformats.put("%m", "mm");
		dateformats.put("%M", "minute(00-59)");
		dateformats.put("%S", "second(00-59)");
		dateformats.put("%w", "weekday(0-6, Sunday is 0)");
		dateformats.put("%y", "yy");
		dateformats.put("%Y", "yyyy");
		
		String key = null;
		String val = null;
		
		// The iteration order of the HashMap does not matter, since none of the fixed replacement
		// texts contains a percent code that a later replacement could rewrite.
		Iterator fmtIter = dateformats.keySet().iterator();
		
		while(fmtIter.hasNext()) 
		{
			key = (String) fmtIter.next();
			val = (String) dateformats.get(key);
			
			String temp = tcdateformat.replace(key, val);
			tcdateformat = temp;
		         
		} 	
	
		return tcdateformat;
	}
	
	private void addEntryValueTextField(SavedQuery.SavedQueryFieldObject clause, JComponent component,
			GridBagConstraints gbc)
	{
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		JTextField valueComponent = new JTextField();

		// Pressing Enter in any value field submits the dialog, just as the OK button does.
		valueComponent.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				okAction();
			}});
		if(dateCheck)
		{
			SOAVersionInfo versionInfo = new SOAVersionInfo();
			// Versions starting with "V2007" get a fixed date message; other versions get the
			// server's DefaultDateFormat converted by addDateValueMap.
			if(versionInfo.getVersion().startsWith("V2007"))
			{
				String msgEnterDate = rb.getString(MSG_ENTER_DATE);
				valueComponent.setToolTipText(msgEnterDate);	
			}
			else
			{
				String[] dateformats = new String[] {
					    "DefaultDateFormat"
				}; 		
				Session.GetDisplayStringsResponse response = SOAServiceManagerHolder.get().getSessionService().
			          getDisplayStrings(dateformats);
				String dateform = response.output[0].value.toString();
				String msgEnterDateFormat = rb.getString(MSG_ENTER_DATEFORMAT);
				valueComponent.setToolTipText(msgEnterDateFormat + " " +addDateValueMap(dateform));	
			}
		}
		String str = null;
		if (showDefaultValues())
		{
			str = clause.value;
		}
		// An empty or missing default leaves the field blank.
		if (!ObjectUtil.isEmpty(str))
		{
			valueComponent.setText(str);
		}

		
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		component.add(valueComponent, gbc);
		// The widget is appended in the same order as addQueryClause appends the clause name,
		// which keeps the two lists aligned.
		_entryValueComponents.add(valueComponent);
	}

	private void addQueryClause(SavedQuery.SavedQueryFieldObject clause, JComponent component,
			GridBagConstraints gbc)
			throws CADPDMException
	{
		String entryName = clause.entryName;
		// A clause without an entry name adds nothing to either list, so the name and widget
		// indexes stay paired.
		if (ObjectUtil.isEmpty(entryName))
		{
			return;
		}

		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		// For example, the value "logical:name:relation:value" gives four columns in that order,
		// with gridx equal to each token's position.
		String[] keys = StringUtil.splitToArray(rb.getString(DATA_COLUMNS), ":");

		// The first name or value column is anchored east and later ones west, so with name before
		// value the label sits right next to its input field.
		boolean nextAnchorWest = false;
		for (int i = 0; i < keys.length; i++)
		{
			gbc.gridx = i;
			if (keys[i].equals(KEY_LOGICAL))
			{
				gbc.anchor = GridBagConstraints.CENTER;
				gbc.fill = GridBagConstraints.NONE;
				gbc.weightx = 0.0;
				gbc.weighty = 0.0;
				// The first row has no clause before it, so a blank label takes the place of the
				// logical operator.
				if (gbc.gridy == 0)
				{
					component.add(new JLabel(" "), gbc);
				}
				else
				{
					component.add(new JLabel(clause.logicalOperation), gbc);
				}
			}
			else if (keys[i].equals(KEY_NAME))
			{
				if (nextAnchorWest)
				{
					gbc.anchor = GridBagConstraints.WEST;
				}
				else
				{
					gbc.anchor = GridBagConstraints.EAST;
				}
				nextAnchorWest = true;
				gbc.fill = GridBagConstraints.NONE;
				gbc.weightx = 0.0;
				gbc.weighty = 0.0;
				component.add(new JLabel(entryName), gbc);
				_entryNames.add(entryName);
			}
			else if (keys[i].equals(KEY_RELATION))
			{
				gbc.anchor = GridBagConstraints.CENTER;
				gbc.fill = GridBagConstraints.NONE;
				gbc.weightx = 0.0;
				gbc.weighty = 0.0;
				component.add(new JLabel(clause.mathOperation), gbc);
			}
			else
			{
				if (nextAnchorWest)
				{
					gbc.anchor = GridBagConstraints.WEST;
				}
				else
				{
					gbc.anchor = GridBagConstraints.EAST;
				}
				nextAnchorWest = true;
				addEntryValue(clause, component, gbc);
			}
		}
	}

	protected String getSelectedQueryName()
	{
		// The cast holds because the combo was built from a String array.
		return (String) _queryMenu.getSelectedItem();
	}

	protected ImanQuery getSelectedQuery()
			throws CADPDMException
	{
		SOASavedQueryManager qm = SOAServiceManagerHolder.get().getSOASavedQueryManager();
		return qm.getQuery(getSelectedQueryName());
	}

	/* (non-Javadoc)
	 * @see com.solneno.gui.AbstractDialog#getDialogComponent(java.lang.String)
	 */
	@Override
	public Object getDialogComponent(String key)
	{
		Object result = null;
		switch (key)
		{
		// The special key returns the query combo; any other key is matched against the clause
		// entry names to return that clause's widget. With duplicate names the first match wins,
		// and an unknown key gives null.
		case "COMBO_BOX_QUERY_MENU":
			result = _queryMenu;
			break;

		default:
			for (int i = 0; i < _entryNames.size(); i++)
			{
				String name = (String) _entryNames.get(i);
				if (name.equals(key))
				{
					result = _entryValueComponents.get(i);
					break;
				}
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.solneno.gui.AbstractDialog#validateModel()
	 */
	@Override
	public boolean validateModel()
	{
		// Stays false unless a search actually ran and did not exceed the allowed result count.
		boolean result = false;
	
		ServiceManager sm = ServiceManagerHolder.get();
		try
		{
			ImanQuery q = getSelectedQuery();
			LogHolder.debug("Assembling query ", getSelectedQueryName());
			
			int nEntries = 0;
			// The arrays are sized for every clause but only the filled ones are counted. For
			// example, with 3 clauses and only the second filled, nEntries ends at 1 and the
			// copies below hold just that name and value.
			int nClauses = _entryNames.size();
			String[] names = new String[nClauses];
			String[] values = new String[nClauses];

			for (int i = 0; i < nClauses; i++)
			{
				Object comp = _entryValueComponents.get(i);
				String val = null;
				if (comp instanceof JTextField)
				{
					val = ((JTextField) comp).getText();
				}
				else if (comp instanceof JComboBox)
				{
					Object obj = null;
					Object comboObject = ((JComboBox)comp).getSelectedItem();
					// The combo items are LOVValue objects; no selection, or a null actual value,
					// leaves val null, so the clause is skipped.
					LOVValue lovValue = (LOVValue)comboObject;
					if (lovValue != null)
					{
						obj = lovValue.getActualValue(false);
					}
					if(obj!= null)
					{
					val = obj.toString();
					}
				}
				else
				{
					// error
					throw new ProgrammerException("Unknown component type " + comp.getClass());
				}
				// Blank entries are left out, and filled values are sent trimmed.
				if (!ObjectUtil.isEmpty(val))
				{
					names[nEntries] = (String) _entryNames.get(i);
					values[nEntries] = val.trim();
					LogHolder.debug(names[nEntries], " = \"", values[nEntries], "\"");

					nEntries++;
				}
			}

			String[] actualNames = new String[nEntries];
			String[] actualValues = new String[nEntries];
			System.arraycopy(names, 0, actualNames, 0, nEntries);
			System.arraycopy(values, 0, actualValues, 0, nEntries);

			LogHolder.debug("Executing query");
			SOAOperationHandler tceng = (SOAOperationHandler) sm.getPDMOperationHandler();
		
			// Without a parent, the collection is emptied even when the search is then not run
			// because no criteria were entered.
			if (_parent == null)
			{
				_collection.removeAll(null);
			}
		
			if(actualNames.length == 0 && actualValues.length == 0)
        	{	
            	// With no criteria entered, only an info alert is shown and the result stays
            	// false.
            	sm.getAlertHandler().alert(AlertHandler.INFO, MSG_INVALID_SEARCH);        
			}
			else
			{
				InterruptibleOperation op = tceng.search(q, actualNames, actualValues, _collection, _parent);
				InterruptibleOperationHelper.executeOperationWithMonitor(op, _collection);
				// The collector's static flag reports that more results were found than allowed,
				// and in that case false is returned.
				if(SOAQuerySearchCollector._moreSearchResultsThanAllowed)
				{
					result = false;
				}
				else
				{
					result = true;
				}
			}
		}
		catch (Exception e)
		{
			// An exception whose message is exactly "Invalid query", ignoring case, gets a
			// specific message; any other exception is reported together with the generic failure
			// message.
			if("Invalid query".equalsIgnoreCase(e.getMessage()))
				sm.getAlertHandler().alert(AlertHandler.INFO, MSG_FAIL_INVALID);
			else
		      sm.getAlertHandler().alert(e, MSG_FAIL);
		}

		return result;
	}
}
