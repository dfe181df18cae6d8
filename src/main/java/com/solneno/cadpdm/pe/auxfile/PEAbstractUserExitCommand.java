package com.solneno.cadpdm.pe.auxfile;

import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.cadpdm.AuxFileCommand;
import com.solneno.cadpdm.AuxFileCommandFactory;
import com.solneno.cadpdm.AuxFileException;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReflectMethodUtil;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Provides the common features for commands of auxiliary file user exit
 * implementation, native to Pro/ENGINEER platform.
 */
public abstract class PEAbstractUserExitCommand implements AuxFileCommand,
		AuxFileCommandFactory {

	/**
	 * Pattern generator for auxiliary file names.
	 */
	private AuxFileReplacementString _afrs = null;

	/**
	 * If command has a failure, this attribute determines if it is an
	 * exception or just logged. false is not ignorable, true is ignorable.
	 * False is the default.
	 */
	private boolean _ignoreStatus = false;

	/**
	 * Resource key of the name of the class holding the user exits.
	 */
	protected static final String USEREXIT_CLASS_NAME = "com.solneno.cadpdm.soa.SOACheckInValidator.UserExitsClassName";

	/**
	 * Unlike PEAbstractExportCommand, this keeps its window state in a per-command controller
	 * rather than in static fields.
	 */
	private PEWindowController _windowController = new PEWindowController();

	/**
	 * Returns this object, which is both a factory and a command.
	 * 
	 * @return This object
	 */
	public AuxFileCommand getCommand() {
		return this;
	}

	/**
	 * Preprocess the object, Creo Auxiliary Files do not require PreCommand
	 * execution
	 * 
	 * @param info
	 *            Auxiliary file the command will handle
	 */
	public void executePreCommand(final AuxFileInfo info) throws AuxFileException,
			InterruptedException {
		LogHolder
				.log(Log.DEBUG,
						"Do not implement PreCommand for UserExit command for auxiliary files");
	}

	public abstract void execute(final AuxFileInfo info,
			final OperationElement elem) throws AuxFileException,
			InterruptedException;

	/**
	 * Postprocess the object by closing the temporary window, if any.
	 * 
	 * @param info
	 *            Auxiliary file the command handled
	 * @param elems
	 *            List of models associated with model at time of creation.
	 */
	public void executePostCommand(final AuxFileInfo info, final List elems)
			throws AuxFileException, InterruptedException {
		try {
			_windowController.removePEWindow();
		}
		catch (CADPDMException e) {
			// A failure to close the window is only logged, so post-processing never fails.
			LogHolder.log(Log.WARNING, e);
		}
	}

	/**
	 * Returns the ignorable (construction package file failure) value
	 * 
	 * @return True if auxiliary file failure is only logged, false if
	 *         auxiliary file failure is an error.
	 */
	public boolean isIgnoreStatus() {
		return _ignoreStatus;
	}

	/**
	 * Sets the ignorable (construction package file failure) value
	 * 
	 * @param ignore
	 *            Set to true if auxiliary generation error (construction
	 *            package file failure) is a warning, set to false if auxiliary
	 *            generation error (construction package file failure) is an
	 *            error
	 */
	public void setIgnoreStatus(final boolean ignore) {
		_ignoreStatus = ignore;
	}

	/**
	 * Returns the object that computes the auxiliary file name. Used by the
	 * concrete command classes to retrieve the filing pattern.
	 * 
	 * @return The object that computes the file name
	 */
	protected AuxFileReplacementString getAuxFileReplacementString() {
		if (_afrs == null)
			throw new ProgrammerException("No AuxFileReplacementString");
		return _afrs;
	}

	/**
	 * Sets the object that computes the auxiliary file name. Intended to
	 * simplify use with Spring.
	 * 
	 * @param afrs
	 *            The object that computes the file name
	 */
	public void setAuxFileReplacementString(final AuxFileReplacementString afrs) {
		_afrs = afrs;
	}

	/**
	 * Generate a auxiliary file for drawings and models by running a user
	 * exit method.
	 * 
	 * @param info
	 *            Auxiliary file the command will handle
	 * @param elem
	 *            The element for which the auxiliary file will be generated
	 * @param userExitMethodName
	 *            Name of the user exit method to run
	 * @param fileName
	 *            Name of the auxiliary file to generate
	 */
	protected void execute(final AuxFileInfo info, final OperationElement elem,
			String userExitMethodName, String fileName)
			throws AuxFileException, InterruptedException {
		LogHolder.log(Log.DEBUG, "Run " + userExitMethodName + " for ", elem,
				" auxiliary files");
		ServiceManager sm = ServiceManagerHolder.get();

		// The user exit class is named by a resource entry; if it does not implement the method
		// with this exact signature, the command does nothing and does not fail.
		boolean hasAuxFileUserUserExit = ReflectMethodUtil.isMethodImplemented(
				sm.getResourceBundle().getString(USEREXIT_CLASS_NAME),
				userExitMethodName, Session.class, Window.class, Model.class,
				String.class);
		if (hasAuxFileUserUserExit) {
			String className = sm.getResourceBundle().getString(
					USEREXIT_CLASS_NAME);

			Method method = ReflectMethodUtil.getMethod(className,
					userExitMethodName, Session.class, Window.class,
					Model.class, String.class);
			if (method != null) {
				String currentDirectory = null;
				boolean switchedDirectory = false;
				Session session = null;
				try {
					session = PEServiceManagerHolder.get().getSession();
					Model model = PEModelHelper.getModel(elem);
					_windowController.displayPEWindow(elem);
					currentDirectory = session.GetCurrentDirectory();

					FileSanitizer fileSanitizer = new FileSanitizerImpl();
					// The file is created or reset before the exit runs, so the exit writes into a
					// prepared path.
					fileSanitizer.newFile(fileName);

					String targetDirectory = elem.getCADFile().getParent();
					// The directory is compared case-insensitively and changed only when it
					// differs, so it is restored only if it was switched.
					if (!currentDirectory.equalsIgnoreCase(targetDirectory)) {
						switchedDirectory = true;
						session.ChangeDirectory(targetDirectory);
					}

					// The method is static, invoked with a null target, and must return a Boolean;
					// false fails the command unless ignoreStatus is set.
					if (!(Boolean) ReflectMethodUtil.executeMethod(null,
							method, session, _windowController.getWindow(),
							model, fileName)) {
						if (!isIgnoreStatus()) {
							throw new AuxFileException(userExitMethodName
									+ " failed");
						}
						LogHolder
								.log(Log.DEBUG, userExitMethodName
										+ " exit failure is ignored");
					}
				}
				catch (Exception e) {
					throw new AuxFileException(userExitMethodName + " failed", e);
				}
				finally {
					if (currentDirectory != null && switchedDirectory) {
						if (session != null) {
							try {
								// A restore failure is only logged so that it does not hide the
								// original exception.
								session.ChangeDirectory(currentDirectory);
							}
							catch (Exception e) {
								LogHolder.log(Log.WARNING, e);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the type of the auxiliary file.
	 *
	 * @return The auxiliary file type, none by default
	 */
	public String getAuxiliaryFileType() {
		return null;
	}
}
