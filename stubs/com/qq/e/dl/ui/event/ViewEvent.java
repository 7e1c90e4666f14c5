package com.qq.e.dl.ui.event;

/**
 * STAND-IN for the GDT dynamic-layout engine's view event: its type (1 = click) and the id the
 * template gives the view.
 */
public class ViewEvent {

    public final int type;
    public final String viewId;

    public ViewEvent(int type, String viewId) {
        this.type = type;
        this.viewId = viewId;
    }
}
