/*
 * Generic view contract whose implementer receives its presenter of type T.
 */
package com.evralix.qianghongbao.voice;

public interface BaseView<T> {

    void setPresenter(T presenter);

}
