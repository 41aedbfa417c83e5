/*
 * Pairs a presenter marker type with a view that can also show toast messages.
 */
package com.evralix.qianghongbao.voice;

/**
 * 约束界面元素的契约类
 */
public class ChatContract {

    interface Presenter extends BasePresenter{
    }

    interface View extends BaseView<Presenter>{
        void showToast(String message);
    }
}
