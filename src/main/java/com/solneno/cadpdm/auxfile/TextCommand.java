package com.solneno.cadpdm.auxfile;

import com.solneno.cadpdm.AuxFileCommand;
import com.solneno.cadpdm.AuxFileCommandFactory;
import com.solneno.cadpdm.AuxFileException;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

/**
 * The {@link TextCommand} class substitutes values into header, body and
 * footer templates for models to produce a textual representation of
 * operation element attribute values, either in one file for all models
 * or in a separate file for each model.
 * <p>
 * The replacement string provider supplies the values for the templates,
 * the template paths and the output file path. It must not be null when
 * the command runs.
 */
public
class TextCommand implements AuxFileCommand, AuxFileCommandFactory
{
  private
  String _headerTemplatePath = null;

  private
  String _bodyTemplatePath = null;

  private
  String _footerTemplatePath = null;

  private
  String _outputPath = null;

  private
  boolean _separate = false;

  private
  AuxFileReplacementString _afrs = null;

  /**
   * Construct the text command.
   *
   * @param path         the output file path
   * @param separate     true to generate a separate file for each model
   * @param header       the header template path
   * @param body         the body template path
   * @param footer       the footer template path
   * @param replacements the replacement string provider
   */
  public
  TextCommand(
    String path,
    boolean separate,
    String header,
    String body,
    String footer,
    AuxFileReplacementString replacements)
  {
    _outputPath = path;
    _separate = separate;
    _headerTemplatePath = header;
    _bodyTemplatePath = body;
    _footerTemplatePath = footer;
    _afrs = replacements;
  }

  /* ***************************************************************
   * interface AuxFileCommandFactory
   **************************************************************** */

  public
  AuxFileCommand getCommand()
  {
    return this;
  }

  /* ***************************************************************
   * class TextCommand
   **************************************************************** */

  /**
   * Do nothing in this command.
   */
  public
  void executePreCommand(
    AuxFileInfo info)
  throws
    AuxFileException,
    InterruptedException,
    ReportedException
  {
    return;
  }

  /**
   * When a separate file is generated for each model, write the header,
   * body and footer of the text file for the given model.
   *
   * @param info  the auxiliary file information
   * @param elem  the model
   */
  public
  void execute(
    AuxFileInfo info,
    OperationElement elem)
  throws
    AuxFileException,
    InterruptedException
  {

    LogHolder.entering("TextCommand.execute");

    // In single-file mode all output is written by executePostCommand, so this method does nothing
    // then.
    if (!isSeparateFiles())
    {

	LogHolder.exiting("TextCommand.execute");

	return;
    }

    AuxFileReplacementString rs = getAuxFileReplacementString();

    // The replacements must point at this model before the templates are read, because the
    // template paths and output path are substituted through them.
    rs.setOperationElement(elem);
    rs.setAuxFileInfo(info);

    String headerTemplate = readTemplate(getHeaderTemplate());

    String bodyTemplate = readTemplate(getBodyTemplate());

    String footerTemplate = readTemplate(getFooterTemplate());

    // With no non-empty template, no output file is created at all.
    if (headerTemplate == null && bodyTemplate == null && footerTemplate == null)
    {

	LogHolder.debug("No templates for ", elem);

	LogHolder.exiting("TextCommand.execute");

	return;
    }

    String path = getOutputFile();

    if (ObjectUtil.isEmpty(path))
    {

	LogHolder.debug("No output file for ", elem);

	LogHolder.exiting("TextCommand.execute");

	return;
    }

    PrintStream out = null;

    try
    {
        // openOutputFile throws when the path is rejected, but can return null when no stream is opened. The print calls below then
        // throw NullPointerException, and finally still logs the exit.
        out = openOutputFile(path);

        if (headerTemplate != null)
        {
          out.print(StringUtil.replace(headerTemplate, rs));
        }

        if (bodyTemplate != null)
        {
          out.print(StringUtil.replace(bodyTemplate, rs));
        }

        if (footerTemplate != null)
        {
          out.print(StringUtil.replace(footerTemplate, rs));
        }
    }
    finally
    {
      if (out != null)
      {
        out.close();
        out = null;
      }

      LogHolder.exiting("TextCommand.execute");
    }
  }

