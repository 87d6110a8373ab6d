package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 消息体片段类.
 * 
 * <p>方便构建数据流.</p>
 */
public final class MessagePart implements Body {

    /** 源文件对象. */
    private Body source;

    /** 表单项的内容类型. */
    private String name;

    /**
     * 构造方法.
     * 
     * @param name 表单项的内容类型
     * @param text 内容
     */
    public MessagePart(String name, byte[] text) {
        this.name = name;
        this.source = new ByteArrayPayload(text);
    }

    /**
     * 构造方法.
     * 
     * @param name 表单项的内容类型
     * @param source 文件对象
     */
    public MessagePart(String name, Body source) {
        this.name = name;
        this.source = source;
    }

    /**
     * 释放资源.
     */
    public final void release() {
        source.release();
    }

    /**
     * 长度.
     * 
     * @return 长度
     */
    public final int getLength() throws IOException {
        return source.getLength();
    }

    /**
     * 打开数据流.
     * @return 数据流
     * @throws IOException
     */
    public final InputStream openStream() throws IOException {
        return source.openStream();
    }

    /**
     * 内容 ID.
     *  
     * @return 空字符串
     */
    public final synchronized String getContentId() {
        return "";
    }

    /**
     * 表单项的内容类型.
     * @return 表单项的内容类型
     */
    public final synchronized String getName() {
        return name;
    }

    /**
     * 无附加头.
     * @return null
     */
    public final synchronized Hashtable getHeaders() {
        return null;
    }

}
