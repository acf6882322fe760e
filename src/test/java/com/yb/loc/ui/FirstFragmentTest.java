/*
 * Tests FirstFragment, the camera screen, as MainActivity hosts it. The tests cover the scene tab
 * strip and its snapping, the card side switch, the album pick to crop to scan path, crop
 * failures, the translation language dialog, gallery cursors, and a capture through the
 * CameraStandIn shadows. Pickers and the cropper are answered by feeding results to the activity's
 * shadow. The AppConfig singleton carries scene type, card side and languages between the screen
 * and the asserts. start builds and idles the activity, and the helpers read started intents from
 * its shadow in order.
 */
package com.yb.loc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Range;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.cz.box.R;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.yb.loc.AppTest;
import com.yb.loc.media.CameraCapture;
import com.yb.loc.net.AppConfig;
import com.yb.loc.shadows.CameraStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** The camera screen (FirstFragment) as MainActivity hosts it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstFragmentTest extends AppTest {

    @Test
    public void tabsChooseTheSceneAndAllIsAnyObject() {
        MainActivity activity = start().get();
        ViewGroup strip = activity.findViewById(R.id.recycler_achs);
        ViewGroup row = (ViewGroup) strip.getChildAt(0);
        assertTrue(row.getChildCount() >= 7);

        // Tapping tab 9 selects scene 10 with the square frame. frames lets the strip scroll so
        // that the tab ends centred.
        row.getChildAt(9).performClick();
        frames(activity);
        assertScene(activity, 10, false, R.string.text_keep_invoice_horiz_clear);
        // The strip's scroll plus half its width is its visible centre, which must equal the tab's
        // centre.
        assertEquals(centre(row.getChildAt(9)), strip.getScrollX() + strip.getWidth() / 2);
        // Only the selected tab has the main_mints colour; every other tab is white.
        for (int i = 0; i < row.getChildCount(); i++) {
            assertEquals(activity.getResources().getColor(9 == i ? R.color.main_mints : R.color.white),
                    ((TextView) row.getChildAt(i)).getCurrentTextColor());
        }

        // A drag that stops a little short of the next tab settles on it.
        drag(strip, centre(row.getChildAt(10)) - centre(row.getChildAt(9)) - 5);
        // After 150 ms the snap has already chosen scene 11, and frames then draws the scroll into
        // place.
        idle(Duration.ofMillis(150));
        assertScene(activity, 11, true, R.string.text_keep_horiz_clear);
        frames(activity);
        assertEquals(centre(row.getChildAt(10)), strip.getScrollX() + strip.getWidth() / 2);
        assertEquals(activity.getResources().getColor(R.color.main_mints), ((TextView) row.getChildAt(10)).getCurrentTextColor());

        // The all button hides the strip and the dot and sets scene 10000. The scene button brings
        // back the last tab's scene, 11.
        activity.findViewById(R.id.tv_main_all).performClick();
        assertScene(activity, 10000, true, R.string.text_keep_horiz_clear);
        assertEquals(View.INVISIBLE, strip.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.dot).getVisibility());
        activity.findViewById(R.id.tv_main_scene).performClick();
        assertScene(activity, 11, true, R.string.text_keep_horiz_clear);
        assertEquals(View.VISIBLE, strip.getVisibility());
    }

    @Test
    public void cardSideSwitchFollowsTheCardTabs() {
        MainActivity activity = start().get();
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.recycler_achs)).getChildAt(0);
        TextView side = activity.findViewById(R.id.tv_card_switch);

        // Tab 0 is scene 1, which has sides. Each tap on the switch toggles between side 1 and
        // side 2 and swaps the label.
        row.getChildAt(0).performClick();
        assertScene(activity, 1, false, R.string.text_keep_horiz_clear);
        assertSide(side, 1, R.string.text_switch_back);
        side.performClick();
        assertSide(side, 2, R.string.text_switch_front);
        side.performClick();
        assertSide(side, 1, R.string.text_switch_back);
        // This tap leaves side 2, so the next assertion shows that changing tab resets the side.
        side.performClick();
        // Another card tab starts again on the front.
        row.getChildAt(1).performClick();
        assertScene(activity, 2, false, R.string.text_keep_horiz_clear);
        assertSide(side, 1, R.string.text_switch_back);
        // Tab 3 uses the ID card labels on the same switch.
        row.getChildAt(3).performClick();
        assertSide(side, 1, R.string.text_switch_idcard_back);
        side.performClick();
        assertSide(side, 2, R.string.text_switch_idcard_front);
        // A tab without sides hides the switch, and it no longer changes the side.
        row.getChildAt(2).performClick();
        assertScene(activity, 3, false, R.string.text_keep_horiz_clear);
        assertEquals(View.INVISIBLE, side.getVisibility());
        // The side stays at 2 from the earlier tap, because the hidden switch changes nothing.
        side.performClick();
        assertEquals(2, AppConfig.getInstance().getCardSide());
    }

    @Test
    public void albumPictureIsCroppedAndScanned() throws Exception {
        MainActivity activity = start().get();
        File picked = jpeg(activity, "picked.jpg");
        // Request codes are compared on their low 16 bits, because a fragment's request carries
        // the fragment's index in the upper bits.
        IntentForResult crop = pickFromAlbum(activity, Uri.fromFile(picked));
        assertEquals(Crop.REQUEST_CROP, crop.requestCode & 0xffff);
        assertEquals(Uri.fromFile(picked), crop.intent.getData());

        // -1 is RESULT_OK: the real cropper runs on the request, and its answer is fed back to the
        // activity.
        Intent cropped = runCrop(crop.intent, -1);
        shadowOf(activity).receiveResult(crop.intent, -1, cropped);
        Intent scan = scanStarted(activity);
        File pic = new File(scan.getStringExtra("pic"));
        // The scan gets the cropper's output file, which must decode as an image.
        assertEquals(Crop.getOutput(cropped).getPath(), pic.getPath());
        assertNotNull(BitmapFactory.decodeFile(pic.getPath()));
    }

    @Test
    public void cropErrorAndMissingFileAreShown() throws Exception {
        MainActivity activity = start().get();
        // The picked picture is gone before the cropper reads it: the cropper answers 404.
        File gone = new File(activity.getFilesDir(), "gone.jpg");
        IntentForResult crop = pickFromAlbum(activity, Uri.fromFile(gone));
        Intent error = runCrop(crop.intent, Crop.RESULT_ERROR);
        shadowOf(activity).receiveResult(crop.intent, Crop.RESULT_ERROR, error);
        assertEquals(Crop.getError(error).getMessage(), ShadowToast.getTextOfLatestToast());
        // After the error toast, no scan screen is started.
        assertNull(scanStarted(activity));

        // The cropper answers a file that is no longer there.
        crop = pickFromAlbum(activity, Uri.fromFile(jpeg(activity, "picked.jpg")));
        // cropAnswer names the output file, but nothing wrote to it, so the fragment reports
        // text_pic_not_exists.
        shadowOf(activity).receiveResult(crop.intent, -1, cropAnswer(crop.intent));
        assertEquals(activity.getString(R.string.text_pic_not_exists), ShadowToast.getTextOfLatestToast());
        assertNull(scanStarted(activity));
    }

    @Test
    public void translationAsksForLanguagesAndCancelDeletesThePicture() throws Exception {
        MainActivity activity = start().get();
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.recycler_achs)).getChildAt(0);
        row.getChildAt(10).performClick();
        assertEquals(11, AppConfig.getInstance().getSceneType());

        // In scene 11 a finished crop shows the language dialog first and holds back the scan.
        File cropped = cropToFile(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(scanStarted(activity));
        ((Spinner) dialog.findViewById(R.id.sp_lang_from)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.sp_lang_to)).setSelection(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A zero-length idle runs the work the click posted.
        idle(Duration.ZERO);
        assertEquals("jp", AppConfig.getInstance().getTranslateLangs()[0]);
        assertEquals("zh", AppConfig.getInstance().getTranslateLangs()[1]);
        Intent scan = scanStarted(activity);
        assertEquals(cropped.getPath(), scan.getStringExtra("pic"));

        cropped = cropToFile(activity);
        // Cancel deletes the cropped file and starts no scan.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertFalse(cropped.exists());
        assertNull(scanStarted(activity));
    }

    @Test
    public void galleryPictureStaysOnCancelAndAnUnreadableOneIsShown() throws Exception {
        MainActivity activity = start().get();
        AppConfig.getInstance().setSceneType(11);
        File picked = jpeg(activity, "gallery.jpg");
        Uri uri = Uri.parse("content://gallery.example/images/1");
        RoboCursor row = gallery(activity, uri, "_data", picked.getPath());
        // Calls onActivityResult directly with request code 10288 and the content uri, as a
        // gallery would answer.
        first(activity).onActivityResult(10288, -1, new Intent().setData(uri));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        // Cancel here keeps the picked gallery file, and the cursor the fragment queried must be
        // closed.
        assertTrue(picked.exists());
        assertTrue(row.isClosed());

        // A provider without the _data column, and one without the row.
        for (String[] columnAndValue : new String[][]{{"_display_name", "gallery.jpg"}, {"_data"}}) {
            // copyOfRange drops the column name. The first case keeps its value and so gets one
            // row, while the second keeps nothing and gets an empty cursor.
            RoboCursor answer = gallery(activity, uri, columnAndValue[0], (Object[]) Arrays.copyOfRange(columnAndValue, 1, columnAndValue.length));
            // Resets toasts so the assertion sees only this round's message.
            ShadowToast.reset();
            first(activity).onActivityResult(10288, -1, new Intent().setData(uri));
            assertEquals(activity.getString(R.string.text_pic_not_exists), ShadowToast.getTextOfLatestToast());
            assertTrue(answer.isClosed());
        }
    }

    @Test
    @Config(shadows = {CameraStandIn.Device.class, CameraStandIn.Session.class, CameraStandIn.Reader.class})
    public void shutterPlaysTheSoundAndTakesThePictureThroughTheCamera() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers camera 0 with a 640 by 480 output for JPEG and for the default format, plus a
        // 15 to 30 fps range.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21 /* HAL_PIXEL_FORMAT_BLOB: JPEG */, new Size(640, 480)).addOutputSize(new Size(640, 480)).build());
        shadowOf(camera).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{new Range<>(15, 30)});
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
        // A CameraCapture left by an earlier test's MainActivity would hold that activity.
        ReflectionHelpers.setStaticField(CameraCapture.class, "instance", null);
        // The device plays the shutter sound only, with its media volume up.
        final DataSource shutter = DataSource.toDataSource(app, Uri.parse("android.resource://com.cz.box/" + R.raw.shutter));
        // Only the shutter resource gets media info: 100 ms long and prepared without delay. Every
        // other source gets null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> shutter.equals(source) ? new ShadowMediaPlayer.MediaInfo(100, 0) : null);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();

        // Robolectric never makes the preview's SurfaceTexture available: the test does it.
        TextureView preview = activity.findViewById(R.id.texture);
        // Setting the texture and calling the listener by hand starts the camera open. The 500 ms
        // idle lets the open finish.
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, preview.getWidth(), preview.getHeight());
        idle(Duration.ofMillis(500));
        CameraCapture capture = CameraCapture.getInstance(activity);
        // cameraDevice is read by reflection to show that the device opened.
        assertNotNull(ReflectionHelpers.getField(capture, "cameraDevice"));
        // Portrait: the preview takes the camera's 480:640 shape.
        assertEquals(preview.getMeasuredHeight() * 480 / 640, preview.getMeasuredWidth());

        // The lens sees a picture the test draws.
        Bitmap lens = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // The 320 by 240 lens image is filled with a colour whose red channel is 0xc0, which the
        // final check expects within 8.
        new Canvas(lens).drawColor(0xffc03030);
        CameraStandIn.show(lens);
        activity.findViewById(R.id.iv_take_photo).performClick();
        FirstFragment first = first(activity);
        // The fragment's ringtone field must be playing the shutter resource.
        assertTrue(first.ringtone.isPlaying());
        assertEquals(Uri.parse("android.resource://com.cz.box/" + R.raw.shutter), first.ringtone.getUri());
        // The photo is written and handed to the cropper, the album's path from there.
        idleUntil(() -> null != shadowOf(activity).peekNextStartedActivityForResult());
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode & 0xffff);
        File photo = new File(crop.intent.getData().getPath());
        // The photo is a _pic_ file in the external files dir, with the lens image's 320 by 240
        // size.
        assertEquals(activity.getExternalFilesDir(null), photo.getParentFile());
        assertTrue(photo.getName().startsWith("_pic_"));
        Bitmap taken = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(320, taken.getWidth());
        assertEquals(240, taken.getHeight());
        // Exposed by the camera: the lens's red, not a dark frame.
        assertEquals(0xc0, Color.red(taken.getPixel(160, 120)), 8);
        // Destroys the activity so this test does not leave it resumed.
        controller.destroy();
    }

    private static ActivityController<MainActivity> start() {
        // setup creates, starts and resumes the activity, and the zero idle runs what that posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(Duration.ZERO);
        return controller;
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The provider's answer for uri: one column, and a row when a value is given. */
    private static RoboCursor gallery(MainActivity activity, Uri uri, String column, Object... value) {
        // Builds a one-column RoboCursor: one row when a value is given, and an empty result
        // otherwise. It is registered for uri so the resolver returns it, and tests check that it
        // was closed.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(column));
        cursor.setResults(0 == value.length ? new Object[0][] : new Object[][]{value});
        shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
        return cursor;
    }

    /** Lets half a second pass frame by frame, drawing the screen as a display would. */
    private static void frames(MainActivity activity) {
        // Thirty 16 ms steps make about 480 ms. Each step draws the decor view on an offscreen
        // canvas, because drawing is what calls computeScroll, so a Scroller-driven scroll moves
        // only while the screen is drawn.
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            idle(Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }

    /** The ScanActivity request, when it is the last screen started. */
    private static Intent scanStarted(MainActivity activity) {
        // Peeks first so that another screen's intent stays queued; only a ScanActivity intent is
        // consumed and returned.
        Intent last = shadowOf(activity).peekNextStartedActivity();
        return null != last && ScanActivity.class.getName().equals(last.getComponent().getClassName())
                ? shadowOf(activity).getNextStartedActivity() : null;
    }

    private static FirstFragment first(MainActivity activity) {
        // Returns the first FirstFragment among the activity's fragments, or fails when there is
        // none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FirstFragment) {
                return (FirstFragment) fragment;
            }
        }
        throw new AssertionError("no FirstFragment");
    }

    private static void assertScene(MainActivity activity, int scene, boolean fullFrame, int tip) {
        assertEquals(scene, AppConfig.getInstance().getSceneType());
        View viewfinder = activity.findViewById(R.id.srv);
        // A full frame means the viewfinder's frameWidth differs from its frameHeight; equal sides
        // mean the square frame.
        assertEquals(fullFrame, (int) ReflectionHelpers.getField(viewfinder, "frameWidth")
                != (int) ReflectionHelpers.getField(viewfinder, "frameHeight"));
        assertEquals(activity.getString(tip), ((TextView) activity.findViewById(R.id.atv)).getText().toString());
    }

    private static void assertSide(TextView switchText, int side, int text) {
        assertEquals(View.VISIBLE, switchText.getVisibility());
        assertEquals(side, AppConfig.getInstance().getCardSide());
        assertEquals(switchText.getContext().getString(text), switchText.getText().toString());
    }

    private static int centre(View tab) {
        // Centre in the row's coordinates, which is what the strip's scroll is measured against.
        return tab.getLeft() + tab.getWidth() / 2;
    }

    /** A finger that moves the strip's content by dx and lets go without a fling. */
    private static void drag(View strip, int dx) {
        // The first move passes touch slop by 1 px so the strip starts dragging, and the second
        // moves dx further. With slop 8 and dx 100, x goes from the centre to centre - 9 and then
        // centre - 109. Events 10 s apart leave almost no velocity at release, so no fling starts.
        int slop = ViewConfiguration.get(strip.getContext()).getScaledTouchSlop();
        float x = strip.getWidth() / 2f, y = strip.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_MOVE, x - slop - 1, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20000, MotionEvent.ACTION_MOVE, x - slop - 1 - dx, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 30000, MotionEvent.ACTION_UP, x - slop - 1 - dx, y, 0));
    }

    /** Taps the album button and answers the picker (the host's part); returns the crop request. */
    private static IntentForResult pickFromAlbum(MainActivity activity, Uri picture) {
        activity.findViewById(R.id.iv_album).performClick();
        // The album tap must ask ACTION_GET_CONTENT with Crop.REQUEST_PICK in the low bits.
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(Crop.REQUEST_PICK, pick.requestCode & 0xffff);
        // Answering the pick with RESULT_OK and the picture's uri makes the fragment start the
        // crop request that is returned.
        shadowOf(activity).receiveResult(pick.intent, -1, new Intent().setData(picture));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Runs android-crop's CropImageActivity on the request, pressing done, and returns its answer. */
    private static Intent runCrop(Intent request, int expectedResult) throws Exception {
        // Done is pressed on each poll while the cropper is still open, so a press made before it
        // is ready gets tried again.
        final CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        idleUntil(() -> {
            if (!crop.isFinishing()) {
                crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            }
            return crop.isFinishing();
        });
        assertEquals(expectedResult, shadowOf(crop).getResultCode());
        return shadowOf(crop).getResultIntent();
    }

    /** The cropper's answer for its output file, as CropImageActivity gives it. */
    private static Intent cropAnswer(Intent request) {
        // Copies the output uri the request named into an answer carrying only that extra.
        return new Intent().putExtra(MediaStore.EXTRA_OUTPUT, (Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    /** Picks a picture and answers the crop with its output written; returns the cropped file. */
    private static File cropToFile(MainActivity activity) throws Exception {
        IntentForResult crop = pickFromAlbum(activity, Uri.fromFile(jpeg(activity, "picked.jpg")));
        Intent answer = cropAnswer(crop.intent);
        File cropped = new File(Crop.getOutput(answer).getPath());
        // A fresh JPEG is renamed onto the crop output path, so the fragment finds a file there.
        jpeg(activity, "c.jpg").renameTo(cropped);
        shadowOf(activity).receiveResult(crop.intent, -1, answer);
        return cropped;
    }
}
