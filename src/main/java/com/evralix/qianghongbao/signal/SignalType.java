/*
 * Integer codes for call signalling, grouped as session requests in the 1000s, call events in the
 * 2000s and network conditions in the 3000s. descOfSignal turns a code into a readable name.
 */
package com.evralix.qianghongbao.signal;

public class SignalType {
	public static final int INVITE 				= 1001;     //请求会话
	public static final int BYE					= 1002;     //结束会话
	public static final int CANCEL 				= 1003;     //取消会话
	public static final int ACK    				= 1005;     //确认
	
	public static final int EVENT_PING 			= 2000;
	public static final int EVENT_BUSY 			= 2001;     //占线
	public static final int EVENT_REJECT 		= 2003;     //拒绝
	public static final int EVENT_OK 			= 2005;     //成功
	public static final int EVENT_TIMEOUT 		= 2007;     //超时
	public static final int EVENT_RINGING 		= 2013; 	//正在响铃
	
	public static final int EVENT_NOT_UNAVAILABLE 		= 3001; //受叫不在线
	public static final int EVENT_POOR 					= 3003;	//网络质量差
	public static final int EVENT_BROKEN 				= 3005;	//通话中断

	/**
	 * Looks the code up in the switch. A code with no case, such as 9999 or any constant not
	 * listed below, returns the empty string rather than null.
	 */
	public static String descOfSignal(int signal) {
		String desc = "";
		switch(signal) {
			case INVITE:
				desc = "invite";
				break;
			case BYE:
				desc = "bye";
				break;
			case CANCEL:
				desc = "cancel";
				break;
			case ACK:
				desc = "ack";
				break;
			case EVENT_PING:
				desc = "EVENT_PING";
				break;
			case EVENT_BUSY:
				desc = "EVENT_BUSY";
				break;
			case EVENT_REJECT:
				desc = "EVENT_REJECT";
				break;
			case EVENT_OK:
				desc = "EVENT_OK";
				break;
			case EVENT_TIMEOUT:
				desc = "EVENT_TIMEOUT";
				break;
			case EVENT_NOT_UNAVAILABLE:
				desc = "EVENT_NOT_UNAVAILABLE";
				break;
			case EVENT_POOR:
				desc = "EVENT_POOR";
				break;
			case EVENT_RINGING:
				desc = "EVENT_RINGING";
				break;
		}
		return desc;
	}
}
