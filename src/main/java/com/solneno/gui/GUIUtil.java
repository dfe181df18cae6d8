package com.solneno.gui;

import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReplacementString;
import com.solneno.util.ReplacementStringCollection;
import com.solneno.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * GUIUtil is a collection of static GUI helper functions
 */
public class GUIUtil {

  /** Resource key of the format used by the 'title' method */
  public static final String LABEL_TITLE_FORMAT = "com.solneno.gui.GUIUtil.lblTitleFormat";

  /**
   * Title given to the dummy frame when it is created; setDummyTitle also updates an existing
   * frame.
   */
  private static String _dummyTitle = "SolneNo";
  private static Image _dummyIcon = null;
  private static int _dummyX = 0;
  private static int _dummyY = 0;
  /**
   * When true, raise() hides the dummy frame again right after bringing it to front, so it only
   * serves as a focus anchor.
   */
  private static boolean _dummyHide = true;

  /**
   * Created lazily by createDummyWindow and never reset to null, so once built the same frame is
   * reused.
   */
  private static JFrame _dummy = null;                 // holds our dummy frame
  private static Frame _root = null;                   // holds the root frame (frameless)
  /**
   * Raw list of Window objects; raiseRelatedWindows casts each element, so only Windows may be
   * added.
   */
  private static List _windows = new ArrayList(16);    // list of related windows

  private static ReplacementStringCollection _titleReplacements = null; // supports the 'title' method
  private static ResourceBundle _titleResources = null;                 // supports the 'title' method

  /**
   * When false, invokeOnSeparateThread runs work on the EDT via invokeLater and returns no thread.
   */
  private static boolean _separateThread = true;
  /**
   * Counts worker threads started by invokeOnSeparateThread that have not yet finished; guarded by
   * the class lock.
   */
  private static int _threadCount = 0;

  // Lazily resolved Window.setAlwaysOnTop method, looked up by reflection
  private static boolean _hasAlwaysOnTopNeedsInit = true;
  private static Method _hasAlwaysOnTopMethod = null;

  /**Map to support window specific UI manager settings. The outer map is a map of a Class to a HashMap.
  The inner HashMap is a map of keys to values, where the key is the UI manager key and the value is the UI manager value. */
  private static HashMap<Class, HashMap<String, Object>> _windowSpecificUIManagerMap = new HashMap<Class, HashMap<String, Object>>();

  private GUIUtil() {
    // Static methods only - cannot instantiate
  }

  public synchronized static Frame getRootFrame() {
    return _root;
  }

  public static Frame getDummyFrame() {
    if (_dummy == null)
      createDummyWindow();
    return _dummy;
  }

  /**
   * Returns Window.setAlwaysOnTop looked up by reflection, or null if it is not available.
   */
  @Deprecated
  public static Method getAlwaysOnTopMethod() {
    // The lookup runs only once; a missing method is cached as null and never retried. Not
    // synchronized, so concurrent first calls may both look it up.
    if (_hasAlwaysOnTopNeedsInit) {
      try {
        _hasAlwaysOnTopMethod = Window.class.getMethod("setAlwaysOnTop", new Class[] { Boolean.TYPE });
        LogHolder.debug("Has setAlwaysOnTop");
      } catch (NoSuchMethodException e) {
        LogHolder.debug("No setAlwaysOnTop method");
      }
      _hasAlwaysOnTopNeedsInit = false;
    }
    return _hasAlwaysOnTopMethod;
  }

  @Deprecated
  public static boolean invokeAlwaysOnTop(Window dialog, boolean alwaysOnTop) {
    boolean result = true;
    // Returns true without doing anything when the method is unavailable; false only when the
    // reflective call itself fails.
    if (null != getAlwaysOnTopMethod()) {
      try {
        Boolean[] values = new Boolean[1];
        Boolean b = new Boolean(alwaysOnTop);
        values[0] = b;
        getAlwaysOnTopMethod().invoke(dialog, (Object[])values);
      } catch(java.lang.reflect.InvocationTargetException e) {
        result = false;
        LogHolder.debug("setAlwaysOnTop: ",e);
      } catch (IllegalAccessException e) {
        result = false;
        LogHolder.debug("setAlwaysOnTop: ",e);
      } catch (IllegalArgumentException e) {
        result = false;
        LogHolder.debug("setAlwaysOnTop: ",e);
      }
    }
    return result;
  }

