/*
 * The stand-in's aip.baidubce.com and wapbaike.baidu.com. Baidu AI as the app calls it through
 * com.baidu.aip:java-sdk 4.15.3: the OAuth token, then form POSTs with the image in base64 and the
 * token in the query. Text is read with the tesseract CLI (chi_sim+eng); card, licence and invoice
 * fields come from recognised lines "label value"; codes are decoded with ZXing; the classifiers
 * answer the picture's own text as the label. Errors are Baidu's {"error_code","error_msg"} with
 * HTTP 200, the only status the SDK reads a body from. The encyclopedia answers item pages.
 */
package com.yb.loc.standin;

import static com.yb.loc.standin.StandIn.*;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

/**
 * Sends each Baidu AI path through one pipeline: the token is checked and the base64 image
 * decoded, then QR codes go to ZXing. Every other endpoint takes tesseract's lines, read once per
 * picture and cached by a SHA-256 prefix, and shapes them into that endpoint's JSON. Unlike Baidu,
 * an access token here is bound to no client: any "24.hash.expiry" token passes while its hash
 * matches its own expiry and that expiry is still ahead.
 */
final class Baidu {
    private static final List<String> PATHS = Arrays.asList("ocr/v1/general_basic", "ocr/v1/handwriting", "ocr/v1/receipt",
            "ocr/v1/idcard", "ocr/v1/bankcard", "ocr/v1/driving_license", "ocr/v1/vehicle_license", "ocr/v1/taxi_receipt",
            "ocr/v1/quota_invoice", "ocr/v1/vehicle_invoice", "ocr/v1/invoice", "ocr/v1/vat_invoice", "ocr/v1/qrcode",
            "solution/v1/form_ocr/request", "image-classify/v2/advanced_general", "image-classify/v1/animal", "image-classify/v1/plant");
    private static final String ID_FRONT = "姓名,性别,民族,出生,住址,公民身份号码", ID_BACK = "签发机关,签发日期,失效日期",
            DRIVING = "证号,姓名,性别,国籍,住址,出生日期,初次领证日期,准驾车型,有效起始日期,有效期限",
            VL_FRONT = "号牌号码,车辆类型,所有人,住址,使用性质,品牌型号,车辆识别代号,发动机号码,注册日期,发证日期",
            VL_BACK = "号牌号码,档案编号,核定载人数,总质量,整备质量,核定载质量,外廓尺寸,准牵引总质量,备注,检验记录",
            TAXI = "InvoiceCode=发票代码,InvoiceNum=发票号码,TaxiNum=车号,Date=日期,Time=时间|上下车,Fare=金额|实收金额,"
                    + "FuelOilSurcharge=燃油附加费,CallServiceSurcharge=电召费,Province=省份,City=城市,PricePerkm=单价,Distance=里程",
            QUOTA = "invoice_code=发票代码,invoice_number=发票号码,invoice_rate=金额",
            VEHICLE = "InvoiceCode=发票代码,InvoiceNum=发票号码,InvoiceDate=开票日期,MachineCode=机器编号,Purchaser=购买方名称|购货单位,"
                    + "PurchaserCode=购买方身份证号码|组织机构代码,VehicleType=车辆类型,ManuModel=厂牌型号,Origin=产地,CertificateNum=合格证号,"
                    + "EngineNum=发动机号码,VinNum=车辆识别代号|车架号码,PriceTax=价税合计,PriceTaxLow=小写,Saler=销货单位名称,SalerPhone=电话,"
                    + "SalerCode=纳税人识别号,SalerAccountNum=账号,SalerAddress=地址,SalerBank=开户银行,TaxRate=增值税税率|征收率,"
                    + "Tax=增值税税额,TaxAuthor=主管税务机关,TaxAuthorCode=主管税务机关代码,Price=不含税价,LimitPassenger=限乘人数",
            COMMON = "InvoiceType=发票类型,InvoiceCode=发票代码,InvoiceNum=发票号码,InvoiceDate=开票日期,MachineNum=机打号码,"
                    + "MachineCode=机器编号,CheckCode=校验码,PurchaserName=购买方名称,PurchaserRegisterNum=购买方纳税人识别号,"
                    + "SellerName=销售方名称,SellerRegisterNum=销售方纳税人识别号,CommodityName=货物或应税劳务名称|项目名称|货物名称,"
                    + "CommodityUnit=单位,CommodityNum=数量,CommodityPrice=单价,CommodityAmount=金额,TotalTax=合计税额,"
                    + "Province=省份,City=城市,SheetNum=联次,Payee=收款人,",
            VAT = COMMON + "InvoiceTypeOrg=发票名称,PurchaserAddress=购买方地址电话,PurchaserBank=购买方开户行及账号,Password=密码区,"
                    + "Agent=代开,CommodityType=规格型号,CommodityTaxRate=税率,CommodityTax=税额,SellerAddress=销售方地址电话,"
                    + "SellerBank=销售方开户行及账号,TotalAmount=合计金额,AmountInWords=价税合计大写|大写,AmountInFiguers=价税合计小写|小写,"
                    + "Checker=复核,NoteDrawer=开票人,Remarks=备注",
            INVOICE = COMMON + "AmountInWords=合计金额大写|大写,AmountInFiguers=合计金额小写|小写,Time=时间";
    private static final String SCOPE = "public brain_all_scope brain_ocr_general_basic brain_ocr_idcard brain_advanced_general_classify";
    private static final Map<String, List<Line>> read = Collections.synchronizedMap(new LinkedHashMap<String, List<Line>>(16, 0.75f, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<String, List<Line>> eldest) { return size() > 16; }
    });
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private Baidu() {}

    static final class Line {
        final String text;
        final double conf;
        final List<String> cells;
        Line(String text, double conf, List<String> cells) { this.text = text; this.conf = conf; this.cells = cells; }
    }

    static Res ai(Req q) throws IOException {
        if (q.path.equals("/oauth/2.0/token")) return token(q);
        String ep = q.path.substring(q.path.lastIndexOf('/') + 1);
        if (!q.path.startsWith("/rest/2.0/") || !PATHS.contains(q.path.substring(10))) return err(3, "Unsupported openapi method");
        if (!tokenValid(q.p("access_token"))) return err(110, "Access token invalid or no longer valid");
        if (q.p("image").isEmpty()) return err(216101, "param image not exist");
        byte[] img;
        BufferedImage picture;
        try {
            img = Base64.getMimeDecoder().decode(q.p("image"));
            picture = ImageIO.read(new ByteArrayInputStream(img));
        } catch (IllegalArgumentException | IOException bad) {
            return err(216201, "image format error");
        }
        if (picture == null) return err(216201, "image format error");
        if (ep.equals("qrcode")) return qrcode(picture);
        if (ep.equals("idcard") && !q.p("id_card_side").matches("front|back")) return err(216100, "invalid param: id_card_side");
        List<Line> lines = ocr(img);
        switch (ep) {
            case "idcard": return idcard(lines, q.p("id_card_side").equals("front"));
            case "driving_license": return Res.json(card(fields(lines, DRIVING)));
            case "vehicle_license": return Res.json(card(fields(lines, q.p("vehicle_license_side").equals("back") ? VL_BACK : VL_FRONT)));
            case "bankcard": return bankcard(lines);
            case "taxi_receipt": return invoice(fields(lines, TAXI));
            case "quota_invoice": return invoice(fields(lines, QUOTA));
            case "vehicle_invoice": return invoice(fields(lines, VEHICLE));
            case "vat_invoice": return invoice(fields(lines, VAT));
            case "invoice": return invoice(fields(lines, INVOICE));
            case "request": return table(lines);
            case "advanced_general": return classify(lines, "keyword", toInt(q.p("top_num"), 5));
            case "animal": case "plant": return classify(lines, "name", toInt(q.p("top_num"), 6));
            default:
                List<Object> words = new ArrayList<>();
                for (Line l : lines) words.add(obj("words", l.text));
                return Res.json(obj("log_id", logId(), "words_result_num", words.size(), "words_result", words));
        }
    }

    static Res baike(Req q) {
        if (q.path.equals("/api/searchui/searchword")) {
            String word = q.p("word");
            try {
                return Res.json(obj("url", word.isEmpty() ? "" : "//wapbaike.baidu.com/item/" + URLEncoder.encode(word, "UTF-8").replace("+", "%20")));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        if (q.path.startsWith("/item/") && q.path.length() > 6) {
            String word = q.path.substring(6);
            return Res.html(200, word, "<p>百科词条「" + esc(word) + "」。</p>");
        }
        if (q.path.equals("/error.html")) return Res.html(200, "未找到相关词条", "<p>状态 " + toInt(q.p("status"), 404) + "：百科中没有找到这个名称。</p>");
        return Res.html(404, "页面不存在", "<p>" + esc(q.path) + "</p>");
    }

    /** The picture's text lines; the same picture (posted again by the invoice fallbacks) is read once. */
    static List<Line> ocr(byte[] image) throws IOException {
        String digest = sha(image);
        List<Line> known = read.get(digest);
        if (known != null) return known;
        Path file = Files.createTempFile("standin-ocr", ".img");
        try {
            Files.write(file, image);
            ProcessBuilder pb = new ProcessBuilder("tesseract", file.toString(), "-", "-l", "chi_sim+eng", "--psm", "6", "tsv")
                    .redirectError(new File("/dev/null"));
            pb.environment().put("OMP_THREAD_LIMIT", "1");
            Process p = pb.start();
            String tsv = new String(StandIn.readAll(p.getInputStream()), StandardCharsets.UTF_8);
            if (!p.waitFor(120, TimeUnit.SECONDS) || p.exitValue() != 0) throw new IOException("tesseract failed");
            List<Line> out = new ArrayList<>();
            String key = "";
            StringBuilder text = new StringBuilder(), cell = new StringBuilder();
            List<String> cells = new ArrayList<>();
            double conf = 0;
            int words = 0, right = 0;
            for (String row : tsv.split("\n")) {
                String[] c = row.split("\t", -1);
                if (c.length < 12 || !c[0].equals("5") || c[11].trim().isEmpty()) continue;
                String k = c[2] + "/" + c[3] + "/" + c[4], w = c[11].trim();
                int left = toInt(c[6], 0), height = toInt(c[9], 0);
                if (!k.equals(key)) {
                    if (text.length() > 0) { cells.add(cell.toString()); out.add(new Line(text.toString(), conf / words / 100, cells)); }
                    key = k; text.setLength(0); cell.setLength(0); cells = new ArrayList<>(); conf = 0; words = 0;
                } else if (left - right > 2 * height) {
                    cells.add(cell.toString());
                    cell.setLength(0);
                }
                join(text, w);
                join(cell, w);
                conf += Math.max(0, Double.parseDouble(c[10]));
                words++;
                right = left + toInt(c[8], 0);
            }
            if (text.length() > 0) { cells.add(cell.toString()); out.add(new Line(text.toString(), conf / words / 100, cells)); }
            read.put(digest, out);
            return out;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(file);
        }
    }

    private static void join(StringBuilder b, String w) {
        if (b.length() > 0 && !cjk(b.charAt(b.length() - 1)) && !cjk(w.charAt(0))) b.append(' ');
        b.append(w);
    }

    private static boolean cjk(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN || (c >= 0x3000 && c <= 0x303f) || (c >= 0xff00 && c <= 0xffef);
    }

    /** Fields from lines that begin with a label of spec ("Key=label|label,..." or "label,..."); Commodity* gather rows. */
    static Map<String, Object> fields(List<Line> lines, String spec) {
        Map<String, String> labels = new TreeMap<>((a, b) -> a.length() != b.length() ? b.length() - a.length() : a.compareTo(b));
        for (String item : spec.split(",")) {
            String[] kv = item.split("=");
            for (String label : kv[kv.length - 1].split("\\|")) labels.put(label, kv[0]);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Line line : lines) {
            for (Map.Entry<String, String> e : labels.entrySet()) {
                if (!line.text.startsWith(e.getKey())) continue;
                String key = e.getValue(), v = line.text.substring(e.getKey().length()).replaceFirst("^[\\s:：]+", "").replaceFirst("^[¥￥]\\s*", "").trim();
                if (v.isEmpty()) break;
                if (key.startsWith("Commodity")) {
                    if (!out.containsKey(key)) out.put(key, new ArrayList<Object>());
                    @SuppressWarnings("unchecked") List<Object> rows = (List<Object>) out.get(key);
                    rows.add(obj("row", String.valueOf(rows.size() + 1), "word", v));
                } else if (!out.containsKey(key)) {
                    out.put(key, v);
                }
                break;
            }
        }
        return out;
    }

    private static Map<String, Object> card(Map<String, Object> fields) {
        Map<String, Object> words = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : fields.entrySet()) words.put(e.getKey(), obj("words", e.getValue()));
        return obj("log_id", logId(), "words_result_num", words.size(), "words_result", words);
    }

    private static Res idcard(List<Line> lines, boolean front) {
        Map<String, Object> mine = fields(lines, front ? ID_FRONT : ID_BACK), other = fields(lines, front ? ID_BACK : ID_FRONT);
        Map<String, Object> r = card(mine);
        r.put("image_status", !mine.isEmpty() ? "normal" : !other.isEmpty() ? "reversed_side" : "non_idcard");
        r.put("risk_type", mine.isEmpty() ? "unknow" : "normal");
        if (front) r.put("idcard_number_type", idNumberType((String) mine.get("公民身份号码")));
        return Res.json(r);
    }

    static int idNumberType(String number) {
        if (number == null) return -1;
        String n = number.replaceAll("\\s", "").toUpperCase();
        if (!n.matches("\\d{17}[\\dX]")) return 0;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (n.charAt(i) - '0') * ID_WEIGHTS[i];
        return "10X98765432".charAt(sum % 11) == n.charAt(17) ? 1 : 0;
    }

    private static Res bankcard(List<Line> lines) {
        String number = "", bank = "", valid = "", all = "";
        for (Line l : lines) {
            String t = l.text;
            Matcher date = Pattern.compile("\\d{2}/\\d{2,4}").matcher(t);
            all += t + "\n";
            if (number.isEmpty() && t.startsWith("卡号")) number = t.substring(2).replaceFirst("^[\\s:：]+", "");
            if (number.isEmpty() && t.replace(" ", "").matches("\\d{16,19}")) number = t;
            if (bank.isEmpty() && t.contains("银行")) bank = t.replaceFirst("^(发卡行|银行)[\\s:：]*", "");
            if (valid.isEmpty() && date.find()) valid = date.group();
        }
        int type = all.matches("(?s).*(信用卡|贷记卡|CREDIT).*") ? 2 : all.matches("(?s).*(借记卡|储蓄卡|DEBIT).*") ? 1 : 0;
        Map<String, Object> result = number.isEmpty() ? obj()
                : obj("bank_card_number", number, "valid_date", valid, "bank_card_type", type, "bank_name", bank);
        return Res.json(obj("log_id", logId(), "result", result));
    }

    private static Res invoice(Map<String, Object> fields) {
        return Res.json(obj("log_id", logId(), "words_result_num", fields.size(), "words_result", fields));
    }

    private static Res qrcode(BufferedImage picture) {
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        List<Object> codes = new ArrayList<>();
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(picture)));
            for (Result r : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints))
                codes.add(obj("type", r.getBarcodeFormat().toString(), "text", Collections.singletonList(r.getText())));
        } catch (NotFoundException none) {
            codes.clear();
        }
        return Res.json(obj("log_id", logId(), "codes_result_num", codes.size(), "codes_result", codes));
    }

    private static Res table(List<Line> lines) {
        if (lines.isEmpty()) return err(216630, "recognize error");
        StringBuilder sheet = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><table border=\"1\">");
        for (Line l : lines) {
            sheet.append("<tr>");
            for (String c : l.cells) sheet.append("<td>").append(esc(c)).append("</td>");
            sheet.append("</tr>");
        }
        String id = Long.toHexString(logId()), path = "/f/table-" + id + ".xls";
        Backend.serve(path, new Res(200, "application/vnd.ms-excel", sheet.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8)));
        // Baidu's form_ocr/request only queues the table and returns a request id, and the sheet
        // is fetched later through get_request_result. Here the finished sheet link, with ret_code
        // 3, comes back at once.
        return Res.json(obj("log_id", logId(), "result", obj("result_data", BASE + path, "percent", 100, "ret_msg", "已完成", "ret_code", 3, "request_id", id)));
    }

    private static Res classify(List<Line> lines, String nameKey, int top) {
        List<Line> sorted = new ArrayList<>(lines);
        sorted.sort((a, b) -> Double.compare(b.conf, a.conf));
        List<Object> result = new ArrayList<>();
        for (Line l : sorted.subList(0, Math.min(Math.max(top, 1), sorted.size()))) {
            // The score is tesseract's mean word confidence for the line, not a class probability
            // as in Baidu's answer.
            Map<String, Object> m = obj(nameKey, l.text, "score", Math.round(l.conf * 10000) / 10000.0);
            // Every keyword gets the same fixed root, where Baidu names the category each result
            // belongs to.
            if (nameKey.equals("keyword")) m.put("root", "非自然图像-文字");
            result.add(m);
        }
        return Res.json(obj("log_id", logId(), "result_num", result.size(), "result", result));
    }

    private static Res token(Req q) {
        if (!q.p("grant_type").equals("client_credentials")) return Res.json(400, obj("error", "unsupported_grant_type", "error_description", "The authorization grant type is not supported"));
        // Any non-empty client id and secret get a token here, where Baidu answers invalid_client
        // for credentials it does not know.
        if (q.p("client_id").isEmpty() || q.p("client_secret").isEmpty()) return Res.json(401, obj("error", "invalid_client", "error_description", "unknown client id"));
        long expires = 30L * 24 * 3600, until = System.currentTimeMillis() / 1000 + expires;
        return Res.json(obj("refresh_token", "25." + tokenHash(q.p("client_id") + until) + "." + until, "expires_in", expires,
                "access_token", "24." + tokenHash(String.valueOf(until)) + "." + until, "scope", SCOPE));
    }

    private static boolean tokenValid(String token) {
        String[] p = token.split("\\.");
        if (p.length != 3 || !p[0].equals("24") || !p[2].matches("\\d{1,12}")) return false;
        return Long.parseLong(p[2]) > System.currentTimeMillis() / 1000 && p[1].equals(tokenHash(p[2]));
    }

    private static String tokenHash(String s) { return sha(("standin-token:" + s).getBytes(StandardCharsets.UTF_8)); }

    private static String sha(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(data)) b.append(String.format("%02x", x));
            return b.substring(0, 32);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long logId() { return ThreadLocalRandom.current().nextLong(1000000000L, 9999999999L); }

    private static Res err(int code, String msg) { return Res.json(obj("log_id", logId(), "error_code", code, "error_msg", msg)); }
}
