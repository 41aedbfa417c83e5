/*
 * Signalling message whose inherited head is set up with SignalType.EVENT_TIMEOUT.
 */
package com.evralix.qianghongbao.signal;

public class CallTimeoutMessage extends BaseMessage {
	public CallTimeoutMessage() {
		super();
		super.initHead(SignalType.EVENT_TIMEOUT);
	}
}
