/*
 * Signalling message whose inherited head is set up with SignalType.EVENT_PING.
 */
package com.evralix.qianghongbao.signal;

public class CallPingMessage extends BaseMessage {
	public CallPingMessage() {
		super();
		super.initHead(SignalType.EVENT_PING);
	}
}
