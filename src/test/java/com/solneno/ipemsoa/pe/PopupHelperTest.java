package com.solneno.ipemsoa.pe;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ptc.pfc.pfcAsyncConnection.AsyncConnection;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.cipjava.intseq;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEModelItemHelper;
import com.solneno.cadpdm.pe.PEParameterHelper;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.PlmLogin;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.ipemsoa.MainAsync;
import com.solneno.ipemsoa.ServiceManagerImpl;

/** A model tree popup command on a selection, behind the licence check: exclude a component from the BOM. */
public class PopupHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        PEAsyncHelper.close();
        PEServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
        ServiceManagerHolder.set(null);
    }

    @Test
    public void excludeFromBOMMarksTheSelectedComponent() throws Exception {
        // Each run gets its own PLM store folder.
        System.setProperty("plm.store.dir", tmp.newFolder("plm-store").getPath());
        File dir = tmp.newFolder("models");
        Files.writeString(new File(dir, "bolt.prt").toPath(), "param.DESCRIPTION=Bolt\n");
        File asm = new File(dir, "frame.asm");
        // The assembly lists bolt.prt as its first dependency, the component selected below.
        Files.writeString(asm.toPath(), "dep.1=bolt.prt\n");
        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(MainAsync.class));
        // No display here, so alerts are not shown.
        ServiceManagerHolder.get().getAlertHandler().setEnabled(false);
        PEAsyncHelper.start(new String[0]);
        // Login comes first because the command runs behind the licence check.
        PlmLogin.login();
        PopupHelper.install();
        Session s = PEServiceManagerHolder.get().getSession();

        AsyncConnection.dispatch(s, "open " + asm.getPath());
        // Selects component 1, bolt.prt, before the popup command runs on the selection.
        AsyncConnection.dispatch(s, "select 1");
        AsyncConnection.dispatch(s, "txd_RMBTeamcenterExcludeCreo4");

        // Path [1] addresses the same first component that "select 1" picked.
        intseq path = intseq.create();
        path.append(1);
        ModelItem component = PEModelItemHelper.getModelItem(s.GetCurrentModel(), s, path, 1);
        assertTrue(component.GetParam(PEParameterHelper.getExclusionParameterName()).GetValue().GetBoolValue());
    }
}
