// Stand-in for the app's backend (CloudStorageServer/*), its update host (QRCode_web/*) and the object
// store behind the Qiniu, Qiniu2 and Jinshan destinations. JDK only; the SMS gateway is stdout.
package cloudstorageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * One HTTPS listener serves /CloudStorageServer/... and /QRCode_web/...; a plain HTTP listener is the
 * store (/bucket/key). The HTTPS side reads raw request lines, because the app's feedback query holds
 * JSON that a strict URI parser refuses. State lives in memory: users, sessions, pending codes, blocks
 * and their bytes.
 */
public class StandInServer {
	/** 密钥库与其口令；证书（DER）即 src/main/assets/Cloud3 */
	static final String KEYSTORE = "stubs/server/standin.p12", PASSWORD = "standin";
	static final String[] DESTINATIONS = { "Qiniu", "Qiniu2", "Jinshan" };
	static final long TOKEN_SECONDS = 3600, CODE_MILLIS = 10 * 60 * 1000L, SESSION_MILLIS = 30 * 24 * 3600 * 1000L;
	static final double MB = 1024 * 1024, LIMIT_MB = 1024;

	/** 一个碎片：去向、桶和键由服务器决定，data为存储端收到的字节 */
	static class Block {
		String user, destination, bucket, key;
		byte[] data;

		String path() {
			return "/" + bucket + "/" + key;
		}
	}

	private final SSLServerSocket https;
	private final HttpServer store;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final SecureRandom random = new SecureRandom();
	private final byte[] secret = new byte[20];
	private final byte[] apk;
	private final Map<String, String> passwords = new HashMap<>(); // 用户名 -> 密码（微信账号为null）
	private final Map<String, String[]> sessions = new HashMap<>(); // SESSIONID -> {用户名, 创建时间}
	private final Map<String, String[]> pending = new HashMap<>(); // JSESSIONID -> {手机号, 密码, 验证码}
	private final Map<String, String[]> resets = new HashMap<>(); // 手机号 -> {验证码, 失效时间}
	private final Map<String, Block> blocks = new HashMap<>(); // 用户名/碎片名 -> 碎片
	private final Map<String, Block> objects = new HashMap<>(); // /bucket/key -> 碎片
	private final Map<String, Long> flow = new HashMap<>(); // 用户名 -> 已下载字节数
	private final List<String> feedback = new ArrayList<>();
	private int next;

	/** 参数：[https端口 [存储端口]]，0表示由系统分配；打印各地址，之后打印短信与意见反馈 */
	public static void main(String[] args) throws Exception {
		StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
				args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		String backend = "https://127.0.0.1:" + s.https.getLocalPort() + "/";
		System.out.println("backend      " + backend + "\nupdate host  " + backend + "QRCode_web/\nstore        "
				+ s.storeUrl() + "\nclient settings: -Dixleria.server=" + backend + " -Dixleria.apkserver=" + backend
				+ "QRCode_web/ -Dixleria.store=" + s.storeUrl() + " [-Dixleria.wechat.user=wxuser]");
	}

