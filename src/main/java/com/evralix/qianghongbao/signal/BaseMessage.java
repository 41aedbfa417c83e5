package com.evralix.qianghongbao.signal;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Base of the voice-call signalling messages: a head carrying the signal type, its description and
 * the time it was made.
 */
public class BaseMessage {
	@SerializedName("head")
	public SignalHead head;

	public BaseMessage() {
		head = new SignalHead();
	}

	protected void initHead(int signalType) {
		head.type = signalType;
		head.desc = SignalType.descOfSignal(signalType);
		head.timestamp = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
