/*
 * A Swing panel that lays out a label, a read-only text field holding a directory path, and a
 * browse button in one GridBagLayout row. Pressing the button builds a directories-only
 * JFileChooser on first use. The chooser is seeded with the field's current path, and an approved
 * choice is copied back into the field. After each dialog close, approved or not, the model
 * receives the chooser's result code and selected file. The text field is the only store of the
 * current selection, and callers read and write it through the DirectoryChooserView methods.
 */
package com.solneno.cadpdm.gui;

import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.ObjectUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Display a directory chooser dialog that allows a user to select a Directory for some operation.
 */
public class DirectoryChooserPanel extends JPanel implements DirectoryChooserView {
	
	/**
	 * Created on the first browse and reused afterwards, so the title and filter description must
	 * be set before that first browse to take effect.
	 */
	protected JFileChooser _chooser      = null;
	public static final int HGAP         = 2;
	public static final int VGAP         = 2;
	protected JTextField  _directory     = null;
	protected JDialog     _parent        = null;
	protected JLabel      _dirPanelLabel = null;
	protected JButton     _browseButton  = null;
	
	//model that will get notified after directory chooser closes
	private DirectoryChooserModel _model = null;
	
	//values passed into the setters
    private String _chooserTitle = null;
    private String _chooserOkButton    = null;
    private String _filterDescription  = null;
    
    
	/**
	 * The model and its default directory are dereferenced immediately by createComponents, so
	 * neither may be null here.
	 */
	public DirectoryChooserPanel( DirectoryChooserModel model ) {
        super( new GridBagLayout() );
        _model = model;
        createComponents();
	}		   
	
	/**
	 * The guard acts only on a real state change, which keeps the button from being added twice; a
	 * panel starts enabled, so an initial setEnabled(true) does nothing. When disabled, the browse
	 * button is removed from the layout rather than greyed out, and it is re-added at column 2 on
	 * re-enable.
	 */
	public void setEnabled( boolean isEnabled ){
	    if ( super.isEnabled() != isEnabled ){
            super.setEnabled( isEnabled );
            _directory.setEnabled( isEnabled );
            _dirPanelLabel.setEnabled( isEnabled );
            if ( isEnabled ){
                createBrowseButton();
            } else {
                remove( _browseButton );
            }
	    }
	}

	/**
	 * Owner of the chooser dialog; if never set, null is passed to showDialog.
	 */
	public void setParent( JDialog parent ){	    
	    _parent = parent;
	}
	
