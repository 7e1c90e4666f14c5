package com.qq.e.comm.plugin.model;

/**
 * STAND-IN for the GDT SDK's answer to a click: the target URL and the click id; it serves the
 * dispatch code, whose bodies are hidden, so it does not run here.
 */
public class ClickInfo {

    public String url;
    public String clickId;
}
