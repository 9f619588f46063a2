package server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.gson.JsonObject;
import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.bean.AccountBean;
import com.lorvavik.phone.commons.net.urls.HostType;
import com.lorvavik.phone.commons.net.urls.HostTypeStorage;
import com.lorvavik.phone.commons.net.urls.LocalHostUrlStorage;
import java.io.File;
import java.util.function.BooleanSupplier;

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

    /** Runs the main looper until done holds (answers arrive on OkHttp's threads), 15 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs teacher01 in as the app keeps a login (AccountManger), with the account and token the server gives; the token. */
    public static String signIn(StubServer server) {
        JsonObject a = server.accountByName("teacher01");
        AccountBean account = server.gson.fromJson(server.accountBean(a, server.issueToken(a)), AccountBean.class);
        AccountManger.Companion.setAccountInfo(account);
        return account.token;
    }
}
