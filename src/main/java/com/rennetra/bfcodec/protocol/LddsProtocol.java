/*
 * Frames and parses the LDDS binary header: a 40-byte head of ten ints that starts with a fixed
 * marker and the total message length. getLength validates a frame before it is read, and getBody
 * turns the head into a tag map that locates the body. The logon, heartbeat and logout builders
 * write nothing and only flip the buffer.
 */
package com.rennetra.bfcodec.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

public class LddsProtocol implements IProtocol {
    public static final int HEADLENGTH           = 40;
    public static final int MESSAGE_TYPE_TRANSFER= 100000; //数据转发协议
    public static final int MESSAGE_TYPE_AUTH= 100001; //认证协议
    public static final int MESSAGE_TYPE_SUBSCRIBE  = 100002; //客户端订阅信息
    public static final int MESSAGE_TYPE_HEARTBEAT  = 100003;
    public static final int MESSAGE_TYPE_STATUS     = 100004;
    public static final int MESSAGE_TYPE_EXIT     = 100005;
    public static final int MESSAGE_TYPE_REBUILD = 1201; // 重建协议
    public static final int MESSAGE_TYPE_FILE = 2001; // 文件数据
    public static final int MESSAGE_TYPE_FILELIST = 12001; // 文件列表
    public static final int BeginInteger = 312403;
    @Override
    public int getLength(ByteBuffer buf) throws IOException {
        // Reads from the current position, which is restored only when the length is accepted.
        int pos=buf.position();
        int begin=buf.getInt();
        if(begin!=BeginInteger){
            throw new IOException("Not LDDS Protocol:"+begin);
        }
        int length=buf.getInt();
        // The length covers the head itself, so it must be at least 40 and must fit in the buffer;
        // on either exception the position stays advanced past the ints already read.
        if(length>=HEADLENGTH && length <= buf.capacity()){
            buf.position(pos);
            return length;
        }else{
            throw new IOException("LDDS Protocol Length error:"+length);
        }
    }

    @Override
    public int getHeadLength() {
        return HEADLENGTH;
    }

    @Override
    public void createLogonMessage(ByteBuffer byteBuffer) {
        // Only flips the buffer, so whatever was already written becomes readable from position 0.
        byteBuffer.flip();
    }

    @Override
    public void createHeartbeatMessage(ByteBuffer byteBuffer) {
        byteBuffer.flip();
    }

    @Override
    public void createLogoutMessage(ByteBuffer byteBuffer) {
        byteBuffer.flip();
    }

    @Override
    public Map<Integer, String> getHead(ByteBuffer byteBuffer) {
        return null;
    }

    @Override
    public Map<Integer, String> getBody(ByteBuffer byteBuffer) {
        // Reads all ten head ints, which is exactly 40 bytes. Tag 95 holds the body size and tag
        // 96 the offset where the body begins; e.g. total length 140 read from position 0 gives
        // 95="100" and 96="40".
        LinkedHashMap<Integer,String> tag=new LinkedHashMap<Integer, String>();
        tag.put(8,String.valueOf(byteBuffer.getInt()));
        int length=byteBuffer.getInt();
        tag.put(9,String.valueOf(length));
        tag.put(10142,String.valueOf(byteBuffer.getInt()));
        tag.put(35,String.valueOf(byteBuffer.getInt()));
        tag.put(10172,String.valueOf(byteBuffer.getInt()));
        byteBuffer.getInt();
        byteBuffer.getInt();
        byteBuffer.getInt();
        byteBuffer.getInt();
        byteBuffer.getInt();
        tag.put(95,String.valueOf(length-HEADLENGTH));
        tag.put(96,String.valueOf(byteBuffer.position()));
        return tag;
    }
}
