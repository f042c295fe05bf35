/*
 * Turns named values of a market data snapshot into display strings. getFormatValue resolves a key
 * in a fixed order: the typed core fields in fieldMap, then the snapshot's string, double and long
 * extension maps, then the order book levels buy1 to buy10 and sell1 to sell10, and last any field
 * reached by reflection. Doubles are rounded to the instance's decimal setting, which is 2 unless
 * setDecimal changes it.
 */
package com.rennetra.bfcodec.builder;

import com.rennetra.bfcodec.entity.MDEntry;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;
import com.rennetra.bfcodec.util.MarketDataUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CommonFormatData implements IFormatData,Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Shared by all instances. The value 1 sends a key down the Double path of formatNormalValue
     * and 2 sends it down the Long path, so each entry's code must match the declared type of that
     * snapshot field.
     */
    private static final Map<String,Integer> fieldMap = new HashMap<String,Integer>();
    private int decimal = 2;

    // 1: Double field, 2: Long field
    static{
        fieldMap.put("OpenPx",1);
        fieldMap.put("ClosePx",1);
        fieldMap.put("PreClosePx",1);
        fieldMap.put("HighPx",1);
        fieldMap.put("LowPx",1);
        fieldMap.put("LastPx",1);

        fieldMap.put("NumTrades",2);
        fieldMap.put("TotalVolumeTrade",2);
        fieldMap.put("TotalValueTrade",1);
        fieldMap.put("PrevSetPx",1);

        fieldMap.put("TotalLongPosition",2);
    }

    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }

    /**
     * Looks for the field first among those declared on the runtime class, then on its direct
     * superclass only, so fields from higher ancestors are not reached. A name found on neither
     * returns an empty string, while a null snapshot or a null or empty name returns null.
     */
    public Object getValueFromObject(SnapShotEntity snap,String fieldName){
        if(snap == null){
            return null;
        }

        if(fieldName == null || fieldName.isEmpty()){
            return null;
        }

        Field field = null;
        try{
            field = snap.getClass().getDeclaredField(fieldName);
            if(field != null){
                field.setAccessible(true);
                return field.get(snap);
            }
        }
        catch (Exception ex) {
        }

        // fall back to the fields declared in the parent class
        if(field == null) {
            try{
                field = snap.getClass().getSuperclass().getDeclaredField(fieldName);
                if(field == null){return null;}

                field.setAccessible(true);
                return field.get(snap);
            }
            catch(Exception e){
                return "";
            }
        }
        return null;
    }



    @Override
    public void formatData(Map<String, String> result, SnapTickEntity snap) {
    }

    private String formatNormalValue(String key,SnapShotEntity snap) throws Exception{
        String value = null;
        int type = fieldMap.get(key);
        if(type == 1){
            // A missing field comes back as the empty string and fails this cast; the
            // ClassCastException reaches getFormatValue, which turns it into null.
            Double d = (Double)getValueFromObject(snap,key);
            value = formatDoubleValue(d);
        }
        else if(type == 2){
            Long l = (Long)getValueFromObject(snap,key);
            value = formatLongValue(l);
        }

        return value;
    }

    private String formatDoubleValue(Double d) throws Exception{
    	
    	// NaN becomes 0.0 and is formatted normally. Both infinities and plus or minus
    	// Double.MAX_VALUE fail the exclusive range test and give the fixed "0.00" whatever
    	// decimal is set. A null argument throws on unboxing.
    	if(d.isNaN())
    		d=0.0;
    	
        if(d < Double.MAX_VALUE && d > -Double.MAX_VALUE){
            return MarketDataUtils.formatNumberToStr(d,decimal,true);
        }
        else{
            return "0.00";
        }
    }

    private String formatLongValue(Long l){
        // Only Long.MAX_VALUE and Long.MIN_VALUE print as "0"; any other value, e.g. 1500, prints
        // as "1500".
        if(l < Long.MAX_VALUE && l > Long.MIN_VALUE){
            return String.valueOf(l);
        }
        else{
            return "0";
        }
    }
    
    /**
     * Follows the same NaN and range rules as formatDoubleValue but returns a Double, with 0.0 in
     * place of "0.00".
     */
    public Double formatDbl(Double d) throws Exception{
    	
    	if(d.isNaN())
    		d=0.0;
    	
        if(d < Double.MAX_VALUE && d > -Double.MAX_VALUE){
            return MarketDataUtils.formatNumber(d,decimal,true);
        }
        else{
            return 0.0;
        }
    }

    public Long formatLong(Long l){
        if(l < Long.MAX_VALUE && l > Long.MIN_VALUE){
            return l;
        }
        else{
            return 0L;
        }
    }

    @Override
    public String getFormatValue(String key,SnapShotEntity snap){

        // Any exception thrown while resolving the key is printed to standard error, and the
        // method then returns null.
        try{

            if(fieldMap.containsKey(key)){
                return formatNormalValue(key,snap);
            }
            else{
                // Extension maps are read only for keys not in fieldMap, and in this order, so a
                // string entry hides a double or long entry with the same key.
                Map<String,String> extendFieldStr = snap.getExtendFieldStr();
                if(extendFieldStr.containsKey(key)){
                    return extendFieldStr.get(key);
                }

                Map<String,Double> extendFieldDbl = snap.getExtendFieldDbl();
                if(extendFieldDbl.containsKey(key)){
                    Double d = extendFieldDbl.get(key);
                    return formatDoubleValue(d);
                }

                Map<String,Long> extendFieldLong = snap.getExtendFieldLong();
                if(extendFieldLong.containsKey(key)){
                    Long l = extendFieldLong.get(key);
                    return formatLongValue(l);
                }

                // order book levels: "price size numOfOrders"
                switch (key){

                    case "buy1":
                    case "buy2":
                    case "buy3":
                    case "buy4":
                    case "buy5":
                    case "buy6":
                    case "buy7":
                    case "buy8":
                    case "buy9":
                    case "buy10":
                    {
                        StringBuffer ssbuy = new StringBuffer();
                        // For example, "buy3" gives level 3 and list index 2. The test amounts to
                        // level <= size, so with two buy levels "buy3" returns an empty string
                        // rather than throwing. The output is price, size and order count joined
                        // by single spaces.
                        int idxbuy = Integer.valueOf(key.replaceAll("buy",""));
                        if(idxbuy-1 <= snap.getBuys().size()-1){
                            MDEntry mdbuy = snap.getBuys().get(idxbuy-1);
                            ssbuy.append(mdbuy.getMDEntryPx());
                            ssbuy.append(" ");
                            ssbuy.append(formatLongValue(mdbuy.getMDEntrySize()));
                            ssbuy.append(" ");
                            ssbuy.append(MarketDataUtils.formatDecimal(mdbuy.getNumOfOrders()+"",0,false,0));
                        }
                        return ssbuy.toString();
                    }
                    case "sell1":
                    case "sell2":
                    case "sell3":
                    case "sell4":
                    case "sell5":
                    case "sell6":
                    case "sell7":
                    case "sell8":
                    case "sell9":
                    case "sell10":
                    {
                        StringBuffer sssell = new StringBuffer();
                        // Works like the buy side but on the sell list; "sell1" reads index 0, and
                        // an empty list gives "".
                        int idxsell = Integer.valueOf(key.replaceAll("sell",""));
                        if(idxsell-1 <= snap.getSells().size()-1){
                            MDEntry mdsell = snap.getSells().get(idxsell-1);
                            sssell.append(mdsell.getMDEntryPx());
                            sssell.append(" ");
                            sssell.append(formatLongValue(mdsell.getMDEntrySize()));
                            sssell.append(" ");
                            sssell.append(MarketDataUtils.formatDecimal(mdsell.getNumOfOrders()+"",0,false,0));
                        }
                        return sssell.toString();
                    }
                    default:
                    {
                        // A null field value comes out as the text "null" through String.valueOf,
                        // and a field that is not found gives the empty string.
                        return String.valueOf(getValueFromObject(snap,key));
                    }
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

}