	protected void createComponents() {
	    GridBagConstraints gbc = new GridBagConstraints();
	    // Top inset is 5 pixels; the sides and bottom use the 2-pixel gaps.
	    gbc.insets = new Insets( 5, HGAP, VGAP, HGAP );
	    
	    //Maintain a reference for the label so that its text can be set
        _dirPanelLabel = new JLabel();
        gbc.gridx       = 0;
        gbc.gridy       = 0;
        gbc.anchor      = GridBagConstraints.WEST;
        gbc.fill        = GridBagConstraints.NONE;
        gbc.weightx     = 0;
        gbc.weighty     = 0;
        add( _dirPanelLabel, gbc );
  
        // The field starts at the model's default directory and cannot be typed into, so its text
        // changes only through browsing or setSelectedDirectory.
        _directory = new JTextField( _model.getDefaultDirectory().getPath() );
        _directory.setEditable( false );
        _directory.setBackground( Color.WHITE );
        _directory.addActionListener( new ActionListener(){
            public void actionPerformed( ActionEvent aev ){
            }
        } );
        
        gbc.gridx  =  1;
        gbc.gridy  =  0;
        // The 400-pixel internal padding gives the path field a wide minimum width, and weightx 1
        // makes it the only column that absorbs extra width.
        gbc.ipadx  =  400;
        gbc.anchor =  GridBagConstraints.WEST;
        gbc.fill   =  GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 0;
        add( _directory, gbc );

	    // The button has no text until setBrowseButtonText is called.
	    _browseButton = new JButton();
	    _browseButton.setMargin( new Insets( 2, 2, 2, 2 ) );
	    _browseButton.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent aev) {
			    DirectoryChooserPanel.this.browseForDirectory();
			}
		});
	    createBrowseButton();
    }
	
	/**
	 * Uses fresh constraints so the button always lands at column 2, row 0, whatever state the
	 * shared constraints in createComponents were left in; called from the constructor and on
	 * re-enable.
	 */
	private void createBrowseButton() {
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.insets = new Insets( 5, HGAP, VGAP, HGAP );

	    gbc.gridx       = 2;
	    gbc.gridy       = 0;
        gbc.ipadx       = 0;
        gbc.anchor      = GridBagConstraints.CENTER;
        gbc.fill         = GridBagConstraints.NONE;
        gbc.weightx     = 0;
        gbc.weighty     = 0;
        add( _browseButton, gbc );
	}

	private void browseForDirectory() {
	    if ( _chooser == null ) {
	        _chooser = createDirectoryChooser( _chooserTitle, _filterDescription );
	    }
	    // The trimmed field text serves as both the preselected file and the starting directory.
	    // If sanitizing throws IOException, the value stays null and the chooser falls back to its
	    // default directory.
	    File file = null;    
	    FileSanitizer fileSanitizer = new FileSanitizerImpl();
		try {
			file = fileSanitizer.newFileAllowedAnyPath( _directory.getText().trim(), "User Selections of Directories" );
		} catch ( IOException e ) {
		}
	    _chooser.setSelectedFile( file );

	    File currentDir = null; 
	    try {
			currentDir = fileSanitizer.newFileAllowedAnyPath( _directory.getText().trim(), "User Selections of Directories" );
		} catch ( IOException e ) {
		}
	    _chooser.setCurrentDirectory( currentDir );
	    
	    // The OK button text is read on every browse, so unlike the title it can change between
	    // dialogs.
	    int option = _chooser.showDialog( _parent, _chooserOkButton );
	    
	    // Only an approved choice overwrites the field; cancelling leaves the previous path.
	    if ( option == JFileChooser.APPROVE_OPTION ) {
            _directory.setText( _chooser.getSelectedFile().getPath() );
        } 
	    
	    // The model is called for every outcome, so it must check the option before trusting the
	    // file.
	    _model.onDirectoryChooserClosed( option, _chooser.getSelectedFile() );
	}
	
	
	/**
	 * The filter description is final so the anonymous filter can capture it. The filter shows
	 * directories only, and with the accept-all filter removed it is the only filter offered.
	 */
	protected JFileChooser createDirectoryChooser( String chooserTitle, final String filterDescription ) {    
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle( chooserTitle );
        chooser.setAcceptAllFileFilterUsed( false );
        chooser.setFileFilter( new FileFilter() {
            public boolean accept( File file ) {return file.isDirectory();  }
            public String getDescription()     {return filterDescription;   }
        });

        chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
        chooser.setMultiSelectionEnabled( false );
        return chooser;
    }
	
	
	public String getDirPanelLabelText(){ return _dirPanelLabel.getText(); }

	public void setDirPanelLabelText( String str ){ _dirPanelLabel.setText( str ); }

	/**
	 * Returns null when the field text is empty by ObjectUtil's test; unlike browsing, the text is
	 * not trimmed here.
	 */
	public File getSelectedDirectory() {
	    File result = null;	        
        String path = _directory.getText();
        if ( !ObjectUtil.isEmpty(path) )
        {
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            result = fileSanitizer.newFileLogError(path);
        }	    
	    return result;
	}

	
	/**
	 * A null directory or one with an empty path clears the field.
	 */
	public void setSelectedDirectory( File dir ) {    
		if ( dir != null && !ObjectUtil.isEmpty( dir.getPath() )){
			_directory.setText( dir.getPath() );
		}else{
			_directory.setText(  "" );
		}
	}


    
    //optional setters for the components in the panel
    public void setBrowseButtonText( String str ){      _browseButton.setText( str ); }
    public void setBrowseButtonTooltip ( String str ){  _browseButton.setToolTipText ( str ); }
    
    
    //these properties are used when the dir chooser is first created on browsing
    public void setChooserDialogTitle( String str ){    _chooserTitle = str;    }    
    /**
     * These values are only stored; the chooser reads the title and filter description once when
     * it is created.
     */
    public void setChooserOkButtonText( String str ){   _chooserOkButton = str; }
    public void setFilterDescription( String str ){     _filterDescription = str; }
    
}