  @Deprecated
  public static boolean invokeAlwaysOnTopIgnoreConfig(Window dialog) {
    boolean result = true;
    try {
      Boolean[] values = new Boolean[1];
      values[0] = true;
      Method m = null;
      try {
        // Looks the method up fresh on every call instead of using the cached lookup in
        // getAlwaysOnTopMethod.
        m = Window.class.getMethod("setAlwaysOnTop", new Class[] { Boolean.TYPE });
      } catch (NoSuchMethodException e) {
        LogHolder.debug("No setAlwaysOnTop method from invokeAlwaysOnTopIgnoreConfig");
      }
      if (null != m)
        m.invoke(dialog, (Object[])values);
    } catch(java.lang.reflect.InvocationTargetException e) {
      result = false;
      LogHolder.debug("setAlwaysOnTop: ",e, " from invokeAlwaysOnTopIgnoreConfig");
    } catch (IllegalAccessException e) {
      result = false;
      LogHolder.debug("setAlwaysOnTop: ",e, " from invokeAlwaysOnTopIgnoreConfig");
    } catch (IllegalArgumentException e) {
      result = false;
      LogHolder.debug("setAlwaysOnTop: ",e, " from invokeAlwaysOnTopIgnoreConfig");
    }
    return result;
  }

  public static Font getDefaultUIFont(int style, int size) {
    Font result = null;
    // A null user.language or user.country would make the string switch throw
    // NullPointerException.
    String language = System.getProperty("user.language");
    String country = System.getProperty("user.country");

    switch (language) {
    case "ja": result = new Font("Meiryo UI", style, size);
    break;
    case "ko": result = new Font("Malgun Gothic", style, size);
    break;
    case "zh":
      switch (country) {
      case "TW":
        result = new Font("Microsoft JhengHei UI", style, size);
        break;
      default:
        result = new Font("Microsoft YaHei UI", style, size);
        break;
      }
      break;
    // Any language other than ja, ko or zh, including zh variants handled above, falls back to
    // this font.
    default:result = new Font("Segoe UI", style, size);
    }
    return result;
  }

  public static Font getDefaultUIFont(int style) {
    Font result = null;
    // Size comes from the current look-and-feel default label font, so this must run after the
    // look and feel is set to pick up its size.
    Font font = new JLabel().getFont();
    int size = font.getSize();
    String language = System.getProperty("user.language");
    String country = System.getProperty("user.country");

    switch (language) {
    case "ja": result = new Font("Meiryo UI", style, size);
    break;
    case "ko": result = new Font("Malgun Gothic", style, size);
    break;
    case "zh":
      switch (country) {
      case "TW":
        result = new Font("Microsoft JhengHei UI", style, size);
        break;
      default:
        result = new Font("Microsoft YaHei UI", style, size);
        break;
      }
      break;
    default:result = new Font("Segoe UI", style, size);
    }
    return result;
  }

  public static void center(final Window w) {
    // Swing components should be touched only on the EDT, so calls from other threads are
    // re-posted there and return before the move happens.
    if (SwingUtilities.isEventDispatchThread()) {
      Dimension d = w.getToolkit().getScreenSize();
      // Example: a 1920x1080 screen and 400x300 window give location (760, 390). Only the primary
      // screen size is used.
      w.setLocation((d.width - w.getWidth()) / 2,
          (d.height - w.getHeight()) / 2);
    } else {
      // Make sure the centering is done on the EDT thread.
      final Runnable doCenter = new Runnable() {
        @Override
        public void run() {
          center(w);
        }
      };
      SwingUtilities.invokeLater(doCenter);
    }
  }

  public static void placeNear(final Component c, final Window w) {
    if (SwingUtilities.isEventDispatchThread()) {
      // getLocationOnScreen throws if c is not showing, so c must be visible when this runs on the
      // EDT.
      Point pc = c.getLocationOnScreen();
      setLocation(w, pc.x, pc.y);
    } else {
      final Runnable doPlace = new Runnable() {
        @Override
        public void run() {
          placeNear(c, w);
        }
      };
      SwingUtilities.invokeLater(doPlace);
    }
  }

