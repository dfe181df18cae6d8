package com.solneno.ipemsoa;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.solneno.gui.Busyable;
import com.solneno.gui.GUIUtil;

/**
 * Test helper for the jobs that run through dialogs (tests that need a display): a thread beside the job waits for
 * each step's window to show (bounded) and not be busy, and acts on it on the event thread as a user would.
 */
final class DialogDriver implements AutoCloseable {

    /** One user step: acts on a showing window (on the event thread) and answers true, or false when it isn't its. */
    interface Step {
        /**
         * Runs on the event thread inside the poll. It must not block, since the job's dialogs
         * need that thread too.
         */
        boolean on(Window w) throws Exception;
    }

    /**
     * The bound for each step to find its window, and for the job to return after the last step.
     */
    private static final long WAIT_MS = 30000;

    /**
     * Counted down by finish once the job has returned. The driver thread waits on it after its
     * last step.
     */
    private final CountDownLatch jobDone = new CountDownLatch(1);
    private final Thread thread;
    /**
     * Written by the driver thread and read by the caller's thread in finish.
     */
    private volatile Throwable failure;

    private DialogDriver(Step[] steps) {
        thread = new Thread(() -> {
            try {
                for (Step step : steps) {
                    // The bound restarts for each step, so every step gets the full 30 s.
                    long end = System.currentTimeMillis() + WAIT_MS;
                    // An array so the lambda on the event thread can set it. invokeAndWait returns
                    // only after the lambda has run, so the loop then sees the value.
                    boolean[] done = { false };
                    while (!done[0]) {
                        if (System.currentTimeMillis() > end) {
                            // Steps are numbered from 1. indexOf finds the first equal step, so
                            // one Step object given twice reports its first place.
                            throw new AssertionError("no window for step " + (List.of(steps).indexOf(step) + 1)
                                + "; showing: " + showing());
                        }
                        // Polls every 50 ms, so the event thread stays free between looks.
                        Thread.sleep(50);
                        SwingUtilities.invokeAndWait(() -> {
                            try {
                                for (Window w : Window.getWindows()) {
                                    // as a user, who waits while the program's window is busy with its work
                                    if (!done[0] && w.isShowing() && !(w instanceof Busyable
                                        && (((Busyable) w).isBusy() || GUIUtil.getThreadCount() > 0)) && step.on(w)) {
                                        // One window per step. The !done[0] test keeps a later
                                        // window in the same poll from taking the step again.
                                        done[0] = true;
                                    }
                                }
                            } catch (Exception e) {
                                // Wrapped so invokeAndWait throws it out of the poll, and the
                                // catch below records it as the failure.
                                throw new RuntimeException(e);
                            }
                        });
                    }
                }
                // After the last step, waits for finish to report that the job returned.
                if (!jobDone.await(WAIT_MS, TimeUnit.MILLISECONDS)) {
                    throw new AssertionError("the job did not return; showing: " + showing());
                }
            } catch (InterruptedException e) {
                // closed
            } catch (Throwable t) {
                // Kept for finish to rethrow on the caller's thread.
                failure = t;
                // closes the job's dialogs, so that the job returns
                try {
                    disposeAll();
                } catch (Exception e) {
                    t.addSuppressed(e);
                }
            }
        }, "dialog-driver");
        // A daemon, so a driver still polling never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the steps, in order, beside the job the caller runs next. */
    static DialogDriver answer(Step... steps) {
        return new DialogDriver(steps);
    }

    /**
     * Called when the job returned: waits (bounded) until every step was taken; fails with the step that found no
     * window, or when the job did not return within the bound after the last step (its windows are then disposed).
     */
    void finish() throws Throwable {
        // Lets the driver thread's wait for the job end at once.
        jobDone.countDown();
        thread.join(WAIT_MS);
        if (failure != null) {
            throw failure;
        }
        // Still alive after the bounded join means some step never found its window.
        if (thread.isAlive()) {
            throw new AssertionError("dialog steps not done; showing: " + showing());
        }
    }

    /** Stops the steps and disposes every window the job left. */
    @Override
    public void close() throws Exception {
        // The interrupt ends the sleep or the wait, and the thread leaves quietly through the
        // InterruptedException branch.
        thread.interrupt();
        thread.join(WAIT_MS);
        // Disposes every window in the JVM, not only the job's.
        disposeAll();
    }

    private static void disposeAll() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** A step that presses the button labelled text in a showing window of the class named windowClass. */
    static Step press(String windowClass, String text) {
        return w -> is(w, windowClass) && click(w, text);
    }

    /** A step that takes the first (default) button of the program's alert whose message begins with message. */
    static Step accept(String message) {
        return w -> {
            // Matched by the component names the option pane gives its label and buttons; the
            // first button found is the default.
            JLabel l = find(w, JLabel.class, x -> "OptionPane.label".equals(x.getName()));
            AbstractButton b = find(w, AbstractButton.class, x -> "OptionPane.button".equals(x.getName()));
            if (l == null || b == null || l.getText() == null || !l.getText().startsWith(message)) {
                return false;
            }
            // Clicked after this poll, so a modal loop the click starts doesn't hold up the
            // poller.
            SwingUtilities.invokeLater(b::doClick);
            return true;
        };
    }

    static boolean is(Window w, String windowClass) {
        // Matches the simple name of the class or of any superclass, so "JDialog" matches every
        // dialog built on JDialog.
        for (Class<?> c = w.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(windowClass)) {
                return true;
            }
        }
        return false;
    }

    /** Presses the showing, enabled button labelled text in c; false when there is none. */
    static boolean click(Container c, String text) {
        // Only an enabled button counts, so a step retries until the button is enabled. The first
        // match in component order is taken.
        AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()) && x.isEnabled());
        if (b != null) {
            // after this poll, so that a modal dialog the press opens doesn't hold the poller
            SwingUtilities.invokeLater(b::doClick);
        }
        return b != null;
    }

    /** The text field beside the label labelled text in c (its next component, or the first text field in it). */
    static JTextComponent field(Container c, String label) {
        JLabel l = find(c, JLabel.class, x -> label.equals(x.getText()));
        if (l == null) {
            return null;
        }
        Container p = l.getParent();
        // The label's next sibling in its parent's component order.
        Component next = p.getComponent(List.of(p.getComponents()).indexOf(l) + 1);
        return next instanceof JTextComponent ? (JTextComponent) next
            : find((Container) next, JTextComponent.class, x -> true);
    }

    /** The first showing component of the type in c that matches. */
    static <T> T find(Container c, Class<T> type, Predicate<T> p) {
        for (Component k : c.getComponents()) {
            // Depth first, each component before its children. Hidden components never match, but
            // their children are still searched.
            if (k.isShowing() && type.isInstance(k) && p.test(type.cast(k))) {
                return type.cast(k);
            }
            if (k instanceof Container) {
                T t = find((Container) k, type, p);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static List<String> showing() {
        List<String> names = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                JLabel l = find(w, JLabel.class, x -> "OptionPane.label".equals(x.getName()));
                // Alerts show their message, so a failure names the alert that was showing.
                names.add(w.getClass().getSimpleName() + (l == null ? "" : " \"" + l.getText() + "\""));
            }
        }
        return names;
    }
}
