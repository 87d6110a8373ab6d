/*
 * Builds an in-memory record for an application key and name and serves it as a Transaction body.
 * The key joins two namespaces, an app identifier, a version and the device locale with commas.
 * buildRecord encodes a fixed leading short and byte, the key, the current TimeSource time and the
 * name, and both getLength and openStream use it. Timestamp and staleness queries throw.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LocalizedRecord extends Transaction {

  private static final String locale;

  private byte[] cached;
  private String name;
  private String key;

  public final void close() {
  }

  public final long getTimestamp() {
    throw new RuntimeException();
  }

  public final boolean isStale() {
    throw new RuntimeException();
  }
  
  public final int getLength() throws IOException {
    return buildRecord().length;
  }
  
  public final InputStream openStream() throws IOException {
    return new ByteArrayInputStream(buildRecord());
  }
  
  private byte[] buildRecord() throws IOException {
    byte[] cache;
    synchronized (this) {
      cache = cached;
    }
    // The encoding runs outside the lock, so two threads may both build a record; the recheck
    // below settles which bytes are returned.
    if (cache == null) {
      long timestamp = TimeSource.getInstance().currentTime();
      ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(byteOutput);

      output.writeShort(2);  
      output.writeByte(0);
      output.writeUTF(key);
      output.writeLong(timestamp);
      output.writeUTF(name);

      output.close();
      byteOutput.close();
      cache = byteOutput.toByteArray();      
      
      // only a record built with a known time is kept
      synchronized (this) {
        // If another thread cached first, its bytes are returned instead so callers agree; a
        // record stamped with time 0 is handed out but rebuilt on the next call.
        if (cached == null) {
          if (timestamp != 0) {
            cached = cache;
          }
        } else {
          cache = cached;
        }
      }
    }
    return cache;
  }
  
  public LocalizedRecord(String namespace, String namespace2, 
          String appIdentifier, String version, String name) {
    StringBuffer keyBuff = new StringBuffer();
    
    keyBuff.append(namespace);
    keyBuff.append(',');
    keyBuff.append(namespace2);
    keyBuff.append(',');
    keyBuff.append(appIdentifier);
    keyBuff.append(',');
    keyBuff.append(version);
    keyBuff.append(',');
    keyBuff.append(locale);    
    
    key = keyBuff.toString();
    this.name = name;
  }

  static {
     // Read once at class load; hyphens become underscores, so en-US yields en_US in every key.
     locale = System.getProperty("microedition.locale").replace('-', '_');
  }
 
}
