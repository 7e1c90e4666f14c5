/*
 * Declares types only: BaseFragment implements IView, and it links a presenter to its view only
 * when that presenter is an IBasePresenter, since IPresenter declares nothing.
 */
package com.synono.sdk.openapi.base.open.contract;

/**
 * MVP base: the view and presenter roles that every screen's contract extends.
 */
public interface IBaseContract {

    interface IView {

        void showLoading();

        void hideLoading();
    }

    interface IPresenter<V extends IView> {
    }
}
