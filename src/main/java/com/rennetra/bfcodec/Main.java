/*
 * Loads the codec JSON config and the log4j2 setup, then builds, initialises and opens one client
 * for each entry of the config's client array, keeping them in a shared static list. Callers run
 * start first and run waitEnd only when start returns true. waitEnd polls that list every ten
 * seconds and exits the JVM once every client reports it has ended. The config directory is chosen
 * from the working directory before any file is read, and the logger exists only after
 * config_logger runs.
 */
package com.rennetra.bfcodec;

import com.rennetra.bfcodec.client.ClientFactory;
import com.rennetra.bfcodec.client.VssClient;
import com.rennetra.bfcodec.config.Config;
import com.rennetra.bfcodec.util.Cache;
import com.rennetra.bfcodec.util.ConfigUtils;
import com.rennetra.bfcodec.util.VersionUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main {

	public static Logger logger;

	private static JSONObject config;

	private static final String BUILDDATE = "20230109";
	public static final String VERSION = VersionUtil.getVersion();

	/**
	 * Static and shared by start, waitEnd and setClients; waitEnd reads whatever list is set at
	 * the time it polls.
	 */
	private static Vector<VssClient> clients = new Vector<VssClient>();

	public static void main(String[] args) throws IOException, InterruptedException, JSONException {
		if (start(args))
			waitEnd();
		else
			System.exit(1); // pool workers of an opened handler would keep the JVM alive
	}

	public static boolean start(String[] args) throws IOException, JSONException {

		Cache.putCache("startTime", System.currentTimeMillis());

		// The sibling conf directory wins over a local config directory; if neither passes the
		// check, the directory set earlier is kept.
		String path = System.getProperty("user.dir");
		if (ConfigUtils.checkConfigPath(path + "/../conf")) {
			ConfigUtils.setConfigDir(path + "/../conf");
		} else if (ConfigUtils.checkConfigPath(path + "/config")) {
			ConfigUtils.setConfigDir(path + "/config");
		}

		String fileConfig;

		if (args.length >= 1) {
			fileConfig = args[0];
		} else {
			fileConfig = ConfigUtils.getConfigDir() + "codecConfig.json";
		}

		config = Config.loadConfig(fileConfig);

		if (args.length >= 2)
			fileConfig = args[1];
		else
			fileConfig = ConfigUtils.getConfigDir() + "log4j2-spring.xml";

		config_logger(fileConfig);

		if (args.length >= 3)
			ConfigUtils.setConfigDir(args[2]);

		logger.info("decoder start -Version: " + VERSION + "." + BUILDDATE);

		JSONArray cfgClient = null;

		try {
			cfgClient = config.getJSONArray("client");

			for (int i = 0; i < cfgClient.length(); i++) {

				JSONObject c = cfgClient.getJSONObject(i);

				VssClient vss = ClientFactory.create(c);

				// The first failing client aborts startup; clients opened before it are closed.
				if (vss == null || !vss.init(c) || !vss.open()) {
					logger.error("create client  error");
					clients.forEach(VssClient::close);
					return false;
				}
				clients.add(vss);
			}

		} catch (JSONException e) {
			logger.error(e.getMessage(), e);
			clients.forEach(VssClient::close);
			return false;
		}
		return true;
	}

	public static void waitEnd() throws InterruptedException {
		while (true) {

			if (Thread.interrupted())
				break; // 检查中断，有则退出

			// An interrupt during the sleep leaves through InterruptedException instead of the
			// flag check above.
			Thread.sleep(10 * 1000);

			int isEnd = 0;

			for (int i = 0; i < clients.size(); i++) {

				if (clients.get(i).isEnd()) {
					isEnd++;
				}

			}

			// With no clients, 0 equals the size, so the process exits after the first ten-second
			// wait.
			if (isEnd == clients.size()) {
				logger.info("LDDS Decoder_3.1.2 end!");
				
				System.exit(0);
				break;
			}

		}
	}

	public static void config_logger(String file) throws IOException
	{
		File file1 = new File(file);
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(file1));
		ConfigurationSource source = new ConfigurationSource(in);
		in.close(); // the source holds the file's bytes
		Configurator.initialize(null, source);
		// getLogger with no argument names the logger after Main.
		logger = LogManager.getLogger();
	}

	public static Vector<VssClient> getClients() {
		return clients;
	}

	public static void setClients(Vector<VssClient> clients) {
		Main.clients = clients;
	}

}
