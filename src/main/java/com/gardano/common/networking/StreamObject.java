/*
 * Wraps one byte array, queued as a single stream message.
 */
package com.gardano.common.networking;

public class StreamObject {
	
	private byte[] bytes;
	
	public StreamObject(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

}
