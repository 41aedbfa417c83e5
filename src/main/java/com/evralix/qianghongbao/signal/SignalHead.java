/*
 * Header for signalling messages and replies: protocol version, type code, description and
 * timestamp.
 */
package com.evralix.qianghongbao.signal;

import com.google.gson.annotations.SerializedName;

public class SignalHead {
	@SerializedName("version")
	public String version;
	@SerializedName("type")
	public int type;
	@SerializedName("desc")
	public String desc;
	/**
	 * Read and written under the key exactly as spelled here.
	 */
	@SerializedName("timepstamp")
	public long timestamp;

	/**
	 * A new head starts at version v0.1, and every other field keeps its Java default.
	 */
	public SignalHead() {
		this.version = "v0.1";
	}
}
