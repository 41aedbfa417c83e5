/*
 * Signalling message whose inherited head is set up with SignalType.CANCEL.
 */
package com.evralix.qianghongbao.signal;

public class CallCancelMessage extends BaseMessage {
	public CallCancelMessage() {
		super();
		super.initHead(SignalType.CANCEL);
	}
}
