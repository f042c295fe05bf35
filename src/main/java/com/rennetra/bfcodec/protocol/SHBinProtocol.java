/*
 * Builds and frames messages for the SH binary protocol: a 24-byte head (4-byte type, 8-byte time,
 * 8-byte sequence, 4-byte body length), a body, and a 4-byte checksum tail. The logon, heartbeat
 * and logout builders each rewind the buffer, write a full message, append the checksum and flip
 * the buffer for sending. All three share one sequence counter, so numbers rise across message
 * kinds, starting at 1.
 */
package com.rennetra.bfcodec.protocol;

import com.rennetra.bfcodec.util.ByteUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class SHBinProtocol implements IProtocol {

    public static final String MSG_TYPE_LOGON = "S001";
    public static final String MSG_TYPE_LOGOUT = "S002";
    public static final String MSG_TYPE_HEARTBEAT = "S003";

    private static final int TYPE_LENGTH = 4;
    private static final int BODY_LENGTH_LOGON = 74;
    private static final int BODY_LENGTH_HEARTBEAT = 0;
    private static final int BODY_LENGTH_LOGOUT = 0;

    private static final int MESSAGE_LENGTH_HEAD = 24;
    private static final int MESSAGE_LENGTH_TAIL = 4;

    private long sequence = 0;

    @Override
    public int getLength(ByteBuffer buf) throws IOException {
        int bufPos=buf.position();
        buf.position(bufPos+20);
        // The body length is the int at offset 20 of the head; a heartbeat with body length 0
        // gives 24+0+4 = 28, and a logon gives 24+74+4 = 102.
        int length = MESSAGE_LENGTH_HEAD + buf.getInt() + MESSAGE_LENGTH_TAIL;
        if(length >= 0 && length <= buf.capacity()){
            buf.position(bufPos);
            return length;
        }else{
            throw new IOException("SHBinaryProtocol Length error:"+length);
        }

    }

    @Override
    public int getHeadLength() {
        return MESSAGE_LENGTH_HEAD;
    }

    @Override
    public void createLogonMessage(ByteBuffer byteBuffer) {
        setHead(byteBuffer);
        ByteUtils.putString(byteBuffer, MSG_TYPE_LOGON, TYPE_LENGTH);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        // The time is written as a decimal number yyyyMMddHHmmss multiplied by 1000, so the
        // millisecond digits are always zero.
        byteBuffer.putLong(Long.valueOf(df.format(new java.util.Date()))  * 1000); // 秒后补三位毫秒
        byteBuffer.putLong(sequence += 1);
        byteBuffer.putInt(BODY_LENGTH_LOGON);
        // Body fields total 32+32+2+8 = 74 bytes, matching BODY_LENGTH_LOGON.
        ByteUtils.putString(byteBuffer, "LddsCodec", 32);
        ByteUtils.putString(byteBuffer, "VDE", 32);
        byteBuffer.putShort((short) 10);
        ByteUtils.putString(byteBuffer, "1.00", 8);
        // The checksum covers every byte written so far, so it must come after the body and before
        // flip.
        byteBuffer.putInt(createCheckSum(byteBuffer, 0, byteBuffer.position()));
        byteBuffer.flip();
    }

    @Override
    public void createHeartbeatMessage(ByteBuffer byteBuffer) {
        setHead(byteBuffer);
        ByteUtils.putString(byteBuffer, MSG_TYPE_HEARTBEAT, TYPE_LENGTH);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        byteBuffer.putLong(Long.valueOf(df.format(new java.util.Date()))  * 1000); // 秒后补三位毫秒
        byteBuffer.putLong(sequence += 1);
        byteBuffer.putInt(BODY_LENGTH_HEARTBEAT);
        byteBuffer.putInt(createCheckSum(byteBuffer, 0, byteBuffer.position()));
        byteBuffer.flip();
    }

    @Override
    public void createLogoutMessage(ByteBuffer byteBuffer) {
        setHead(byteBuffer);
        byteBuffer.position(0);
        ByteUtils.putString(byteBuffer, MSG_TYPE_LOGOUT, TYPE_LENGTH);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        byteBuffer.putLong(Long.valueOf(df.format(new java.util.Date()))  * 1000); // 秒后补三位毫秒
        byteBuffer.putLong(sequence += 1);
        byteBuffer.putInt(BODY_LENGTH_LOGOUT);
        byteBuffer.putInt(createCheckSum(byteBuffer, 0, byteBuffer.position()));
        byteBuffer.flip();
    }

    @Override
    public Map<Integer, String> getHead(ByteBuffer byteBuffer) {
        return null;
    }

    @Override
    public Map<Integer, String> getBody(ByteBuffer byteBuffer) {
        return null;
    }

    private void setHead(ByteBuffer buf) {
        buf.position(0);
    }

    private int createCheckSum(ByteBuffer byteBuffer, int start, int end) {
        // The sum wraps modulo 256 in a byte and is then made unsigned: bytes 200 and 100 sum to
        // 300, wrap to 44, and give 44; a single byte 0x80 reads as -128 and becomes 128.
        byte check = 0;
        for (int i = start; i < end; i++) {
            check += byteBuffer.get(i);
        }
        int unsignedCheck = check >= 0 ? check : check + 256;
        return unsignedCheck;
    }

}
