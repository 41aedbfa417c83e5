/*
 * Builds a multipart/form-data request body in memory. Each add call appends a boundary line, the
 * part headers, a blank line, the content and a CRLF to one growing buffer. getBody copies that
 * buffer and adds the closing boundary, so all parts must be added before getBody is called.
 * getContentType must be sent with the body, since both use the same random boundary.
 */
package com.evralix.qianghongbao.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * A multipart/form-data body built in memory: text parts (UTF-8) and binary file parts.
 */
public class MultipartEntity {

    private static final String CRLF = "\r\n";
    private static final char[] BOUNDARY_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final String mBoundary;
    private final ByteArrayOutputStream mOutputStream = new ByteArrayOutputStream();

    /**
     * The boundary is "----" plus 30 random characters, fixed for the instance so getContentType
     * and the body agree.
     */
    public MultipartEntity() {
        StringBuilder sb = new StringBuilder("----");
        Random random = new Random();
        for (int i = 0; i < 30; i++) {
            sb.append(BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)]);
        }
        mBoundary = sb.toString();
    }

    /** Adds a text field. A null value is sent as "". */
    public void addStringPart(String paramName, String value) {
        try {
            writeBoundary();
            write("Content-Disposition: form-data; name=\"" + paramName + "\"" + CRLF);
            write("Content-Type: text/plain; charset=UTF-8" + CRLF);
            write(CRLF);
            // Text is written as UTF-8, matching the charset header written above.
            write(value == null ? "" : value);
            write(CRLF);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Adds a file field holding the bytes, with the part name as its file name. */
    public void addBinaryPart(String paramName, byte[] rawData) {
        try {
            writeBoundary();
            // The filename is the part name with .jpg appended, whatever the bytes are; e.g. part
            // name avatar gives avatar.jpg.
            write("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + paramName + ".jpg\"" + CRLF);
            write("Content-Type: application/octet-stream" + CRLF);
            write("Content-Transfer-Encoding: binary" + CRLF);
            write(CRLF);
            // null data produces an empty file part rather than an error.
            if (rawData != null) {
                mOutputStream.write(rawData);
            }
            write(CRLF);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    /** The whole body, closed by the final boundary. */
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The buffer is copied rather than consumed, so getBody can be called again and parts
            // added later appear in later bodies.
            mOutputStream.writeTo(out);
            out.write(("--" + mBoundary + "--" + CRLF).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private void writeBoundary() throws IOException {
        write("--" + mBoundary + CRLF);
    }

    /**
     * Every header and text piece goes through here as UTF-8 bytes.
     */
    private void write(String str) throws UnsupportedEncodingException, IOException {
        mOutputStream.write(str.getBytes("UTF-8"));
    }
}
