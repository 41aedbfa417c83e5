/*
 * Call invitation: the head is set up with SignalType.INVITE, and caller and callee travel as
 * VoiceUser objects under from_user and to_user.
 */
package com.evralix.qianghongbao.signal;

import com.google.gson.annotations.SerializedName;
import com.evralix.qianghongbao.voice.VoiceUser;

public class CallInviteMessage extends BaseMessage {
	@SerializedName("from_user")
	public VoiceUser callFrom;

	@SerializedName("to_user")
	public VoiceUser callTo;

	public CallInviteMessage() {
		super();
		super.initHead(SignalType.INVITE);
	}
	
}
