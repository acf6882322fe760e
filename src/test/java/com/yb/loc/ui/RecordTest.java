/*
 * Exercises the scan history screens end to end. Each test first signs a fresh user in through
 * HttpApi and waits until AppConfig reports a login. The first test posts two bank card results,
 * deletes one photo, and follows the record button from MainActivity to RecordActivity's
 * categories, then RecordDetailActivity's list, then the result screen via the confirm dialog. The
 * second test opens the detail screen for a type this user never submitted and checks that the
 * empty picture shows.
 */
package com.yb.loc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.cz.box.R;
import com.yb.loc.AppTest;
import com.yb.loc.net.ApiCallback;
import com.yb.loc.net.AppConfig;
import com.yb.loc.net.HttpApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.common.Callback;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The scan history: RecordActivity's categories, RecordDetailActivity's records of one. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordTest extends AppTest {

    @Test
    public void scannedRecordsAreListedUnderTheirTypeAndReopenTheirResult() throws Exception {
        // setup() runs create, start and resume, so the record button exists before signing in and
        // clicking.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main);
        // This exact string must come back unchanged as the "result" extra when the record is
        // reopened.
        String rows = "[{\"key\":\"bank_card_number\",\"value\":\"6222021234567890\",\"name\":\"卡号\"}]";
        File kept = jpeg(main, "kept.jpg");
        submit(main, kept, rows);
        // The second record's photo is deleted after upload, so the detail list can only show and
        // reopen the server's copy of it.
        File gone = jpeg(main, "gone.jpg");
        submit(main, gone, "[]");
        gone.delete();

        main.findViewById(R.id.iv_record).performClick();
        RecordActivity records = Robolectric.buildActivity(RecordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView categories = records.findViewById(R.id.recy_record);
        // The category list has one row per entry of AppConfig's records, whatever their types.
        assertEquals(AppConfig.getInstance().getRecords().size(), categories.getAdapter().getItemCount());
        // Adapter position 2 is expected to be the bank card category; the holder exists only
        // because setup() already laid the list out.
        View bankCard = categories.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("银行卡", ((TextView) bankCard.findViewById(R.id.item_tv)).getText().toString());
        bankCard.performClick();
        Intent open = shadowOf(records).getNextStartedActivity();
        // Type 3 is the "type" value that submit() posts, so both records belong to this category.
        assertEquals(3, open.getIntExtra("type", -1));
        assertEquals("银行卡", open.getStringExtra("name"));

        RecordDetailActivity detail = Robolectric.buildActivity(RecordDetailActivity.class, open).setup().get();
        final RecyclerView list = detail.findViewById(R.id.recy_record_detail);
        // The detail list loads asynchronously, so the test waits until its adapter is set and its
        // first row is bound.
        idleUntil(() -> null != list.getAdapter() && null != list.findViewHolderForAdapterPosition(0));
        assertEquals(View.GONE, detail.findViewById(R.id.iv_record_empty).getVisibility());
        // Both submissions appear, including the one with empty rows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("银行卡", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // Newest first: the record whose picture is gone here shows the stored one, through Glide.
        final ImageView storedPicture = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_iv);
        idleUntil(() -> storedPicture.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) storedPicture.getDrawable()).getDrawable(1) instanceof GlideDrawable);
        View keptRow = list.findViewHolderForAdapterPosition(1).itemView;
        // The kept record shows a plain drawable of its local file rather than a Glide transition,
        // with an intrinsic width of 160.
        assertEquals(160, ((ImageView) keptRow.findViewById(R.id.item_iv)).getDrawable().getIntrinsicWidth());
        // The time is expected in the pattern yyyy-MM-dd HH:mm:ss, e.g. "2000-01-02 03:04:05".
        assertTrue(((TextView) keptRow.findViewById(R.id.item_tv_time)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        Intent result = reopen(detail, keptRow);
        assertEquals(ResultRvActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(kept.getPath(), result.getStringExtra("image"));
        assertEquals(rows, result.getStringExtra("result"));
        // Row 0, whose local file was deleted, reopens with the server's image URL instead of a
        // path.
        result = reopen(detail, list.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(result.getStringExtra("image").startsWith("https://service.example/"));
    }

    @Test
    public void anEmptyListShowsTheEmptyPicture() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main);
        // Type 9 was never submitted for this newly signed-in user, so the list comes back empty.
        Intent open = new Intent(main, RecordDetailActivity.class).putExtra("type", 9).putExtra("name", "动物识别");
        final RecordDetailActivity detail = Robolectric.buildActivity(RecordDetailActivity.class, open).setup().get();
        // Visibility changes only after the load finishes, hence the wait.
        idleUntil(() -> View.VISIBLE == detail.findViewById(R.id.iv_record_empty).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.recy_record_detail).getVisibility());
    }

    /** Taps a record, confirms, and returns the result screen it opens after the scan message. */
    private static Intent reopen(Activity detail, View row) {
        row.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.text_whether_to_scan), shadowOf(confirm).getMessage().toString());
        // The progress message appears only once the positive button has been clicked.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.text_scan_ing),
                ((TextView) message.findViewById(R.id.tv_progress_msg)).getText().toString());
        // Advances three seconds of main-looper time so the delayed dismissal and activity start
        // both run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(!message.isShowing());
        // getNextStartedActivity removes the intent it returns, so each reopen sees only its own
        // start.
        return shadowOf(detail).getNextStartedActivity();
    }

    /** Signs a new user in with the backend, as WXEntryActivity does with WeChat's code. */
    private static void signIn(Context context) throws Exception {
        Map<String, String> params = new HashMap<>();
        // A nanoTime suffix makes every code unique, so each test starts with a new user and an
        // empty history.
        params.put("code", "record-" + System.nanoTime());
        params.put("state", "login");
        params.put("channel", "test");
        params.put("ua", "test");
        // AppConfig's own login callback records the login, and isLogin() polls that state.
        HttpApi.getInstance(context).wxLogin(params, AppConfig.getInstance().loginResultCallback());
        idleUntil(() -> AppConfig.getInstance().isLogin());
    }

    /** Posts a bank card result the way ScanActivity does. */
    private static void submit(Context context, File picture, String rows) throws Exception {
        Map<String, String> params = new HashMap<>();
        // Both "type" and "show_type" are 3, which files the record under the bank card category
        // opened later.
        params.put("type", "3");
        params.put("side", AppConfig.getInstance().getSide());
        params.put("image", picture.getPath());
        params.put("show_type", "3");
        params.put("result", rows);
        // A one-element array lets the anonymous callback set the flag. Only onFinished ends the
        // wait, so a failed post is caught by later assertions.
        final boolean[] done = {false};
        HttpApi.getInstance(context).submitImageCheck(params, new ApiCallback() {
            @Override public void onSuccess(String result) { }
            @Override public void onError(Throwable ex, boolean isOnCallback) { }
            @Override public void onCancelled(Callback.CancelledException cex) { }
            @Override public void onFinished() { done[0] = true; }
        });
        idleUntil(() -> done[0]);
    }
}
