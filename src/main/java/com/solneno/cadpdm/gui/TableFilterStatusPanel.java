package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.util.ObjectUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A status panel that shows when a filter is applied.  This panel will display the icons of
 * the applied filters, one after another. Additionally this panel will display
 * the search text applied as a filter (i.e. "*.bmp"). The search text will be displayed as-is,
 * surrounded by quotes.
 */
public class TableFilterStatusPanel extends JPanel
{
    /** The left bubble image label. */
    private JLabel _leftImageLabel = null;
    /** The right bubble image label. */
    private JLabel _rightImageLabel = null;
    /** Contains a series of image icons surrounded by borders and colored. This is what is
     *  filled in with the appropriate filter icons when filter icons are requested to be added. */
    private JPanel _contentPanel = null;
    /** The background color of the content panel. */
    private Color _backgroundColor = null;
    /** The color of the top and bottom border of the content panel. */
    private Color _borderColor = null;

    ///////////////////////////// Resource Bundle Keys ////////////////////////
    /** The filter bubble image icon on the left side of the panel. */
    private final static String ICON_FILTER_BUBBLE_LEFT =
            "com.solneno.cadpdm.gui.TableFilterStatusPanel.iconFilterBubbleLeft";
    /** The filter bubble image icon on the right side of the panel. */
    private final static String ICON_FILTER_BUBBLE_RIGHT =
            "com.solneno.cadpdm.gui.TableFilterStatusPanel.iconFilterBubbleRight";



    /**
     * The default constructor.
     */
    public TableFilterStatusPanel()
    {
        // The panel is a horizontal strip of three cells: left bubble image, content panel, right
        // bubble image.
        super(new GridBagLayout());
        _backgroundColor = new Color(255, 249, 224);
        _borderColor = new Color(244, 128, 36);
        createPanel();
    }

    /**
     * Creates the panel and adds the appropriate components to it.
     */
    private void createPanel()
    {
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        GridBagConstraints gbc = new GridBagConstraints();

        _leftImageLabel = new JLabel();
        _leftImageLabel.setIcon(
                GUIUtil.newImageIconFromResource(rb.getString(ICON_FILTER_BUBBLE_LEFT)));

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        add(_leftImageLabel, gbc);


        _contentPanel = new JPanel(new GridBagLayout());
        // A 2 pixel matte border on top and bottom only, so the content panel joins the left and
        // right bubble images at its sides.
        _contentPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, _borderColor));
        _contentPanel.setBackground(_backgroundColor);

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        // VERTICAL fill stretches the content panel to the row height, so its borders line up with
        // the bubble images.
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        add(_contentPanel, gbc);


        _rightImageLabel = new JLabel();
        _rightImageLabel.setIcon(
                GUIUtil.newImageIconFromResource(rb.getString(ICON_FILTER_BUBBLE_RIGHT)));

        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        add(_rightImageLabel, gbc);
    }

    /**
     * Sets the filter icons and search text to display.  If the list of icons contains one or
     * more icon or the search text is not empty then the panel will be visible, otherwise it
     * will be invisible.
     *
     * @param filterIcons  the selected filter icons
     * @param searchText   the current search text
     */
    public void setFilterIcons(List<Icon> filterIcons, String searchText)
    {
        // Rebuilding from scratch on every call keeps icons from earlier filters from piling up; a
        // fresh layout drops any constraints held for the removed labels.
        _contentPanel.removeAll();
        _contentPanel.setLayout(new GridBagLayout());
        // The panel starts hidden and is shown again only when at least one icon or non-empty
        // search text is added below, so an empty list and empty text leave it hidden.
        setVisible(false);

        boolean isIconFilterApplied = !ObjectUtil.isEmpty(filterIcons);
        boolean isTextFilterApplied = !ObjectUtil.isEmpty(searchText);
        if (isIconFilterApplied || isTextFilterApplied)
        {
            GridBagConstraints gbc = new GridBagConstraints();
            int row = 0;

            /* If icon filters are applied then they appear before the text filter */
            if (isIconFilterApplied)
            {
                for (int i = 0; i < filterIcons.size(); i++)
                {
                    Icon filterIcon = filterIcons.get(i);

                    JLabel filterIconLabel = new JLabel();
                    filterIconLabel.setIcon(filterIcon);

                    // The counter is named row but advances gridx, so icons and then the search
                    // text go left to right in one line: three icons take columns 0 to 2 and the
                    // text takes column 3.
                    gbc.gridx = row++;
                    gbc.gridy = 0;
                    gbc.anchor = GridBagConstraints.WEST;
                    gbc.fill = GridBagConstraints.NONE;
                    gbc.weightx = 0.0;
                    gbc.weighty = 0.0;
                    // Each icon gets a 6 pixel left gap, so the first icon also sits 6 pixels
                    // inside the content panel's left edge.
                    gbc.insets = new Insets(0, 6, 0, 0);
                    _contentPanel.add(filterIconLabel, gbc);
                }
            }

            if (isTextFilterApplied)
            {
                JPanel searchTextPanel = new JPanel();
                // Not opaque, so the content panel's background color shows through behind the
                // quoted text.
                searchTextPanel.setOpaque(false);

                JLabel leftQuoteLabel = new JLabel("\"");
                JLabel searchTextLabel = new JLabel(searchText);
                JLabel rightQuoteLabel = new JLabel("\"");

                GroupLayout groupLayout = new GroupLayout(searchTextPanel);
                searchTextPanel.setLayout(groupLayout);
                // The text label can shrink to zero and can grow no wider than 100 pixels, so long
                // search text is cut off inside the quotes instead of widening the whole strip.
                groupLayout.setHorizontalGroup(
                        groupLayout.createSequentialGroup()
                            .addComponent(leftQuoteLabel)
                            .addComponent(searchTextLabel, 0, GroupLayout.PREFERRED_SIZE,
                                    100)
                            .addComponent(rightQuoteLabel));

                groupLayout.setVerticalGroup(groupLayout.createParallelGroup(
                        GroupLayout.Alignment.CENTER).addComponent(leftQuoteLabel)
                        .addComponent(searchTextLabel).addComponent(rightQuoteLabel));

                gbc.gridx = row++;
                gbc.gridy = 0;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.fill = GridBagConstraints.NONE;
                gbc.weightx = 0.0;
                gbc.weighty = 0.0;
                // The text block gets a 5 pixel gap, one less than the icons, since it already has
                // its own layout around the quotes.
                gbc.insets = new Insets(0, 5, 0, 0);
                _contentPanel.add(searchTextPanel, gbc);
            }
            setVisible(true);
        }
    }
}
