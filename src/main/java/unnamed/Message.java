/*
 * A MessageBase whose content is three parts streamed back to back: a header block, an encoded
 * body with url, headers, status and payload length, and the raw payload. The encoded parts are
 * built lazily on the first length or stream request and are cached until close, so setters called
 * after that do not change the bytes sent. A Reply can be attached for a caller to poll.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class Message extends MessageBase {

  private Reply response;
  
  public final synchronized void setResponse(Reply response) {
    this.response = response;
  }
  
  public final synchronized Reply getResponse() {
    return response;
  }
  
  private String url;
  private Hashtable headers;  //Hashtable<String, String>
  private int status;
  private byte[] headerBytes;
  private byte[] bodyBytes;
  private byte[] body;
  
  public final synchronized void setHeader(String name, String value) {
      if (this.headers == null) {
        headers = new Hashtable();
      }
      headers.put(name, value);
  }
  
  /**
   * PendingRequest passes the chunk's byte offset within the upload in the status slot.
   */
  public final synchronized void setPayload(int status, byte[] body) {
    this.status = status;
    this.body = body;
  }

  public final synchronized void setUrl(String url) {
    this.url = url;
  }

  public final synchronized void close() {
    super.close();
    headerBytes = null;
    bodyBytes = null;
  }

  /**
   * Must run after encodeBody, because the final int is the encoded body plus payload size: a
   * 20-byte encoded body and a 100-byte payload give 120.
   */
  private void encodeHeader() throws IOException {
    ByteArrayOutputStream headerArray = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(headerArray);
    output.writeShort(this.getCount());
    output.writeUTF("g:rsm");
    output.writeShort(0);
    if (body == null) {
      output.writeInt(bodyBytes.length);
    } else {
      output.writeInt(bodyBytes.length + body.length);
    }
    output.close();
    headerArray.close();
    headerBytes = headerArray.toByteArray();
  }
  
  /**
   * Layout is the url as UTF (empty when unset), a count byte then name/value UTF pairs, the
   * status int, and the payload length int (0 with no payload).
   */
  private void encodeBody() throws IOException {
    ByteArrayOutputStream bodyArray = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(bodyArray);      
    if (url != null) {
      output.writeUTF(url);
    } else {
        output.writeUTF("");
    }
    if (headers == null) {
      output.writeByte(0);
    } else {
      output.writeByte(headers.size());        
      for (Enumeration e = headers.keys(); e.hasMoreElements();) {
        String name = (String) e.nextElement();
        String value = (String) headers.get(name);        
        output.writeUTF(name);
        output.writeUTF(value);
      }
    }      
    output.writeInt(status);
    if (body == null) {
      output.writeInt(0);
    } else {      
      output.writeInt(body.length);
    }     
    output.close();
    bodyArray.close();
    bodyBytes = bodyArray.toByteArray();    
  }
  
    /**
     * Builds the body before the header because the header needs its size; the total is header
     * plus encoded body plus payload.
     */
    protected final synchronized int getContentLength() throws IOException {
    if (bodyBytes == null) {
      encodeBody();
    }
    if (headerBytes == null) {
      encodeHeader();
    }
    int headerLength = headerBytes.length;
    int contentLength = headerLength + bodyBytes.length;
    if (body != null) contentLength += body.length;    
    return contentLength;
  }

  /**
   * Chains the cached parts in wire order, adding a payload stream only when a payload was set.
   */
  protected final synchronized InputStream openContent() throws IOException {
    if (bodyBytes == null) {
      encodeBody();
    }
    if (headerBytes == null) {
      encodeHeader();
    }

    if (body == null) {
      return new ConcatStream(
              new ByteArrayInputStream(headerBytes),
              new ByteArrayInputStream(bodyBytes));      
    } else {
      return new ConcatStream(
              new ByteArrayInputStream(headerBytes),
              new ByteArrayInputStream(bodyBytes),
              new ByteArrayInputStream(body));
    }    
  }

  public Message() {
    setFlags(256);
  }

}
