// Stand-in for the PLM server's SOA client API (not the real one): the file client cache. Copies files
// between local folders and the store folder by ticket (see Store.ticketFile); no network.
package com.teamcenter.fms.clientcache.proxy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.teamcenter.fms.util.FMSException;
import com.teamcenter.soa.internal.store.Store;

public class FileCacheProxy {
	private final Set<String> registered = Collections.synchronizedSet(new HashSet<>());

	/** Nothing runs beside the store: checks that its folder can be made. */
	public void Init() throws FMSException {
		File dir = Store.get().getDir();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new FMSException("Cannot create " + dir);
		}
	}

	public void Term() {
		registered.clear();
	}

	/** Returns the ids the other calls take: here the tickets themselves. */
	public String[] RegisterTickets(String[] tickets) throws FMSException {
		for (String t : tickets) {
			if (t == null) {
				throw new FMSException("Missing ticket");
			}
			registered.add(t);
		}
		return tickets.clone();
	}

	public void UnRegisterTickets(String[] ids) throws FMSException {
		for (String id : ids) {
			registered.remove(id);
		}
	}

	/** Copies each local file to its write ticket; returns the volume ids (the upload file names). */
	public String[] UploadFilesToPLM(String[] ids, Object policy, Object callback, String[] paths) throws FMSException {
		String[] volumeIds = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			File target = file(ids[i]);
			copy(new File(String.valueOf(paths[i])), target);
			volumeIds[i] = target.getName();
		}
		return volumeIds;
	}

	public void RollBackFilesUploadedToPLM(String[] ids, String[] volumeIds) throws FMSException {
		for (String id : ids) {
			file(id).delete();
		}
	}

	public void DownloadFilesToLocation(String app, Object policy, Object callback, String[] ids, String dir, String[] names)
			throws FMSException {
		for (int i = 0; i < ids.length; i++) {
			DownloadFileToLocation(app, policy, callback, ids[i], dir, names[i]);
		}
	}

	public void DownloadFileToLocation(String app, Object policy, Object callback, String id, String dir, String name)
			throws FMSException {
		copy(file(id), new File(dir, name));
	}

	private File file(String id) throws FMSException {
		if (!registered.contains(id)) {
			throw new FMSException("Ticket not registered: " + id);
		}
		return Store.get().ticketFile(id);
	}

	private static void copy(File from, File to) throws FMSException {
		try {
			to.getParentFile().mkdirs();
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new FMSException("Cannot copy " + from + " to " + to + ": " + e);
		}
	}
}
