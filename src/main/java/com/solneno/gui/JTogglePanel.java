/*
 * A panel whose contents can be collapsed and expanded with an arrow button. It always uses a
 * GridBagLayout, with the contents in cell (0,0) filling both ways and the arrow button in cell
 * (1,0) anchored south-east. Toggling swaps the contents panel for a thin placeholder of the same
 * width in that same cell, using the saved constraints, and flips the arrow. Children go into the
 * panel returned by getContentPane, as wrap and main do. The arrow button reads the shared
 * _contentsDisplayed flag to pick its size.
 */
package com.solneno.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

public class JTogglePanel extends JPanel
{
 private BasicArrowButton _btn = null;
 private JPanel _contents = null;
 private JComponent _placeholder = null;
 private Dimension _placeholderSize = null;
 /**
  * Constraints of the contents cell, kept so that the placeholder and the restored contents both
  * land in cell (0,0) with BOTH fill and full weight.
  */
 private GridBagConstraints _gbc = null;
 /**
  * Starts true to match the NORTH arrow; setContentsVisible uses it to skip calls that would not
  * change anything.
  */
 private boolean _contentsDisplayed = true;

 /**
  * Height in pixels of the collapsed strip; its width is copied from the contents at collapse
  * time.
  */
 private static final int PLACEHOLDER_HEIGHT = 4;

 public JTogglePanel()
 {
  this(null, false);
 }

 public JTogglePanel(LayoutManager layout)
 {
  this(layout, false);
 }

 public JTogglePanel(boolean isDoubleBuffered)
 {
  this(null, isDoubleBuffered);
 }

 public JTogglePanel(LayoutManager layout, boolean isDoubleBuffered)
 {
  // The layout argument goes to the inner contents panel, not to this panel.
  super( new GridBagLayout() );

  createPanel(layout, isDoubleBuffered);
 }

 private void createPanel(LayoutManager layout, boolean isDoubleBuffered)
 {
  _contentsDisplayed = true;
  _btn = new CollapsibleArrowButton(SwingConstants.NORTH);
  _btn.addActionListener(new ActionListener()
  { public void actionPerformed(ActionEvent e)
    { setContentsVisible(! _contentsDisplayed);
    }
  });

  // GridBagLayout copies constraints when a component is added, so changing gbc after adding the
  // button does not move the button.
  GridBagConstraints gbc = new GridBagConstraints();
  gbc.gridx = 1;
  gbc.gridy = 0;
  gbc.anchor = GridBagConstraints.SOUTHEAST;
  gbc.fill = GridBagConstraints.NONE;
  gbc.weightx = 0.0;
  gbc.weighty = 0.0;
  add(_btn,gbc);

  // With no layout given, the contents panel keeps JPanel's default layout.
  if (layout == null)
  {
   _contents = new JPanel( isDoubleBuffered );
  }
  else
  {
   _contents = new JPanel( layout, isDoubleBuffered );
  }

  gbc.gridx = 0;
  gbc.gridy = 0;
  gbc.anchor = GridBagConstraints.WEST;
  gbc.fill = GridBagConstraints.BOTH;
  gbc.weightx = 1.0;
  gbc.weighty = 1.0;
  add(_contents,gbc);

  _gbc = gbc;

  // This will be used when contents are not displayed
  _placeholder = new JPanel();
  _placeholderSize = new Dimension(1,PLACEHOLDER_HEIGHT);
 }

 public JPanel getContentPane()
 {
  return _contents;
 }

