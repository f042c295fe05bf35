/*
 * Base client that holds the parsed uri, the protocol and the parser, and runs itself on its own
 * thread. init() must succeed before open(), and open() starts the thread. close() clears
 * isRunning and waits up to one second for that thread to end.
 */
package com.rennetra.bfcodec.client;

import com.rennetra.bfcodec.parse.IMsgParse;
import com.rennetra.bfcodec.protocol.IProtocol;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class VssClient implements IClient, Runnable {

	protected static Logger logger;

	protected URI uri;
	protected Thread thread;
	/**
	 * Starts true, so isClosed() reports false even before open() is called.
	 */
	protected volatile boolean isRunning = true;

	/**
	 * Kept separate from isRunning; only setEnd changes it.
	 */
	protected boolean isEnd = false;

	protected IProtocol protocol = null;
	protected IMsgParse parse = null;

	private JSONObject jsonObject;

	public VssClient(IProtocol protocol, IMsgParse parse) {
		logger = LogManager.getLogger();
		this.protocol = protocol;
		this.parse = parse;
	}

	public JSONObject getJsonConfig() {
		return jsonObject;
	}

	/**
	 * <pre>
	 * Essential initialization before starting
	 * </pre>
	 */
	@Override
	public boolean init(JSONObject config) {
		// The config is stored even when the uri is missing or invalid, so getJsonConfig() still
		// returns it after a failed init.
		jsonObject = config;
		if (!config.has("uri")) {
			return false;
		}
		try {
			// A JSONException from reading the value or a malformed uri is logged and makes init
			// return false.
			uri = new URI(config.getString("uri"));
		} catch (JSONException e) {
			logger.error(e.getMessage(), e);
			return false;
		} catch (URISyntaxException e) {
			logger.error(e.getMessage(), e);
			return false;
		}
		return true;
	}

	/**
	 * <pre>
	 * open client
	 * </pre>
	 */
	@Override
	public boolean open() {
		this.thread = new Thread(this);
		this.thread.start();
		return true;
	}

	@Override
	public boolean close() {

		// isRunning is cleared first, then the thread is given at most one second to end.
		this.isRunning = false;
		try {
			if (this.thread != null) {
				this.thread.join(1000);
			}
		} catch (InterruptedException e) {
			logger.error(e.getMessage(), e);
		}
		return true;
	}

	public boolean isClosed() {
		return !this.isRunning;
	}

	@Override
	public void run() {
		this.isRunning = true;
	}

	/**
	 * 是否退出
	 */
	public boolean isEnd() {
		return isEnd;
	}

	/**
	 * 修改退出变量
	 */
	public void setEnd(boolean end) {
		isEnd = end;
	}

	public IMsgParse getParse() {
		return parse;
	}

	public void setParse(IMsgParse parse) {
		this.parse = parse;
	};

}
