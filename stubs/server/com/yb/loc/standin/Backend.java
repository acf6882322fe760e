/*
 * The stand-in's https://service.example: device codes, WeChat sign-in, the user's VIP and
 * subscription state, unpaid orders for the three ways to pay, the share text and poster, upgrade
 * checks, photo "translation" (the recognised text, untranslated: no translation can be had
 * here), the history of recognitions, the agreement pages, and the files it serves under /f/.
 * Kept in memory for the life of the JVM; only the test-only markPaid makes a user a paying one.
 */
package com.yb.loc.standin;

import static com.yb.loc.standin.StandIn.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.*;
import javax.imageio.ImageIO;

final class Backend {
    static final String PRICE = "19.90", WX_APPID = "wx5f3a9c1e7b2d4068", WX_MCH = "1609731452",
            WX_KEY = "standin0wxpay0key0standin0wxpay0", ALI_APPID = "2021003141665318", MINI = "gh_3b9e0c7d21f4";
    private static final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private static final Map<String, String> byCode = new HashMap<>(), byTcode = new HashMap<>();
    private static final Map<String, List<Map<String, Object>>> records = new HashMap<>(), orders = new HashMap<>();
    private static final Map<String, Object[]> releases = new HashMap<>();
    private static final Map<String, Res> files = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static int seq = 100000;

    private Backend() {}

    static Res handle(Req q) throws IOException {
        switch (q.path) {
            case "/yb/binfo/": return Res.json(obj("r", 0, "t_code", "T" + hex(8)));
            case "/yb/wxlogin/": return login(q);
            case "/yb/mine/": return mine(q.p("uid"));
            case "/yb/aliAppPay/": return pay(q, "alipay");
            case "/yb/appPay/": return pay(q, "wxpay");
            case "/yb/xcxPay/": return pay(q, "mini");
            case "/yb/shocr/": return share(q.p("uid"));
            case "/yb/chkupd/": return checkUpdate(q.p("pkg"), toInt(q.p("v"), 0));
            case "/ocr/transocr/": return translate(q.files.get("image"));
            case "/yb/gsc/": return submit(q);
            case "/yb/sclst/": return list(q.p("uid"), toInt(q.p("type"), -1));
            case "/protocol/ocr/user.html": return Res.html(200, "用户协议", "<p>本协议是您与扫描王之间关于使用本软件的约定。</p>"
                    + "<p>您可以拍照或选取图片进行识别，识别结果仅供参考。请勿上传违法或侵犯他人权利的图片。</p>");
            case "/protocol/ocr/privacy.html": return Res.html(200, "隐私政策", "<p>我们只为完成识别收集您上传的图片和识别结果，"
                    + "并保存在您的识别记录中。</p><p>您登录时我们保存微信授权得到的用户编号，不向第三方提供。</p>");
            case "/protocol/ocr/payment.html": return Res.html(200, "付费协议", "<p>会员费用 " + PRICE
                    + " 元，支付成功后一年内可使用全部识别功能。</p><p>虚拟商品一经开通不予退款。</p>");
            default: break;
        }
        synchronized (Backend.class) {
            if (files.containsKey(q.path)) return files.get(q.path);
        }
        if (q.path.startsWith("/s/")) {
            String code = q.path.substring(3);
            return Res.html(200, "扫描王", "<p>好友 " + esc(code) + " 邀请你使用扫描王：拍照识别证件、文字、发票、表格和二维码。</p>");
        }
        return Res.json(404, obj("r", 1, "msg", "no such path: " + q.path));
    }

    private static synchronized Res login(Req q) {
        String code = q.p("code"), tcode = q.p("t_code"), uid = q.p("uid");
        if (code.isEmpty()) return Res.json(obj("r", 1, "msg", "缺少微信授权码"));
        if (!users.containsKey(uid)) uid = byTcode.containsKey(tcode) ? byTcode.get(tcode) : byCode.get(code);
        if (uid == null) {
            uid = String.valueOf(++seq);
            users.put(uid, obj("uid", uid, "vip", 0, "paid_until", 0L, "channel", q.p("channel"), "ua", q.p("ua")));
        }
        byCode.put(code, uid);
        if (!tcode.isEmpty()) byTcode.put(tcode, uid);
        return Res.json(obj("r", 0, "uid", uid));
    }

