/*
 * The two abstract calls are split so a video can be fetched early with an ADPreLoadListener and
 * shown later with the game's ADFullScreenVideoListener; the flag is public so code outside the
 * model can read it.
 */
package com.synono.sdk.core.ad.model;

import com.synono.sdk.core.ad.listener.ADFullScreenVideoListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;

/**
 * A network's full-screen video.
 */
public abstract class ADFullScreenVideoModel extends ADBaseModel {

    /**
     * True while a preloaded video is ready for the next load call.
     */
    public boolean hasPreLoadVideoAD = false;

    public abstract void loadFullScreenVideo(ADFullScreenVideoListener listener);

    public abstract void preLoadFullScreenVideo(ADPreLoadListener listener);
}
