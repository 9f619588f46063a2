package server;

import com.lorvavik.phone.commons.net.urls.HostType;
import com.lorvavik.phone.commons.net.urls.HostTypeStorage;
import com.lorvavik.phone.commons.net.urls.LocalHostUrlStorage;
import java.io.File;

/**
 * One stand-in server for the whole test run, with the app's debug host setting pointed at it:
 * the app's url objects keep the domain they first read, as in a real process.
 */
public final class Backend {
    private static StubServer server;

    private Backend() {
    }

    /** Needs Ext.application set. */
    public static synchronized StubServer use() {
        if (server == null) {
            server = StubServer.start(new File("stubs/server/seed.json"));
        }
        String env = HostType.INSTANCE.getQA_DEV();
        HostTypeStorage.INSTANCE.save(env);
        LocalHostUrlStorage.INSTANCE.save(env, server.baseUrl(), server.baseUrl(), server.baseUrl());
        return server;
    }
}