  /**
   * Clamps the window onto the screen: first pulls it left/up if it overflows the right/bottom
   * edge, then clamps to 0. Example: screen width 1000, window width 300, x 800 gives dWidth -100,
   * so x becomes 700.
   */
  private static void setLocation(Window w, int x, int y) {
    Dimension s = w.getToolkit().getScreenSize();
    int dWidth = s.width-(x + w.getWidth());
    int dHeight = s.height-(y + w.getHeight());

    if (dWidth < 0) x += dWidth;
    if (dHeight < 0) y += dHeight;
    // Applied after the overflow shift so a window larger than the screen ends up pinned at the
    // top-left.
    if (x < 0) x = 0;
    if (y < 0) y = 0;

    w.setLocation(x, y);
  }

  /**
   * Returns the first entry whose code matches; defaultIndex if none match or the array is empty.
   * A null element throws.
   */
  public static int index(LabelHolder[] lh, int code, int defaultIndex) {
    for (int i=0; i < lh.length; i++)
      if (lh[i].code == code)
        return i;
    return defaultIndex;
  }

  public static ImageIcon newImageIconFromResource(String name) {
    ImageIcon result = null;
    if (!ObjectUtil.isEmpty(name)) {
      try {
        // getResource returns null for a missing resource; the resulting exception is swallowed so
        // callers just get null.
        result = new ImageIcon(GUIUtil.class.getResource(name));
      } catch(Exception e) {
        // OK if icon not found
      }
    }
    return result;
  }

  public static void setLeafIconFromResource(String name,JTree tree) {
    TreeCellRenderer tcr = tree.getCellRenderer();
    // Renderers that are not DefaultTreeCellRenderer are left untouched.
    if (tcr instanceof DefaultTreeCellRenderer) {
      Icon leaf = newImageIconFromResource(name);
      if (leaf != null)
        ((DefaultTreeCellRenderer) tcr).setLeafIcon(leaf);
    }
  }

  public static void setNodeIconFromResource(String name,JTree tree) {
    TreeCellRenderer tcr = tree.getCellRenderer();
    if (tcr instanceof DefaultTreeCellRenderer) {
      Icon node = newImageIconFromResource(name);
      if (node != null) {
        DefaultTreeCellRenderer r = (DefaultTreeCellRenderer) tcr;
        // The same icon is used for leaves, open nodes and closed nodes.
        r.setLeafIcon(node);
        r.setOpenIcon(node);
        r.setClosedIcon(node);
      }
    }
  }

  public synchronized static void setDummyTitle(String title) {
    _dummyTitle = title;
    if (_dummy != null)
      _dummy.setTitle(title);
  }

  public synchronized static void setDummyIcon(Image icon) {
    _dummyIcon = icon;
    if (_dummy != null)
      _dummy.setIconImage(icon);
  }

  public static void setDummyIcon(String name){
    ImageIcon icon = newImageIconFromResource(name);
    if (icon != null)
      setDummyIcon(icon.getImage());
  }

  public static void setDummyLocation(int x,int y) {
    _dummyX = x;
    _dummyY = y;
    // Before the frame exists the position is only stored; raise() applies it after creating the
    // frame.
    if (_dummy != null)
      setLocation(_dummy,x,y);
  }

  public static void setDummyShow(boolean show) {
    // Takes effect at the next raise(); an already visible dummy frame is not hidden here.
    _dummyHide = !show;
  }

