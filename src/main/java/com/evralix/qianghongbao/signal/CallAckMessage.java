/*
 * Signalling message whose inherited head is set up with SignalType.ACK.
 */
package com.evralix.qianghongbao.signal;

public class CallAckMessage extends BaseMessage {
	public CallAckMessage() {
		super();
		super.initHead(SignalType.ACK);
	}
}
