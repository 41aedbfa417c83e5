/*
 * Signalling message whose inherited head is set up with SignalType.EVENT_RINGING.
 */
package com.evralix.qianghongbao.signal;

public class CallRingMessage extends BaseMessage {
	public CallRingMessage() {
		super();
		super.initHead(SignalType.EVENT_RINGING);
	}
}
