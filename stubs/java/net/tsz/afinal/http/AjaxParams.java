// Stand-in for the afinal library's AjaxParams: request fields, sent form-encoded, or as multipart when one is a stream.
package net.tsz.afinal.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AjaxParams {

	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	private final String boundary = UUID.randomUUID().toString();

	/** A null value leaves the field out; a repeated key replaces the old value. */
	public void put(String key, String value) {
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
	}

	public void put(String key, InputStream stream, String fileName, String contentType) {
		params.put(key, new StreamPart(stream, fileName, contentType));
	}

	/** Used by FinalHttp: the Content-Type of the body writeTo gives. */
	public String getContentType() {
		for (Object value : params.values()) {
			if (value instanceof StreamPart) {
				return "multipart/form-data; boundary=" + boundary;
			}
		}
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** Used by FinalHttp: writes the body (streams are read to the end and closed). */
	public void writeTo(OutputStream out) throws IOException {
		if (getContentType().startsWith("multipart/")) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
						.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append('"');
				if (e.getValue() instanceof StreamPart) {
					StreamPart part = (StreamPart) e.getValue();
					head.append("; filename=\"").append(part.fileName).append("\"\r\n")
							.append("Content-Type: ").append(part.contentType).append("\r\n\r\n");
					out.write(head.toString().getBytes(StandardCharsets.UTF_8));
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = part.stream.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						part.stream.close();
					}
				} else {
					head.append("\r\n\r\n").append((String) e.getValue());
					out.write(head.toString().getBytes(StandardCharsets.UTF_8));
				}
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} else {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode((String) e.getValue(), "UTF-8"));
			}
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static final class StreamPart {
		final InputStream stream;
		final String fileName;
		final String contentType;

		StreamPart(InputStream stream, String fileName, String contentType) {
			this.stream = stream;
			this.fileName = fileName;
			this.contentType = contentType;
		}
	}
}
