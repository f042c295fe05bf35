/*
 * Starts the codec as a Spring Boot web app with a default /codec context path. Once the bean is
 * built, it sets the config directory from config_dir, caches the start time and its yyyyMMdd
 * date, and opens the clients through Main.start with no arguments.
 */
package com.rennetra.bfcodec;

import com.rennetra.bfcodec.util.Cache;
import com.rennetra.bfcodec.util.ConfigUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.json.JSONException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class BFCodecApplication {
	
	
	/**
	 * Must resolve from the Spring environment; with no default given, a missing property stops
	 * the context from starting.
	 */
	@Value("${config_dir}")
	private String configDir;

	public static void main(String[] args) {
		SpringApplication application = new SpringApplication(BFCodecApplication.class);
		
		Map<String, Object> map = new HashMap<>();
		map.put("server.servlet.context-path", "/codec");
		// Default properties rank lowest, so an external setting can still change the context
		// path.
		application.setDefaultProperties(map);
		application.run(args);
	}
	
	@PostConstruct
	public void init() {
		try {
			// Main.start later replaces this when the working directory has a ../conf or config
			// directory that passes the ConfigUtils check.
			ConfigUtils.setConfigDir(configDir);
			
			long startTime = System.currentTimeMillis();
			
			Cache.putCache("startTime", startTime);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String startDate = sdf.format(startTime);
	
			Cache.putCache("lastDate", startDate);
			
			try {
				// The clients open here, before RealTimeService copies their parsers; the polling
				// loop, which exits the JVM once all clients have ended, runs on its own thread.
				if (Main.start(new String[] { }))
					new Thread(() -> {
						try {
							Main.waitEnd();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}, "waitEnd").start();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}

}
