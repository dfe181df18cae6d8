package com.solneno.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs a process and waits for it to end. Its standard output and error are copied to the echo
 * stream, or read and dropped when there is none, so the process never blocks on a full pipe.
 */
public class ProcessMinder {

	private OutputStream _echo = null;
	private volatile Process _process = null;

	public ProcessMinder() {
	}

	/**
	 * @param echo receives the output of the process; it is not closed
	 */
	public ProcessMinder(OutputStream echo) {
		_echo = echo;
	}

	public int execAndWait(String cmd) throws IOException, InterruptedException {
		// The process is recorded before wait so that isProcessAlive is true from the start.
		_process = Runtime.getRuntime().exec(cmd);
		return wait(_process);
	}

	public int execAndWait(String[] cmd) throws IOException, InterruptedException {
		_process = Runtime.getRuntime().exec(cmd);
		return wait(_process);
	}

	/**
	 * Waits for the process to end and returns its exit status. If the waiting thread is
	 * interrupted, the process is destroyed and the InterruptedException is thrown.
	 */
	public int wait(Process p) throws InterruptedException {
		_process = p;
		try {
			// Closing standard input at once means a process that reads it sees end of file
			// instead of waiting forever.
			p.getOutputStream().close();
		} catch (IOException e) {
			LogHolder.log(Log.DEBUG, e);
		}
		Thread out = pump(p.getInputStream());
		Thread err = pump(p.getErrorStream());
		try {
			int status = p.waitFor();
			// Joining the pumps after waitFor ensures all output has reached the echo stream
			// before the status is returned.
			out.join();
			err.join();
			return status;
		} catch (InterruptedException e) {
			// Only after an interrupt; the pumps are not joined on this path.
			p.destroy();
			throw e;
		}
	}

	/**
	 * @return true while the process last started or waited for is running
	 */
	protected boolean isProcessAlive() {
		Process p = _process;
		return p != null && p.isAlive();
	}

	private Thread pump(final InputStream in) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					for (int n = in.read(buf); n != -1; n = in.read(buf)) {
						if (_echo != null) {
							// Both pump threads share one echo stream, and the lock keeps their
							// chunks from interleaving.
							synchronized (_echo) {
								_echo.write(buf, 0, n);
								_echo.flush();
							}
						}
					}
				} catch (IOException e) {
					LogHolder.log(Log.DEBUG, e);
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						// nothing more to read
					}
				}
			}
		});
		// Daemon threads cannot hold the JVM open when an interrupted process leaves a pump still
		// reading.
		t.setDaemon(true);
		t.start();
		return t;
	}
}
