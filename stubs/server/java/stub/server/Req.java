// Part of the stand-in for the shop's API server: one request, with its parameters from the query and the body.
package stub.server;

import com.obberel.mrbee.util.AesDLBUtil;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Req {
	/** The service name (e.g. "home_1.php") or the page name. */
	public final String service;
	public final String method;
	private final byte[] body;
	private final Map<String, String> params = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> fileNames = new HashMap<>();

	Req(String service, HttpExchange ex) throws IOException {
		this.service = service;
		this.method = ex.getRequestMethod();
		this.body = ex.getRequestBody().readAllBytes();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				if (!name.isEmpty()) {
					params.put(percentDecode(name), eq < 0 ? "" : percentDecode(pair.substring(eq + 1)));
				}
			}
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null) {
			type = "";
		}
		if (type.toLowerCase().startsWith("multipart/form-data")) {
			multipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded") && body.length > 0) {
			for (String pair : body().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
	}

	/** The value from the query or the body (the body wins), or null when absent. */
	public String param(String name) {
		return params.get(name);
	}

	/** The value trimmed, "" when absent. */
	public String text(String name) {
		String v = params.get(name);
		return v == null ? "" : v.trim();
	}

	/** The value decrypted with the app's AES scheme; "" when absent or not a cipher text. */
	public String aes(String name) {
		String c = params.get(name);
		String v = c != null && c.matches("([0-9A-Fa-f]{32})+") ? AesDLBUtil.decrypt(c) : null;
		return v == null ? "" : v;
	}

	public byte[] file(String name) {
		return files.get(name);
	}

	public String fileName(String name) {
		return fileNames.get(name);
	}

	/** The raw body as UTF-8 text. */
	public String body() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** %XX as UTF-8 bytes, '+' as a space (as URLEncoder writes it); raw bytes (read by the server as ISO-8859-1) are taken as UTF-8 too. */
	static String percentDecode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				out.write(' ');
			} else if (c < 256) {
				out.write(c);
			} else {
				out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private void multipart(String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // past the delimiter and its CRLF
			int next = indexOf(body, delim, start);
			if (next < 0 || start > body.length) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
				String name = attr(head, "name");
				String fileName = attr(head, "filename");
				if (name != null && fileName != null) {
					files.put(name, content);
					fileNames.put(name, fileName);
				} else if (name != null) {
					params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
