/*
 * Writes CSV lines for one file as Task does, but batches them. add puts GBK-encoded CRLF lines on
 * an unbounded queue. run moves them into a direct buffer whose capacity comes from
 * config.getByteBuffer(). The buffer is written to the file only when a line would not fit, when
 * it is exactly full, or after end() or time() has been called. The header is rewritten as in Task
 * when the file predates the application start or is empty. length() reports the bytes still held
 * in the buffer.
 */
package com.rennetra.bfcodec.entity;

import com.rennetra.bfcodec.filter.Filter;
import com.rennetra.bfcodec.util.Cache;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskSingle implements Runnable {
	private final String filepath;
	private BlockingQueue<ByteBuffer> queue = new LinkedBlockingQueue<>();
	private boolean isUsed = false;

	private long appStartTime = (Long) Cache.getCache("startTime");
	private Filter filter = new Filter();
	private String headerKey;
	private String csvtitle;
	private String threadName;
	private CodecConfig config;
	private boolean isStop = false;
	private boolean isTime = false;
	private ByteBuffer merge ;
	private long time = 0L;

	public long getTime() {
		return time;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(long time) {
		this.time = time;
	}

	public void add(BaseSnapEntity entity)
			throws InterruptedException, UnsupportedEncodingException {
		String content = "";
		if (entity instanceof SnapTickEntity) {
			content += ((SnapTickEntity) entity).toCSVString();
		} else {
			content += ((SnapShotEntity) entity).toCSVString(false);
		}
		content += "\r\n";
		queue.put(ByteBuffer.wrap(content.getBytes("GBK")));
	}

	public TaskSingle(BaseSnapEntity entity, String filepath,
			CodecConfig config) {
		this.filepath = filepath;
		this.headerKey = entity.getMarketPrefix() + "_"
				+ entity.getDataLevel() + "_"
				+ entity.getMtype() + "_t";
		this.csvtitle = (String) Cache.getCache(headerKey);
		this.threadName = headerKey + entity.getSecurityID();
		this.config = config;
		// Allocated once and kept across runs, so bytes that have not been flushed carry over from
		// one run to the next.
		this.merge = ByteBuffer.allocateDirect(config.getByteBuffer());
	}

	public int size() {
		return queue.size();
	}

	public int length() {
		return merge.position();
	}

	/**
	 * @return the isUsed
	 */
	public boolean isUsed() {
		return isUsed;
	}

	/**
	 * @param isUsed
	 *            the isUsed to set
	 */
	public void setUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}

	private List<ByteBuffer> list = new ArrayList<>();

	@Override
	public void run() {
		Thread.currentThread().setName(this.threadName);
		RandomAccessFile raf = null;
		FileChannel fc = null;
		try {
			// Nothing to do only when both the queue and merge are empty.
			if (queue.size() == 0 && merge.position() == 0) {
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

			// The channel shares this position, so every flush lands at the end of the file.
			raf.seek(raf.length());
			 writeFileByBuffer(queue, fc);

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
			isUsed = false;
		}

	}

	public void end() {
		this.isStop = true;
	}
	
	public void time() {
		this.isTime = true;
	}

	private void writeFileByBuffer(BlockingQueue<ByteBuffer> queue,
			FileChannel fc) throws IOException {
		while (!queue.isEmpty()) {
			ByteBuffer bf = queue.poll();
			// Uses the whole line length, because wrapped buffers start at position 0. For
			// example, with capacity 100 holding 90 bytes, a 20-byte line first flushes the 90
			// bytes and then starts the buffer with its own 20. A single line longer than the
			// capacity still overflows put.
			if (bf.limit() > merge.remaining()) { // 如果剩余长度不够，则将其写入，并清空
				merge.flip();
				fc.write(merge);
				merge.clear();
			}
			merge.put(bf);
		}

		// isTime is cleared after one flush, but isStop stays set, so after end() every later run
		// flushes whatever it has buffered.
		if (merge.position() == merge.capacity() || this.isStop || this.isTime) {
			merge.flip();
			fc.write(merge);
			merge.clear();
			this.isTime = false;
		}
		return;
	}
}
