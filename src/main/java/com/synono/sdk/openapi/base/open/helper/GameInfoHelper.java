/*
 * Keeps one process-wide JYGameInfo in a lazily created singleton. getInstance builds the helper
 * once, and setGameInfo and getGameInfo share one volatile field, so a value set on one thread is
 * seen by the next read on any other.
 */
package com.synono.sdk.openapi.base.open.helper;

import com.synono.sdk.openapi.base.open.bean.JYGameInfo;

public class GameInfoHelper {

    public volatile static GameInfoHelper helper;

    private volatile JYGameInfo mGameInfo;

    public static GameInfoHelper getInstance() {
        if (helper == null) {
            synchronized (GameInfoHelper.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building a helper.
                if (helper == null) {
                    helper = new GameInfoHelper();
                }
            }
        }
        return helper;
    }

    /**
     * The game info of the game's latest event, or null before any.
     */
    public JYGameInfo getGameInfo() {
        return mGameInfo;
    }

    public void setGameInfo(JYGameInfo gameInfo) {
        mGameInfo = gameInfo;
    }
}
