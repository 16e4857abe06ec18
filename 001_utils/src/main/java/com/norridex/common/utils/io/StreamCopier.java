package com.norridex.common.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 버퍼를 이용한 스트림의 복사를 위한 yizns
 */
public class StreamCopier
{
    /**
     * 입력스트림을 출력스트림으로 복사한다.
     * <p>
     * (8 kbyte의 Buffer를 이용함)
     *
     * @param in  java..io.InputStream
     * @param out java.io.OutputStream
     * @throws IOException
     */
    public static void copy(InputStream in, OutputStream out) throws IOException
    {
        copy(in, out, 8 * 1024);
    }

    /**
     * 입력스트림을 출력스트림으로 복사한다.
     * 
     * @param in java..io.InputStream
     * @param out java.io.OutputStream
     * @param bufsize 버퍼 크기
     * @throws IOException
     */
    public static void copy(InputStream in, OutputStream out, int bufsize) throws IOException
    {
        byte[] data = new byte[bufsize];

        int n;

        while (true)
        {
            // Only the first n bytes of data are valid; a short read is written as it is.
            n = in.read(data);
            if (n == -1) break;
            out.write(data, 0, n);
        }
        // Flushes but closes neither stream; the caller owns both.
        out.flush();
    }

    /**
     * 입력스트림을 출력스트림으로 복사한다.
     * 출력 스트림이 없을경우 자동적으로 생성해준다.
     *
     * @throws IOException
     */
    public static OutputStream copySecure(InputStream in, OutputStream out) throws IOException
    {
        // A null input returns null and creates no output.
        if (in == null) { return null; }

        if (out == null)
        {
            // With no output given, the bytes are collected in memory and returned.
            out = new ByteArrayOutputStream();
        }

        copy(in, out);

        return out;
    }
}
