package com.solneno.cadpdm.pe.auxfile;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.ptc.pfc.pfcWindow.Windows;
import com.solneno.cadpdm.AuxFileException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.util.LogHolder;

import java.util.HashMap;

/**
 * This class allows it users to manage PE windows.
 */
public class PEWindowController
{
    /*
     * Key = CADIdentifier
     * Value = Window
     */
    private static HashMap _displayedModels = null;

    /** Static reference to a window whenever an object needs one. */
    private static Window _window = null;

    /** The window to use temporarily when an object does not have one. */
    private static Window _windowTemp = null;

    /**
     * Returns the window.
     * 
     * @return The window.
     */
    protected synchronized Window getWindow()
    {
        return _window;
    }

    /**
     * Finds the window that displays the given element, or displays the element in a temporary window if it has none.
     * 
     * @param elem The operation element that contains the desired window.
     * @exception CADPDMException Allows programmatic interrogation of the exception instead of just displaying exceptions in the
     *                debug log.
     */
    protected synchronized void displayPEWindow(OperationElement elem) throws CADPDMException
    {
        try
        {
            Session session = PEServiceManagerHolder.get().getSession();

            if (_displayedModels == null)
            {
                LogHolder.debug("Asking Creo for its windows.");
                Windows windows = session.ListWindows();

                if (windows != null)
                {
                    int windowCount = windows.getarraysize();
                    Window window;

                    _displayedModels = new HashMap(windowCount);
                    for (int index = 0; index < windowCount; index++)
                    {
                        window = windows.get(index);
                        Model model = windows.get(index).GetModel();
                        if (model != null)
                        {
                            CADIdentifier id = PEModelHelper.getCADIdentifier(model);
                            _displayedModels.put(id, window);
                            LogHolder.debug(id, " is displayed in a window.");
                        }
                    }
                }
            }

            // The map is built once from the windows open at the first call and reused until
            // removePEWindow clears it, so windows opened later are not seen. If ListWindows
            // returns null the map stays null and the element is treated as having no window.
            if (_displayedModels != null && _displayedModels.containsKey(elem.getCADIdentifier()))
            {
                Window currentWindow = session.GetCurrentWindow();

                // Only the cached reference changes; the current window is read and set back
                // unchanged, so Creo's active window is left as it was.
                _window = (Window)_displayedModels.get(elem.getCADIdentifier());
                session.SetCurrentWindow(currentWindow);
            }
            else
            {
                LogHolder.debug(elem, " has no window.");
                Model mdl;

                mdl = PEModelHelper.getModel(elem);
                if (mdl != null)
                {
                    // One temporary window is shared by every element without a window of its own;
                    // later calls redisplay their model in it instead of opening another.
                    if (_windowTemp == null)
                    {
                        LogHolder.debug("Creating a temporary window.");
                        _windowTemp = session.CreateModelWindow(mdl);
                    }

                    LogHolder.debug("Displaying ", elem, " in temporary window.");
                    // The temporary window is made current only long enough for Display to draw
                    // into it, then the user's current window is restored.
                    Window currentWindow = session.GetCurrentWindow();
                    session.SetCurrentWindow(_windowTemp);
                    mdl.Display();

                    // Restore the previously current window.

                    session.SetCurrentWindow(currentWindow);
                    // If getModel returns null, neither branch sets _window, so it keeps the
                    // window from the previous call.
                    _window = _windowTemp;
                }
            }
        }
        catch (jxthrowable e)
        {
            // The jxthrowable is not passed on as a cause, so only this message reaches the
            // caller.
            throw new CADPDMException("Error creating window for " + elem);
        }
    }

    /**
     * Closes the temporary window and clears displayed models list to force a new window to be created if called.
     * 
     * @throws CADPDMException Wrapper for a checked exception.
     */
    protected synchronized void removePEWindow() throws CADPDMException
    {
        try
        {
            if (_windowTemp != null)
            {
                LogHolder.debug("Closing temporary window.");
                _windowTemp.Close();
            }
        }
        catch (jxthrowable e)
        {
            throw new AuxFileException("Error while closing window", e);
        }
        finally
        {
            _windowTemp = null;
            _displayedModels = null;
        }
    }
}
