/*
 * Static helpers for the locally stored user records, built on DatabaseManager's asynchronous
 * calls with results observed on MainThreadScheduler. getUserInfoList reads every stored builder,
 * orders the users newest login first and hands them to a listener. updateUserInfo uses that list
 * to choose between updating the matching record and inserting a new one. The outcome of deletes
 * and writes is only logged and is never reported to callers.
 */
package com.synono.sdk.openapi.base.open.helper;

import android.text.TextUtils;

import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.union.Callback;
import com.synono.sdk.openapi.union.DatabaseManager;
import com.synono.sdk.openapi.union.MainThreadScheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UserDBHelper {

    /**
     * Receives the result of getUserInfoList, observed on MainThreadScheduler.
     */
    public interface GetUserInfoListListener {
        void onSuccess(List<UserInfo> infoList);

        void onFailure(Throwable e);
    }

    public static void deleteUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            // Deletes the record by its id; a null userInfo does nothing.
            DatabaseManager.getInstance().delete(userInfo.getBuilder(), userInfo.getId()).observeOn(MainThreadScheduler.get()).subscribe(new Callback<UserInfo.Builder>() {

                @Override
                public void onFailure(Throwable e) {
                    LogUtils.e("从数数据库中删除用户数据失败：" + e.getMessage());
                }

                @Override
                public void onSuccess(UserInfo.Builder response) {
                    LogUtils.d("从数据库中删除用户数据成功");
                }
            });
        }
    }

    public static void getUserInfoList(final GetUserInfoListListener listener) {
        DatabaseManager.getInstance().queryAll(UserInfo.Builder.class).observeOn(MainThreadScheduler.get()).subscribe(new Callback<List<UserInfo.Builder>>() {

            @Override
            public void onFailure(Throwable e) {
                LogUtils.e("从数据库中获取所有用户数据失败： " + e.getMessage());
                if (listener != null) {
                    listener.onFailure(e);
                }
            }

            @Override
            public void onSuccess(List<UserInfo.Builder> response) {
                LogUtils.d("从数据库中获取所有用户数据成功");
                // A null response calls neither listener method, so the caller gets no answer in
                // that case.
                if (response != null) {
                    LogUtils.d("当前数据库保存的用户数： " + response.size());

                    // 按本地登录时间倒序排列
                    Map<Long, UserInfo> userInfoMap = new TreeMap<>(new Comparator<Long>() {
                        @Override
                        public int compare(Long o1, Long o2) {
                            return Long.compare(o2, o1);
                        }
                    });

                    List<UserInfo> infoList = new ArrayList<>();

                    for (UserInfo.Builder builder : response) {
                        UserInfo userInfo = builder.build();
                        userInfoMap.put(userInfo.getLocalLoginTime(), userInfo);
                    }

                    // Copies the keys to an array to walk them in sorted order, and each user is
                    // then read back from the map.
                    final int size = userInfoMap.keySet().size();
                    Long[] timeLongs = new Long[size];
                    userInfoMap.keySet().toArray(timeLongs);
                    for (int i = 0; i < size; i++) {
                        Long localLoginTime = timeLongs[i];
                        UserInfo userInfo = userInfoMap.get(localLoginTime);
                        // Users without a userId are dropped, so the list can be shorter than the
                        // number of stored rows.
                        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
                            infoList.add(userInfoMap.get(localLoginTime));
                        }
                    }

                    if (listener != null) {
                        listener.onSuccess(infoList);
                    }
                }
            }
        });
    }

    public static void updateUserInfo(final UserInfo userInfo) {
        // A null userInfo, or one with no userId, is ignored entirely.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
            getUserInfoList(new GetUserInfoListListener() {
                @Override
                public void onSuccess(List<UserInfo> infoList) {
                    boolean isExist = false;
                    for (UserInfo info : infoList) {
                        // Matching is by userId, and the update targets the stored record's id
                        // with the new userInfo's builder.
                        if(info.getUserId() != null && info.getUserId().equals(userInfo.getUserId())) {
                            isExist = true;
                            DatabaseManager.getInstance().update(userInfo.getBuilder(), info.getId()).observeOn(MainThreadScheduler.get()).subscribe(new Callback<UserInfo.Builder>() {

                                @Override
                                public void onFailure(Throwable e) {
                                    LogUtils.e("更新用户数据到数据库失败：" + e.getMessage());
                                }

                                @Override
                                public void onSuccess(UserInfo.Builder response) {
                                    LogUtils.d("更新用户数据到数据库成功");
                                }
                            });
                            // Stops at the first match; because the list is newest first, that is
                            // the most recently logged-in record with this userId.
                            break;
                        }
                    }
                    // No stored user had this userId, so a new record is inserted.
                    if (!isExist) {
                        DatabaseManager.getInstance().insert(userInfo.getBuilder()).observeOn(MainThreadScheduler.get()).subscribe(new Callback<UserInfo.Builder>() {

                            @Override
                            public void onFailure(Throwable e) {
                                LogUtils.e("保存用户数据到数据库失败：" + e.getMessage());
                            }

                            @Override
                            public void onSuccess(UserInfo.Builder response) {
                                LogUtils.d("保存用户数据到数据库成功");
                            }
                        });
                    }
                }

                // A failed read means neither an update nor an insert happens, and nothing is
                // logged.
                @Override
                public void onFailure(Throwable e) {

                }
            });
        }
    }
}
