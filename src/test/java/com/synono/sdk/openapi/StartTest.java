package com.synono.sdk.openapi;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.helper.UserDBHelper;
import com.synono.sdk.openapi.base.open.listener.PermissionListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.JsonUtils;
import com.synono.sdk.openapi.union.Callback;
import com.synono.sdk.openapi.union.DatabaseManager;
import com.synono.sdk.openapi.union.MainThreadScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static void await(BooleanSupplier done) {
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

    @Test
    public void theManifestsApplicationStartsAndInitReachesTheGameThroughAPIPlugin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof JYApplicationLike);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();

        JYSDK.getInstance().init(game, () -> heard.add("onInitSuccess"));

        assertEquals(Arrays.asList("onInitSuccess"), heard);
        assertTrue(JYSDK.getInstance().isSDKInited());
        assertEquals(game, JYSDK.getInstance().getContextActivity());
    }

    @Test
    public void theConfigFileIsReadThroughSDKConfigHelper() {
        assertEquals("10001", SDKConfigHelper.getInstance().getSDKConfigValue("pid"));
        assertNull(SDKConfigHelper.getInstance().getSDKConfigValue("no_such_key"));
        assertEquals("1,2", AppInfoHelper.getInstance().getAppInfo().getPayPlatform());
        assertTrue(AppInfoHelper.getInstance().getAppInfo().isOpenVisitorLogin());
        // The channel plugin gives no channel id, so the config's own is used.
        assertEquals("official", JYSDK.getInstance().getChannel(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aSavedAccountIsStoredUpdatedListedNewestFirstAndDeleted() {
        UserDBHelper.updateUserInfo(user("u1", 100, "13800000001"));
        awaitList(1);
        UserDBHelper.updateUserInfo(user("u2", 300, null));
        awaitList(2);
        // Same user id: the saved row is changed in place, not added.
        UserDBHelper.updateUserInfo(user("u1", 500, "13900000009"));
        await(() -> {
            List<UserInfo> list = list();
            return list != null && list.size() == 2 && "u1".equals(list.get(0).getUserId());
        });
        List<UserInfo> list = list();
        assertEquals("13900000009", list.get(0).getMobile());
        assertEquals("u2", list.get(1).getUserId());

        UserDBHelper.deleteUserInfo(list.get(0));
        List<UserInfo> left = awaitList(1);
        assertEquals("u2", left.get(0).getUserId());
    }

    @Test
    public void theAccountListLeavesOutRecordsWithoutUserIdAndAMissingRowFailsItsUpdate() {
        AtomicReference<Object> inserted = new AtomicReference<>();
        DatabaseManager.getInstance().insert(new UserInfo.Builder().setLocalLoginTime(1)).observeOn(MainThreadScheduler.get()).subscribe(callback(inserted));
        await(() -> inserted.get() != null);
        assertEquals(0, awaitList(0).size());

        AtomicReference<Object> updated = new AtomicReference<>();
        DatabaseManager.getInstance().update(user("u9", 1, null).getBuilder(), 4242).observeOn(MainThreadScheduler.get()).subscribe(callback(updated));
        await(() -> updated.get() != null);
        assertTrue(updated.get() instanceof IllegalStateException);
    }

    @Test
    public void requestPermissionReportsTheDeniedOnesAfterTheGameForwardsTheResult() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        JYSDK.getInstance().requestPermission(game, storage, new PermissionListener() {
            @Override
            public void onSuccess() {
                heard.add("success");
            }

            @Override
            public void onFailure(String[] denied) {
                heard.add("denied " + Arrays.toString(denied));
            }
        });
        assertArrayEquals(storage, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        int code = shadowOf(game).getLastRequestedPermission().requestCode;
        JYSDK.getInstance().onRequestPermissionsResult(game, code, storage, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(Arrays.asList("denied [" + storage[0] + "]"), heard);
    }

    @Test
    public void jsonValuesComeBackAsTextAndBadInputGivesAnEmptyMap() {
        Map<String, String> map = JsonUtils.getKeyMap("{\"code\":0,\"data\":{\"a\":1},\"none\":null}");
        assertEquals("0", map.get("code"));
        assertEquals("{\"a\":1}", map.get("data"));
        assertNull(map.get("none"));
        assertTrue(JsonUtils.getKeyMap("not json").isEmpty());
        assertTrue(JsonUtils.getKeyMap(null).isEmpty());
    }

    private static UserInfo user(String userId, long loginTime, String mobile) {
        return new UserInfo.Builder().setUserId(userId).setLocalLoginTime(loginTime).setMobile(mobile).build();
    }

    private static <T> Callback<T> callback(AtomicReference<Object> into) {
        return new Callback<T>() {
            @Override
            public void onSuccess(T response) {
                into.set(response);
            }

            @Override
            public void onFailure(Throwable e) {
                into.set(e);
            }
        };
    }

    private static List<UserInfo> list() {
        AtomicReference<List<UserInfo>> result = new AtomicReference<>();
        UserDBHelper.getUserInfoList(new UserDBHelper.GetUserInfoListListener() {
            @Override
            public void onSuccess(List<UserInfo> infoList) {
                result.set(infoList);
            }

            @Override
            public void onFailure(Throwable e) {
                result.set(null);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    private static List<UserInfo> awaitList(int size) {
        AtomicReference<List<UserInfo>> last = new AtomicReference<>();
        await(() -> {
            last.set(list());
            return last.get().size() == size;
        });
        return last.get();
    }
}
