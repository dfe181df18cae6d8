/*
 * Turns a plot XML element of an auxiliary-file configuration into a PEPlotCommand and registers
 * it on an AuxFileInfo. newMapMember creates an empty command carrying the replacement string
 * given to the constructor. walkNode reads the element's attributes, checks them and copies each
 * one that is present onto that command. addToMap then hands the command to the map as its IN_CAD
 * command factory. walkNode and addToMap both ignore elements not named plot, and both cast their
 * member argument to PEPlotCommand, so it must come from newMapMember or be of that type.
 */
package com.solneno.cadpdm.pe.auxfile;

import com.ptc.pfc.pfcExport.PrintSheets;
import com.ptc.pfc.pfcModel.PlotPaperSize;
import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PEPlotCommandPrimaryMapBuilder
	implements MapBuilder
{
	/**
	 * Shared by reference with every command this builder creates; the builder itself never
	 * changes it after construction.
	 */
	private AuxFileReplacementString _replacementString = null;

	/**
	 * Keys into the service manager's resource bundle, not message text; walkNode looks each one
	 * up only when it throws.
	 */
	private static final String EXCEPTION_PLOT_FILENAME_REQUIRED = "com.solneno.cadpdm.pe.auxfile.PEPlotCommandPrimaryMapBuilder.ExceptionPlotFileNameRequired";
	private static final String EXCEPTION_PLOT_FIRSTSHEET_LASTSHEET = "com.solneno.cadpdm.pe.auxfile.PEPlotCommandPrimaryMapBuilder.ExceptionPlotFirstSheetLastSheet";
	private static final String EXCEPTION_PLOT_INVALID_FIRSTSHEET = "com.solneno.cadpdm.pe.auxfile.PEPlotCommandPrimaryMapBuilder.ExceptionPlotInvalidFirstSheet";
	private static final String EXCEPTION_PLOT_INVALID_INTERFACE_QUALITY = "com.solneno.cadpdm.pe.auxfile.PEPlotCommandPrimaryMapBuilder.ExceptionPlotInvalidInterfaceQuality";
	private static final String EXCEPTION_PLOT_INVALID_LASTSHEET = "com.solneno.cadpdm.pe.auxfile.PEPlotCommandPrimaryMapBuilder.ExceptionPlotInvalidLastSheet";
	private static final String EXCEPTION_PLOT_INVALID_PAPERSIZE = "com.solneno.cadpdm.pe.auxfile.PEPlotCommandPrimaryMapBuilder.ExceptionPlotInvalidPaperSize";
	private static final String EXCEPTION_PLOT_INVALID_PAPERSIZEXY = "com.solneno.cadpdm.pe.auxfile.PEPlotCommandPrimaryMapBuilder.ExceptionPlotInvalidPaperSizeXY";
	private static final String EXCEPTION_PLOT_INVALID_PENSLEW = "com.solneno.cadpdm.pe.auxfile.PEPlotCommandPrimaryMapBuilder.ExceptionPlotInvalidPenSlew";
	private static final String EXCEPTION_PLOT_INVALID_PENSLEWXY = "com.solneno.cadpdm.pe.auxfile.PEPlotCommandPrimaryMapBuilder.ExceptionPlotInvalidPenSlewXY";
	private static final String EXCEPTION_PLOT_INVALID_SCALE = "com.solneno.cadpdm.pe.auxfile.PEPlotCommandPrimaryMapBuilder.ExceptionPlotInvalidScale";
	private static final String EXCEPTION_PLOT_INVALID_SHEETS = "com.solneno.cadpdm.pe.auxfile.PEPlotCommandPrimaryMapBuilder.ExceptionPlotInvalidSheets";
	private static final String EXCEPTION_PLOT_PLOTTERNAME_REQUIRED = "com.solneno.cadpdm.pe.auxfile.PEPlotCommandPrimaryMapBuilder.ExceptionPlotterNameRequired";

	public PEPlotCommandPrimaryMapBuilder(AuxFileReplacementString replacementString)
	{
		_replacementString = replacementString;
	}

	/**
	 * walkNode and addToMap compare element names against this value case-sensitively, and
	 * walkNode appends it to every error message.
	 */
	public String getNodeName()
	{
		return "plot";
	}

	public Object newMapMember()
	{
		// Each call yields a fresh command, so separate plot elements never share state except the
		// replacement string.
		PEPlotCommand result = new PEPlotCommand();
		result.setAuxFileReplacementString(_replacementString);
		return result;
	}

	/**
	 * Sets a command property only when its attribute is present and non-empty, so absent
	 * attributes leave the command's own defaults in place; create_separate_files is the exception
	 * and defaults to false. Checks run as each attribute is read, so a ConfigurationException can
	 * leave earlier properties already set on the command.
	 */
	public void walkNode(Element element, Object mapMember) throws CADPDMException
	{
		final ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		// An element with any other name returns here without reading or changing the command.
		if (!element.getNodeName().equals(getNodeName()))
		{
			return;
		}
		PEPlotCommand cmd = (PEPlotCommand)mapMember;
		// plotter name
		Node attr = null;
		String plotter = null;
		attr = element.getAttributes().getNamedItem("plotter_name");
		if (attr != null)
		{
			plotter = attr.getNodeValue();
		}
		// plotter_name and file_name are both required; a missing attribute and an empty value are
		// rejected the same way.
		if (ObjectUtil.isEmpty(plotter))
		{
			throw new ConfigurationException(rb.getString(EXCEPTION_PLOT_PLOTTERNAME_REQUIRED) + " " + getNodeName());
		}
		cmd.setPlotterName(plotter);
		// plot file name
		String nameTemplate = null;
		attr = element.getAttributes().getNamedItem("file_name");
		if (attr != null)
		{
			nameTemplate = attr.getNodeValue();
		}
		if (ObjectUtil.isEmpty(nameTemplate))
		{
			throw new ConfigurationException(rb.getString(EXCEPTION_PLOT_FILENAME_REQUIRED) + " " + getNodeName());
		}
		cmd.setFileNameTemplate(nameTemplate);
		// sheets
		attr = element.getAttributes().getNamedItem("sheets");
		String rangeStr = null;
		if (attr != null)
		{
			rangeStr = attr.getNodeValue();
		}
		if (!ObjectUtil.isEmpty(rangeStr))
		{
			PrintSheets ps = null;
			// Matching is case-insensitive: all, current and range map to the three PrintSheets
			// values, and any other non-empty value is an error. An absent attribute leaves the
			// page range unset.
			if (rangeStr.equalsIgnoreCase("all"))
			{
				ps = PrintSheets.PRINT_ALL_SHEETS;
			}
			else if (rangeStr.equalsIgnoreCase("current"))
			{
				ps = PrintSheets.PRINT_CURRENT_SHEET;
			}
			else if (rangeStr.equalsIgnoreCase("range"))
			{
				ps = PrintSheets.PRINT_SELECTED_SHEETS;
			}
			else
			{
				// StringUtil.replace receives the rejected value and the node name to build the
				// message.
				String msg = StringUtil.replace(rb, rb.getString(EXCEPTION_PLOT_INVALID_SHEETS), new String[] {rangeStr, getNodeName()});
				throw new ConfigurationException(msg);
			}
			if (ps != null)
			{
				cmd.setPrintPageRange(ps);
			}
		}
		// first_sheet
		String firstSheetStr = null;
		Integer firstSheet = null;
		attr = element.getAttributes().getNamedItem("first_sheet");
		if (attr != null)
		{
			firstSheetStr = attr.getNodeValue();
		}
		if (!ObjectUtil.isEmpty(firstSheetStr))
		{
			try
			{
				// Must parse as a whole decimal integer, so a value such as 2.0 or one with
				// surrounding spaces throws NumberFormatException and becomes a
				// ConfigurationException.
				firstSheet = new Integer(firstSheetStr);
			}
			catch (NumberFormatException e)
			{
				throw new ConfigurationException(rb.getString(EXCEPTION_PLOT_INVALID_FIRSTSHEET) + " " + getNodeName());
			}
		}
		if (firstSheet != null)
		{
			cmd.setFirstPage(firstSheet);
		}
		// last_sheet
		String lastSheetStr = null;
		Integer lastSheet = null;
		attr = element.getAttributes().getNamedItem("last_sheet");
		if (attr != null)
		{
			lastSheetStr = attr.getNodeValue();
		}
		if (!ObjectUtil.isEmpty(lastSheetStr))
		{
			try
			{
				lastSheet = new Integer(lastSheetStr);
			}
			catch (NumberFormatException e)
			{
				throw new ConfigurationException(rb.getString(EXCEPTION_PLOT_INVALID_LASTSHEET) + " " + getNodeName());
			}
		}
		if (lastSheet != null)
		{
			cmd.setLastPage(lastSheet);
		}
		// first_sheet and last_sheet must appear together or not at all; this check runs after
		// both values have been set on the command.
		if ((firstSheet != null && lastSheet == null) || (firstSheet == null && lastSheet != null))
		{
			throw new ConfigurationException(rb.getString(EXCEPTION_PLOT_FIRSTSHEET_LASTSHEET) + " " + getNodeName());
		}
		if (firstSheet != null && lastSheet != null)
		{
			// A valid pair needs 1 <= first <= last: first=2, last=5 passes, while first=0 or
			// first=6 with last=5 throws, both with the invalid-first-sheet message.
			if (firstSheet.intValue() < 1 || firstSheet.intValue() > lastSheet.intValue())
			{
				throw new ConfigurationException(rb.getString(EXCEPTION_PLOT_INVALID_FIRSTSHEET) + " " + getNodeName());
			}
		}
		// label
		String labelStr = null;
		Boolean label = null;
		attr = element.getAttributes().getNamedItem("label");
		if (attr != null)
		{
			labelStr = attr.getNodeValue();
		}
		if (!ObjectUtil.isEmpty(labelStr))
		{
			// Only true in any letter case gives TRUE; any other non-empty text, such as yes,
			// gives FALSE rather than an error.
			label = labelStr.equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
		}
		if (label != null)
		{
			cmd.setLabelPlot(label);
		}
		// interface_quality
		String qualityStr = null;
		Integer quality = null;
		attr = element.getAttributes().getNamedItem("interface_quality");
		if (attr != null)
		{
			qualityStr = attr.getNodeValue();
		}
		if (!ObjectUtil.isEmpty(qualityStr))
		{
			try
			{
				quality = new Integer(qualityStr);
			}
			catch (NumberFormatException e)
			{
				throw new ConfigurationException(rb.getString(EXCEPTION_PLOT_INVALID_INTERFACE_QUALITY) + " " + getNodeName());
			}
			// Accepted range is 0 to 3 inclusive; a parse failure and an out-of-range value
			// produce the same message.
			if (quality.intValue() < 0 || quality.intValue() > 3)
			{
				throw new ConfigurationException(rb.getString(EXCEPTION_PLOT_INVALID_INTERFACE_QUALITY) + " " + getNodeName());
			}
		}
		if (quality != null)
		{
			cmd.setOutputQuality(quality);
		}
		// paper_size
		String sizeStr = null;
		PlotPaperSize size = null;
		attr = element.getAttributes().getNamedItem("paper_size");
		if (attr != null)
		{
			sizeStr = attr.getNodeValue();
		}
		if (!ObjectUtil.isEmpty(sizeStr))
		{
			// Case-insensitive names A to F, A0 to A4, variable and variable_mm are accepted;
			// anything else throws with the rejected value in the message.
			if (sizeStr.equalsIgnoreCase("A"))
			{
				size = PlotPaperSize.ASIZEPLOT;
			}
			else if (sizeStr.equalsIgnoreCase("B"))
			{
				size = PlotPaperSize.BSIZEPLOT;
			}
			else if (sizeStr.equalsIgnoreCase("C"))
			{
				size = PlotPaperSize.CSIZEPLOT;
			}
			else if (sizeStr.equalsIgnoreCase("D"))
			{
				size = PlotPaperSize.DSIZEPLOT;
			}
			else if (sizeStr.equalsIgnoreCase("E"))
			{
				size = PlotPaperSize.ESIZEPLOT;
			}
			else if (sizeStr.equalsIgnoreCase("F"))
			{
				size = PlotPaperSize.FSIZEPLOT;
			}
			else if (sizeStr.equalsIgnoreCase("A0"))
			{
				size = PlotPaperSize.A0SIZEPLOT;
			}
			else if (sizeStr.equalsIgnoreCase("A1"))
			{
				size = PlotPaperSize.A1SIZEPLOT;
			}
			else if (sizeStr.equalsIgnoreCase("A2"))
			{
				size = PlotPaperSize.A2SIZEPLOT;
			}
			else if (sizeStr.equalsIgnoreCase("A3"))
			{
				size = PlotPaperSize.A3SIZEPLOT;
			}
			else if (sizeStr.equalsIgnoreCase("A4"))
			{
				size = PlotPaperSize.A4SIZEPLOT;
			}
			else if (sizeStr.equalsIgnoreCase("variable"))
			{
				size = PlotPaperSize.VARIABLESIZEPLOT;
			}
			else if (sizeStr.equalsIgnoreCase("variable_mm"))
			{
				size = PlotPaperSize.VARIABLESIZE_IN_MM_PLOT;
			}
			else
			{
				String msg = StringUtil.replace(rb, rb.getString(EXCEPTION_PLOT_INVALID_PAPERSIZE), new String[] {sizeStr, getNodeName()});
				throw new ConfigurationException(msg);
			}
		}
		if (size != null)
		{
			cmd.setPaperSize(size);
		}
		// paper_size_x
		String xSizeStr = null;
		Double xSize = null;
		attr = element.getAttributes().getNamedItem("paper_size_x");
		if (attr != null)
		{
			xSizeStr = attr.getNodeValue();
		}
		if (!ObjectUtil.isEmpty(xSizeStr))
		{
			try
			{
				// Parsed as a Double, so values such as 8.5 or 1e1 are accepted; the two
				// dimensions are not compared with each other or with paper_size.
				xSize = new Double(xSizeStr);
			}
			catch (NumberFormatException e)
			{
				throw new ConfigurationException(rb.getString(EXCEPTION_PLOT_INVALID_PAPERSIZEXY) + " " + getNodeName());
			}
		}
		if (xSize != null)
		{
			cmd.setPaperSizeX(xSize);
		}
		// paper_size_y
		String ySizeStr = null;
		Double ySize = null;
		attr = element.getAttributes().getNamedItem("paper_size_y");
		if (attr != null)
		{
			ySizeStr = attr.getNodeValue();
		}
		if (!ObjectUtil.isEmpty(ySizeStr))
		{
			try
			{
				ySize = new Double(ySizeStr);
			}
			catch (NumberFormatException e)
			{
				throw new ConfigurationException(rb.getString(EXCEPTION_PLOT_INVALID_PAPERSIZEXY) + " " + getNodeName());
			}
		}
		if (ySize != null)
		{
			cmd.setPaperSizeY(ySize);
		}
		// pen_slew
		String slewStr = null;
		Boolean slew = null;
		Double xSlew = null;
		Double ySlew = null;
		attr = element.getAttributes().getNamedItem("pen_slew");
		if (attr != null)
		{
			slewStr = attr.getNodeValue();
		}
		// true or false in any case set the flag directly; any other value must parse as a number,
		// where above zero turns slew on and zero or below turns it off, e.g. 2.5 gives TRUE and 0
		// gives FALSE. The flag is applied only after pen_slew_x and pen_slew_y are parsed.
		if (!ObjectUtil.isEmpty(slewStr))
		{
			if (slewStr.equalsIgnoreCase("true"))
			{
				slew = Boolean.TRUE;
			}
			else if (slewStr.equalsIgnoreCase("false"))
			{
				slew = Boolean.FALSE;
			}
			else
			{
				try
				{
					xSize = ySize = new Double(slewStr);
				}
				catch (NumberFormatException e)
				{
					throw new ConfigurationException(rb.getString(EXCEPTION_PLOT_INVALID_PENSLEW) + " " + getNodeName());
				}
				if (xSize > 0)
				{
					slew = Boolean.TRUE;
				}
				else
				{
					slew = Boolean.FALSE;
				}
			}
		}
		// pen_slew_x
		String xSlewStr = null;
		attr = element.getAttributes().getNamedItem("pen_slew_x");
		if (attr != null)
		{
			xSlewStr = attr.getNodeValue();
		}
		if (!ObjectUtil.isEmpty(xSlewStr))
		{
			try
			{
				// Parse failures for pen_slew_x and pen_slew_y share one message, separate from
				// the one for pen_slew.
				xSlew = new Double(xSlewStr);
			}
			catch (NumberFormatException e)
			{
				throw new ConfigurationException(rb.getString(EXCEPTION_PLOT_INVALID_PENSLEWXY) + " " + getNodeName());
			}
		}
		// pen_slew_y
		String ySlewStr = null;
		attr = element.getAttributes().getNamedItem("pen_slew_y");
		if (attr != null)
		{
			ySlewStr = attr.getNodeValue();
		}
		if (!ObjectUtil.isEmpty(ySlewStr))
		{
			try
			{
				ySlew = new Double(ySlewStr);
			}
			catch (NumberFormatException e)
			{
				throw new ConfigurationException(rb.getString(EXCEPTION_PLOT_INVALID_PENSLEWXY) + " " + getNodeName());
			}
		}
		// Order matters: the pen_slew flag is written first, so a positive pen_slew_x or
		// pen_slew_y afterwards forces slew on even when pen_slew was false. A zero or negative
		// velocity is still stored but leaves the flag as pen_slew set it.
		if (slew != null)
		{
			cmd.setPenSlew(slew);
		}
		if (xSlew != null)
		{
			if (xSlew.doubleValue() > 0.0)
			{
				cmd.setPenSlew(Boolean.TRUE);
			}
			cmd.setPenVelocityX(xSlew);
		}
		if (ySlew != null)
		{
			if (ySlew.doubleValue() > 0.0)
			{
				cmd.setPenSlew(Boolean.TRUE);
			}
			cmd.setPenVelocityY(ySlew);
		}
		// segmented
		String segmentStr = null;
		Boolean segment = null;
		attr = element.getAttributes().getNamedItem("segmented");
		if (attr != null)
		{
			segmentStr = attr.getNodeValue();
		}
		if (!ObjectUtil.isEmpty(segmentStr))
		{
			// Same rule as label: only true in any case gives TRUE, and any other non-empty text
			// gives FALSE.
			segment = segmentStr.equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
		}
		if (segment != null)
		{
			cmd.setSegmentedOutput(segment);
		}
		// create_separate_files
		String separateStr = null;
		Boolean separate = null;
		attr = element.getAttributes().getNamedItem("create_separate_files");
		if (attr != null)
		{
			separateStr = attr.getNodeValue();
		}
		if (!ObjectUtil.isEmpty(separateStr))
		{
			separate = separateStr.equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
		}
		else
		{
			// Unlike the other optional flags, an absent or empty create_separate_files becomes
			// false, so separate is never null here and setSeparatePlotFiles is always called.
			separate = false;
		}
		if (separate != null)
		{
			cmd.setSeparatePlotFiles(separate);
		}
		// scale
		String scaleStr = null;
		Double scale = null;
		attr = element.getAttributes().getNamedItem("scale");
		if (attr != null)
		{
			scaleStr = attr.getNodeValue();
		}
		if (!ObjectUtil.isEmpty(scaleStr))
		{
			try
			{
				scale = new Double(scaleStr);
			}
			catch (NumberFormatException e)
			{
				throw new ConfigurationException(rb.getString(EXCEPTION_PLOT_INVALID_SCALE) + " " + getNodeName());
			}
			// A scale of zero counts as not given, so setUserScale is skipped; negative values
			// pass through unchanged, e.g. -2 is stored as -2.0.
			if (scale.doubleValue() == 0.0)
			{
				scale = null;
			}
		}
		if (scale != null)
		{
			cmd.setUserScale(scale);
		}
	}

	/**
	 * Registers the command filled by walkNode on the map as its IN_CAD command factory; map must
	 * be an AuxFileInfo, and elements with other names are ignored.
	 */
	public void addToMap(Element element, Object map, Object mapMember)
	{
		if (!element.getNodeName().equals(getNodeName()))
		{
			return;
		}
		AuxFileInfo info = (AuxFileInfo)map;
		PEPlotCommand cmd = (PEPlotCommand)mapMember;
		info.setCommandFactory(AuxFileCommandPhase.IN_CAD, cmd);
	}

}
