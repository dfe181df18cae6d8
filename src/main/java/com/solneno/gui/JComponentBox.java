package com.solneno.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * JComponentBox is a panel with a titled border that lays out components
 * either with a box layout along the X axis, in which the components keep
 * their preferred sizes, or with a grid layout, in which all of the
 * components in the box are made equal width.  The minimum and preferred
 * sizes are widened to fit the title of the border.
 */
@SuppressWarnings("serial")
public class JComponentBox extends JPanel {

    // use horizontal box layout rather than grid layout if true
    private boolean _useBoxLayout = true;

    /*
     *  Creates a new JComponentBox object that uses grid layout.
     * @param title title for the box
     */
    public JComponentBox(final String title){
        // Passes true for equal widths, so this constructor uses the grid layout.
        this(title,true); // use grid layout
    }

    /*
     * Creates a new JComponentBox object that uses either box
     * or grid layout.
     * @param title title for the box
     * @param equalWidth indicates whether to use grid layout with equal widths
     */
    public JComponentBox(final String title, final boolean equalWidth){
        super();
        setBorder(new TitledBorder(title));
        if (equalWidth){
            // GridLayout with no arguments puts every component in one row, giving each the same
            // width.
            GridLayout layout = new GridLayout();
            layout.setHgap(5);
            setLayout(layout);
            _useBoxLayout = false;
        } else {
            BoxLayout layout = new BoxLayout(this, BoxLayout.X_AXIS);
            setLayout(layout);
            _useBoxLayout = true;
        }
    }

    // Store extra spacing between components if laying out horizontally
    @Override
	public Component add(final Component component){
        // The strut goes before every component except the first, so spacing appears only between
        // components.
        if (_useBoxLayout && getComponentCount()>0){
            super.add(Box.createHorizontalStrut(5));
        }
        super.add(component);
        return component;
    }

    // Get preferred size, enough to allow for the title in the border
    @Override
	public Dimension getPreferredSize(){
        Dimension d = super.getPreferredSize();
        Border b = getBorder();
        if (b instanceof TitledBorder){
            TitledBorder tb = (TitledBorder)b;
            Dimension d2 = tb.getMinimumSize(this);
            // The width is widened only when it is narrower than the title needs, then given 6
            // extra pixels.
            if (d.width < d2.width){
                d.width = d2.width+6;
            }
        }
        return d;
    }

    // Get minimum size, enough to allow for the title in the border
    @Override
	public Dimension getMinimumSize(){
        // The minimum size is deliberately computed from the preferred size, so the box never
        // shrinks below it.
        Dimension d = super.getPreferredSize();
        Border b = getBorder();
        if (b instanceof TitledBorder){
            TitledBorder tb = (TitledBorder)b;
            Dimension d2 = tb.getMinimumSize(this);
            if (d.width < d2.width){
                d.width = d2.width+6;
            }
        }
        return d;
    }

    // Enable or disable components in the panel along with the panel
    @Override
	public void setEnabled(final boolean enabled){
        int n = getComponentCount();
        // In box layout this also reaches the strut spacers added between components.
        for (int i=0; i < n; i++){
            (getComponent(i)).setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * Shows the box in a frame for manual testing.
     */
    public static void main(String [] args){
        // Handle variable length arguments, combining multiple
        // args into a single title.
        String title = "Component Box Title";
        if (args.length>0){
            StringBuffer buf = new StringBuffer();
            for (int i=0; i<args.length; i++){
                if (i==0){
                    buf.append(args[i]);
                } else {
                    buf.append(" ").append(args[i]);
                }
            }
            title = buf.toString();
        }

        // Setup our test environment
        JFrame frame = new JFrame("JComponentBox Test - Frame Title");
        frame.addWindowListener(new WindowAdapter(){
            public void windowClosing(final WindowEvent e){
                System.exit(0);
            }
        });
        JComponentBox box = new JComponentBox(title);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0,2,0,2);
        // The GridBagConstraints are passed as a layout constraint; this call goes through
        // Container.add(Component, Object), not the overridden add, so no strut is inserted.
        box.add(new JLabel("Label Text"),gbc);
        frame.getContentPane().add(box);
        frame.pack();
        frame.setVisible(true);
    }
}
