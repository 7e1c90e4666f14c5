/*
 * The type JYSDK casts each ad plugin to. Subclasses need a public no-argument constructor,
 * because JYSDK creates them with Class.newInstance.
 */
package com.synono.sdk.core.proxy.plugin.base;

import android.app.Application;

/**
 * An ad network's plugin: JYSDK creates it by class name and calls initAD when the Application
 * starts; it registers the network's model classes in ADModelsConfig.
 */
public abstract class ADProxyBasePlugin {

    public abstract void initAD(Application application);
}
