package com.solneno.cadpdm.pe.async.at;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcArgument.ArgValue;
import com.ptc.pfc.pfcArgument.Argument;
import com.ptc.pfc.pfcArgument.Arguments;
import com.ptc.pfc.pfcArgument.pfcArgument;
import com.ptc.pfc.pfcProToolkit.Dll;
import com.ptc.pfc.pfcProToolkit.FunctionReturn;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.ObjectUtil;

import java.io.File;

/**
 * Connect to a protoolkit dll object in the Creo Engine.
 *
 */
public class PEATDLLHelper {

    /**
     * Protoolkit OK value.
     */
    private static final int PROTK_OK = 0;

    /**
     * The passed in DLL object,
     * cached so we don't look it up every time.
     */
    private static Dll _iticreo = null;


    /**
     * Constructor - gets a Dll object for the named Dll
     * to cache for future calls.
     * @param session The current Creo Session.
     * @param dllId The name of the Dll.
     */
    public PEATDLLHelper(final Session session,
            final String dllId)
    {
        // _iticreo is static, so each instance built with a non-empty id replaces the DLL for all
        // instances. An empty id or a failed lookup leaves the previous value in place.
        try {
            if (!ObjectUtil.isEmpty(dllId)) {
                _iticreo = session.GetProToolkitDll(dllId);
            }
        } catch (Exception ignore) {
            //Ignore and just remember we don't have it.
        }
    }


    /**
     * Uses protoolkit to check whether a feature
     * of an assembly is hidden.
     *
     * @param name The name of the assembly.
     * @param featureIdStr The feature ID for the feature to work on(String).
     * @return true if feature is hidden.
     * @throws Exception If something goes wrong
     */
    public boolean isHidden(final String name,
                              final String featureIdStr)
    throws Exception
    {
        boolean result = false;

        String methodName = getClass().getName() + ".isHidden";
        int tkerr = PROTK_OK;

        // Without a DLL, no call is made and the result is false.
        if (_iticreo != null) {

            // A non-numeric or null id throws here, before any toolkit call.
            int featureId = new Integer(featureIdStr);

            try {

                String fcn = "txd_IsFeatureHidden";
                Arguments args = null;

                //Build the arguments.
                try {
                    args = Arguments.create();
                    ArgValue argValue = pfcArgument.CreateStringArgValue(name);

                    //Create the String input argument.
                    Argument argument = pfcArgument.Argument_Create("name", argValue);
                    // The arguments are positional: name, then type "ASM", then featureId.
                    args.set(0, argument);
                    argValue = pfcArgument.CreateStringArgValue("ASM");

                    //Create the String input argument.
                    argument = pfcArgument.Argument_Create("type", argValue);
                    args.set(1, argument);
                    argValue = pfcArgument.CreateIntArgValue(featureId);

                    //Create the Integer input argument.
                    argument = pfcArgument.Argument_Create("featureId", argValue);
                    args.set(2, argument);

                } catch (jxthrowable ex) {
                    throw new Exception("Error setting arguments", ex);
                }

                //Execute the function
                FunctionReturn ret = _iticreo.ExecuteFunction(fcn, args);

                // verify the status
                tkerr = ret.GetFunctionReturn();
                // Any status other than PROTK_OK (0) is turned into an exception, so the outputs
                // are read only after a successful call.
                if (tkerr != PROTK_OK) {
                    throw new Exception("Error for " + fcn + " : " + tkerr);
                }

                // use the results right away
                Arguments output = ret.GetOutputArguments();
                int outputCount = output.getarraysize();
                // Exactly one output argument is expected; any other count is treated as an error.
                if (outputCount != 1) {
                    throw new Exception("Wrong number of outputs for "
                            + fcn + ": " + outputCount);
                }

                Argument returnArgument = output.get(0);
                if (returnArgument == null) {
                    throw new Exception("Null output from " + fcn);
                }

                // Get the string value that was returned.
                ArgValue argValue = returnArgument.GetValue();
                String value = argValue.GetStringValue();
                // Only "true", in any case, counts as hidden; any other string gives false.
                if (value.equalsIgnoreCase("true")) {
                    result = true;
                }

            } catch (jxthrowable e) {
                throw new Exception("jxthrowable error " + methodName, e);
            }
        }

        return result;
    }

    /**
     * Uses protoolkit to run a toolkit command from an xml file.
     *
     * @return true if executed successfully 
     * @throws Exception If something goes wrong
     */
    public boolean runProtoolkitCommand()
    throws Exception
    {
        boolean result = false;

        // This name is used only in the message of a wrapped jxthrowable.
        String methodName = getClass().getName() + ".runToolkitCommand";



        int tkerr = PROTK_OK;

        // Without a DLL, no call is made and the result is false.
        if (_iticreo != null) {

            try {

                //Get the APPDATA temp portion.
                FileSanitizer fileSanitizer = new FileSanitizerImpl();
                // Both files are fixed names inside the iPEM folder under the APPDATA environment
                // directory. Only their paths are passed to the toolkit; neither file is read
                // here.
                File appDataFile = fileSanitizer.newFileLogError(
                        System.getenv("APPDATA"));
                File tempPath = fileSanitizer.newFileLogError(appDataFile,
                        "iPEM");
                File toolKitCmdFile = fileSanitizer.newFileLogError(tempPath,
                        "iPEMToolkitCmd.xml");
                File toolKitresultsFile = fileSanitizer.newFileLogError(tempPath,
                        "iPEMToolkitResults.xml");


                String fcn = "txd_RunToolkitCommand";
                Arguments args = null;

                //Build the arguments.
                try {

                    args = Arguments.create();
                    ArgValue argValue =
                        pfcArgument.CreateStringArgValue(toolKitCmdFile.getPath());

                    //Create the String input argument.
                    Argument argument =
                        pfcArgument.Argument_Create("commandXMLFile", argValue);
                    args.set(0, argument);

                    argValue =
                        pfcArgument.CreateStringArgValue(toolKitresultsFile.getPath());

                    //Create the String input argument.
                    argument =
                        pfcArgument.Argument_Create("resultsXMLFile", argValue);
                    // The arguments are positional: the command file, then the results file.
                    args.set(1, argument);

                } catch (jxthrowable ex) {
                    throw new Exception("Error setting arguments", ex);
                }

                //Execute the function
                FunctionReturn ret = _iticreo.ExecuteFunction(fcn, args);

                // verify the status
                tkerr = ret.GetFunctionReturn();
                // Any status other than PROTK_OK (0) is turned into an exception, so the outputs
                // are read only after a successful call.
                if (tkerr != PROTK_OK) {
                    throw new Exception("Error for " + fcn + " : " + tkerr);
                }

                // use the results right away
                Arguments output = ret.GetOutputArguments();
                int outputCount = output.getarraysize();
                // Exactly one output argument is expected; any other count is treated as an error.
                if (outputCount != 1) {
                    throw new Exception("Wrong number of outputs for "
                            + fcn + ": " + outputCount);
                }

                Argument returnArgument = output.get(0);
                if (returnArgument == null) {
                    throw new Exception("Null output from " + fcn);
                }

                // Get the string value that was returned.
                ArgValue argValue = returnArgument.GetValue();
                String value = argValue.GetStringValue();
                // Only "true", in any case, counts as success; any other string gives false.
                if (value.equalsIgnoreCase("true")) {
                    result = true;
                }

            } catch (jxthrowable e) {
                throw new Exception("jxthrowable error " + methodName, e);
            }
        }

        return result;
    }
}
