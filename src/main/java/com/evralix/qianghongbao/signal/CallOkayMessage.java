/*
 * Signalling message whose inherited head is set up with SignalType.EVENT_OK.
 */
package com.evralix.qianghongbao.signal;

public class CallOkayMessage extends BaseMessage {
	public CallOkayMessage() {
		super();
		super.initHead(SignalType.EVENT_OK);
	}
}
