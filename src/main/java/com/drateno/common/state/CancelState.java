/*
 * Holds one mutable cancelled flag, which is false until set.
 */
package com.drateno.common.state;

public class CancelState {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean isCancel) {
		this.cancelled = isCancel;
	}
	
}
