package com.galrizo.fourservice.websocket;

/**
 * Client of the map's live-data socket. The maps only hold the type and call send(String) with a
 * query command; nothing in the app creates a client, so no connection is made.
 */
public abstract class WebSocketClient {

	/** Sends one text command over the open connection. */
	public abstract void send(String command);
}
