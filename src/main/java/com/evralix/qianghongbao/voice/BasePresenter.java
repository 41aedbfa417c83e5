/*
 * Marker interface with no methods, used as the common presenter supertype.
 */
package com.evralix.qianghongbao.voice;

public interface BasePresenter {
}
