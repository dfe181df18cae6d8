package com.solneno.cadpdm.soa;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.CryptoLibrary;
import com.teamcenter.services.strong.core.SessionService;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.strong.UserSession;

/**
 * Tests of the jobs behind the login begin behind the licence check: the PLM stand-in grants no licence, so a login
 * through the program (SOAConnectionImpl.connect) stops there. login() logs the seeded user in on the stand-in's
 * session service directly, hands that session to the program's holders as SOAConnectionImpl.processLoginResponse
 * does, and runs the program's own steps that follow its licence check. Then a tool's connect finds the program
 * connected and goes on.
 */
public final class PlmLogin {

    private PlmLogin() {
    }

    /**
     * The seeded user (designer) logged in on the connection of the holders' ServiceManager (as MainAsync and the
     * tools set them up: ServiceManagerHolder, SOAServiceManagerHolder); disconnect() or the ServiceManager's
     * shutdown logs out again.
     */
    public static SOAConnectionImpl login() throws Exception {
        ServiceManager sm = ServiceManagerHolder.get();
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        SOAConnectionImpl conn = (SOAConnectionImpl) sm.getPDMConnection();
        DatabaseInfo db = DatabaseInfo.getDefaultDatabaseInfo();
        Connection connection = new Connection(db.marker, null, "REST", "HTTP");
        connection.setExceptionHandler(new SOAExceptionHandler());
        SessionService ss = PlmSeed.login(connection);

        // The login information and session as connect and processLoginResponse keep them up to the licence check
        // (without the session state values, which nothing here reads).
        String[] loginInfo = conn.getloginInfo();
        loginInfo[0] = "designer";
        loginInfo[1] = new CryptoLibrary().encrypt("designer");
        loginInfo[4] = db.name;
        loginInfo[5] = "";
        conn.setConnection(connection);
        ism.setSessionService(ss);
        // _user and _groupMember are private and set only in processLoginResponse, which goes on to the licence check;
        // its private steps are called as they are.
        UserSession userSession = (UserSession) connection.getModelManager().getUserSessionObject();
        set(conn, "_user", userSession.get_user());
        set(conn, "_groupMember", userSession.get_fnd0groupmember());
        com.teamcenter.services.strong.core._2007_01.Session.GetTCSessionInfoResponse info = ss.getTCSessionInfo();
        conn.updateGroupRoleAndProjectInfo(info.group.get_object_full_name(), info.role.get_role_name(), null);
        ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
        SOAConfigurationDownloadHelper spm = new SOAConfigurationDownloadHelper();
        spm.downloadConfigFileFromTeamcenter();
        conn.loadAndValidateProperitesFile(spm);
        if (!sm.isSwim()) {
            call(conn, "findIsDeferredRenameEnabled");
        }

        // processLoginResponse's steps after the licence check.
        if (sm.getConfig().isTCAttrubuteSyncEnabled()) {
            ism.getSOAPropertyPolicyManager().setTCAttributePropertyPolicy();
            SOAAttributeHelper.loadAttributeMappingsIntoSession();
        }
        ism.getSOAPreferenceManager().loadPreDefinedPreferences();
        ((SOACreateDescriptor) ism.getSOAPropertyDescriptorManager().getCreateDescriptor()).loadDescriptors();
        sm.getTypeIconManager().downLoadIconForAllTypes();
        ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
        call(conn, "loadDynamicPolicies");
        SOARefreshManager rm = ism.getSOARefreshManager();
        rm.setPOMCacheRefresh(rm.isAutoRefresh());
        conn.loadTemplateModelsFromTC();
        conn.setPreferenceAfterLogin();

        // connect's check of the default revision rule after processLoginResponse.
        String rule = ism.getSOARevisionRuleManager().getDefaultRevisionRuleName();
        if (rule != null && ism.getSOARevisionRuleManager().getRevisionRule(rule) == null) {
            throw new IllegalStateException("Revision Rule name " + rule + " is incorrect");
        }
        return conn;
    }

    private static void call(SOAConnectionImpl conn, String method) throws Exception {
        Method m = SOAConnectionImpl.class.getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(conn);
    }

    private static void set(SOAConnectionImpl conn, String field, Object value) throws Exception {
        Field f = SOAConnectionImpl.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(conn, value);
    }
}
