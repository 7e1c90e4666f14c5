package com.synono.sdk.core.account.contract.base;

import com.synono.sdk.openapi.base.open.contract.IBaseContract;

/**
 * 文件描述: MVP设计模式, 基础模块类
 */
public interface CoreBaseContract extends IBaseContract {

    /**
     * 定义核心处理逻辑(P)层接口类, 通过此类不再依赖实现
     *
     * @param <T> 核心处理逻辑(V)层接口实例
     */
    interface CorePresenter<T extends CoreView> {

        /**
         * 发送验证码
         *
         * @param mobile      手机号
         * @param reason      原因
         */
        void sendVerifyCode(String mobile, int reason);
    }

    /**
     * 核心处理逻辑(V)层接口类, 通过此类不再依赖实现
     */
    interface CoreView extends IBaseContract.IView {

        /**
         * 发送验证码成功
         */
        void sendVerifyCodeSuccess();

        /**
         * 发送验证码失败
         *
         * @param code      错误码
         * @param errorInfo 错误信息
         */
        void sendVerifyCodeFail(int code, String errorInfo);
    }
}
