/*
 * Shows a preview image and a two-column attribute/value table for the operation element a caller
 * passes to populateSummary. The constructor builds the preview label and the table once, and each
 * populateSummary call then updates their contents. The preview is exported for the element
 * itself. If that yields nothing, the preview of its master model is used instead, taken from the
 * element's collection, from a static cache shared by all panels, or from a check-out operation
 * against the PDM. The picture is then scaled to fit a fixed box and centered. A static file-name
 * counter and the static master cache persist across instances, and only clearTopFTElemMap empties
 * the cache.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DetailsTableAttributeColumnModel;
import com.solneno.cadpdm.gui.DetailsTableValueColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionColumnHelper;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.cadpdm.soa.SOAFileExporter;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOARelationHelper;
import com.solneno.gui.GUIUtil;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class SOASummaryPanel extends JPanel
{

    /**
     * Resource bundle keys, resolved through the ServiceManager's bundle when the panel builds or
     * updates its labels.
     */
    private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.SOASummaryPanel.lblTitle";
    private static final String LABEL_NO_PREVIEW = "com.solneno.cadpdm.soa.gui.SOASummaryPanel.lblNoPreview";
    private static final String LABEL_MULTIPLE_PREVIEW = "com.solneno.cadpdm.soa.gui.SOASummaryPanel.lblMultiplePreview";
    private static final String LABEL_NO_DATA_PREVIEW = "com.solneno.cadpdm.soa.gui.SOASummaryPanel.lblNoDataPreview";
    private static final String LABEL_FOLDER_PREVIEW = "com.solneno.cadpdm.soa.gui.SOASummaryPanel.lblFolderPreview";
    private static final String LABEL_NO_SELECTION_PREVIEW = "com.solneno.cadpdm.soa.gui.SOASummaryPanel.lblNoSelectionPreview";
    private static final String ICON_DEFAULT = "com.solneno.cadpdm.soa.gui.SOASummaryPanel.iconDef";
    private static final String LABEL_TOP_FT = "com.solneno.cadpdm.soa.gui.SOASummaryPanel.lblTopFT";
    /**
     * Static counter shared by every panel and never reset. It is appended to each renamed preview
     * file, so successive previews get distinct names.
     */
    private static int _suffix = 0;
    private OperationCollectionModel _model = null;
    private JLabel _previewLabel = null;
    private DetailsTableAttributeColumnModel _column1 = null;
    private DetailsTableValueColumnModel _column2 = null;
    private TableColumnModel  _tableColumnModel  = null;
    private boolean _horizontalPanel = false;
    /**
     * Reset and possibly set by getPreviewImage when the preview came from the master model.
     * populateSummary reads it only after calling getPreviewImage, to decide whether to overlay
     * the LABEL_TOP_FT text.
     */
    private boolean _setFTLabel =  false;
    private JPanel _previewPanel = null;
    TableModel _detailTableDataModel = null;
    private JTable _detailtable =  null;
    /**
     * Codes a caller passes to populateSummary with a null element. getPreviewText maps them to
     * label keys, and any other value falls back to the no-selection text.
     */
    public static final int NO_PREVIEW_INT = 0;
    public static final int NO_ROW_SELECTED_INT = 1;
    public static final int MULTIPLE_ROWS_SELECTED_INT = 2;
    public static final int FOLDER_SELECTED_INT = 3;
    public static final int NO_DATA_INT = 4;
    public static final int HGAP = 2;
    public static final int VGAP = 2;
    /**
     * Size of the preview box. Larger images are scaled down toward it, and smaller ones are
     * centered in it with insets.
     */
    private static final int MAX_PANEL_WIDTH = 230;
    private static final int MAX_PANEL_HEIGHT = 175;
    /**
     * Static cache from a copied non-master element to its master element, shared by all panels.
     * getMasterModelFromPDM fills it and getPreviewImage reads it.
     */
    private static HashMap _topFTElemMap = new HashMap();
    /**
     * Config key naming the list of attributes shown as table rows. The value
     * "summary.table.rows.update" also triggers a column swap in populateDetailsTable.
     */
    private String _preferenceForTableRows = null;
      
    public SOASummaryPanel(OperationCollectionModel model, boolean horizontal)
    {
        // Uses the standard row list as the default preference.
        this(model, horizontal, "summary.table.rows.std");        
    }
    
    public SOASummaryPanel(OperationCollectionModel model, boolean horizontal, String tablerowPreference)
    {
        super(new GridBagLayout());
        // The fields must be set before buildPanel, because it reads _horizontalPanel.
        _preferenceForTableRows = tablerowPreference;
        _model = model;
        _horizontalPanel = horizontal;
        buildPanel();        
    }

    /**
     * In horizontal mode the table sits in column 0 and the preview in column 1 to its right, and
     * the table is stretched vertically and padded wider. In vertical mode the preview is centered
     * in row 0 and the table fills row 1 in both directions, taking all extra space.
     */
    private void buildPanel()
    {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();

        setBorder(BorderFactory.createTitledBorder(rb.getString(LABEL_TITLE)));

        GridBagConstraints gbc = new GridBagConstraints();       
        gbc.insets =  new Insets(HGAP, VGAP, HGAP, VGAP);
        gbc.gridx = 0;
        gbc.gridy = 0;
        if (_horizontalPanel)
        {
            gbc.gridx = 1;
            gbc.anchor = GridBagConstraints.WEST;
        }
        else
        {
            gbc.anchor = GridBagConstraints.CENTER;
        }
        gbc.fill   = GridBagConstraints.NONE;
        gbc.weightx = 0.0d;
        gbc.weighty = 0.0d;
        add(createPreviewPanel(), gbc);

        // The constraints object is reused, so its position is reset here while the insets carry
        // over from the preview placement.
        gbc.gridx = 0;
        gbc.gridy = 0;
        if (_horizontalPanel)
        {
	        gbc.anchor = GridBagConstraints.WEST;
	        gbc.fill   = GridBagConstraints.VERTICAL;
	        gbc.weightx = 0.0d;
	        gbc.weighty = 1.0d; 
                // Adds 230 pixels to the table's minimum width, the same figure as
                // MAX_PANEL_WIDTH.
                gbc.ipadx = 230;
        }
        else
        {
	        gbc.gridy = 1;
	        gbc.anchor = GridBagConstraints.CENTER;
	        gbc.fill   = GridBagConstraints.BOTH;
	        gbc.weightx = 1.0d;
	        gbc.weighty = 1.0d; 
                
        }
        add(createDetailTable(), gbc);
    }

    /**
     * Stores _previewPanel and _previewLabel, which populateSummary later reuses, so this must run
     * before any populateSummary call. The 10-pixel inset goes on the left in horizontal mode and
     * at the bottom in vertical mode, on the side facing the table.
     */
    protected Component createPreviewPanel()
    {

        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        _previewPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbcpreviewPanel = new GridBagConstraints();        
        if(_horizontalPanel)
        {
            gbcpreviewPanel.insets =  new Insets(VGAP, 10, VGAP, VGAP);
            
        }
        else
        {
            gbcpreviewPanel.insets =  new Insets(VGAP, VGAP, 10, VGAP);
        }
        _previewLabel = new JLabel();
        Border empty = BorderFactory.createEtchedBorder();
        _previewLabel.setBorder(empty);

        ImageIcon icon = GUIUtil.newImageIconFromResource(rb.getString(ICON_DEFAULT));
        _previewLabel.setIcon(icon);
        _previewLabel.setFont(GUIUtil.getDefaultUIFont(Font.PLAIN, 22));
	// Initial state: the no-selection text centered over the default icon.
	_previewLabel.setText(rb.getString(LABEL_NO_SELECTION_PREVIEW));
	_previewLabel.setHorizontalTextPosition(SwingConstants.CENTER);
	_previewLabel.setVerticalTextPosition(SwingConstants.CENTER);
        _previewPanel.add(_previewLabel,gbcpreviewPanel);
        return _previewPanel;
    }

    /**
     * The row count is fixed here at the number of keys in the "summary.table.rows.std" list plus
     * 4 spare rows; for example, 6 keys give 10 rows. This holds whatever _preferenceForTableRows
     * is, and writes past the last row are dropped by DetailsTableModel.
     */
    protected Component createDetailTable()
    {
        ServiceManager sm = ServiceManagerHolder.get();
        Config cfg = sm.getConfig();
        OperationCollectionColumnModel[] columns = createDetailsColumnModels();
        String defaultCols = sm.getResourceBundle().getString("com.solneno.cadpdm.gui.OperationCollectionColumnHelper.dataDefaultRows");
        String defaultRows = "summary.table.rows.std";
       
        String[] keys = cfg.getList(defaultRows, defaultCols);
        int rowCount =  keys.length + 4;


        _tableColumnModel = new DefaultTableColumnModel();
        
        for(int i = 0; i  < columns.length; i++)
        {
            TableColumn c = null;

            // Binds each column to model index i: attribute names in column 0, values in column 1.
            c = columns[i].newTableColumn(i);
            _tableColumnModel.addColumn(c);

        }
        _detailTableDataModel = new DetailsTableModel(rowCount);
        _detailtable = new JTable(_detailTableDataModel, _tableColumnModel);
        _detailtable.updateUI();
        // Automatic resizing is off so the columns keep their own widths, and the scroll pane adds
        // a horizontal bar when they overflow.
        _detailtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        _detailtable.setShowHorizontalLines(false);
        _detailtable.setShowVerticalLines(true);
        _detailtable.getTableHeader().setReorderingAllowed(false);
        _detailtable.setRowSelectionAllowed(false);
        _detailtable.setColumnSelectionAllowed(false);
        // Asks the scroll pane for enough room to show the whole table.
        _detailtable.setPreferredScrollableViewportSize(_detailtable.getPreferredSize());
        
        JScrollPane sp = new JScrollPane();
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        _detailtable.doLayout();
        sp.getViewport().add(_detailtable);
        sp.setBorder(null);
       
       return sp;        
    }
    
    /**
     * The two models are also kept in _column1 and _column2.
     */
    private OperationCollectionColumnModel[]  createDetailsColumnModels()
    {
        _column1 = new DetailsTableAttributeColumnModel();
        _column2 = new DetailsTableValueColumnModel();
       

        OperationCollectionColumnModel[] details = {_column1, _column2};
        return details; 
    
    }
    
    /**
     * Fixed-size grid of two columns whose cells live sparsely in a Hashtable keyed by Point(row,
     * column). Cells that were never written return null.
     */
    private class DetailsTableModel extends AbstractTableModel
	{
            private Hashtable lookup;
		private final int rows; 
		private final int cols = 2;
		private final String[] headers;
	
		public DetailsTableModel(int rowCount) 
		{
		       
                        rows = rowCount;
			lookup = new Hashtable();
	                // Default header texts, which setHeader can overwrite.
	                headers = new String[]{"Item ID", "thumbnail1"};
		}
		
		public int getColumnCount()
		{
			return cols;
		}
		
		public int getRowCount() 
		{
			return rows;
		}
		public String getColumnName(int column)
		{
			return headers[column];
		}
		
		public Object getValueAt(int row, int col) 
		{
			// Point compares by x and y, so a fresh Point finds the stored cell.
			return lookup.get(new Point(row, col));
		}
		
		public void setValueAt(Object value, int row, int column)
		{
			// createDetailTable always builds this model with at least 4 rows, so in practice only
			// the bounds check below decides whether a write takes effect.
			if (rows >= 0) {
				// Writes outside the grid are ignored without error; for example, row 10 in a
				// 10-row table is dropped.
				if (row < rows && column < cols) {
					lookup.put(new Point(row, column), value);
				}
			} else {
				throw new IllegalArgumentException("Invalid row/column setting");
			}
		}
		
		/**
		 * Only columns 0 and 1 are accepted, and other indexes leave the headers unchanged.
		 */
		public void setHeader(int column, String header)
                {

                      if(column == 0)
                      {
                         headers[0] = header;
                         
                      }
                      else if (column == 1)
                       {
                          headers[1] = header;
                          
                       }



                }
	}
    
    /**
     * A null element shows the message chosen by code and clears the table. A folder shows the
     * folder message and clears the table. Any other element gets its preview (which may export
     * files or run a PDM operation) and a filled table.
     */
    public void populateSummary(OperationElement elem, int code)
    {
        ServiceManager sm = ServiceManagerHolder.get();
       
        ResourceBundle rb = sm.getResourceBundle();
        // Each call first restores the default font and re-adds the label with the default
        // vertical insets. Adding a component to its current parent replaces its constraints, so
        // insets left by an earlier image do not carry over.
        Font font = GUIUtil.getDefaultUIFont(Font.PLAIN, 22);
        _previewLabel.setFont(font);
	_previewLabel.setHorizontalTextPosition(SwingConstants.CENTER);
	_previewLabel.setVerticalTextPosition(SwingConstants.CENTER); 
        GridBagConstraints gbcpreviewPanel = new GridBagConstraints();        
        gbcpreviewPanel.insets =  new Insets(VGAP, VGAP, 10, VGAP);
        _previewPanel.add(_previewLabel,gbcpreviewPanel);
        if(elem != null)
        {
            CADIdentifier id = PDMIdentifierAdapter.unwrap(elem.getCADIdentifier());
            if(!IManFolderIdentifier.isFolder(id))
            {
                // Also sets _setFTLabel, which is read below and so must be read after this call.
                Icon icon = getPreviewImage(elem);
                if(icon != null)
                {
                     int imageWidth  = icon.getIconWidth();  
                     int imageHeight = icon.getIconHeight();
                    
                    if(_setFTLabel)
                    {
                        
                        if(imageWidth < 100)
                        {
                            font = GUIUtil.getDefaultUIFont(Font.PLAIN, 22);
                        }
                        
                        _previewLabel.setFont(font);
                        // The master-model text is drawn in white, centered over the image.
                        _previewLabel.setForeground(Color.WHITE);
                        _previewLabel.setText(rb.getString(LABEL_TOP_FT));
                        
                    }
                    else
                    {
                        _previewLabel.setText(null);
                    }
                    
                     // Centers the image in the box. For a 150x100 image: left = (230-150)/2 = 40,
                     // right = 40, top = (175-100)/2 = 37, bottom = 175-100-37+10 = 48. Odd
                     // remainders go to the right and bottom.
                     int leftInset = (MAX_PANEL_WIDTH - imageWidth)/2;
                     int rightInset = MAX_PANEL_WIDTH - imageWidth - leftInset;
                     int topInset =  (MAX_PANEL_HEIGHT - imageHeight)/2;
                     int bottomInset = MAX_PANEL_HEIGHT -imageHeight - topInset +10;
                     gbcpreviewPanel.insets =  new Insets(topInset, leftInset, bottomInset, rightInset);
                    _previewPanel.add(_previewLabel,gbcpreviewPanel);
                    _previewLabel.setIcon(icon);
                    _previewLabel.repaint();
                }
                else
                {
                    
                    // No image could be obtained, so the default icon and the no-preview text are
                    // shown.
                    _previewLabel.setIcon(GUIUtil.newImageIconFromResource(rb.getString(ICON_DEFAULT)));
    	            _previewLabel.setText(rb.getString(getPreviewText(NO_PREVIEW_INT)));
                    _previewLabel.repaint();
                }
                
                populateDetailsTable(elem);
            }
            else
            {
                _previewLabel.setText(rb.getString(getPreviewText(FOLDER_SELECTED_INT)));
                _previewLabel.setIcon(GUIUtil.newImageIconFromResource(rb.getString(ICON_DEFAULT)));
                _previewLabel.repaint();
                // Folders show no details, so every row is blanked.
                populateDetailsTable(null);
            }
        }
        else
        {
            
	    _previewLabel.setIcon(GUIUtil.newImageIconFromResource(rb.getString(ICON_DEFAULT)));
	    _previewLabel.setText(rb.getString(getPreviewText(code)));
            _previewLabel.repaint();
            // elem is null here, so this clears the table.
            populateDetailsTable(elem);
        }
    }

    /**
     * Returns a bundle key, not display text; the caller resolves it with rb.getString.
     */
    private String getPreviewText(int code)
    {

        String result = null;
        switch (code)
        {
            case NO_PREVIEW_INT:
                {
                    result = LABEL_NO_PREVIEW;
                    break;
                }
            case NO_ROW_SELECTED_INT:
                {
                    result = LABEL_NO_SELECTION_PREVIEW;
                    break;
                }
            case MULTIPLE_ROWS_SELECTED_INT:
                {
                    result = LABEL_MULTIPLE_PREVIEW;
                    break;
                }
            case FOLDER_SELECTED_INT:
                {
                    result = LABEL_FOLDER_PREVIEW;
                    break;
                }
            case NO_DATA_INT:
                {
                    result = LABEL_NO_DATA_PREVIEW;
                    break;
                }
            default:
                result = LABEL_NO_SELECTION_PREVIEW;
                break;

        }
        return result;

    }

    /**
     * A null element writes empty strings into both columns of every row. Otherwise each
     * configured key becomes a column model, whose name goes in column 0 and whose value for the
     * element's relation goes in column 1 of the same row index.
     */
    private void populateDetailsTable(OperationElement elem)
    {
        if(elem == null)
        {
           for(int i=0; i<_detailTableDataModel.getRowCount(); i++)
            {
                _detailTableDataModel.setValueAt("",i, 0);
                _detailTableDataModel.setValueAt("",i, 1);

             
            }
             
            _detailtable.repaint();
            return; 
        }
        ServiceManager sm = ServiceManagerHolder.get();
        Config cfg = ServiceManagerHolder.get().getConfig();
        OperationCollection c = elem.getOperationCollection();

        String defaultCols = sm.getResourceBundle().getString("com.solneno.cadpdm.gui.OperationCollectionColumnHelper.dataDefaultRows");
        String[] keys = cfg.getList(_preferenceForTableRows);
        
        // Falls back to the standard row list, or to the bundle default, when the panel's own
        // preference has no list.
        if(keys == null)
        {
            keys = cfg.getList("summary.table.rows.std", defaultCols);
            
        }
        
        // _preferenceForTableRows must not be null here; it comes from the constructor.
        if(_preferenceForTableRows.equals("summary.table.rows.update"))
        {
            keys = OperationCollectionColumnHelper.swapCacheManagerColumns(keys);
            
        }
        
        CADRelation cRel = sm.newCADRelation(elem.getCADIdentifier());
        
        for(int i=0; i<keys.length; i++)
        {
           
            OperationCollectionColumnModel column = OperationCollectionColumnHelper.newColumnModel(keys[i], 1);
            column.setOperationCollectionModel(_model);
            
            // A null value is shown as an empty cell.
            Object value = column.getValue(cRel) ==  null ? "": column.getValue(cRel);                    
            String colName = column.getColumnName();
            _detailTableDataModel.setValueAt(colName,i, 0);
           _detailTableDataModel.setValueAt(value, i, 1);
            
        }
		_detailtable.repaint(); 
    }

    /**
     * Tries a direct export of the element's preview first. If that map is empty, it falls back to
     * the master model's preview and flags it for the overlay label. The chosen file is renamed
     * into a "preview" temp folder and scaled. Returns null when no file is found.
     */
    private Icon getPreviewImage(OperationElement elem)
    {
        ServiceManager sm = ServiceManagerHolder.get();
        ImageIcon icon = null;
        Map previewFileMap = new HashMap();
        CADIdentifier id = PDMIdentifierAdapter.unwrap(elem.getCADIdentifier());
        OperationCollection c = elem.getOperationCollection();
        // A native CAD element without a CAD file is given one, named by the CAD handler, before
        // export is attempted.
        if((elem.getCADFile() == null) && (elem.getCADIdentifier().getCADType().isNativeCAD()))
        {
            String fileName = sm.getCADOperationHandler().newFileName(id);
            CADFile cf = sm.newCADFile(fileName);
            elem.setCADFile(cf);    	
        }
 
        try 
        { 
        	
            // Export is only tried when the PDM handler allows it. A failure is logged and leaves
            // the map empty, so the master fallback below runs.
            if (sm.getPDMOperationHandler().canExport(elem)){
                previewFileMap = exportPreviewFileForModel(elem);
            }
           
        } 
        catch (CADPDMException e) 
        {
        	LogHolder.debug(e.getLocalizedMessage());
        }
        // Cleared on every call, so the overlay appears only for the preview resolved now.
        _setFTLabel = false;
        File dir = new File(FileUtil.getTemporaryDirectory(), "preview");
        String path = dir.getAbsolutePath();
        String name = "";
        String extension = "";
        String fileName = "";
        File previewFile = null;
        try
        {        	
            // Master lookup order: the master from this collection, then a direct cache hit, then
            // a cache entry with the same CAD identifier and item revision, then a PDM query.
            if(ObjectUtil.isEmpty(previewFileMap)){
                SOAInfo info = (SOAInfo) elem.getPDMInfo();
                Dataset dataset = info.getIMANComponentDataset();
                if(!ObjectUtil.isEmpty(dataset) && SOARelationHelper.hasMasterDependency(dataset)){
                    OperationElement topFTElem = null;
           
                    CADIdentifier masterCADID =  elem.getMasterDependency();
                    // If the collection's master exists but yields no element, the code still
                    // continues to the cache and PDM lookups.
                    if( masterCADID != null &&  c.contains(masterCADID))
                    {
                        LogHolder.debug("Obtaining Master model from the collection and export its preview");
                        topFTElem = c.getMaster(elem);
                        previewFileMap = exportPreviewFileForModel(topFTElem);
                    }
                    if(topFTElem == null){
                        if(!ObjectUtil.isEmpty(_topFTElemMap)){                
                            topFTElem = (OperationElement)_topFTElemMap.get(elem);
                            if(topFTElem == null){
                                LogHolder.debug("Obtaining Master model from cached map");
                                Iterator keyIter = _topFTElemMap.entrySet().iterator();
                                String elemRevID = info.getItemRevision();
                                while (keyIter.hasNext())
                                {
                                    Map.Entry entry =(Map.Entry)keyIter.next();
                                    OperationElement instance = (OperationElement)entry.getKey();
                                    CADIdentifier cID = instance.getCADIdentifier();
                                    // A cached entry matches only on an equal identifier and the
                                    // same revision, compared ignoring case, so "A" matches "a".
                                    if(cID.equals(elem.getCADIdentifier())){
                                        String revID = ((SOAInfo) instance.getPDMInfo()).getItemRevision();
                                        if(revID.equalsIgnoreCase(elemRevID)){
                                            topFTElem = (OperationElement)_topFTElemMap.get(instance);
                                            break;
                                        }   
                                    }                                    
                                }
                            }
                        }

                        if(topFTElem == null){
                            topFTElem = getMasterModelFromPDM(elem);
                        }                
                        previewFileMap = exportPreviewFileForModel(topFTElem);                
                    }

                    // The flag is set only when the export map holds a file for the master element
                    // itself.
                    if(!ObjectUtil.isEmpty(previewFileMap) && previewFileMap.containsKey(topFTElem)){
                        _setFTLabel = true;
                        previewFile = (File)previewFileMap.get(topFTElem);
                    }                
                }
            }
            else
            {
                // The export map is keyed by element.
                previewFile = (File)previewFileMap.get(elem);
            }
        }
        catch(Exception e)
        {
        	// Any failure in the fallback is logged, and previewFile stays null.
        	LogHolder.debug("Error getting preview file for "+elem + e.getLocalizedMessage()); 
        }
        // The file is renamed into the preview folder with the counter appended. For example,
        // "thumb.jpg" with _suffix 3 becomes "thumb3.jpg". ImageIcon(String) loads through
        // Toolkit, which caches images by file name, so a new name loads the current picture.
        if (previewFile != null && previewFile.exists())
        {
            String[] nameAndExtn = FileUtil.nameAndExtension(previewFile);
            name = nameAndExtn[0];
            extension = nameAndExtn[1];
            name = name + _suffix + "." + extension;
            _suffix++;
            previewFile.renameTo(new File(path + File.separator + name));
            fileName = path + File.separator + name;
            Image resizedImage = resizeImage(fileName, MAX_PANEL_WIDTH, MAX_PANEL_HEIGHT);
            icon = new ImageIcon(resizedImage);
        }

        return icon;
    }
    /**
     * Builds a fresh check-out collection holding a copy of the element, runs the PDM handler's
     * add-master-dependencies operation on it, and reads the resulting master. The copy-to-master
     * pair is cached even when the master is null. All errors are logged and give null.
     */
    private OperationElement getMasterModelFromPDM(OperationElement elem)
    {
        LogHolder.entering("Entering SOASummaryPanel.getMasterModelFromPDM");
        LogHolder.debug("Obtaining Master model from Teamcenter");
               
        OperationElement topFTElem = null;
        ServiceManager sm = ServiceManagerHolder.get();
        Collection nonMasterElems = new ArrayList();
        CADIdentifier id = PDMIdentifierAdapter.unwrap(elem.getCADIdentifier());
        
        try
        {
            CheckOutCollection coc = sm.newCheckOutCollection();
            OperationElement nonMasterElem = coc.newOperationElement(id);
            nonMasterElem.copyFrom(elem);
            nonMasterElems.add(nonMasterElem);
            coc.addWithRelations(nonMasterElems);
            Collection newElements = new ArrayList();
            // The new-element collection is set before the operation runs, and its second argument
            // is set back to null afterwards.
            coc.setNewElementCollection(newElements, newElements);
            InterruptibleOperation op = ((SOAOperationHandler)sm.getPDMOperationHandler()).addMasterDependencies(coc, nonMasterElems);
            InterruptibleOperationHelper.executeOperation(op, coc);
            coc.setNewElementCollection(newElements, null);
            topFTElem = coc.getMaster(nonMasterElem);
            _topFTElemMap.put(nonMasterElem, topFTElem);
        }
        catch(CADPDMException | UserPauseException | UserCancelException ex)
        {
            LogHolder.debug("Error obtaining the master model for: " + elem + ex.getLocalizedMessage());
        }
        catch(Exception e)
        {
            LogHolder.debug("Error obtaining the master model for: " + elem + e.getLocalizedMessage());
        }
        LogHolder.exiting("Exiting SOASummaryPanel.getMasterModelFromPDM");
        return topFTElem;
    }
    /**
     * Returns null for a null element or a failed export. Otherwise it returns the exporter's map,
     * which callers read with the element as key.
     */
    private Map exportPreviewFileForModel(OperationElement elem)
    {
   	Map previewFile = null;
        if(elem != null)
        {
            Collection elems = new ArrayList();
            elems.add(elem);
            SOAFileExporter exporter = new SOAFileExporter(elem.getOperationCollection(), elems);
    	    try 
    	    {
                previewFile = exporter.exportPreviewFiles();
            } 
    	    catch (CADPDMException e)
    	    {
                LogHolder.debug("Error exporting preview files for "+elem + e.getLocalizedMessage());
            }
            
        }
    	return previewFile;
    }
    /**
     * Scales only when the image exceeds either bound, using the longer side. A 460x200 image
     * becomes 230x100, and a 200x350 image becomes 100x175. A 300x300 image gives scale factors
     * 1.30 and 1.71; the minimum is above 1, so the inverse factors are recomputed (0.767 and
     * 0.583), and the minimum of those yields 175x175.
     */
    private Image resizeImage(String fileName, int panelWidth, int panelHeight)
    {
    	ImageIcon icon = new ImageIcon(fileName);
        Image img = icon.getImage(); 
        Image resizedImage =  img;
        int imageWidth  = icon.getIconWidth();  
        int imageHeight = icon.getIconHeight();
        
        
        if(imageWidth > panelWidth || imageHeight > panelHeight)
        {
        	int newWidth  = panelWidth;
    		int newHeight = panelHeight;
        	
        	double xScale = (double)imageWidth/panelWidth;
        	double yScale = (double)imageHeight/panelHeight;
        	
        	double scale = Math.min(xScale, yScale);
        	
        	if(scale > 1)
        	{
        		xScale = (double)panelWidth/imageWidth;
	        	yScale = (double)panelHeight/imageHeight;
	        	
	        	scale = Math.min(xScale, yScale);
        	}

        	
        	if(imageWidth > imageHeight)
        	{
        	   newHeight =  (newWidth*imageHeight)/imageWidth;
        	}
        	else if(imageWidth < imageHeight)
        	{
        	   newWidth =  (newHeight*imageWidth)/imageHeight;
        	}
        	else
        	{
        		newWidth =   (int) (scale*imageWidth);
	            newHeight =  (int) (scale*imageHeight);
        	}
        	
        	// Area averaging gives a smoother reduction than plain scaling.
        	resizedImage = img.getScaledInstance(newWidth, newHeight,  java.awt.Image.SCALE_AREA_AVERAGING);
        	
        }
        return resizedImage;
    }
    
    /**
     * Empties the master cache for every panel, and is the only way entries are removed.
     */
    public static void clearTopFTElemMap()
    {
        _topFTElemMap.clear();
    }
}
