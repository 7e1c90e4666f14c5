/*
 * Checks that the manifest's application starts and that JYSDK.init reports success to the game.
 * It also checks the saved-account store in UserDBHelper: storing, updating, listing and deleting
 * accounts. The store answers through listeners and its writes show up later, so each step polls a
 * fresh listing with LoginKit.await before asserting.
 */
package com.synono.sdk.openapi;

import android.app.Activity;

import com.synono.sdk.openapi.base.open.helper.UserDBHelper;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.stub.LoginKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theManifestsApplicationStartsAndInitReachesTheGameThroughAPIPlugin() {
        // The application under test is the one the manifest names, created before the test body
        // runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof JYApplicationLike);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();

        // The init callback is asserted right after the call with no looper idling, so it has
        // already run by the time init returns.
        JYSDK.getInstance().init(game, () -> heard.add("onInitSuccess"));

        assertEquals(Arrays.asList("onInitSuccess"), heard);
        assertTrue(JYSDK.getInstance().isSDKInited());
        // After init, JYSDK holds the activity it was initialised with.
        assertEquals(game, JYSDK.getInstance().getContextActivity());
    }

    @Test
    public void aSavedAccountIsStoredUpdatedListedNewestFirstAndDeleted() {
        UserDBHelper.updateUserInfo(user("u1", 100, "13800000001"));
        // Each write is followed by a wait for the expected row count, so the next write does not
        // race the previous one.
        awaitList(1);
        UserDBHelper.updateUserInfo(user("u2", 300, null));
        awaitList(2);
        // Same user id: the saved row is changed in place, not added.
        UserDBHelper.updateUserInfo(user("u1", 500, "13900000009"));
        // The list is newest first by local login time. Moving u1 to time 500, ahead of u2 at 300,
        // puts it at index 0, while the count stays at 2.
        LoginKit.await(() -> {
            List<UserInfo> list = list();
            return list != null && list.size() == 2 && "u1".equals(list.get(0).getUserId());
        });
        List<UserInfo> list = list();
        assertEquals("13900000009", list.get(0).getMobile());
        assertEquals("u2", list.get(1).getUserId());

        // Deleting by the listed UserInfo removes only u1's row.
        UserDBHelper.deleteUserInfo(list.get(0));
        List<UserInfo> left = awaitList(1);
        assertEquals("u2", left.get(0).getUserId());
    }

    private static UserInfo user(String userId, long loginTime, String mobile) {
        return new UserInfo.Builder().setUserId(userId).setLocalLoginTime(loginTime).setMobile(mobile).build();
    }

    /**
     * A failure also leaves the reference null, so it counts as no answer yet and the wait goes
     * on.
     */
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
        LoginKit.await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Lists again on every poll until the count matches, then returns the last list it read.
     */
    private static List<UserInfo> awaitList(int size) {
        AtomicReference<List<UserInfo>> last = new AtomicReference<>();
        LoginKit.await(() -> {
            last.set(list());
            return last.get().size() == size;
        });
        return last.get();
    }
}
