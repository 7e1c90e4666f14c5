/*
 * Checks that a GET to a server that accepts the connection but never replies ends in onFailure
 * with -1001 and then onFinish, with no onSuccess, once the manager's timeout is cut to 200.
 */
package com.synono.sdk.openapi.base.open.http;

import com.synono.sdk.openapi.base.open.http.api.BaseApiManager;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.stub.LoginKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseApiManagerTest {

    @Test
    public void aServerThatNeverAnswersTimesOutWith1001ThenFinishes() throws Exception {
        // The instance initializer runs after BaseApiManager's constructor and sets mTimeOut to
        // 200 on this one object only.
        BaseApiManager quick = new BaseApiManager() {
            {
                mTimeOut = 200;
            }
        };
        List<String> events = new ArrayList<>();
        // Port 0 picks a free port; nothing ever accepts on this socket, so the connection waits
        // in its backlog of 5 and no reply comes.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty(BaseHttp.SERVER_SETTING, "http://127.0.0.1:" + silent.getLocalPort());
            quick.createHttpGetObservable("https://sdk-account.example/t/slow", null, null, new HttpResultObserver<Map<String, String>>() {
                @Override
                public void onSuccess(Map<String, String> data) {
                    events.add("success");
                }

                @Override
                public void onFailure(int code, Throwable e) {
                    events.add("failure " + code);
                }

                @Override
                public void onFinish() {
                    events.add("finish");
                }
            });
            LoginKit.await(() -> events.size() == 2);
        } finally {
            // Cleared even when the test fails, so later tests do not send to the closed socket.
            System.clearProperty(BaseHttp.SERVER_SETTING);
        }
        assertEquals(Arrays.asList("failure -1001", "finish"), events);
    }
}
