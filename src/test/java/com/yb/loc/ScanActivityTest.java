/*
 * Runs ScanActivity from picture to result screen for several scenes. unlockedUser signs in
 * through a WXEntryActivity answer, has StandIn mark the uid paid and waits for the unlock.
 * picture and qr write PNGs the way the crop step leaves them, and scan starts ScanActivity on a
 * path and returns the result screen's intent. The scene type and card side are read from the
 * AppConfig singleton, so each test sets them before scanning. lastRecord reads StandIn's records
 * for the uid field, so it needs unlockedUser to have run first in that test.
 */
package com.yb.loc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cz.box.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yb.loc.net.AppConfig;
import com.yb.loc.standin.StandIn;
import com.yb.loc.ui.BuyActivity;
import com.yb.loc.ui.MainActivity;
import com.yb.loc.ui.ResultAiActivity;
import com.yb.loc.ui.ResultEtActivity;
import com.yb.loc.ui.ResultRvActivity;
import com.yb.loc.ui.ScanActivity;
import com.yb.loc.ui.WebActivity;
import com.yb.loc.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Native graphics renders the drawn text and QR pixels into the PNGs the scan reads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest extends AppTest {
    /**
     * Counts the pictures written in this JVM. It is static so file names stay distinct across
     * tests, each of which runs on a new instance.
     */
    private static int pictures;
    /**
     * Set by unlockedUser; lastRecord reads this uid's records.
     */
    private String uid = "";

    @Test
    public void scansTextChosenOnTheScenesTab() throws Exception {
        MainActivity main = unlockedUser();
        // Child 4 of the tab row is the tab for scene type 5.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.recycler_achs)).getChildAt(0);
        tabs.getChildAt(4).performClick();
        assertEquals(5, AppConfig.getInstance().getSceneType());

        String pic = picture("今天天气很好", "明天去上班");
        // The picture path travels in the pic extra.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("pic", pic)).setup().get();
        assertNotNull(((ImageView) scan.findViewById(R.id.pre_iv)).getDrawable());
        // resultOf waits for the next started screen. For scene 5 that is ResultEtActivity, with
        // the picture path in its image extra.
        Intent shown = resultOf(scan);
        assertEquals(ResultEtActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(pic, shown.getStringExtra("image"));
        Activity screen = Robolectric.buildActivity(ResultEtActivity.class, shown).setup().get();
        assertEquals("今天天气很好\n明天去上班", ((EditText) screen.findViewById(R.id.et_result)).getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_result_img)).getDrawable());

        // First record for this uid: scene type 5, show_type 4 and an image uploaded under the
        // pic- prefix.
        Map<String, Object> record = lastRecord(1);
        assertEquals(5, record.get("type"));
        assertEquals(4, record.get("show_type"));
        assertEquals("今天天气很好\n明天去上班", record.get("result"));
        assertTrue(((String) record.get("image")).startsWith("https://service.example/f/pic-"));
    }

    @Test
    public void lockedUserGetsTheUnlockDialogAndNoRecognition() throws Exception {
        // A fresh user is not unlocked, which is why this test skips unlockedUser.
        assertFalse(AppConfig.getInstance().isUnlocked());
        AppConfig.getInstance().setSceneType(5);
        String pic = picture("今天天气很好");
        // The copy named with _s before .png must not exist once the screen finishes without
        // recognition.
        File compressed = new File(pic.replace(".png", "_s.png"));

        // Frames wait for the clock, so the endless scan line does not move it on by itself.
        ShadowChoreographer.setPaused(true);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("pic", pic)).setup().get();
        // At 2.9 s no dialog has appeared, and 0.2 s later the unlock dialog shows, so it comes at
        // about three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel finishes the scan screen without starting another screen.
        dialog.findViewById(R.id.qb_unlock_pop_button_cancel).performClick();
        assertTrue(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertFalse(compressed.exists());

        scan = Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("pic", pic)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Unlock opens BuyActivity and also finishes the scan screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.qb_unlock_pop_button_unlock).performClick();
        assertEquals(BuyActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        assertTrue(scan.isFinishing());
        assertFalse(compressed.exists());

        // Leaving the screen before the three seconds are up: no dialog comes after it.
        Dialog last = ShadowDialog.getLatestDialog();
        // The activity is destroyed before its three seconds are up, so the latest dialog must
        // still be the same object afterwards.
        Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("pic", pic)).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void idCardRowsCarryTheirRiskAndStatusLabels() throws Exception {
        unlockedUser();
        AppConfig.getInstance().setSceneType(4);
        AppConfig.getInstance().setCardSide(1);
        String pic = picture("姓名 张三", "公民身份号码 11010519491231002X");
        // Scene 4 with card side 1 reads the text as an ID card front. The rows arrive as JSON
        // objects with name and value, plus a key that hasKey reads.
        JSONArray rows = rows(scan(pic));
        assertRow(rows, "姓名", "张三");
        assertRow(rows, "风险类型", "正常身份证");
        assertRow(rows, "号码校验", "身份证号码与性别、出生信息一致");
        assertRow(rows, "图片状态", "识别正常");
        Map<String, Object> record = lastRecord(1);
        assertEquals(3, record.get("show_type"));
        assertEquals(1, record.get("side"));

        // The front held to the camera as the back: no fields, but the status rows still show.
        AppConfig.getInstance().setCardSide(2);
        rows = rows(scan(pic));
        // Only the two status rows remain.
        assertEquals(2, rows.length());
        assertRow(rows, "风险类型", "其他未知情况");
        assertRow(rows, "图片状态", "身份证正反面颠倒");
        assertEquals(2, lastRecord(2).get("side"));
    }

    @Test
    public void invoiceTextsGoToTheirEndpoints() throws Exception {
        unlockedUser();
        AppConfig.getInstance().setSceneType(10);
        // The same fields under three titles: only the roll request reads MachineNum, only the
        // plain VAT request reads InvoiceTypeOrg, and the quota request answers invoice_code.
        JSONArray roll = rows(scan(picture("增值税普通发票卷票", "发票代码 144031900110", "机打号码 12345678", "发票名称 普通发票")));
        assertTrue(hasKey(roll, "MachineNum"));
        assertFalse(hasKey(roll, "InvoiceTypeOrg"));
        JSONArray vat = rows(scan(picture("增值税普通发票", "发票代码 144031900110", "机打号码 12345678", "发票名称 普通发票")));
        assertTrue(hasKey(vat, "InvoiceTypeOrg"));
        assertFalse(hasKey(vat, "MachineNum"));
        JSONArray quota = rows(scan(picture("北京市定额发票", "发票代码 144031900110", "发票号码 12345678")));
        assertRow(quota, "发票代码", "144031900110");
        assertTrue(hasKey(quota, "invoice_code"));
    }

    @Test
    public void qrCodeAddressOpensAPageAndOtherTextShowsAsText() throws Exception {
        unlockedUser();
        AppConfig.getInstance().setSceneType(7);
        // An address in a QR code opens WebActivity on that address with show_type 5.
        Intent page = scan(qr("https://service.example/s/abc"));
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://service.example/s/abc", page.getStringExtra("url"));
        assertEquals(5, lastRecord(1).get("show_type"));

        // Text that is not an address opens the text screen with the decoded text, Chinese
        // included, and show_type 4.
        Intent text = scan(qr("扫描王 hello"));
        assertEquals(ResultEtActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("扫描王 hello", text.getStringExtra("result"));
        assertEquals(4, lastRecord(2).get("show_type"));
    }

    @Test
    public void anyObjectOpensItsEncyclopediaPageWithItsDialogs() throws Exception {
        MainActivity main = unlockedUser();
        // The all button sets scene 10000, whose result is an encyclopedia page in
        // ResultAiActivity.
        main.findViewById(R.id.tv_main_all).performClick();
        assertEquals(10000, AppConfig.getInstance().getSceneType());
        Intent page = scan(picture("向日葵"));
        String url = "https://wapbaike.baidu.com/item/%E5%90%91%E6%97%A5%E8%91%B5";
        assertEquals(ResultAiActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
        Map<String, Object> record = lastRecord(1);
        assertEquals("向日葵", record.get("name"));
        assertEquals(1, record.get("show_type"));
        assertEquals(url, record.get("result"));

        // The screen shows the recognised name as its title and the picture.
        Activity screen = Robolectric.buildActivity(ResultAiActivity.class, page).setup().get();
        assertEquals("向日葵", ((TextView) screen.findViewById(R.id.tv_title_ai)).getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_img_ai)).getDrawable());
        // X5 falls back to the system WebView here; the page and its JS dialogs go through it.
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) screen.findViewById(R.id.ai_webview)).getView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        final boolean[] confirmed = new boolean[1];
        // The alert is answered through a JsResult whose callback keeps getResult. The chrome
        // client must confirm it and show the message in an AlertDialog.
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, "你好", new JsResult(r -> confirmed[0] = r.getResult()));
        assertTrue(confirmed[0]);
        assertEquals("你好", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void emptyAnswerShowsTheNotFoundMessage() throws Exception {
        unlockedUser();
        // With no lines, picture makes a blank 900 by 80 white image.
        String blank = picture();
        AppConfig.getInstance().setSceneType(5);
        // Each scene has its own empty-result answer: a text message for 5 and 10, and an error
        // page with its own title for 10000.
        assertEquals("图片中未识别到文字", scan(blank).getStringExtra("result"));
        AppConfig.getInstance().setSceneType(10);
        assertEquals("图片中未识别到发票", scan(blank).getStringExtra("result"));
        AppConfig.getInstance().setSceneType(10000);
        Intent page = scan(blank);
        assertEquals("未识别出该物体", page.getStringExtra("title"));
        assertEquals("https://wapbaike.baidu.com/error.html?status=404", page.getStringExtra("url"));
    }

    @Test
    public void photoTranslationShowsTheAnswerLineByLine() throws Exception {
        unlockedUser();
        AppConfig.getInstance().setSceneType(11);
        // Scene 11 translates between the languages set here, and the result keeps the picture's
        // line breaks.
        AppConfig.getInstance().setTranslateLangs("zh", "en");
        Intent text = scan(picture("今天天气很好", "明天去上班"));
        assertEquals(ResultEtActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("今天天气很好\n明天去上班", text.getStringExtra("result"));
        assertEquals(11, lastRecord(1).get("type"));
    }

    // --- helpers ---

    /** Signs in through WeChat's answer, is marked paid, and the my page fetches the state. */
    private MainActivity unlockedUser() throws Exception {
        // The answer is delivered straight to WXEntryActivity, with state login and no tap or
        // captured request.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "scan-" + System.nanoTime();
        resp.state = "login";
        FakeWeChat.answer(resp, WXEntryActivity.class);
        // Sign-in finishes later, so the test polls until AppConfig reports it.
        idleUntil(() -> AppConfig.getInstance().isLogin());
        uid = AppConfig.getInstance().getUid();
        // The uid is marked paid before the my page loads, so that page's fetch finds it unlocked.
        assertTrue(StandIn.markPaid(uid));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_my).performClick();
        idleUntil(() -> AppConfig.getInstance().isUnlocked());
        // Returns to the scene tab, so tests start from the tab strip.
        main.findViewById(R.id.tv_main_scene).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A picture file as the crop leaves it, with one text line of 48 px per argument. */
    private static String picture(String... lines) throws Exception {
        // Height is 80 px per line plus 80, so two lines give 240. The baseline of line i is 90 +
        // 80 * i, here 90 and 170, which keeps each 48 px line inside its own 80 px band.
        Bitmap bm = Bitmap.createBitmap(900, 80 + 80 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 30, 90 + 80 * i, paint);
        }
        return save(bm);
    }

    private static String qr(String text) throws Exception {
        // QRCodeWriter takes the string as ISO-8859-1 characters. Rereading the UTF-8 bytes that
        // way puts those raw bytes into the code, and a UTF-8 reader then gets the original text
        // back.
        BitMatrix m = new QRCodeWriter().encode(new String(text.getBytes("UTF-8"), "ISO-8859-1"), BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bm = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Copies each module of the 300 by 300 matrix into one pixel, black for set bits and white
        // otherwise.
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bm.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return save(bm);
    }

    private static String save(Bitmap bm) throws Exception {
        // Files are named _cropped_N.png from the counter in the external files dir; the third
        // picture written is _cropped_3.png.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "_cropped_" + (++pictures) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect on it.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Scans pic for the scene in AppConfig and answers the result screen's intent. */
    private static Intent scan(String pic) throws Exception {
        return resultOf(Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("pic", pic)).setup().get());
    }

    private static Intent resultOf(final ScanActivity scan) throws Exception {
        final Intent[] shown = new Intent[1];
        // Polls the started activities and skips intents without a component. The first intent
        // with one ends the wait.
        idleUntil(() -> {
            Intent next = shadowOf(scan).getNextStartedActivity();
            shown[0] = next != null && next.getComponent() != null ? next : shown[0];
            return shown[0] != null;
        });
        return shown[0];
    }

    private static JSONArray rows(Intent shown) throws Exception {
        assertEquals(ResultRvActivity.class.getName(), shown.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ResultRvActivity.class, shown).setup().get();
        JSONArray rows = new JSONArray(shown.getStringExtra("result"));
        // The rows container holds one child per row plus one more.
        assertEquals(rows.length() + 1, ((ViewGroup) screen.findViewById(R.id.ll_result_rows)).getChildCount());
        return rows;
    }

    /**
     * Checks the first row with that name, and fails with every row listed when no row has it.
     */
    private static void assertRow(JSONArray rows, String name, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (name.equals(row.getString("name"))) {
                assertEquals(value, row.getString("value"));
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows);
    }

    private static boolean hasKey(JSONArray rows, String key) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (key.equals(rows.getJSONObject(i).getString("key"))) {
                return true;
            }
        }
        return false;
    }

    /** The user's records once the stand-in holds count of them; the last one. */
    private Map<String, Object> lastRecord(final int count) throws Exception {
        // Waits until at least count records exist, then requires exactly count, so an extra
        // record fails the test. Counting starts at 1, so lastRecord(2) returns the second record.
        idleUntil(() -> StandIn.stored("records", uid).size() >= count);
        List<Map<String, Object>> all = StandIn.stored("records", uid);
        assertEquals(count, all.size());
        return all.get(count - 1);
    }
}
