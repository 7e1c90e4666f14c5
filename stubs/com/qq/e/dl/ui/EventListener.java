package com.qq.e.dl.ui;

import com.qq.e.dl.ui.event.ViewEvent;

/**
 * STAND-IN for the GDT dynamic-layout engine's receiver of view events.
 */
public interface EventListener {

    boolean onEvent(ViewEvent event);
}
