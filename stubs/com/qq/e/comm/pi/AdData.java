package com.qq.e.comm.pi;

/**
 * STAND-IN for the GDT ad SDK's data of a loaded ad.
 */
public interface AdData {

    /**
     * 1 for an image ad, 2 for a video ad.
     */
    int getAdPatternType();
}
