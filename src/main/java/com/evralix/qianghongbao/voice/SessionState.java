/*
 * A state contract: enter() on entry, onEvent() for string events, and wtf mapping one string to
 * another.
 */
package com.evralix.qianghongbao.voice;

public interface SessionState {
	
	public void enter();
	
	public void onEvent(String event);
	
	public String wtf(String data);
}
