/*
 * Holds one int code given at construction; the field stays public and writable.
 */
package com.evralix.qianghongbao.signal;

/**
 * Description ：微信分享相应事件的定义
 */
public class WXShareEvent {
  public int errorCode = 0; //微信分享响应的错误码
  public WXShareEvent(int errorCode) {
    this.errorCode = errorCode;
  }
}
