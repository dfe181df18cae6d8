// Stand-in for the PLM server's SOA client API (not the real one): the file service. Files uploaded through
// FileCacheProxy to a write ticket become ImanFiles of a dataset on commit; read tickets name stored files.
package com.teamcenter.services.strong.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import com.teamcenter.services.strong.core._2006_03.FileManagement;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ErrorValue;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.ImanFile;
import com.teamcenter.soa.internal.store.Store;

public class FileManagementService implements FileManagement {
	/** Error codes of this stand-in. */
	public static final int NO_UPLOADED_FILE = 515101, NO_STORED_FILE = 515102;

	private final Connection connection;

	private FileManagementService(Connection connection) {
		this.connection = connection;
	}

	public static FileManagementService getService(Connection connection) {
		return new FileManagementService(connection);
	}

	@Override
	public GetDatasetWriteTicketsResponse getDatasetWriteTickets(GetDatasetWriteTicketsInputData[] inputs) {
		Connection.request("Core-2006-03-FileManagement", "getDatasetWriteTickets");
		GetDatasetWriteTicketsResponse r = new GetDatasetWriteTicketsResponse();
		r.serviceData = new ServiceData();
		r.commitInfo = new CommitDatasetFileInfo[inputs.length];
		for (int i = 0; i < inputs.length; i++) {
			r.commitInfo[i] = new CommitDatasetFileInfo();
			r.commitInfo[i].dataset = inputs[i].dataset;
			r.commitInfo[i].createNewVersion = inputs[i].createNewVersion;
			r.commitInfo[i].datasetFileTicketInfos = new DatasetFileTicketInfo[inputs[i].datasetFileInfos.length];
			for (int j = 0; j < inputs[i].datasetFileInfos.length; j++) {
				DatasetFileTicketInfo t = new DatasetFileTicketInfo();
				t.datasetFileInfo = inputs[i].datasetFileInfos[j];
				t.ticket = Store.get().writeTicket();
				r.commitInfo[i].datasetFileTicketInfos[j] = t;
			}
		}
		return r;
	}

	/**
	 * Each uploaded file becomes an ImanFile (original_file_name, volume_tag: the session's volume or the first
	 * one) in the dataset's ref_list under its named reference (ref_names); with allowReplace it replaces a file
	 * of the same name and reference; createNewVersion counts up revision_number.
	 */
	@Override
	public ServiceData commitDatasetFiles(CommitDatasetFileInfo[] infos) {
		Connection.request("Core-2006-03-FileManagement", "commitDatasetFiles");
		Store store = Store.get();
		ServiceData sd = new ServiceData();
		for (CommitDatasetFileInfo info : infos) {
			ModelObject ds = info.dataset;
			List<Object> refs = list(ds.get("ref_list"));
			List<Object> names = list(ds.get("ref_names"));
			for (DatasetFileTicketInfo t : info.datasetFileTicketInfos) {
				File uploaded = store.ticketFile(t.ticket);
				if (!uploaded.isFile()) {
					sd.addPartialError(new ErrorStack(ds, t.datasetFileInfo.clientId, -1,
							new ErrorValue(NO_UPLOADED_FILE, 3, "No file uploaded for " + t.datasetFileInfo.fileName)));
					continue;
				}
				for (int i = refs.size() - 1; t.datasetFileInfo.allowReplace && i >= 0; i--) {
					ModelObject old = (ModelObject) refs.get(i);
					if (names.get(i).equals(t.datasetFileInfo.namedReferencedName)
							&& t.datasetFileInfo.fileName.equals(old.get("original_file_name"))) {
						refs.remove(i);
						names.remove(i);
						store.delete(old);
						sd.addDeletedObject(old.getUid());
					}
				}
				ModelObject file = store.create("ImanFile");
				file.set("original_file_name", t.datasetFileInfo.fileName);
				file.set("file_name", t.datasetFileInfo.fileName);
				file.set("object_string", t.datasetFileInfo.fileName);
				file.set("volume_tag", volume());
				file.set("last_mod_date", Calendar.getInstance());
				store.fileOf(file).getParentFile().mkdirs();
				if (!uploaded.renameTo(store.fileOf(file))) {
					throw new IllegalStateException("Cannot move " + uploaded + " to " + store.fileOf(file));
				}
				refs.add(file);
				names.add(t.datasetFileInfo.namedReferencedName);
				sd.addCreatedObject(file);
			}
			ds.set("ref_list", refs);
			ds.set("ref_names", names);
			if (info.createNewVersion) {
				ds.set("revision_number", (ds.get("revision_number") == null ? 0 : (Integer) ds.get("revision_number")) + 1);
			}
			sd.addUpdatedObject(ds);
		}
		store.save();
		return sd;
	}

	@Override
	public FileTicketsResponse getFileReadTickets(ImanFile[] files) {
		Connection.request("Core-2006-03-FileManagement", "getFileReadTickets");
		FileTicketsResponse r = new FileTicketsResponse();
		r.serviceData = new ServiceData();
		r.tickets = new HashMap<>();
		for (int i = 0; i < files.length; i++) {
			if (Store.get().fileOf(files[i]).isFile()) {
				r.tickets.put(files[i], Store.get().readTicket(files[i]));
			} else {
				r.serviceData.addPartialError(new ErrorStack(files[i], null, i,
						new ErrorValue(NO_STORED_FILE, 3, "No stored content for file " + files[i].getUid())));
			}
		}
		return r;
	}

	private ModelObject volume() {
		ModelObject session = connection.getModelManager().getUserSessionObject();
		ModelObject v = session == null ? null : Store.get().find((String) session.get("volume"));
		List<ModelObject> all = Store.get().all("ImanVolume");
		return v != null ? v : all.isEmpty() ? null : all.get(0);
	}

	private static List<Object> list(Object value) {
		return value == null ? new ArrayList<>() : new ArrayList<>((List<?>) value);
	}
}
