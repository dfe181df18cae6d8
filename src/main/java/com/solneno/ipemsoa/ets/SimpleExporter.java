/*
 * Runs an interactive command-line example that installs the SOA and general service managers and
 * reads credentials, an item revision UID and a target directory from standard input. It connects
 * to the default database only when the connection is not already open. It then looks up the
 * revision's datasets of the two listed types and exports one of them through a PEExporter.
 * Whatever the outcome, the program ends by closing the scanner and exiting.
 */
package com.solneno.ipemsoa.ets;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.DatabaseInfo;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.cadpdm.soa.export.Exporter;
import com.solneno.ipemsoa.ServiceManagerImpl;

import java.util.Scanner;

/**
 * An example utility class to show how to set up and call the PEExporter.
 */
public class SimpleExporter {
    public static void main(String[] args) {
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        // No logging is configured here, and because this holder is now set, the PEExporter
        // constructor later takes its else branch and only adds the PE service manager.
        ServiceManagerHolder.set(new ServiceManagerImpl(SimpleExporter.class, false));
        
        ServiceManager sm = ServiceManagerHolder.get();
        SOAConnection c = (SOAConnection)sm.getPDMConnection();
        // Scanner.next returns whitespace-delimited tokens, so an entered value containing a space
        // is cut at the first space and the rest is read as the next answer.
        Scanner scanner = new Scanner(System.in);
        try {
            System.out.print("Enter Teamcenter user name: ");
            String user = scanner.next();
            System.out.print("Enter Teamcenter password: ");
            String passwd = scanner.next();
            
            // An already open connection is reused, and the entered user name and password are
            // then not used.
            if (!c.isConnected()) {
                DatabaseInfo database = DatabaseInfo.getDefaultDatabaseInfo();
                c.connect(user, passwd, null, null, database);
            }
            
            System.out.print("Enter Item revision UID: ");
            String uid = scanner.next();
            System.out.print("Enter export directory: ");
            String dir = scanner.next();
            
            ItemRevision ir = SOAItemHelper.getExistingItemRevision(uid);
            String[] types = {"ProPrt", "ProAsm"};
            Dataset[] datasets = SOADatasetHelper.getExistingDatasets(ir, types);
            Exporter exp = new PEExporter();
            // Only the first dataset in the returned array is added to the export.
            exp.addDataset(ir, datasets[0]);
            exp.setDeleteFiles(true);
            exp.setExportDir(dir);
            exp.export();
            System.out.println("Files exported.");
        }
        catch (Exception e) {
            // Failures from connecting, lookup or export all land here and are printed, after
            // which the finally block still runs.
            System.out.println("Exception caught!");
            e.printStackTrace();
        }
        finally {
            scanner.close();
            // Exit happens in finally, so the process reports status 0 even when an exception was
            // caught.
            System.exit(0);
        }
    }
}
