/*
 * Holds numeric message-type codes, many paired with a template number, together with two helpers
 * for raw binary messages: one reads a type code from the leading bytes and one computes a
 * one-byte additive checksum.
 */
package com.rennetra.bfcodec.builder;

import java.nio.ByteBuffer;

// 补码 ch 0~127 -128~ -1

public class BinaryMsgSZ {
	
	//运行期报文类型
	public static final int LOGON = 1;        // 用户登录应答
	public static final int LOGOUT = 2;       // 用户注销
	public static final int HEARTBEAT = 3;    // 心跳

	public static final int CHANNELHEARTBT = 390095;  // 通道心跳
	public static final int CHANNELHEARTBT_TPL = 3001;
	public static final int REBUILD = 390094;         // 遗漏重播
	public static final int REBUILD_TPL = 3002;
	public static final int USERREPORT = 390093;      // 用户主动上报
	public static final int USERREPORT_TPL = 3003;
	public static final int MDCHANNELSTATISTIC = 390090;      // 行情服务器监控数据
	public static final int MDCHANNELSTATISTIC_TPL = 3004;
	
	public static final int BUSINESSREJECT = 8;
	
	public static final int FINANCIALSTATUS = 390013;	   // 系统状态
	public static final int FINANCIALSTATUS_TPL = 4001;
	public static final int MARKETSTATUS = 390019;         // 市场状态   
	public static final int MARKETSTATUS_TPL = 4003;
	public static final int NEWS = 390012;                 //新闻消息
	public static final int NEWS_TPL = 4002;

	// 集合竞价期间行情
	public static final int AUCTIONMD = 300111;   // 集合竞价实时行情
	/**
	 * Template numbers are not unique: 4101 is shared by the auction, closing-price, HONGKONG,
	 * index and statistics types, so a template alone does not identify a message type.
	 */
	public static final int AUCTIONMD_TPL = 4101; //集合竞价行情
	public static final int ENDTRPRICING = 300611;// 收盘定价行情
	public static final int ENDTRPRICING_TPL = 4101; //集合竞价行情
	// 固定收益期间行情
	public static final int MarketSnapshot = 300211; // 协商报价
	public static final int MarketSnapshot_TPL = 3201; //快照行情
	public static final int HONGKONG = 306311; // 港股通额度
	public static final int HONGKONG_TPL = 4101; //集合竞价行情

	// 指数行情
	public static final int INDEXMD = 309011;
	public static final int INDEXMD_TPL = 4101; //集合竞价行情

	// 统计指标行情
	public static final int STATISTICALINDICATORSMD = 309111;
	public static final int STATISTICALINDICATORSMD_TPL = 4101;  //集合竞价行情

	// 竞价期间即时行情
	// 债券协商交易
	public static final int PRICECOMPETITION_TICK = 300192;
	/**
	 * 4201 and, further down, 4202 are likewise shared by several tick types.
	 */
	public static final int PRICECOMPETITION_TICK_TPL = 4201;
	// 现金选择性逐笔协商交易
	public static final int TRADEBYAGGREMENT_TICK = 300592;
	public static final int TRADEBYAGGREMENT_TICK_TPL = 4201;
	//债券分销逐笔委托
	public static final int BONDCASH_TICKEXE_ORDER = 300292;
	//债券分销逐笔成交
	public static final int BONDCASH_TICKEXE_TRANSACTION = 300392;
	// 质押式报价回购交易
	public static final int REFINACING_TICK = 300792;
	public static final int REFINACING_TICK_TPL = 4201;
	//债券协商逐笔成交
	public static final int PRICECOMPETITION_TICKEXE = 300191;
	//债券分销逐笔成交
	public static final int BONDCASH_TICKEXE = 300291;
	// 现金协商交易逐笔成交
	// 现金分销逐笔成
	public static final int PRICECOMPETITION_TICKEXE_TPL = 4202;
	public static final int CASH_TICKEXE = 300391;
	//现金选择性逐笔成交量
	public static final int TRADEBYAGGREMENT_TICKEXE = 300591;
	public static final int TRADEBYAGGREMENT_TICKEXE_TPL = 4202;
	// 质押式报价回购交易逐笔成交
	public static final int REFINACING_TICKEXE = 300791;
	public static final int REFINACING_TICKEXE_TPL = 4202;
	// 质押式协商回购交易逐笔
	//逐笔成交
	public static final int REFINACING_TICKEXE_TRANSACTION = 300491;
	//逐笔委托
	public static final int REFINACING_TICKEXE_ORDER = 300492;

	public static final String DEFAULTENCODING = "UTF-8";
	
	//获取报文类型
	public int getMessageType(byte[] binData) {
		// Copies the first eight bytes and returns the first four read big-endian, ByteBuffer's
		// default order; for example, leading bytes 00 00 00 03 give 3, the HEARTBEAT value. An
		// array shorter than eight bytes throws IndexOutOfBoundsException.
		ByteBuffer bb = ByteBuffer.allocate(8);// 包长度 + 消息类型
		bb.put(binData, 0, 8);
		bb.rewind();
		int mtype = bb.getInt();
		return mtype;
	}
	
	// 消息汇总计算校验码(消息内容+ 4 = $10， 校验码 不计算在内)
	public static int generateCheckSum(byte[] binMsg) {
		int cks = 0;
		// Sums every byte except the last four as unsigned 0-255. For example, 01 02 FF followed
		// by four trailing bytes sums to 258, which is returned as 258 % 256 = 2. Arrays of four
		// bytes or fewer give 0.
		for (int i=0; i<binMsg.length - 4; i++) {
			cks += 0xFF & binMsg[i];
		}
		// The modulus is taken only once at the end, so the int sum must stay below
		// Integer.MAX_VALUE, which holds for messages up to about eight million bytes.
		return cks % 256;
	}
}
