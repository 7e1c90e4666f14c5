package com.qq.e.comm.plugin.ad;

/**
 * STAND-IN for the GDT SDK's source of an ad (type only); it serves the dispatch code, whose bodies
 * are hidden, so it does not run here.
 */
public class AdSource {
}
