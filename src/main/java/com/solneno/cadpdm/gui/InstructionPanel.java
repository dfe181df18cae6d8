package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ReportedException;
import com.solneno.util.UserCancelException;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Instruction Panel does all the job for reading and writing instruction files.
 * The user can read the instruction file from the file system and write the
 * in-memory operation collection contents in the file system. Instruction Panel
 * has multiple options for reading or writing the instruction file using the
 * JFileChooser dialog boxes.
 */
public class InstructionPanel extends JPanel
{
  private static final long serialVersionUID = 5150432059386124133L;

    // Labels used in the Instruction Panel
    private static final String LBL_INST_FILE = "com.solneno.cadpdm.gui.InstructionPanel.instructionfile";
    private static final String BTN_EXPORT = "com.solneno.cadpdm.gui.InstructionPanel.btnexport";
    private static final String BTN_IMPORT = "com.solneno.cadpdm.gui.InstructionPanel.btnimport";
    private static final String TITLE_IMPORT = "com.solneno.cadpdm.gui.InstructionPanel.titleImport";
    private static final String TITLE_EXPORT = "com.solneno.cadpdm.gui.InstructionPanel.titleExport";
    private static final String TOOL_TIP_EXP_INST_FILE = "com.solneno.swimsoa.gui.InstructionPanel.tooltipExportInstFile";
    private static final String TOOL_TIP_IMP_INST_FILE = "com.solneno.swimsoa.gui.InstructionPanel.tooltipImportInstFile";

    // default instruction file name and extension
    private static final String DEFAULT_INSTRUCTION_FILE_NAME = "instructionFile.txt";
    private static final String DEFAULT_INSTRUCTION_FILE_EXT = ".txt";

    private JLabel _lblInstFile = null;
    private JButton _btnExport = null;
    private JButton _btnImport = null;

    private InstructionPanelModel _model = null;
    private Component _parent = null;

    private final ServiceManager _sm = ServiceManagerHolder.get();

    /**
     * Constructor of the instruction panel. _model represents the
     * InstructionPanelModel associated with the panel. _model updates the Swing
     * panel related actions and used by Instruction Panel panel for reflecting
     * back the changes.
     * 
     * @param model
     * @param parent
     */
    public InstructionPanel(InstructionPanelModel model, Component parent)
    {
        // GridBagLayout is set here because createPanel places the label and both buttons by grid
        // cell in one row.
        super(new GridBagLayout());
        _model = model;
        _parent = parent;
        // Tool tips are set after createPanel, since setToolTipForButtons skips any button that
        // has not been built yet.
        createPanel();
        setToolTipForButtons();
    }

