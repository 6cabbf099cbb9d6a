// Stands in for the app's backend server (which cannot be had): its in-memory state, seeded from seed.json,
// and the answer to every request path of NetConstants. Server decodes the requests and calls in here under a lock.
package backend;

import static com.brabevel.mobile.doctorclient.models.OrderStatus.*;
import static com.brabevel.mobile.doctorclient.net.NetConstants.*;

import com.brabevel.mobile.doctorclient.models.AccountDetail;
import com.brabevel.mobile.doctorclient.models.CashRecord;
import com.brabevel.mobile.doctorclient.models.CashRecordWrapper;
import com.brabevel.mobile.doctorclient.models.LatestCount;
import com.brabevel.mobile.doctorclient.models.OpStatus;
import com.brabevel.mobile.doctorclient.models.OpType;
import com.brabevel.mobile.doctorclient.models.Order;
import com.brabevel.mobile.doctorclient.models.OrderStatus;
import com.brabevel.mobile.doctorclient.models.Tags;
import com.brabevel.mobile.doctorclient.models.UpgradeInfoBean;
import com.brabevel.mobile.doctorclient.upgrade.UpgradeConstants;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

class Backend {
    /** A refused request: status (1 undecodable, 2 not logged in, 3 refused, 404 unknown path) and msg. */
    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    static class User { String uid, phone, password, avatar, inviteCode, deposit, depositFlag, lat, lng; int isInvited, cityId; }
    static class Bid { String uid, remark; int money; long at; boolean cancelled, afterWin; }
    static class Ord { Order base; String areaId, cert; long created, end, certAt; int window, cancelCount; List<Bid> bids = new ArrayList<>(); }
    static class Receivable { String no, uid, type; int money; long created, paid; }

    private static final Map<OrderStatus, String> NAMES = Map.of(CHUJIAQIANGDAN, "出价抢单", YICHUJIA, "已出价",
            DAICHUDAN, "待出单", YICHUDAN, "已出单", QIANGDANSHIBAI, "抢单失败", QIANGDANCHENGGONG, "已被抢单",
            WURENJIEDAN, "无人接单", QUXIAOYUYUEZHONG, "取消预约中", QUXIAODAICHUDAN, "取消待出单");

    final String base = "http://" + SERVER_HOST;
    final Map<String, byte[]> files = new HashMap<>();
    private final Gson gson = new Gson();
    private final JsonObject seed;
    private final Random rnd = new SecureRandom();
    private final byte[] uploadSecret = new byte[16];
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String[]> sms = new HashMap<>(); // phone|type -> {code, sent at}
    private final Map<String, String> lastSms = new HashMap<>(); // phone -> last code sent
    private final Map<String, String> cities = new LinkedHashMap<>(); // areaId -> areaName
    private final Map<String, Ord> orders = new LinkedHashMap<>();
    private final Map<String, List<CashRecord>> cash = new HashMap<>();
    private final List<Receivable> receivables = new ArrayList<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    private long offset;
    private int seq = 1000;