    private static synchronized Res mine(String uid) {
        Map<String, Object> u = users.get(uid);
        if (u == null) return Res.json(obj("r", 1, "msg", "用户不存在"));
        long until = (Long) u.get("paid_until"), now = System.currentTimeMillis() / 1000;
        int vip = (Integer) u.get("vip");
        String expiry = time("yyyy-MM-dd", until * 1000);
        return Res.json(obj("r", 0, "pay_type", "1,2,3", "bt", size(orders, uid), "rt", size(records, uid), "vip", vip,
                "service", vip == 1 ? "有效期至 " + expiry : "未开通", "sub_type", vip == 1 ? "year" : "none",
                "sub_expire", (int) until, "sub_expire_str", expiry, "is_sub_expire", until > now ? 0 : 1,
                "sub_type_val", vip == 1 ? 365 : 0, "sub_type_desc", vip == 1 ? "年度会员" : "未订阅",
                "binfo", js(obj("tt", "1", "mm", PRICE, "desc", "年度会员 " + PRICE + " 元，一年内解锁全部识别功能"))));
    }

    private static Res pay(Req q, String way) {
        String uid = q.p("uid"), tt = q.p("tt"), mm = q.p("mm");
        String id;
        synchronized (Backend.class) {
            if (!users.containsKey(uid) || tt.isEmpty() || mm.isEmpty()) return Res.json(obj("r", 1, "msg", "参数错误"));
            id = time("yyyyMMddHHmmss", System.currentTimeMillis()) + (++seq);
            add(orders, uid, obj("id", id, "uid", uid, "way", way, "tt", tt, "mm", mm, "pp", q.p("pp"), "os", q.p("os"), "paid", 0));
        }
        long now = System.currentTimeMillis() / 1000;
        if (way.equals("mini")) return Res.json(obj("r", 0, "username", MINI, "path", "pages/pay/index?order=" + id, "type", 0));
        if (way.equals("wxpay")) {
            Map<String, String> m = new TreeMap<>();
            // WeChat Pay's prepay id comes from its unified order call; here it is made locally
            // from the order id and random hex, so no WeChat Pay server knows of the order.
            m.put("appid", WX_APPID); m.put("partnerid", WX_MCH); m.put("prepayid", "wx" + id + hex(4));
            m.put("package", "Sign=WXPay"); m.put("noncestr", hex(16)); m.put("timestamp", String.valueOf(now));
            m.put("sign", md5(query(m, false) + "&key=" + WX_KEY).toUpperCase());
            Map<String, Object> r = obj("r", 0);
            r.putAll(m);
            return Res.json(r);
        }
        Map<String, String> m = new TreeMap<>();
        m.put("app_id", ALI_APPID); m.put("method", "alipay.trade.app.pay"); m.put("charset", "utf-8");
        m.put("format", "JSON"); m.put("sign_type", "RSA2"); m.put("version", "1.0");
        m.put("timestamp", time("yyyy-MM-dd HH:mm:ss", now * 1000));
        m.put("biz_content", js(obj("out_trade_no", id, "total_amount", mm, "subject", "扫描王会员", "product_code", "QUICK_MSECURITY_PAY")));
        String sign = rsa(query(m, false));
        return Res.json(obj("r", 0, "order", query(m, true) + "&sign=" + enc(sign), "sign", sign));
    }

    private static synchronized Res share(String uid) throws IOException {
        String code = users.containsKey(uid) ? uid : "guest", link = BASE + "/s/" + code, path = "/f/poster-" + code + ".png";
        if (!files.containsKey(path)) files.put(path, new Res(200, "image/png", poster(link)));
        return Res.json(obj("r", 0, "stext", "扫描王：拍照识别证件、文字、发票和表格，推荐给你 " + link, "sposter", BASE + path));
    }

    private static synchronized Res checkUpdate(String pkg, int v) {
        Object[] rel = releases.get(pkg);
        if (rel == null || (Integer) rel[0] <= v) return Res.json(obj("r", 0, "status", 0, "desc", "已是最新版本"));
        return Res.json(obj("r", 0, "status", 1, "path", rel[2], "desc", rel[1]));
    }

    private static Res translate(Part image) throws IOException {
        if (image == null || image.data.length == 0) return Res.json(obj("r", 1, "msg", "缺少图片"));
        List<String> text = new ArrayList<>();
        for (Baidu.Line l : Baidu.ocr(image.data)) text.add(l.text);
        return Res.json(text.isEmpty() ? obj("r", -1) : obj("r", 0, "result", String.join("__N__", text)));
    }

