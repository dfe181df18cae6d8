/*
 * A modal dialog that shows a list of DetailMessageData entries in a scrolling
 * JDetailMessagePanel. It has a Close button and a Save As button that writes the entries to an
 * HTML file. Each constructor runs createDialog once, which builds the scroll pane, buttons and
 * listeners. setMessage later swaps only the panel inside that scroll pane, so it relies on
 * construction having finished. _detailMessageData is read by the panel, the resize listener, the
 * HTML export and the string getters, and setMessage keeps it in step with the panel. activate
 * centres the dialog before handing off to AbstractDialog.
 */
package com.solneno.gui;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileUtil;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableModel;

/**
 * <p>This <code>AbstractDialog</code> is used for displaying a long message.
 */

public class LongMessageDialog extends AbstractDialog
{

    private JFileChooser _chooser = null;
    private JButton _closeBtn = null;
    private JButton _saveBtn = null;
    /**
     * Read only by the resize listener; when false, resizing does not rewrap the text.
     */
    private boolean _wordWrap = true;
    private JScrollPane _scrollPane = null;
    private JDetailMessagePanel _detailMessagePanel = null;
    /**
     * Starts as an empty list, so constructors that take no message still give the panel and the
     * export a list to walk. The detail-data constructor may replace it with null, which the
     * resize listener and the string getters check for.
     */
    private ArrayList<DetailMessageData> _detailMessageData = new ArrayList<DetailMessageData>();

    /**
     * These constants are resource bundle keys, not the text shown.
     */
    private static final String LBL_HTML_FILE_FILTER = "com.solneno.gui.LongMessageDialog.lblHtmlFileFilter";
    private static final String TOOLTIP_WRITE_TO_FILE = "com.solneno.gui.LongMessageDialog.tooltipWriteToFile";
    private static final String ICON_TITELBAR = "com.solneno.gui.LongMessageDialog.iconMin";

    public LongMessageDialog(String title)
    {
        // The cast picks the Frame constructor; a bare null would be ambiguous between the Frame
        // and Dialog overloads.
        this((Frame)null, title, null, null);
    }

    public LongMessageDialog(String title, String closeLabel, String saveLabel)
    {
        this((Frame)null, title, closeLabel, saveLabel);
    }

    public LongMessageDialog(Frame owner, String title)
    {
        this(owner, title, null, null);
    }

    public LongMessageDialog(Frame owner, String title, String closeLabel, String saveLabel)
    {
        super(owner, title, true);
        createDialog(closeLabel, saveLabel);        
    }

    public  LongMessageDialog( String title,
                               String closeLabel,
                               String saveLabel,
                               ArrayList<DetailMessageData> detailMsgData,
                               boolean wordWrap )
    {
        this((Frame)null, title, closeLabel, saveLabel, detailMsgData, wordWrap);
    }

    public  LongMessageDialog( Frame owner,
                               String title,
                               String closeLabel,
                               String saveLabel,
                               ArrayList<DetailMessageData> detailMsgData,
                               boolean wordWrap
                               )
    {
        super(owner, title, true);
        // Both fields must be set before createDialog, because it builds the panel from
        // _detailMessageData.
        _detailMessageData = detailMsgData;
        _wordWrap = wordWrap;
        createDialog(closeLabel, saveLabel);
    }

    public  LongMessageDialog(Dialog owner, String title)
    {
        this(owner, title, null, null);
    }

    public LongMessageDialog(Dialog owner, String title, String closeLabel, String saveLabel)
    {
        super(owner, title, true);
        createDialog(closeLabel, saveLabel);
    }

    private  void createDialog(String closeLabel, String saveLabel)
    {
        Container cp = this.getContentPane();
        _scrollPane = new JScrollPane();

        // ResourceBundle.getString throws MissingResourceException if the icon or tooltip key is
        // absent.
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        setIconImageFromResource( rb.getString(ICON_TITELBAR) );

        _detailMessagePanel = new JDetailMessagePanel( _detailMessageData);
       
        _scrollPane.setViewportView( _detailMessagePanel );
        

        cp.setLayout( new GridBagLayout() );
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0,0,0,0);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        cp.add(_scrollPane, gbc);

