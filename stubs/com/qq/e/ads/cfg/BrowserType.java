package com.qq.e.ads.cfg;

/**
 * STAND-IN for the GDT ad SDK's browser choice for a landing page (type only); it serves the
 * dispatch code, whose bodies are hidden, so it does not run here.
 */
public enum BrowserType {
}
