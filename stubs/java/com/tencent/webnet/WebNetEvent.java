// Stand-in for the Tencent WebNet SDK (com.tencent.webnet): the callbacks the game hands in.
package com.tencent.webnet;

public interface WebNetEvent {
	boolean SendSMSCB(int code, String extra);

	@Deprecated
	boolean SyncMicBlogCB(int code, String message);
}