 public void setContentsVisible(boolean visible)
 {
  // Matching calls return at once, so collapsing twice does not overwrite the placeholder width or
  // re-add components.
  if (visible != _contentsDisplayed)
  {
   if (visible)
   {
    _contentsDisplayed = true;
    remove(_placeholder);
    add(_contents,_gbc);
    _btn.setDirection(SwingConstants.NORTH);
   }
   else
   {
    _contentsDisplayed = false;
    // Keeps the panel width while collapsed: contents 250 pixels wide give a 250 by 4 placeholder.
    // If the contents were never laid out, the width is 0.
    _placeholderSize.width = _contents.getWidth();
    _placeholder.setPreferredSize(_placeholderSize);

    remove(_contents);
    add(_placeholder,_gbc);
    _btn.setDirection(SwingConstants.SOUTH);
   }

   // The component tree changed, so the layout must be recomputed, and the old area must be
   // repainted.
   revalidate();
   repaint();
  }
 }

 public void setComponentVisibility(ComponentVisibility visibility)
 {
  // Values other than the three cases leave the panel unchanged.
  switch( visibility.getInt() )
  {
   case ComponentVisibility.HIDDEN_INT: // hidden
    setVisible(false);
    break;

   case ComponentVisibility.CLOSED_INT: // closed
    setVisible(true);
    setContentsVisible(false);
    break;

   case ComponentVisibility.OPEN_INT: // open
    setVisible(true);
    setContentsVisible(true);
    break;
  }
 }

 // This will wrap the component into a JTogglePanel that is OPEN
 public static Component wrap(Component comp)
 {
  return wrap(comp, ComponentVisibility.OPEN);
 }

 public static Component wrap(Component comp, ComponentVisibility visibility)
 {
  // GridLayout(1,1) makes the single wrapped component fill the whole contents panel.
  JTogglePanel result = new JTogglePanel( new GridLayout(1,1) );

  result.getContentPane().add(comp);
  result.setComponentVisibility(visibility);
  return result;
 }

        /**
         * Demo frame: one open panel, one collapsed panel, and a button below that takes the extra
         * space.
         */
        public static void main( String[] args )
 {
         JTogglePanel p1 = new JTogglePanel();
         p1.getContentPane().add(new JButton( "Apple") );

         JTogglePanel p2 = new JTogglePanel();
         p2.getContentPane().add(new JButton( "Orange") );
         p2.setContentsVisible(false);

         final JFrame f = new JFrame( "JTogglePanel Test");
         f.setSize(300, 180);
         f.addWindowListener(new WindowAdapter() {
                 public void windowClosing(WindowEvent e)  {
                         f.setVisible(false);
                         f.dispose();
                         System.exit(0);
                 } } );
         f.getContentPane().setLayout(new GridBagLayout());

         GridBagConstraints gbc = new GridBagConstraints();
         gbc.gridx = 0;
         gbc.gridy = 0;
         gbc.anchor= GridBagConstraints.WEST;
         gbc.fill  = GridBagConstraints.HORIZONTAL;
         gbc.weightx= 1.0;
         gbc.weighty= 0.0;
         f.getContentPane().add(p1,gbc);

         gbc.gridx = 0;
         gbc.gridy = 1;
         gbc.anchor= GridBagConstraints.WEST;
         gbc.fill  = GridBagConstraints.HORIZONTAL;
         gbc.weightx= 1.0;
         gbc.weighty= 0.0;
         f.getContentPane().add(p2,gbc);

         gbc.gridx = 0;
         gbc.gridy = 2;
         gbc.anchor= GridBagConstraints.WEST;
         gbc.fill  = GridBagConstraints.BOTH;
         gbc.weightx= 1.0;
         gbc.weighty= 1.0;
         JComponent comp = new JPanel();
         comp.add( new JLabel("JTogglePanel Test") );
         comp = new JButton("Grapes");
         f.getContentPane().add(comp,gbc);

         f.setVisible(true);

 }

    private class CollapsibleArrowButton extends BasicArrowButton
    {
        private CollapsibleArrowButton(int direction)
        {
            super(direction);
        }

        /**
         * While collapsed, the arrow reports its minimum size, so it does not make the row taller
         * than the placeholder needs.
         */
        public Dimension getPreferredSize()
        {
            return _contentsDisplayed ? super.getPreferredSize() : super.getMinimumSize();
        }
    }
}
