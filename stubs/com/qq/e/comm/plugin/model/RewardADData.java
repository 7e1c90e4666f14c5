package com.qq.e.comm.plugin.model;

import com.qq.e.comm.plugin.rewardvideo.RewardVideoMode;

/**
 * STAND-IN for the GDT SDK's data of a reward video ad (type only); it serves the dispatch code,
 * whose bodies are hidden, so it does not run here.
 */
public abstract class RewardADData extends BaseAdInfo {

    public abstract RewardVideoMode getRewardMode();
}
