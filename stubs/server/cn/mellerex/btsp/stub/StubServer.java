// Stand-in for the backend that can't be had: the app's mobileservices API (routed on the method=
// query parameter, whatever the path), the company address-book DB download, the member and
// company logo hosts, the static pages, the version server, the QR chart service (GET /chart), and the network-test module's config
// and upload server. State is seeded from stub-data.json and kept in memory; every answer is
// computed from the request and that state. Signatures are checked for shape and time window
// only. Start: StubServer <port> [data file]; GET /stub/lastCode?mobile=N shows the last SMS code,
// GET /stub/reply?mobile=N&text=T is the service desk answering N's oldest unanswered feedback.
package cn.mellerex.btsp.stub;

import cn.mellerex.btsp.enhanced.android.util.MobileEncryptor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {

	static final Charset UTF8 = Charset.forName("UTF-8");
	static final String TEXT = "text/plain; charset=UTF-8";
	static final int CODE_LIFE_MS = 5 * 60 * 1000, CODES_PER_DAY = 10, PAGE_LIMIT = 500;
	/** Calls the app sends without a signature (AddCompany sends "" in its place). */
	static final Set<String> UNSIGNED = new HashSet<String>(Arrays.asList("ISmsTempleService.getDownloadKey",
			"FeedbackService.PersonNoticeQueryByTypes", "FeedbackService.PersonNoticeDel",
			"ISmsTempleService.getAllSmsTempleType", "ISmsTempleService.getSmsTempleByType", "ClientAdvertService.queryClientAdverts",
			"MobileBusinessService.queryStat", "MobileBusinessService.queryTop10WithAcitve", "MobileBusinessService.queryTop10ByNodeWithAcitve",
			"MobileBusinessService.queryNewBusiness", "MobileBehaviorStatService.saveBehaviorStat", "CorrectionService.QDintergal",
			"MobileInstallService.mobileInstallNew", "SimCardServerService.queryTelNumber4SimNumber", "AppVersionService.getLastAppVersion",
			"AppIsUpdateService.queryPartAppUpgradeDTO", "AccountAuthService.checkIsLogin", "LocalContactService.saveLocalContacts",
			"FeedbackServiceImpl.saveFeedback"));

	static class Company { int id, openScreen; String nodeCode, nodeName, name, created; boolean microcard; }
	static class Dept { int id, company, parentId; String name, description = ""; float showOrder; }
	static class Tel { int type; String number; Tel(int type, String number) { this.type = type; this.number = number; } }
	static class Member {
		int id, company, groupId, sex = 2, powerLevel = 2, status;
		String name, duty = "", email = "", memo = "", sign = "";
		boolean admin, oa, hidden, deleted, open = true;
		List<Tel> tels = new ArrayList<Tel>();
	}
	static class Account { String pwd, uuid; long authedAt; int auths; }
	static class Code { String code, day; long expiry; int count; }
	static class Change { int company, id, operate; boolean dept; long time; }
	static class Snapshot { int company; long time; byte[] zip; }
	static class Data {
		List<Company> companies; List<Dept> departments; List<Member> members; Map<String, String> imsi; Map<String, Integer> assistantPlans;
		JsonArray smsTemplateTypes, adverts, activities, notices, messages, clusters; JsonObject versions, nettest, pages;
	}
	static class Resp {
		int status = 200; String type = TEXT; byte[] body; String[] headers = {};
		Resp(int status, String type, byte[] body, String... headers) { this.status = status; this.type = type; this.body = body; this.headers = headers; }
	}
	static class Refuse extends RuntimeException {
		final int status;
		Refuse(int status, String msg) { super(msg); this.status = status; }
	}

	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final Random random = new Random();
	HttpServer http;
	Data data;
	final Map<Integer, Company> companies = new LinkedHashMap<Integer, Company>();
	final Map<Integer, Dept> depts = new LinkedHashMap<Integer, Dept>();
	final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
	final Map<String, Account> accounts = new HashMap<String, Account>();
	final Map<String, Code> codes = new HashMap<String, Code>();
	final Map<String, Set<String>> favMembers = new HashMap<String, Set<String>>(), favDepts = new HashMap<String, Set<String>>();
	final Map<String, Set<String>> checkins = new HashMap<String, Set<String>>();
	final Map<String, Map<String, String>> forwards = new HashMap<String, Map<String, String>>();
	final List<String> politeOffs = new ArrayList<String>();
	final Map<String, String> referrers = new HashMap<String, String>(), backups = new HashMap<String, String>();
	final Map<String, Snapshot> keys = new HashMap<String, Snapshot>();
	/** Member avatars uploaded by the app (MemberLogoDownload operate=upLoad), by member id. */
	final Map<Integer, byte[]> avatars = new HashMap<Integer, byte[]>();
	final Map<Integer, Snapshot> dbCache = new HashMap<Integer, Snapshot>();
	final List<Change> changes = new ArrayList<Change>();
	final List<JsonObject> messages = new ArrayList<JsonObject>(), feedback = new ArrayList<JsonObject>(), notices = new ArrayList<JsonObject>();
	final List<JsonObject> clusters = new ArrayList<JsonObject>(), clusterMembers = new ArrayList<JsonObject>(), corrections = new ArrayList<JsonObject>();
	final List<JsonObject> shares = new ArrayList<JsonObject>(), installs = new ArrayList<JsonObject>(), stats = new ArrayList<JsonObject>();
	final List<JsonObject> joins = new ArrayList<JsonObject>(), conferences = new ArrayList<JsonObject>(), uploads = new ArrayList<JsonObject>();
	long lastTime;
	int nextId = 100000;
	/** The request being answered: its {"arg0":…} body (or null) and the base URL it came to. */
	JsonObject args;
	String host;
	/** The raw body of the request being answered. */
	byte[] rawBody;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, args.length > 1 ? args[1] : "stubs/server/stub-data.json");
	}

	/** Starts the server on 127.0.0.1:port with the state seeded from dataFile. */
	public static StubServer start(int port, String dataFile) throws IOException {
		System.setProperty("java.awt.headless", "true");
		StubServer s = new StubServer();
		s.seed(new String(Files.readAllBytes(new File(dataFile).toPath()), UTF8));
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s);
		s.http.setExecutor(Executors.newCachedThreadPool());
		s.http.start();
		log("listening on http://127.0.0.1:" + port + " with " + s.members.size() + " members from " + dataFile);
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	/** A fresh state seeded from dataFile, answering on the same port from now on (for tests). */
	public StubServer reset(String dataFile) throws IOException {
		StubServer s = new StubServer();
		s.seed(new String(Files.readAllBytes(new File(dataFile).toPath()), UTF8));
		s.http = http;
		http.removeContext("/");
		http.createContext("/", s);
		return s;
	}

	/** The port it listens on (start with port 0 to take a free one). */
	public int port() {
		return http.getAddress().getPort();
	}

	/** The polite hang-ups asked for, as "mobile type". */
	public synchronized List<String> politeOffs() {
		return new ArrayList<String>(politeOffs);
	}

	/** The code last sent to mobile, or null: what the phone would have received by SMS. */
	public synchronized String lastCode(String mobile) {
		Code c = codes.get(mobile);
		return c == null ? null : c.code;
	}

	/** The behaviour statistics uploaded so far, oldest first (MobileBehaviorStatModel objects; for tests). */
	public synchronized List<JsonObject> behaviourStats() {
		return new ArrayList<JsonObject>(stats);
	}

	void seed(String json) {
		data = gson.fromJson(json, Data.class);
		for (Company c : data.companies) companies.put(c.id, c);
		for (Dept d : data.departments) depts.put(d.id, d);
		for (Member m : data.members) members.put(m.id, m);
		for (JsonElement e : data.clusters) {
			JsonObject in = e.getAsJsonObject();
			int co = num(in, "company");
			JsonObject c = obj("id", ++nextId, "assistantId", co, "clusterName", str(in, "name"), "clusterDesc", str(in, "name"), "clusterType", 1,
					"clusterLevel", 1, "creater", "", "maxUser", 100, "createDate", String.valueOf(now()));
			clusters.add(c);
			for (JsonElement m : in.getAsJsonArray("members")) clusterMembers.add(clusterMember(num(c, "id"), m.getAsInt(), co, companies.get(co).nodeCode, ""));
		}
		for (JsonElement e : data.notices) {
			JsonObject n = e.getAsJsonObject().deepCopy();
			int co = n.get("company").getAsInt();
			n.addProperty("id", ++nextId);
			n.addProperty("nodeCode", companies.get(co).nodeCode);
			n.addProperty("createDate", time(str(n, "date")));
			notices.add(n);
		}
		for (JsonElement e : data.messages) {
			JsonObject m = e.getAsJsonObject();
			messages.add(message(m.get("company").getAsInt(), m.get("member").getAsInt(), m.get("type").getAsInt(), str(m, "content"), time(str(m, "date"))));
		}
	}

	// ---------------------------------------------------------------- HTTP

	public void handle(HttpExchange ex) throws IOException {
		Resp r;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/nettest/file") || path.startsWith("/nettest/sink")) {
				stream(ex, path, q);
				return;
			}
			byte[] raw = readAll(ex.getRequestBody());
			String body = new String(raw, UTF8).trim();
			synchronized (this) {
				host = "http://" + ex.getRequestHeaders().getFirst("Host");
				rawBody = raw;
				args = null;
				String method = q.get("method");
				if (method != null) {
					String op = method.substring(method.lastIndexOf('.', method.lastIndexOf('.') - 1) + 1);
					JsonElement json = parse(body);
					if (json != null && json.isJsonObject() && json.getAsJsonObject().has("arg0")) args = json.getAsJsonObject();
					if (!UNSIGNED.contains(op) && !validSignature(args == null ? null : s(args.size() - 1))) throw new Refuse(403, "bad signature");
					Object out = api(op, json, body);
					String text = out == null ? "" : out instanceof JsonElement ? gson.toJson((JsonElement) out) : out.toString();
					log(op + " " + clip(body) + " -> " + clip(text));
					r = new Resp(200, TEXT, text.getBytes(UTF8));
				} else {
					r = get(ex, path, q, body);
					log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.status + " " + r.body.length + " bytes");
				}
			}
		} catch (Refuse e) {
			log(ex.getRequestURI() + " refused " + e.status + ": " + e.getMessage());
			r = new Resp(e.status, TEXT, e.getMessage().getBytes(UTF8));
		} catch (Exception e) {
			e.printStackTrace();
			r = new Resp(500, TEXT, String.valueOf(e).getBytes(UTF8));
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		for (int i = 0; i + 1 < r.headers.length; i += 2) ex.getResponseHeaders().set(r.headers[i], r.headers[i + 1]);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		if (r.body.length > 0) ex.getResponseBody().write(r.body);
		ex.close();
	}

	/** The GET paths: DB zip, logos, images, pages, update packages, the last SMS code, and the network-test calls. */
	Resp get(HttpExchange ex, String path, Map<String, String> q, String body) throws Exception {
		if (path.endsWith("/MobileDbDownload")) {
			Snapshot s = keys.remove(String.valueOf(q.get("key")));
			if (s == null || !String.valueOf(s.company).equals(q.get("assistantId"))) throw new Refuse(404, "PATH_NO_EXIST");
			Company c = companies.get(s.company);
			return new Resp(200, "application/zip", s.zip, "Content-Disposition", "attachment; filename=cdc_" + c.nodeCode + "_" + c.id + "_" + s.time + ".zip");
		}
		if (path.endsWith("/MemberLogoDownload")) {
			Member m = members.get(toInt(q.get("memberId")));
			if (m == null || m.deleted) throw new Refuse(404, "no such member");
			if ("upLoad".equals(q.get("operate"))) {
				if (rawBody.length == 0) throw new Refuse(400, "empty avatar");
				avatars.put(m.id, rawBody);
				return new Resp(200, TEXT, "0".getBytes(UTF8));
			}
			return avatars.containsKey(m.id) ? new Resp(200, "image/jpeg", avatars.get(m.id)) : png("member" + m.id);
		}
		if (path.endsWith("/CompanyLogoDownload")) {
			if (!companies.containsKey(toInt(q.get("assistantId")))) throw new Refuse(404, "no such company");
			return png("company" + q.get("assistantId"));
		}
		if (path.startsWith("/static/img/")) return png(path);
		if (path.equals("/chart")) return chart(q);
		if (path.endsWith(".apk")) return apk(path);
		if (path.startsWith("/static/")) return webPage(path, q);
		if (path.equals("/stub/lastCode")) {
			String code = lastCode(q.get("mobile"));
			if (code == null) throw new Refuse(404, "no code sent to " + q.get("mobile"));
			return new Resp(200, TEXT, code.getBytes(UTF8));
		}
		if (path.equals("/stub/reply")) { // the service desk answers a number's oldest unanswered feedback
			for (JsonObject f : feedback)
				for (Member m : byMobile(q.get("mobile")))
					if (!f.has("replyContent") && num(f, "merberId") == m.id) {
						f.addProperty("replyContent", q.get("text"));
						return new Resp(200, TEXT, str(f, "id").getBytes(UTF8));
					}
			throw new Refuse(404, "no unanswered feedback from " + q.get("mobile"));
		}
		if (path.startsWith("/nettest/")) return nettest(ex, path.substring("/nettest/".length()), q, body);
		throw new Refuse(404, "not found: " + path);
	}

	// ---------------------------------------------------------------- the API, per job

	Object api(String op, JsonElement json, String body) throws Exception {
		Member me;
		JsonArray list;
		switch (op) {
		// ------------------------------------------------ login / auth / device
		case "AccountAuthService.accountAuth_v201206":
		case "AccountAuthService.accountAuth_v201411":
			return auth(n(0), s(1), s(3), s(6));
		case "AccountAuthService.checkIsLogin": {
			Account a = accounts.get(json == null || !json.isJsonPrimitive() ? null : json.getAsString());
			return String.valueOf(a == null || a.auths == 0);
		}
		case "MobileCPasswordService.isExistNewPwd201411": {
			Account a = accounts.get(s(2));
			return String.valueOf(a != null && a.pwd != null);
		}
		case "MobileCPasswordService.setPwd201411": {
			if (byMobile(s(2)).isEmpty() || empty(s(3))) throw new Refuse(403, "number not in any company");
			Account a = account(s(2));
			a.pwd = s(3);
			a.uuid = UUID.randomUUID().toString();
			authed(s(2));
			return a.uuid;
		}
		case "MobileCPasswordService.loginByPwd201411": {
			Account a = accounts.get(s(2));
			boolean ok = a != null && a.pwd != null && a.pwd.equals(s(3)) && !byMobile(s(2)).isEmpty();
			if (ok && n(4) == 2) a.uuid = UUID.randomUUID().toString();
			if (ok) authed(s(2));
			return obj("ok", ok, "userUUID", ok && a.uuid != null ? a.uuid : "");
		}
		case "MobileCPasswordService.updatePwd201411": {
			Account a = accounts.get(s(2));
			if (a == null || a.pwd == null || !a.pwd.equals(s(3)) || empty(s(4))) return "";
			a.pwd = s(4);
			return a.uuid;
		}
		case "AccountAuthService.getIsOpenScreenTokens":
			list = new JsonArray();
			for (Member m : mine(a(1))) list.add(obj("model", token(m), "isOpen", companies.get(m.company).openScreen));
			return list;
		case "SimCardServerService.queryTelNumber4SimNumber": {
			String mobile = data.imsi.get(body.replace("\"", ""));
			return mobile == null ? "" : mobile;
		}
		case "MobileInstallService.mobileInstallNew":
			installs.add(obj("imsiImei", s(1), "os", s(2), "version", s(3), "model", s(4), "time", now()));
			return String.valueOf(installs.size());
		case "CorrectionService.QDintergal": {
			me = who(json);
			Set<String> days = checkins.get(key(me));
			if (days == null) checkins.put(key(me), days = new HashSet<String>());
			boolean first = days.add(format(now(), "yyyy-MM-dd"));
			return gson.toJson((first ? "签到成功" : "今天已经签到过了") + "，累计签到" + days.size() + "天");
		}
		case "GetongServiceIface.login": {
			me = who(a(0));
			JsonObject r = obj("state", "Y", "code", "0", "loginNumber", setId(mobile(me)));
			if (s(1) != null) r.add("localNumber", setId(data.imsi.get(s(1))));
			return r;
		}
		// ------------------------------------------------ organisation (online browse)
		case "GroupTreeService.queryGroupTrees_v20120401":
			me = who(a(0));
			list = new JsonArray();
			for (Dept d : depts.values()) if (d.company == me.company) list.add(group(d));
			return objects(list);
		case "GroupSubService.queryGroups_v20120401":
			me = who(a(0));
			list = new JsonArray();
			for (JsonElement id : arr(a(2))) for (Dept d : children(id.getAsInt())) if (d.company == me.company) list.add(group(d));
			return objects(list);
		case "GroupService.queryGroups_v20120401": {
			me = who(a(0));
			Dept d = depts.get(n(2));
			list = new JsonArray();
			if (d != null && d.company == me.company) {
				list.add(group(d));
				for (Dept c : children(d.id)) list.add(group(c));
			}
			return objects(list);
		}
		case "GroupService.queryCommonOftenGroup":
			list = new JsonArray();
			for (Member m : mine(a(0))) for (String k : favs(favDepts, m)) {
				Dept d = depts.get(toInt(k.substring(k.indexOf(':') + 1)));
				if (d != null) list.add(group(d));
			}
			return objects(list);
		case "GroupService.addCommonOftenGroup":
		case "GroupService.delCommonOftenGroup": {
			JsonObject g = a(2).getAsJsonObject();
			me = owner(mine(a(0)), num(g, "assistantId"));
			String k = num(g, "assistantId") + ":" + num(g, "id");
			if (op.endsWith("addCommonOftenGroup")) favs(favDepts, me).add(k);
			else favs(favDepts, me).remove(k);
			return "0";
		}
		case "NewMemberService.queryMembers": {
			me = who(a(0));
			List<Member> found = new ArrayList<Member>();
			if (n(1) == 103) {
				Set<String> ids = new HashSet<String>(Arrays.asList(String.valueOf(s(2)).split(",")));
				for (Member m : visible(me.company)) if (ids.contains(String.valueOf(m.groupId))) found.add(m);
			} else {
				for (Member m : visible(me.company)) if (matches(m, s(3))) found.add(m);
			}
			return objects(membersJson(page(sorted(found, false), n(4), n(5))));
		}
		case "NewMemberService.queryMembersByOrder": {
			me = who(a(0));
			List<Member> found = new ArrayList<Member>();
			for (Member m : visible(me.company)) if (String.valueOf(m.groupId).equals(s(2))) found.add(m);
			return objects(membersJson(page(sorted(found, n(6) == 2), n(4), n(5))));
		}
		case "NewMemberService.queryAllCompanyMembers": {
			List<Member> found = new ArrayList<Member>();
			for (Member mm : mine(a(0))) for (Member m : visible(mm.company)) if (matches(m, s(2))) found.add(m);
			return objects(membersJson(sorted(found, true)));
		}
		case "MemberService.getMemberCompany": {
			who(a(0));
			Member m = members.get(n(2));
			return m == null || m.deleted ? "null" : member(m);
		}
		case "NewMemberService.queryCommonOftenMemberCompany":
			me = who(a(0));
			list = new JsonArray();
			for (Member mine : byMobile(mobile(me))) for (String k : favs(favMembers, mine)) { // the user's favourites in all companies: the app asks with its first token only
				Member m = members.get(toInt(k.substring(k.indexOf(':') + 1)));
				if (m != null && !m.deleted) list.add(member(m));
			}
			return objects(list);
		case "MemberService.addCommonOftenMemberCompany":
		case "MemberService.delCommonOftenMemberCompany": {
			me = who(a(0));
			JsonObject m = a(2).getAsJsonObject();
			String k = num(m, "assistantId") + ":" + num(m, "id");
			if (op.endsWith("addCommonOftenMemberCompany")) favs(favMembers, me).add(k);
			else favs(favMembers, me).remove(k);
			return "0";
		}
		case "NewMemberService.newMemberIsFromOA": {
			who(a(0));
			Member m = members.get(n(1));
			return obj("object", obj("memo", m == null ? "" : m.memo, "oa", m != null && m.oa));
		}
		case "PersonalAccountService.getPersonalAccount": {
			me = who(a(0));
			List<Member> ms = byMobile(s(2));
			Member pick = ms.isEmpty() ? null : ms.get(0);
			for (Member m : ms) if (m.company == me.company) pick = m;
			list = new JsonArray();
			if (pick != null) list.add(obj("userStatus", pick.status, "userSign", pick.sign));
			return objects(list);
		}
		case "PersonalAccountService.updatePersonalAccount":
			me = who(a(0));
			for (Member m : byMobile(mobile(me))) {
				if (n(1) == 166) m.status = n(2);
				else m.sign = s(3) == null ? "" : s(3);
			}
			return "0";
		case "AdministratorManagerService.isAdministrator":
			me = who(a(1));
			return me.admin ? result("0", "", null) : result("1", "您不是通讯录管理员", null);
		case "AdministratorManagerService.deleteMember": {
			me = who(a(1));
			Member m = members.get(toInt(s(4)));
			if (!me.admin) return result("1", "您不是通讯录管理员", null);
			if (m == null || m.deleted || m.company != me.company) return result("2", "该人员不存在", null);
			m.deleted = true;
			changed(m, 3, m.groupId);
			return result("0", "删除成功", String.valueOf(m.id));
		}
		case "AdministratorManagerService.addMember":
			return addMember(who(a(1)), a(2).getAsJsonObject());
		case "CompanyQueryService.queryCompanys": {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (Company c : companies.values()) if (empty(s(1)) || c.name.contains(s(1))) found.add(obj("id", c.id, "name", c.name));
			return objects(page(found, n(2), n(3)));
		}
		case "FeedbackServiceImpl.saveFeedback": { // an application to join a company: "0" accepted, at most 3 a day per mobile
			String by = mobile(who(a(0))), today = format(now(), "yyyy-MM-dd");
			int sent = 0;
			for (JsonObject j : joins) if (by.equals(str(j, "by")) && today.equals(format(j.get("time").getAsLong(), "yyyy-MM-dd"))) sent++;
			if (sent >= 3) return "3";
			JsonObject j = a(2).getAsJsonObject().deepCopy();
			j.addProperty("id", ++nextId);
			j.addProperty("time", now());
			j.addProperty("by", by);
			joins.add(j);
			return "0";
		}
		// ------------------------------------------------ company DB download and incremental update
		case "ISmsTempleService.getDownloadKey": {
			JsonObject t = a(0).getAsJsonObject();
			Company c = companies.get(num(t, "assiCompanyId"));
			if (c == null || !c.nodeCode.equals(str(t, "nodeCode"))) return gson.toJson("PATH_NO_EXIST");
			String key = UUID.randomUUID().toString().replace("-", "");
			keys.put(key, snapshot(c.id));
			return gson.toJson(key);
		}
		case "MemberUpdateService.getDatabaseInfo":
			list = new JsonArray();
			for (JsonElement t : arr(a(0))) {
				Company c = companies.get(num(t.getAsJsonObject(), "assiCompanyId"));
				if (c != null) list.add(obj("nodeCode", c.nodeCode, "assistantID", String.valueOf(c.id), "databaseSize", snapshot(c.id).zip.length));
			}
			return objects(list);
		case "MemberUpdateService.queryMemberUpdateInfo":
			me = who(a(0));
			list = new JsonArray();
			list.add(obj("totalCount", visible(me.company).size(), "updateCount", since(me.company, false, time(s(3))).size()));
			return objects(list);
		case "GroupUpdateService.queryUpdateGroups_v20120401": {
			me = who(a(0));
			list = new JsonArray();
			for (Change c : since(me.company, true, time(s(2)))) {
				Dept d = depts.get(c.id);
				JsonObject o = d == null ? obj("id", c.id, "assistantId", c.company) : group(d);
				o.addProperty("operate", d == null ? 3 : c.operate);
				o.addProperty("updateTime", c.time);
				list.add(o);
			}
			return list.size() == 0 ? "" : objects(list); // an empty list would read as a failed update
		}
		case "NewMemberUpdateService.queryUpdateMembers": {
			me = who(a(0));
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (Change c : since(me.company, false, time(s(5)))) {
				Member m = members.get(c.id);
				if (!"-1000".equals(s(2)) && m.groupId != n(2)) continue;
				JsonObject o = member(m);
				o.addProperty("operate", m.deleted ? 3 : c.operate);
				o.addProperty("updateTime", c.time);
				found.add(o);
			}
			List<JsonObject> pageList = page(found, n(3), Math.min(n(4), PAGE_LIMIT));
			JsonObject r = objects(pageList);
			r.addProperty("totalNum", pageList.size());
			return r;
		}
		// ------------------------------------------------ clusters and conference calls
		case "MobileClusterService.queryClusterByType":
			me = who(a(0));
			list = new JsonArray();
			for (JsonObject c : clusters)
				if (num(c, "assistantId") == me.company && num(c, "clusterType") == n(2) && (n(2) == 1 || mobile(me).equals(str(c, "creater")))) list.add(counted(c));
			return objects(list);
		case "MobileClusterService.addCluster": {
			me = who(a(0));
			JsonObject c = a(2).getAsJsonObject().deepCopy();
			c.addProperty("id", ++nextId);
			c.addProperty("assistantId", me.company);
			c.addProperty("creater", mobile(me)); // the app compares it with the user's mobile
			c.addProperty("maxUser", 100);
			c.addProperty("createDate", String.valueOf(now())); // epoch ms: the app parses it on rename
			clusters.add(c);
			return counted(c);
		}
		case "MobileClusterService.uptCluster": {
			me = who(a(0));
			JsonObject c = cluster(num(a(2).getAsJsonObject(), "id"), me);
			if (c == null) return "null";
			for (String k : new String[] { "clusterName", "clusterDesc", "clusterType", "clusterLevel" })
				if (a(2).getAsJsonObject().has(k)) c.add(k, a(2).getAsJsonObject().get(k));
			return counted(c);
		}
		case "MobileClusterService.delCluster": {
			JsonObject c = cluster(n(2), who(a(0)));
			if (c == null) return "-1";
			clusters.remove(c);
			for (Iterator<JsonObject> i = clusterMembers.iterator(); i.hasNext();) if (num(i.next(), "clusterId") == n(2)) i.remove();
			return "0";
		}
		case "NewMemberService.queryClusterMember": {
			who(a(0));
			int id = num(a(2).getAsJsonObject(), "clusterId");
			list = new JsonArray();
			for (JsonObject cm : clusterMembers) {
				Member m = members.get(num(cm, "memberId"));
				if (num(cm, "clusterId") != id) continue;
				JsonObject o = cm.deepCopy();
				if (m != null && !m.deleted) o.add("member", member(m)); // none for a typed number or a deleted member
				list.add(o);
			}
			return objects(list);
		}
		case "MobileClusterMemberService.addClusterMember": {
			me = who(a(0));
			int added = 0;
			for (JsonElement e : arr(a(2))) {
				JsonObject in = e.getAsJsonObject();
				JsonObject c = cluster(num(in, "clusterId"), null);
				if (c == null || num(counted(c), "count") >= num(c, "maxUser") || inCluster(num(in, "clusterId"), num(in, "memberId"), str(in, "phone"))) continue;
				clusterMembers.add(clusterMember(num(in, "clusterId"), num(in, "memberId"), num(in, "assistantId"), str(in, "nodeCode"), str(in, "phone")));
				added++;
			}
			return String.valueOf(added);
		}
		case "MobileClusterMemberService.delClusterMember": {
			who(a(0));
			Set<Integer> ids = new HashSet<Integer>();
			for (JsonElement e : arr(a(2))) ids.add(e.getAsInt());
			for (Iterator<JsonObject> i = clusterMembers.iterator(); i.hasNext();) if (ids.contains(num(i.next(), "id"))) i.remove();
			return "0";
		}
		case "MeetingService.Meeting": {
			me = who(a(0));
			JsonArray receivers = arr(a(3));
			if (receivers.size() == 0) return "没有选择参与通话的人员";
			if (receivers.size() > 5) return "多方通话最多5人，本次没有发起";
			conferences.add(obj("caller", a(2), "receivers", receivers, "time", now()));
			return "多方通话已发起，共" + (receivers.size() + 1) + "方，请注意接听来电";
		}
		// ------------------------------------------------ corrections
		case "CorrectionService.sendCorrection": {
			me = who(a(0));
			JsonObject c = newCorrection(me, 0);
			Member target = members.get(num(c, "correctedMemberId"));
			if (target != null) notify(target, 2, me.name + "提交了对您资料的纠错，请在“我的纠错”中处理");
			return String.valueOf(num(c, "ID"));
		}
		case "CorrectionService.correctionDirectBoth": {
			me = who(a(0));
			int target = num(a(2).getAsJsonObject(), "correctedMemberId");
			Member m = members.get(target);
			if (m == null || m.company != me.company || !(me.admin || me.id == target)) return "false";
			return String.valueOf(apply(newCorrection(me, 4)));
		}
		case "CorrectionService.newQueryCorrectionClient20150201":
		case "CorrectionService.queryCorrectionAll": {
			List<JsonObject> found = new ArrayList<JsonObject>();
			String field = op.endsWith("queryCorrectionAll") ? "memberID" : "correctedMemberId";
			for (Member m : mine(a(0))) for (JsonObject c : corrections) if (num(c, "assistantID") == m.company && num(c, field) == m.id) found.add(c);
			Collections.reverse(found);
			return arrayOf(page(found, n(2), n(3)));
		}
		case "CorrectionService.disposeCorrectionClient20150203": {
			me = who(a(0));
			JsonObject c = null;
			for (JsonObject x : corrections) if (num(x, "ID") == n(2)) c = x;
			if (c == null || num(c, "state") != 0 || num(c, "assistantID") != me.company || !(me.admin || num(c, "correctedMemberId") == me.id)) return "false";
			boolean ok = n(3) == 1 ? apply(c) : true;
			c.addProperty("state", n(3) == 1 ? 4 : 2);
			c.addProperty("updateDate", now());
			Member from = members.get(num(c, "memberID"));
			if (from != null) notify(from, 2, "您提交的纠错" + (n(3) == 1 ? "已被确认并生效" : "已被拒绝"));
			return String.valueOf(ok);
		}
		// ------------------------------------------------ messages, feedback, notices
		case "FeedbackService.PersonNoticeQueryByTypes": {
			me = who(a(0));
			Set<Integer> types = new HashSet<Integer>();
			for (JsonElement t : arr(a(1))) types.add(t.getAsInt());
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject m : messages)
				if (num(m, "assiId") == me.company && (num(m, "merberId") == 0 || num(m, "merberId") == me.id) && types.contains(num(m, "type"))) found.add(m);
			return arrayOf(page(newestFirst(found), n(2), n(3)));
		}
		case "FeedbackService.newQueryFeedback20150125": {
			me = who(a(0));
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject f : feedback)
				if (num(f, "assiId") == me.company && num(f, "merberId") == me.id && (n(2) == 0 || (n(2) == 2) == f.has("replyContent"))) found.add(f);
			return arrayOf(page(newestFirst(found), n(3), n(4)));
		}
		case "FeedbackService.PersonNoticeDel": {
			long id = json != null && json.isJsonObject() && json.getAsJsonObject().has("id") ? json.getAsJsonObject().get("id").getAsLong() : -1;
			boolean gone = false;
			for (List<JsonObject> l : Arrays.asList(messages, feedback))
				for (Iterator<JsonObject> i = l.iterator(); i.hasNext();) if (i.next().get("id").getAsLong() == id) { i.remove(); gone = true; }
			return gone ? "0" : "1";
		}
		case "FeedbackService.saveFeedback": {
			me = who(a(0));
			int today = 0;
			for (JsonObject x : feedback)
				if (num(x, "merberId") == me.id && format(Long.parseLong(str(x, "createTime")), "yyyy-MM-dd").equals(format(now(), "yyyy-MM-dd"))) today++;
			if (today >= 3) return "-40"; // three a day, as the app tells the user
			JsonObject f = message(me.company, me.id, 3, str(a(2).getAsJsonObject(), "content"), now());
			feedback.add(f);
			return String.valueOf(f.get("id").getAsLong());
		}
		case "AnnouncementService.getNotices_v201310": {
			long after = time(s(1));
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (Member m : mine(a(0))) for (JsonObject n : notices) if (num(n, "company") == m.company && n.get("createDate").getAsLong() > after) found.add(n);
			Collections.sort(found, new Comparator<JsonObject>() {
				public int compare(JsonObject x, JsonObject y) {
					int top = num(y, "isTop") - num(x, "isTop");
					return top != 0 ? top : Long.compare(y.get("createDate").getAsLong(), x.get("createDate").getAsLong());
				}
			});
			return objects(page(found, n(3), n(4)));
		}
		// ------------------------------------------------ SMS templates, sharing, activities, home extras
		case "ISmsTempleService.getAllSmsTempleType":
			who(a(0));
			list = new JsonArray();
			for (JsonElement t : data.smsTemplateTypes) list.add(obj("id", num(t.getAsJsonObject(), "id"), "name", str(t.getAsJsonObject(), "name")));
			return objects(list);
		case "ISmsTempleService.getSmsTempleByType": {
			who(a(0));
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement t : data.smsTemplateTypes) {
				int type = num(t.getAsJsonObject(), "id");
				if (n(2) != 0 && type != n(2)) continue; // type 0: all templates (the app's "全部模板")
				JsonArray texts = t.getAsJsonObject().getAsJsonArray("templates");
				for (int i = 0; i < texts.size(); i++) found.add(obj("id", type * 100 + i + 1, "type", type, "content", texts.get(i).getAsString()));
			}
			return objects(page(found, n(3), n(4)));
		}
		case "AddressShareService.saveAddressShare":
			me = who(a(0));
			shares.add(obj("company", me.company, "member", me.id, "phones", arr(a(2)), "time", now()));
			return String.valueOf(arr(a(2)).size());
		case "AddressShareService.queryShareList":
			list = new JsonArray();
			for (Member m : sharersOf(mobile(who(a(0))))) list.add(share(m));
			return list;
		case "AddressShareService.successShare": {
			me = who(a(0));
			for (Member m : sharersOf(mobile(me))) if (mobile(m).equals(s(1))) {
				referrers.put(mobile(me), s(1));
				return "1";
			}
			return "0";
		}
		case "PersonalAccountService.queryActivityList": {
			who(a(0));
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : data.activities) {
				JsonObject a = e.getAsJsonObject();
				long start = time(str(a, "start_time")), end = time(str(a, "end_time"));
				if (start <= now() && now() <= end) found.add(obj("id", num(a, "id"), "title", str(a, "title"), "content", str(a, "content"),
						"logourl", absolute(str(a, "logourl")), "detailurl", absolute(str(a, "detailurl")), "start_time", start, "end_time", end));
			}
			return objects(page(found, n(2), n(3)));
		}
		case "AssiLogoService.getSplashScreen":
			me = mine(a(0)).isEmpty() ? null : mine(a(0)).get(0);
			return obj("fileName", host + "/static/img/splash_" + (me == null ? "default" : String.valueOf(me.company)) + (n(2) == 1 ? "_hm" : "") + ".png", "type", 0);
		case "ClientAdvertService.queryClientAdverts": {
			who(a(0));
			JsonObject dto = a(1).getAsJsonObject();
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : data.adverts) {
				JsonObject ad = e.getAsJsonObject().deepCopy();
				if ((num(ad, "platform") != 0 && num(ad, "platform") != num(dto, "platform")) || (num(dto, "orderID") > 0 && num(ad, "orderID") != num(dto, "orderID"))) continue;
				for (String k : new String[] { "imgUrl", "smallPicURL", "linkUrl", "extend" }) ad.addProperty(k, absolute(str(ad, k)));
				found.add(ad);
			}
			return arrayOf(found);
		}
		case "MicrocardManagerService.microcardCompanySwitches":
			list = new JsonArray();
			for (Member m : mine(a(1))) list.add(obj("id", m.company, "stasus", companies.get(m.company).microcard));
			return obj("object", list);
		case "MicrocardManagerService.microcardMyQrcode":
			me = who(a(1));
			if (!companies.get(me.company).microcard) return result("1", "贵公司未开通微名片", null);
			return result("0", "", "MECARD:N:" + me.name + ";ORG:" + companies.get(me.company).name + ";TEL:" + mobile(me) + ";EMAIL:" + me.email + ";;");
		// ------------------------------------------------ call forwarding (personal communications assistant)
		case "GetongServiceIface.politeOff": {
			// Only a plan with polite hang-up (21, 22, 31, 32) takes it, for one of the card's nine reasons.
			me = who(a(0));
			if (!Arrays.asList("21", "22", "31", "32").contains(str(setId(mobile(me)), "setid")) || toInt(s(3)) < 1 || toInt(s(3)) > 9) return obj("state", "N", "code", "-1");
			log("polite hang-up by " + mobile(me) + " type " + s(3));
			politeOffs.add(mobile(me) + " " + s(3));
			return obj("state", "Y", "code", "0");
		}
		case "GetongServiceIface.showCallforward": {
			list = new JsonArray();
			for (Map.Entry<String, String> e : forwardsOf(who(a(0))).entrySet()) list.add(obj("type", e.getKey(), "number", e.getValue()));
			return obj("state", "Y", "code", "0", "list", list);
		}
		case "GetongServiceIface.callForwardConfig": {
			Map<String, String> map = forwardsOf(who(a(0)));
			boolean done = false;
			if ("S".equals(s(2)) && !empty(s(1)) && !empty(s(3))) {
				map.put(s(3), s(1));
				done = true;
			}
			else if ("C".equals(s(2))) done = map.remove(s(3)) != null;
			else if ("CA".equals(s(2))) {
				done = !map.isEmpty();
				map.clear();
			}
			return done ? obj("state", "Y", "code", "0") : obj("state", "N", "code", "-8");
		}
		// ------------------------------------------------ business statistics
		case "MobileBusinessService.queryStat": {
			who(a(0));
			Map<String, JsonObject> byNode = new LinkedHashMap<String, JsonObject>();
			for (Company c : companies.values()) {
				JsonObject o = byNode.get(c.nodeCode);
				if (o == null) byNode.put(c.nodeCode, o = obj("nodeCode", c.nodeCode, "companyCount", 0, "clientCount", 0, "newAddCount", 0));
				o.addProperty("companyCount", num(o, "companyCount") + 1);
				for (Member m : visible(c.id)) {
					Account a = accounts.get(mobile(m));
					if (a == null || a.auths == 0) continue;
					o.addProperty("clientCount", num(o, "clientCount") + 1);
					if (format(a.authedAt, "yyyy-MM-dd").equals(format(now(), "yyyy-MM-dd"))) o.addProperty("newAddCount", num(o, "newAddCount") + 1);
				}
			}
			return objects(new ArrayList<JsonObject>(byNode.values()));
		}
		case "MobileBusinessService.queryTop10WithAcitve":
		case "MobileBusinessService.queryTop10ByNodeWithAcitve": {
			who(a(0));
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (Company c : companies.values()) {
				if (s(1) != null && !s(1).equals(c.nodeName) && !s(1).equals(c.nodeCode)) continue;
				int users = 0, record = 0;
				for (Member m : visible(c.id)) {
					Account a = accounts.get(mobile(m));
					if (a != null && a.auths > 0) { users++; record += a.auths; }
				}
				int total = Math.max(1, visible(c.id).size());
				found.add(obj("companyName", c.name, "nodeCode", c.nodeCode, "nodeName", c.nodeName, "record", record, "activeDegree", users * 100 / total + "%", "assistantId", c.id, "memberId", 0));
			}
			Collections.sort(found, new Comparator<JsonObject>() {
				public int compare(JsonObject x, JsonObject y) { return num(y, "record") - num(x, "record"); }
			});
			return objects(found.subList(0, Math.min(10, found.size())));
		}
		case "MobileBusinessService.queryNewBusiness": {
			who(a(0));
			List<Company> newest = new ArrayList<Company>(companies.values());
			Collections.sort(newest, new Comparator<Company>() {
				public int compare(Company x, Company y) { return y.created.compareTo(x.created); }
			});
			list = new JsonArray();
			for (Company c : newest) {
				int inNode = 0;
				for (Company o : companies.values()) if (o.nodeCode.equals(c.nodeCode)) inNode++;
				list.add(obj("cityName", c.nodeName, "businessName", c.name, "newBusinessCount", inNode));
			}
			return objects(list);
		}
		case "MobileBehaviorStatService.saveBehaviorStat":
			if (a(3) == null || !a(3).isJsonArray()) return "400";
			for (JsonElement e : a(3).getAsJsonArray()) stats.add(e.getAsJsonObject());
			return "200";
		// ------------------------------------------------ version check
		case "AppVersionService.getLastAppVersion": {
			JsonObject v = data.versions.getAsJsonObject(json == null ? "" : json.getAsString());
			if (v == null) throw new Refuse(404, "unknown app id");
			v = v.deepCopy();
			v.addProperty("url", absolute(str(v, "url")));
			return v;
		}
		case "AppIsUpdateService.queryPartAppUpgradeDTO":
			me = who(a(0));
			return obj("phone", mobile(me), "isUpgrade", false, "config", a(2));
		// ------------------------------------------------ local contacts backup
		case "LocalContactService.saveLocalContacts": {
			who(a(0));
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (JsonElement e : arr(a(3))) b.write(e.getAsByte());
			backups.put(s(1), new String(b.toByteArray(), UTF8));
			return "true";
		}
		case "LocalContactService.getLocalContactsFile": {
			who(a(0));
			String saved = backups.containsKey(s(1)) ? backups.get(s(1)) : "[]";
			return Base64.getEncoder().encodeToString(saved.replace("%", "%25").replace("+", "%2B").getBytes(UTF8));
		}
		default:
			throw new Refuse(404, "unknown method " + op);
		}
	}

	/** accountAuth: 100 sends a code, 101 checks it, 99 logs in again with the bound device UUID. */
	Object auth(int cmd, String num, String code, String uuid) {
		List<Member> ms = byMobile(num);
		if (cmd == 100) {
			Code c = codes.get(num);
			String today = format(now(), "yyyy-MM-dd");
			if (c == null || !today.equals(c.day)) {
				codes.put(num, c = new Code());
				c.day = today;
			}
			if (c.count >= CODES_PER_DAY) return status(108);
			c.count++;
			c.code = String.format("%04d", random.nextInt(10000)); // 4 digits: SMSContentObserver reads "验证码" + one char + 4 digits
			c.expiry = now() + CODE_LIFE_MS;
			log("短信验证码 -> " + num + ": " + c.code + (ms.isEmpty() ? " (号码不在任何单位)" : ""));
			return status(100);
		}
		if (cmd == 101) {
			if (ms.isEmpty()) return status(-16);
			Code c = codes.get(num);
			if (c == null || c.code == null || c.expiry < now() || !c.code.equals(code)) return status(-3);
			c.code = null;
		} else if (cmd == 99) {
			if (ms.isEmpty()) return status(-33);
			Account a = account(num);
			if (!empty(uuid) && a.uuid == null) a.uuid = uuid;
			else if (!empty(uuid) && !a.uuid.equals(uuid)) return status(-7);
		} else {
			throw new Refuse(400, "unknown auth command " + cmd);
		}
		authed(num);
		JsonArray tokens = new JsonArray();
		for (Member m : ms) tokens.add(token(m, num));
		return tokens;
	}

	Object addMember(Member me, JsonObject in) throws Exception {
		if (!me.admin) return result("1", "您不是通讯录管理员", null);
		Dept d = depts.get(num(in, "groupId"));
		String mobile1 = str(in, "mobile1Number");
		if (d == null || d.company != me.company) return result("2", "部门不存在", null);
		if (empty(mobile1) || empty(str(in, "name"))) return result("3", "姓名和手机1不能为空", null);
		for (Member m : byMobile(mobile1)) if (m.company == me.company) return result("4", "该手机号码已在通讯录中", null);
		Member m = new Member();
		m.id = Collections.max(members.keySet()) + 1;
		m.company = me.company;
		m.groupId = d.id;
		m.name = URLDecoder.decode(str(in, "name"), "UTF-8");
		m.duty = str(in, "duty") == null ? "" : URLDecoder.decode(str(in, "duty"), "UTF-8");
		m.email = str(in, "email") == null ? "" : str(in, "email");
		setTel(m, 2, mobile1);
		setTel(m, 10, str(in, "mobile2Number"));
		setTel(m, 1, str(in, "officeNumber"));
		setTel(m, 4, str(in, "homeNumber"));
		setTel(m, 3, str(in, "phsNumber"));
		setTel(m, 5, str(in, "extNumber"));
		setTel(m, 6, str(in, "otherNumber"));
		members.put(m.id, m);
		changed(m, 1, m.groupId);
		return result("0", "添加成功", String.valueOf(m.id));
	}

	JsonObject newCorrection(Member me, int state) {
		JsonObject c = a(2).getAsJsonObject().deepCopy();
		c.addProperty("ID", ++nextId);
		c.addProperty("memberID", me.id);
		c.addProperty("assistantID", me.company);
		c.addProperty("state", state);
		c.addProperty("createDate", now());
		c.addProperty("updateDate", now());
		corrections.add(c);
		return c;
	}

	/** Applies a correction's "old//new" fields to the corrected member, or removes a departed one. */
	boolean apply(JsonObject c) {
		Member m = members.get(num(c, "correctedMemberId"));
		if (m == null || m.deleted) return false;
		int oldGroup = m.groupId;
		if ("离职".equals(str(c, "desc"))) {
			m.deleted = true;
			changed(m, 3, oldGroup);
			return true;
		}
		String name = after(str(c, "correctedName"));
		if (!empty(name)) m.name = name;
		if (after(str(c, "duty")) != null) m.duty = after(str(c, "duty"));
		if (after(str(c, "email")) != null) m.email = after(str(c, "email"));
		String[][] phones = { { "mobile1", "2" }, { "mobile2", "10" }, { "officePhone", "1" }, { "homeTel", "4" } };
		for (String[] p : phones) if (after(str(c, p[0])) != null) setTel(m, Integer.parseInt(p[1]), after(str(c, p[0])));
		Dept d = depts.get(num(c, "correctedGroupId"));
		if (d != null && d.company == m.company) m.groupId = d.id;
		changed(m, 2, oldGroup);
		return true;
	}

	/** The new half of an "old//new" field; null when the field proposes nothing. */
	static String after(String v) {
		int i = v == null ? -1 : v.indexOf("//");
		if (i < 0) return null;
		String s = v.substring(i + 2);
		return "null".equals(s) ? "" : s;
	}

	// ---------------------------------------------------------------- company DB

	/** The zip the download would serve for a company now: one SQLite file as the app's DAOs read it. */
	Snapshot snapshot(int company) throws Exception {
		Snapshot s = dbCache.get(company);
		if (s != null) return s;
		s = new Snapshot();
		s.company = company;
		s.time = tick();
		Company c = companies.get(company);
		File f = File.createTempFile("stubdb", ".db");
		f.delete();
		Class.forName("org.sqlite.JDBC");
		Connection con = DriverManager.getConnection("jdbc:sqlite:" + f.getPath());
		try {
			Statement st = con.createStatement();
			st.executeUpdate("PRAGMA user_version = 1");
			st.executeUpdate("CREATE TABLE CONTACTS (_ID INTEGER PRIMARY KEY AUTOINCREMENT, CONTACT_ID INTEGER, NODE_CODE VARCHAR, SERIAL_NUMBER VARCHAR, "
					+ "COMPANY_ID INTEGER, COMPANY_NAME VARCHAR, DEPARTMENT_ID INTEGER, DEPARTMENT_NAME VARCHAR, GROUP_DESC VARCHAR, FIRST_WORD VARCHAR, "
					+ "POSITION VARCHAR, NAME VARCHAR, MOBILE1 VARCHAR, MOBILE2 VARCHAR, OFFICE_PHONE VARCHAR, HOME_PHONE VARCHAR, EMAIL VARCHAR, "
					+ "LAST_VERSION INTEGER, SORT_KEY VARCHAR, EASY_SORT_KEY VARCHAR, SORT_KEY_NUM VARCHAR, EASY_SORT_KEY_NUM VARCHAR, POWER_LEVEL INTEGER, "
					+ "INT_RESERVE INTEGER, STR_RESERVE VARCHAR, SEX VARCHAR, INSTALLED SMALLINT, ISOPEN SMALLINT, ISSHOW SMALLINT)");
			for (String col : new String[] { "DEPARTMENT_ID", "MOBILE1", "MOBILE2", "OFFICE_PHONE", "HOME_PHONE" })
				st.executeUpdate("CREATE INDEX CONTACTS_" + col + "_idx ON CONTACTS (" + col + ")");
			st.executeUpdate("CREATE TABLE DEPARTMENT (_ID INTEGER PRIMARY KEY AUTOINCREMENT, DEPARTMENT_ID INTEGER, PARENT_ID INTEGER, INT_RESERVE INTEGER, "
					+ "DEPARTMENT_NAME VARCHAR, SUM INTEGER, GROUP_COUNT INTEGER, COL_COUNT INTEGER, SHOW_ORDER FLOAT, DESCRIPTION VARCHAR, STR_RESERVE VARCHAR, "
					+ "SERIAL_NUMBER VARCHAR, UPDATE_TIME timestamp)");
			st.executeUpdate("CREATE TABLE VERSIONINFO (_ID INTEGER PRIMARY KEY AUTOINCREMENT, UPDATE_TIME BIGINT, QUERIED_LEVEL INTEGER, CREATE_DATE BIGINT, ASSISTANT_ID INTEGER)");
			con.setAutoCommit(false);
			PreparedStatement p = con.prepareStatement("INSERT INTO CONTACTS (CONTACT_ID, NODE_CODE, SERIAL_NUMBER, COMPANY_ID, COMPANY_NAME, DEPARTMENT_ID, "
					+ "DEPARTMENT_NAME, GROUP_DESC, FIRST_WORD, POSITION, NAME, MOBILE1, MOBILE2, OFFICE_PHONE, HOME_PHONE, EMAIL, LAST_VERSION, SORT_KEY, "
					+ "EASY_SORT_KEY, SORT_KEY_NUM, EASY_SORT_KEY_NUM, POWER_LEVEL, INT_RESERVE, STR_RESERVE, SEX, INSTALLED, ISOPEN, ISSHOW) "
					+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0,?,?,?,?,?,0,'',?,?,?,?)");
			for (Member m : members.values()) {
				if (m.company != company || m.deleted) continue;
				Dept d = depts.get(m.groupId);
				String[] py = pinyin(m.name);
				Account a = accounts.get(mobile(m));
				Object[] row = { m.id, c.nodeCode, serial(d), c.id, c.name, m.groupId, d == null ? "" : d.name, d == null ? "" : d.description,
						py[0].isEmpty() ? "#" : py[0].substring(0, 1).toUpperCase(), m.duty, m.name, encrypted(m, 2), encrypted(m, 10), encrypted(m, 1),
						encrypted(m, 4), m.email, py[0], py[1], t9(py[0]), t9(py[1]), m.powerLevel, String.valueOf(m.sex), a != null && a.auths > 0 ? 1 : 0,
						m.open ? 1 : 0, m.hidden ? 0 : 1 };
				for (int i = 0; i < row.length; i++) p.setObject(i + 1, row[i]);
				p.executeUpdate();
			}
			p = con.prepareStatement("INSERT INTO DEPARTMENT (DEPARTMENT_ID, PARENT_ID, INT_RESERVE, DEPARTMENT_NAME, SUM, GROUP_COUNT, COL_COUNT, SHOW_ORDER, "
					+ "DESCRIPTION, STR_RESERVE, SERIAL_NUMBER) VALUES (?,?,0,?,?,?,?,?,?,'',?)");
			for (Dept d : depts.values()) {
				if (d.company != company) continue;
				Object[] row = { d.id, d.parentId, d.name, count(d, true), children(d.id).size(), count(d, false), d.showOrder, d.description, serial(d) };
				for (int i = 0; i < row.length; i++) p.setObject(i + 1, row[i]);
				p.executeUpdate();
			}
			p = con.prepareStatement("INSERT INTO VERSIONINFO (UPDATE_TIME, QUERIED_LEVEL, CREATE_DATE, ASSISTANT_ID) VALUES (?,1,?,?)");
			p.setLong(1, s.time);
			p.setLong(2, s.time);
			p.setInt(3, company);
			p.executeUpdate();
			con.commit();
		} finally {
			con.close();
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(b);
		z.putNextEntry(new ZipEntry(c.id + "_" + s.time + ".db"));
		Files.copy(f.toPath(), z);
		z.closeEntry();
		z.close();
		f.delete();
		s.zip = b.toByteArray();
		dbCache.put(company, s);
		log("built company DB " + company + ": " + s.zip.length + " bytes zipped, snapshot time " + s.time);
		return s;
	}

	/** A phone column as the DB holds it: in MobileEncryptor's encoding. */
	static String encrypted(Member m, int type) {
		for (Tel t : m.tels) if (t.type == type) return MobileEncryptor.getEncryptString(t.number);
		return null;
	}

	/** Full pinyin ("ZhangSan") and initials ("ZS"), first reading of each character. */
	static String[] pinyin(String name) {
		HanyuPinyinOutputFormat f = new HanyuPinyinOutputFormat();
		f.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		f.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		f.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder full = new StringBuilder(), first = new StringBuilder();
		for (char ch : String.valueOf(name).toCharArray()) {
			String s = String.valueOf(ch);
			try {
				String[] p = PinyinHelper.toHanyuPinyinStringArray(ch, f);
				if (p != null && p.length > 0) s = Character.toUpperCase(p[0].charAt(0)) + p[0].substring(1);
			} catch (Exception e) {
				// not a Chinese character: kept as it is
			}
			full.append(s);
			first.append(s.charAt(0));
		}
		return new String[] { full.toString(), first.toString() };
	}

	/** Letters as phone keypad digits. */
	static String t9(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toLowerCase().toCharArray()) b.append(c >= 'a' && c <= 'z' ? "22233344455566677778889999".charAt(c - 'a') : c);
		return b.toString();
	}

	void changed(Member m, int operate, int oldGroup) {
		long t = tick();
		changes.add(change(m.company, false, m.id, operate, t));
		for (int g : new int[] { oldGroup, m.groupId })
			for (Dept d = depts.get(g); d != null; d = depts.get(d.parentId)) changes.add(change(d.company, true, d.id, 2, t));
		dbCache.remove(m.company);
	}

	static Change change(int company, boolean dept, int id, int operate, long time) {
		Change c = new Change();
		c.company = company;
		c.dept = dept;
		c.id = id;
		c.operate = operate;
		c.time = time;
		return c;
	}

	/** The latest change of each member (or department) of a company after a time, oldest first. */
	List<Change> since(int company, boolean dept, long after) {
		LinkedHashMap<Integer, Change> last = new LinkedHashMap<Integer, Change>();
		for (Change c : changes)
			if (c.company == company && c.dept == dept && c.time > after) {
				last.remove(c.id);
				last.put(c.id, c);
			}
		return new ArrayList<Change>(last.values());
	}

	long tick() {
		return lastTime = Math.max(now(), lastTime + 1);
	}

	// ---------------------------------------------------------------- model shapes

	JsonObject token(Member m) {
		return token(m, mobile(m));
	}

	/** An AccountTokenModel for one membership of the number that logged in. */
	JsonObject token(Member m, String mobile) {
		Company c = companies.get(m.company);
		Dept d = depts.get(m.groupId);
		Account a = accounts.get(mobile);
		return obj("serverId", 1, "authType", 1, "name", m.name, "level", 1, "assiCompanyId", c.id, "memberId", m.id, "nodeCode", c.nodeCode,
				"authAccount", mobile, "groupId", m.groupId, "parentId", d == null ? 0 : d.parentId, "rootId", root(c.id), "hasCompanyPwd", 0,
				"hasPersonPwd", a != null && a.pwd != null ? 1 : 0, "honorName", m.duty, "accessNumStr", mobile, "authAccountStr", mobile,
				"companyName", c.name, "groupSerialNumber", serial(d), "accessNum", mobile, "isGroupFilter", 0, "groupFilterScope", "");
	}

	/** A MemberModel. */
	JsonObject member(Member m) {
		Company c = companies.get(m.company);
		Account a = accounts.get(mobile(m));
		JsonArray tels = new JsonArray();
		for (Tel t : m.tels) tels.add(obj("memberId", m.id, "telNumber", t.number, "type", t.type, "assistantId", m.company, "queriedLevel", 0));
		return obj("id", m.id, "name", m.name, "groupId", m.groupId, "assistantId", m.company, "nodeCode", c.nodeCode, "companyName", c.name,
				"groupFullName", fullName(m), "duty", m.duty, "email", m.email, "tels", tels, "isOpen", m.open, "PowerLevel", m.powerLevel,
				"isMobileClientUser", a != null && a.auths > 0, "sex", m.sex, "groupSerialNumber", serial(depts.get(m.groupId)), "ValetSMS", m.hidden ? 1 : 0);
	}

	/** A GroupModel. */
	JsonObject group(Dept d) {
		return obj("id", d.id, "parentId", d.parentId, "subGroupCount", children(d.id).size(), "groupMemCount", count(d, false), "memCount", count(d, true),
				"name", d.name, "description", d.description, "showOrder", d.showOrder, "serialNumber", serial(d), "assistantId", d.company,
				"nodeCode", companies.get(d.company).nodeCode);
	}

	/** A MemberShareModel. */
	JsonObject share(Member m) {
		Account a = accounts.get(mobile(m));
		return obj("token", token(m), "duty", m.duty, "phone", mobile(m), "users", a != null && a.auths > 0, "gourpFullName", fullName(m));
	}

	/** A NoticeMessage (a personal notice, or feedback when type is 3). */
	JsonObject message(int company, int member, int type, String content, long time) {
		return obj("id", (long) ++nextId, "type", type, "content", content, "createTime", String.valueOf(time), "assiId", company,
				"nodeCode", companies.containsKey(company) ? companies.get(company).nodeCode : "", "merberId", member);
	}

	void notify(Member to, int type, String content) {
		messages.add(message(to.company, to.id, type, content, now()));
	}

	static JsonObject result(String exId, String exDesc, String object) {
		JsonObject r = new JsonObject();
		r.addProperty("exId", exId);
		r.addProperty("exDesc", exDesc);
		if (object != null) r.addProperty("object", object);
		return r;
	}

	static JsonArray status(int authType) {
		JsonArray a = new JsonArray();
		JsonObject o = new JsonObject();
		o.addProperty("authType", authType);
		a.add(o);
		return a;
	}

	JsonObject counted(JsonObject cluster) {
		int n = 0;
		for (JsonObject cm : clusterMembers) if (num(cm, "clusterId") == num(cluster, "id")) n++;
		cluster.addProperty("count", n);
		return cluster;
	}

	/** A cluster by id; with a member given, only one that member may change. */
	JsonObject cluster(int id, Member by) {
		for (JsonObject c : clusters)
			if (num(c, "id") == id && (by == null || (num(c, "assistantId") == by.company && (by.admin || mobile(by).equals(str(c, "creater")))))) return c;
		return null;
	}

	/** A member (id > 0) or a typed number (id 0) already in the cluster. */
	boolean inCluster(int cluster, int member, String phone) {
		for (JsonObject cm : clusterMembers)
			if (num(cm, "clusterId") == cluster && num(cm, "memberId") == member && (member > 0 || String.valueOf(phone).equals(str(cm, "phone")))) return true;
		return false;
	}

	JsonObject clusterMember(int cluster, int member, int company, String nodeCode, String phone) {
		return obj("id", ++nextId, "clusterId", cluster, "memberId", member, "assistantId", company, "nodeCode", nodeCode, "phone", phone, "isOpen", 1,
				"serverId", 1, "dateTime", now(), "assistantName", 0);
	}

	// ---------------------------------------------------------------- state lookups

	Member who(JsonElement token) {
		List<Member> ms = mine(token);
		if (ms.isEmpty()) throw new Refuse(401, "unknown caller");
		return ms.get(0);
	}

	/** The live memberships named by a token or a list of tokens. */
	List<Member> mine(JsonElement tokens) {
		List<Member> r = new ArrayList<Member>();
		for (JsonElement t : arr(tokens)) {
			if (!t.isJsonObject()) continue;
			Member m = members.get(num(t.getAsJsonObject(), "memberId"));
			if (m != null && !m.deleted && m.company == num(t.getAsJsonObject(), "assiCompanyId")) r.add(m);
		}
		return r;
	}

	static Member owner(List<Member> mine, int company) {
		if (mine.isEmpty()) throw new Refuse(401, "unknown caller");
		for (Member m : mine) if (m.company == company) return m;
		return mine.get(0);
	}

	List<Member> byMobile(String mobile) {
		List<Member> r = new ArrayList<Member>();
		for (Member m : members.values())
			if (!m.deleted && mobile != null) for (Tel t : m.tels) if ((t.type == 2 || t.type == 10) && t.number.equals(mobile) && !r.contains(m)) r.add(m);
		return r;
	}

	List<Member> visible(int company) {
		List<Member> r = new ArrayList<Member>();
		for (Member m : members.values()) if (m.company == company && !m.deleted && !m.hidden) r.add(m);
		return r;
	}

	List<Member> sharersOf(String mobile) {
		List<Member> r = new ArrayList<Member>();
		for (JsonObject s : shares) {
			Member m = members.get(num(s, "member"));
			for (JsonElement p : s.getAsJsonArray("phones")) if (p.getAsString().equals(mobile) && m != null && !m.deleted && !r.contains(m)) r.add(m);
		}
		return r;
	}

	static String mobile(Member m) {
		for (Tel t : m.tels) if (t.type == 2) return t.number;
		return "";
	}

	static void setTel(Member m, int type, String number) {
		for (Iterator<Tel> i = m.tels.iterator(); i.hasNext();) if (i.next().type == type) i.remove();
		if (!empty(number)) m.tels.add(new Tel(type, number));
	}

	Account account(String mobile) {
		Account a = accounts.get(mobile);
		if (a == null) accounts.put(mobile, a = new Account());
		return a;
	}

	void authed(String mobile) {
		Account a = account(mobile);
		if (a.auths++ == 0) a.authedAt = now();
	}

	/** The number's assistant plan as the login answer gives it: its seeded set id, or state "F" where it has none (or is unknown). */
	JsonObject setId(String mobile) {
		Integer id = mobile == null ? null : data.assistantPlans.get(mobile);
		return id == null ? obj("state", "F", "setid", "") : obj("state", "Y", "setid", String.valueOf(id));
	}

	Map<String, String> forwardsOf(Member m) {
		Map<String, String> map = forwards.get(mobile(m));
		if (map == null) forwards.put(mobile(m), map = new LinkedHashMap<String, String>());
		return map;
	}

	static String key(Member m) {
		return m.company + ":" + m.id;
	}

	static Set<String> favs(Map<String, Set<String>> all, Member m) {
		Set<String> s = all.get(key(m));
		if (s == null) all.put(key(m), s = new LinkedHashSet<String>());
		return s;
	}

	int root(int company) {
		for (Dept d : depts.values()) if (d.company == company && d.parentId == 0) return d.id;
		return 0;
	}

	List<Dept> children(int id) {
		List<Dept> r = new ArrayList<Dept>();
		for (Dept d : depts.values()) if (d.parentId == id) r.add(d);
		Collections.sort(r, new Comparator<Dept>() {
			public int compare(Dept x, Dept y) { return x.showOrder != y.showOrder ? Float.compare(x.showOrder, y.showOrder) : x.id - y.id; }
		});
		return r;
	}

	/** Visible members of a department, or of it and all below it. */
	int count(Dept d, boolean all) {
		int n = 0;
		for (Member m : visible(d.company)) if (m.groupId == d.id) n++;
		if (all) for (Dept c : children(d.id)) n += count(c, true);
		return n;
	}

	/** Department path code: the root is N0001, each level adds four digits. */
	String serial(Dept d) {
		if (d == null) return "";
		return d.parentId == 0 ? "N0001" : serial(depts.get(d.parentId)) + String.format("%04d", d.id % 10000);
	}

	/** "Company/Department/Sub-department", as memeberToContacts splits it. */
	String fullName(Member m) {
		List<String> path = new ArrayList<String>();
		for (Dept d = depts.get(m.groupId); d != null && (d.parentId != 0 || path.isEmpty()); d = depts.get(d.parentId)) path.add(0, d.name);
		StringBuilder b = new StringBuilder(companies.get(m.company).name);
		for (String p : path) b.append('/').append(p);
		return b.toString();
	}

	static boolean matches(Member m, String keyword) {
		if (empty(keyword)) return false;
		String k = keyword.toLowerCase();
		String[] py = pinyin(m.name);
		if (m.name.contains(keyword) || py[0].toLowerCase().contains(k) || py[1].toLowerCase().contains(k) || t9(py[0]).contains(k)) return true;
		for (Tel t : m.tels) if (t.number.contains(keyword)) return true;
		return false;
	}

	static List<Member> sorted(List<Member> list, final boolean byName) {
		Collections.sort(list, new Comparator<Member>() {
			public int compare(Member x, Member y) {
				if (byName) return pinyin(x.name)[0].compareToIgnoreCase(pinyin(y.name)[0]);
				return x.powerLevel != y.powerLevel ? x.powerLevel - y.powerLevel : x.id - y.id;
			}
		});
		return list;
	}

	JsonArray membersJson(List<Member> list) {
		JsonArray a = new JsonArray();
		for (Member m : list) a.add(member(m));
		return a;
	}

	static List<JsonObject> newestFirst(List<JsonObject> list) {
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject x, JsonObject y) { return Long.compare(Long.parseLong(str(y, "createTime")), Long.parseLong(str(x, "createTime"))); }
		});
		return list;
	}

	/** One 1-based page; a page below 1 counts as 1, a size below 1 as everything. */
	static <T> List<T> page(List<T> list, int page, int size) {
		long from = (long) (Math.max(page, 1) - 1) * (size < 1 ? list.size() : size);
		if (from >= list.size()) return new ArrayList<T>();
		return new ArrayList<T>(list.subList((int) from, (int) Math.min(list.size(), from + (size < 1 ? list.size() : size))));
	}

	// ---------------------------------------------------------------- pages, images, network test

	/** The stand-in pages: notices and activities from the state, the rest from the data file. */
	Resp webPage(String path, Map<String, String> q) {
		String title;
		List<String> items = new ArrayList<String>();
		if (path.endsWith("/informList.html")) {
			title = "通知公告";
			Set<String> cos = new HashSet<String>(Arrays.asList(String.valueOf(q.get("assiCompanyId")).split(",")));
			for (JsonObject n : notices) if (cos.contains(str(n, "company"))) items.add(str(n, "title") + "：" + str(n, "content"));
		} else if (path.endsWith("/shareActivities/index.html")) {
			title = "活动与奖励";
			for (JsonElement e : data.activities) items.add(str(e.getAsJsonObject(), "title") + "：" + str(e.getAsJsonObject(), "content"));
			String mobile = q.get("mobile") == null ? null : MobileEncryptor.getDecryptString(q.get("mobile"));
			if (mobile != null) {
				int shared = 0, days = 0;
				for (JsonObject s : shares) {
					Member m = members.get(num(s, "member"));
					if (m != null && mobile(m).equals(mobile)) shared += s.getAsJsonArray("phones").size();
				}
				for (Member m : byMobile(mobile)) days += checkins.containsKey(key(m)) ? checkins.get(key(m)).size() : 0;
				items.add(mobile + "：已分享 " + shared + " 个号码，累计签到 " + days + " 天");
			}
		} else {
			JsonObject p = data.pages == null ? null : data.pages.getAsJsonObject(path);
			if (p == null) throw new Refuse(404, "no page " + path);
			title = str(p, "title");
			for (JsonElement e : p.getAsJsonArray("items")) items.add(e.getAsString());
		}
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(html(title)).append("</title></head><body><h3>")
				.append(html(title)).append("</h3><ul>");
		for (String i : items) b.append("<li>").append(html(i)).append("</li>");
		return new Resp(200, "text/html; charset=UTF-8", b.append("</ul></body></html>").toString().getBytes(UTF8));
	}

	static String html(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** An update package: a zip (an APK's form) naming itself; the app only downloads it and hands it to the installer. */
	static Resp apk(String path) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(b);
		z.putNextEntry(new ZipEntry("assets/package.txt"));
		z.write(("stand-in update package " + path + "\n").getBytes(UTF8));
		z.close();
		return new Resp(200, "application/vnd.android.package-archive", b.toByteArray());
	}

	/** A plain placeholder image: one solid colour, chosen by the name. */
	static Resp png(String name) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.8f);
		for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, rgb);
		return png(img);
	}

	/** The chart API's QR code: chl encoded in choe, at chs=WxH pixels, chld=level|margin (L|4 when left out), black on white. */
	static Resp chart(Map<String, String> q) throws Exception {
		if (!"qr".equals(q.get("cht")) || q.get("chl") == null || q.get("chs") == null) throw new Refuse(400, "cht=qr, chs and chl wanted");
		String[] size = q.get("chs").split("x"), ld = (q.containsKey("chld") ? q.get("chld") : "L").split("\\|");
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, q.containsKey("choe") ? q.get("choe") : "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(ld[0]));
		hints.put(EncodeHintType.MARGIN, ld.length > 1 ? Integer.parseInt(ld[1]) : 4);
		BitMatrix m = new QRCodeWriter().encode(q.get("chl"), BarcodeFormat.QR_CODE, Integer.parseInt(size[0]), Integer.parseInt(size[1]), hints);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		return png(img);
	}

	static Resp png(BufferedImage img) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return new Resp(200, "image/png", b.toByteArray());
	}

	/** The network-test module's calls: task list and configs, signal and silent-test settings, uploads. */
	Resp nettest(HttpExchange ex, String op, Map<String, String> q, String body) {
		JsonObject n = data.nettest;
		String out;
		if (op.equals("tasks")) {
			JsonElement tasks = n.getAsJsonObject("tasks").get(String.valueOf(q.get("job")));
			out = tasks == null ? "[]" : gson.toJson(tasks);
		} else if (op.equals("taskConfig")) {
			JsonElement c = n.getAsJsonObject("configs").get(String.valueOf(q.get("taskId")));
			if (c == null) throw new Refuse(404, "no task " + q.get("taskId"));
			out = (c.isJsonPrimitive() ? c.getAsString() : gson.toJson(c)).replace("{host}", host.substring("http://".length()));
		} else if (op.equals("signalParams")) out = gson.toJson(n.get("signal"));
		else if (op.equals("silentConfig")) out = gson.toJson(n.get("silent"));
		else if (op.equals("outIp")) out = ex.getRemoteAddress().getAddress().getHostAddress();
		else if (op.equals("upload")) {
			uploads.add(obj("job", q.get("job"), "type", q.get("type"), "time", now(), "result", parse(body) == null ? body : parse(body)));
			log("network test upload #" + uploads.size() + " (" + q.get("job") + "): " + clip(body));
			out = "ok";
		} else throw new Refuse(404, "unknown network-test call " + op);
		return new Resp(200, TEXT, out.getBytes(UTF8));
	}

	/** The network-test uploads recorded so far, oldest first: {"job","type","time","result"} (for tests). */
	public synchronized List<JsonObject> nettestUploads() {
		return new ArrayList<JsonObject>(uploads);
	}

	/**
	 * Download target (GET, size bytes, honouring Range) and upload sink (POST) for the HTTP speed
	 * tests, both paced to rate bytes/s when the query gives one (a link of that speed).
	 */
	static void stream(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		long rate = q.get("rate") == null ? 0 : Long.parseLong(q.get("rate")), start = System.currentTimeMillis(), n = 0;
		byte[] buf = new byte[rate > 0 ? (int) Math.min(65536, Math.max(1024, rate / 20)) : 65536];
		if (path.startsWith("/nettest/sink")) {
			InputStream in = ex.getRequestBody();
			for (int r; (r = in.read(buf)) > 0;) pace(start, n += r, rate);
			byte[] out = ("ok " + n).getBytes(UTF8);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
			return;
		}
		long size = q.get("size") == null ? 10485760L : Long.parseLong(q.get("size")), from = 0, to = size - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.startsWith("bytes=");
		if (partial) {
			String[] r = range.substring(6).split("-", -1);
			from = Math.min(size, Long.parseLong(r[0]));
			if (r[1].length() > 0) to = Math.min(to, Long.parseLong(r[1]));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		long length = Math.max(0, to - from + 1);
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(partial ? 206 : 200, length == 0 ? -1 : length);
		OutputStream out = ex.getResponseBody();
		try {
			for (long left = length; left > 0; left -= buf.length) {
				int k = (int) Math.min(buf.length, left);
				out.write(buf, 0, k);
				pace(start, n += k, rate);
			}
		} catch (IOException e) {
			// the client stopped reading: its timed test ended, or it only wanted the headers
		} finally {
			ex.close();
		}
	}

	/** Sleeps until n bytes at rate bytes/s would have taken as long; rate 0 does not pace. */
	static void pace(long start, long n, long rate) {
		long wait = rate <= 0 ? 0 : start + n * 1000 / rate - System.currentTimeMillis();
		try {
			if (wait > 0) Thread.sleep(wait);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ---------------------------------------------------------------- small helpers

	JsonElement a(int i) {
		return args == null ? null : args.get("arg" + i);
	}

	String s(int i) {
		JsonElement e = a(i);
		return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	int n(int i) {
		return toInt(s(i));
	}

	static int toInt(String v) {
		try {
			return v == null ? 0 : (int) Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int num(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || !e.isJsonPrimitive() ? 0 : toInt(e.getAsString());
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	static JsonArray arr(JsonElement e) {
		JsonArray a = new JsonArray();
		if (e != null && e.isJsonArray()) a = e.getAsJsonArray();
		else if (e != null && !e.isJsonNull()) a.add(e);
		return a;
	}

	JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
		return o;
	}

	JsonObject objects(Collection<? extends JsonElement> list) {
		return obj("objects", arrayOf(list));
	}

	JsonObject objects(JsonArray list) {
		return obj("objects", list);
	}

	static JsonArray arrayOf(Collection<? extends JsonElement> list) {
		JsonArray a = new JsonArray();
		for (JsonElement e : list) a.add(e);
		return a;
	}

	String absolute(String url) {
		return url != null && url.startsWith("/") ? host + url : url;
	}

	static JsonElement parse(String body) {
		try {
			return body.isEmpty() ? null : JsonParser.parseString(body);
		} catch (Exception e) {
			return null;
		}
	}

	/** The shape check the app's signatures allow: "<encoded ms>_<32 hex>", the time within ten minutes. */
	static boolean validSignature(String sig) {
		int u = sig == null ? -1 : sig.lastIndexOf('_');
		if (u < 1 || !sig.substring(u + 1).matches("[0-9a-fA-F]{32}") || MobileEncryptor.isAllow(sig.substring(0, u))) return false;
		String ms = MobileEncryptor.getDecryptString(sig.substring(0, u));
		return ms.matches("[0-9]{10,}") && Math.abs(now() - Long.parseLong(ms)) <= 10 * 60 * 1000;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(time);
	}

	/** Local time "yyyy-MM-dd[ HH:mm:ss[.SSS]]" in ms; 0 when empty or unreadable. */
	static long time(String s) {
		for (String p : new String[] { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" })
			try {
				if (s != null && s.length() == p.length()) return new SimpleDateFormat(p).parse(s).getTime();
			} catch (Exception e) {
				return 0;
			}
		return 0;
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) for (String p : raw.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int r; (r = in.read(buf)) > 0;) b.write(buf, 0, r);
		return b.toByteArray();
	}

	static String clip(String s) {
		return s.length() > 300 ? s.substring(0, 300) + "…" : s;
	}

	static void log(String msg) {
		System.out.println("[stub " + format(now(), "HH:mm:ss.SSS") + "] " + msg);
	}
}
