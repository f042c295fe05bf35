/*
 * Buffers CSV lines for snapshot or tick entities and appends them to one file when run. add
 * encodes each entity as a GBK line ending in CRLF and puts it on a queue bounded at 1000 entries.
 * run drains the whole queue and rewrites the header when the file predates the application start
 * or is empty, then appends the drained lines. Callers set isUsed, and every run resets it.
 */
package com.rennetra.bfcodec.entity;

import com.rennetra.bfcodec.filter.Filter;
import com.rennetra.bfcodec.util.Cache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class Task implements Runnable {
	private final String filepath;
	/**
	 * With 1000 lines waiting, put in add blocks until a run drains the queue.
	 */
	private BlockingQueue<ByteBuffer> queue = new ArrayBlockingQueue<>(1000);
	private boolean isUsed = false;

	private long appStartTime = (Long) Cache.getCache("startTime");
	private Filter filter = new Filter();
	private String headerKey;
	private String csvtitle;
	private String threadName;
	private CodecConfig config;
	private long time;

	public void add(BaseSnapEntity entity)
			throws InterruptedException, UnsupportedEncodingException {
		String content = "";
		// Anything that is not a SnapTickEntity is cast to SnapShotEntity, so any other subtype
		// throws ClassCastException.
		if (entity instanceof SnapTickEntity) {
			content += ((SnapTickEntity) entity).toCSVString();
		} else {
			content += ((SnapShotEntity) entity).toCSVString(false);
		}
		content += "\r\n";
		final byte[] bytes = content.getBytes("GBK");

		queue.put(ByteBuffer.wrap(bytes));
	}

	public long getTime() {
		return time;
	}

	/**
	 * @param time the time to set
	 */
	public void setTime(long time) {
		this.time = time;
	}

	public Task(BaseSnapEntity entity, String filepath, CodecConfig config,long time) {
		this.filepath = filepath;
		// The header lookup key has the form marketPrefix_dataLevel_mtype_t. The thread name
		// appends the security ID to this key.
		this.headerKey = entity.getMarketPrefix() + "_" + entity.getDataLevel()
				+ "_" + entity.getMtype() + "_t";
		this.csvtitle = (String) Cache.getCache(headerKey);
		this.threadName = headerKey + entity.getSecurityID();
		this.config = config;
		this.time=time;
	}

	public int size() {
		return queue.size();
	}

	public boolean isUsed() {
		return isUsed;
	}

	public void setUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}

	private List<ByteBuffer> list = new ArrayList<>();

	@Override
	public void run() {
		Thread.currentThread().setName(this.threadName);
		BufferedWriter writer = null;
		RandomAccessFile raf = null;
		FileChannel fc = null;
		StringBuilder title = new StringBuilder();
		try {
			// drainTo takes only what is queued at this moment, so lines added during the write
			// wait for the next run.
			queue.drainTo(list);
			if (list.size() == 0) {
				return;
			}
			File file = new File(filepath);
			raf = new RandomAccessFile(file, "rw");
			fc = raf.getChannel();
			// 判断是否是新的文件，否则追加 AppStartTime>文件上次修改时间
			if (appStartTime > file.lastModified() || raf.length() == 0) {
				raf.setLength(0);
				fc.write(ByteBuffer.wrap((csvtitle + "\r\n").getBytes("GBK")));
			}

			// The channel shares this file position, so seeking to the end makes the channel
			// writes append after the header or the old content.
			raf.seek(raf.length());
			writeFileByBuffer(list, fc);

		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			if (fc != null) {
				try {
					fc.force(true);
					fc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			list.clear();

			// Runs even after the early return on an empty queue, so isUsed returns to false
			// whether or not anything was written.
			isUsed = false;
		}

	}

	private void writeFileByBuffer(List<ByteBuffer> list, FileChannel fc)
			throws IOException {
		for (ByteBuffer buffer : list) {
			fc.write(buffer);
		}
		return;
	}
}
