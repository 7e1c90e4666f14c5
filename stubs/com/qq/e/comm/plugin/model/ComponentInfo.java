package com.qq.e.comm.plugin.model;

/**
 * STAND-IN for the GDT SDK's data of an ad's component (type only); it serves the dispatch code,
 * whose bodies are hidden, so it does not run here.
 */
public class ComponentInfo {
}
