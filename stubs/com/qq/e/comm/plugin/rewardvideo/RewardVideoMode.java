package com.qq.e.comm.plugin.rewardvideo;

/**
 * STAND-IN for the GDT SDK's reward video modes; it serves the dispatch code, whose bodies are
 * hidden, so it does not run here.
 */
public enum RewardVideoMode {
    PAGE
}
