package com.qq.e.comm.plugin.stat;

/**
 * STAND-IN for the GDT SDK's context of an ad's stats (no stat is sent here).
 */
public class StatContext {
}
