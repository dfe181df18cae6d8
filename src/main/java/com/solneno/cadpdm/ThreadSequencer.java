package com.solneno.cadpdm;

import com.solneno.gui.Busyable;
import com.solneno.gui.GUIUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The <code>ThreadSequencer</code> is a utility to provide information about how
 * threads interproduce with one another.  Sequenced threads are interrelated by how
 * they are created.  Those that originate from the same thread are part of the same
 * sequence, and they can be joined as a group as required by calling
 * {@link #joinSequencedThread(Thread)}.
 */
public class ThreadSequencer {
    /**
     * Root of the tree; its thread is null, and every sequence with no known parent hangs from it.
     */
    private SequencedThread _topSequencedThread = new SequencedThread(null, null);

    /**
     * Create a thread to execute <code>r</code> and relate the created thread to its thread of origin.
     * See {@link GUIUtil#invokeOnSeparateThread(Runnable, Runnable, Busyable)} for further information
     * regarding the semantics of these arguments.
     * @param r  The runnable to be instantiated and executed.
     * @param swingr  The runnable to be instantiated and executed in the AWT Event Queue.
     * @param busyableContainer  The container whose mouse cursor reflects the passage of time.
     * @return A thread invoking <code>r</code> in a new thread.
     */
    public Thread createThread(Runnable r, Runnable swingr, Busyable busyableContainer) {
        return createThread(r, swingr, busyableContainer, false);
    }

    /**
     * Create a thread to execute <code>r</code> and relate the created thread to its thread of origin.
     * See {@link GUIUtil#invokeOnSeparateThread(Runnable, Runnable, Busyable)} for further information
     * regarding the semantics of the first three arguments.
     * @param r  The runnable to be instantiated and executed.
     * @param swingr  The runnable to be instantiated and executed in the AWT Event Queue.
     * @param busyableContainer  The container whose mouse cursor reflects the passage of time.
     * @param isIndependentThread  If <b>true</b>, the thread will be linked directly to the
     * top sequenced thread, and not <i>the current thread</i>.
     * @return A thread invoking <code>r</code> in a new thread.
     */
    public Thread createThread(Runnable r, Runnable swingr, Busyable busyableContainer,
            boolean isIndependentThread) {
        // Read before the new thread starts, so the new thread is linked to its creator and not to
        // itself.
        Thread parentThread = Thread.currentThread();
        // The new thread waits until its node is linked, so the threads it creates find that node.
        final CountDownLatch linked = new CountDownLatch(1);
        Runnable linkedRunnable = r;
        if (r != null) {
            final Runnable target = r;
            linkedRunnable = new Runnable() {
                public void run() {
                    try {
                        linked.await();
                    }
                    catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    target.run();
                }
            };
        }
        Thread createdThread = GUIUtil.invokeOnSeparateThread(linkedRunnable, swingr, busyableContainer);


        SequencedThread parentSequencedThread = null;
        // Independent threads bypass the caller, so joining the caller never waits on them.
        if (isIndependentThread) {
            parentSequencedThread = _topSequencedThread;
        }
        else {
            // if there isn't already one associated with the parent, create one
            // under the *top* thread
            parentSequencedThread = findSequencedThread(parentThread);
            // A caller not yet tracked is added under the root, so later children of the same
            // caller share one node.
            if (parentSequencedThread == null) {
                parentSequencedThread = new SequencedThread(parentThread, _topSequencedThread);
            }
        }

        // The constructor links the node into the parent's child list, so the result need not be
        // kept.
        new SequencedThread(createdThread, parentSequencedThread);
        linked.countDown();

        return createdThread;
    }

    /**
     * Create a daemon thread to execute <code>r</code> and relate the created thread to the
     * top sequenced thread rather than to the current thread.
     * @param r  The runnable to be instantiated and executed.
     * @return A thread invoking <code>r</code> in a new thread.
     */
    public Thread createThread(Runnable r) {
        // Daemon, so this thread never keeps the JVM alive at exit.
        Thread createdThread = new Thread(r);
        createdThread.setDaemon(true);

        // The sequencer is started without a thread - consider this part of the main
        // thread and all threads originating there.
        SequencedThread parentSequencedThread = _topSequencedThread;
        new SequencedThread(createdThread, parentSequencedThread);
        // Started only once linked, so the threads it creates find its node.
        createdThread.start();

        return createdThread;
    }

    /**
     * Wait for the sequenced thread <code>t</code> to complete execution.
     * This call will automatically remove the thread from the parent
     * thread's list of child threads.
     * @param t  The thread to wait upon.
     * @throws InterruptedException
     */
    public void joinSequencedThread(Thread t) throws InterruptedException {
        // Threads not created through this sequencer are not found, and the call then returns
        // without waiting.
        SequencedThread sequenceThread = findSequencedThread(t);
        if (sequenceThread != null) {
            // Waits for the thread and then, recursively, for everything it spawned, before
            // unlinking it.
            sequenceThread.join();
            sequenceThread.removeFromParent();
        }
    }

    /**
     * Get the <code>SequencedThread</code> corresponding to <code>currentThread</code>.
     * @param currentThread  The thread to be found.
     * @return The corresponding <code>SequencedThread</code>.
     */
    private SequencedThread findSequencedThread(Thread currentThread) {
        SequencedThread sequenceThread = null;
        if (_topSequencedThread != null) {
            sequenceThread = _topSequencedThread.findChildSequencedThread(currentThread);
        }
        return sequenceThread;
    }

    /**
     * Class to map a <code>Thread</code> to threads it instantiates.
     */
    private class SequencedThread {
        /**
         * Weak, so a finished thread can be collected; a cleared reference makes the node
         * unjoinable and unmatched by search.
         */
        private WeakReference _thread = null;
        /**
         * Synchronized because children are added from whichever thread is creating them.
         */
        private List<SequencedThread> _childSequencedThreads = Collections.synchronizedList(new ArrayList<SequencedThread>());
        private SequencedThread _parentSequencedThread = null;

        public SequencedThread(Thread createdThread, SequencedThread parentSequencedThread) {
            _thread = new WeakReference(createdThread);
            if (parentSequencedThread != null) {
                // parent shouldn't be null, except for when the header thread is created
                _parentSequencedThread = parentSequencedThread;
                List<SequencedThread> childThreads = _parentSequencedThread.getChildSequencedThreads();
                childThreads.add(this);
            }
        }

        public void join() throws InterruptedException {
            Thread t = (Thread)_thread.get();
            // A collected thread has finished, so only its children remain to be waited on.
            if (t != null) {
                t.join();
            }

            // after join, go through and join all of the child threads
            List<SequencedThread> childSequencedThreads = _childSequencedThreads;
            List<SequencedThread> joinedChildThreads = new ArrayList<SequencedThread>();
            // Iterates over a snapshot, so children added or removed concurrently cannot make
            // this fail.
            for (Iterator iter = new ArrayList<SequencedThread>(childSequencedThreads).iterator(); iter.hasNext();) {
                SequencedThread childSequencedThread = (SequencedThread)iter.next();
                childSequencedThread.join();
                joinedChildThreads.add(childSequencedThread);
            }
            // Joined children are removed afterwards to avoid changing the list while
            // iterating it.
            childSequencedThreads.removeAll(joinedChildThreads);
        }

        public List<SequencedThread> getChildSequencedThreads() {
            return _childSequencedThreads;
        }

        /**
         * Find the corresponding node keying to <code>currentThread</code>.
         * Returns <b>null</b> if the thread in question is not a child thread of this one.
         * @param currentThread  The thread to look for.
         * @return The corresponding <code>SequencedThread</code>.
         */
        public SequencedThread findChildSequencedThread(Thread currentThread) {
            SequencedThread result = null;
            List<SequencedThread> childSequencedThreads = _childSequencedThreads;

            // Holds the lock for the whole depth-first search, as a synchronized list requires for
            // iteration.
            synchronized (childSequencedThreads) {
                for (Iterator iter = childSequencedThreads.iterator(); iter.hasNext() && result == null;) {
                    SequencedThread childSequencedThread = (SequencedThread)iter.next();
                    Thread t = (Thread)childSequencedThread._thread.get();
                    if (t != null && currentThread.equals(t)) {
                        result = childSequencedThread;
                        break;
                    }
                    // Wasn't the one for which we were looking - look below it for the
                    // associated thread
                    result = childSequencedThread.findChildSequencedThread(currentThread);
                }
            }

            return result;
        }

        /**
         * Remove this thread from the parent's child list.
         */
        public void removeFromParent() {
            if (_parentSequencedThread != null) {
                List<SequencedThread> parentChildSequencedThreads = _parentSequencedThread._childSequencedThreads;
                // contains then remove is two separate lock acquisitions; remove alone would do
                // the same job.
                if (parentChildSequencedThreads.contains(this)) {
                    parentChildSequencedThreads.remove(this);
                }
            }
        }
    }

}
