package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends one usage report, an HTTP GET of the url with the application, its version, the platform
 * and the distributor as query parameters, in a thread of its own so that the start goes on.
 */
public final class UsageReporter implements Runnable {
	private String request;

	private UsageReporter(String request) {
		this.request = request;
	}

	public static void report(String url, String app, String version, String platform, String distributor) {
		String request = url + "?app=" + encode(app) + "&version=" + encode(version) + "&platform=" + encode(platform)
				+ "&distributor=" + encode(distributor);
		new Thread(new UsageReporter(request)).start();
	}

	public final void run() {
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(request);
			connection.setRequestMethod(HttpConnection.GET);
			System.out.println("Usage report: " + connection.getResponseCode());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtil.closeConnection(connection);
		}
	}

	// Percent-encodes the UTF-8 bytes of a value, leaving letters, digits and ".-_"
	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		try {
			byte[] bytes = value.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				int ch = bytes[i] & 0xFF;
				if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '.' || ch == '-' || ch == '_') {
					buffer.append((char) ch);
				} else {
					buffer.append('%').append("0123456789ABCDEF".charAt(ch >> 4)).append("0123456789ABCDEF".charAt(ch & 0xF));
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			return value;
		}
		return buffer.toString();
	}
}
