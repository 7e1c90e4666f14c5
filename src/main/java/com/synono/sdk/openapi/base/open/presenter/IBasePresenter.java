/*
 * Base presenter that only stores its view; it adds no behaviour of its own, so subclasses read
 * mView once a host has attached it.
 */
package com.synono.sdk.openapi.base.open.presenter;

import com.synono.sdk.openapi.base.open.contract.IBaseContract;

public class IBasePresenter<V extends IBaseContract.IView> implements IBaseContract.IPresenter<V> {

    /**
     * Set by BaseDialog / BaseFragment right after their initPresenter(); null until then.
     */
    public V mView;
}
