/*
 * Stand-in for the telematics server (it can't be had here, and it commands the cars' T-Boxes):
 * a small HTTPS server on 127.0.0.1 that keeps its accounts and one simulated car per registered VIN
 * in memory and computes every answer from the request and that state. It speaks the protocol that
 * com.Dallelix.MyTBox.iTBoxUtilClient reads. SMS codes it "sends" are printed on its console.
 * Its certificate, for 127.0.0.1, is made anew by the JDK's keytool at each start, in the PKCS12 key
 * store that getKeyStore() names (password KEYSTORE_PASSWORD): a client trusts the server through it.
 * Tests start it in-process (new TBoxServer(0).start()); as a program it listens on port 8888 or the
 * port given as its argument.
 */
package tboxserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TBoxServer {
	public static final String BASE = "/TBoxWebService-1.0";
	public static final String KEYSTORE_PASSWORD = "tboxserver";
	private static final BigInteger EXPONENT = BigInteger.valueOf(0x10001);

	/** One account: a phone bound to a car. */
	public static class Account {
		public String cp, im = "", name, id = "", vin, num = "", email = "", nickname = null;
		public String pw = null;
		public boolean owner;
		public String code = null;
		public String pushChannel = null;
		String pendingPhone = null;
	}

	/** One simulated car and its T-Box. */
	public static class Car {
		public final String vin, sn, sp;
		public String owner = null;
		/** db1 voltage in 0.2 V, db2 doors, db3 guard, db4 windows, db5 lamps, db6 temperature, db7 air, db8 fuel. */
		public final int[] db = {63, 0x08, 1, 0, 0, 25, 2, 60};
		/** WGS-84 degrees times 1e6; 0, 0 when the T-Box has no GPS fix. */
		public int lat = 31230416, lng = 121473701;
		/** The base station's position, degrees times 1e6. */
		public int stationLat = 31231000, stationLng = 121474500;
		public boolean airOn = false;
		public int trafficTotalMb = 500, usedKb = 0;
		public double balance = 30.0;
		public final List<String> alarms = new ArrayList<String>();
		final Map<Integer, JSONObject> answers = new HashMap<Integer, JSONObject>();

		Car(String vin, String sp) {
			this.vin = vin;
			this.sp = sp;
			this.sn = "TB" + String.format("%08X", vin.hashCode());
		}

		/** Records an event of the car in its alarm history. */
		public synchronized void alarm(String description) {
			alarms.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + description);
		}
	}

	private static class Session {
		String cp;
		PublicKey appKey;
	}

	private final HttpServer http;
	private final File keyStore;
	private final KeyPair serverKey;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Car> cars = new HashMap<String, Car>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();

	public TBoxServer(int port) throws Exception {
		keyStore = makeKeyStore();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, KEYSTORE_PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		http = https;
		http.createContext(BASE + "/", this::handle);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		serverKey = generator.generateKeyPair();
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The PKCS12 key store that holds the server's certificate. */
	public File getKeyStore() {
		return keyStore;
	}

	private static File makeKeyStore() throws Exception {
		File file = new File(Files.createTempDirectory("tboxserver").toFile(), "server.p12");
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "tboxserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1", "-storetype", "PKCS12",
				"-keystore", file.getPath(), "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD)
				.redirectErrorStream(true).start();
		String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool: " + output);
		}
		file.deleteOnExit();
		file.getParentFile().deleteOnExit();
		return file;
	}

	public synchronized Account account(String cp) {
		return accounts.get(cp);
	}

	public synchronized Car car(String vin) {
		return cars.get(vin);
	}

	public static void main(String[] args) throws Exception {
		TBoxServer server = new TBoxServer(args.length > 0 ? Integer.parseInt(args[0]) : 8888);
		server.start();
		System.out.println("Telematics server stand-in on https://127.0.0.1:" + server.getPort() + BASE);
		System.out.println("Its certificate: " + server.getKeyStore() + " (PKCS12, password " + KEYSTORE_PASSWORD + ")");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = path.substring(path.lastIndexOf('/') + 1);
		byte[] reply;
		try {
			JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
			String token = exchange.getRequestHeaders().getFirst("Authorization");
			JSONObject answer;
			synchronized (this) {
				answer = path.startsWith(BASE + "/rest/") && !method.equals("login")
						? signed(method, token, body) : plain(method, body, exchange);
			}
			reply = answer.toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0; ) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}

	private static JSONObject result(String method, int code, String err) throws JSONException {
		JSONObject answer = new JSONObject();
		answer.put(method.equals("login") ? "TboxLoginResult" : method + "Result", code);
		if (code != 0) {
			answer.put("err", err);
		}
		return answer;
	}

	private String sms(String cp, String text) {
		String code = String.format("%06d", random.nextInt(1000000));
		System.out.println("SMS to " + cp + ": " + text + code);
		return code;
	}

	// ---- the paths whose parameters are the body ----

	private JSONObject plain(String method, JSONObject p, HttpExchange exchange) throws Exception {
		switch (method) {
		case "TboxUserReg":
			return register(p);
		case "TboxSavePwd": {
			Account a = accounts.get(p.optString("cp"));
			if (a == null || a.code == null || !a.code.equals(p.optString("code"))) {
				return result(method, 1, "验证码错误");
			}
			a.pw = p.optString("pw");
			a.im = p.optString("im");
			a.code = null;
			if (a.owner) {
				cars.get(a.vin).owner = a.cp;
			}
			return result(method, 0, null);
		}
		case "login":
			return login(p, exchange);
		case "TboxGetIdentityCode": {
			Account a = active(p.optString("cp"));
			if (a == null) {
				return result(method, 1, "该手机号码未注册");
			}
			if (!identity(a, p.optString("name"), p.optString("id"), p.optString("vin"))) {
				return result(method, 2, "姓名、证件号码或车架号不符");
			}
			a.code = sms(a.cp, "您重设密码的验证码是 ");
			return result(method, 0, null);
		}
		case "TboxResetPwd": {
			Account a = active(p.optString("cp"));
			if (a == null || a.code == null || !a.code.equals(p.optString("code"))) {
				return result(method, 1, "验证码错误");
			}
			a.pw = p.optString("npw");
			a.code = null;
			return result(method, 0, null);
		}
		case "TboxLogout": {
			String token = exchange.getRequestHeaders().getFirst("Authorization");
			if (token == null || sessions.remove(token) == null) {
				return result(method, 1, "未登录");
			}
			return result(method, 0, null);
		}
		case "TboxPushReg": {
			Account a = active(p.optString("cp"));
			if (a == null) {
				return result(method, 1, "该手机号码未注册");
			}
			a.pushChannel = p.optString("cid");
			return result(method, 0, null);
		}
		case "UserBind":
		case "UserUnbund":
			return bind(method, p);
		default:
			return result(method, 404, "未知的请求");
		}
	}

	private Account active(String cp) {
		Account a = accounts.get(cp);
		return a != null && a.pw != null ? a : null;
	}

	/** Name and VIN must match; the ID number too where the account has one. */
	private static boolean identity(Account a, String name, String id, String vin) {
		return a.name.equals(name) && a.vin.equals(vin) && (a.id.equals("") || a.id.equals(id));
	}

	private JSONObject register(JSONObject p) throws Exception {
		String method = "TboxUserReg";
		String cp = p.optString("cp"), vin = p.optString("vin"), type = p.optString("type");
		if (cp.equals("") || vin.equals("") || p.optString("name").equals("")) {
			return result(method, 1, "车架号、手机号码和姓名必填");
		}
		if (active(cp) != null) {
			return result(method, 2, "该手机号码已注册");
		}
		Car car = cars.get(vin);
		if (type.equals("0")) {
			if (car != null && car.owner != null) {
				return result(method, 3, "该车辆已有车主");
			}
			if (p.optString("sp").equals("") || (car != null && !car.sp.equals(p.optString("sp")))) {
				return result(method, 4, "车辆安全码错误");
			}
			if (car == null) {
				cars.put(vin, new Car(vin, p.optString("sp")));
			}
		} else if (car == null || car.owner == null) {
			return result(method, 5, "该车辆尚未注册车主");
		}
		Account a = new Account();
		a.cp = cp;
		a.vin = vin;
		a.name = p.optString("name");
		a.id = p.optString("id");
		a.num = p.optString("num");
		a.email = p.optString("email");
		a.im = p.optString("im");
		a.owner = type.equals("0");
		a.code = sms(cp, "您的注册验证码是 ");
		accounts.put(cp, a);
		return result(method, 0, null);
	}

	private JSONObject login(JSONObject p, HttpExchange exchange) throws Exception {
		Account a = active(p.optString("cp"));
		if (a == null) {
			return result("login", 1, "该手机号码未注册");
		}
		if (!a.pw.equals(p.optString("pw"))) {
			return result("login", 2, "密码错误");
		}
		Session s = new Session();
		s.cp = a.cp;
		s.appKey = KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(new BigInteger(p.getString("pk"), 16), EXPONENT));
		String token = new BigInteger(128, random).toString(16);
		sessions.put(token, s);
		a.im = p.optString("im", a.im);
		exchange.getResponseHeaders().set("Authorization", token);
		Car car = cars.get(a.vin);
		JSONObject answer = result("login", 0, null);
		answer.put("vin", a.vin).put("num", a.num).put("cp", a.cp).put("name", a.name).put("id", a.id)
				.put("nm", a.nickname == null ? JSONObject.NULL : a.nickname).put("im", a.im).put("email", a.email)
				.put("pk", ((RSAPublicKey) serverKey.getPublic()).getModulus().toString(16))
				.put("p", a.owner ? "1" : "0").put("mp", car == null ? "" : "1064" + car.sn.substring(2));
		return answer;
	}

	/** Binds or unbinds a phone's account to a car, found by VIN or by its T-Box serial number. */
	private JSONObject bind(String method, JSONObject p) throws Exception {
		Car car = null;
		for (Car c : cars.values()) {
			if (c.vin.equals(p.optString("vin", null)) || c.sn.equals(p.optString("sn", null))) {
				car = c;
			}
		}
		if (car == null) {
			return result(method, 1, "未找到该车辆");
		}
		Account a = active(p.optString("cellPhone"));
		if (a == null) {
			return result(method, 2, "该手机号码未注册");
		}
		if (method.equals("UserBind")) {
			if (car.vin.equals(a.vin)) {
				return result(method, 3, "该手机已绑定此车辆");
			}
			a.vin = car.vin;
		} else {
			if (!car.vin.equals(a.vin)) {
				return result(method, 3, "该手机未绑定此车辆");
			}
			a.vin = "";
		}
		return result(method, 0, null);
	}

	// ---- the signed paths: {"content": parameters, "signature": hex} with the session's token ----

	private JSONObject signed(String method, String token, JSONObject body) throws Exception {
		Session s = token == null ? null : sessions.get(token);
		String resultKey = method.equals("TboxChangeCellphone") ? method
				: method.equals("TboxEnquiryCommad") ? "TboxEnquiryCommadResul" : method + "Result";
		JSONObject content = new JSONObject();
		int code;
		String err = null;
		String text = body.optString("content");
		if (s == null) {
			code = 401;
			err = "请重新登录";
		} else if (!verify(s.appKey, text, body.optString("signature"))) {
			code = 403;
			err = "签名错误";
		} else {
			JSONObject p = new JSONObject(text);
			Account a = accounts.get(s.cp);
			Car car = a == null ? null : cars.get(a.vin);
			if (a == null) {
				code = 401;
				err = "请重新登录";
			} else if (method.startsWith("TboxUser") || method.startsWith("TboxChange") || method.equals("TboxUpdatePwd")
					|| method.equals("TboxUnownerUnbound")) {
				err = account(method, s, a, p);
				code = err == null ? 0 : 1;
			} else if (car == null) {
				code = 2;
				err = "该手机未绑定车辆";
			} else {
				car.usedKb += text.length() / 1024 + 1;
				err = vehicle(method, car, p, content);
				code = err == null ? 0 : 1;
			}
		}
		JSONObject answer = new JSONObject();
		answer.put(resultKey, code);
		if (code != 0) {
			answer.put("err", err);
			content.put("err", err);
			if (method.equals("TboxGetAlarms")) {
				content.put("alarms", "[]");
			}
		}
		String reply = content.toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(serverKey.getPrivate());
		signer.update(reply.getBytes(StandardCharsets.UTF_8));
		answer.put("content", reply);
		StringBuilder hex = new StringBuilder();
		for (byte b : signer.sign()) {
			hex.append(String.format("%02x", b & 0xFF));
		}
		answer.put("signature", hex.toString());
		return answer;
	}

	private static boolean verify(PublicKey key, String content, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(content.getBytes(StandardCharsets.UTF_8));
			byte[] sig = new byte[signature.length() / 2];
			for (int i = 0; i < sig.length; i++) {
				sig[i] = (byte) Integer.parseInt(signature.substring(2 * i, 2 * i + 2), 16);
			}
			return verifier.verify(sig);
		} catch (Exception e) {
			return false;
		}
	}

	/** The account's own requests; null when done, else the refusal. */
	private String account(String method, Session s, Account a, JSONObject p) {
		Car car = cars.get(a.vin);
		switch (method) {
		case "TboxUpdatePwd":
			if (!a.pw.equals(p.optString("opw"))) {
				return "原密码错误";
			}
			a.pw = p.optString("npw");
			return null;
		case "TboxUserUpdate":
			a.num = p.optString("num");
			a.nickname = p.optString("nm");
			a.email = p.optString("email");
			if (!a.owner) {
				a.name = p.optString("n");
				a.id = p.optString("id");
			}
			return null;
		case "TboxChangePhone":
			if (!identity(a, p.optString("name"), p.optString("id"), p.optString("vin"))) {
				return "姓名、证件号码或车架号不符";
			}
			if (p.optString("type").equals("0")) {
				release(a, null);
				if (a.owner && car != null) {
					System.out.println("SMS to " + a.cp + ": 您的车辆安全码是 " + car.sp);
				}
				return null;
			}
			if (p.optString("cp").equals("") || active(p.optString("cp")) != null) {
				return "新手机号码无效或已注册";
			}
			a.pendingPhone = p.optString("cp");
			a.code = sms(a.pendingPhone, "您更换手机号码的验证码是 ");
			return null;
		case "TboxChangePhoneConfirm":
			if (a.pendingPhone == null || !a.pendingPhone.equals(p.optString("cp")) || a.code == null
					|| !a.code.equals(p.optString("code"))) {
				return "验证码错误";
			}
			move(a, a.pendingPhone, p.optString("im"));
			return null;
		case "TboxChangeCellphone":
			if (car == null || !a.vin.equals(p.optString("vin")) || !a.name.equals(p.optString("name"))) {
				return "车架号或姓名不符";
			}
			if (!car.sp.equals(p.optString("code"))) {
				return "验证码错误";
			}
			if (p.optString("ncp").equals("") || active(p.optString("ncp")) != null) {
				return "新手机号码无效或已注册";
			}
			move(a, p.optString("ncp"), p.optString("nim"));
			return null;
		case "TboxUnownerUnbound":
			if (!a.cp.equals(p.optString("cp")) || !a.vin.equals(p.optString("vin"))) {
				return "手机号码或车架号不符";
			}
			release(a, null);
			return null;
		default:
			return "未知的请求";
		}
	}

	/** The phone gives up its account; an owner's car passes to the given phone, or to none. */
	private void release(Account a, String newOwner) {
		accounts.remove(a.cp);
		sessions.values().removeIf(s -> s.cp.equals(a.cp));
		Car car = cars.get(a.vin);
		if (car != null && a.cp.equals(car.owner)) {
			car.owner = newOwner;
		}
	}

	/** The account moves to another phone. */
	private void move(Account a, String cp, String im) {
		release(a, cp);
		a.cp = cp;
		a.im = im;
		a.code = null;
		a.pendingPhone = null;
		accounts.put(cp, a);
	}

	/** Runs a command on the car; fills the T-Box's answer into content. Null when answered. */
	private String vehicle(String method, Car car, JSONObject p, JSONObject content) throws JSONException {
		int seq = p.optInt("seq");
		int[] db = car.db;
		int cmd;
		int[] reply;
		switch (method) {
		case "TboxGetStatus":
			cmd = 0x0102;
			reply = db.clone();
			break;
		case "TboxLockOrUnlock": {
			int m = p.optInt("m");
			boolean key = (db[1] & 0x01) != 0;
			int done = m == 1 ? 1 : m == 2 ? 2 : 3;
			if (m < 1 || m > 3) {
				return "无效的指令";
			}
			if (key) {
				done += 3;
			} else if (m == 1) {
				db[1] |= 0x08;
				db[2] = 1;
			} else if (m == 2) {
				db[1] &= ~0x08;
				db[2] = 0;
			} else {
				db[1] |= 0x04;
			}
			car.alarm(new String[] {"闭锁完成", "解锁完成", "行李箱打开", "闭锁失败(钥匙插入)", "解锁失败(钥匙插入)",
					"开行李箱失败(钥匙插入)"}[done - 1]);
			cmd = 0x0302;
			reply = new int[] {done, db[1], db[2]};
			break;
		}
		case "TboxOpenViechleLamp": {
			boolean on = p.optInt("cmd") == 1;
			boolean low = db[0] < 55;
			if (!low) {
				db[4] = on ? db[4] | 0x40 : db[4] & ~0x40;
			}
			cmd = on ? 0x0402 : 0x0404;
			reply = new int[] {low ? 0 : 1, low ? 0x80 : 0};
			break;
		}
		case "TboxFindViechle":
			db[4] |= 0x0C;
			car.alarm("寻车:" + (p.optInt("sp") == 1 ? "鸣笛" : "") + "闪灯" + p.optInt("ft") + "秒");
			cmd = 0x0602;
			reply = new int[] {1, 0};
			break;
		case "TboxFindViechleDone":
			db[4] &= ~0x0C;
			cmd = 0x0604;
			reply = new int[] {1};
			break;
		case "TboxOpenAirCondition":
			if (db[6] == 2) {
				car.airOn = true;
				car.alarm((p.optInt("cy") == 1 ? "制冷" : "制热") + "空调开启" + p.optInt("delay") + "分钟");
				cmd = 0x0702;
				reply = new int[] {1};
			} else {
				// Refused: not supported; the other reason bytes read as "no objection".
				cmd = 0x0704;
				reply = new int[] {2, 0, 0xF0, 0, 0x80, 0x40, 0};
			}
			break;
		case "TboxCloseAirCondition":
			car.airOn = false;
			cmd = 0x0711;
			reply = new int[] {1};
			break;
		case "TboxOpenWindows":
			db[3] = p.optInt("m") & 0xFF;
			cmd = 0x0502;
			reply = new int[] {1, db[3]};
			break;
		case "TboxEnquiryGPS":
			cmd = 0xA0A1;
			reply = new int[0];
			content.put("lat", car.lat).put("lng", car.lng).put("station", 1).put("block", 1);
			break;
		case "TboxEnquiryCommad": {
			JSONObject earlier = car.answers.get(seq);
			if (earlier == null) {
				return "无此指令";
			}
			for (java.util.Iterator<String> keys = earlier.keys(); keys.hasNext(); ) {
				String k = keys.next();
				content.put(k, earlier.get(k));
			}
			return null;
		}
		case "TboxLocationSlis":
			if (car.stationLat == 0 && car.stationLng == 0) {
				return "基站定位失败";
			}
			content.put("lat", String.valueOf(car.stationLat)).put("lon", String.valueOf(car.stationLng));
			return null;
		case "TboxBalanceTraffic":
			content.put("total", String.valueOf(car.trafficTotalMb)).put("balance", String.format("%.2f", car.balance))
					.put("left", String.valueOf(car.trafficTotalMb * 1024 - car.usedKb)).put("used", String.valueOf(car.usedKb));
			return null;
		case "TboxGetAlarms": {
			JSONArray alarms = new JSONArray();
			for (String a : car.alarms) {
				alarms.put(new JSONObject().put("description", a));
			}
			content.put("alarms", alarms.toString());
			return null;
		}
		default:
			return "未知的请求";
		}
		content.put("cmd", cmd).put("appseq", seq).put("status", 0).put("alarm", 0);
		for (int i = 0; i < reply.length; i++) {
			content.put("db" + (i + 1), reply[i]);
		}
		car.answers.put(seq, new JSONObject(content.toString()));
		return null;
	}
}
