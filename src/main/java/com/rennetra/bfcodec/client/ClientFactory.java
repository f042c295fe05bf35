/*
 * Builds a configured message client from a JSON object. A protocol object is chosen by name and a
 * parser is created by reflection from class names. Each handler class is loaded, instantiated and
 * attached to the parser, and the parser is then initialised with the whole config. The uri
 * decides the client type. A missing required key raises JSONException, and an unmatched uri
 * yields null.
 */
package com.rennetra.bfcodec.client;

import com.rennetra.bfcodec.parse.IMsgParse;
import com.rennetra.bfcodec.protocol.IProtocol;
import com.rennetra.bfcodec.protocol.LddsProtocol;
import com.rennetra.bfcodec.protocol.SHBinProtocol;
import com.rennetra.bfcodec.protocol.SjsProtocol;
import com.rennetra.bfcodec.protocol.StepProtocol;
import com.rennetra.bfcodec.service.IEntityHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientFactory {

	public static VssClient create(JSONObject config) throws JSONException {
		String uri = config.getString("uri");
		IProtocol protocol = createProtocol(config.optString("protocol", null));
		IMsgParse parse = createParse(config.optString("parse", null), config);
		VssClient vss = null;
		// The schemes are matched as substrings anywhere in the uri. File and TCP clients also
		// need a known protocol, but UDP accepts a null one.
		if (uri.indexOf("file:") >= 0 && protocol != null) {
			vss = new FileClient(protocol, parse);
		} else if (uri.indexOf("tcp:") >= 0 && protocol != null) {
			vss = new TcpClient(protocol, parse);
		} else if (uri.indexOf("udp:") >= 0) {
			vss = new UdpClient(protocol, parse);
		}
		return vss;
	}

	/**
	 * Names are matched ignoring case. A null or unrecognised name gives null.
	 */
	public static IProtocol createProtocol(String name) {
		if (name == null) {
			return null;
		} else if (name.equalsIgnoreCase("STEP")) {
			return new StepProtocol();
		} else if(name.equalsIgnoreCase("Sjs")) {
			return new SjsProtocol();
		}   else if(name.equalsIgnoreCase("Ldds")) {
			return new LddsProtocol();
		}   else if(name.equalsIgnoreCase("SHBin")) {
			return new SHBinProtocol();
		}
		else {
			return null;
		}
	}

	/**
	 * An unloadable class name returns null silently, unlike instantiation failures, whose stack
	 * traces are printed.
	 */
	public static Object create(String className) {
		if (className == null) {
			return null;
		}
		Class<?> nowClass = null;
		try {
			nowClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
		return create(nowClass);
	}

	public static Object create(Class c) {
		try {
			// Needs an accessible no-arg constructor; any failure is printed and yields null.
			return c.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static IMsgParse createParse(String parseType, JSONObject config)  throws JSONException{
		JSONObject params = config.getJSONObject("parse_params");
		// parse_class must name a loadable class with a no-arg constructor, since the result is
		// used directly below. Handlers are added in array order before init runs, so init sees
		// the full handler list.
		IMsgParse imp = (IMsgParse) create(config.getString("parse_class"));
		JSONArray handlerClass = params.getJSONArray("handler");
		for (int i = 0; i < handlerClass.length(); i++) {
			IEntityHandler ih = (IEntityHandler) create(handlerClass.getString(i));
			imp.addHandler(ih);
		}
		imp.init(config);
		return imp;
	}

}
