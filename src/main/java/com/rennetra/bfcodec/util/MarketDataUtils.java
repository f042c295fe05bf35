/*
 * Converts raw market-data values into display strings: fixed-point integer prices divided by
 * powers of ten, large amounts expressed in units of ten thousand or a hundred million, and
 * timestamps reparsed from several compact layouts into readable ones. Each date method builds its
 * own SimpleDateFormat per call, so no formatter is shared between threads, and parse failures are
 * printed and turned into an empty string. formatDecimal relies on isNumeric, which in turn uses
 * the shared compiled pattern.
 */
package com.rennetra.bfcodec.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarketDataUtils {
    /**
     * Matches plain decimal text only, so a BigDecimal that prints in exponent form fails it.
     */
    private static Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");//允许负数
    /**
     * 保留2位小数
     */
    public static String saveP2(String s1){

        DecimalFormat format=new DecimalFormat("0.00");//设置保留2位小数
        // new BigDecimal throws NumberFormatException for non-numeric text. DecimalFormat rounds
        // half-even by default, so "2.345" gives "2.34" and "2.355" gives "2.36".
        String s2=format.format(new BigDecimal(s1));//保留2位小数
        return s2;
    }

    /**
     * 长整型转成时间
     */
    public static String getTime1(long orgTime){
        String s2 = "";
        try {
            String s = String.valueOf(orgTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // The value must read as yyyyMMddHHmmssSSS, 17 digits. Milliseconds are dropped from
            // the output, and a parse failure leaves the result empty.
            s2 = sdf2.format(sdf.parse(s));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  s2;
    }

    /**
     * 长整型转成时间
     */
    public static String getTime2(long orgTime){
        String s2 = "";
        try {
            String s = String.valueOf(orgTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
            // Takes the same 17-digit input as getTime1, keeping only the time of day.
            s2 = sdf2.format(sdf.parse(s));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  s2;
    }

    /**
     * 时间字符串转成 HH:mm:ss
     */
    public static String getTime3(String orgTime){
        String s2 = "";
        try {
            String s = orgTime;
            SimpleDateFormat sdf = new SimpleDateFormat("HHmmssSS");
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
            // Expects HHmmssSS: "09301512" becomes "09:30:15", with the trailing fraction dropped.
            s2 = sdf2.format(sdf.parse(s));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  s2;
    }



    public static String formatFloatNumber(double value) {
        // Zero is special-cased and gives "0.00". "#.##" prints other values with at most two
        // decimals and no trailing zeros, so 2.0 gives "2" and 1.5 gives "1.5".
        if(value != 0.00){
            java.text.DecimalFormat df = new java.text.DecimalFormat("#.##");
            return df.format(value);
        }else{
            return "0.00";
        }
    }
    public static String formatFloatNumber(Double value) {
        // Null yields "" rather than "0.00"; otherwise the same rules as the primitive overload
        // apply.
        if(value != null){
            if(value != 0.00){
                java.text.DecimalFormat df = new java.text.DecimalFormat("#.##");
                return df.format(value.doubleValue());
            }else{
                return "0.00";
            }
        }else{
            return "";
        }
    }

    //DP2标准化
    public static String getStringDP2(long price){
        double  DP2=price/100.0;
        // String.valueOf switches to exponent form at 10^7, so 1234567800 gives "1.2345678E7",
        // while 12345 gives "123.45".
        return String.valueOf(DP2);
    }
//DP2标准化
    public static double getDoubleDP2(long price){
        double  DP2=price/100.0;
        return DP2;
    }

    //DP2标准化
    public static String getLongDP2(long price){
        // Integer division truncates toward zero, so 12399 gives "123" and -150 gives "-1".
        long DP2=price/100;
        return String.valueOf(DP2);
    }
    //DP4标准化
    public static String getStringDP4(long price){
        double  DP4=price/10000.0;
        return String.valueOf(DP4);
    }
    //DP4标准化
    public static double getDoubleDP4(long price){
        double  DP4=price/10000.0;
        return DP4;
    }

    //DP5标准化
    public static String getStringDP5(long price){
        double  DP5=price/100000.0;
        return String.valueOf(DP5);
    }

    //DP5标准化
    public static double getDoubleDP5(long price){
        double  DP5=price/100000.0;
        return DP5;
    }
    //DP6标准化
    public static String getStringDP6(long price){
        double  DP6=price/1000000.0;
        return String.valueOf(DP6);
    }

    //DP6标准化
    public static double getDoubleDP6(long price){
        double  DP6=price/1000000.0;
        return DP6;
    }

    /**
     * MILLION holds 10^4 (the 万 divisor), MILLIONS holds 10^6 (the lower bound for unit
     * conversion) and BILLION holds 10^8 (the 亿 divisor).
     */
    private static final Double MILLION = 10000.00;
    private static final Double MILLIONS = 1000000.00;
    private static final Double BILLION = 100000000.00;
    private static final String MILLION_UNIT = "万"; // 万为单位
    private static final String BILLION_UNIT = "亿"; // 亿 为单位

    public static String amountConversion(double amount){
        String result = String.valueOf(amount);
        double value = 0.00;
        double tempValue = 0.00;
        double remainder = 0.00;

        // Amounts above 10^6 and below 10^8 are shown in 万. For 12,345,678 the quotient is
        // 1234.5678 with remainder 5678; since that remainder is at least 5000, it rounds half-up
        // to "1234.57万". A remainder below 5000 truncates instead.
        if(amount > MILLIONS && amount < BILLION) {
            tempValue = amount / MILLION;
            remainder = amount % MILLION;
            if (remainder < (MILLION/2)) {
                value = formatNumber(tempValue, 2, false);
            } else {
                value = formatNumber(tempValue, 2, true);
            }

            // Rounding can reach 10000万: 99,999,999 gives 9999.9999, which rounds up to 10000.0
            // and is shown as "1.00亿" instead.
            if (value == MILLION) {
                result = zeroFill(value / MILLION) + BILLION_UNIT;
            } else {
                result = zeroFill(value) + MILLION_UNIT;
            }
        } else if (amount >= BILLION) {
            tempValue = amount / BILLION;
            // The same remainder test, against half of 10^8, picks the rounding mode; 250,000,000
            // gives "2.50亿".
            remainder = amount % BILLION;
            if (remainder < (BILLION/2)) {
                value = formatNumber(tempValue, 2, false);
            } else {
                value = formatNumber(tempValue, 2, true);
            }
            result = zeroFill(value) + BILLION_UNIT;
        } else {
            // Amounts up to and including 10^6, and all negatives, keep their digits: 1000000
            // gives "1000000.00".
            result = zeroFill(amount);
        }

        return result;
    }

    public static Double formatNumber(double number, int decimal, boolean rounding) {
        // new BigDecimal(double) takes the exact binary value, so 2.675, stored just below that,
        // rounds half-up to 2.67.
        BigDecimal bigDecimal = new BigDecimal(number);
        if (rounding) {
            return bigDecimal.setScale(decimal, RoundingMode.HALF_UP).doubleValue();
        } else {
            return bigDecimal.setScale(decimal, RoundingMode.DOWN).doubleValue();
        }
    }
    public static String formatNumberToStr(double number, int decimal, boolean rounding) {
        // toPlainString keeps trailing zeros and avoids exponent form, so 1.5 with two decimals
        // gives "1.50".
        BigDecimal bigDecimal = new BigDecimal(number);
        if (rounding) {
            return bigDecimal.setScale(decimal, RoundingMode.HALF_UP).toPlainString();
        } else {
            return bigDecimal.setScale(decimal, RoundingMode.DOWN).toPlainString();
        }
    }
    public static String zeroFill(double number) {
        // Pads to at least two decimals but never trims. 3.0 gives "3.00" and 3.14159 stays as is.
        // 1.0E7 stays "1.0E7" because its text after the dot is already three characters.
        String value = String.valueOf(number);
        if (value.indexOf(".") < 0) {
            value += ".00";
        } else {
            String decimalValue = value.substring(value.indexOf(".") + 1);
            if(decimalValue.length() < 2) {
                value += "0";
            }
        }
        return value;
    }


    public static   void main( String[] args)   {


        // Traced: no scaling, three decimals padded and cut half-even, so it prints "1234.174".
        System.out.println(   formatDecimal("1234.1742222",0,true,3));

    }


/**
 * 处理小数位
 * @param data 数据
 * @param scaleLen 原始数据,除的倍数的位数
 * @param isFillZero true补全小数位, false最多保留4位小数
 * @param decimalSize 小数位数,为0时最多保留4位小数
 */
public static String formatDecimal(String data, int scaleLen, boolean isFillZero, int decimalSize) {
    String ret=data;
    try {
        // Null or non-numeric data is returned unchanged, as is data for which any step throws.
        if (data!=null&&isNumeric(data)) {
            BigDecimal bd = new BigDecimal(data);
            BigDecimal base=new BigDecimal(Math.pow(10,scaleLen));
            if (scaleLen>0) {
                // The raw value is divided by 10^scaleLen and kept at scaleLen decimals with
                // half-up rounding: "123456" with scaleLen 2 becomes 1234.56.
                bd = bd.divide(base, scaleLen, BigDecimal.ROUND_HALF_UP);
            }
            String sFormat="";
            int size=0;
            if (decimalSize==0&&scaleLen==0) {
                size=2;
            }
            // Only isFillZero with decimalSize above 0 pads to a fixed width, so the value above
            // prints "1234.560" with decimalSize 3. Every other case keeps at most four decimals
            // without trailing zeros, cut half-even.
            if (isFillZero) {
                if (decimalSize>0) {
                    size= decimalSize;
                    sFormat= "######0." + String.join("", Collections.nCopies(size, "0"));
                } else {
                    size=scaleLen;
                    sFormat= "######0.####";
                }
            } else {
                sFormat= "######0.####";
            }
            DecimalFormat nd = new DecimalFormat(sFormat);//格式化
            ret= nd.format(bd);
        }
    } catch (Exception e) {
        System.out.println(data);
        e.printStackTrace();
    }
    return ret;
}

    /**
     * 比较时间，s1 比s2 大，返回true,否则返回false
     */
    public static boolean compTime(String s1, String s2) {

        try {
            // Times are H:M:S. Returns true only when s1 is strictly later; equal times give
            // false, and so does text without ":", without all three parts or with a part that
            // is no number.
            if (s1.indexOf(":")<0||s2.indexOf(":")<0) {
                System.out.println("格式不正确");
                return false;
            }
            String[] array1 = s1.split(":");
            // For example, "9:30:05" totals 32400 + 1800 + 5 = 34205 seconds; parts beyond the
            // third are ignored.
            int total1 = Integer.valueOf(array1[0]) * 3600 + Integer.valueOf(array1[1]) * 60 + Integer.valueOf(array1[2]);

            String[] array2 = s2.split(":");
            int total2 = Integer.valueOf(array2[0]) * 3600 + Integer.valueOf(array2[1]) * 60 + Integer.valueOf(array2[2]);

            return ((total1 - total2) > 0);

        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e ) {
            return false;
        }
    }



    public static String getFormatedDate(String str, String origFormat) {
        String ret = "";
        SimpleDateFormat df=null;
        // Null or empty input returns "", and a blank origFormat falls back to the 17-digit
        // yyyyMMddHHmmssSSS layout.
        if ((str != null) && (str.length() > 0)) {
            if ((origFormat != null) && (origFormat.length() > 0)) {
                df = new SimpleDateFormat(origFormat);
            } else {
                df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            }
            SimpleDateFormat normaldf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {

                ret = normaldf.format(df.parse(str + "")).toString();

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * The yyyyMMdd of an OrigTime for a file's directory and name: a STEP time
     * "yyyyMMdd-HH:mm:ss.SSS" (a '-' and no space) is cut at its first '-', as FileSingleEntityHandler
     * does; "yyyy-MM-dd HH:mm:ss" is parsed.
     */
    public static String getOrigDate(String origTime) {
        // A null time skips the split and reaches getFormatedDate2, which returns "".
        return origTime != null && !origTime.contains(" ") && origTime.contains("-") ? origTime.split("-")[0]
                : getFormatedDate2(origTime, "yyyy-MM-dd HH:mm:ss", "yyyyMMdd");
    }

    public static String getFormatedDate2(String str, String origFormat, String formatTime) {
        String ret = "";
        SimpleDateFormat df=null;
        if ((str != null) && (str.length() > 0)) {
            if ((origFormat != null) && (origFormat.length() > 0)) {
                df = new SimpleDateFormat(origFormat);
            } else {
                //按长度和分隔符推断原始格式
                if ((str.length()==15)&&(str.contains("-"))) {
                    // With no origFormat the layout is guessed. With '-', 15 characters mean a
                    // two-digit hour and 14 a one-digit hour; 17 with ':', or 21 with ':' and '.',
                    // are the STEP forms. Any other case with '-' falls back to the 17-digit
                    // compact layout.
                    df = new SimpleDateFormat("yyyyMMdd-HHmmss");
                } else if ((str.length()==14)&&(str.contains("-"))) {
                    df = new SimpleDateFormat("yyyyMMdd-Hmmss");
                } else if ((str.length()==17)&&(str.contains("-"))&&(str.contains(":"))) {
                    df = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
                } else if ((str.length()==21)&&(str.contains("-"))&&(str.contains("."))&&(str.contains(":"))) {
                    df = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
                } else if (!str.contains("-")) {

                    if (str.length() == 13) {
                        // Without '-', 13 characters assume a one-digit hour, 14 a two-digit hour,
                        // and any other length includes milliseconds.
                        df = new SimpleDateFormat("yyyyMMddHmmss");
                    } else if (str.length() == 14) {
                        df = new SimpleDateFormat("yyyyMMddHHmmss");
                    } else {
                        df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                    }
                } else {
                    df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                }

            }
            SimpleDateFormat normaldf = new SimpleDateFormat(formatTime);
            try {
                // DateFormat.parse(String) need not consume the whole text, so characters after
                // the pattern are ignored; a failure leaves the result empty.
                Date parse = df.parse(str);
                ret = normaldf.format(parse);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    // 正则表达式
    public static boolean isNumeric(String str) {
         String bigStr;
        try{
            // Parsing through BigDecimal first rejects text it cannot read, including null and
            // surrounding spaces, via the catch. "1e3" parses but prints as "1E+3", which the
            // pattern then rejects, while "1.50" passes.
            bigStr = new BigDecimal(str).toString();
        }catch(Exception e){
             return false;//异常 说明包含非数字。
        }

        Matcher isNum = pattern.matcher(bigStr); // matcher是全匹配
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

    /**
     * 是否开始新的一天
     */
    public static boolean isNewDay(long oldTime) {
        return false;
    }



    /**
     * 使用java正则表达式去掉多余的.与0
     */
    public  static  String subZeroAndDot(String s){
        // Trims only when a dot sits after the first character: "12.500" gives "12.5" and "12.000"
        // gives "12", while ".50" and "100" are left as they are.
        if(s.indexOf(".") > 0){
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }


}
