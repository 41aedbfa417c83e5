/*
 * Common reply shape for signalling: a SignalHead plus a result code and description, with
 * toString returning the Gson JSON form.
 */
package com.evralix.qianghongbao.signal;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class BaseResp {
	@SerializedName("head")
	public SignalHead head;
	
	@SerializedName("result_code")
	public int err;
	
	@SerializedName("result_desc")
	public String msg;
	
	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