        Container bp = this.getButtonPane();

        // A null or empty label falls back to a fixed English default. The same applies to the
        // save label below.
        if (ObjectUtil.isEmpty(closeLabel))
        {
         closeLabel = "Close";
        }
        _closeBtn = new JButton(closeLabel);
        _closeBtn.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
            // The Close button and the window close box both go through cancelAction.
            cancelAction();
         }
        });
        bp.add(_closeBtn);

        if (ObjectUtil.isEmpty(saveLabel))
        {
         saveLabel = "Save As...";
        }
        _saveBtn = new JButton(saveLabel);
        _saveBtn.setToolTipText(rb.getString(TOOLTIP_WRITE_TO_FILE));
        _saveBtn.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
            saveAs();
        }
        });
        bp.add(_saveBtn);

        // Pressing Enter triggers Close.
        this.getRootPane().setDefaultButton(_closeBtn);
        this.addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    cancelAction();
                }
            });

        // Rewraps on every resize while wrapping is on and data is present.
        this.addComponentListener(new ComponentAdapter()
            {
                public void componentResized(ComponentEvent e)
                {
                    if( _wordWrap )
                    {
                        if (_detailMessageData != null)
                        {
                            wrapTextOnResize(_detailMessageData);
                        }
                    }
                }
            });
    }


    public String getCloseLabel()
    {
        return _closeBtn.getText();
    }

    public void setCloseLabel(String label)
    {
        _closeBtn.setText(label);
    } 

    public String getSaveLabel()
    {
        return _saveBtn.getText();
    }

    public void setSaveLabel(String label)
    {
        _saveBtn.setText(label);
    }

    public boolean activate()
        throws InterruptedException, InvocationTargetException
    {
        GUIUtil.center(this);
        return super.activate();
    }

    private void wrapTextOnResize(ArrayList<DetailMessageData> dtlMessageData)
    {
        // Rewraps to the full dialog width, which includes the frame borders, not to the viewport
        // width.
        int width = this.getWidth();
        _detailMessagePanel.wrapTextOnResize(width);
    }

    protected void saveAs()
    {
        // Builds a fresh chooser on each call, offering only the HTML filter.
        _chooser = new JFileChooser();
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        String label = rb.getString(LBL_HTML_FILE_FILTER);
        FileFilter filter =  new FileNameExtensionFilter(label,"html");
        _chooser.setFileFilter(filter);
        _chooser.setMultiSelectionEnabled(false);
        _chooser.setAcceptAllFileFilterUsed(false);
        // Pre-fills the name field so the user only has to type the base name.
        _chooser.setSelectedFile( new File( ".html" ));
        _chooser.addChoosableFileFilter(filter);

        if( _chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION )
        {
            FileWriter w = null;
            File f = new File( _chooser.getSelectedFile().toString() );
            String path = f.getAbsolutePath();
            // extn is "html". A path "report" becomes "report.html", while "report.html" stays as
            // it is. Because the check has no dot, a name that merely ends in these letters, such
            // as "xhtml", is also left unchanged.
            String extn = ((FileNameExtensionFilter) filter).getExtensions()[0];
            if (!path.endsWith(extn))
            {
                f = new File(path + "." + extn);
            }
            // The first element FileUtil.nameAndExtension returns for the file name is handed to
            // HtmlPrinter.
            String fileName = FileUtil.nameAndExtension(f.getName())[0];

            try
            {
                w = new FileWriter(f);
                w.write( getHTMLPrinter(fileName) );
            }
            catch (IOException e)
            {
                // A write failure is reported in a message box instead of being thrown. The
                // finally block closes the writer and ignores any error from closing.
                JOptionPane.showMessageDialog(this,  "Cannot write to " + f.getPath());
            }
            finally
            {
                try
                {
                    if (w != null)
                    {
                        w.close();
                    }
                }
                catch (Exception dummy) {}
            }
        }
    }

    private String getHTMLPrinter( String fileName )
    {
        // For each entry, in list order, its message is appended and then its table model.
        HtmlPrinter htmlPrinter = new HtmlPrinter(fileName);
        TableModel tableModel = null;
        String  detailMessage = "";
        String htmlFileData = "";
        if(!ObjectUtil.isEmpty(_detailMessageData))
        {
            Iterator iter = _detailMessageData.iterator();
            while(iter.hasNext())
            {
                DetailMessageData detailMessageData = (DetailMessageData)iter.next();
                detailMessage = detailMessageData.getDetailMessage();
                htmlPrinter.insertIntoHTMLBody(detailMessage);
                tableModel = detailMessageData.getDetailTableData();
                htmlPrinter.insertIntoHTMLBody(tableModel);
            }
        }
        htmlFileData = htmlPrinter.getHTMLPrintableData();
        return htmlFileData;
    }

    /**
     * <p>Sets the message to be shown by this dialog.
     * @param detailMsgDialogData ArrayList<DetailMessageData> containing the message and/or table data
     */
    public void setMessage(ArrayList<DetailMessageData> detailMsgDialogData, boolean wordWrap)
    {
        _wordWrap = wordWrap;
        _detailMessageData = detailMsgDialogData;
        // Each call builds a new panel and replaces the viewport view. Later resizes and exports
        // use the new list.
        _detailMessagePanel = new JDetailMessagePanel(detailMsgDialogData);
        _scrollPane.setViewportView(_detailMessagePanel);
    }

    /**
     * <p>Sets the message to be shown by this dialog.
     * @note overloaded to handle single {@link DetailMessageData} messages
     */
    public void setMessage(DetailMessageData messageData, boolean wordWrap)
    {
        ArrayList<DetailMessageData> detailMsgDialogData = new ArrayList<DetailMessageData>();
        // A null argument yields an empty list, so the dialog shows an empty panel rather than
        // holding null.
        if(messageData != null)
        {
            detailMsgDialogData.add(messageData);
        }
        setMessage(detailMsgDialogData, wordWrap);
    }
    /**
     * <p>Sets the message to be shown by this dialog.
     * @note overloaded to handle {@link MessagePrinter}s
     */
    public void setMessage(MessagePrinter detailPrinter, boolean wordWrap)
    {
        ArrayList<DetailMessageData> detailMsgDialogData = new ArrayList<DetailMessageData>();
        if(detailPrinter != null)
        {
            // Copies the printer's detail messages into a new list, so later changes to this
            // dialog's list do not touch the printer's list.
            detailMsgDialogData.addAll(detailPrinter.getDetailMessages());
        }
        setMessage(detailMsgDialogData, wordWrap);
    }

	@Override
	public Object getDialogComponent(String key) 
	{
		Object result = null;
		
		// A switch on a String throws NullPointerException for a null key. Keys match exactly, and
		// unknown keys return null.
		switch(key)
		{
			case "BUTTON_CLOSE":
				result = _closeBtn;
				break;
			case "BUTTON_SAVE":
				result = _saveBtn;
				break;
			default:
				break;
		}
		
		
		return result;
	}


	/**
	 * Returns the messages of this dialog, each rendered row by row.
	 */
	
	public String getMessageStringRows()
	{
		StringBuilder details = null;
		String result = null;
		
		// Returns null when the list is null, and an empty string when the list is empty.
		// Otherwise it joins each entry's toStringRows with no separator.
		if(_detailMessageData != null)
		{
			details = new StringBuilder();	
		
			for (int i = 0; i < _detailMessageData.size(); i++) 
			{
				details.append(_detailMessageData.get(i).toStringRows());
			}
		
		
			result = details.toString();
		}
		
		return result;
		
	}
	
	public String getMessageString()
	{
		String result = null;
	
		if(_detailMessageData != null)
		{
			// Uses ArrayList.toString, so the result looks like "[a, b]", with each entry rendered
			// by its own toString.
			result = _detailMessageData.toString();
		}
		
		return result;
	}




} // end class
