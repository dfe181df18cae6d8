package com.solneno.gui.stredit;

import com.solneno.gui.TableCellEditorDialog;
import com.solneno.util.stredit.CharacterPatternComponent;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * A dialog for editing a character pattern component. It's a standard dialog that delegates
 * all the work to the CharacterPatternComponent delegate.
 */
public class CharacterPatternEditor extends TableCellEditorDialog {
	/** Resource bundle key for message shown when input is not a non-negative integer */
	private static final String MSG_NEGATIVE_INTEGER = 
		"com.solneno.gui.stredit.CharacterPatternEditor.msgNegativeInt";
	/** Resource bundle key for message shown when input is not an integer of any kind */
	private static final String MSG_NOT_AN_INTEGER = 
		"com.solneno.gui.stredit.CharacterPatternEditor.msgNotAnInt";
	/**
	 * Created once by createDialog from the constructor; the label accessors below dereference
	 * these fields, so none may be called before construction finishes.
	 */
	private TitledBorder _charactersBorder = null;
	private JRadioButton _allBtn = null;
	private JRadioButton _charactersBtn = null;
	private JTextField _charactersFld = null;
	private JCheckBox _digitsBtn = null;
	private JCheckBox _whitespaceBtn = null;
	private JCheckBox _negatedBtn = null;
	private TitledBorder _repeatBorder = null;
	private JRadioButton _oneBtn = null;
	private JRadioButton _nBtn = null;
	private JRadioButton _zeroPlusBtn = null;
	private JRadioButton _onePlusBtn = null;
	private JRadioButton _nPlusBtn = null;
	private JTextField _nFld = null;
	private JTextField _nPlusFld = null;
	/**
	 * Create the editor
	 */
	public CharacterPatternEditor() {
		super();
		// Modal so that activate's call to super.activate() blocks until the user closes the
		// dialog, letting the caller read the status straight afterwards.
		setModal(true);
		createDialog();
	}
	/**
	 * Typing into or focusing a count or character field selects its radio button, so the value
	 * entered is the one okAction reads. Pressing Enter in the field also submits the dialog.
	 */
	private void addTextFieldActions(final JRadioButton r, JTextField t) {
		t.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) { r.setSelected(true); }
			public void focusLost(FocusEvent e) {}
		});
		t.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				r.setSelected(true);
				okAction();
			}
		});
	}
	private JPanel newCharacterPanel() {
		JPanel p = new JPanel(new GridBagLayout());
		_charactersBorder = new TitledBorder("Which Characters to Match?");
		p.setBorder(_charactersBorder);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		int row = 0;
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		_allBtn = new JRadioButton("Any Character");
		p.add(_allBtn, gbc);
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		_charactersBtn = new JRadioButton("Character in:");
		p.add(_charactersBtn, gbc);
		_charactersFld = new JTextField();
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		p.add(_charactersFld, gbc);
		gbc.gridx = 1;
		gbc.gridy = row++;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		_digitsBtn = new JCheckBox("Any Digit");
		p.add(_digitsBtn, gbc);
		gbc.gridx = 1;
		gbc.gridy = row++;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		_whitespaceBtn = new JCheckBox("Any Space Character");
		p.add(_whitespaceBtn, gbc);
		gbc.gridx = 1;
		gbc.gridy = row++;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		_negatedBtn = new JCheckBox("Any Character Except Above");
		p.add(_negatedBtn, gbc);
		ButtonGroup grp = new ButtonGroup();
		grp.add(_allBtn);
		grp.add(_charactersBtn);
		// Ticking digits, whitespace or negate only has meaning for an explicit set, so any of
		// them switches the choice away from "Any Character".
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) { _charactersBtn.setSelected(true); }
		};
		_digitsBtn.addActionListener(al);
		_whitespaceBtn.addActionListener(al);
		_negatedBtn.addActionListener(al);
		addTextFieldActions(_charactersBtn, _charactersFld);
		// Default choice until activate loads a model; activate overrides it.
		_allBtn.setSelected(true);
		return p;
	}
	private JPanel newRepeatPanel() {
		JPanel p = new JPanel(new GridBagLayout());
		_repeatBorder = new TitledBorder("How Many to Match?");
		p.setBorder(_repeatBorder);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		int row = 0;
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		_oneBtn = new JRadioButton("Exactly One");
		p.add(_oneBtn, gbc);
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		_nBtn = new JRadioButton("Exactly:");
		p.add(_nBtn, gbc);
		_nFld = new JTextField(5);
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		p.add(_nFld, gbc);
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		_zeroPlusBtn = new JRadioButton("Zero or More");
		p.add(_zeroPlusBtn, gbc);
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		_onePlusBtn = new JRadioButton("One or More");
		p.add(_onePlusBtn, gbc);
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		_nPlusBtn = new JRadioButton("At Least:");
		p.add(_nPlusBtn, gbc);
		_nPlusFld = new JTextField(5);
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		p.add(_nPlusFld, gbc);
		ButtonGroup grp = new ButtonGroup();
		grp.add(_oneBtn);
		grp.add(_nBtn);
		grp.add(_zeroPlusBtn);
		grp.add(_onePlusBtn);
		grp.add(_nPlusBtn);
		addTextFieldActions(_nBtn, _nFld);
		addTextFieldActions(_nPlusBtn, _nPlusFld);
		// Default repeat is exactly one, which stores operator 0.
		_oneBtn.setSelected(true);
		return p;
	}
	private void createDialog() {
		setSize(400, 430);
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		int row = 0;
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		cp.add(newCharacterPanel(), gbc);
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		cp.add(newRepeatPanel(), gbc);
		// The panels must be built before this point, since both panel builders assign the fields
		// that every other method uses.
		addStandardButtons("OK", "Cancel");
	}
	/**
	 * Get the border label
	 * @return the label
	 */
	public String getCharsPanelLabel() {
		return _charactersBorder.getTitle();
	}
	/**
	 * Set the dialog's border label
	 * @param label the label
	 */
	public void setCharsPanelLabel(String label) {
		_charactersBorder.setTitle(label);
	}
	/**
	 * Get the label on the radio button which allows matching all possible characters
	 * @return the label
	 */
	public String getAllCharsLabel() {
		return _allBtn.getText();
	}
	/**
	 * Set the label on the radio button which allows matching all possible characters
	 * @param label the label
	 */
	public void setAllCharsLabel(String label) {
		_allBtn.setText(label);
	}
	/**
	 * Get the label on the radio button which allows entering a set of literal characters 
	 * to be matched.
	 * @return the label
	 */
	public String getLiteralCharsLabel() {
		return _charactersBtn.getText();
	}
	/**
	 * Set the label on the radio button which allows entering a set of literal characters 
	 * to be matched.
	 * @param label the label
	 */
	public void setLiteralCharsLabel(String label) {
		_charactersBtn.setText(label);
	}
	/**
	 * Get the label for the checkbox that allows matching all digits
	 * @return the label
	 */
	public String getDigitCharsLabel() {
		return _digitsBtn.getText();
	}
	/**
	 * Set the label for the checkbox that allows matching all digits
	 * @param label the label
	 */
	public void setDigitCharsLabel(String label) {
		_digitsBtn.setText(label);
	}
	/**
	 * Get the label for the checkbox that allows matching any whitespace character.
	 * @return the label
	 */
	public String getWhitespaceCharsLabel() {
		return _whitespaceBtn.getText();
	}
	/**
	 * Set the label for the checkbox that allows matching any whitespace character.
	 * @param label the label
	 */
	public void setWhitespaceCharsLabel(String label) {
		_whitespaceBtn.setText(label);
	}
	/**
	 * Get the label for the checkbox that allows negating the rest of the character selection.
	 * @return the label
	 */
	public String getNegateCharsLabel() {
		return _negatedBtn.getText();
	}
	/**
	 * Set the label for the checkbox that allows negating the rest of the character selection.
	 * @param label the label
	 */
	public void setNegateCharsLabel(String label) {
		_negatedBtn.setText(label);
	}
	/**
	 * Get the label for the repeat panel
	 * @return the label
	 */
	public String getRepeatPanelLabel() {
		return _repeatBorder.getTitle();
	}
	/**
	 * Set the label for the repeat panel
	 * @param label the label
	 */
	public void setRepeatPanelLabel(String label) {
		_repeatBorder.setTitle(label);
	}
	/**
	 * Get the label for the exactly-once choice
	 * @return the label
	 */
	public String getRepeatOnceLabel() {
		return _oneBtn.getText();
	}
	/**
	 * Set the label for the exactly-once choice
	 * @param label the label
	 */
	public void setRepeatOnceLabel(String label) {
		_oneBtn.setText(label);
	}
	/**
	 * Get the label for the repeat N times choice
	 * @return the label
	 */
	public String getRepeatNLabel() {
		return _nBtn.getText();
	}
	/**
	 * Set the label for the repeat N times choice
	 * @param label the label
	 */
	public void setRepeatNLabel(String label) {
		_nBtn.setText(label);
	}
	/**
	 * Get the label for the repeat 0+ times choice
	 * @return the label
	 */
	public String getRepeatZeroPlusLabel() {
		return _zeroPlusBtn.getText();
	}
	/**
	 * Set the label for the repeat 0+ times choice
	 * @param label the label
	 */
	public void setRepeatZeroPlusLabel(String label) {
		_zeroPlusBtn.setText(label);
	}
	/**
	 * Get the label for the repeat 1+ times choice
	 * @return the label
	 */
	public String getRepeatOnePlusLabel() {
		return _onePlusBtn.getText();
	}
	/**
	 * Set the label for the repeat 1+ times choice
	 * @param label the label
	 */
	public void setRepeatOnePlusLabel(String label) {
		_onePlusBtn.setText(label);
	}
	/**
	 * Get the label for the repeat at least N times choice
	 * @return the label
	 */
	public String getRepeatNPlusLabel() {
		return _nPlusBtn.getText();
	}
	/**
	 * Set the label for the repeat at least N times choice
	 * @param label the label
	 */
	public void setRepeatNPlusLabel(String label) {
		_nPlusBtn.setText(label);
	}

	/**
	 * Overridden to load the model before it is shown
	 * @return true if not cancelled
	 * @throws InterruptedException in case the display runnable is interrupted
	 * @throws InvocationTargetException in case any exception is thrown loading the model
	 */
	public boolean activate() throws InterruptedException, InvocationTargetException {
		// The form is loaded only on the event dispatch thread. Off that thread the fields keep
		// whatever they last held, and only super.activate() runs.
		if (SwingUtilities.isEventDispatchThread()) {
			CharacterPatternComponentUI comp = (CharacterPatternComponentUI) getCellEditorValue();
			// A null cell value or delegate returns false without showing the dialog, the same
			// result as a cancel.
			if (comp == null) return false;
			String title = comp.getDisplayReferenceName();
			setTitle(title == null ? "" : title);
			CharacterPatternComponent delegate = comp.getDelegate();
			if (delegate == null) return false;
			String str = delegate.getCharacters();
			_charactersFld.setText(str == null ? "" : str);
			_digitsBtn.setSelected(delegate.isDigits());
			_whitespaceBtn.setSelected(delegate.isWhitespace());
			// "All" overrides negation, so negate is cleared here to match what okAction stores
			// when "All" is selected.
			if (delegate.isAll()) {
				_negatedBtn.setSelected(false);
				_allBtn.setSelected(true);
			} else {
				_negatedBtn.setSelected(delegate.isNegated());
				_charactersBtn.setSelected(true);
			}
			// The result is discarded; the count is read again only for operators 3 and 4.
			delegate.getRepeatCount();
			int n = 0, nPlus = 0;
			// 1 = one or more, 2 = zero or more, 3 = exactly N, 4 = at least N, else exactly one
			switch (delegate.getRepeatOperator()) {
				case 1 :
					_onePlusBtn.setSelected(true);
					break;
				case 2 :
					_zeroPlusBtn.setSelected(true);
					break;
				case 3 :
					_nBtn.setSelected(true);
					n = delegate.getRepeatCount();
					break;
				case 4 :
					_nPlusBtn.setSelected(true);
					nPlus = delegate.getRepeatCount();
					break;
				default :
					_oneBtn.setSelected(true);
					break;
			}
			// A count of zero or less shows as an empty field. Empty is accepted by validation and
			// stored back as 0.
			_nFld.setText(n > 0 ? String.valueOf(n) : "");
			_nPlusFld.setText(nPlus > 0 ? String.valueOf(nPlus) : "");
		}
		return super.activate();
	}
	/**
	 * Validate a numeric field.
	 * @param name the name of the field, to be used in the error text
	 * @param value the field's value
	 * @return true of the value is a non-negative integer or empty, false otherwise
	 */
	protected boolean validateNumberField(String name, String value) {
		boolean result = true;
		if (value != null) {
			value = value.trim();
			if (value.length() > 0) {
				try {
					// Text that overflows int, such as "99999999999", throws NumberFormatException
					// and is reported as not an integer.
					int n = Integer.parseInt(value);
					if (n < 0) {
						String fmt = "{0} must be a non-negative integer or empty";
						Object[] args = { name };
						error(format(MSG_NEGATIVE_INTEGER, fmt, args));
						result = false;
					}
				} catch (NumberFormatException e) {
					String fmt = "{0} must be a non-negative integer or empty";
					Object[] args = { name };
					error(format(MSG_NOT_AN_INTEGER, fmt, args));
					result = false;
				}
			}
		}
		return result;
	}
	/**
	 * Overridden to validate the model.
	 * @return true if validated, false otherwise
	 */
	public boolean validateModel() {
		// Only the count field belonging to the selected repeat choice is checked. Bad text in the
		// other field is ignored and never parsed.
		boolean result = true;
		if (_nBtn.isSelected()) {
			result = validateNumberField(_nBtn.getText(), _nFld.getText());
		} else if (_nPlusBtn.isSelected()) {
			result = validateNumberField(_nPlusBtn.getText(), _nPlusFld.getText());
		}
		return result;
	}
	/**
	 * Overridden to store the changes
	 */
	protected void okAction() {
		// The superclass decides the status, presumably after validateModel. Values are copied to
		// the delegate only if getStatus() is true, so parseInt below only sees text that has
		// already been validated.
		super.okAction();
		if (getStatus()) {
			CharacterPatternComponent delegate = getDelegate();
			if (delegate == null) return;
			// Characters, digits and whitespace are stored even when "All" is selected, so they
			// come back if the user later switches to an explicit set.
			delegate.setCharacters(_charactersFld.getText());
			delegate.setAll(_allBtn.isSelected());
			delegate.setDigits(_digitsBtn.isSelected());
			delegate.setWhitespace(_whitespaceBtn.isSelected());
			if (_allBtn.isSelected())
				delegate.setNegated(false);
			else
				delegate.setNegated(_negatedBtn.isSelected());
			// The operator codes must match the switch in activate and in the renderer: 0 exactly
			// one, 1 one or more, 2 zero or more, 3 exactly N, 4 at least N.
			int op = 0, n = 0;
			if (_oneBtn.isSelected()) {
				op = 0;
			} else if (_nBtn.isSelected()) {
				op = 3;
				String str = _nFld.getText();
				if (str != null) {
					str = str.trim();
					if (str.length() > 0) n = Integer.parseInt(str);
				}
			} else if (_zeroPlusBtn.isSelected()) {
				op = 2;
			} else if (_onePlusBtn.isSelected()) {
				op = 1;
			} else if (_nPlusBtn.isSelected()) {
				op = 4;
				String str = _nPlusFld.getText();
				if (str != null) {
					str = str.trim();
					if (str.length() > 0) n = Integer.parseInt(str);
				}
			}
			// Operators without a count store n = 0.
			delegate.setRepeatOperator(op);
			delegate.setRepeatCount(n);
		}
	}
	/**
	 * Get the delegate being edited.
	 * @return the delegate
	 */
	private CharacterPatternComponent getDelegate() {
		CharacterPatternComponent result = null;
		CharacterPatternComponentUI comp = (CharacterPatternComponentUI) getCellEditorValue();
		if (comp != null) result = comp.getDelegate();
		return result;
	}
	/**
	 * Relay the error request to the CharacterPatternComponentUI being edited.
	 * @param msg the message
	 */
	protected void error(String msg) {
		CharacterPatternComponentUI comp = (CharacterPatternComponentUI) getCellEditorValue();
		if (comp != null) comp.error(msg);
	}
	/**
	 * Relay the format request to the CharacterPatternComponentUI being edited.
	 * @param msgKey the message key
	 * @param msgDefault the default
	 * @param args the arguments to insert into the resource text
	 * @return the formatted text
	 */
	protected String format(String msgKey, String msgDefault, Object[] args) {
		// Returns an empty string when no cell value is being edited, so an error message built
		// then would be blank.
		String result = "";
		CharacterPatternComponentUI comp = (CharacterPatternComponentUI) getCellEditorValue();
		if (comp != null) result = comp.format(msgKey, msgDefault, args);
		return result;
	}
}
