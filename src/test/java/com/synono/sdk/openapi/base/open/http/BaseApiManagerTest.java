package com.synono.sdk.openapi.base.open.http;

import android.os.Looper;

import com.synono.sdk.openapi.base.open.http.api.BaseApiManager;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseApiManagerTest {

    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StubServer.start();
        System.setProperty(BaseHttp.SERVER_SETTING, mServer.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(BaseHttp.SERVER_SETTING);
        mServer.stop();
    }

    @Test
    public void dataComesAsAFlatMapAndARefusalBringsTheServersCodeAndMessageOnTheUiThread() {
        mServer.route("/t/ok", (params, headers) -> {
            Map<String, Object> data = new HashMap<>();
            data.put("got", params.get("x") + params.get("a") + headers.get("authorization"));
            data.put("n", 5);
            data.put("nested", Collections.singletonMap("k", 1));
            return data;
        });
        mServer.route("/t/refuse", (params, headers) -> {
            throw new StubServer.Refusal(1069, "too young: " + params.get("id"));
        });
        BaseApiManager manager = new BaseApiManager();
        Recorder ok = new Recorder();
        Recorder refused = new Recorder();

        manager.createHttpGetObservable("https://sdk-account.example/t/ok?x=1", Collections.singletonMap("a", "2"), Collections.singletonMap("Authorization", "Bearer t"), ok);
        manager.createHttpPostObservable("https://sdk-account.example/t/refuse", Collections.singletonMap("id", "110"), null, refused);
        await(() -> ok.events.size() == 2 && refused.events.size() == 2);

        assertEquals(Arrays.asList("ui success", "ui finish"), ok.events);
        assertEquals("12Bearer t", ok.data.get("got"));
        assertEquals("5", ok.data.get("n"));
        assertEquals("{\"k\":1}", ok.data.get("nested"));
        assertEquals(Arrays.asList("ui failure 1069 too young: 110", "ui finish"), refused.events);
    }

    @Test
    public void aSlowAnswerTimesOutWith1001AndACancelledRequestReports1002Once() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        mServer.route("/t/slow", (params, headers) -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return null;
        });
        BaseApiManager quick = new BaseApiManager() {
            {
                mTimeOut = 200;
            }
        };
        Recorder timedOut = new Recorder();
        quick.createHttpGetObservable("https://sdk-account.example/t/slow", null, null, timedOut);
        await(() -> timedOut.events.size() == 2);
        assertTrue(timedOut.events.get(0), timedOut.events.get(0).startsWith("ui failure -1001 "));
        assertEquals("ui finish", timedOut.events.get(1));

        BaseApiManager manager = new BaseApiManager();
        Recorder cancelled = new Recorder();
        manager.createHttpPostObservable("https://sdk-account.example/t/slow", null, null, cancelled);
        manager.cancelHttpRequest("https://sdk-account.example/t/slow");
        await(() -> cancelled.events.size() == 2);
        release.countDown();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("ui failure -1002 request cancelled", "ui finish"), cancelled.events);
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static class Recorder extends HttpResultObserver<Map<String, String>> {
        final List<String> events = new ArrayList<>();
        Map<String, String> data;

        private void record(String event) {
            events.add((Looper.getMainLooper().isCurrentThread() ? "ui " : "other ") + event);
        }

        @Override
        public void onSuccess(Map<String, String> data) {
            this.data = data;
            record("success");
        }

        @Override
        public void onFailure(int code, Throwable e) {
            record("failure " + code + " " + e.getMessage());
        }

        @Override
        public void onFinish() {
            record("finish");
        }
    }
}
