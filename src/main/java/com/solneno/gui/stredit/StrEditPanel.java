package com.solneno.gui.stredit;

import com.solneno.util.ProgrammerException;
import com.solneno.util.stredit.CharacterPatternComponent;
import com.solneno.util.stredit.CopyReplacementComponent;
import com.solneno.util.stredit.GenerateReplacementComponent;
import com.solneno.util.stredit.GroupPatternComponent;
import com.solneno.util.stredit.GroupTerminatorPatternComponent;
import com.solneno.util.stredit.LiteralPatternComponent;
import com.solneno.util.stredit.LiteralReplacementComponent;
import com.solneno.util.stredit.OrPatternComponent;
import com.solneno.util.stredit.StrEdit;
import com.solneno.util.stredit.StrEditFactory;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumnModel;

/**
 * Edits a StrEdit as two one-row tables: the pattern, one column per pattern component, and the
 * replacement, one column per replacement component. Components are added from the factory
 * drop-downs and removed by selecting their column.
 */
public class StrEditPanel extends JPanel
{
	private StrEditTableModel _patternModel = new StrEditTableModel();
	private StrEditTableModel _replacementModel = new StrEditTableModel();
	/**
	 * Field initialisers run in the order they are declared, so the models above must come before
	 * the tables built from them.
	 */
	private JTable _patternTable = newTable(_patternModel);
	private JTable _replacementTable = newTable(_replacementModel);
	private JLabel _patternTableLbl = new JLabel("Pattern:");
	private JLabel _replacementTableLbl = new JLabel("Replacement:");
	private JLabel _patternFactoriesLbl = new JLabel("Pattern Component:");
	private JLabel _replacementFactoriesLbl = new JLabel("Replacement Component:");
	private JComboBox _patternFactoryBox = new JComboBox();
	private JComboBox _replacementFactoryBox = new JComboBox();
	private JButton _patternAddBtn = new JButton("Add");
	private JButton _replacementAddBtn = new JButton("Add");
	private JButton _patternRemoveBtn = new JButton("Remove");
	private JButton _replacementRemoveBtn = new JButton("Remove");
	private TitledBorder _templateBorder = new TitledBorder("Components");
	private StrEditUIComponentFactory[] _patternFactories = new StrEditUIComponentFactory[0];
	private StrEditUIComponentFactory[] _replacementFactories = new StrEditUIComponentFactory[0];
	/**
	 * Passed to the StrEdit in getEditor(). setEditor does not read this value back from a
	 * StrEdit.
	 */
	private boolean _ignoreCase = true;

	public StrEditPanel()
	{
		super(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weighty = 0.0;
		add(_patternTableLbl, gbc);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1.0;
		add(new JScrollPane(_patternTable), gbc);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weighty = 0.0;
		add(_replacementTableLbl, gbc);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1.0;
		add(new JScrollPane(_replacementTable), gbc);

		JPanel tp = new JPanel(new GridBagLayout());
		tp.setBorder(_templateBorder);
		addFactoryRow(tp, 0, _patternFactoriesLbl, _patternFactoryBox, _patternAddBtn, _patternRemoveBtn);
		addFactoryRow(tp, 1, _replacementFactoriesLbl, _replacementFactoryBox, _replacementAddBtn, _replacementRemoveBtn);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0.0;
		add(tp, gbc);

		addActions(_patternTable, _patternFactoryBox, _patternAddBtn, _patternRemoveBtn);
		addActions(_replacementTable, _replacementFactoryBox, _replacementAddBtn, _replacementRemoveBtn);
	}

	/**
	 * The components add their own columns, so none are made from the model.
	 */
	private static JTable newTable(StrEditTableModel tm)
	{
		JTable t = new JTable(tm);
		// With automatic columns, a model structure change would rebuild the columns and lose the
		// headers, renderers and editors the components installed.
		t.setAutoCreateColumnsFromModel(false);
		t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Column order stays the order in which the components were added, which is the order used
		// to number, validate and build them.
		t.getTableHeader().setReorderingAllowed(false);
		t.setRowSelectionAllowed(false);
		// A column is selected to choose the component that Remove deletes. Only one column can be
		// selected at a time.
		t.setColumnSelectionAllowed(true);
		t.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The viewport is two rows high for the single data row, for example 32 pixels with the
		// default row height of 16.
		t.setPreferredScrollableViewportSize(new Dimension(400, 2 * t.getRowHeight()));
		return t;
	}

	private static void addFactoryRow(JPanel p, int row, JLabel lbl, JComboBox box, JButton add, JButton remove)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.WEST;
		p.add(lbl, gbc);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		p.add(box, gbc);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		p.add(add, gbc);
		p.add(remove, gbc);
	}

