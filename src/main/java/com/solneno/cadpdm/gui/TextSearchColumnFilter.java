/*
 * Builds a search panel with a text box, a clear button and, when column-based search is on, a
 * dropdown of searchable columns, and turns the typed text into a case-insensitive RowFilter for
 * the table. Releasing a key or pressing the clear button runs onSearchTextChanged, which updates
 * the clear button and calls applyFilter. applyFilter converts the text to a regex where "*" is a
 * wildcard, limits it to one column if one is chosen, and passes it with the caller's row filter
 * and filter list to TableFilterModel.updateFilters. A gray foreground on the text box marks the
 * placeholder state, and the focus, mouse and filter code all test it. getSearchText reports text
 * only while a text filter exists.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.filters.EnablerTableFilterList;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.TreeTableModel;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.RowFilter;

/**
 * Panel that displays a search textbox and, for column based search, a
 * dropdown with the searchable columns of the table. The text entered by the
 * user is turned into a case-insensitive {@link RowFilter} regex filter, where
 * "*" works as a wildcard.
 */
public class TextSearchColumnFilter extends JPanel {
	private static final long serialVersionUID = 1L;
	private JTextField _searchTextBox = null;
	private static final String TEXT_FILTER_WILDCARD = "*";
	private JComboBox _searchColumnDropDown = null;
	/**
	 * Last text filter built by applyFilter. It is null while the placeholder is shown, after
	 * resetTextFilter, or when no filter could be built, and getSearchText returns null in each of
	 * those cases.
	 */
	private RowFilter<TreeTableModel, Integer> _textSearchFilter = null;
	private OperationCollectionModel _model;
	private TableFilterModel _tableFilterModel = null;
	/**
	 * Model column index that a text search is limited to; -1 means all columns when there is no
	 * dropdown. applyFilter overwrites it when the dropdown names a column.
	 */
	private int _preferredTextFilterColumnIndex = 0;
	private boolean _isColumnBasedSearch = false;
	/**
	 * Caller's row filter, handed unchanged to updateFilters together with the text filter.
	 */
	private RowFilter<TreeTableModel, Integer> _rowFilter = null;
	private EnablerTableFilterList _filterList = null;
	private JButton _clearSearchTextBtn = null;

	private static final String ALL_COLUMN_SEARCH = "com.solneno.cadpdm.gui.TextSearchColumnFilter.lblAllColumnSearch";
	/**
	 * Resource key for the placeholder. Every comparison is made against the resolved string,
	 * ignoring case.
	 */
	private static String DEFAULT_SEARCH_TEXT = "com.solneno.cadpdm.gui.TextSearchColumnFilter.lblDefaultTextSearch";
	private static final String ICON_CLEAR_TEXT_FILTER = "com.solneno.cadpdm.gui.TextSearchColumnFilter.iconClearTextFilter";
	private static String TOOLTIP_CLEAR_TEXT_FILTER = "com.solneno.cadpdm.gui.TextSearchColumnFilter.tooltipClearTextFilter";

	public TextSearchColumnFilter(OperationCollectionModel model, TableFilterModel tableFilterModel, RowFilter<TreeTableModel, Integer> rowFilter, EnablerTableFilterList filterList) {
		this(model, tableFilterModel, false, rowFilter, filterList);
	}

	public TextSearchColumnFilter(OperationCollectionModel model, TableFilterModel tableFilterModel, boolean isColumnBasedSearch, RowFilter<TreeTableModel, Integer> rowFilter, EnablerTableFilterList filterList) {
		_tableFilterModel = tableFilterModel;
		_model = model;
		_isColumnBasedSearch = isColumnBasedSearch;
		_rowFilter = rowFilter;
		_filterList = filterList;
		// Read before buildFilter, because createColumnDropDown uses it to preselect a column.
		_preferredTextFilterColumnIndex = _model.getPreferredTextFilterColumnIndex();
		buildFilter();
	}

	private void buildFilter() {
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

		// Uses a single grid row: the text box takes all extra width (weightx 1), the clear button
		// stays at a fixed 23x23, and the dropdown is added at gridx 2 only for column-based
		// search.
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		_searchTextBox = createSearchTextBox();
		gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 2, 2, 0);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		add(_searchTextBox, gbc);