  /**
   * When one file is generated for all models, write the header, the body
   * for each model and the footer of the text file.
   */
  public
  void executePostCommand(
    AuxFileInfo info,
    List models)
  throws
    AuxFileException,
    InterruptedException,
    ReportedException
  {
    LogHolder.entering("TextCommand.executePostCommand");

    if (isSeparateFiles())
    {
        LogHolder.debug("Separate files");

        LogHolder.exiting("TextCommand.executePostCommand");

        return;
    }

    // An empty model list writes no file, not even a header and footer.
    if (models.isEmpty())
    {
        LogHolder.debug("No models");

        LogHolder.exiting("TextCommand.executePostCommand");

        return;
    }

    AuxFileReplacementString rs = getAuxFileReplacementString();

    // Header and footer are substituted with no current model, so only values that do not depend
    // on a model resolve in them.
    rs.setOperationElement(null);
    rs.setAuxFileInfo(info);

    String headerTemplate = readTemplate(getHeaderTemplate());

    String footerTemplate = readTemplate(getFooterTemplate());

    // Do not read the body template here. It is read for each model
    // in the loop below.

    String bodyTemplatePath = getBodyTemplate();

    // The body is checked by path, not by content, because its content can change from model to
    // model.
    if (headerTemplate == null && bodyTemplatePath == null &&
        footerTemplate == null)
    {
        LogHolder.debug("No templates");

        LogHolder.exiting("TextCommand.executePostCommand");

        return;
    }

    String path = getOutputFile();

    if (ObjectUtil.isEmpty(path))
    {

        LogHolder.exiting("TextCommand.executePostCommand");

        return;
    }

    PrintStream out = null;

    try
    {
        // The output path is substituted while no model is set, so one file serves every model.
        out = openOutputFile(path);

        if (headerTemplate != null)
        {
          out.print(StringUtil.replace(headerTemplate, rs));
        }

        Iterator iter = models.iterator();

        while (iter.hasNext())
        {
          OperationElement elem = (OperationElement)iter.next();

          // The body template path gets the replacements of the current
          // model, so the template is read inside the loop.

          rs.setOperationElement(elem);

          String bodyTemplate = readTemplate(bodyTemplatePath);

          if (bodyTemplate != null)
          {
            out.print(StringUtil.replace(bodyTemplate, rs));
          }
        }

        // The model is cleared again so the footer sees the same context as the header.
        rs.setOperationElement(null);

        if (footerTemplate  != null)
        {
          out.print(StringUtil.replace(footerTemplate, rs));
        }
    }
    finally
    {
      if (out != null)
      {
        out.close();
        out = null;
      }

      LogHolder.exiting("TextCommand.executePostCommand");
    }
  }

  /**
   * Return the replacement string provider that is being used for the
   * data replacements.
   *
   * @return the replacement string provider
   */
  protected
  AuxFileReplacementString getAuxFileReplacementString()
  {
    // Throws instead of returning null, so any use before a provider is set fails right away.
    if (_afrs == null)
    {
      throw new ProgrammerException("No AuxFileReplacementString");
    }

    return _afrs;
  }

  /**
   * Return true if text files for each model are to be generated or false
   * if a single text file for all of the models is to be generated.
   *
   * @return true for generating a separate file for each model
   */
  public
  boolean isSeparateFiles()
  {
    return _separate;
  }

  /**
   * Set the flag for generating one file for all of the models or one
   * file each of the models.
   *
   * @param separate true to generate a separate file for each model
   */
  public
  void setSeparateFiles(
    boolean separate)
  {
    _separate = separate;
  }

  /**
   * Set the replacement string provider that will be used for the data
   * replacements.
   *
   * @param afrs the replacement string provider
   */
  public
  void setAuxFileReplacementString(
    AuxFileReplacementString afrs)
  {
    _afrs = afrs;
  }

  /**
   * Return the path of the template for the header of a text file.
   *
   * @return the header template path
   */
  public
  String getHeaderTemplate()
  {
    return _headerTemplatePath;
  }

  /**
   * Set the path of the template for the header of a text file.
   *
   * @param template the header template path
   */
  public
  void setHeaderTemplate(
    String template)
  {
    _headerTemplatePath = template;
  }

  /**
   * Return the path of the template for the body of a text file.
   *
   * @return the body template path
   */
  public
  String getBodyTemplate()
  {
    return _bodyTemplatePath;
  }

  /**
   * Set the path of the template for the body of a text file.
   *
   * @param template the body template path
   */
  public
  void setBodyTemplate(
    String template)
  {
    _bodyTemplatePath = template;
  }

