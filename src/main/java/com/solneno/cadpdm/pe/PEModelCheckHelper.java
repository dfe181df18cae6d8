package com.solneno.cadpdm.pe;

import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
* Helper class for providing methods using JLink to perform Model Check.
*/
public class PEModelCheckHelper {
  /**
   * Whether the one-time initialisation is still pending.
   */
  private static boolean _getExecuteModelCheckMethodNeedsInit = true;
  
  /**
   * Storage for JLINK Method for Model Check.
   */
  private static Method _getExecuteModelCheckMethod = null;
  
  private PEModelCheckHelper() {
  }

  /**
   * Run model check on a model using pfcModelCheck interface.
   * 
   * @param elem
   *          OperationElement model to be checked.
   * @param name
   *          String model's name.
   * @param type
   *          String model's type.
   * @param show_ui
   *          boolean indicates whether or not graphics should be shown.
   * @param mc_mode
   *          boolean model check mode flag.
   * @param config_dir
   *          String path to configuration files.
   * @param output_dir
   *          String directory where results will be put.
   * @param errors_max
   *          int maximum allowable errors. Check will fail if model check
   *          reports more errors than errors_max. -1 equals don't limit.
   * @param warnings_max
   *          int maximum allowable warnings. Check will fail if model check
   *          reports more warnings than warnings_max. -1 equals don't limit.
   * @exception CADPDMException
   *              thrown if any error occurs.
   * @return boolean indicating if the model check results passed the max errors
   *         and max warnings criteria.
   */
  public static boolean runModelCheck(OperationElement elem, String name, String type,
          boolean show_ui, boolean mc_mode, String config_dir, String output_dir,
          int errors_max, int warnings_max) throws CADPDMException {
    LogHolder.logCreoPerfStart("PEModelCheckHelper.runModelCheck");

    boolean result = false;

    // Looks the session's model check method up once; it stays null where the CAD API lacks it.
    if (_getExecuteModelCheckMethodNeedsInit) {
      // Set needs init false
      _getExecuteModelCheckMethodNeedsInit = false;
      try {
        _getExecuteModelCheckMethod = Session.class.getMethod("ExecuteModelCheck", (Class[]) null);
      } catch (NoSuchMethodException e) {
        // the DLL runs the check
      }
    }

    // The JLink branch runs when the session has the model check method; otherwise the DLL
    // branch is taken.
    if (_getExecuteModelCheckMethod != null) {
      LogHolder.debug("Using JLINK ModelCheck method");

      PEModelHelper.getModel(elem.getCADIdentifier());

      // Each single backslash in the directory paths is doubled; for example C:\mc becomes C:\\mc.
      String BACKSLASH = "\\";
      String DOUBLE_BACKSLASH = "\\\\";

      if (!ObjectUtil.isEmpty(config_dir)) {
        config_dir = StringUtil.replaceString(config_dir, BACKSLASH, DOUBLE_BACKSLASH);
      }

      if (!ObjectUtil.isEmpty(output_dir)) {
        output_dir = StringUtil.replaceString(output_dir, BACKSLASH, DOUBLE_BACKSLASH);
      }

      // The value is 1 unless mc_mode is set, in which case it is 0.
      int mcm = 1;

      if (mc_mode) {
        mcm = 0;
      }

      final String AMODELCHECK = "com.ptc.pfc.pfcModelCheck.pfcModelCheck";

      Class modelCheckClass = null;
      Class modelCheckInstructionsClass = null;
      Class modelCheckResultsClass = null;

      final String AMODELCHECKINSTRUCTIONS = "com.ptc.pfc.pfcModelCheck.ModelCheckInstructions";
      final String AMODELCHECKRESULTS = "com.ptc.pfc.pfcModelCheck.ModelCheckResults";
      
      try {
        // The model-check classes are looked up by name, so a missing class surfaces at run time
        // as a CADPDMException rather than at load.
        modelCheckClass = Class.forName(AMODELCHECK);
        modelCheckInstructionsClass = Class.forName(AMODELCHECKINSTRUCTIONS);
        modelCheckResultsClass = Class.forName(AMODELCHECKRESULTS);
      } catch (ClassNotFoundException e) {
        throw new CADPDMException("Could not find class", e);
      }

      // Debug output showing that the pfcModelCheck class can be loaded.
      try {
        Class c = Class.forName("com.ptc.pfc.pfcModelCheck.pfcModelCheck");

        System.out.format("Class:%n  %s%n%n", c.getCanonicalName());

        c.getMethods();

        // Get the Package object.
        Package p = c.getPackage();

        System.out.format("Package:%n  %s%n%n", (p != null ? p.getName() : "-- No Package --"));
      } catch (ClassNotFoundException x) {
        x.printStackTrace();
      }

      Method ModelCheckInstructions_Create = null;

      try {
        ModelCheckInstructions_Create = modelCheckClass.getMethod("ModelCheckInstructions_Create",
                (Class[]) null);
      } catch (SecurityException e) {
        throw new CADPDMException("SecurityException ModelCheckInstructions_Create()", e);
      } catch (NoSuchMethodException e) {
        throw new CADPDMException("NoSuchMethodException ModelCheckInstructions_Create()", e);
      }

      Method setConfigDir = null;
      Method setOutputDir = null;
      Method setShowInBrowser = null;
      Method setMode = null;

      // Setters are matched by name only; a setter that is not found stays null and its invoke
      // below throws NullPointerException, which is not a CADPDMException.
      Method[] mtd = modelCheckInstructionsClass.getDeclaredMethods();

      for (int ii = 0; ii < mtd.length; ii++) {
        String test = mtd[ii].getName();

        if (test.equals("SetConfigDir")) {
          setConfigDir = mtd[ii];
        } else if (test.equals("SetOutputDir")) {
          setOutputDir = mtd[ii];
        } else if (test.equals("SetShowInBrowser")) {
          setShowInBrowser = mtd[ii];
        } else if (test.equals("SetMode")) {
          setMode = mtd[ii];
        }
      }

      Method getNumberOfErrors = null;
      Method getNumberOfWarnings = null;

      try {
        getNumberOfErrors = modelCheckResultsClass.getMethod("GetNumberOfErrors", (Class[]) null);
      } catch (SecurityException e) {
        throw new CADPDMException("SecurityException GetNumberOfErrors", e);
      } catch (NoSuchMethodException e) {
        throw new CADPDMException("NoSuchMethodException GetNumberOfErrors", e);
      }

      try {
        getNumberOfWarnings = modelCheckResultsClass.getMethod("GetNumberOfWarnings", (Class[]) null);
      } catch (SecurityException e) {
        throw new CADPDMException("SecurityException GetNumberOfWarnings", e);
      } catch (NoSuchMethodException e) {
        throw new CADPDMException("NoSuchMethodException GetNumberOfWarnings", e);
      }

      Object mci = null;

      try {
        mci = ModelCheckInstructions_Create.invoke(null, new Object[] {});
      } catch (IllegalArgumentException e) {
        throw new CADPDMException("IllegalArgumentException ModelCheckInstructions_Create", e);
      } catch (IllegalAccessException e) {
        throw new CADPDMException("IllegalAccessException ModelCheckInstructions_Create", e);
      } catch (InvocationTargetException e) {
        throw new CADPDMException("InvocationTargetException ModelCheckInstructions_Create", e);
      }

      try {
        // SetConfigDir
        setConfigDir.invoke(mci, new Object[] {config_dir});
      } catch (IllegalArgumentException e) {
        throw new CADPDMException("IllegalArgumentException SetConfigDir", e);
      } catch (IllegalAccessException e) {
        throw new CADPDMException("IllegalAccessException SetConfigDir", e);
      } catch (InvocationTargetException e) {
        throw new CADPDMException("InvocationTargetException SetConfigDir", e);
      }

      try {
        // SetOutputDir
        setOutputDir.invoke(mci, new Object[] {output_dir});
      } catch (IllegalArgumentException e) {
        throw new CADPDMException("IllegalArgumentException SetOutputDir", e);
      } catch (IllegalAccessException e) {
        throw new CADPDMException("IllegalAccessException SetOutputDir", e);
      } catch (InvocationTargetException e) {
        throw new CADPDMException("InvocationTargetException SetOutputDir", e);
      }

      try {
        // SetShowInBrowser
        setShowInBrowser.invoke(mci, new Object[] { Boolean.valueOf(show_ui)});
      } catch (IllegalArgumentException e) {
        throw new CADPDMException("IllegalArgumentException SetShowInBrowser", e);
      } catch (IllegalAccessException e) {
        throw new CADPDMException("IllegalAccessException SetShowInBrowser", e);
      } catch (InvocationTargetException e) {
        throw new CADPDMException("InvocationTargetException SetShowInBrowser", e);
      }

      try {
        // SetMode
        setMode.invoke(mci, new Object[] { Integer.valueOf(mcm)});
      } catch (IllegalArgumentException e) {
        throw new CADPDMException("IllegalArgumentException SetMode", e);
      } catch (IllegalAccessException e) {
        throw new CADPDMException("IllegalAccessException SetMode", e);
      } catch (InvocationTargetException e) {
        throw new CADPDMException("InvocationTargetException SetMode", e);
      }

      Session s = PEServiceManagerHolder.get().getSession();

      Object mcr = null;

      try {
        mcr = PEModelCheckHelper._getExecuteModelCheckMethod.invoke(s, new Object[] {});
      } catch (IllegalArgumentException e) {
        throw new CADPDMException("IllegalArgumentException ExecuteModelCheck", e);
      } catch (IllegalAccessException e) {
        throw new CADPDMException("IllegalAccessException ExecuteModelCheck", e);
      } catch (InvocationTargetException e) {
        throw new CADPDMException("InvocationTargetException ExecuteModelCheck", e);
      }

      int errors;

      try {
        errors = ((Integer) getNumberOfErrors.invoke(mcr, new Object[] {})).intValue();
      } catch (IllegalArgumentException e) {
        throw new CADPDMException("IllegalArgumentException GetNumberOfErrors", e);
      } catch (IllegalAccessException e) {
        throw new CADPDMException("IllegalAccessException GetNumberOfErrors", e);
      } catch (InvocationTargetException e) {
        throw new CADPDMException("InvocationTargetException GetNumberOfErrors", e);
      }

      int warnings;

      try {
        warnings = ((Integer) getNumberOfWarnings.invoke(mcr, new Object[] {})).intValue();
      } catch (IllegalArgumentException e) {
        throw new CADPDMException("IllegalArgumentException GetNumberOfWarnings", e);
      } catch (IllegalAccessException e) {
        throw new CADPDMException("IllegalAccessException GetNumberOfWarnings", e);
      } catch (InvocationTargetException e) {
        throw new CADPDMException("InvocationTargetException GetNumberOfWarnings", e);
      }

      // A limit of -1 disables that check. Example: errors_max 0 and warnings_max -1 pass with 0
      // errors and any number of warnings, but fail with 1 error.
      if ((warnings_max == -1) && (errors_max == -1)) {
        result = true;
      } else if ((warnings_max == -1) && (errors <= errors_max)) {
        result = true;
      } else if ((warnings <= warnings_max) && (errors_max == -1)) {
        result = true;
      } else if ((warnings <= warnings_max) && (errors <= errors_max)) {
        result = true;
      }
    } else {
      LogHolder.debug("Using DLL ModelCheck method");

      PEDLLHelper h = null;

      try {
        h = PEServiceManagerHolder.get().getPEDLLHelper();
      } catch (CADPDMException e) {
        LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
        LogHolder.logCreoPerfEnd("PEModelCheckHelper.runModelCheck");

        // When the shared library cannot be loaded the check returns false after closing the perf
        // log.
        return result;
      }

      // A null helper also leaves the result false.
      if (h != null) {
        result = h.runModelCheck(name, type, false, show_ui, config_dir, output_dir,
                errors_max, warnings_max);
      }
    }

    LogHolder.logCreoPerfEnd("PEModelCheckHelper.runModelCheck");

    return result;
  }
}
