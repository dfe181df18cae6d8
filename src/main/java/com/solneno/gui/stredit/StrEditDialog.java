/*
 * Builds a modal dialog offering four mutually exclusive ways to edit strings: add a prefix, add a
 * suffix, find and replace, or an advanced editor hosted in a StrEditAdvancedDialog. getEditor
 * reads whichever radio button is selected and builds a StrEdit through StrEditHelper or the
 * advanced panel. A successful OK copies the field values into the *Prev fields, and activate
 * copies them back, so cancelled edits are discarded at the next activation. Preview buttons
 * validate first, then show the configured MessagePrinter in a LongMessageDialog. Accepting the
 * advanced dialog also accepts this one.
 */
package com.solneno.gui.stredit;

import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.DetailMessageData;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.LongMessageDialog;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.stredit.StrEdit;
import com.solneno.util.stredit.StrEditFactory;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 *	This class is a specialized dialog for editing a StrEdit.
 * 	It has a standard prefix editor, a standard
 * 	suffix editor, a standard string replacer, and an advanced
 * 	editor (using StrEditPanel).
 * 	<p>
 * 	The <tt>getEditor()</tt> result varies depending
 * 	upon which section is selected. For the three standard
 * 	techniques the result will be a basic, fixed StrEdit.
 * 	For the advanced technique the StrEditPanel
 * 	will generate its best result.
 * <p>
 *	Another feature is the dialog can remember its own
 * 	settings between activate() calls.
 *
 */
public class StrEditDialog extends AbstractDialog
{
	private JRadioButton
		_addPrefixBtn = null,
		_addSuffixBtn = null,
		_repStringBtn = null,
		_advancedBtn = null;
	/**
	 * Selected mode code: 0 prefix, 1 suffix, 2 find/replace, 3 advanced. It is written by
	 * saveDialogState and read by restoreDialogState.
	 */
	private int _btnPrev = 0;
	
	private JTextField
		_prefixFld = null;
	/**
	 * The *Prev fields start empty or false, so the first activate shows blank fields with
	 * Generate unchecked.
	 */
	private String _prefixPrev = "";
	private JTextField
		_suffixFld = null;
	private String _suffixPrev = "";
	private JTextField
		_oldStringFld = null;
	private String _oldStringPrev = "";
	private JTextField
		_newStringFld = null;
	private String _newStringPrev = "";
	private JLabel _newStringLbl = null;
	private JButton _advancedEditBtn = null;
	private StrEditAdvancedDialog _advancedDialog = null;

	private JCheckBox _genPrefixBtn = null;
	private boolean _genPrefixPrev = false;
	private JCheckBox _genSuffixBtn = null;
	private boolean _genSuffixPrev = false;
	private JCheckBox _genStringBtn = null;
	private boolean _genStringPrev = false;
	
	private JButton _previewBtn = null;
	private LongMessageDialog _previewDialog = null;	
	private JButton _advancedPreviewBtn = null;
	private LongMessageDialog _advancedPreviewDialog = null;
	
	private MessagePrinter _previewPrinter = null;
	
	/**
	 * Defaults to true and is passed to every StrEditHelper editor. setIgnoreCase also pushes it
	 * into the advanced panel so both paths agree.
	 */
	private boolean _ignoreCase = true;
	
	public StrEditDialog()
	{
		// The cast picks the Frame constructor, because a bare null would match both the Frame and
		// the Dialog overloads.
		this((Frame)null,null);
	}
	
	public StrEditDialog(String title)
	{
		this((Frame)null,title);
	}
	
	public StrEditDialog(Frame owner, String title)
	{
		this(owner,title,true,true);
	}	
	
	public StrEditDialog(Frame owner, String title, boolean showPreview, boolean showGenerate)
	{
		super(owner,title,true);
		createDialog(showPreview,showGenerate);
	}

	public StrEditDialog(Dialog owner, String title)
	{
		this(owner,title,true,true);
	}	
	
