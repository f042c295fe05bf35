/*
 * Read-only REST endpoints over RealTimeService. Each path-based GET takes the market and the
 * security code from the URL and asks the service for one view of that instrument: snapshot,
 * orders, trades, both together, history or totals. The resulting fastjson object is returned as a
 * JSON string. Two further endpoints take the market as a query parameter, and one reports market
 * settings read from properties.
 */
package com.rennetra.bfcodec.controller;

import com.alibaba.fastjson.JSONObject;
import com.rennetra.bfcodec.service.RealTimeService;
import com.rennetra.bfcodec.util.PropertiesUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class MarketCtrl {

    @Autowired
    private RealTimeService realTimeService;
    
    @GetMapping("/v1/{market}/snap/{code}")
    public String getSnapMsg(@PathVariable("market") String market, @PathVariable("code") String code) {
        JSONObject data = realTimeService.getSnap(market, code);
        return data.toJSONString();
    }
    
    @GetMapping("/v1/{market}/ord/{code}")
    public String getOrdMsg(@PathVariable("market") String market, @PathVariable("code") String code) {
        // The ord path is served by getTick and the trd path by getTickexe, so orders map to tick
        // data and trades to tick executions.
        JSONObject data = realTimeService.getTick(market, code);
        return data.toJSONString();
    }
    
    @GetMapping("/v1/{market}/trd/{code}")
    public String getTrdMsg(@PathVariable("market") String market, @PathVariable("code") String code) {
        JSONObject data = realTimeService.getTickexe(market, code);
        return data.toJSONString();
    }
    
    @GetMapping("/v1/{market}/trdord/{code}")
    public String getTrdOrdMsg(@PathVariable("market") String market, @PathVariable("code") String code) {
        JSONObject data = realTimeService.getTickbytickandTickexe(market, code);
        return data.toJSONString();
    }
    
    @GetMapping("/v1/{market}/doc/{code}")
    public String getDocMsg(@PathVariable("market") String market, @PathVariable("code") String code) {
        JSONObject data = realTimeService.getAllHistory(market, code);
        return data.toJSONString();
    }
    
    @GetMapping("/v1/{market}/total/{code}")
    public String getTotalMsg(@PathVariable("market") String market, @PathVariable("code") String code) {
        JSONObject data = realTimeService.getTotal(market, code);
        return data.toJSONString();
    }
    
    @GetMapping("/v1/divIDName")
    public String getDivIDName(String market) {
    	JSONObject data = realTimeService.getDivIDName(market);
    	return data.toJSONString();
    }
    
    @GetMapping("/v1/showCode")
    public String showSid(String market) {
    	JSONObject code = realTimeService.getCodeCache(market);
    	return code.toJSONString();
    }
    
    @GetMapping("/v1/getProperties")
    public String getProperties() {
    	String marketAll = PropertiesUtils.getProperty("market.all");
    	// "name,code" of the default market
    	String defNameCode = PropertiesUtils.getProperty("market.defNameCode");
    	// The value must contain a comma. With none, split yields a single element and split[1]
    	// throws ArrayIndexOutOfBoundsException.
    	String[] split = defNameCode.split(",");
    	JSONObject data = new JSONObject();
    	data.put("marketAll", marketAll);
    	// Only the first two comma-separated parts are used; any later ones are ignored.
    	data.put("marketName", split[0]);
    	data.put("marketCode", split[1]);
    	return data.toJSONString();
    }
    
}