  /**
   * Briefly shows the dummy frame and brings it to front so the application gains focus, which
   * through the frame's listener also raises the related windows.
   */
  public static void raise() {
    if (SwingUtilities.isEventDispatchThread()) {
      if (_dummy == null) {
        // Location is applied after setVisible, and only on first creation; later raises keep the
        // frame where it is.
        createDummyWindow();
        _dummy.setVisible(true);
        setLocation(_dummy, _dummyX, _dummyY);
      } else {
        _dummy.setVisible(true);
      }
      if (System.getProperties().getProperty("os.name").equals("Windows 2000")) {
      }
      _dummy.toFront();
      if (_dummyHide) {
        _dummy.setVisible(false);
      }
    } else {
      final Runnable doRaise = new Runnable() {
        @Override
        public void run() {
          raise();
        }
      };

      try {
        // Blocks the calling thread until the EDT has run raise(); calling from a thread that
        // holds a lock the EDT needs would deadlock. Exceptions, including interruption, are
        // dropped.
        SwingUtilities.invokeAndWait(doRaise);
      } catch (Exception e) {
        // ignored
      }
    }
  }

  public synchronized static void addRelatedWindow(Window w) {
    _windows.add(w);
  }

  public static void addRelatedWindowAndRaise(Window w) {
    addRelatedWindow(w);
    // This method does not hold the class lock while raise() waits on the EDT, so EDT code may
    // call a synchronized GUIUtil method at that moment.
    if (!_dummyHide)
      raise();
  }

  public synchronized static void removeRelatedWindow(Window w) {
    _windows.remove(w);
  }

