package com.solneno.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads a RandomAccessFile from its current position as an InputStream.
 */
public class RandomAccessInputStream extends InputStream {

	private RandomAccessFile _file;
	private boolean _closeFile;

	/**
	 * @param closeFile true if close() also closes the file; false leaves it open to its owner
	 */
	public RandomAccessInputStream(RandomAccessFile file, boolean closeFile) {
		_file = file;
		_closeFile = closeFile;
	}

	@Override
	public int read() throws IOException {
		return _file.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return _file.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		if (n <= 0) {
			return 0;
		}
		long pos = _file.getFilePointer();
		// Capped at the file length, so skip does not move beyond the end of the file.
		long newPos = Math.min(pos + n, _file.length());
		_file.seek(newPos);
		return newPos - pos;
	}

	@Override
	public int available() throws IOException {
		// Clamped to 0..Integer.MAX_VALUE: a pointer past the end gives 0, and more than 2 GiB
		// remaining gives MAX_VALUE.
		return (int) Math.min(Integer.MAX_VALUE, Math.max(0, _file.length() - _file.getFilePointer()));
	}

	@Override
	public void close() throws IOException {
		if (_closeFile) {
			_file.close();
		}
	}
}
