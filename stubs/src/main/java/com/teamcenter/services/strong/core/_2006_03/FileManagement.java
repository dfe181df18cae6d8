// Stand-in for the PLM server's SOA client API (not the real one): FileManagementService operations and structures of 2006-03.
package com.teamcenter.services.strong.core._2006_03;

import java.util.Map;

import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ImanFile;

public interface FileManagement {
	GetDatasetWriteTicketsResponse getDatasetWriteTickets(GetDatasetWriteTicketsInputData[] inputs);

	ServiceData commitDatasetFiles(CommitDatasetFileInfo[] infos);

	FileTicketsResponse getFileReadTickets(ImanFile[] files);

	class DatasetFileInfo {
		public String clientId;
		public String fileName;
		public String namedReferencedName;
		public boolean isText;
		public boolean allowReplace;
	}

	class GetDatasetWriteTicketsInputData {
		public Dataset dataset;
		public boolean createNewVersion;
		public DatasetFileInfo[] datasetFileInfos;
	}

	class DatasetFileTicketInfo {
		public DatasetFileInfo datasetFileInfo = new DatasetFileInfo();
		public String ticket;
	}

	class CommitDatasetFileInfo {
		public Dataset dataset;
		public boolean createNewVersion;
		public DatasetFileTicketInfo[] datasetFileTicketInfos;
	}

	class GetDatasetWriteTicketsResponse {
		public CommitDatasetFileInfo[] commitInfo;
		public ServiceData serviceData;
	}

	class FileTicketsResponse {
		public Map<ImanFile, String> tickets;
		public ServiceData serviceData;
	}
}