  /**
   * Reads the list without the class lock; a concurrent add or remove can make the index loop
   * fail, which is caught and printed.
   */
  public static void raiseRelatedWindows() {
    try {
      int n = _windows.size();
      for (int i=0; i < n; i++) {
        Window w = (Window)_windows.get(i);
        if (w.isShowing())
          w.toFront();
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Just as the name suggests, this function assists client code to kick off its long orientated processing on
   * a separate thread - if appropriate - so that the UI remains responsive to user interface requests.
   *
   * @param r The method we wish to invoke on a separate thread.
   * @param swingr The Runnable we wish to marshall onto the event processing thread of SWING - EDT - thread once r
   * has finished.
   * @param container A Busyable parent component that is set busy while processing happens in a different thread.
   */
  public static Thread invokeOnSeparateThread(final Runnable r,
                                              final Runnable swingr,
                                              final Busyable container) {
    Thread t = null;
    try {
      // Create a runnable that we will use as a generic wrapper around r.
      // This generic wrapper will ensure that the thread count is decremented, and will also
      // marshal on a call back to the SWING thread with the provided
      // runnable (essentially it is a hook).
      final Runnable swingrWrapper = getEventDispatchThreadWrapper(swingr, container);
      // The finally block makes sure the count is decremented and the EDT callback runs even when
      // r throws.
      Runnable wrapper = new Runnable() {
        @Override
        public void run() {
          try {
            r.run();
          } finally {
            // If we are not operating on the event processing thread (i.e. SWING thread),
            // ensure that we keep track of our thread count.
            if (!SwingUtilities.isEventDispatchThread())
              decrementThreadCount();

            // Notify the SWING event processing thread with the specific tasks as a runnable object.
            SwingUtilities.invokeLater(swingrWrapper);
          }
        }
      };
      if (_separateThread) {
        incrementThreadCount();
        // Set busy before starting the thread so the EDT callback that clears it can never run
        // first.
        if (container != null)
          container.setBusy(true);
        t = new Thread(wrapper);
        // Daemon threads do not keep the JVM alive, so pending work may be cut off at exit.
        t.setDaemon(true);
        t.start();
      } else
        SwingUtilities.invokeLater(wrapper);
    } catch (Exception e) {
      throw new ProgrammerException("Unexpected Thread Exception", e);
    }
    // Null when work was queued on the EDT instead of a new thread.
    return t;
  }

  /**
   * Construct and return a Runnable object whose business methods stipulate the tasks
   * that we wish to execute on the SWING thread/event processing thread.
   */
  private static Runnable getEventDispatchThreadWrapper (final Runnable swingr, final Busyable container) {
    return new Runnable() {
      @Override
      public void run() {
        try {
          if (swingr != null)
            swingr.run();
        } finally {
          // Busy is cleared only if the container reports an operation pending on its window.
          if (container != null && container.isOperationPendingOnWindow()) {
            container.setBusy(false);
          }
        }
      }
    };
  }

  public static void setSeparateThread(boolean separate) {
    _separateThread = separate;
  }

  public synchronized static int getThreadCount() {
    return _threadCount;
  }

  private synchronized static void incrementThreadCount() {
    ++_threadCount;
  }

  private synchronized static void decrementThreadCount() {
    --_threadCount;
  }

  public static void setNativeLookAndFeel() {
    try {
      String laf = UIManager.getSystemLookAndFeelClassName();
      UIManager.setLookAndFeel(laf);
    } catch (Exception e) {// ignored
    }
  }

  /**
   * Uses the resource format under LABEL_TITLE_FORMAT, falling back to "{name}" so the title is
   * just the resolved name.
   */
  public static String title(String key) {
    String format = null;
    if (_titleResources != null) {
      try {
        format = _titleResources.getString(LABEL_TITLE_FORMAT);
      } catch(MissingResourceException e) {
        // Can occur if we don't register a custom title in resources
      }
    }
    // If not resource found, format by default
    if (format == null)
      format = "{name}";
    return title(format, key);
  }

  public static String title(String format, String key) {
    // The key itself is used as the name when no bundle is set or the key is missing.
    String name = key;
    if (_titleResources != null) {
      try {
        name = _titleResources.getString(key);
      } catch(MissingResourceException e) {
        // Can occur if user doesn't define this key
      }
    }
    String result = format;
    // The shared collection is reused and "name" is re-added on every call; callers on several
    // threads share this state without locking.
    if (_titleReplacements == null) {
      _titleReplacements = new ReplacementStringCollection();
    }
    _titleReplacements.add("name",name);  // {name}
    result = StringUtil.replace(format,_titleReplacements);
    return result;
  }

  public static void setTitleResources(ResourceBundle rb, ReplacementString rs) {
    _titleResources = rb;
    // Replaces any earlier replacements, so only rs and later "name" entries apply.
    _titleReplacements = new ReplacementStringCollection();
    if (rs != null)
      _titleReplacements.add(rs);
  }

  public static void adjustSelection(ListSelectionModel m, InputEvent e, int index) {
    boolean selected = m.isSelectedIndex(index);
    if (e.isShiftDown()) {                      // Shift - complete range
      int anchor = m.getAnchorSelectionIndex();
      // An anchor of -1 means no prior selection; the range then collapses to the clicked index.
      if (anchor == -1)
        anchor = index;                         // No anchor - use index
      m.setSelectionInterval(anchor, index);    // Set range
    } else if (e.isControlDown()) {             // Control - toggle selection only
      if (selected) {
        m.removeSelectionInterval(index, index);
      } else {
        m.addSelectionInterval(index, index);
      }
    } else if (selected) {
      m.clearSelection();
      return;
    } else {
      m.setSelectionInterval(index, index);
      return;
    }
  }

  /**
   * Synchronized with a null check so concurrent getDummyFrame calls build only one frame.
   */
  private synchronized static void createDummyWindow() {
    if (_dummy == null) {
      _dummy = new JFrame(_dummyTitle);
      _dummy.setIconImage(_dummyIcon);
      // Activating or restoring the dummy frame brings every showing related window forward with
      // it.
      _dummy.addWindowListener(new WindowAdapter() {
        @Override
        public void windowActivated(WindowEvent e) {
          raiseRelatedWindows();
        }

        @Override
        public void windowDeiconified(WindowEvent e) {
          raiseRelatedWindows();
        }
      });
    }
  }

  /** Label holder for static lists of objects with labels */
  public static class LabelHolder {
    public int code;
    public String label;

    public LabelHolder(int code, String label) {
      this.code = code;
      this.label = label;
    }

    @Override
    public String toString() {
      return label;
    }
  }

  /**
   * Method to enable or disable a group of widgets. If the component is a container then all the child components
   * are set recursively.
   * @param component base component, likely a container.
   * @param flag boolean value to set /unset the enable property.
   */
  public static void setEnabled(Component component, boolean flag) {
    // Children are set before the container itself; disabling a container alone would not disable
    // its children.
    if (component instanceof Container) {
      Component[] components = ((Container)component).getComponents();
      for (int i = 0; i < components.length; i++) {
        Component comp = components[i];
        setEnabled(comp, flag);
      }
    }
    component.setEnabled(flag);
  }

  /**
   * Sets a UI Manager value for the given window class.
   * If a value exists, it will be overwritten.
   * @param windowClass The window class.
   * @param key UI manager key.
   * @param value UI manager value.
   */
  public static void setWindowSpecificUIManagerValue(Class windowClass, String key, Object value) {
    if (!_windowSpecificUIManagerMap.containsKey(windowClass)) {
      _windowSpecificUIManagerMap.put(windowClass, new HashMap<String, Object>());
    }
    _windowSpecificUIManagerMap.get(windowClass).put(key, value);
  }

  /**
   * @param windowClass The window class.
   * @param key UI manager key.
   * @return A window specific color if it is set, otherwise the default color.
   */
  public static Color getWindowSpecificUIManagerColor(Class windowClass, String key) {
    Color result = null;
    // A null window class, or no override for this key, falls back to the global UIManager value.
    if (windowClass != null && _windowSpecificUIManagerMap.containsKey(windowClass) && _windowSpecificUIManagerMap.get(windowClass).containsKey(key)) {
      // Throws ClassCastException if a non-Color value was stored for this key.
      result = (Color) _windowSpecificUIManagerMap.get(windowClass).get(key);
    } else {
      result = UIManager.getColor(key);
    }
    return result;
  }

  /**
   * @param component Component for which to retrieve the window class to lookup and retrieve the color.
   * @param key UI manager Key.
   * @return A window specific color if it is set, otherwise the default color.
   */
  public static Color getWindowSpecificUIManagerColor(Component component, String key) {
    Class windowClass = null;
    // Components not yet inside a window resolve to a null class and so get the UIManager default.
    Window window = SwingUtilities.getWindowAncestor(component);
    if (window != null) {
      windowClass = window.getClass();
    }
    return getWindowSpecificUIManagerColor(windowClass, key);
  }

  /**
   * @param windowClass The window class.
   * @param key UI manager key.
   * @return A window specific border if it is set, otherwise the default border.
   */
  public static Border getWindowSpecificUIManagerBorder(Class windowClass, String key) {
    Border result = null;
    if (windowClass != null && _windowSpecificUIManagerMap.containsKey(windowClass) && _windowSpecificUIManagerMap.get(windowClass).containsKey(key)) {
      // Throws ClassCastException if a non-Border value was stored for this key.
      result = (Border) _windowSpecificUIManagerMap.get(windowClass).get(key);
    } else {
      result = UIManager.getBorder(key);
    }
    return result;
  }

  /**
   * @param component Component for which to retrieve the window class to lookup and retrieve the border.
   * @param key UI manager Key.
   * @return A window specific border if it is set, otherwise the default border.
   */
  public static Border getWindowSpecificUIManagerBorder(Component component, String key) {
    Class windowClass = null;
    Window window = SwingUtilities.getWindowAncestor(component);
    if (window != null) {
      windowClass = window.getClass();
    }
    return getWindowSpecificUIManagerBorder(windowClass, key);
  }

  /**
   * @param windowClass The window class.
   * @param key UI manager key.
   * @return A window specific font if it is set, otherwise the default font.
   */
  public static Font getWindowSpecificUIManagerFont(Class windowClass, String key) {
    Font result = null;
    if (windowClass != null && _windowSpecificUIManagerMap.containsKey(windowClass) && _windowSpecificUIManagerMap.get(windowClass).containsKey(key)) {
      // Throws ClassCastException if a non-Font value was stored for this key.
      result = (Font) _windowSpecificUIManagerMap.get(windowClass).get(key);
    } else {
      result = UIManager.getFont(key);
    }
    return result;
  }

  /**
   * @param component Component for which to retrieve the window class to lookup and retrieve the font.
   * @param key UI manager Key.
   * @return A window specific font if it is set, otherwise the default font.
   */
  public static Font getWindowSpecificUIManagerFont(Component component, String key) {
    Class windowClass = null;
    Window window = SwingUtilities.getWindowAncestor(component);
    if (window != null) {
      windowClass = window.getClass();
    }
    return getWindowSpecificUIManagerFont(windowClass, key);
  }
}
