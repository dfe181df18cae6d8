/*
 * Builds one row per property, each a text field with a button that pops up a JTree list of
 * values, and keeps the typed or picked text in step with nodes of that tree. A button press shows
 * the full tree. Typing asks the DynamicLOVDataModel for a filtered tree and shows it under the
 * field. A click on a node fills the fields: with the leaf for cascaded lists, or with one tree
 * level per field for interdependent lists. All arrays share the field index, and each field's
 * document stores its index, last committed text and property name, so shared listeners can map an
 * event back to its row. Listeners are detached, or _disableListener is set, around programmatic
 * text changes so that these don't report themselves. Changes are reported through
 * firePropertyChange on the row's JCombinedPanel as "propValueChanged" or "mfkPropValueChanged".
 */
package com.solneno.gui;

import com.solneno.cadpdm.DynamicLOVDataModel;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TreeLOVData;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeLOV {

	/**
	 * Whether this property is editable or non-editable
	 */
	private boolean _editable = false;

	/**
	 * Selects which typed Document setDocument installs: 1, 3, 5 and 8 map to character, double,
	 * integer and string documents, and any other value leaves the field's document unchanged.
	 */
	private int _propType = 0;

	/**
	 * Passed to StringDocument only when _propType is 8; the shorter constructors pass -1.
	 */
	private int _maxLength = -1;
	/**
	 * LOV type specifiers.
	 */
	public static final int PROP_CASCADED_LOV = 0x0;
	/**
	 * Used as a bit mask in setLOVPropertyType, so any specifier with bit 0x2 set counts as
	 * interdependent: for example 3 & 0x2 gives 2, while 1 & 0x2 gives 0, which is cascaded.
	 */
	public static final int PROP_INTERDEPENDENT_LOV = 0x2;

	/**
	 * Holds all objects regarding the different TreeButtons in the panel.
	 */
	private JButton _mtreeBtn[] = null;

	/**
	 * Holds all objects regarding the different textfields in the panel.
	 */
	private JTextField _mtextField[] = null;

	/**
	 * Holds all actual values regarding the different fields in the panel.
	 */
	private String _actualValue[] = null;

	/**
	 * Number of fields, one per dependent property
	 */
	private int _treeheight = 1;

	/**
	 * Popup offsets relative to the tree button, recomputed on each press in ButtonActionListener.
	 */
	private int x = 0;

	private int y = 0;

	/**
	 * LOV type, cascaded or interdependent
	 */
	private int _type = -1;

	/**
	 * One panel per row, indexed like _mtextField, _mtreeBtn and _actualValue; it carries the
	 * attached property name that the lookups by name compare against, and it fires the change
	 * events.
	 */
	private JCombinedPanel[] _combinedPanel = null;

	/**
	 * Tree holding the list of values
	 */
	private JTree _inputLOVs;

	/**
	 * Names of the dependent properties
	 */
	private String[] _depProperties;

	/**
	 * Name of the attached property
	 */
	private String _propName = null;

	/**
	 * Constants definitions for DocumentListener
	 */
	private final String OLD_VALUE = "oldvalue";

	/**
	 * Document property key holding the row index as an Integer, read back by the shared
	 * listeners.
	 */
	private final String POSITION = "position";

	/**
	 * Document property key holding the row's property name, used in the invalid-value message.
	 */
	private final String NAME = "name";

	/**
	 * tree icon
	 */
	private static final String ICON_TREE = "com.solneno.gui.TreeLOV.iconTree";

	/**
	 * If Various is the value then greyed field of text
	 */

	boolean _isVariousListenersActive = false;

	/**
	 * Loaded once when the class initializes, so ServiceManagerHolder must already supply a
	 * service manager by then.
	 */
	private static final ResourceBundle _rb = ServiceManagerHolder.get()
			.getResourceBundle();

	/**
	 * Set while a field shows the "various" label, cleared on the first focus gain that restores
	 * the field, or through setVariousFlag.
	 */
	private boolean _isVarious = false;

	/**
	 * True from the focus gain that removes the "various" label until the next focus loss, so that
	 * leaving the field empty at that point puts the label back.
	 */
	private boolean _firsttimeEditingStarted = false;

	/**
	 * Fields that currently show the "various" label, mapped to their document; a key present in
	 * this map is what tells focusGained to clear the label.
	 */
	private HashMap<JTextField, Document> _oldDocuments = new HashMap<JTextField, Document>();

	/**
	 * Document listeners of the text fields
	 */
	private ArrayList<TextDocumentListener> _textDocListener = new ArrayList<TextDocumentListener>();

	/**
	 * Focus handlers per row, kept in the same order as _textDocListener so that both lists can be
	 * detached and reattached together by index.
	 */
	private ArrayList<FocusAdapter> _focusAdapter = new ArrayList<FocusAdapter>();

	private String _defaultText = null;

	private boolean _mfkProperty = false;

	/**
	 * Most recently shown tree popup; it is replaced on every button press or filtered search and
	 * hidden on focus loss.
	 */
	private JPopupMenu treePopUp = null;

	/**
	 * DataModel instance
	 */
	private DynamicLOVDataModel _model = null;

	/**
	 * Tree whose coordinates a mouse click is resolved against: the full _inputLOVs, or the
	 * filtered tree built in showPopup.
	 */
	private JTree _currentLOV = null;

	/**
	 * While true, the focus-loss handler and fireTextChanged do nothing; it is set during node
	 * clicks and while a filtered popup is built.
	 */
	private boolean _disableListener = false;

	public static final String MSG_INVALID_VALUE = "com.solneno.gui.DynamicLOVComboBox.InvalidValuePopUp.msgInvalidValue";

	final static String LABEL_VARIOUS = "com.solneno.gui.JProperty.lblVarious";

	public TreeLOV() {

		this(null, null, null, null);
	}

	public TreeLOV(JTree inputLOVs, DynamicLOVDataModel lovDataModel,
			String propName, String defaultValue) {

		this(inputLOVs, lovDataModel, null, propName, defaultValue);
	}

	public TreeLOV(JTree inputLOVs, DynamicLOVDataModel lovDataModel,
			String[] depProperties, String propName, String defaultValue) {

		// Defaults: property type 0, not editable, no maximum length, cascaded list.
		this(inputLOVs, lovDataModel, depProperties, propName, defaultValue,
				0, false, -1, PROP_CASCADED_LOV);
	}

	public TreeLOV(JTree inputLOVs, DynamicLOVDataModel lovDataModel,
			String[] depProperties, String propName, String defaultValue,
			int propType, boolean editable, int maxLength,
			int attachedSpecifier) {

		_defaultText = defaultValue;

		_propType = propType;
		_inputLOVs = inputLOVs;
		_currentLOV = inputLOVs;
		_model = lovDataModel;
		_depProperties = depProperties;
		_propName = propName;
		_editable = editable;
		_maxLength = maxLength;
		// Must run before buildPanel, because buildPanel may call setValue, and setTreeNodeValue
		// then depends on isCascadeLOV.
		setLOVPropertyType(attachedSpecifier);
		buildPanel();
	}

	/**
	 * buildPanel - creates a text field and a tree button for each property
	 * 
	 */
	public void buildPanel() {

		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();

		// Clicks on the full tree are handled by LOVMouseListener; filtered trees get their own
		// instance in showPopup.
		_inputLOVs.addMouseListener(new LOVMouseListener());

		// A single row for the attached property when there are no dependent properties, otherwise
		// one row per dependent property.
		_treeheight = ObjectUtil.isEmpty(_depProperties) ? 1 : _depProperties.length;

		_mtextField = new JTextField[_treeheight];
		_mtreeBtn = new JButton[_treeheight];
		_actualValue = new String[_treeheight];
		_combinedPanel = new JCombinedPanel[_treeheight];

		GridBagConstraints gbc = new GridBagConstraints();

		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		for (int i = 0; i < _treeheight; i++) {
			// The row's name is what getValue, setValue and getLocalizedValue match against.
			String name = ObjectUtil.isEmpty(_depProperties) ? _propName : _depProperties[i];

			_combinedPanel[i] = new JCombinedPanel(name, this);

			_combinedPanel[i].setLayout(new GridBagLayout());
			_mtextField[i] = new JTextField();
			_mtextField[i].setColumns(10);
			_mtextField[i].setEditable(true);
			_mtextField[i].setBackground(Color.WHITE);
			_actualValue[i] = null;

			gbc.gridx = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
			_combinedPanel[i].add(_mtextField[i], gbc);

			_mtreeBtn[i] = new JButton(GUIUtil.newImageIconFromResource(rb.getString(ICON_TREE)));
			_mtreeBtn[i].setMargin(new Insets(0, 0, 0, 0));
			_mtreeBtn[i].addActionListener(new ButtonActionListener());

			gbc.gridx = 1;
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			_combinedPanel[i].add(_mtreeBtn[i], gbc);

			// The three document properties let one shared handler find the row, the last
			// committed text (initially the empty field text) and the name for messages.
			_mtextField[i].getDocument().putProperty(POSITION, i);

			_mtextField[i].getDocument().putProperty(OLD_VALUE,
					_mtextField[i].getText());

			_mtextField[i].getDocument().putProperty(NAME, name);

			// Inserted at index i so that get(i) in the detach and reattach loops returns this
			// row's listener.
			_textDocListener.add(i, new TextDocumentListener());
			_mtextField[i].getDocument().addDocumentListener(_textDocListener.get(i));

			// Commits typed text on focus loss: fires only if the text differs from OLD_VALUE and
			// they are not both empty, so with old "A" and new "" it fires, and with old "" and
			// new "" it does not.
			FocusAdapter f = new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {

					if (!_disableListener){

						JTextField t = (JTextField) e.getComponent();
						// Resets to the full tree so that a later click is resolved against the
						// unfiltered list.
						_currentLOV = _inputLOVs;
						String newValue = t.getText();
						Object obj = t.getDocument().getProperty(OLD_VALUE);
						String oldValue = obj == null ? "" : obj.toString();
						if ((!ObjectUtil.isEmpty(newValue) || !ObjectUtil.isEmpty(oldValue)) &&
								!newValue.equals(oldValue)) {

							fireTextChanged(t.getDocument());
						}

						if (treePopUp != null) {

							treePopUp.setVisible(false);
						}
					}
				}
			};

			_focusAdapter.add(i, f);
			_mtextField[i].addFocusListener(_focusAdapter.get(i));  // On lose text focus

			_mtextField[i].addKeyListener(new KeyListener() {

				public void keyTyped(KeyEvent e) {
				}

				// Enter only moves focus on; the resulting focus loss does the actual commit.
				public void keyReleased(KeyEvent e) {

					// On release of Enter key pressed shift focus..
					if (e.getKeyCode() == KeyEvent.VK_ENTER){

						Object cmp = e.getSource();
						if (cmp instanceof JTextField){
							// If textfield, shift focus
							((JTextField)cmp).transferFocus();
						}
					}
				}

				public void keyPressed(KeyEvent e) {
				}
			});
		}

		// Displays the default value.
		if(!ObjectUtil.isEmpty(_defaultText)){
			
			// Only a row whose attached name equals _propName receives the default; with dependent
			// properties, that happens only if one of them carries that name.
			setValue(_propName, _defaultText);
		}
	}
	
	/**
	 * The new document replaces the old one, so it carries none of the POSITION, OLD_VALUE or NAME
	 * properties and none of the document listeners of the old one.
	 */
	private void setDocument(JTextField txtField) {

		if (txtField != null) {

			switch (_propType) {
			case 1:

				txtField.setDocument(new CharacterDocument());
				break;
			case 3:

				txtField.setDocument(new DoubleDocument());
				break;
			case 5:

				txtField.setDocument(new IntegerDocument());
				break;
			case 8:

				txtField.setDocument(new StringDocument(_maxLength));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns the row whose dependent property name matches, or null if none matches; with a
	 * single row it returns that row whatever name is passed.
	 */
	public JCombinedPanel getInterDependentComponent(String propName) {

		JCombinedPanel result = null;
		if (!ObjectUtil.isEmpty(_depProperties)) {

			for (int i = 0; i < _depProperties.length; i++) {

				if (_depProperties[i].equals(propName)) {

					result = _combinedPanel[i];
					break;
				}
			}
		} else {
			result = _combinedPanel[0];
		}

		return result;
	}

	/**
	 * getValue - get the actual value of the given property
	 * 
	 * @return Object
	 */
	public Object getValue(String propName) {
		// Returns the resolved actual value rather than the displayed text, from the first row
		// with a matching name; it is null if no row matches or the text never resolved to a node.
		Object result = null;
		for(int i=0; i< _combinedPanel.length; i++){

			if(_combinedPanel[i].getAttachedPropName().equals(propName)){

				result = _actualValue[i];
				break;
			}
		}
		return result;
	}

	/**
	 * All listeners come off first so that the programmatic setText calls neither open a filtered
	 * popup nor fire change events; only the first row with a matching name is updated.
	 */
	public void setValue(String propName, Object value) {

		for (int i = 0; i < _mtextField.length; i++) {

			_mtextField[i].getDocument().removeDocumentListener(_textDocListener.get(i));
			_mtextField[i].removeFocusListener(_focusAdapter.get(i));
		}
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

		for (int i = 0; i < _combinedPanel.length; i++){
			if ( ! _combinedPanel[i].getAttachedPropName().equals(propName)) {
				continue;
			}
			if (value != null) {

				// The "various" label is shown as text but leaves no actual value.
				if (rb.getString(LABEL_VARIOUS).equals(value.toString())) {

					_mtextField[i].setText(value.toString());
					_actualValue[i] = null;
				} else {

					// Resolves the value against the tree, so that a matching display or actual
					// value shows the node's display text.
					setTreeNodeValue(i, value.toString());
					// A real value ends the field's "various" display, so its next focus gain
					// keeps the value.
					if (_oldDocuments.remove(_mtextField[i]) != null) {
						_mtextField[i].setForeground(Color.black);
					}
				}
				// Raising the baseline to the new text keeps the next focus loss from reporting
				// this programmatic value as a user change.
				_mtextField[i].getDocument().putProperty(OLD_VALUE,
						_mtextField[i].getText());
				_mtextField[i].setCaretPosition(0);
			} else {

				// OLD_VALUE keeps its previous text here, so a later focus loss on the now empty
				// field compares "" with that text and can fire a change.
				_mtextField[i].setText(null);
				_actualValue[i] = null;
			}
			break;
		}
		for (int j = 0; j < _mtextField.length; j++) {

			_mtextField[j].getDocument().addDocumentListener(_textDocListener.get(j));
			_mtextField[j].addFocusListener(_focusAdapter.get(j));
		}
	}

	class ButtonActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			treePopUp = new JPopupMenu();
			JButton btn = (JButton) e.getSource();
			int height = _treeheight;
			int popUpWidth = 200;

			// Each pass overwrites the offsets and the width, so the last row decides them; for a
			// 150-pixel field the popup is 150 wide, starts 150 pixels left of the button and sits
			// just below it.
			for (int i = 0; i < height; i++) {
				x = 0 - _mtextField[i].getWidth();
				y = btn.getHeight();
				popUpWidth = _mtextField[i].getWidth();
			}

			JTree tree = _inputLOVs;
			_currentLOV = _inputLOVs;
			// The cast requires the tree to use a DefaultTreeCellRenderer; removing the icons
			// leaves plain text rows.
			DefaultTreeCellRenderer treeRenderer = (DefaultTreeCellRenderer) tree.getCellRenderer();
			treeRenderer.setLeafIcon(null);
			treeRenderer.setOpenIcon(null);
			treeRenderer.setClosedIcon(null);

			JScrollPane scrollPane = new JScrollPane(tree,
					ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			treePopUp.add(scrollPane);
			treePopUp.setMinimumSize(scrollPane.getMinimumSize());
			treePopUp.setPopupSize(new Dimension(popUpWidth, 200));
			treePopUp.show(btn, x, y);
		}
	}

	class LOVMouseListener extends MouseInputAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {

			// Blocks the focus and text handlers while the clicked node is written into every
			// field.
			_disableListener = true;
			for (int i = 0; i < _textDocListener.size(); i++) {

				_mtextField[i].getDocument().removeDocumentListener(_textDocListener.get(i));
				_mtextField[i].removeFocusListener(_focusAdapter.get(i));
			}

			TreePath pathInterdependentLov = _currentLOV.getPathForLocation(
					e.getX(), e.getY());

			if (pathInterdependentLov != null) {

				// Counts the root too: a path root → A → B gives a depth of 3.
				int depth = pathInterdependentLov.getPathCount();

				// Remember old compound values, else we don't know afterwards
				// whether we have potentially changed the compound values
				String[] oldValues = new String[_treeheight];
				for (int i = 0; i < _treeheight; i++){
					oldValues[i] = (String) _mtextField[i].getDocument().getProperty(OLD_VALUE);
					_mtextField[i].setText("");
					_actualValue[i] = null;
				}

				for (int i = 0; i < _combinedPanel.length; i++) {

					boolean isDescAttached = _combinedPanel[i]
							.isLOVDescAttached();

					// Used as an index into the clicked path: with depth 3, rows at levels 1 and 2
					// get A and B, and a row at level 3 stays empty.
					int propLevel = _combinedPanel[i].askOrderFromSpecifier();
					String text = "";
					String actualValue = null;

					Object selectedNode = pathInterdependentLov.getLastPathComponent();
					TreeModel treeModel = _currentLOV.getModel();
					boolean isLeaf = treeModel.getChildCount(selectedNode) <= 0;

					// For a cascaded LOV only a selected leaf is displayed,
					// regardless of its parent level
					if ((isCascadeLOV() && isLeaf)) {

						text = ((JListOfValuesTree.CreateDefaultMutableTreeNode) selectedNode).getDisplayValue(isDescAttached);
						actualValue = ((JListOfValuesTree.CreateDefaultMutableTreeNode) selectedNode).getActualValue(isDescAttached).toString();
					} else if (!isCascadeLOV() && (propLevel < depth)) {

						Object node = pathInterdependentLov.getPathComponent(propLevel);
						text = ((JListOfValuesTree.CreateDefaultMutableTreeNode) node).getDisplayValue(isDescAttached);
						actualValue = ((JListOfValuesTree.CreateDefaultMutableTreeNode) node).getActualValue(isDescAttached).toString();
					}

					// Falls back to the actual value when a node has no display text.
					if (ObjectUtil.isEmpty(text) && !ObjectUtil.isEmpty(actualValue)) {
						text = actualValue;
					}

					// Restoring the previous preferred size stops long text from widening the
					// field in its layout.
					Dimension prefSize = _mtextField[i].getPreferredSize();
					_mtextField[i].setText(text);
					_mtextField[i].setPreferredSize(prefSize);
					_actualValue[i] = actualValue;
					treePopUp.setVisible(false);
					_mtextField[i].setCaretPosition(0);

					// Set tooltip text of each value
					setToolTipText(_mtextField[i]);

					// OLD_VALUE starts as the empty field text and is only ever set to text, so
					// the comparison has a non-null baseline.
					if (!oldValues[i].equals(text)) {

						_isVariousListenersActive = false;
						// A picked value ends the field's "various" display, so its next focus
						// gain keeps the value.
						if (_oldDocuments.remove(_mtextField[i]) != null) {
							_mtextField[i].setForeground(Color.black);
						}
						if (_mfkProperty) {

							_combinedPanel[i].firePropertyChange("mfkPropValueChanged",
									oldValues[i], text);

						} else {
							_combinedPanel[i].firePropertyChange("propValueChanged",
									oldValues[i], text);
						}
						_mtextField[i].getDocument().putProperty(OLD_VALUE,
								_mtextField[i].getText());
					}
				}
			}

			// The selection is cleared whether or not a node was hit.
			_currentLOV.clearSelection();

			// Reattached only after every row is written, so none of these writes triggered a
			// popup or a commit.
			for (int i = 0; i < _textDocListener.size(); i++) {

				_mtextField[i].getDocument().addDocumentListener(_textDocListener.get(i));
				_mtextField[i].addFocusListener(_focusAdapter.get(i));
			}
			_disableListener = false;
		}
	}

	/**
	 * Sets the field at the given index to the tree node whose actual or
	 * display value matches the given value
	 */
	public void setTreeNodeValue(int index, String value) {

		// Editable rows keep the raw value if nothing in the tree matches; non-editable rows start
		// empty and stay empty on no match.
		if (_editable) {

			_mtextField[index].setText(value.toString());
			_actualValue[index] = value.toString();
		} else {

			_mtextField[index].setText(null);
			_actualValue[index] = null;
		}

		// Explore the loaded tree for correct handling of a given display or
		// actual value
		TreeModel treeModel = _inputLOVs.getModel();
		// Breadth-first order means the shallowest matching node wins, and the root itself is
		// skipped.
		JListOfValuesTree.CreateDefaultMutableTreeNode rootNode = (JListOfValuesTree.CreateDefaultMutableTreeNode) treeModel.getRoot();
		Enumeration<DefaultMutableTreeNode> en = (Enumeration) rootNode.breadthFirstEnumeration();
		JCombinedPanel nodeToBeProcessed = _combinedPanel[index];

		boolean isDescAttached = nodeToBeProcessed.isLOVDescAttached();
		int widgetLevel = nodeToBeProcessed.askOrderFromSpecifier();

		while (en.hasMoreElements()) {

			DefaultMutableTreeNode node = en.nextElement();

			if (node == rootNode) {
				continue;
			}

			TreeNode[] path = node.getPath();
			boolean isLeaf = node.isLeaf();
			// The depth below the root: children of the root are level 1, which is compared
			// against the row's order in the interdependent case.
			int nodelevel = path.length - 1;
			JListOfValuesTree.CreateDefaultMutableTreeNode childNode = (JListOfValuesTree.CreateDefaultMutableTreeNode) path[nodelevel];
			// A cascaded lov matches leaf nodes only;
			// the interdependent case must match the level of the field
			boolean found = false;
			if ((isCascadeLOV() && isLeaf) ||
					(!isCascadeLOV() && widgetLevel == nodelevel)) {

				found = true;
			}
			if (!found){
				continue;
			}

			String actualValue = childNode.getActualValue(isDescAttached).toString();
			String displayValue = childNode.getDisplayValue(isDescAttached);

			// The match ignores case against either the actual or the display value, so "abc"
			// selects a node whose actual value is "ABC", and the field then shows that node's
			// display text.
			if ((value.equalsIgnoreCase(actualValue) ||
					(value.equalsIgnoreCase(displayValue)))) {
				_actualValue[index] = actualValue;
				if (ObjectUtil.isEmpty(displayValue) && !ObjectUtil.isEmpty(actualValue)) {
					displayValue = actualValue;
				}
				_mtextField[index].setText(displayValue);
				break;
			}
		}
	}

	// Handle change in text widget
	private class TextDocumentListener implements DocumentListener {

		/**
		 * Expanding rows adds new rows below them, so the method calls itself again until the row
		 * count stops growing and every level is open.
		 */
		public void expandAll(JTree tree) {

			int count = tree.getRowCount();

			for (int i = 0; i < count; i++) {

				tree.expandRow(i);
			}

			int newCount = tree.getRowCount();

			if (newCount > count) {
				expandAll(tree);
			}
		}
		
		/**
		 * Queries the model with the field's full text; a non-empty result becomes a new, fully
		 * expanded tree shown under the field and used for click resolution, and an empty result
		 * shows the invalid-value popup for non-empty text in non-editable mode.
		 */
		private void showPopup(String text, DocumentEvent e) {

			 _disableListener = true;
			
			if (_model != null){
				
				// The document's POSITION gives the row under which the popup is anchored.
				int i = (Integer) e.getDocument().getProperty(POSITION);
				TreeLOVData tld = _model.getNextLOVValuesAsTreeLOVData(text);
				if(!tld.isEmpty()){

					Object root = tld._rootNode;
					HashMap parentChildMap =(HashMap)tld._parentChildMap;
					HashMap childValueMap =(HashMap)tld._childValueMap;

					//Create defaultMutableTreenode
					JTree tree = new JListOfValuesTree(root,parentChildMap,childValueMap);
					_currentLOV = tree;

					tree.addMouseListener(new LOVMouseListener());

					//Expand tree
					expandAll(tree);

					DefaultTreeCellRenderer treeRenderer = (DefaultTreeCellRenderer) tree.getCellRenderer();
					treeRenderer.setLeafIcon(null);
					treeRenderer.setOpenIcon(null);
					treeRenderer.setClosedIcon(null);

					JScrollPane scrollPane = new JScrollPane(tree,
							ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
							ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

					scrollPane.setBorder(BorderFactory.createEmptyBorder());

					treePopUp = new JPopupMenu();
					// Non-focusable so that the text field keeps keyboard focus while the user
					// goes on typing.
					treePopUp.setFocusable(false);
					treePopUp.add(scrollPane);
					treePopUp.setMinimumSize(scrollPane.getMinimumSize());
					// Matches the field's width and uses a fixed height of 200 pixels.
					treePopUp.setPopupSize(new Dimension(_mtextField[i].getWidth(),200));

					int xPopup = 0;
					int yPopup = _mtextField[i].getHeight();

					treePopUp.show(_mtextField[i], xPopup, yPopup);
				}
				else{
					// Popup msg box
					if (!ObjectUtil.isEmpty(text) && !_editable){
						
						Document d = e.getDocument();
						showInvalidPopup(text, (String)d.getProperty(NAME), _mtextField[i]);
					}
				}
			}
			_disableListener = false;
		}
		
		/**
		 * Both inserts and removals rerun the search with the whole current text, not just the
		 * changed part.
		 */
		public void insertUpdate(DocumentEvent e) {

			Document d = e.getDocument();
			try {
				String text = d.getText(0, d.getLength());
				showPopup(text, e);

			} catch (BadLocationException ex) {
				LogHolder.log(Log.ERROR, ex);
			}
		}

		public void removeUpdate(DocumentEvent e) {

			Document d = e.getDocument();
			try {
				String text = d.getText(0, d.getLength());
				showPopup(text, e);

			} catch (BadLocationException ex) {
				LogHolder.log(Log.ERROR, ex);
			}
		}

		/**
		 * Attribute-only changes go straight to the commit path instead of a search.
		 */
		public void changedUpdate(DocumentEvent e) {

			fireTextChanged(e.getDocument());
		}
	}

	/**
	 * Commits a text change: it resolves the text against the tree and reports the old baseline
	 * against the resulting text. In non-editable mode, unmatched text such as "xyz" is cleared by
	 * setTreeNodeValue, so the event goes from the baseline to "".
	 */
	private void fireTextChanged(Document doc) {
		
		if (_disableListener){
			return;
		}

		String oldValue = doc.getProperty(OLD_VALUE).toString();
		int i = (Integer) doc.getProperty(POSITION);
		String newValue = _mtextField[i].getText();

		if (!oldValue.equals(newValue)) {

			// Set next clean value for next check...
			setTreeNodeValue(i, newValue);		
			// Read again because setTreeNodeValue may have replaced the typed text with a node's
			// display text or cleared it.
			newValue = _mtextField[i].getText();
			
			// Verify again after treating. No Popup for empty new value.
			String valueOnTextField = _mtextField[i].getText();
			if (!ObjectUtil.isEmpty(newValue) && ObjectUtil.isEmpty(valueOnTextField) && !_editable){
							
				String name = (String)_mtextField[i].getDocument().getProperty(NAME);
				showInvalidPopup(newValue, name, _mtextField[i]);
				newValue = "";
			}

			// Only the plain branch advances OLD_VALUE; in the "mfkPropValueChanged" branch the
			// baseline stays as it was.
			if (!_mfkProperty) {
				_combinedPanel[i].firePropertyChange("propValueChanged", oldValue, newValue);
				doc.putProperty(OLD_VALUE, newValue);
			} else {
				_combinedPanel[i].firePropertyChange("mfkPropValueChanged", oldValue, newValue);
			}
		}
	}
	
	/**
	 * Builds the message by filling three placeholders in the bundle text with the rejected value,
	 * the property name and the model's property type, and shows it as a non-focusable label under
	 * the component; this needs a non-null _model.
	 */
	private void showInvalidPopup(String invalidValue, String propName, Component c){

		JPopupMenu p = new JPopupMenu();
		p.setFocusable(false);
		JLabel jLabel = new JLabel();
		String errText = ServiceManagerHolder.get().getResourceBundle().getString(MSG_INVALID_VALUE);
		errText = StringUtil.replace(errText, new String[]{invalidValue, propName, PropertyType.getPropertyType(_model.getPropertyType()).toString()});
		jLabel.setText(errText);
		jLabel.setBorder(BorderFactory.createEmptyBorder());
		jLabel.setOpaque(true);
		jLabel.setBackground(Color.WHITE);
		p.setOpaque(true);
		p.setBackground(Color.WHITE);
		p.add(jLabel);
		p.show(c, 0, c.getHeight());
	}

	/**
	 * To identify at which position- in the array of properties - and which
	 * textfield has received the focus..?
	 */
	private class TextFocusListener implements FocusListener {

		/**
		 * Nothing happens on focus gain; only focus loss commits.
		 */
		public void focusGained(FocusEvent fe) {
		}

		public void focusLost(FocusEvent fe) {

			fireChanged(fe);
		}

		/**
		 * Commits raw text as the actual value on a permanent focus loss, skipping temporary
		 * losses, unchanged text and the two shifts between the "various" label and empty text,
		 * since neither of those is a real edit.
		 */
		private void fireChanged(FocusEvent fe) {

			JTextField prop = (JTextField) fe.getSource();
			Document doc = prop.getDocument();
			String oldValue = doc.getProperty(OLD_VALUE).toString();
			int i = (Integer) doc.getProperty(POSITION);
			String newValue = _mtextField[i].getText();


			boolean isNewValueEmpty = ObjectUtil.isEmpty(newValue) && oldValue != null && oldValue.equals(_rb.getString(LABEL_VARIOUS));
			boolean isOldValueEmpty = ObjectUtil.isEmpty(oldValue) && newValue.equals(_rb.getString(LABEL_VARIOUS));

			if (fe.isTemporary() || isNewValueEmpty || isOldValueEmpty || newValue.equals(oldValue)) {
				return;
			}
			_actualValue[i] = newValue;

			// Lets a later setVarious call show the label again after a committed edit.
			_isVariousListenersActive = false;

			_combinedPanel[i].firePropertyChange("mfkPropValueChanged", oldValue, newValue);
			doc.putProperty(OLD_VALUE, _mtextField[i].getText());
		}
	}

	/**
	 * Sets the "various" label in all the fields, only once
	 */
	public void setVarious() {

		// The guard limits setVarious to one run until a commit resets the flag; each later run on
		// an editable field adds another focus adapter.
		if (!_isVariousListenersActive) {

			_isVariousListenersActive = true;
			for (int i = 0; i < _treeheight; i++) {

				setVariousLabel(_mtextField[i]);

				if (_editable) {
					setVariousListeners(_mtextField[i]);
				}
			}
		}
	}

	/**
	 * enable or disable interdependent lov
	 */
	// disable both on tree button and textField
	public void setEnabled(boolean bEnabled) {

		// Disable all the widgets
		for (int i=0; i< _treeheight; i++){

			// Text fields and buttons are switched together, so a disabled row can neither be
			// typed in nor opened.
			_mtextField[i].setEnabled(bEnabled);
			_mtreeBtn[i].setEnabled(bEnabled);
		}
	}

	/**
	 * Sets "various" as value in the property field, greyed, and keeps the
	 * old document of the field
	 */
	private void setVariousLabel(JTextField txtField) {

		// Listeners are detached so that writing the label neither opens a search popup nor fires
		// a change.
		for (int i = 0; i < _textDocListener.size(); i++) {

			_mtextField[i].getDocument().removeDocumentListener(
					_textDocListener.get(i));
			_mtextField[i].removeFocusListener(_focusAdapter.get(i));
		}

		if (txtField != null) {

			// Storing the document marks the field as showing the label; focusGained later takes
			// it out of the map to restore the field.
			_oldDocuments.put(txtField, txtField.getDocument());
			txtField.setForeground(txtField.getDisabledTextColor());
			txtField.setText(_rb.getString(LABEL_VARIOUS));
			_isVarious = true;
			// Setting the baseline to the label means that a focus loss without any edit compares
			// equal and fires nothing.
			txtField.getDocument().putProperty(OLD_VALUE, _rb.getString(LABEL_VARIOUS));
		}

		for (int i = 0; i < _textDocListener.size(); i++) {

			_mtextField[i].getDocument().addDocumentListener(_textDocListener.get(i));
			_mtextField[i].addFocusListener(_focusAdapter.get(i));
		}
	}

	/**
	 * Listeners if property is editable and the user starts editing the
	 * greyed textfield
	 */
	private void setVariousListeners(JTextField txtField) {

		if (txtField != null) {

			txtField.addFocusListener(new FocusAdapter() {

				@Override
				public void focusLost(FocusEvent fe) {

					JTextField txtField = (JTextField) fe.getSource();

					// Puts the label back only if the user entered a field restored from "various"
					// and left it empty.
					if (ObjectUtil.isEmpty(txtField.getText()) && _firsttimeEditingStarted) {

						setVariousLabel(txtField);
					}
					_firsttimeEditingStarted = false;
				}

				@Override
				public void focusGained(FocusEvent e) {

					JTextField txtField = (JTextField) e.getSource();
					// Fields not in the map return here, so ordinary focus gains keep their text.
					Document doc = _oldDocuments.remove(txtField);
					if (doc == null) {
						return;
					}
					txtField.setForeground(Color.black);
					_isVarious = false;
					txtField.setText("");

					// Each first focus gain after the label is set adds another TextFocusListener
					// and KeyEventListener to the field.
					txtField.setDocument(doc);

					txtField.addFocusListener(new TextFocusListener());
					txtField.addKeyListener(new KeyEventListener());

					_firsttimeEditingStarted = true;
				}
			});
		}
	}

	/**
	 * Returns true for type 0 and false for type 2 or any other value; the constructor always sets
	 * 0 or 2 through the mask.
	 */
	private boolean isCascadeLOV() {

		boolean result = false;

		if (_type == PROP_CASCADED_LOV) {

			result = true;
		} else if (_type == PROP_INTERDEPENDENT_LOV) {

			result = false;
		}

		return result;
	}

	/**
	 * Only the first call has an effect, because _type starts at -1 and never returns to it;
	 * specifiers 0 and 1 give a cascaded list, 2 and 3 an interdependent one.
	 */
	private void setLOVPropertyType(int attachedSpecifier) {

		if (_type == -1) {
			_type = attachedSpecifier & PROP_INTERDEPENDENT_LOV;
		}
	}

	/**
	 * Sets the editable flag
	 * 
	 **/
	public void setEditable(boolean editable) {

		// Changes only the flag; it takes effect on later tree matching, searches and setVarious
		// calls, not on the current text.
		_editable = editable;
	}

	public boolean getEditable() {

		return _editable;
	}

	/**
	 * Adds nothing unless setMFKProperty(true) was called first; each call adds another focus and
	 * key listener pair to every field.
	 */
	public void addMultiFieldKeyPropListener() {

		for (int i = 0; i < _mtextField.length; i++) {

			if (_mfkProperty) {

				_mtextField[i].addFocusListener(new TextFocusListener());
				_mtextField[i].addKeyListener(new KeyEventListener());
			}
		}
	}

	public void setMFKProperty(boolean mfkProperty) {

		_mfkProperty = mfkProperty;
	}

	private class KeyEventListener implements KeyListener {

		public void keyTyped(KeyEvent e) {
			// Do nothing
		}

		public void keyPressed(KeyEvent e) {

			fireChanged(e);
		}

		public void keyReleased(KeyEvent e) {
			// Do nothing
		}

		/**
		 * Enter commits in the same way as TextFocusListener: it skips unchanged text and the
		 * shifts between the "various" label and empty text, then stores the raw text, fires
		 * "mfkPropValueChanged" and advances the baseline.
		 */
		private void fireChanged(KeyEvent ke) {

			if (ke.getKeyCode() == KeyEvent.VK_ENTER) {

				JTextField prop = (JTextField) ke.getSource();
				Document doc = prop.getDocument();
				String oldValue = doc.getProperty(OLD_VALUE).toString();
				int i = (Integer) doc.getProperty(POSITION);
				String newValue = _mtextField[i].getText();

				String lblVarious = _rb.getString(LABEL_VARIOUS);
				boolean emptyNewValue = ObjectUtil.isEmpty(newValue) && oldValue != null && oldValue.equals(lblVarious);
				boolean emptyOldValue = ObjectUtil.isEmpty(oldValue) && newValue.equals(lblVarious);
				if (!emptyNewValue && !emptyOldValue && !newValue.equals(oldValue)) {

					_actualValue[i] = newValue;

					_isVariousListenersActive = false;

					_combinedPanel[i].firePropertyChange("mfkPropValueChanged", oldValue, newValue);
					doc.putProperty(OLD_VALUE, _mtextField[i].getText());
				}
			}

		}
	}

	/**
	 * Display the entire text value as tooltip; no tooltip for an empty
	 * text
	 */
	public void setToolTipText(JTextField textField) {

		// An empty text becomes null so that no empty tooltip is shown.
		String text = textField.getText();
		if (ObjectUtil.isEmpty(text)) {
			text = null;
		}
		textField.setToolTipText(text);
	}

	/**
	 * Sets the various flag to a value
	 */
	public void setVariousFlag(boolean value) {

		_isVarious = value;
	}

	/**
	 * Returns the displayed text of the first row with a matching name, falling back to its actual
	 * value when the field is empty; it is null if no row matches.
	 */
	public Object getLocalizedValue(String propName){

		Object result = null;
		for(int i=0; i< _combinedPanel.length; i++){

			if(!_combinedPanel[i].getAttachedPropName().equals(propName)) {
				continue;
			}
			result = _mtextField[i].getText();
			if (ObjectUtil.isEmpty(result)){

				result = _actualValue[i];
			}
			break;
		}
		return result;
	}
}
