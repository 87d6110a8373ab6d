/*
 * Builds a request in a binary WSP-style layout and exposes it as one concatenated stream with a
 * known total length. The encoded pieces (request line, header block, part count and per-part
 * headers) are built lazily by buildHeaders and cached until invalidate clears them, so setters
 * called after encoding have no effect on the output until invalidate runs. getBodyLength and
 * openBody both build first and then walk the same order: request line, header block, optional
 * body, then the part count and each part's header followed by its data. Adding the first part
 * switches the request code from 256 to 257.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Wsp 请求类.
 */
public final class WspRequest extends DataResource {

    // Wsp 内置的头编码.

    private static final int[] wspCodes = {
        // "application/"...
        0x6161, 0x6162,
        // "image/"...
        0x696A, 0x6970,
        // "multipart/"...
        0x6D61, 0x6D6D, 0x6D72,
        // "text/"...
        0x7470, 0x7478
    };

    /**
     * Parallel to wspCodes: the type at index i is sent as the code at the same index, so both
     * arrays must keep the same order and length.
     */
    private static final String[] contentTypes = {
        // "application/"...
        "application/atom+xml", "application/binary",
        // "image/"...
        "image/jpg", "image/png",
        // "multipart/"...
        "multipart/alternative", "multipart/mixed", "multipart/related",
        // "text/"...
        "text/plain", "text/xml"
    };

    /** 消息体. */
    private Body body;

    /** HTTP 请求方法. */
    private String method = "GET";

    /** 消息体的类型. */
    private String contentType;

    /** 目标 URL. */
    private String uri;

    /** 请求头. */
    private Hashtable headers;

    /** 表单或附件列表. */
    private Vector parts;

    /** 端口号. */
    private int port;

    /** Request line 的 WSP 编码. */
    private byte[] requestLine;

    /** WSP 头编码. */
    private byte[] headerBlock;

    /** WSP 项数. */
    private byte[] partCount;

    /** WSP 项头编码. */
    private byte[][] partHeaders;

    /**
     * 公开构造方法.
     *  
     * @param uri 目标 URL
     * @param port 端口号
     */
    public WspRequest(String uri, int port) {
        this(uri, port, null);
    }

    /*
     * 私有构造方法. 参数 body 被忽略，消息体总是初始化为 null.
     */
    private WspRequest(String uri, int port, Body body) {
        // Request code 256 marks a request without parts; addPart changes it to 257.
        setRequestCode(256);
        this.uri = uri;
        this.port = port;
        this.body = null;
    }

    /**
     * 添加一项到表单.
     *  
     * @param part 表单项
     */
    public final synchronized void addPart(MessagePart part) {
        // The first part switches to the multipart request code and creates the list.
        if (parts == null) {
            setRequestCode(257);
            this.parts = new Vector();
        }

        // MessagePart inherits equals, so only the very same instance counts as a duplicate.
        if (!parts.contains(part)) {
            parts.addElement(part);
        }
    }

    /**
     * 逐项设置请求头.
     * 
     * @param name 头名称
     * @param value 头取值
     */
    public final synchronized void setHeader(String name, String value) {
        // Content-Type is matched case-insensitively and kept out of the table, so it is written
        // once in its own place rather than among the other headers.
        if ("Content-Type".toLowerCase().equals(name.toLowerCase())) {
            this.contentType = value;
        } else {
            if (headers == null) {
                headers = new Hashtable();
            }

            // Other names are stored as given, so getHeader lookups are case-sensitive and a
            // repeated name replaces the earlier value.
            headers.put(name, value);
        }
    }

    /**
     * 设置 HTTP 请求方法.
     * 
     * @param method HTTP 请求方法
     */
    public final synchronized void setMethod(String method) {
        this.method = method;
    }

    /**
     * 设置消息体.
     *  
     * @param data 消息体数据
     */
    public final synchronized void setBody(byte[] data) {
        body = new ByteArrayPayload(data);
    }

    /**
     * 返回 HTTP 请求方法.
     * 
     * @return HTTP 请求方法
     */
    public final synchronized String buildHeader() {
        return method;
    }

    /**
     * 获取请求头.
     * 
     * @param name 头名称
     * @return 头取值
     */
    public final synchronized String getHeader(String name) {
        return headers == null ? null : (String) headers.get(name);
    }

