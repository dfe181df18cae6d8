/*
 * Closes and reopens session windows around an operation on a set of models, and offers smaller
 * helpers to find, activate and list windows. Models come in as collections of two-element Object
 * arrays: index 0 holds a top generic identifier and index 1 the model's own identifier. When both
 * entries are equal the pair denotes a top generic; otherwise it denotes an instance. closeWindows
 * moves activation away from the affected models, then closes top generic windows before instance
 * windows and records the pairs; openWindows reverses this and tidies generic windows that
 * instances pulled open. Window positions are indexes into a Windows list, and that list is
 * fetched again after earlier closes.
 */
package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.ptc.pfc.pfcWindow.Windows;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class PEWindowHelper {

   /**
    * Static-only helper; the private constructor blocks instantiation.
    */
   private PEWindowHelper() {}
   
   /**
    * Returns the indexes, in list order, of windows whose GetModel is non-null; callers look these
    * indexes up in the same winList they passed in.
    */
   public static Collection<Integer> findWindowsWithModels(Windows winList) throws jxthrowable {
      ArrayList<Integer> result = new ArrayList<Integer>();
      int count = winList.getarraysize();
      for (int index=0; index<count; index++) {
         Window w = winList.get(index);
         Model winMdl = w.GetModel();
         if (winMdl != null) result.add(Integer.valueOf(index));
      }
      return result;
   }

   /**
    * Collects indexes of model windows whose identifier matches index 1 of no pair in
    * windModelWithOperand, that is, windows the operation leaves alone.
    */
   private static Collection<Integer> findWindowsNotToBeClosed(Collection windModelWithOperand, Windows winList) throws  ProgrammerException, jxthrowable, CADPDMException {
      ArrayList<Integer> result = new ArrayList<Integer>();
      Session session = PEServiceManagerHolder.get().getSession();
      Iterator iterWindowsWithModels = PEWindowHelper.findWindowsWithModels(winList).iterator();
      while (iterWindowsWithModels.hasNext()) {
         int index = ((Integer) iterWindowsWithModels.next()).intValue();
         Window w = winList.get(index);
         Model winMdl = w.GetModel();
         CADIdentifier winCADId = PEModelHelper.getCADIdentifier(winMdl);
         if (!windModelContainsCADId(windModelWithOperand, winCADId))
         {
            result.add(Integer.valueOf(index));
         }
      }
      return result;
   }
   
   /**
    * Tries to leave an active window that survives the close. It returns true at once when only
    * one window exists, or when the active model is not an operand. Otherwise it activates the
    * first window outside the operand set. It returns false when every model window holds an
    * operand, leaving activation unchanged.
    */
   private static boolean setActivatedWindow(Collection windModelWithOperand, Windows winList) throws ProgrammerException, jxthrowable, CADPDMException {
      boolean result = false;
      Session session = PEServiceManagerHolder.get().getSession();
      int count = winList.getarraysize();
      if (count == 1) result = true;
      if (!result) {
         CADIdentifier activatedCADId = null;
         Model activatedModel = null;
         // A failing GetActiveModel is swallowed, so activatedCADId stays null and the fallback
         // search below runs.
         try {
            activatedModel = session.GetActiveModel();
         }
         catch (Exception e) {}
         if (activatedModel != null) activatedCADId = PEModelHelper.getCADIdentifier(activatedModel);
         if ((activatedCADId != null) && !windModelContainsCADId(windModelWithOperand, activatedCADId)) {
            result = true;  // the activated model is not among the models for which the operation is called.
         }
      }
      if (!result) {
         Collection windowIds = findWindowsNotToBeClosed(windModelWithOperand, winList);
         if (windowIds.size() > 0) {
            // Takes the first surviving window and makes it both the session's current window and
            // the active one.
            Window otherWin = winList.get(((Integer) windowIds.iterator().next()).intValue());
            session.SetCurrentWindow(otherWin);
            otherWin.Activate();
            result = true;
         }
      }
      return result;
   }
   
   /**
    * Closes the operand windows in two passes and returns true only if both passes close every
    * targeted window. Only then are all pairs appended to windModelsToReopen for a later
    * openWindows call. Example: pairs (G,G),(G,I) close G's window with Erase, then I's with
    * EraseWithDependencies. If the first pass misses any generic window, the instance pass is
    * skipped and nothing is recorded.
    */
   public static boolean closeWindows(Collection windModelsToClose, Collection windModelsToReopen) throws ProgrammerException, jxthrowable, CADPDMException {
      boolean result = false;
      Session session = PEServiceManagerHolder.get().getSession();
      Windows winList = session.ListWindows();

      // Set a different window as active but keep one active window open.
      setActivatedWindow(windModelsToClose, winList);
      Collection topGenericsCADIds = PEWindowHelper.getTopGenerics(windModelsToClose);
      result = closeWindowedModels(topGenericsCADIds, winList, true);
      if (result) {
         Collection instancesCADIds = PEWindowHelper.getInstances(windModelsToClose);
         // The window list is fetched again because the first pass has already closed windows.
         result = closeWindowedModels(instancesCADIds, session.ListWindows(), false);
         if (result) {
            windModelsToReopen.addAll(windModelsToClose);
         }   
      }
      return result;
   }

   /**
    * Reopens the recorded pairs from their checkOuts elements. It returns true for any non-empty
    * collection, whatever the individual open results, and false only when the collection is
    * empty.
    */
   public static boolean openWindows(Collection windModelsToReopen, CheckOutCollection checkOuts) throws ProgrammerException, CADPDMException, jxthrowable {
      boolean result = false;
      if (!windModelsToReopen.isEmpty()) {
         // Every generic referenced by any pair, including parents of instances, is opened before
         // the instances.
         Collection allTopGenericsCADIds = PEWindowHelper.getAllTopGenerics(windModelsToReopen);
         openWindowedModels(allTopGenericsCADIds, checkOuts, false);
         
         Collection instancesCADIds = PEWindowHelper.getInstances(windModelsToReopen);
         openWindowedModels(instancesCADIds, checkOuts, true);
         if (instancesCADIds.size() > 0) {
            /*
             Opening an instance may leave windows of top generics open that were not open before.
             The steps for dealing with this situation are as follows:
             - Get the list of top generics that had windows and make sure they are reopened.
             - Close any other top generic's windows.
            */
            // Re-open the top generics if they had windows prior to opening the instance.
            HashSet genericsToBeOpened = new HashSet();
            // Each generic here came from a pair whose two entries are equal, so the containment
            // test below matches that same pair.
            Collection topGenericsCADIds = PEWindowHelper.getTopGenerics(windModelsToReopen);
            Iterator iter = topGenericsCADIds.iterator();
            while (iter.hasNext()) {
               CADIdentifier targetId = (CADIdentifier) iter.next();
               if (PEWindowHelper.windModelContainsCADId(windModelsToReopen, targetId)) {
                  genericsToBeOpened.add(targetId);  
               }
            }
            openWindowedModels(genericsToBeOpened, checkOuts, false);
            
            // Holds generics that were opened only as parents of instances. Example: pairs (G,I)
            // alone give allTopGenerics {G} and an empty genericsToBeOpened, so G's window is
            // closed below.
            HashSet topGenericsThatNeedClosing = new HashSet();
            iter = allTopGenericsCADIds.iterator();
            while (iter.hasNext()) {
               CADIdentifier targetCADId = (CADIdentifier) iter.next();
               if (!genericsToBeOpened.contains(targetCADId)) {
                  topGenericsThatNeedClosing.add(targetCADId);
               }
            }
            if (topGenericsThatNeedClosing.size() > 0) {
               Session session = PEServiceManagerHolder.get().getSession();
               Windows winList = session.ListWindows();
               int numWindows = winList.getarraysize();
               for (int index=0; index<numWindows; index++) {
                  Window w = winList.get(index);
                  Model winMdl = w.GetModel();
                  CADIdentifier winCADId = PEModelHelper.getCADIdentifier(winMdl);
                  if (topGenericsThatNeedClosing.contains(winCADId)) {
                     // A failed close is ignored, and the scan continues with the next window.
                     try {
                        w.Close();
                     } 
                     catch (Exception e) {
                     }      
                  }
               }
            }
         }
         result = true;
      }
      return result;
   }

   /**
    * Opens each identifier that has a CheckOutElement in checkOuts, marking it for display first.
    * Identifiers without an element are skipped but still count toward the total. An empty
    * collection returns true without any repaint.
    */
   public static boolean openWindowedModels(Collection cadIds, CheckOutCollection checkOuts, boolean isInstance) throws jxthrowable, CADPDMException {
      boolean result = false;      
      ServiceManager serviceManager = ServiceManagerHolder.get();
      PEOperationHandler peHandler = (PEOperationHandler) serviceManager.getCADOperationHandler();

      int numOfCadIds = cadIds.size();
      if (numOfCadIds == 0) {
         result = true;
         return result;
      }
      
      int counter = 0;
      Iterator iter = cadIds.iterator();
      while (iter.hasNext()) {
         CADIdentifier id = (CADIdentifier) iter.next();
         CheckOutElement elem = (CheckOutElement) checkOuts.get(id);
         if (elem != null) {
            elem.setDisplay(true);
            CADOperationHandler cad = serviceManager.getCADOperationHandler();
            boolean didOpen = cad.open(elem, true);
            if (didOpen) {
               counter ++;               
            }
            else {
               LogHolder.log(Log.WARNING, "Failed to open ", elem);
            }
         }
      }
      
      // Example: three ids, one absent from checkOuts and two opened, give counter 2 of 3 and
      // result false.
      if (counter == numOfCadIds) result = true;
      
      // Eliminate redundant instance windows if any.
      
      if (isInstance) {
         HashSet foundWindowsCADIdentifier = new HashSet();
         Session session = PEServiceManagerHolder.get().getSession();
         Windows winList = session.ListWindows();
         int count = winList.getarraysize();
         if (count > 1) {
            // List the windows here.
            for (int index=0; index<count; index++) {
               Window w = winList.get(index);
               Model mdl = w.GetModel();
               if (mdl != null) {
                  CADIdentifier id = PEModelHelper.getCADIdentifier(mdl);
                  if (cadIds.contains(id) && (id!=null)) {
                     if (foundWindowsCADIdentifier.contains(id)) {
                        w.Close();
                     }
                     else {
                        foundWindowsCADIdentifier.add(id);
                     }
                  }   
               }
               else {
                  w.Close();  // Clear out unused window too!
               }
            }      
         }
      }
      
      peHandler.getCADHelper().repaint();
      return result;
   }

   /**
    * Closes each model window whose identifier is in cadIds and erases its model: Erase for top
    * generics, EraseWithDependencies otherwise. The result is true only when the number of closed
    * windows equals cadIds.size(). Example: two ids, one window each, with one Close throwing
    * jxthrowable gives 1 of 2 and false. An identifier shown in two windows counts twice.
    */
   public static boolean closeWindowedModels(Collection cadIds, Windows winList, boolean isTopGenerics) throws jxthrowable, CADPDMException {
      boolean result = false;      
      int numWindowsToClose = cadIds.size();
      if (cadIds.size() == 0) {
         result = true;
         return result;
      }
      
      int counter = 0;
      Iterator iter = PEWindowHelper.findWindowsWithModels(winList).iterator();
      while (iter.hasNext()) {
         int testWindowId = ((Integer) iter.next()).intValue();
         Window w = winList.get(testWindowId);
         Model winMdl = w.GetModel();
         CADIdentifier winCADId = PEModelHelper.getCADIdentifier(winMdl);
         if (cadIds.contains(winCADId)) {
            try {
               w.Close();
               counter ++;
               // Erase the model from the session after closing its window.
               try {
                  if (isTopGenerics) {
                     winMdl.Erase();
                  }
                  else {
                     winMdl.EraseWithDependencies();
                  }
               }
               catch (Exception e) {
                  // A failed Erase is retried with EraseWithDependencies before giving up with a
                  // warning.
                  try {
                     winMdl.EraseWithDependencies();  // fall back to erasing with dependencies.
                  }
                  catch (Exception e2) {
                     LogHolder.log(Log.WARNING, "Failed to erase Windowed model: ", winCADId);
                  }
               }
            }
            catch (jxthrowable e) {
               LogHolder.log(Log.WARNING, "Failed to close Windowed model: ", winCADId, e);
            }
         }
      }
      
      if (counter == numWindowsToClose) result = true;
      return result;
   }

   /** Just a small helper to check if a window needs to be closed or not. */
   public static boolean windModelContainsCADId(Collection winModels, CADIdentifier targetCADId) {
      boolean result = false;
      if (winModels != null) {
         Iterator iter = winModels.iterator();
         while (iter.hasNext()) {
            // Each element must be an Object[] with a non-null CADIdentifier at index 1, or equals
            // throws. A null winModels yields false.
            Object[] objs = (Object[]) iter.next();
            CADIdentifier testCadId = (CADIdentifier) objs[1];
            if (testCadId.equals(targetCADId)) {
               result = true;
               break;
            }
         }
      }
      return result;
   }

   /** Returns the top generic identifier paired with the given identifier, or null if none. */
   public static CADIdentifier getWindModelTopGenericCADId(Collection winModels, CADIdentifier targetCADId) {
      CADIdentifier result = null;
      // Unlike windModelContainsCADId, this throws on a null winModels; when several pairs match,
      // the first one wins.
      Iterator iter = winModels.iterator();
      while (iter.hasNext()) {
         Object[] objs = (Object[]) iter.next();
         CADIdentifier testCadId = (CADIdentifier) objs[1];
         if (testCadId.equals(targetCADId)) {
            result = (CADIdentifier) objs[0];
            break;
         }
      }
      return result;
   }
   
   /**
    * Returns the distinct identifiers of pairs whose two entries are equal; pairs
    * (G,G),(G,I),(H,J) give {G}.
    */
   public static Collection getTopGenerics(Collection winModels) {
      HashSet result = new HashSet();
      Iterator iter = winModels.iterator();
      while (iter.hasNext()) {
         Object[] objs = (Object[]) iter.next();
         CADIdentifier testTopGeneicId = (CADIdentifier) objs[0];
         CADIdentifier testCadId = (CADIdentifier) objs[1];
         if (testTopGeneicId.equals(testCadId)) {
            result.add(testTopGeneicId);
         }
      }
      return result;
   }

   /**
    * Returns every index-0 identifier without deduplicating by pair type; the same pairs give
    * {G,H}.
    */
   public static Collection getAllTopGenerics(Collection winModels) {
      HashSet result = new HashSet();
      Iterator iter = winModels.iterator();
      while (iter.hasNext()) {
         Object[] objs = (Object[]) iter.next();
         CADIdentifier testTopGeneicId = (CADIdentifier) objs[0];
         result.add(testTopGeneicId);
      }
      return result;
   }

   /**
    * Returns the index-1 identifiers of pairs whose entries differ; the same pairs give {I,J}.
    */
   public static Collection getInstances(Collection winModels) {
      HashSet result = new HashSet();
      Iterator iter = winModels.iterator();
      while (iter.hasNext()) {
         Object[] objs = (Object[]) iter.next();
         CADIdentifier testTopGeneicId = (CADIdentifier) objs[0];
         CADIdentifier testCadId = (CADIdentifier) objs[1];
         if (!testTopGeneicId.equals(testCadId)) {
            result.add(testCadId);
         }
      }
      return result;
   }

   /**
    * Closes every window that shows a model and returns true. Any exception stops the loop and
    * returns false, leaving windows closed so far still closed.
    */
   public static boolean closeAllWindows(Session session) {
      boolean result = false;
      try {
         Windows winList = session.ListWindows();
         int count = winList.getarraysize();
         for (int index=0; index<count; index++) {
            Window w = winList.get(index);
            if (w.GetModel() != null) w.Close();
         }
         result = true;
      }
      catch (Exception e) {
      }
      return result;
   }
   
   /**
    * Brings the element's model to the front by activating a window that already shows it. Failing
    * that, a CheckOutElement is retrieved for display, and any other element opens a new window
    * from a model descriptor. Foreign identifiers are first converted to the session's type so
    * they compare against window identifiers. Exceptions inside the try are swallowed, and the
    * result reflects the last assignment reached.
    */
   public static boolean activatedModelOrCreateNewWindow(OperationElement elem) {
      boolean result = false;
      if (elem == null) return result;

      CADIdentifier targetCADId = elem.getCADIdentifier();
      PEIdentifier peId = (PEIdentifier) targetCADId;
      if (peId.isForeign()) {
         CADIdentifierCreoTypeConvertor cadIdConverter = PEServiceManagerHolder.get().getCADIdCreoTypeConvertor();
         targetCADId = cadIdConverter.toCreoType(peId);
      }
      try {
         Session session = PEServiceManagerHolder.get().getSession();
         Windows winList = session.ListWindows();
         Iterator iter = PEWindowHelper.findWindowsWithModels(winList).iterator();
         boolean foundWindow = false;
         while (iter.hasNext()) {
            int testWindowId = ((Integer) iter.next()).intValue();
            Window window = winList.get(testWindowId);
            Model winMdl = window.GetModel();
            CADIdentifier winCADId = PEModelHelper.getCADIdentifier(winMdl);
            if ((targetCADId.equals(winCADId))) {
               foundWindow = true;
               window.Activate();
               session.SetCurrentWindow(window);
               result = true;
               break;
            }
         }

         if (!foundWindow) {
            if (elem instanceof CheckOutElement) {
               CheckOutElement coElem = (CheckOutElement) elem;
               coElem.setDisplay(true);
               PEModelHelper.retrieveModel(elem, true);
            }
            else {
               ModelDescriptor data = PEModelHelper.newModelDescriptor(elem);
               Window window = session.OpenFile(data);
               window.Activate();
               session.SetCurrentWindow(window);
            }
            result = true;
         }
         // Flushing runs whether an existing window was activated or a new one was opened.
         session.FlushCurrentWindow();
      }
      catch (Exception e) {}
      return result;
   }
   
   /**
    * Finds the window showing the session's active model by comparing identifiers, and falls back
    * to the current window when there is no active model. It returns null when no window matches
    * or a call throws.
    */
   public static Window getActiveModelWindow() {
      Window result = null;
      try {
         Session session = PEServiceManagerHolder.get().getSession();
         Model mdl = session.GetActiveModel();
         if (mdl != null) {
            CADIdentifier targetCadId = PEModelHelper.getCADIdentifier(mdl);
            Windows winList = session.ListWindows();
            Iterator iter = PEWindowHelper.findWindowsWithModels(winList).iterator();
            while (iter.hasNext()) {
               int testWindowId = ((Integer) iter.next()).intValue();
               Window window = winList.get(testWindowId);
               Model winMdl = window.GetModel();
               CADIdentifier winCADId = PEModelHelper.getCADIdentifier(winMdl);
               if (targetCadId.equals(winCADId)) {
                  result = window; 
                  break;
               }
            }
         }
         else {
            result = session.GetCurrentWindow();
         }
      }
      catch (Exception e) {}
      return result;
   }
   
   /**
    * Returns false if any step throws, with earlier steps already applied; a null window also ends
    * up here via the caught exception.
    */
   public static boolean activateModelWindow(Window window) {
      boolean result = false;
      try {
         Session session = PEServiceManagerHolder.get().getSession();
         window.Activate();
         session.SetCurrentWindow(window);
         window.Refresh();
         window.Repaint();
         result = true;
      }
      catch (Exception e) {}
      return result;
   }
   
   /**
    * Returns the models of all model windows in window order; an exception returns whatever was
    * collected up to that point.
    */
   public static Collection<Model> getAllWindowedModels() {
      Collection<Model> result = new ArrayList<Model>();
      try {
         Session session = PEServiceManagerHolder.get().getSession();
         Windows winList = session.ListWindows();
         Iterator iter = PEWindowHelper.findWindowsWithModels(winList).iterator();
         while (iter.hasNext()) {
            int testWindowId = ((Integer) iter.next()).intValue();
            Window window = winList.get(testWindowId);
            Model winMdl = window.GetModel();
            if (winMdl != null) result.add(winMdl);
         }
      }
      catch (Exception e) {}
      return result;
   }
   
   /**
    * Marks each windowed model that has an element in operations as a root of the operation,
    * skipping models without an element.
    */
   public static boolean makeWindowedModelsRootOfOperation(OperationCollection operations) {
      boolean result = false;
      if (operations == null) return result;
      try {
         Collection<Model> models = getAllWindowedModels();
         Iterator<Model> iter = models.iterator();
         while (iter.hasNext()) {
            Model mdl = iter.next();
            CADIdentifier cadId = PEModelHelper.getCADIdentifier(mdl);
            OperationElement elem = operations.get(cadId);
            if (elem != null) elem.setRootOfOperation(true);
         }
      }
      catch (Exception e) {}
      return result;
   }
   
}
