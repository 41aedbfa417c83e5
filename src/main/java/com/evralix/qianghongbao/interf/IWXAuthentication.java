package com.evralix.qianghongbao.interf;

/**
 * Receives the outcome of a WeChat login, fired through util.NotificationCenter.
 */
public interface IWXAuthentication {
    void onSuccess();

    void onFailure();

    void onCancel();
}
