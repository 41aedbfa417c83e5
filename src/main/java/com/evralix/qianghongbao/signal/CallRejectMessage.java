/*
 * Signalling message whose inherited head is set up with SignalType.EVENT_REJECT.
 */
package com.evralix.qianghongbao.signal;

public class CallRejectMessage extends BaseMessage {
	public CallRejectMessage() {
		super();
		super.initHead(SignalType.EVENT_REJECT);
	}
}