    /**
     * 返回资源 URI.
     * 
     * @return 资源 URI
     */
    public final synchronized String getUri() {
        return uri;
    }

    /**
     * 编译头.
     * 
     * @throws IOException
     */
    private void buildHeaders() throws IOException {
        ByteArrayOutputStream buffer;
        DataOutputStream out;

        // 1. 表单项

        if (parts != null) {
            // The part count is a two-byte big-endian short, e.g. three parts give bytes 00 03.
            if (partCount == null) {
                buffer = new ByteArrayOutputStream(2);
                out = new DataOutputStream(buffer);
                out.writeShort(parts.size());
                out.close();
                buffer.close();
                partCount = buffer.toByteArray();
            }

            if (partHeaders == null) {
                buildPartHeaders();
            }
        }

        // 2. 编译 Content Type 和请求头

        if (headerBlock == null) {
            // Header block layout: method, then for multipart a content type and an empty content
            // ID, then the header count and pairs, then the four-byte body length.
            buffer = new ByteArrayOutputStream();
            out = new DataOutputStream(buffer);
            out.writeUTF(method);

            if (parts != null) {
                // Multipart requests carry their content type here, defaulting to
                // multipart/related, so writeHeaders below is passed null instead.
                writeContentType(out,
                    contentType != null ? contentType : "multipart/related");
                out.writeUTF("");
            }

            writeHeaders(out, headers, parts == null ? contentType : null);

            // A missing body is written as length zero.
            out.writeInt(body != null ? body.getLength() : 0);

            // An empty string follows only for multipart requests with a non-empty body, matching
            // the trailer each part gets in buildPartHeaders.
            if (parts != null && body != null && body.getLength() > 0) {
                out.writeUTF("");
            }

            out.close();
            buffer.close();
            headerBlock = buffer.toByteArray();
        }

        // 3. 编译 Request line

        if (requestLine == null) {
            buffer = new ByteArrayOutputStream();
            out = new DataOutputStream(buffer);
            // Request line: request code as two bytes, the URI as a UTF string, then the port as
            // two bytes.
            out.writeShort(getRequestCode());
            out.writeUTF(uri);
            out.writeShort(port);

            // Only a request without parts carries a total length here: header block plus body,
            // e.g. a 40-byte header block and a 100-byte body give 140; it reads headerBlock, so
            // step 2 must run before this step.
            if (parts == null) {
                int length = headerBlock.length;

                if (body != null) {
                    length += body.getLength();
                }

                out.writeInt(length);
            }

            out.close();
            buffer.close();
            requestLine = buffer.toByteArray();
        }
    }

    /**
     * 编译表单头.
     * 
     * @throws IOException
     */
    private void buildPartHeaders() throws IOException {
        int size;

        // One encoded header per part in list order; getBodyLength and openBody pair
        // partHeaders[i] with parts element i.
        size = parts.size();
        partHeaders = new byte[size][];

        for (int i = 0; i < size; i++) {
            ByteArrayOutputStream buffer;
            DataOutputStream out;
            MessagePart part = (MessagePart) parts.elementAt(i);

            buffer = new ByteArrayOutputStream();
            out = new DataOutputStream(buffer);
            writeContentType(out, part.getName());
            // MessagePart content IDs are empty, so this writes only the two-byte zero length.
            out.writeUTF(part.getContentId());

            writeHeaders(out, part.getHeaders(), null);

            // Each part header ends with the part's data length, plus an empty string only when
            // that length is positive.
            out.writeInt(part.getLength());

            if (part.getLength() > 0) {
                out.writeUTF("");
            }

            out.close();
            buffer.close();
            partHeaders[i] = buffer.toByteArray();
        }
    }

