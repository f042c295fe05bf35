/*
 * Writes text and bytes to disk: GBK-encoded text is appended or overwritten, binary data is
 * appended with its starting offset returned, and binary data overwrites a file with its previous
 * size returned. Failures are printed and swallowed; only the two binary writers report them,
 * through a return of -1.
 */
package com.rennetra.bfcodec.util;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;

public class FileUtils {
    /**
     * Walks the hex text two characters at a time, so an odd length throws
     * StringIndexOutOfBoundsException on the last pair. The returned string equals the input.
     * Printing puts a space after each pair and a line break after every 16th pair, when i + 2 is
     * a multiple of 32.
     */
    private    static String printHexString(String strbin, boolean isPrint) {
        StringBuffer ss =new StringBuffer();
        int total = strbin.length();
        for (int i = 0; i < total; i += 2) {
            if (((i + 2) % 32 == 0) && i != 0) {
                ss.append(strbin.substring(i, i + 2));
                if (isPrint)
                    System.out.println(strbin.substring(i, i + 2));
            } else {
                ss.append(strbin.substring(i, i + 2));
                if (isPrint)
                    System.out.print(strbin.substring(i, i + 2) + " ");
            }
        }
        if (isPrint)
            System.out.println();
        return ss.toString();
    }


    /**
     * 写入到文件
     */
    public static void appendFile(String fileName, String content) {
        // FileOutputStream in append mode creates a missing file. The text is encoded as GBK, and
        // an IOException prints the file name and stack trace without reaching the caller.
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, true), "GBK"));

            bw.write(content);


        } catch (IOException e) {
            System.out.println(fileName);
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    // Closing flushes the writer's buffer; without it the content could stay in
                    // memory and never reach the file.
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }


    /**
     * 写入到文件
     */
    public static void appendFile(String fileName, String content, boolean ifAppend) {
        BufferedWriter bw = null;
        try {
            // With ifAppend false the file is truncated on open, so content replaces what was
            // there.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, ifAppend), "GBK"));
            bw.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }


    /**
     * 写入文件
     *
     * @param fPath   文件路径
     * @param content 文件内容
     */
    public static long writeBinFileAppend(String fPath, byte[] content) {
        RandomAccessFile raf = null;
        long pos = 0;
        try {
            File file = new File(fPath);
            // "rw" mode creates a missing file, so the first write to a new path returns offset 0.
            raf = new RandomAccessFile(file, "rw");
            // Writes at the current end and returns that starting offset, e.g. 100 for a 100-byte
            // file. If opening or writing fails the return is -1.
            pos = raf.length();
            raf.seek(pos);
            raf.write(content);

        } catch (IOException e) {
            pos = -1;
            e.printStackTrace();
        } finally {
            try {
                if (raf != null)
                    raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return pos;

    }

    public static long writeFile(String fPath, byte[] content) {
        FileOutputStream outSTr = null;   //创建输出流对象
        BufferedOutputStream Buff = null;//创建缓冲区对象
        long fileSize=0;
        try {
            File f=new File(fPath);
            // The size is read before FileOutputStream truncates the file, so the return is the
            // old length, or 0 if the file did not exist; -1 if it cannot be written.
            fileSize=f.length();
            // Opening without the append flag truncates the file to zero length before writing.
            outSTr = new FileOutputStream(f);
            Buff = new BufferedOutputStream(outSTr);
            Buff.write(content);
        } catch (FileNotFoundException e) {
            fileSize=-1;
            e.printStackTrace();
        } catch (IOException e) {
            fileSize=-1;
            e.printStackTrace();
        } finally {
            try {
                if (Buff != null) {
                    // Flushing is what pushes buffered bytes to the stream, so an error here also
                    // sets -1. Closing outSTr after Buff has already closed it has no further
                    // effect.
                    Buff.flush();//写入
                    Buff.close();//关闭资源
                }
                if (outSTr != null)
                    outSTr.close();//关闭资源
            } catch (IOException e) {
                fileSize=-1;
                e.printStackTrace();
            }
        }
        return fileSize;
    }
}