	private void addActions(final JTable table, final JComboBox box, JButton add, JButton remove)
	{
		add.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				StrEditUIComponentFactory f = (StrEditUIComponentFactory)box.getSelectedItem();
				if (f == null)
					return;
				// A pending edit is committed before the columns change, so its value is not lost
				// or written to a shifted column.
				stopEditing();
				f.newStrEditUIComponent().install(table);
				update();
			}
		});
		remove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int col = table.getSelectedColumn();
				if (col < 0)
					return;
				stopEditing();
				StrEditTableModel tm = (StrEditTableModel)table.getModel();
				// The selected view column is converted to a model index, because getComponent
				// works on model indexes.
				tm.getComponent(table.convertColumnIndexToModel(col)).remove(table);
				update();
			}
		});
	}

	/**
	 * Number the pattern components by position (their reference index, 1-based) and let the
	 * replacement components drop references to removed patterns.
	 */
	private void update()
	{
		Iterator iter = new StrEditUIComponentIterator(_patternTable);
		// Reference indexes start at 1. For example, a second component with reference name
		// "Literal" is displayed as "Literal 2".
		for (int i = 1; iter.hasNext(); i++)
		{
			StrEditUIComponent comp = (StrEditUIComponent)iter.next();
			comp.setReferenceIndex(i);
			if (comp.isReference() && comp.getReferenceName() != null)
				comp.setDisplayReferenceName(comp.getReferenceName() + " " + i);
		}
		// Replacement components drop references to pattern components that are no longer in the
		// pattern model.
		_replacementModel.resetMissingReferences(_patternModel);
		_patternTable.repaint();
		_replacementTable.repaint();
	}

	/**
	 * Commit the value of any cell being edited.
	 */
	public void stopEditing()
	{
		if (_patternTable.isEditing())
			_patternTable.getCellEditor().stopCellEditing();
		if (_replacementTable.isEditing())
			_replacementTable.getCellEditor().stopCellEditing();
	}

	/**
	 * Validate every component, pattern first, in column order.
	 * @return false at the first component that fails
	 */
	public boolean validateEditor()
	{
		stopEditing();
		// update() runs first so that reference indexes and references are current when the
		// components check them.
		update();
		return validate(_patternTable) && validate(_replacementTable);
	}

	private static boolean validate(JTable table)
	{
		Iterator iter = new StrEditUIComponentIterator(table);
		// The column position passed to validate starts at 0, unlike the reference indexes, which
		// start at 1.
		for (int i = 0; iter.hasNext(); i++)
		{
			if (!((StrEditUIComponent)iter.next()).validate(table, i))
				return false;
		}
		return true;
	}

	/**
	 * @return a StrEdit built from the components in column order
	 */
	public StrEdit getEditor()
	{
		update();
		return StrEditFactory.newStrEdit(newComponents(_patternTable), newComponents(_replacementTable), _ignoreCase);
	}

	private static List newComponents(JTable table)
	{
		List result = new ArrayList();
		for (Iterator iter = new StrEditUIComponentIterator(table); iter.hasNext(); )
			result.add(((StrEditUIComponent)iter.next()).newComponent());
		return result;
	}

	/**
	 * Show the components of a StrEdit; null clears the panel. A component no factory can copy
	 * is left out.
	 */
	public void setEditor(StrEdit se)
	{
		stopEditing();
		clear(_patternTable);
		clear(_replacementTable);
		if (se != null)
		{
			List patternUI = addComponents(_patternTable, se.getPatternList(), _patternFactories);
			List replacementUI = addComponents(_replacementTable, se.getReplacementList(), _replacementFactories);
			// Copying waits until both tables are filled, because a component's copy is given the
			// pattern and replacement UI lists. Patterns are copied before replacements.
			copyComponents(se, patternUI, patternUI, replacementUI);
			copyComponents(se, replacementUI, patternUI, replacementUI);
		}
		update();
	}

	private static void clear(JTable table)
	{
		TableColumnModel cm = table.getColumnModel();
		// Columns are removed before the components, so no column outlives its model index.
		// Components are removed from the end.
		while (cm.getColumnCount() > 0)
			cm.removeColumn(cm.getColumn(0));
		StrEditTableModel tm = (StrEditTableModel)table.getModel();
		while (tm.getColumnCount() > 0)
			tm.removeComponent(tm.getColumnCount() - 1);
	}

	/**
	 * @return the new UI components, index for index with the StrEdit components (null where
	 *         none could be made)
	 */
	private static List addComponents(JTable table, List components, StrEditUIComponentFactory[] factories)
	{
		List result = new ArrayList();
		StrEditTableModel tm = (StrEditTableModel)table.getModel();
		// A null list is treated as empty.
		for (int i = 0, n = components == null ? 0 : components.size(); i < n; i++)
		{
			Object c = components.get(i);
			StrEditUIComponent comp = null;
			// Group terminators get a GroupTerminatorUI whatever factories are set. Otherwise the
			// first factory that can copy the component is used.
			if (c instanceof GroupTerminatorPatternComponent)
				comp = new GroupTerminatorUI();
			for (int j = 0; comp == null && j < factories.length; j++)
			{
				if (factories[j].canCopyFrom(c))
					comp = factories[j].newStrEditUIComponent();
			}
			if (comp != null)
			{
				// Installed column by column: a group installed into the table would add its own
				// terminator, which the StrEdit already holds.
				comp.install(tm);
				comp.install(table.getColumnModel(), tm.getColumnCount() - 1);
			}
			// A null entry is still added, so the list stays index for index with the StrEdit list
			// that copyComponent reads.
			result.add(comp);
		}
		return result;
	}

	private static void copyComponents(StrEdit se, List comps, List patternUI, List replacementUI)
	{
		for (int i = 0, n = comps.size(); i < n; i++)
		{
			StrEditUIComponent comp = (StrEditUIComponent)comps.get(i);
			if (comp != null)
				comp.copyComponent(i, se, patternUI, replacementUI);
		}
	}

	public void setIgnoreCase(boolean ignore)
	{
		_ignoreCase = ignore;
	}

	public void setPatternFactories(StrEditUIComponentFactory[] factories)
	{
		// This array is kept for setEditor, and the drop-down is refilled to match it.
		_patternFactories = factories;
		_patternFactoryBox.removeAllItems();
		for (int i = 0; i < factories.length; i++)
			_patternFactoryBox.addItem(factories[i]);
	}

	public void setReplacementFactories(StrEditUIComponentFactory[] factories)
	{
		_replacementFactories = factories;
		_replacementFactoryBox.removeAllItems();
		for (int i = 0; i < factories.length; i++)
			_replacementFactoryBox.addItem(factories[i]);
	}

	/**
	 * Factories for literal, character set, group and "or" patterns.
	 * @param rb the bundle holding the names (key className.lblRefName) and given to the
	 * components; null for English names
	 */
	public static StrEditUIComponentFactory[] getStandardPatternFactories(ResourceBundle rb)
	{
		return new StrEditUIComponentFactory[] {
			newFactory(rb, "Literal", LiteralPatternComponentUI.class, LiteralPatternComponent.class),
			newFactory(rb, "Characters", CharacterPatternComponentUI.class, CharacterPatternComponent.class),
			newFactory(rb, "Group ()", GroupComponentUI.class, GroupPatternComponent.class),
			newFactory(rb, "Or", OrPatternComponentUI.class, OrPatternComponent.class)
		};
	}

	/**
	 * Factories for literal, copy and generated replacements.
	 * @param rb as for getStandardPatternFactories
	 * @param generate the name of the generated replacement, or with a bundle its key there
	 */
	public static StrEditUIComponentFactory[] getStandardReplacementFactories(ResourceBundle rb, String generate)
	{
		try
		{
			return new StrEditUIComponentFactory[] {
				newFactory(rb, "Literal", LiteralReplacementComponentUI.class, LiteralReplacementComponent.class),
				newFactory(rb, "Copy", CopyReplacementComponentUI.class, CopyReplacementComponent.class),
				new DefaultStrEditUIComponentFactory(rb == null ? generate : rb.getString(generate), rb,
					GenerateReplacementComponentUI.class.getName(), GenerateReplacementComponent.class.getName())
			};
		}
		catch (ClassNotFoundException e)
		{
			throw new ProgrammerException("Cannot create StrEdit component factory", e);
		}
	}

	private static StrEditUIComponentFactory newFactory(ResourceBundle rb, String name, Class ui, Class component)
	{
		try
		{
			// Without a bundle the given English name is used. With a bundle the factory takes its
			// name from the bundle.
			if (rb == null)
				return new DefaultStrEditUIComponentFactory(name, ui.getName(), component.getName());
			return new DefaultStrEditUIComponentFactory(rb, ui.getName(), component.getName());
		}
		catch (ClassNotFoundException e)
		{
			throw new ProgrammerException("Cannot create StrEdit component factory", e);
		}
	}

	public void setPatternTableLabel(String label)
	{
		_patternTableLbl.setText(label);
	}

	public void setReplacementTableLabel(String label)
	{
		_replacementTableLbl.setText(label);
	}

	public void setPatternFactoriesLabel(String label)
	{
		_patternFactoriesLbl.setText(label);
	}

	public void setReplacementFactoriesLabel(String label)
	{
		_replacementFactoriesLbl.setText(label);
	}

	public void setAddButtonLabel(String label)
	{
		_patternAddBtn.setText(label);
		_replacementAddBtn.setText(label);
	}

	public void setRemoveButtonLabel(String label)
	{
		_patternRemoveBtn.setText(label);
		_replacementRemoveBtn.setText(label);
	}

	/**
	 * Title of the frame around the component drop-downs.
	 */
	public void setTemplateLabel(String label)
	{
		_templateBorder.setTitle(label);
		repaint();
	}
}