	private StandInServer(int httpsPort, int storePort) throws Exception {
		random.nextBytes(secret);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(new ZipEntry("assets/version.txt"));
			z.write("versionCode=2 versionName=2.0\n".getBytes(StandardCharsets.UTF_8));
		}
		apk = zip.toByteArray();
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		https = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(httpsPort, 50, lo);
		store = HttpServer.create(new InetSocketAddress(lo, storePort), 0);
		store.createContext("/", this::store);
		store.setExecutor(pool);
		pool.execute(() -> {
			while (!https.isClosed()) {
				try {
					Socket s = https.accept();
					pool.execute(() -> backend(s));
				} catch (IOException e) {
					// 已关闭
				}
			}
		});
		store.start();
	}

	private String storeUrl() {
		return "http://127.0.0.1:" + store.getAddress().getPort() + "/";
	}

	private void backend(Socket s) {
		try (Socket sock = s) {
			InputStream in = sock.getInputStream();
			String[] head = line(in).split(" ");
			Map<String, String> cookies = new HashMap<>();
			int length = 0;
			for (String h; !(h = line(in)).isEmpty();) {
				int i = h.indexOf(':');
				String name = h.substring(0, Math.max(i, 0)).trim().toLowerCase(), value = h.substring(i + 1).trim();
				if (name.equals("content-length")) {
					length = Integer.parseInt(value);
				} else if (name.equals("cookie")) {
					cookies.putAll(cookies(value));
				}
			}
			in.readNBytes(length);
			String target = head.length > 1 ? head[1] : "/";
			int q = target.indexOf('?');
			backend(target.substring(0, q < 0 ? target.length() : q),
					q < 0 ? null : target.substring(q + 1), cookies, sock.getOutputStream());
		} catch (IOException | RuntimeException e) {
			// 连接中断或请求无法解析
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') {
				b.write(c);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private void backend(String path, String query, Map<String, String> requestCookies, OutputStream out) throws IOException {
		List<String> cookies = new ArrayList<>();
		String type = "text/plain; charset=UTF-8";
		int status = 200;
		byte[] body;
		if (path.equals("/QRCode_web/version.xml")) {
			type = "text/xml; charset=UTF-8";
			body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info>\n<verCode>2</verCode>\n<verName>2.0</verName>\n"
					+ "<description>2.0</description>\n<apkUrl>https://127.0.0.1:" + https.getLocalPort()
					+ "/QRCode_web/PrivacyCloud.apk</apkUrl>\n</info>\n").getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/QRCode_web/PrivacyCloud.apk")) {
			type = "application/vnd.android.package-archive";
			body = apk;
		} else if (path.startsWith("/CloudStorageServer/")) {
			String reply = answer(path.substring(20), params(query), requestCookies, cookies);
			type = reply.startsWith("{") ? "application/json; charset=UTF-8" : type;
			body = reply.getBytes(StandardCharsets.UTF_8);
		} else {
			status = 404;
			body = "not found".getBytes(StandardCharsets.UTF_8);
		}
		StringBuilder h = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: "
				+ type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n");
		for (String c : cookies) { // the container's JSESSIONID carries its path; the backend's own cookies are bare
			h.append("Set-Cookie: ").append(c).append(c.startsWith("JSESSIONID=") ? "; Path=/" : "").append("\r\n");
		}
		out.write(h.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	private synchronized String answer(String op, Map<String, String> p, Map<String, String> c, List<String> set) {
		long now = System.currentTimeMillis();
		String phone = p.get("phone");
		switch (op) {
		case "register":
			String jsid = c.get("JSESSIONID");
			if ("1".equals(p.get("step"))) {
				if (passwords.containsKey(phone)) {
					return "电话号码已经被注册";
				}
				String[] reg = pending.get(jsid);
				if (reg == null || !reg[0].equals(phone)) { // 重发时沿用原会话与密码
					jsid = id();
					reg = new String[] { phone, p.get("password"), null };
					pending.put(jsid, reg);
				}
				reg[2] = sms(phone);
				set.add("JSESSIONID=" + jsid);
				return "register step 1 success";
			}
			String[] done = pending.get(jsid);
			if (done == null || !done[2].equals(p.get("checkcode"))) {
				return "验证码输入错误";
			}
			pending.remove(jsid);
			passwords.put(done[0], done[1]);
			return "register step 2 success";
		case "login":
			String name = p.get("username");
			if (!passwords.containsKey(name)) {
				return "用户不存在";
			}
			if (passwords.get(name) == null || !passwords.get(name).equals(p.get("password"))) {
				return "密码输入错误";
			}
			set.add("SESSIONID=" + session(name, now));
			return "login success";
		case "wechat/login": // code = base64url(微信用户) + "." + 16位十六进制随机数
			String[] code = String.valueOf(p.get("code")).split("\\.");
			String wx = null;
			try {
				if (code.length == 2 && code[1].matches("[0-9a-f]{16}")) {
					wx = new String(Base64.getUrlDecoder().decode(code[0]), StandardCharsets.UTF_8);
				}
			} catch (IllegalArgumentException e) {
				wx = null;
			}
			if (wx == null || wx.isEmpty()) {
				return "{\"state\":\"fail\",\"username\":\"\",\"nickname\":\"\"}";
			}
			passwords.putIfAbsent("wx_" + wx, null);
			set.add("SESSIONID=" + session("wx_" + wx, now));
			return json("state", "success", "username", "wx_" + wx, "nickname", wx);
		case "findPassword":
			if ("1".equals(p.get("step"))) {
				if (!passwords.containsKey(phone)) {
					return "用户不存在";
				}
				resets.put(phone, new String[] { sms(phone), String.valueOf(now + CODE_MILLIS) });
				return "找回密码第一次成功";
			}
			String[] r = resets.get(phone);
			if (r == null || !r[0].equals(p.get("checkCode"))) {
				return "验证码输入错误";
			}
			if (Long.parseLong(r[1]) < now) {
				resets.remove(phone);
				return "验证码已失效";
			}
			if (p.get("newPassword") == null || !p.get("newPassword").equals(p.get("affirmNewPassword"))) {
				return "两次输入的密码不一致";
			}
			resets.remove(phone);
			passwords.put(phone, p.get("newPassword"));
			return "修改密码成功";
		case "feedback":
			String f = "from " + user(c.get("SESSIONID"), now) + " sheet " + p.get("sheet") + ": " + p.get("content");
			feedback.add(f);
			System.out.println("[feedback] " + f);
			return "feedback received";
		}
		String user = user(c.get("SESSIONID"), now);
		if (user == null) {
			return "error[8]: user is not log in";
		}
		Block b = blocks.get(user + "/" + p.get("filename"));
		switch (op) {
		case "uploadstrategy": // 轮流使用三个去向
			if (b != null) {
				objects.remove(b.path());
			}
			b = new Block();
			b.user = user;
			b.destination = DESTINATIONS[next++ % DESTINATIONS.length];
			b.bucket = b.destination.toLowerCase();
			b.key = user + "_" + p.get("filename");
			blocks.put(user + "/" + p.get("filename"), b);
			objects.put(b.path(), b);
			if (!b.destination.equals("Jinshan")) {
				// Qiniu's upload token is access key, signature and a base64 JSON put policy whose
				// scope and deadline fields name the target, with the signature taken over the
				// encoded policy. Here the signature is also over the encoded policy, but that
				// policy is base64 of plain text "bucket:key:deadline", and the first part is the
				// fixed word standin rather than an access key.
				String policy = b64((b.bucket + ":" + b.key + ":" + (now / 1000 + TOKEN_SECONDS))
						.getBytes(StandardCharsets.UTF_8));
				return json("destination", b.destination, "token", "standin:" + sign(policy) + ":" + policy, "key", b.key);
			}
			String date = httpDate();
			return json("destination", "Jinshan", "bucket", b.bucket, "key", b.key, "token", ks3("PUT", b.path(), date),
					"date", date, "callbackurl", "", "callbackbody", "");
		case "downloadstrategy":
			if (b == null) {
				return "file not found";
			}
			if (!b.destination.equals("Jinshan")) {
				String e = String.valueOf(now / 1000 + TOKEN_SECONDS);
				// Qiniu signs the whole download URL, including its e parameter, and puts the
				// access key before the signature in the token. Here only "GET", the object path
				// and e are signed, and the token holds the bare signature.
				return json("destination", b.destination, "downloadUrl", storeUrl() + b.bucket + "/" + enc(b.key)
						+ "?e=" + e + "&token=" + sign("GET " + b.path() + ":" + e));
			}
			String day = httpDate();
			return json("destination", "Jinshan", "bucket", b.bucket, "key", b.key, "token", ks3("GET", b.path(), day),
					"date", day);
		case "deletechunk":
			for (String n : String.valueOf(p.get("filenames")).split(";")) {
				Block gone = n.isEmpty() ? null : blocks.remove(user + "/" + n);
				if (gone != null) {
					objects.remove(gone.path());
				}
			}
			return "delete success";
		case "QueryQuota":
			long used = 0;
			for (Block x : blocks.values()) {
				used += x.user.equals(user) && x.data != null ? x.data.length : 0;
			}
			return "{\"spaceLimit\":" + LIMIT_MB + ",\"usedSpace\":" + used / MB + ",\"usedFlow\":"
					+ flow.getOrDefault(user, 0L) / MB + ",\"flowLimit\":" + LIMIT_MB + "}";
		default:
			return "unknown request";
		}
	}

	/** 存储端：PUT须带上传token（七牛）或签名（金山），GET须带下载URL的token（七牛）或签名（金山） */
	private void store(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod(), auth = ex.getRequestHeaders().getFirst("Authorization");
		String date = ex.getRequestHeaders().getFirst("Date");
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		byte[] in = read(ex.getRequestBody());
		int status = 200;
		byte[] out;
		synchronized (this) {
			Block b = objects.get(ex.getRequestURI().getPath());
			boolean ok = b != null && allowed(b, method, auth, date, q);
			if (!ok) {
				status = b == null ? 404 : 403;
				out = (b == null ? "no such object" : "bad token").getBytes(StandardCharsets.UTF_8);
			} else if (method.equals("PUT")) {
				b.data = in;
				// Qiniu's default upload reply also carries the file hash, and KS3 answers a PUT
				// with an ETag header rather than a JSON body. Here every accepted PUT, Jinshan
				// ones included, gets a JSON body holding only the key.
				out = ("{\"key\":" + quote(b.key) + "}").getBytes(StandardCharsets.UTF_8);
			} else if (b.data == null) {
				status = 404;
				out = "no such object".getBytes(StandardCharsets.UTF_8);
			} else {
				out = b.data;
				flow.merge(b.user, (long) out.length, Long::sum);
			}
		}
		// The Content-Type sent with a PUT is not kept, so every successful GET is served as
		// application/octet-stream. Qiniu and KS3 return the type stored with the object.
		send(ex, status, status == 200 && method.equals("GET") ? "application/octet-stream" : "text/plain; charset=UTF-8", out);
	}

	/** 七牛：上传策略须签名有效、桶与键相符、未过期；下载URL的token同理。金山：Authorization须是该方法、对象和Date的签名 */
	private boolean allowed(Block b, String method, String auth, String date, Map<String, String> q) {
		long now = System.currentTimeMillis() / 1000;
		try {
			if (method.equals("PUT") && auth != null && auth.startsWith("UpToken ")) {
				String[] t = auth.substring(8).split(":");
				String policy = new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8);
				return t.length == 3 && t[1].equals(sign(t[2])) && policy.startsWith(b.bucket + ":" + b.key + ":")
						&& Long.parseLong(policy.substring(policy.lastIndexOf(':') + 1)) >= now;
			}
			if (method.equals("GET") && q.get("token") != null) {
				return q.get("token").equals(sign("GET " + b.path() + ":" + q.get("e"))) && Long.parseLong(q.get("e")) >= now;
			}
			return auth != null && auth.equals(ks3(method, b.path(), date)) && Math.abs(
					ZonedDateTime.parse(date, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond() - now) <= TOKEN_SECONDS;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private String session(String user, long now) {
		String sid = id();
		sessions.put(sid, new String[] { user, String.valueOf(now) });
		return sid;
	}

	private String user(String sid, long now) {
		String[] s = sessions.get(sid);
		return s == null || Long.parseLong(s[1]) + SESSION_MILLIS < now ? null : s[0];
	}

	private String sms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		System.out.println("[SMS to " + phone + "] verification code " + code);
		return code;
	}

	private String id() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return String.format("%032x", new java.math.BigInteger(1, b));
	}

	private String ks3(String method, String path, String date) {
		// KS3 signs the verb, Content-MD5, Content-Type, Date, the KSS headers and the resource,
		// one per line, and names the caller's access key after "KSS ". Here only the method, path
		// and date are signed, and the key name is the fixed word standin.
		return "KSS standin:" + sign(method + "\n" + path + "\n" + date);
	}

	private String sign(String s) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret, "HmacSHA1"));
			return b64(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String b64(byte[] b) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	private static String httpDate() {
		return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> m = new HashMap<>();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
		return m;
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static Map<String, String> cookies(String h) {
		Map<String, String> m = new HashMap<>();
		for (String kv : h.split(";")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(kv.substring(0, i).trim(), kv.substring(i + 1).trim());
			}
		}
		return m;
	}

	private static String json(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append(quote(kv[i])).append(':').append(quote(kv[i + 1]));
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			sb.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
		}
		return sb.append('"').toString();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}
}
