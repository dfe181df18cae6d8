/*
 * Shows a file count as a horizontal bubble: a left end-cap icon, a text panel bordered above and
 * below, and a right end-cap icon, all in one GridBagLayout row. The constructor reads the colors
 * and the four icons before createPanel builds the labels, so createPanel relies on those fields
 * already being set. setText changes only the label text. setIsFilterApplied swaps the background
 * and both end-cap icons together between the unfiltered and the filtered set.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FileCountStatusPanel extends JPanel
{
  private JLabel _leftImageLabel = null;
  private JLabel _rightImageLabel = null;
  private JPanel _contentPanel = null;
  private JLabel _fileCountLabel = null;

  /**
   * Unfiltered and filtered end-cap pairs; setIsFilterApplied always moves both labels to the same
   * pair, so the left and right caps stay matched.
   */
  private Icon _fileCountBubbleLeft = null;
  private Icon _fileCountBubbleRight = null;
  private Icon _fileCountBubbleFilteredLeft = null;
  private Icon _fileCountBubbleFilteredRight = null;

  private Color _filteredBackgroundColor = null;
  private Color _unfilteredBackgroundColor = null;
  private Color _borderColor = null;
  
  private static final String ICON_FILE_COUNT_BUBBLE_LEFT 
      = "com.solneno.cadpdm.gui.FileCountStatusPanel.iconFileCountBubbleLeft";
  private static final String ICON_FILE_COUNT_BUBBLE_RIGHT 
      = "com.solneno.cadpdm.gui.FileCountStatusPanel.iconFileCountBubbleRight";

  private static final String ICON_FILE_COUNT_BUBBLE_FILTERED_LEFT 
      = "com.solneno.cadpdm.gui.FileCountStatusPanel.iconFileCountBubbleFilteredLeft";
  private static final String ICON_FILE_COUNT_BUBBLE_FILTERED_RIGHT 
      = "com.solneno.cadpdm.gui.FileCountStatusPanel.iconFileCountBubbleFilteredRight";

  /** Creates a new instance of FileCountStatusPanel */
  public FileCountStatusPanel()
  {
    super(new GridBagLayout());
  
    // Load resources
    ServiceManager sm = ServiceManagerHolder.get();
    // ResourceBundle.getString throws MissingResourceException when a key is absent, so the panel
    // cannot be built unless all four icon keys are in the bundle.
    ResourceBundle rb = sm.getResourceBundle();

    _filteredBackgroundColor = new Color(255, 249, 224);
    _unfilteredBackgroundColor = Color.WHITE;
    _borderColor = new Color(160,182,193);
    
    _fileCountBubbleLeft = GUIUtil.newImageIconFromResource(
        rb.getString(ICON_FILE_COUNT_BUBBLE_LEFT));
    _fileCountBubbleRight = GUIUtil.newImageIconFromResource(
        rb.getString(ICON_FILE_COUNT_BUBBLE_RIGHT));
    _fileCountBubbleFilteredLeft = GUIUtil.newImageIconFromResource(
        rb.getString(ICON_FILE_COUNT_BUBBLE_FILTERED_LEFT));
    _fileCountBubbleFilteredRight = GUIUtil.newImageIconFromResource(
        rb.getString(ICON_FILE_COUNT_BUBBLE_FILTERED_RIGHT));
    
    // Must run after the icons and colors above are assigned, because createPanel installs the
    // unfiltered icons, the border color and the unfiltered background when it builds the labels.
    createPanel();
  }

  private void createPanel()
  {
    GridBagConstraints gbc = new GridBagConstraints();

    // Left bubble
    _leftImageLabel = new JLabel();
    _leftImageLabel.setIcon(_fileCountBubbleLeft);
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    this.add(_leftImageLabel, gbc);

    // Text content
    _contentPanel = new JPanel(new GridBagLayout());
    // The matte border is 2 pixels at the top and bottom and 0 at the sides, so lines run above
    // and below the text while the sides stay open toward the end-cap icons.
    _contentPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, _borderColor));
    _contentPanel.setBackground(_unfilteredBackgroundColor);
    GridBagConstraints gbcContent = new GridBagConstraints();
    
    _fileCountLabel = new JLabel();
    _fileCountLabel.setFont(GUIUtil.getDefaultUIFont(Font.PLAIN, 12));
    gbcContent.gridx = 0;
    gbcContent.gridy = 0;
    gbcContent.anchor = GridBagConstraints.CENTER;
    gbcContent.fill = GridBagConstraints.NONE;
    gbcContent.weightx = 0.0;
    gbcContent.weighty = 0.0;
    // The 5-pixel left inset keeps the text off the left cap; there is no right inset.
    gbcContent.insets = new Insets(0, 5, 0, 0);
    _contentPanel.add(_fileCountLabel, gbcContent);
    
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    // VERTICAL fill stretches the text panel to the full height of the row, which the icon labels
    // may make taller than the text, so the border lines sit at the row's top and bottom edges.
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    this.add(_contentPanel, gbc);

    // Right bubble
    _rightImageLabel = new JLabel();
    _rightImageLabel.setIcon(_fileCountBubbleRight);
    gbc.gridx = 2;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    this.add(_rightImageLabel, gbc);
  }

  public void setText(String text)
  {
    _fileCountLabel.setText(text);
  }

  /**
   * Only the look changes here; the label text stays as it was, so callers set the count and the
   * filter state separately.
   */
  public void setIsFilterApplied(boolean isFilterApplied)
  {
    if (isFilterApplied)
    {
      _contentPanel.setBackground(_filteredBackgroundColor);
      _leftImageLabel.setIcon(_fileCountBubbleFilteredLeft);
      _rightImageLabel.setIcon(_fileCountBubbleFilteredRight);
    }
    else
    {
      _contentPanel.setBackground(_unfilteredBackgroundColor);
      _leftImageLabel.setIcon(_fileCountBubbleLeft);
      _rightImageLabel.setIcon(_fileCountBubbleRight);
    }
  }
}