    /**
     * Create the panel. Panel contains a label which describes the purpose of
     * the panel. Panel also contains two buttons for Exporting and importing
     * contents of the instruction file. Import button does the import of the
     * instruction file. Export button does the export of the instruction file.
     * 
     */
    private void createPanel()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(0, 0, 0, 3);
        add(getLabel(), gbc);

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.insets = new Insets(0, 0, 0, 0);
        add(getImportButton(), gbc);

        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.insets = new Insets(0, 0, 0, 0);
        add(getExportButton(), gbc);

    }

    /**
     * The "Import..." button of the instruction panel. Clicking on this button
     * will invoke a JFileChooser dialog box. The user can select the instruction
     * file from the JFileChooser dialog box, which will invoke the read action
     * of the _model. After reading the instruction file the panel is updated.
     * 
     * @return _btnImport Import button of te Instruction panel
     */
    private Component getImportButton()
    {
        // Built lazily and only once, so repeated calls return the same button with a single
        // action listener.
        if (_btnImport == null)
        {

            // Import button string
            final String btnString = _sm.getResourceBundle()
                    .getString(BTN_IMPORT);

            // Title for import instruction file
            final String title = _sm.getResourceBundle().getString(TITLE_IMPORT);

            _btnImport = new JButton(btnString);

            // actionPerformed method for the import button. Get the file path
            // for reading the instruction file using the getFilePathFromUser
            // method. call read instruction file from the model.
            _btnImport.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        LogHolder.log(Log.INFO,
                                "Instruction File : Import button clicked");

                        // A null path means the dialog was cancelled or gave no file, and nothing
                        // is read.
                        final String path = getFilePathFromUser(title,
                                btnString, JFileChooser.OPEN_DIALOG);

                        if (path != null)
                        {

                            LogHolder.beginPerfSum();

                            // The model hands the read to its updator, so exceptions from it come
                            // back here.
                            _model.readInstructionFile(path);

                            LogHolder.printPerfSum("Instruction File : Import complete");
                        }
                    }
                    catch (ReportedException re)
                    {
                        // error has been reported, but should not block further
                        // processing
                    }
                    catch (UserCancelException uce)
                    {
                        // end processing quietly
                    }
                    catch (Exception ex)
                    {
                        // Any other failure is logged at level 0 instead of being thrown out of
                        // the event handler.
                        LogHolder.log(Log.ERROR, ex);
                    }
                }
            });
        }
        return _btnImport;

    }

    /**
     * The "Export...." button of the Instruction panel. Clicking on this button
     * will invoke a JFileChooser dialog box. The user can enter the instruction
     * file name to export from the JFileChooser dialog box. This action will
     * invoke the export action of the InstructionPanelModel _model.
     * 
     * @return _btnExport Export button of the instruction panel.
     */
    private Component getExportButton()
    {
        if (_btnExport == null)
        {
            // Export button string
            final String btnString = _sm.getResourceBundle()
                    .getString(BTN_EXPORT);
            // Title for export instruction file
            final String title = _sm.getResourceBundle().getString(TITLE_EXPORT);
            _btnExport = new JButton(btnString);

            // actionPerformed method for the Export button. Get the file path
            // for exporting the instruction file using the
            // getFilePathFromUser method. call write instruction file from
            // the model.
            _btnExport.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        LogHolder.log(Log.INFO,
                                "Instruction File : Export button clicked");

                        // In save mode the returned path always ends in ".txt", because
                        // getFilePathFromUser appends the extension.
                        final String path = getFilePathFromUser(title,
                                btnString, JFileChooser.SAVE_DIALOG);

                        if (path != null)
                        {

                            LogHolder.beginPerfSum();

                            _model.writeInstructionFile(path);

                            LogHolder.printPerfSum("Instruction File : Export complete");
                        }
                    }
                    catch (Exception ex)
                    {
                        // Unlike import, export has no separate handling for ReportedException or
                        // UserCancelException, so those are logged as well.
                        LogHolder.log(Log.ERROR, ex);
                    }
                }
            });
        }

        return _btnExport;
    }

    /**
     * Get Instruction file label
     * 
     * @return _lblInstFile Instruction file label
     */
    private Component getLabel()
    {
        if (_lblInstFile == null)
        {
            final String lblString = _sm.getResourceBundle().getString(
                    LBL_INST_FILE);
            _lblInstFile = new JLabel(lblString);
        }
        return _lblInstFile;
    }

    /**
     * Set the InstructionPanelModel to the InstructionPanel. This is the model
     * which will be used for import and export instruction file.
     * 
     * @param model -
     *            The InstructionPanelModel associated with this View.
     */

    public void setModel(InstructionPanelModel model)
    {
        _model = model;
    }

    /*
     * This is the file dialog to get the path of the Instruction file to Export
     * or Import. The method displays a File Dialog box to get the file location
     * and file name to export or import. The method takes three parameters.
     * parameter1 is the title of the dialog box. parameter2 is the currently
     * approval text for the dialog. parameter3 is the dialog type (JFileChooser
     * .OPEN_DIALOG or JFileChooser.SAVE_DIALOG)
     */
    public String getFilePathFromUser(String title, String approveButtonText,
            int dialogType)
            throws CADPDMException
    {
        JFileChooser chooser = new JFileChooser();

        // get the working directory from the cad operation handler.
        File folder = _sm.getCADOperationHandler().getWorkingDirectory();
        // Example: with working directory /work, the preselected file is
        // /work/instructionFile.txt.
        String path = folder.getAbsolutePath()
                .concat(File.separator)
                .concat(
                        DEFAULT_INSTRUCTION_FILE_NAME);

        // create a default instruction file using the file sanitizer.
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        // The result becomes the preselected file in the dialog.
        File defFile = fileSanitizer.newFileLogError(path);

        // Set the default selected file of the JFileChooser dialog box. This
        // will be the default file location for import and export of
        // instruction file.
        chooser.setSelectedFile(defFile);
        // Only files can be chosen, so a directory can never come back as the path.
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        chooser.setDialogTitle(title);

        // Get the file filter which will be used for import and export of
        // instruction
        // file. This will list all the instruction files with .txt extension in
        // the JFileChooser dialog
        final FileNameExtensionFilter extensionFilter = new FileNameExtensionFilter(
                "*" + DEFAULT_INSTRUCTION_FILE_EXT, "txt");
        chooser.setFileFilter(extensionFilter);
        int result = 0;
        String filePath = null;
        File file = null;
        chooser.setDialogType(dialogType);
        // showDialog blocks until the user closes the dialog; any result other than approval
        // leaves filePath null.
        result = chooser.showDialog(_parent, approveButtonText);

        if (result == JFileChooser.APPROVE_OPTION)
        {
            file = chooser.getSelectedFile();
            filePath = file != null ? file.getAbsolutePath() : null;
            // The extension is added only when saving; an opened file keeps the exact name the
            // user picked.
            if (dialogType == JFileChooser.SAVE_DIALOG)
            {
                // append the extension if it is not there in the file name
                if (!filePath.endsWith(DEFAULT_INSTRUCTION_FILE_EXT))
                {
                    filePath = filePath.concat(DEFAULT_INSTRUCTION_FILE_EXT);
                }
            }

        }
        return filePath;
    }

    /**
     * The button must already exist, which holds once the constructor has run createPanel.
     */
    public void setEnabledImportButton(boolean enable) {
      _btnImport.setEnabled(enable);
    }

    public void setEnabledExportButton(boolean enable) {
      _btnExport.setEnabled(enable);
    }

    /*
     * Adds approprate tool tip to Import and Export buttons.
     */
    public void setToolTipForButtons() {
      // The tool tip keys are looked up in the shared resource bundle at call time.
      ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

      if (_btnExport != null)
      _btnExport.setToolTipText(rb.getString(TOOL_TIP_EXP_INST_FILE));
      if (_btnImport != null)
      _btnImport.setToolTipText(rb.getString(TOOL_TIP_IMP_INST_FILE));
    }

}
