/*
 * Runs CMInfocServerController against a local HTTP server that the infoc.controller.url system
 * property points it to; each test counts the queries the server gets and scripts its reply. A
 * body of dpr_con makes the answer false and the body other makes it true. The answer is stored in
 * ServiceConfigManager with its time and reused until it is four hours old. Without a network, no
 * query is sent.
 */
package com.cm.depends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cm.kinfoc.base.InfocCommonBase;
import com.cm.kinfoc.base.InfocServerControllerBase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CMInfocServerControllerTest {

    /**
     * The tests backdate the stored time by this plus a second, so the stored answer counts as
     * expired.
     */
    private static final long FOUR_HOURS = 4 * 60 * 60 * 1000L;

    private final Context context = RuntimeEnvironment.getApplication();
    private final ServiceConfigManager config = ServiceConfigManager.getInstanse(context);
    /**
     * Written by the server's handler thread and read by the test thread.
     */
    private final List<String> queries = new CopyOnWriteArrayList<String>();
    /**
     * volatile so the handler thread sees the reply the test sets.
     */
    private volatile String reply = "dpr_con";
    /**
     * Read at construction, before startController overrides the property, so stopController can
     * restore it.
     */
    private final String appUrl = System.getProperty("infoc.controller.url");
    private HttpServer server;

    @Before
    public void startController() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/controller", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                queries.add(exchange.getRequestURI().getRawQuery());
                byte[] body = reply.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("infoc.controller.url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/controller");
    }

    @After
    public void stopController() {
        // A null original value is cleared rather than set, because System.setProperty rejects
        // null.
        if (appUrl == null) {
            System.clearProperty("infoc.controller.url");
        } else {
            System.setProperty("infoc.controller.url", appUrl);
        }
        server.stop(0);
    }

    private Boolean ask() throws InterruptedException {
        // The callback may arrive on another thread. poll waits up to 10 seconds and returns null
        // if no answer comes, which fails the caller's assertEquals.
        final BlockingQueue<Boolean> answers = new ArrayBlockingQueue<Boolean>(1);
        CMInfocServerController.getInstance().getInfocRepPrivateDataAval(
                new InfocServerControllerBase.IResultCallback() {
                    @Override
                    public void onResult(InfocServerControllerBase.CONTROLLERTYPE type,
                            boolean result, Object extra) {
                        answers.add(result);
                    }
                });
        return answers.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void asksTheControllerAndKeepsItsAnswerForFourHours() throws Exception {
        assertEquals(Boolean.FALSE, ask());
        assertEquals(1, queries.size());
        assertEquals("language=" + Locale.getDefault().getLanguage()
                + "&channel=themedefault&version=1&mcc=", queries.get(0));
        // The stored value ends with the answer, as -0 or -1.
        assertTrue(config.getInfocRepPrivateDataAval().endsWith("-0"));

        reply = "other";
        // Still false after a single query: the stored answer is under four hours old, so the new
        // reply is never read.
        assertEquals(Boolean.FALSE, ask());
        assertEquals(1, queries.size());

        // Once the stored answer is expired by backdating, the next question reaches the server,
        // which now replies other and so gives true.
        config.setInfocRepPrivateDataAval(System.currentTimeMillis() - FOUR_HOURS - 1000, "0");
        assertEquals(Boolean.TRUE, ask());
        assertEquals(2, queries.size());
        assertTrue(config.getInfocRepPrivateDataAval().endsWith("-1"));
    }

    /**
     * The app hands this controller to the reporting SDK: each row asks it, and rows are refused
     * from the server's no until the server says yes again.
     */
    @Test
    public void theAppsRowsAreRefusedWhileTheServerSaysNo() throws Exception {
        InfocCommonBase infoc = InfocCommonBase.getInstance();
        // The first rows are expected to be refused once the server's dpr_con reply is in, after
        // one query.
        waitForRow(infoc, false);
        assertEquals(1, queries.size());

        reply = "other";
        // Expiring the stored no makes the SDK ask again, and rows are then expected to be taken.
        config.setInfocRepPrivateDataAval(System.currentTimeMillis() - FOUR_HOURS - 1000, "0");
        waitForRow(infoc, true);
        assertEquals(2, queries.size());
    }

    private static void waitForRow(InfocCommonBase infoc, boolean taken) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Retries every 10 ms until reportData returns the wanted result and fails after 10
        // seconds, since the answer the rows depend on arrives later.
        while (infoc.reportData("t", taken ? "taken" : "refused") != taken) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void withoutNetworkAnswersWithoutAsking() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are reported disconnected, so the controller has no network.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    NetworkInfo.State.DISCONNECTED));
        }

        // With nothing stored, the answer is true and no query is sent.
        assertEquals(Boolean.TRUE, ask());
        // stored after the answer, on the consumer's thread: a second question waits for it
        assertEquals(Boolean.TRUE, ask());
        assertTrue(config.getInfocRepPrivateDataAval().endsWith("-1"));

        config.setInfocRepPrivateDataAval(System.currentTimeMillis() - FOUR_HOURS - 1000, "0");
        // An expired stored 0 gives false, still without a query.
        assertEquals(Boolean.FALSE, ask());
        assertEquals(0, queries.size());
    }
}
