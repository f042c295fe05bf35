/*
 * Streams a file through the protocol decoder and dispatches each message to the parser. open must
 * run first: it opens the file at the configured uri, records its size and loads the codec config.
 * run then reads 128 KB chunks into a 2 MB work buffer and cuts out whole messages using the
 * protocol's length. It decodes each message into a tag map and filters it by time window and
 * category. It stops at end of file, at the end time, on an oversized buffer or on any error. Each
 * of these stop paths calls end, which closes the stream and lets the file handlers finish.
 */
package com.rennetra.bfcodec.client;

import com.rennetra.bfcodec.entity.CodecConfig;
import com.rennetra.bfcodec.filter.Filter;
import com.rennetra.bfcodec.parse.IMsgParse;
import com.rennetra.bfcodec.protocol.IProtocol;
import com.rennetra.bfcodec.service.FileCategorySingleEntityHandler;
import com.rennetra.bfcodec.service.FileDataEntityPoolHandler;
import com.rennetra.bfcodec.service.FileEntityPoolHandler;
import com.rennetra.bfcodec.service.FileMultipleEntityHandler;
import com.rennetra.bfcodec.service.FileSingleEntityHandler;
import com.rennetra.bfcodec.service.IEntityHandler;
import com.rennetra.bfcodec.util.Cache;
import com.rennetra.bfcodec.util.ConfigUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 读取文件的协议通道，将读取到的内容分发到协议中解析消息，并通过消息接收器回调到Service中
 */
public class FileClient extends VssClient {

	protected BufferedInputStream in = null;

	private byte[] buf = new byte[128 * 1024]; // 每次从文件读取的数据长度

	/**
	 * Holds the bytes of an unfinished message carried over from the previous chunk, plus the next
	 * chunk. A message longer than this buffer stops the client.
	 */
	private ByteBuffer readBuf = ByteBuffer.allocate(2 * 1024 * 1024);

	private Map<Integer, String> tag = null;

	/**
	 * startTime must already be cached as a Long before construction. Casting a missing entry to
	 * long throws NullPointerException.
	 */
	private long appStartTime = (long) Cache.getCache("startTime");

	private final long print_interval = 1 * 60 * 1000; // 打印间隔(1分钟)

	private Filter filter = new Filter();

	private CodecConfig codecConfig;

	int num = 0;

	private long fileSize = 0;

	public FileClient(IProtocol protocol, IMsgParse parse) {
		super(protocol, parse);
	}

	@Override
	public boolean open() {
		try {
			// On IOException the client reports failure without calling super.open.
			File f = new File(uri);
			in = new BufferedInputStream(new FileInputStream(f.getPath()));
			fileSize = new File(f.getPath()).length();
			JSONObject jsonObject = getJsonConfig();
			codecConfig = ConfigUtils.parseJsonConfig(jsonObject);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return false;
		}
		return super.open();
	}

	@Override
	public void run() {
		super.run();
		long total = 0;
		long printCount = 0;
		while (isRunning) {
			try {
				int len = in.read(buf);
				total += len;
				if (len <= 0) {
					isRunning = false;
					end();
					return;
				} else if (readBuf.position() + len < readBuf.capacity()) {
					// Setting the limit to leftover plus new bytes, writing, then rewinding to 0
					// makes remaining() cover exactly the unparsed data.
					readBuf.limit(readBuf.position() + len);
					readBuf.put(buf, 0, len);
					readBuf.position(0);
					int msgLen = 0;
					try {
						// 解析消息体,并把消息分派给解析器
						while ((readBuf.remaining() > protocol.getHeadLength())
								&& (readBuf.remaining() >= (msgLen = protocol.getLength(readBuf)))) {
							int lmt = readBuf.limit();
							int pos = readBuf.position() + msgLen;
							// Narrowing the limit confines getBody and parse to this one message.
							// Restoring the limit and jumping to pos afterwards starts the next
							// message correctly, however far parse moved.
							readBuf.limit(pos);
							if (parse != null) {
								tag = protocol.getBody(readBuf);
								// Counts whole minutes since startup. For example, the first
								// message at minute 0 logs and printCount becomes 1; the next log
								// happens only once a full minute has passed. total counts bytes
								// read, so the percentage shows read progress.
								long interval = ((System.currentTimeMillis() - appStartTime) / print_interval);
								if (interval >= printCount) {
									printCount += 1;
									if (tag != null) {
										logger.info("fileLenth:" + total + "    " + tag + "已解码："
												+ new BigDecimal((double) total / fileSize * 100)
														.setScale(2, RoundingMode.HALF_UP)
												+ "%");
									} else {
										logger.info("fileLenth:" + total + "已解码："
												+ new BigDecimal((double) total / fileSize * 100)
														.setScale(2, RoundingMode.HALF_UP)
												+ "%");
									}
								}
								// Messages that decode to no tag map skip both the time and
								// category filters.
								if (Objects.isNull(tag)) {
									parse.parse(tag, readBuf);
								} else {
									//判断解码终点
									String time = tag.get(52);
									// Past the end time, reading stops and neither this message nor
									// a later one in this buffer is dispatched. Messages without a
									// time (LDDS) skip the time checks.
									if (time != null && !filter.filterStepEndTime(time, codecConfig)) {
										isRunning = false;
									}
									//以起始时点为解码起点
									if (isRunning && codecConfig.getCategoryList().contains(tag.get(10142)) && (time == null || filter.filterStepStartTime(time, codecConfig))) {
										parse.parse(tag, readBuf);
									}
								}
							}
							readBuf.limit(lmt);
							readBuf.position(pos);
						}
						if (!isRunning) {
							logger.error("=================== parse file finished ===================");
							logger.info(tag);
							end();
							return;
						}
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
						isRunning = false;
						end();
						return;
					}
					// Moves the unparsed tail to the front so the next chunk completes it.
					readBuf.compact();
					// A short read is taken as the end of the file.
					if (len < buf.length) {
						isRunning = false;
						logger.info("read file end");
						end();
						return;
					}
				} else {
					logger.warn("capacity not enough" + readBuf.position() + len);
					isRunning = false;
					end();
					return;
				}
				Thread.sleep(1);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				logger.error("=================== parse file finished ===================");
				logger.info("read total len=" + total);
				isRunning = false;
				end();
			}
		}
		end();
	}

	/**
	 * 处理文件数据完毕后的结束操作
	 * The client ends only after every file handler has written all it was given; a client with
	 * no file handler (only the cache) keeps running. The file is closed here.
	 */
	public void end() {
		try {
			in.close();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		boolean ended = false;
		for (IEntityHandler iEntityHandler : parse.getHandler()) {
			if ((iEntityHandler instanceof FileMultipleEntityHandler)
					|| (iEntityHandler instanceof FileSingleEntityHandler)
					|| (iEntityHandler instanceof FileCategorySingleEntityHandler)
					|| (iEntityHandler instanceof FileEntityPoolHandler)
					|| (iEntityHandler instanceof FileDataEntityPoolHandler)) {
				try {
					ended = iEntityHandler.end();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		setEnd(isEnd || ended);
	}

}
