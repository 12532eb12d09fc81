package com.gardano.common.networking;

public interface StreamEventListener {
	
	/**
	 * Executed by the disconnect or connect listeners added to the
	 * PersistentStream Object. These events are straight-forward.
	 */
	public void onEvent();
	
}
