/*
 * Lifecycle contract for a client: configure it from JSON, open it, then close it.
 */
package com.rennetra.bfcodec.client;

import org.json.JSONObject;

public interface IClient {

	public boolean init(JSONObject config);

	public boolean open();

	public boolean close();
}