    Backend() {
        rnd.nextBytes(uploadSecret);
        seed = JsonParser.parseReader(new InputStreamReader(Backend.class.getResourceAsStream("/seed.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        long t0 = now();
        seed.getAsJsonArray("provinces").forEach(p -> p.getAsJsonObject().getAsJsonArray("listCity").forEach(c ->
                cities.put(str(c.getAsJsonObject(), "areaId"), str(c.getAsJsonObject(), "areaName"))));
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject s = e.getAsJsonObject();
            User u = newUser(str(s, "uid"), str(s, "phone"), str(s, "password"), num(s, "isInvited", 0), str(s, "inviteCode"));
            u.cityId = num(s, "cityId", 1);
            if (s.has("deposit")) { u.deposit = str(s, "deposit"); u.depositFlag = str(s, "depositFlag"); }
            if (num(s, "balanceFen", 0) > 0) credit(u, num(s, "balanceFen", 0), t0 - 2 * 86400);
            if (s.has("paid")) for (JsonElement p : s.getAsJsonArray("paid")) {
                JsonObject q = p.getAsJsonObject();
                pay(receivable(u, num(q, "money", 0), str(q, "type"), t0 + num(q, "at", 0)).no, t0 + num(q, "at", 0));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject s = e.getAsJsonObject();
            Ord o = new Ord();
            o.base = gson.fromJson(s, Order.class);
            o.areaId = str(s, "areaId");
            o.created = t0 + num(s, "arriveIn", 0);
            o.window = num(s, "bidWindow", 1800);
            o.end = o.created + o.window;
            o.base.bookingDate = date("yyyy-MM-dd", t0 + 86400L * num(s, "bookInDays", 1));
            o.base.week = "周" + "日一二三四五六".charAt(Integer.parseInt(date("u", t0 + 86400L * num(s, "bookInDays", 1))) % 7);
            if (s.has("bids")) for (JsonElement b : s.getAsJsonArray("bids")) {
                Bid bid = gson.fromJson(b, Bid.class); // uid, money, at (relative)
                bid.at += t0;
                o.bids.add(bid);
            }
            orders.put(o.base.orderId, o);
        }
    }

    // ---- clock and test hooks ----
    long now() { return System.currentTimeMillis() / 1000 + offset; }
    void advance(long seconds) { offset += seconds; }
    String lastSmsCode(String phone) { return lastSms.get(phone); }

    Object call(String path, JsonObject head, JsonObject b) {
        switch (path) {
            case PATH_SEND_SMS: return sendSms(str(b, "tel"), str(b, "msgType"));
            case PATH_REGISTER: return register(b);
            case PATH_FIND_PWD: return findPwd(b);
            case PATH_LOGIN: {
                User u = byPhone(str(b, "tel"));
                if (u == null || !u.password.equals(str(b, "password"))) throw fail("手机号或密码错误");
                return token(u);
            }
            case PATH_USER_INFO: return userJson(user(b), str(b, "token"));
            case PATH_FEEDBACK: {
                User u = user(b);
                if (str(b, "content").isEmpty()) throw fail("请填写反馈内容");
                feedback.add(Map.of("uid", u.uid, "content", str(b, "content"), "feederTel", str(b, "feederTel")));
                return null;
            }
            case PATH_UPLOAD_AVATAR: {
                User u = user(b);
                if (!files.containsKey(str(b, "img"))) throw fail("头像图片不存在，请重新上传");
                u.avatar = fileUrl(str(b, "img"));
                return Map.of("avatar", u.avatar);
            }
            case PATH_EDIT_MARK: return invite(user(b), str(b, "inviteCode"), str(b, "token"));
            case PATH_CITY_LIST: return seed.get("provinces");
            case PATH_SWITCH_CITY: {
                User u = user(b);
                if (!cities.containsKey(str(b, "cityId"))) throw fail("暂不支持该城市");
                u.cityId = num(b, "cityId", 1);
                u.lat = str(b, "latitude");
                u.lng = str(b, "longitude");
                return null;
            }
            case PATH_PUSH_TAG: {
                User u = user(b);
                if (!str(b, "addressLat").isEmpty()) { u.lat = str(b, "addressLat"); u.lng = str(b, "addressLng"); }
                Tags t = new Tags();
                t.tags = "city_" + u.cityId + ",uid_" + u.uid;
                return t;
            }
            case PATH_LATEST_LIST: {
                User v = userOrNull(b);
                return page(arrivedIn(str(b, "areaName"), Long.MIN_VALUE).stream().map(o -> view(o, v)).collect(Collectors.toList()), b);
            }
            case PATH_LATEST_COUNT: {
                LatestCount c = new LatestCount();
                long time;
                try { time = Long.parseLong(str(b, "time")); } catch (NumberFormatException e) { throw fail("时间参数不正确"); }
                c.setNewOrderNum(arrivedIn(str(b, "areaName"), time).size());
                c.setTimeInterval(num(seed, "pollInterval", 10));
                return c;
            }
            case PATH_MY_ORDERS: return mine(user(b), num(b, "orderStatus", 2), b);
            case PATH_ORDER_DETAIL: return view(order(b), userOrNull(b));
            case PATH_ADVANCE_ROB: return rob(user(b), order(b), num(b, "money", -1));
            case PATH_EDIT_PRICE: {
                User u = user(b);
                Ord o = order(b);
                Bid bid = bidOf(o, u);
                if (bid == null || bid.cancelled) throw fail("您还没有对该订单出价");
                if (now() >= o.end) throw fail("抢单已结束，不能修改价格");
                bid.money = inRange(o, num(b, "price", -1));
                return view(o, u);
            }
            case PATH_SUBMIT_CERT: return submitCert(user(b), order(b), str(b, "img"));
            case PATH_SUBMIT_EXCUSE: return cancel(user(b), order(b), str(b, "remark"));
            case PATH_QINIU_TOKEN: user(b); return Map.of("token", uploadToken());
            case PATH_ACCOUNT_INFO: return account(user(b));
            case PATH_CASH_RECORDS: {
                List<CashRecord> list = new ArrayList<>(records(user(b)));
                Collections.reverse(list);
                CashRecordWrapper w = new CashRecordWrapper();
                w.count = list.size();
                w.list = page(list, b);
                return w;
            }
            case PATH_WITHDRAWAL: return withdraw(user(b), b);
            case PATH_SHOUKUAN: return shoukuan(user(b), b);
            case PATH_ERWEIMA: {
                User u = user(b);
                int money;
                try { money = Integer.parseInt(str(b, "money")); } catch (NumberFormatException e) { throw fail("请输入正确的收款金额"); }
                int min = num(seed.getAsJsonObject("shoukuan"), "minMoney", 51);
                if (money < min) throw fail("收款金额不得低于" + min + "元");
                if (!"zfb".equals(str(b, "type")) && !"wx".equals(str(b, "type"))) throw fail("请选择支付宝或微信");
                Receivable r = receivable(u, money, str(b, "type"), now());
                files.put("qr_" + r.no + ".png", qrPng(base + "/pay/" + r.no));
                return base + "/files/qr_" + r.no + ".png";
            }
            case PATH_VERSION: return version(head == null ? "" : str(head, "version"));
            default: throw new Fail(404, "接口不存在");
        }
    }

    // ---- account ----
    private Object sendSms(String tel, String type) {
        if (!tel.matches("1\\d{10}")) throw fail("手机号格式不正确");
        if ("register".equals(type)) { if (byPhone(tel) != null) throw fail("该手机号已注册"); }
        else if ("findpasswd".equals(type)) { if (byPhone(tel) == null) throw fail("该手机号未注册"); }
        else throw fail("短信类型不正确");
        String code = String.format("%04d", rnd.nextInt(10000));
        sms.put(tel + "|" + type, new String[]{code, String.valueOf(now())});
        lastSms.put(tel, code);
        // The verification code is only printed to standard output here and no text message is
        // sent, unlike a real SMS send, so a caller gets the code from the console or from
        // lastSmsCode.
        System.out.println("[SMS] " + tel + " " + type.toUpperCase(Locale.ROOT) + " " + code);
        return null;
    }

    private void checkCode(String tel, String type, String code) {
        String[] sent = sms.get(tel + "|" + type);
        if (sent == null || !sent[0].equals(code)) throw fail("验证码错误");
        if (now() - Long.parseLong(sent[1]) > 600) throw fail("验证码已过期，请重新获取");
        sms.remove(tel + "|" + type);
    }

    private Object register(JsonObject b) {
        String tel = str(b, "tel"), invite = str(b, "invite");
        if (byPhone(tel) != null) throw fail("该手机号已注册");
        if (str(b, "password").isEmpty()) throw fail("请输入密码");
        if (!invite.isEmpty() && inviter(invite, null) == null) throw fail("邀请码不存在");
        checkCode(tel, "register", str(b, "code"));
        String uid = String.valueOf(++seq + 20000);
        return token(newUser(uid, tel, str(b, "password"), invite.isEmpty() ? 0 : 1, "Y" + uid));
    }

    private Object findPwd(JsonObject b) {
        User u = byPhone(str(b, "tel"));
        if (u == null) throw fail("该手机号未注册");
        if (str(b, "password").isEmpty()) throw fail("请输入新密码");
        checkCode(u.phone, "findpasswd", str(b, "code"));
        u.password = str(b, "password");
        return token(u);
    }

    private Object invite(User u, String code, String token) {
        if (u.isInvited == 1) throw fail("您已填写过邀请码");
        if (code.isEmpty()) throw fail("请输入邀请码");
        if (inviter(code, u) == null) throw fail("邀请码不存在");
        u.isInvited = 1;
        return userJson(u, token);
    }

    /** The known code (seed list or another user's inviteCode), else null. */
    private String inviter(String code, User self) {
        for (JsonElement e : seed.getAsJsonArray("inviteCodes")) if (e.getAsString().equalsIgnoreCase(code)) return code;
        for (User u : users.values()) if (u != self && code.equalsIgnoreCase(u.inviteCode)) return code;
        return null;
    }

    private User newUser(String uid, String phone, String password, int invited, String inviteCode) {
        User u = new User();
        u.uid = uid; u.phone = phone; u.password = password; u.isInvited = invited; u.inviteCode = inviteCode;
        u.cityId = 1; u.deposit = "0"; u.depositFlag = "2";
        users.put(uid, u);
        return u;
    }

    private Map<String, Object> token(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.uid);
        return Map.of("token", t);
    }

    private Map<String, Object> userJson(User u, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", token); m.put("uid", u.uid); m.put("phone", u.phone); m.put("avatar", u.avatar);
        m.put("isInvited", u.isInvited); m.put("inviteCode", u.inviteCode); m.put("cityId", u.cityId);
        return m;
    }

    // ---- orders ----
    /** Orders of the named city that arrived after {@code after} (open, grabbed or closed), newest first. */
    private List<Ord> arrivedIn(String areaName, long after) {
        long now = now();
        return orders.values().stream().filter(o -> areaName.equals(cities.get(o.areaId)) && o.created > after
                && o.created <= now).sorted((x, y) -> Long.compare(y.created, x.created)).collect(Collectors.toList());
    }

    private Object mine(User u, int which, JsonObject b) {
        List<Order> list = orders.values().stream().filter(o -> bidOf(o, u) != null)
                .sorted((x, y) -> Long.compare(bidOf(y, u).at, bidOf(x, u).at)).map(o -> view(o, u))
                .filter(v -> which == 2 || (which == 0) == (v.status == YICHUJIA || v.status == DAICHUDAN))
                .collect(Collectors.toList());
        return page(list, b);
    }

    private Object rob(User u, Ord o, int money) {
        if (u.isInvited != 1) throw fail("请先填写邀请码再抢单");
        if (now() >= o.end) throw fail("抢单已结束");
        Bid bid = bidOf(o, u);
        if (bid != null) throw fail(bid.cancelled ? "您已取消过该订单，不能再抢" : "您已出价，如需调整请修改价格");
        bid = new Bid();
        bid.uid = u.uid;
        bid.money = inRange(o, money);
        bid.at = now();
        o.bids.add(bid);
        return view(o, u);
    }

    private Object submitCert(User u, Ord o, String img) {
        Bid w = winner(o);
        if (w == null || !w.uid.equals(u.uid)) throw fail("您没有抢到该订单，不能上传凭证");
        if (o.cert != null) throw fail("该订单已上传凭证");
        if (img.isEmpty()) throw fail("请上传挂号凭证");
        o.cert = fileUrl(img);
        o.certAt = now();
        credit(u, w.money * 100, o.certAt);
        return view(o, u);
    }

    private Object cancel(User u, Ord o, String remark) {
        Bid bid = bidOf(o, u);
        if (bid == null || bid.cancelled) throw fail("您没有可取消的订单");
        if (remark.isEmpty()) throw fail("请选择取消原因");
        if (now() >= o.end) {
            if (winner(o) != bid || o.cert != null) throw fail("该订单当前不能取消");
            bid.afterWin = true;
            o.end = now() + o.window; // back to bidding for the others
        }
        bid.cancelled = true;
        bid.remark = remark;
        o.cancelCount++;
        return view(o, u);
    }

    private int inRange(Ord o, int money) {
        if (money < o.base.lowerLimit || money > o.base.upperLimit)
            throw fail("出价须在" + o.base.lowerLimit + "-" + o.base.upperLimit + "元之间");
        return money;
    }

    private Bid bidOf(Ord o, User u) {
        if (u != null) for (Bid b : o.bids) if (b.uid.equals(u.uid)) return b;
        return null;
    }

    /** Once bidding has ended: the lowest standing bid (the earlier one on a tie), else null. */
    private Bid winner(Ord o) {
        if (now() < o.end) return null;
        return o.bids.stream().filter(b -> !b.cancelled)
                .min(Comparator.comparingInt((Bid b) -> b.money).thenComparingLong(b -> b.at)).orElse(null);
    }

    /** The order as the viewer (null: logged out) sees it now. */
    private Order view(Ord o, User v) {
        Order r = gson.fromJson(gson.toJson(o.base), Order.class);
        Bid mine = bidOf(o, v), w = winner(o);
        long now = now();
        boolean open = now < o.end, won = mine != null && mine == w;
        if (mine != null && mine.cancelled) r.status = mine.afterWin ? QUXIAODAICHUDAN : QUXIAOYUYUEZHONG;
        else if (open) r.status = mine != null ? YICHUJIA : CHUJIAQIANGDAN;
        else if (w == null) r.status = WURENJIEDAN;
        else if (won) r.status = o.cert != null ? YICHUDAN : DAICHUDAN;
        else r.status = mine != null ? QIANGDANSHIBAI : QIANGDANCHENGGONG;
        r.statusName = NAMES.get(r.status);
        r.remindTime = r.status == YICHUJIA || r.status == CHUJIAQIANGDAN ? o.end - now : 0;
        r.createDate = r.ctime = date("yyyy-MM-dd HH:mm:ss", o.created);
        r.bookEndTime = date("yyyy-MM-dd HH:mm", o.end);
        r.guidePrice = new int[]{o.base.upperLimit, o.base.lowerLimit};
        r.priceRange = o.base.lowerLimit + "-" + o.base.upperLimit + "元";
        r.fee = o.base.price;
        r.cancelCount = o.cancelCount;
        r.agentId = mine != null ? v.uid : w != null ? w.uid : null;
        if (mine != null) { r.price = String.valueOf(mine.money); r.robTime = date("yyyy-MM-dd HH:mm", mine.at); r.remark = mine.remark; }
        if (won) { r.img = o.cert; if (o.cert != null) r.rtime = date("yyyy-MM-dd HH:mm", o.certAt); }
        else { r.patientPhone = null; r.patientName = r.patientName == null ? null : r.patientName.charAt(0) + "**"; }
        return r;
    }

    private Ord order(JsonObject b) {
        Ord o = orders.get(str(b, "orderId"));
        if (o == null || o.created > now()) throw fail("订单不存在");
        return o;
    }

    // ---- money (fen in the account, yuan in bids and receivables) ----
    private List<CashRecord> records(User u) {
        List<CashRecord> list = cash.computeIfAbsent(u.uid, k -> new ArrayList<>());
        for (CashRecord r : list) // a withdrawal reaches the bank a day after it was asked for
            if (r.status == OpStatus.TIXIANZHONG && now() - r.operateDate >= 86400) r.status = OpStatus.TIXIANCHENGGONG;
        return list;
    }

    private void credit(User u, int fen, long at) {
        CashRecord r = new CashRecord();
        r.recordId = "R" + (++seq); r.userId = u.uid; r.phone = u.phone; r.money = fen; r.operateDate = at;
        r.operateType = OpType.ZHUANRU; r.status = OpStatus.RUZHANGCHENGGONG;
        cash.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(r);
    }

    private AccountDetail account(User u) {
        AccountDetail a = new AccountDetail();
        a.accountId = "AC" + u.uid;
        for (CashRecord r : records(u)) {
            a.available += r.operateType == OpType.ZHUANRU ? r.money : -r.money;
        }
        a.total = a.available; // a withdrawal being paid out (提现中) has left the account already
        a.deposit = u.deposit;
        a.depositFlag = u.depositFlag;
        return a;
    }

    private Object withdraw(User u, JsonObject b) {
        int money = num(b, "money", 0);
        if (str(b, "cardUser").isEmpty() || str(b, "cardNo").isEmpty() || str(b, "bankName").isEmpty())
            throw fail("请填写完整的银行卡信息");
        if (money <= 0) throw fail("提现金额必须大于0");
        if (money > account(u).available) throw fail("余额不足");
        CashRecord r = new CashRecord();
        r.recordId = "R" + (++seq); r.userId = u.uid; r.phone = u.phone; r.money = money; r.operateDate = now();
        r.cardUser = str(b, "cardUser"); r.cardNo = str(b, "cardNo"); r.bankName = str(b, "bankName"); r.bankAdd = str(b, "bankAdd");
        r.operateType = OpType.TIXIAN; r.status = OpStatus.TIXIANZHONG;
        records(u).add(r);
        return account(u);
    }

    private Receivable receivable(User u, int money, String type, long at) {
        Receivable r = new Receivable();
        r.no = "SK" + date("yyyyMMdd", at) + (++seq);
        r.uid = u.uid; r.money = money; r.type = type; r.created = at;
        receivables.add(r);
        return r;
    }

    /** The payer's wallet paid receivable no: credits its agent once. Null if there is no such receivable. */
    Receivable pay(String no, long at) {
        for (Receivable r : receivables) if (r.no.equals(no)) {
            if (r.paid == 0) { r.paid = at; credit(users.get(r.uid), r.money * 100, at); }
            return r;
        }
        return null;
    }

    private Object shoukuan(User u, JsonObject b) {
        List<Receivable> paid = receivables.stream().filter(r -> r.uid.equals(u.uid) && r.paid > 0)
                .sorted((x, y) -> x.paid != y.paid ? Long.compare(y.paid, x.paid) : receivables.indexOf(y) - receivables.indexOf(x)) // newest first
                .collect(Collectors.toList());
        int total = 0, bonus = 0, pct = num(seed.getAsJsonObject("shoukuan"), "bonusPercent", 0);
        for (Receivable r : paid) { total += r.money; bonus += r.money * pct / 100; }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", page(paid, b).stream().map(r -> Map.of("dateTime", date("yyyy-MM-dd HH:mm", r.paid),
                "money", String.valueOf(r.money), "receivableNo", r.no, "type", r.type)).collect(Collectors.toList()));
        m.put("total", String.valueOf(total));
        m.put("bonus", String.valueOf(bonus));
        m.put("count", paid.size());
        m.put("ruleLink", base + "/rules");
        return m;
    }

    String rulesHtml() {
        StringBuilder s = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>收款规则</title></head><body><h3>收款规则</h3><ol>");
        seed.getAsJsonObject("shoukuan").getAsJsonArray("rules").forEach(r -> s.append("<li>").append(r.getAsString()).append("</li>"));
        return s.append("</ol></body></html>").toString();
    }

    private static byte[] qrPng(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- upload tokens and version ----
    /** "ak:sig:policy" as the Qiniu SDK reads it; sig is this server's HMAC of the policy. */
    private String uploadToken() {
        String policy = b64("{\"scope\":\"doctor\",\"deadline\":" + (now() + 3600) + "}");
        return "doctorak:" + b64(hmac(policy)) + ":" + policy;
    }

    boolean validUploadToken(String token) {
        String[] p = token == null ? new String[0] : token.split(":");
        if (p.length != 3 || !p[1].equals(b64(hmac(p[2])))) return false;
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        return policy.get("deadline").getAsLong() > now();
    }

    private byte[] hmac(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(uploadSecret, "HmacSHA1"));
            return mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(String s) { return b64(s.getBytes(StandardCharsets.UTF_8)); }
    private static String b64(byte[] b) { return Base64.getUrlEncoder().encodeToString(b); }

    private UpgradeInfoBean version(String current) {
        JsonObject v = seed.getAsJsonObject("version");
        UpgradeInfoBean u = new UpgradeInfoBean();
        u.setLatestVersion(str(v, "versionName"));
        u.setUpgradeUrl(base + str(v, "url"));
        boolean older = compare(current, str(v, "versionName")) < 0;
        u.setUpgradeCode(!older ? UpgradeConstants.UPGRADE_NO
                : compare(current, str(v, "forceBelow")) < 0 ? UpgradeConstants.UPGRADE_FORCE : UpgradeConstants.UPGRADE_YES);
        u.setMsg(older ? str(v, "msg") : "当前已是最新版本");
        return u;
    }

    /** Compares dotted version names numerically ("1.10" > "1.9"); non-digits count as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0;
            int q = i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    // ---- helpers ----
    String fileUrl(String img) { return img.startsWith("http://") || img.startsWith("https://") ? img : base + "/files/" + img; }

    private User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private User userOrNull(JsonObject b) {
        String uid = tokens.get(str(b, "token"));
        return uid == null ? null : users.get(uid);
    }

    private User user(JsonObject b) {
        User u = userOrNull(b);
        if (u == null) throw new Fail(2, "请先登录");
        return u;
    }

    private static Fail fail(String msg) { return new Fail(3, msg); }

    /** The page ("page" from 1, "count" per page, both sent as strings) of list. */
    private static <T> List<T> page(List<T> list, JsonObject b) {
        int count = Math.max(1, num(b, "count", 20)), from = (Math.max(1, num(b, "page", 1)) - 1) * count;
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + count)));
    }

    /** A body value as text: "" when absent, null or the text "null" (the app's String.valueOf(null)). */
    static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        String s = e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        return "null".equals(s) ? "" : s;
    }

    private static int num(JsonObject b, String key, int def) {
        try { return Integer.parseInt(str(b, key)); } catch (NumberFormatException e) { return def; }
    }

    private static String date(String pattern, long epochSeconds) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(epochSeconds * 1000));
    }
}