		gbc.fill = java.awt.GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0;
		_clearSearchTextBtn = new JButton();
		_clearSearchTextBtn.setIcon(GUIUtil.newImageIconFromResource(rb.getString(TextSearchColumnFilter.ICON_CLEAR_TEXT_FILTER)));
		_clearSearchTextBtn.setMinimumSize(new Dimension(23, 23));
		_clearSearchTextBtn.setMaximumSize(new Dimension(23, 23));
		// Stays hidden until setClearSearchTextButtonVisibility finds search text.
		_clearSearchTextBtn.setVisible(false);
		_clearSearchTextBtn.setFocusable(false);
		_clearSearchTextBtn.setToolTipText(rb.getString(TextSearchColumnFilter.TOOLTIP_CLEAR_TEXT_FILTER));

		_clearSearchTextBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Empties the box and reapplies the filter so the table shows all rows again, then
				// returns focus to the box.
				_searchTextBox.setText("");
				onSearchTextChanged();
				_searchTextBox.requestFocus();
			}
		});

		add(_clearSearchTextBtn, gbc);

		if (_isColumnBasedSearch) {
			_searchColumnDropDown = createColumnDropDown();
			gbc.fill = java.awt.GridBagConstraints.VERTICAL;
			gbc.insets = new Insets(2, 4, 2, 2);
			gbc.gridx = 2;
			gbc.weightx = 0;
			add(_searchColumnDropDown, gbc);
		}
	}

	private JTextField createSearchTextBox() {
		JTextField searchTextBox = new JTextField();
		// The box starts in placeholder mode: the resolved default text in gray, which later code
		// treats as "no search text".
		searchTextBox.setText(ServiceManagerHolder.get().getResourceBundle().getString(DEFAULT_SEARCH_TEXT));
		searchTextBox.setForeground(Color.GRAY);
		searchTextBox.setMargin(new Insets(3, 3, 3, 3));
		searchTextBox.setPreferredSize(new Dimension(620, 23));
		searchTextBox.addMouseListener(createMouseListener());
		searchTextBox.addFocusListener(createFocusListener());
		searchTextBox.addKeyListener(createKeyListener());
		return searchTextBox;
	}

	private JComboBox createColumnDropDown() {
		// Item 0 is the "all columns" label, so a new combo box shows it until the loop below
		// picks the column whose mapped index equals the preferred one.
		JComboBox searchColumnDropDown = new JComboBox(getSearchColummns());

		if (_preferredTextFilterColumnIndex != -1) {
			for (Object column : _model.getSearchableColumns().keySet()) {
				// Compares the boxed preferred index with each map value, because the map goes
				// from column name to index and has to be searched by value.
				if (Integer.valueOf(_preferredTextFilterColumnIndex).equals(_model.getSearchableColumns().get(column))) {
					searchColumnDropDown.setSelectedItem(column);
					break;
				}
			}
		}

		searchColumnDropDown.setEditable(false);

		searchColumnDropDown.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Runs the same preprocessing as gaining focus, then rebuilds the filter for the
				// newly chosen column.
				_tableFilterModel.doPreprocessingBeforeApplyingFilter();
				applyFilter();
			}
		});

		searchColumnDropDown.setFocusable(false);
		return searchColumnDropDown;
	}

	/**
	 * Returns the component for a fixed key, or null for an unknown key; "COMBO_BOX_SEARCH" also
	 * yields null when the panel has no dropdown.
	 */
	public Object getDialogComponent(String key) {
		Object result = null;

		switch (key) {
		case "COMBO_BOX_SEARCH":
			result = _searchColumnDropDown;
			break;
		case "TEXT_FIELD_FILTER_SEARCH":
			result = _searchTextBox;
			break;
		case "BUTTON_CLEAR_SEARCH_TEXT":
			result = _clearSearchTextBtn;
			break;
		default:
			break;
		}

		return result;
	}

	private String[] getSearchColummns() {

		ArrayList<String> columnDropDownList = new ArrayList<String>();
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		// The "all columns" label goes first, and applyFilter recognises it by comparing the
		// selected item to this label, ignoring case.
		columnDropDownList.add(rb.getString(ALL_COLUMN_SEARCH));
		Set columnNames = _model.getSearchableColumns().keySet();

		if (!ObjectUtil.isEmpty(columnNames)) {
			// Adds column names in the key-set order of the model's map.
			columnDropDownList.addAll(columnNames);
		}

		return columnDropDownList.toArray(new String[columnDropDownList.size()]);
	}

	private void onSearchTextChanged() {
		setClearSearchTextButtonVisibility();
		applyFilter();
	}

	private void setClearSearchTextButtonVisibility() {
		// The button follows getSearchText, which is null when no text filter exists or the box
		// holds the placeholder.
		if (!ObjectUtil.isEmpty(getSearchText()))
			_clearSearchTextBtn.setVisible(true);
		else
			_clearSearchTextBtn.setVisible(false);
	}

	/**
	 * Empties the box, restores the placeholder only if the box lacks focus, hides the button and
	 * discards the stored text filter. It does not call updateFilters itself.
	 */
	public void clearSearchTextFilter() {
		_searchTextBox.setText("");
		if (_searchTextBox.hasFocus())
			onSearchTextBoxFocusGained();
		else
			onSearchTextBoxFocusLost();
		_clearSearchTextBtn.setVisible(false);
		resetTextFilter();
	}

	private KeyListener createKeyListener() {
		return new KeyListener() {

			@Override
			public void keyTyped(KeyEvent keyevent) {
			}

			@Override
			public void keyReleased(KeyEvent keyevent) {
				// Handled on key release, when the typed character is already in the text, so each
				// keystroke refilters.
				onSearchTextChanged();
			}

			@Override
			public void keyPressed(KeyEvent keyevent) {
			}
		};
	}

	private FocusListener createFocusListener() {
		return new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				onSearchTextBoxFocusLost();
			}

			@Override
			public void focusGained(FocusEvent e) {
				onSearchTextBoxFocusGained();
				// Preprocessing runs after the placeholder has been cleared.
				_tableFilterModel.doPreprocessingBeforeApplyingFilter();
			}
		};
	}

	private void onSearchTextBoxFocusGained() {
		// Gray means the placeholder is showing. The box switches to black and empties for typing,
		// and the placeholder moves to the tooltip.
		if (_searchTextBox.getForeground().equals(Color.GRAY)) {
			_searchTextBox.setForeground(Color.BLACK);
			_searchTextBox.setText("");
			_searchTextBox.setToolTipText(ServiceManagerHolder.get().getResourceBundle().getString(DEFAULT_SEARCH_TEXT));
		}
	}

	private void onSearchTextBoxFocusLost() {
		// An empty box losing focus shows the gray placeholder again.
		if (_searchTextBox.getText().equals("")) {
			_searchTextBox.setForeground(Color.GRAY);
			_searchTextBox.setText(ServiceManagerHolder.get().getResourceBundle().getString(DEFAULT_SEARCH_TEXT));
			_searchTextBox.setToolTipText(_searchTextBox.getText());
		}
	}

	private MouseListener createMouseListener() {
		return new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent me) {
			}

			@Override
			public void mousePressed(MouseEvent me) {
				if (_searchTextBox.getForeground().equals(Color.GRAY)) {
					// Only the text is cleared here; the foreground stays gray so the focus
					// handler still detects placeholder mode and switches to black.
					_searchTextBox.setText("");
				}
			}

			@Override
			public void mouseReleased(MouseEvent me) {
			}

			@Override
			public void mouseEntered(MouseEvent me) {
				_searchTextBox.setToolTipText(ServiceManagerHolder.get().getResourceBundle().getString(DEFAULT_SEARCH_TEXT));
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
			}
		};
	}

	/** Builds the text filter from the current search text and updates the table filters. */
	public void applyFilter() {
		// Starts from null so that, in placeholder mode, updateFilters receives no text filter.
		_textSearchFilter = null;

		// Skips building a filter only when the box is gray and also holds the placeholder text;
		// the same words typed in black are still searched.
		if (!_searchTextBox.getForeground().equals(Color.GRAY) || !ServiceManagerHolder.get().getResourceBundle().getString(DEFAULT_SEARCH_TEXT).equalsIgnoreCase(_searchTextBox.getText())) {

			// "(?i)" makes the remainder of the regex case-insensitive.
			// following method quotes any string on which it is invoked.
			// regex metacharacters within are treated as normal characters.
			// Regex Metacharacters: <([{\^-=$!|]})?+.>*
			// substring "*" in regex has special meaning, so we need to handle
			// substring separately.
			String regexSearchString = convertSearchStringToRegex(_searchTextBox.getText(), TEXT_FILTER_WILDCARD);

			try {
				// An all-columns filter by default, replaced below when a single column applies.
				_textSearchFilter = RowFilter.regexFilter(regexSearchString);
				ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

				if (_isColumnBasedSearch) {
					String searchColumn = (String) _searchColumnDropDown.getSelectedItem();

					// When user selects "All Columns" to search, search is
					// based on text in TextBox only.
					if (!searchColumn.equalsIgnoreCase(rb.getString(ALL_COLUMN_SEARCH))) {
						// Looks up the chosen name's model index and keeps it as the preferred
						// index.
						_preferredTextFilterColumnIndex = _model.getSearchableColumns().get(searchColumn);
						_textSearchFilter = RowFilter.regexFilter(regexSearchString, _preferredTextFilterColumnIndex);
					}
				} else if (_preferredTextFilterColumnIndex != -1) {
					// Without a dropdown, the index read from the model in the constructor limits
					// the search unless it is -1.
					_textSearchFilter = RowFilter.regexFilter(regexSearchString, _preferredTextFilterColumnIndex);
				}
			} catch (PatternSyntaxException pse) {
				// A syntax error in the regular-expression pattern used for text filter
				LogHolder.debug("A syntax error in the regular-expression pattern used for text filter: ", pse);
				LogHolder.log(Log.DEBUG, pse);
			}
		}

		// Called even when the filter is null, so clearing the text removes the text restriction
		// from the table.
		_tableFilterModel.updateFilters(_rowFilter, _textSearchFilter, _filterList, getSearchText());
	}

	/**
	 * Examples: "ab" becomes "(?i)\Qab\E", which matches anywhere in a cell. "a*b" becomes
	 * "(?i)^\Qa\E.*\Qb\E$". "*a" becomes "(?i).*\Qa\E$". Empty text leaves just "(?i)", which
	 * matches every row. Anchors are added only when a wildcard is present.
	 */
	private String convertSearchStringToRegex(String text, String wildcard) {

		StringBuilder result = new StringBuilder();

		// Regex:Case insensitive search
		result.append("(?i)");

		if (!ObjectUtil.isEmpty(text)) {

			if (!text.contains(wildcard)) {
				// With no wildcard, the quoted text has no anchors, so RowFilter's regex filter
				// matches it as a substring of the cell value.
				result.append(Pattern.quote(text));
			} else {

				if (!text.startsWith(wildcard)) {
					result.append("^");
				}

				// The returnDelims flag of true makes each "*" a separate token, so "a**b" yields
				// ".*.*" between the quoted parts.
				StringTokenizer tokenizer = new StringTokenizer(text, wildcard, true);

				while (tokenizer.hasMoreTokens()) {

					String token = tokenizer.nextToken();
					if (token.equals(wildcard))
						result.append(".*");
					else {
						result.append(Pattern.quote(token));
					}
				}

				if (!text.endsWith(wildcard)) {
					result.append("$");
				}
			}
		}

		return result.toString();
	}

	public void resetTextFilter() {

		// Dropping the filter makes getSearchText return null.
		if (_textSearchFilter != null)
			_textSearchFilter = null;
	}

	/** @return {@link #_textSearchFilter} */
	public RowFilter<TreeTableModel, Integer> getTextFilter() {
		return _textSearchFilter;
	}
	
	/**
	 * @return search text currently applied OR null if no search text is applied
	 */
	public String getSearchText() {
		String defaultString = ServiceManagerHolder.get().getResourceBundle().getString(DEFAULT_SEARCH_TEXT);
		// Returns null when no filter was built or the box text equals the placeholder, ignoring
		// case; otherwise it returns the raw box text.
		return ((_textSearchFilter == null)||(defaultString.equalsIgnoreCase(_searchTextBox.getText()))) ? null : _searchTextBox.getText();
	}
}
