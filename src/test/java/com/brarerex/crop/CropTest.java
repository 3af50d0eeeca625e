/*
 * Tests image picking and cropping. CropImageUtils.show and GetImageDialog start pick, camera and
 * crop activities, and each reply is fed back through Host, which records the path given to
 * onCropImage and forwards results to a dialog when one is set. Media is registered under the
 * media store authority so content queries resolve to a fixed path. CropActivity is run directly
 * to save crops, and the tests check output sizes, colors and failure messages;
 * CropImageOnTouchListener is driven with synthetic one- and two-pointer events.
 */
package com.brarerex.crop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.dalranix.core.activity.ExActivity;
import com.dalranix.core.dialog.GetImageDialog;
import com.dalranix.core.utils.RUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {
    public static class Host extends ExActivity {
        /**
         * Last path passed to onCropImage; null until a pick or crop finishes.
         */
        String cropped;
        /**
         * Set by the dialog test so activity results reach the dialog.
         */
        GetImageDialog dialog;

        public void onCropImage(String path) { cropped = path; }

        protected void onActivityResult(int request, int result, Intent data) {
            super.onActivityResult(request, result, data);
            if (dialog != null) dialog.onActivityResult(request, result, data);
        }
    }

    /** The phone's media store: file Uris scan to themselves, every image's DATA is /x/picked.jpg. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every query yields one row with /x/picked.jpg as the value of the first requested
         * column.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{"/x/picked.jpg"});
            return c;
        }
        /**
         * Answers any call with a file Uri built from arg, under EXTRA_STREAM.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    Host host;
    /**
     * Fixed file the camera action writes to; tests create or delete it to simulate a taken or a
     * missing photo.
     */
    static final File TAKE = new File("/sdcard/.tonight/temp/take_image_activity.jpg");

    @Before
    public void setUp() {
        // Registered before the activity is built, so queries to the media store authority reach
        // Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    /** A picture in thirds: red, green, blue from left to right. */
    static File image(File f, int w, int h) {
        // Each clipRect narrows the earlier clip, so later colors paint less: for 300 pixels, red
        // covers 0–99, green 100–199 and blue 200–299.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLUE);
        c.clipRect(0, 0, w * 2 / 3, h);
        c.drawColor(Color.GREEN);
        c.clipRect(0, 0, w / 3, h);
        c.drawColor(Color.RED);
        assertTrue(ImageUtils.saveToFile(f.getPath(), b, 100, Bitmap.CompressFormat.PNG));
        return f;
    }

    /**
     * Removes and returns the next activity started for result.
     */
    Intent started() {
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    /**
     * Delivers RESULT_OK with result to the host as the answer to request, then runs the posted
     * work so the callbacks finish.
     */
    void reply(Intent request, Intent result) {
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs CropActivity on request, presses save and returns the intent it finished with.
     */
    static Intent save(Intent request) {
        CropActivity a = Robolectric.buildActivity(CropActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(RUtils.getRID("crop_save")).performClick();
        assertTrue(a.isFinishing());
        return shadowOf(a).getResultIntent();
    }

    String alerted() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void chooseCropAndScaleReachesOnCropImage() {
        // Pick, then crop: the saved file is 30 by 40, the outputX and outputY asked for, though
        // the aspect asked for is 1:1, and it goes to a fixed crop file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File src = image(new File(host.getCacheDir(), "src.png"), 300, 300);
        CropImageUtils.show(host, new Intent().putExtra("action", CropImageUtils.ACTION_SELECT_CROP)
                .putExtra("aspectX", 1).putExtra("aspectY", 1).putExtra("outputX", 30).putExtra("outputY", 40));
        Intent pick = started();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        reply(pick, new Intent().setData(Uri.fromFile(src)));
        Intent crop = started();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        reply(crop, save(crop));
        assertEquals("/sdcard/.tonight/temp/crop_image_activity.jpg", host.cropped);
        Bitmap out = BitmapFactory.decodeFile(host.cropped);
        assertEquals("30x40", out.getWidth() + "x" + out.getHeight());
    }

    @Test
    public void cropActivityWithPathSavesFramedPart() {
        // With only a path, the crop is saved beside the source as shot_crop.jpg; the 300 by 300
        // picture gives a part about 200 wide and 300 high, within 2 pixels.
        File src = image(new File(host.getCacheDir(), "shot.png"), 300, 300);
        Intent result = save(new Intent().putExtra("path", src.getPath()));
        assertEquals(new File(host.getCacheDir(), "shot_crop.jpg").getPath(), result.getStringExtra("path"));
        Bitmap b = BitmapFactory.decodeFile(result.getStringExtra("path"));
        assertEquals(200, b.getWidth(), 2);
        assertEquals(300, b.getHeight(), 2);
        // On the middle row, x=10 is red, the center green, width-10 blue, and the center has
        // little red, so the part keeps all three bands in order.
        int y = b.getHeight() / 2;
        assertTrue(Color.red(b.getPixel(10, y)) > 200 && Color.green(b.getPixel(b.getWidth() / 2, y)) > 200
                && Color.blue(b.getPixel(b.getWidth() - 10, y)) > 200 && Color.red(b.getPixel(b.getWidth() / 2, y)) < 50);
    }

    @Test
    public void actionModesAndFailures() throws Exception {
        // Before storage is marked mounted, show alerts about the sdcard.
        CropImageUtils.show(host, new Intent());
        assertEquals("please install your sdcard.", alerted());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // ACTION_SELECT with a content Uri gets the file path through Media; a Uri with no
        // provider fails with an alert.
        CropImageUtils.show(host, new Intent().putExtra("action", CropImageUtils.ACTION_SELECT));
        reply(started(), new Intent().setData(picked));
        assertEquals("/x/picked.jpg", host.cropped);
        CropImageUtils.show(host, new Intent().putExtra("action", CropImageUtils.ACTION_SELECT));
        reply(started(), new Intent().setData(Uri.parse("content://no.provider/7")));
        assertEquals("choose image failure.", alerted());

        // Action 0 opens the camera writing to TAKE; a reply with no file, or with storage
        // unmounted and no data, fails, and reset makes sure the second message comes from a new
        // dialog.
        CropImageUtils.show(host, new Intent().putExtra("action", 0));
        Intent camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(Uri.fromFile(TAKE), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        TAKE.delete();
        reply(camera, new Intent());
        assertEquals("take picture failure.", alerted());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ShadowAlertDialog.reset();
        reply(camera, null);
        assertEquals("take picture failure.", alerted());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Once TAKE holds a picture, the same reply succeeds and passes its path on uncropped.
        image(TAKE, 30, 30);
        reply(camera, new Intent());
        assertEquals(TAKE.getPath(), host.cropped);

        // ACTION_TAKE_CROP crops the taken photo with aspectY 3; the 30 by 30 photo is saved as 20
        // by 30.
        CropImageUtils.show(host, new Intent().putExtra("action", CropImageUtils.ACTION_TAKE_CROP));
        reply(started(), new Intent());
        Intent crop = started();
        assertEquals(Uri.fromFile(TAKE), crop.getData());
        assertEquals(3, crop.getIntExtra("aspectY", 0));
        reply(crop, save(crop));
        Bitmap out = BitmapFactory.decodeFile(host.cropped);
        assertEquals("20x30", out.getWidth() + "x" + out.getHeight());

        // An empty file cannot be decoded; building CropActivity on it without pressing save gives
        // a result that makes the host alert a crop failure.
        File broken = new File(host.getCacheDir(), "broken.jpg");
        assertTrue(broken.createNewFile());
        CropImageUtils.show(host, new Intent().putExtra("action", CropImageUtils.ACTION_SELECT_CROP));
        reply(started(), new Intent().setData(Uri.fromFile(broken)));
        crop = started();
        reply(crop, shadowOf(Robolectric.buildActivity(CropActivity.class, crop).setup().get()).getResultIntent());
        assertEquals("crop failure.", alerted());
    }

    @Test
    public void getImageDialogCropsCameraOrStoragePicture() {
        // Array holder so the lambda can record the chosen file.
        File[] picked = new File[1];
        host.dialog = new GetImageDialog(host);
        host.dialog.setOnPickImageListener(f -> picked[0] = f);
        host.dialog.show();
        // Item 0 is the camera, writing to output_temp_image.jpg in external storage; even with
        // null data the reply moves on to the system crop action for that photo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = started();
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "output_temp_image.jpg"), photo);
        image(photo, 30, 30);
        reply(camera, null);
        Intent crop = started();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
        // The crop writes to the Uri in EXTRA_OUTPUT; the file is created before the reply so the
        // listener receives it.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        image(cropped, 30, 40);
        reply(crop, new Intent());
        assertEquals(cropped, picked[0]);

        host.dialog.show();
        // Item 1 picks from storage; starting the new crop deletes the previous crop output, a
        // reply with no file shows the failure toast, and onDestroy removes the camera photo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Uri img = Uri.parse("content://media/external/images/media/8");
        reply(started(), new Intent().setData(img));
        crop = started();
        assertEquals(img, crop.getData());
        assertFalse(cropped.exists());
        reply(crop, new Intent());
        assertEquals(RUtils.getRString("fm_crop_image_fail"), ShadowToast.getTextOfLatestToast());
        host.dialog.onDestroy();
        assertFalse(photo.exists());
    }

    /**
     * Builds an event with one pointer per x,y pair and ids from 0 upward, so one pair is a single
     * touch and two pairs a pinch.
     */
    static MotionEvent ev(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchListenerDragsTapsAndZoomsWhenOn() {
        // Laid out at 0,20 with size 100 by 150, a drag from 50,50 through 60,80 to 70,90 leaves
        // the view at 10,50 with the same size and no click recorded.
        CropImageView iv = new CropImageView(host);
        boolean[] clicked = {false};
        iv.setOnClickListener(v -> clicked[0] = true);
        CropImageOnTouchListener l = new CropImageOnTouchListener(iv);
        iv.layout(0, 20, 100, 170);
        l.onTouch(iv, ev(MotionEvent.ACTION_DOWN, 50, 50));
        l.onTouch(iv, ev(MotionEvent.ACTION_MOVE, 60, 80));
        l.onTouch(iv, ev(MotionEvent.ACTION_MOVE, 70, 90));
        l.onTouch(iv, ev(MotionEvent.ACTION_UP, 70, 90));
        assertEquals("10 50 100 150 false", iv.getLeft() + " " + iv.getTop() + " " + iv.getWidth() + " " + iv.getHeight() + " " + clicked[0]);
        // The same two-finger spread from 20 to 40 apart runs with zoom off and then on; the view
        // ends at 108 by 162, 1.08 times 100 by 150, with its center kept (10+50 = 6+54 = 60,
        // 50+75 = 44+81 = 125), and a click recorded.
        for (boolean zoom : new boolean[]{false, true}) {
            l.setIsZoom(zoom);
            l.onTouch(iv, ev(MotionEvent.ACTION_DOWN, 50, 50));
            l.onTouch(iv, ev(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 70, 50));
            l.onTouch(iv, ev(MotionEvent.ACTION_MOVE, 50, 50, 90, 50));
            l.onTouch(iv, ev(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 90, 50));
            l.onTouch(iv, ev(MotionEvent.ACTION_UP, 50, 50));
        }
        assertEquals("6 44 108 162 true", iv.getLeft() + " " + iv.getTop() + " " + iv.getWidth() + " " + iv.getHeight() + " " + clicked[0]);
    }
}