    /**
     * 编译 Content Type.
     * 
     * @param out 数据流
     * @param contentType Content Type
     * @throws IOException
     */
    private static void writeContentType(DataOutputStream out, String contentType)
        throws IOException {
        int i;
        String mime;
        String charset;

        // Text after the first ';' becomes the parameter string, e.g. "text/plain;charset=utf-8"
        // gives mime "text/plain" and parameter "charset=utf-8".
        if ((i = contentType.indexOf(';')) >= 0) {
            mime = contentType.substring(0, i);
            charset = contentType.substring(i + 1);
        } else {
            mime = contentType;
            charset = "";
        }

        int wspCode = 0;

        for (i = 0; i < contentTypes.length; i++) {
            if (mime.equals(contentTypes[i])) {
                wspCode = wspCodes[i];
                break;
            }
        }

        // A known type is sent as its two-byte code plus only the parameter string; a lookup miss
        // leaves wspCode at 0 and falls through.
        if (wspCode > 0) {
            // WSP 编码
            out.writeShort(wspCode);
            out.writeUTF(charset);
            return;
        }

        // 纯文本
        out.writeShort(0);
        // Unknown types get a zero code followed by the full original string, parameters included.
        out.writeUTF(contentType);
    }

    /**
     * 编译请求头.
     * 
     * @param out 数据流
     * @param headers 请求头
     * @param contentType Content Type
     * @throws IOException
     */
    private static void writeHeaders(DataOutputStream out, Hashtable headers, String contentType)
        throws IOException {
        int size = 0, k = 0;

        if (headers != null) {
            size = headers.size();
        }

        if (contentType != null) {
            k = 1;
        }

        // The count is a single byte: table size plus one when a Content-Type is written first,
        // e.g. two headers and a content type give 3.
        out.writeByte(size + k);

        if (contentType != null) {
            out.writeUTF("Content-Type");
            out.writeUTF(contentType);
        }

        if (headers != null) {
            // Pairs follow the table's enumeration order, which need not match insertion order.
            Enumeration it = headers.keys();

            while (it.hasMoreElements()) {
                String name = (String) it.nextElement();
                String value = (String) headers.get(name);

                out.writeUTF(name);
                out.writeUTF(value);
            }
        }
    }

    /**
     * 清除已编译的头，并释放各表单项.
     */
    public final synchronized void invalidate() {
        // 1.

        requestLine = null;
        // Clearing every cached encoding makes the next getBodyLength or openBody rebuild all of
        // them from the current fields.
        headerBlock = null;
        partCount = null;
        partHeaders = null;

        // 2.

        if (parts != null) {
            // Each part is released, but all of them stay in the list.
            for (int i = 0; i < parts.size(); i++) {
                MessagePart part;

                part = (MessagePart) parts.elementAt(i);
                part.release();
            }
        }
    }

    /**
     * 返回全部数据长度.
     * 
     * @return 全部数据长度
     * @throws IOException
     */
    public final synchronized int getBodyLength() throws IOException {
        int sum = 0;

        // After building, requestLine and headerBlock are non-null, and partCount and partHeaders
        // are too whenever parts is non-null.
        buildHeaders();

        sum += requestLine.length;
        sum += headerBlock.length;

        if (body != null) {
            sum += body.getLength();
        }

        if (parts != null) {
            sum += partCount.length;

            for (int i = 0; i < partHeaders.length; i++) {
                sum += partHeaders[i].length;
                sum += ((MessagePart) parts.elementAt(i)).getLength();
            }
        }

        return sum;
    }

    /**
     * 打开数据流.
     * 
     * @return 数据流
     * @throws IOException
     */
    public final synchronized InputStream openBody() throws IOException {
        Vector bodies;

        buildHeaders();
        bodies = new Vector();

        // Streams are queued in wire order; their total matches getBodyLength only while the body,
        // parts and cached encodings stay unchanged in between.
        bodies.addElement(new ByteArrayInputStream(requestLine));
        bodies.addElement(new ByteArrayInputStream(headerBlock));

        if (body != null) {
            bodies.addElement(body.openStream());
        }

        if (parts != null) {
            bodies.addElement(new ByteArrayInputStream(partCount));

            for (int i = 0; i < partHeaders.length; i++) {
                bodies.addElement(new ByteArrayInputStream(partHeaders[i]));
                bodies.addElement(((MessagePart) parts.elementAt(i)).openStream());
            }
        }

        InputStream[] inputStreams = new InputStream[bodies.size()];
        bodies.copyInto(inputStreams);

        // ConcatInputStream receives the streams in array order.
        return new ConcatInputStream(inputStreams);
    }

}