  /**
   * Return the path of the template for the footer of a text file.
   *
   * @return the footer template path
   */
  public
  String getFooterTemplate()
  {
    return _footerTemplatePath;
  }

  /**
   * Set the path of the template for the footer of a text file.
   *
   * @param template the footer template path
   */
  public
  void setFooterTemplate(
    String template)
  {
    _footerTemplatePath = template;
  }

  /**
   * Return the path to the output file.
   *
   * @return the output file path
   */
  public
  String getOutputFile()
  {
    return _outputPath;
  }

  /**
   * Set the path to the output file.
   *
   * @param path the output file path
   */
  public
  void setOutputFile(
    String path)
  {
    _outputPath = path;
  }

  /**
   * Apply the replacements to a file specification and translate it into
   * a {@link File} object.
   *
   * @param path    a file specification
   * @return the translated {@link File} object
   * @throws AuxFileException if the file specification is null or empty
   */
  protected
  File toFile(
    String path)
  throws
    AuxFileException
  {
    File result = null;

    if (ObjectUtil.isEmpty(path))
    {
      throw new AuxFileException("Null or empty path");
    }

    // The path is substituted with the provider's current model and info, so callers must set
    // those first. newFileLogError can return null.
    FileSanitizer fileSanitizer = new FileSanitizerImpl();
    result = fileSanitizer.newFileLogError(
      StringUtil.replace(path, getAuxFileReplacementString()));
    return result;
  }

  /**
   * Read a template into memory. If no path is given or the template is
   * empty, null is returned.
   *
   * @param path the path to the template
   * @return the contents of template
   * @throws AuxFileException if there is a problem reading the template
   */
  protected
  String readTemplate(
    String path)
  throws
    AuxFileException
  {
    String result = null;

    if (!ObjectUtil.isEmpty(path))
    {
      try
      {
        result = FileUtil.readIntoString(toFile(path));

        // An empty template file counts as absent. This lets callers treat null as "skip this
        // section".
        if (ObjectUtil.isEmpty(result))
        {
          result = null;
        }
      }
      catch (FileNotFoundException e)
      {
        throw new AuxFileException(e.getMessage(), e);
      }
      catch (IOException e)
      {
        throw new AuxFileException(e.getMessage(), e);
      }
    }

    return result;
  }

  protected
  PrintStream openOutputFile(
    String path)
  throws
    AuxFileException
  {
    PrintStream result = null;

    // An empty path becomes ".", the current directory. Opening that as a file then fails in the
    // File overload.
    if (ObjectUtil.isEmpty(path))
    {
      path = ".";
    }

    path = StringUtil.replace(path, getAuxFileReplacementString());

    LogHolder.debug("Open text file ", path);

    FileSanitizer fileSanitizer = new FileSanitizerImpl();

    File file = fileSanitizer.newFileLogError(path);

    if (file != null)
    {
      result = openOutputFile(file);
    }
    else
    {
      throw new AuxFileException("Missing output text file " + path);
    }

    return result;
  }

  /**
   * Open a PrintStream on a File.
   *
   * @param f the File for the output file
   * @return the PrintStream
   * @throws AuxFileException if there is a problem making the directory
   *                          or opening the output file
   */
  protected
  PrintStream openOutputFile(
    File f)
  throws
    AuxFileException
  {

    if (f == null)
    {

	throw new AuxFileException("Missing output text file");

    }

    File d = f.getParentFile();

    // Missing parent directories are created. If creation fails, the command stops before any file
    // is opened.
    if (d != null && !d.isDirectory())
    {
      if (!d.mkdirs())
      {

	throw new AuxFileException("Cannot create directory " +
	    d + " for text file");

      }
    }

    PrintStream result = null;

    try {
	
	FileSanitizer fileSanitizer = new FileSanitizerImpl();

	FileOutputStream fileOutputStream = fileSanitizer.newFileOutputStream(f);

	// A null stream from the sanitizer gives a null result, not an exception.
	if (fileOutputStream != null)
	{

	    result = new PrintStream(fileOutputStream);

	}

	return result;

    } catch (IOException e) {

	if (result != null)
	{

	    result.close();

	}

	throw new AuxFileException(e.getMessage(), e);

    }
  }

  public
  String getAuxiliaryFileType()
  {
    return "Text";
  }

}