	public StrEditDialog(Dialog owner, String title, boolean showPreview, boolean showGenerate)
	{
		super(owner,title,true);
		createDialog(showPreview,showGenerate);
	}

	/**
		Used to retrieve components identified
		by a key.
	*/
	public Object getDialogComponent(String id)
	{
		// Unknown keys return null. The advanced radio button has no key, so it cannot be fetched
		// here.
		Object ret = null;
		switch (id)
		{
			case "RADIO_BUTTON_ADD_PREFIX":
				ret = _addPrefixBtn;
				break;
			case "RADIO_BUTTON_ADD_SUFFIX":
				ret = _addSuffixBtn;
				break;
			case "RADIO_BUTTON_FIND":
				ret = _repStringBtn;
				break;
			case "TEXT_FIELD_PREFIX":
				ret = _prefixFld;
				break;
			case "TEXT_FIELD_SUFFIX":
				ret = _suffixFld;
				break;
			case "TEXT_FIELD_FIND":
				ret = _oldStringFld;
				break;
			case "TEXT_FIELD_REPLACE":
				ret = _newStringFld;
				break;
			default:
		}
		return ret;
	}

	/**
	 * Wires one mode row. Checking Generate disables the text field t and selects radio r. Focus
	 * entering t or tOther selects r, and Enter in either selects r and accepts the dialog at
	 * once.
	 */
	protected void addActions(final JRadioButton r, JCheckBox c, final JTextField t, JTextField tOther)
	{
		c.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only t is toggled. For the find row t is the replace field, so the find field
				// stays editable while Generate is on.
				t.setEnabled( !c.isSelected() );
				r.setSelected(true);
			}			
		});

		FocusListener fl = new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
				r.setSelected(true);			
			}
		
			public void focusLost(FocusEvent e)
			{
			}			
		};
			
		ActionListener al = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{				
				r.setSelected(true);
				okAction();
			}
		};
		t.addFocusListener(fl);
		t.addActionListener(al);
		if ( tOther!=null )
		{
			tOther.addFocusListener(fl);
			tOther.addActionListener(al);
		}
	}
	
	/**
	 * The separator spans every column through REMAINDER. The constraints object is local, so the
	 * caller's gbc is untouched.
	 */
	protected void addSeparator(int row)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 0;
		getContentPane().add(new JSeparator(),gbc);
		gbc.gridwidth = 1;
	}
	
	/**
	 * The button validates, then shows the preview. The preview content comes only from
	 * _previewPrinter; when none is set, an empty DetailMessageData is shown. Any failure is
	 * logged and swallowed, so the button never throws into the event thread.
	 */
	protected void configurePreview(AbstractButton btn, final LongMessageDialog preview, final StrEditPanel panel)
	{
		preview.setSize(600,400);
		btn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Commits a pending edit in the advanced panel before validateModel reads it.
					// The main dialog's preview passes null, so it skips this step.
					if ( panel!=null )
						panel.stopEditing();
					if ( !validateModel() )
						return;
					try
					{
						if ( _previewPrinter!=null )
							preview.setMessage(_previewPrinter,true);
						else
							preview.setMessage( new DetailMessageData("",null), true );
						preview.activate();
					}
					catch (Throwable up)
					{
						LogHolder.log(up);
					}
				}
			});			
	}

	/**
	 * Grid rows come out as follows: prefix 0, separator 1, suffix 2, separator 3, find 4,
	 * replace-with 5, then separator 6 and the advanced row 7 when StrEditFactory.isAdvanced() is
	 * true. The Generate checkboxes and their listeners are always created; showGenerate only
	 * decides whether they are added to the layout.
	 */
	protected void createDialog(boolean showPreview, boolean showGenerate)
	{
		setSize(400,300);
		Container cp = getContentPane();
		
		cp.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(2,2,2,2);
		
		// add prefix	
		_addPrefixBtn = new JRadioButton("Add Prefix:");
		_addSuffixBtn = new JRadioButton("Add Suffix:");
		_repStringBtn = new JRadioButton("Find:");
		_advancedBtn = new JRadioButton("");
		// One ButtonGroup over all four radios keeps exactly one mode selected once prefix is
		// preselected. getEditor and saveDialogState rely on that.
		ButtonGroup grp = new ButtonGroup();
		grp.add(_addPrefixBtn);
		grp.add(_addSuffixBtn);
		grp.add(_repStringBtn);
		grp.add(_advancedBtn);
		_addPrefixBtn.setSelected(true);
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 1;
		cp.add(_addPrefixBtn,gbc);
		_prefixFld = new JTextField();
		gbc.gridx++;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		cp.add(_prefixFld,gbc);
		_genPrefixBtn = new JCheckBox("Generate");
		gbc.gridx++;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		if ( showGenerate )
			cp.add(_genPrefixBtn,gbc);		
		addActions(_addPrefixBtn, _genPrefixBtn, _prefixFld,null);

		// The pre-increment moves gridy to the separator row; the next row's gridy++ then steps
		// past it.
		addSeparator(++gbc.gridy);

		// add suffix
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 1;
		cp.add(_addSuffixBtn,gbc);
		_suffixFld = new JTextField();
		gbc.gridx++;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		cp.add(_suffixFld,gbc);
		_genSuffixBtn = new JCheckBox("Generate");
		gbc.gridx++;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		if ( showGenerate )
			cp.add(_genSuffixBtn,gbc);		
		addActions(_addSuffixBtn, _genSuffixBtn, _suffixFld,null);		

		addSeparator(++gbc.gridy);

		// string replacement
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 1;
		cp.add(_repStringBtn,gbc);
		_oldStringFld = new JTextField();
		_newStringLbl = new JLabel("Replace With:");
		_newStringLbl.setForeground( _repStringBtn.getForeground() );
		_newStringFld = new JTextField();
		gbc.gridx++;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		cp.add(_oldStringFld,gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		cp.add(_newStringLbl,gbc);
		gbc.gridx++;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		cp.add(_newStringFld,gbc);
		_genStringBtn = new JCheckBox("Generate");
		gbc.gridx++;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		if ( showGenerate )
			cp.add(_genStringBtn,gbc);
		addActions(_repStringBtn, _genStringBtn, _newStringFld,_oldStringFld);

		// advanced editor
		if ( StrEditFactory.isAdvanced() )
			addSeparator(++gbc.gridy);
		
		_advancedEditBtn = new JButton("Advanced...");
		_advancedEditBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// setSelected does not fire the radio's ActionListener, so this selects
					// advanced mode without opening the advanced dialog twice.
					_advancedBtn.setSelected(true);
					doAdvancedEdit();
				}
			});
		_advancedBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// This listener can also fire when the already-selected radio is clicked
					// again, so the selected check simply reopens the editor.
					if (_advancedBtn.isSelected())
					{
						doAdvancedEdit();
					}
				}
			});
		JPanel ap = new JPanel();
		ap.add(_advancedBtn);
		ap.add(_advancedEditBtn);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 1;
		if ( StrEditFactory.isAdvanced() )
			cp.add(ap,gbc);

		// The advanced and preview dialogs are built even when they are hidden, so every label and
		// title setter below can dereference them safely.
		_advancedDialog = new StrEditAdvancedDialog(this,"Advanced");
		addStandardButtons( "OK","Cancel" );
		
		_previewBtn = new JButton("Preview...");
		// The preview dialogs exist regardless of showPreview; only the buttons and their
		// listeners depend on it.
		_previewDialog = new LongMessageDialog(this,"Preview");
		_advancedPreviewBtn = new JButton("Preview...");
		_advancedPreviewDialog = new LongMessageDialog(this, "Preview");
		if ( showPreview )
		{
			getButtonPane().add(_previewBtn);
			configurePreview(_previewBtn,_previewDialog,null);

			// The advanced dialog gets its own preview button, wired with its edit panel so
			// pending edits are committed before previewing.
			_advancedDialog.getButtonPane().add(_advancedPreviewBtn);
			configurePreview(_advancedPreviewBtn,_advancedPreviewDialog,_advancedDialog.getEditPanel());
		}

		GUIUtil.center(this);
		
		// This needs ServiceManagerHolder to be populated before the dialog is constructed; main
		// sets it first for that reason.
		ServiceManager sm = ServiceManagerHolder.get();
		Config cfg = sm.getConfig();
		// The advanced row may have been added above, yet it is still hidden when the
		// configuration disables advanced replace.
		if ( !cfg.getCheckInAdvancedReplaceEnable() )
			ap.setVisible(false);
	}

	/**
		Gets the label for the prefix button.
	*/
	public String getAddPrefixLabel()
	{
		return _addPrefixBtn.getText();
	}
	
	/**
		Sets a label on a radio button at will.
		
		@param label label for the prefix button
	*/
	public void setAddPrefixLabel(String label)
	{
		_addPrefixBtn.setText(label);
	}

	/**
		Gets the label for the suffix button.
	*/
	public String getAddSuffixLabel()
	{
		return _addSuffixBtn.getText();
	}
	
	/**
		Sets a label on a radio button at will.
		
		@param label label for the suffix button
	*/
	public void setAddSuffixLabel(String label)
	{
		_addSuffixBtn.setText(label);
	}

	/**
		Gets the label for the replace button.
	*/
	public String getReplaceLabel()
	{
		return _repStringBtn.getText();
	}
	
	/**
		Sets a label on a radio button at will.
		
		@param label label for the replace button
	*/
	public void setReplaceLabel(String label)
	{
		_repStringBtn.setText(label);
	}

	/**
		Gets the label for the new string component.
	*/
	public String getNewStringLabel()
	{
		return _newStringLbl.getText();
	}
	
	/**
		Sets the label for the new string component at will.
		
		@param label label for the new string component
	*/
	public void setNewStringLabel(String label)
	{
		_newStringLbl.setText(label);
	}

	/**
		Gets the label for the advanced button.
	*/
	public String getAdvancedLabel()
	{
		return _advancedEditBtn.getText();
	}
	
	/**
		Sets a label on a button at will.
		
		@param label label for the advanced button
	*/
	public void setAdvancedLabel(String label)
	{
		_advancedEditBtn.setText(label);
	}

	/**
		Gets the label for the generate option.
	*/
	public String getGenerateLabel()
	{
		// Reads only the prefix checkbox; setGenerateLabel keeps all three checkboxes identical.
		return _genPrefixBtn.getText();
	}
	
	/**
		Sets checkbox labels at will.
		
		@param label label for the generate option
	*/
	public void setGenerateLabel(String label)
	{
		_genPrefixBtn.setText(label);
		_genSuffixBtn.setText(label);
		_genStringBtn.setText(label);
	}
	
	/**
		Gets the label of the OK button.
		
		@return label
	*/
	public String getOKLabel()
	{
		return getOKButton().getText();
	}

	/**
		Sets the label of the OK button.
		
		@param label new label
	*/
	public void setOKLabel(String label)
	{
		getOKButton().setText(label);
		// The new label is mirrored onto the advanced dialog, but the getter reads only this
		// dialog's button.
		_advancedDialog.getOKButton().setText(label);
	}
	
	/**
		Gets the label of the Cancel button.
		
		@return label
	*/
	public String getCancelLabel()
	{
		return getCancelButton().getText();
	}

	/**
		Sets the label of the Cancel button.
		
		@param label new label
	*/
	public void setCancelLabel(String label)
	{
		getCancelButton().setText(label);
		_advancedDialog.getCancelButton().setText(label);
	}	

	/**
		Gets the title of the advanced editor dialog.
		
		@return title
	*/
	public String getAdvancedEditTitle()
	{
		return _advancedDialog.getTitle();
	}	

	/**
		Sets the title of the advanced editor dialog.
		
		@param title new title
	*/
	public void setAdvancedEditTitle(String title)
	{
		_advancedDialog.setTitle(title);
	}

	/**
		Allows access to the StrEditPanel of the advanced editor, if needed.
	*/
	public StrEditPanel getAdvancedEditPanel()
	{
		return _advancedDialog.getEditPanel();
	}

	public String getPreviewLabel()
	{
		return _previewBtn.getText();
	}
	
	public void setPreviewLabel(String label)
	{
		_previewBtn.setText(label);
		_advancedPreviewBtn.setText(label);
	}

	public String getPreviewTitle()
	{
		return _previewDialog.getTitle();
	}
	
	public void setPreviewTitle(String title)
	{
		_previewDialog.setTitle(title);
		_advancedPreviewDialog.setTitle(title);
	}

	public String getPreviewCloseLabel()
	{
		return _previewDialog.getCloseLabel();
	}
	
	public void setPreviewCloseLabel(String close)
	{
		_previewDialog.setCloseLabel(close);
		_advancedPreviewDialog.setCloseLabel(close);
	}

	public String getPreviewSaveAsLabel()
	{
		return _previewDialog.getSaveLabel();
	}
	
	public void setPreviewSaveAsLabel(String saveAs)
	{
		_previewDialog.setSaveLabel(saveAs);
		_advancedPreviewDialog.setSaveLabel(saveAs);
	}

	public void setPreviewMessagePrinter(MessagePrinter mp)
	{
		_previewPrinter = mp;
	}

	public boolean isIgnoreCase()
	{
		return _ignoreCase;
	}
	
	public void setIgnoreCase(boolean ignore)
	{
		_ignoreCase = ignore;
		// Sets the panel directly, so the advanced editor's case handling follows this setting
		// even if it was configured earlier.
		_advancedDialog.getEditPanel().setIgnoreCase(ignore);
	}

	private void saveDialogState()
	{
		// If no radio is selected, _btnPrev keeps its old value.
		if ( _addPrefixBtn.isSelected() )
			_btnPrev = 0;
		else if ( _addSuffixBtn.isSelected() )
			_btnPrev = 1;
		else if ( _repStringBtn.isSelected() )
			_btnPrev = 2;
		else if ( _advancedBtn.isSelected() )
			_btnPrev = 3;
		_prefixPrev = _prefixFld.getText();
		_suffixPrev = _suffixFld.getText();
		_oldStringPrev = _oldStringFld.getText();
		_newStringPrev = _newStringFld.getText();
		_genPrefixPrev = _genPrefixBtn.isSelected();
		_genSuffixPrev = _genSuffixBtn.isSelected();
		_genStringPrev = _genStringBtn.isSelected();
	}
	
	/**
	 * Restores the last accepted values. The field enabled states are set by hand because
	 * setSelected on the checkboxes does not fire the listeners from addActions that would
	 * normally update them.
	 */
	protected void restoreDialogState()
	{
		switch (_btnPrev)
		{
			case 0:
				_addPrefixBtn.setSelected(true);
				break;
			case 1:
				_addSuffixBtn.setSelected(true);
				break;
			case 2:
				_repStringBtn.setSelected(true);
				break;
			case 3:
				_advancedBtn.setSelected(true);
				break;
			default:
		}
		_prefixFld.setText(_prefixPrev);
		_suffixFld.setText(_suffixPrev);
		_oldStringFld.setText(_oldStringPrev);
		_newStringFld.setText(_newStringPrev);
		_genPrefixBtn.setSelected(_genPrefixPrev);
		_genSuffixBtn.setSelected(_genSuffixPrev);
		_genStringBtn.setSelected(_genStringPrev);
		_prefixFld.setEnabled(!_genPrefixPrev);
		_suffixFld.setEnabled(!_genSuffixPrev);
		_newStringFld.setEnabled(!_genStringPrev);
	}

	protected void okAction()
	{
		// getStatus is read after super.okAction, so the state is saved only when that call left a
		// true status.
		super.okAction();
		
		if ( getStatus() )
			saveDialogState();
	}

	public boolean activate() throws InterruptedException, InvocationTargetException
	{
		// Restoration happens only on the event dispatch thread. An activate from another thread
		// leaves the fields as they currently are.
		if ( SwingUtilities.isEventDispatchThread() )
			restoreDialogState();		
		return super.activate();
	}	
	
	/**
	 * The three standard modes always validate as true; only advanced mode defers to the advanced
	 * dialog.
	 */
	public boolean validateModel()
	{
		boolean result = true;
		
		if ( _advancedBtn.isSelected() )
			result = _advancedDialog.validateModel();
		
		return result;
	}

	/**
	 * Worked example: with prefix mode, text "X_" and Generate unchecked, the result matches one
	 * any-string component and outputs the literal "X_" followed by a copy of component 0. The
	 * else branch also covers the case where no radio is selected.
	 */
	public StrEdit getEditor()
	{
		StrEdit result = null;
		
		if ( _addPrefixBtn.isSelected() )
			result = StrEditHelper.createPrefixEditor(_prefixFld.getText(),_genPrefixBtn.isSelected(),isIgnoreCase());
		else if ( _addSuffixBtn.isSelected() )
			result = StrEditHelper.createSuffixEditor(_suffixFld.getText(),_genSuffixBtn.isSelected(),isIgnoreCase());
		else if ( _repStringBtn.isSelected() )
			result = StrEditHelper.createReplaceEditor(_oldStringFld.getText(), _newStringFld.getText(),_genStringBtn.isSelected(),isIgnoreCase());
		else
			result = createAdvancedEditor();
			
		return result;
	}
	
	protected StrEdit createAdvancedEditor()
	{
		return _advancedDialog.getEditPanel().getEditor();
	}
	
	/**
	 * The dialog is marked busy while the modal advanced dialog is open, and the finally block
	 * always clears it. When the advanced dialog returns true, okAction accepts this dialog too,
	 * saving _btnPrev as 3. Exceptions are printed and logged rather than propagated.
	 */
	protected void doAdvancedEdit()
	{
		setBusy(true);
		try
		{
			if ( _advancedDialog.activate() )
				okAction();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogHolder.log(e);
			return;
		}
		finally
		{
			setBusy(false);
		}
	}

	public static void main(String[] args)
	{
		// The holder must be set before construction, because createDialog reads the configuration
		// from it.
		ServiceManagerHolder.set(new ServiceManagerImpl(StrEditDialog.class));
		final JFrame f = new JFrame("StrEditDialog Tester");
		final StrEditDialog d = new StrEditDialog(f,"StrEditDialog");
		StrEditPanel p = d.getAdvancedEditPanel();
		// The test harness gives the advanced panel the standard factories so the advanced mode
		// has something to offer.
		p.setPatternFactories( StrEditPanel.getStandardPatternFactories(null) );
		p.setReplacementFactories( StrEditPanel.getStandardReplacementFactories(null, "Generate") );
		JButton test = new JButton("Test");
		test.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						d.activate();
					}
					catch (Exception up)
					{
						up.printStackTrace();
					}
				}
			});
		f.getContentPane().add(test);
			
		f.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					// Closing the test frame ends the JVM.
					System.exit(0);
				}
			});
		f.pack();
		f.show();		
	}
	
	/**
	 * These return the live fields, so a caller's setText is overwritten by restoreDialogState on
	 * the next activate.
	 */
	public JTextField getPrefixFld()
	{
		return _prefixFld;
	}
	
	public JTextField getSuffixFld()
	{
		return _suffixFld;
	}
	
	public JTextField getNewStringFld()
	{
		return _newStringFld;
	}
}
