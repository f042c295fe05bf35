/*
 * Loads a JSON configuration file from a directory set beforehand and maps it into a CodecConfig,
 * filling defaults for absent settings. setConfigDir must run before fileConfig, because the path
 * is built by plain concatenation and a null directory yields a path starting with "null".
 */
package com.rennetra.bfcodec.util;

import com.rennetra.bfcodec.entity.CodecConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigUtils {


    private static String configDir;

    public static String getConfigDir() {
        return configDir;
    }

    public static void setConfigDir(String dir) {
        // The separator is appended here, so callers pass the directory without one; "conf"
        // becomes "conf/" on Unix-like systems.
        ConfigUtils.configDir = dir + File.separator;
    }

    public static JSONObject fileConfig(String fileConfig) throws IOException {
        String filePath = getConfigDir() + fileConfig;

        StringBuilder builder = new StringBuilder();
        // Each line is trimmed and joined with no separator. Only lines that start with // are
        // dropped, so a // placed after JSON on the same line stays in the text handed to the
        // parser.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().startsWith("//"))
                    builder.append(line.trim());
            }
        }

        return new JSONObject(builder.toString());


    }

    public static boolean checkConfigPath(String path) {
        File f = new File(path);
        System.out.println(path);

        return f.exists();
    }

    /**
     * parse_params and its handler array are required and throw JSONException when missing. Every
     * other key has a default, and a missing category yields a list holding one empty string.
     */
    public static CodecConfig parseJsonConfig(JSONObject allconfig) {

        CodecConfig config = new CodecConfig();
        JSONObject parse_params = allconfig.getJSONObject("parse_params");
        config.setUri(allconfig.optString("uri"));
        config.setStartTime(parse_params.optString("startTime", "08:30:00"));
        config.setEndTime(parse_params.optString("endTime", "23:30:00"));
        config.setByteBuffer(parse_params.optInt("byteBuffer", 1048576));
        //协议类型
        config.setConversation(allconfig.optString("protocol"));

        //股票代码过滤
        config.setStockList(parse_params.optString("stockList", "all"));

        //过滤指定数据类型
        config.setCategoryList(Arrays.asList(parse_params.optString("category").split(",")));

        //要存储的根目录
        String rootPath = parse_params.optString("rootPath");
        // optString returns "" for a missing key, so an absent rootPath leaves the config's root
        // path unset. "data" becomes "data/", while a path already ending in / or \ is kept.
        if ((rootPath != null)&&(rootPath.length()>0)) {
            if (!rootPath.substring(rootPath.length() - 1).equals("\\") && !rootPath.substring(rootPath.length() - 1).equals("/")) {
                rootPath = rootPath + "/";
            }
            config.setRootPath(rootPath);
        }
        config.setShowTagCol(parse_params.optBoolean("showTagCol", false));

        //处理线程配置
        config.setCacheThreadSize(parse_params.optInt("cacheThreadSize", 5));
        config.setFileThreadSize(parse_params.optInt("fileThreadSize", 5));


        config.setShowHis(parse_params.optBoolean("showHis", false));

        JSONArray handlerClass = parse_params.getJSONArray("handler");
        for (int i = 0; i < handlerClass.length(); i++) {
            // Empty or missing entries are skipped. A name sets a flag only when the class name
            // appears past its first character, as in a package-qualified
            // "pkg.CacheEntityPoolHandler".
            if (!handlerClass.optString(i).equals("")) {

                if ( handlerClass.getString(i).indexOf("FileEntityPoolHandler")>0
                       || handlerClass.getString(i).indexOf("BasePoolEntityHandler")>0 ) {
                    config.setHasFileHandle(true);
                }

                if (handlerClass.getString(i).indexOf("CacheEntityPoolHandler") > 0) {
                    config.setHasCacheHandle(true);
                }

            }
        }
        return config;
    }

}