    private static synchronized Res submit(Req q) {
        String uid = q.p("uid");
        int type = toInt(q.p("type"), -1);
        if (!users.containsKey(uid) || type < 0) return Res.json(obj("r", 1, "msg", "参数错误"));
        int id = ++seq;
        String image = "";
        Part pic = q.files.get("pic");
        if (pic != null && pic.data.length > 0) {
            String ext = pic.filename.contains(".") ? pic.filename.substring(pic.filename.lastIndexOf('.')).toLowerCase() : ".jpg";
            files.put("/f/pic-" + id + ext, new Res(200, pic.type, pic.data));
            image = BASE + "/f/pic-" + id + ext;
        }
        add(records, uid, obj("id", id, "name", q.p("name"), "type", type, "side", toInt(q.p("side"), 0), "image", image,
                "local_image", q.p("local_image"), "show_type", toInt(q.p("show_type"), 0), "result", q.params.containsKey("result") ? q.params.get("result") : "",
                "success", q.p("success"), "datetime", time("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())));
        return Res.json(obj("r", 0));
    }

    private static synchronized Res list(String uid, int type) {
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> all = records.containsKey(uid) ? records.get(uid) : Collections.<Map<String, Object>>emptyList();
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).get("type").equals(type)) out.add(all.get(i));
        return Res.json(out.isEmpty() ? obj("r", -1) : obj("r", 0, "result", out));
    }

    static synchronized boolean markPaid(String uid) {
        Map<String, Object> u = users.get(uid);
        if (u == null) return false;
        u.put("vip", 1);
        u.put("paid_until", System.currentTimeMillis() / 1000 + 365L * 24 * 3600);
        return true;
    }

    static synchronized void release(String pkg, int versionCode, String desc) {
        String path = "/f/" + pkg + "-" + versionCode + ".apk";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write("Manifest-Version: 1.0\r\nCreated-By: StandIn\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("assets/release.properties"));
                zip.write(("package=" + pkg + "\nversionCode=" + versionCode + "\ndesc=" + desc + "\n").getBytes(StandardCharsets.UTF_8));
            }
            files.put(path, new Res(200, "application/vnd.android.package-archive", out.toByteArray()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        releases.put(pkg, new Object[] {versionCode, desc, BASE + path});
    }

    static synchronized void serve(String path, Res file) { files.put(path, file); }

    static synchronized List<Map<String, Object>> stored(String kind, String uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> all = ("orders".equals(kind) ? orders : records).get(uid);
        if (all != null) for (Map<String, Object> m : all) out.add(new LinkedHashMap<>(m));
        return out;
    }

    private static void add(Map<String, List<Map<String, Object>>> m, String uid, Map<String, Object> row) {
        if (!m.containsKey(uid)) m.put(uid, new ArrayList<Map<String, Object>>());
        m.get(uid).add(row);
    }

    private static int size(Map<String, List<Map<String, Object>>> m, String uid) { return m.containsKey(uid) ? m.get(uid).size() : 0; }

    private static String time(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(millis));
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String enc(String s) {
        try { return URLEncoder.encode(s, "UTF-8"); } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }

    private static String query(Map<String, String> m, boolean encode) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet())
            if (!e.getKey().equals("sign")) b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(encode ? enc(e.getValue()) : e.getValue());
        return b.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String rsa(String s) {
        try {
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(StandIn.key);
            sig.update(s.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sig.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] poster(String link) throws IOException {
        BufferedImage img = new BufferedImage(540, 860, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0x2F80ED));
        g.fillRect(0, 0, 540, 860);
        g.setColor(Color.WHITE);
        g.fillRoundRect(40, 250, 460, 560, 24, 24);
        g.setFont(new Font("WenQuanYi Zen Hei", Font.BOLD, 56));
        g.drawString("扫描王", 270 - g.getFontMetrics().stringWidth("扫描王") / 2, 130);
        g.setFont(new Font("WenQuanYi Zen Hei", Font.PLAIN, 26));
        String line = "拍照识别 证件 · 文字 · 发票 · 表格";
        g.drawString(line, 270 - g.getFontMetrics().stringWidth(line) / 2, 190);
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix m = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 360, 360, hints);
            g.drawImage(MatrixToImageWriter.toBufferedImage(m), 90, 290, null);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font("WenQuanYi Zen Hei", Font.PLAIN, 22));
        g.drawString("扫码一起用", 270 - g.getFontMetrics().stringWidth("扫码一起用") / 2, 700);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
        g.drawString(link, 270 - g.getFontMetrics().stringWidth(link) / 2, 760);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
