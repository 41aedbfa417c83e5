/*
 * Reply type that adds nothing to BaseResp's head, code and description.
 */
package com.evralix.qianghongbao.signal;

public class CallBusyResp extends BaseResp {
}
