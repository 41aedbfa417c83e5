/*
 * Signalling message whose inherited head is set up with SignalType.BYE.
 */
package com.evralix.qianghongbao.signal;

public class CallByeMessage extends BaseMessage {
	public CallByeMessage() {
		super();
		super.initHead(SignalType.BYE);
	}
}
