package com.brarerex.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dalranix.core.utils.RUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Shows the image of the data Uri or the "path" extra under a frame of aspectX:aspectY; the image
 * is dragged and pinched under it, and saving writes the framed part as JPEG and returns
 * RESULT_OK with its "path". An image that can't be read returns RESULT_OK without a path.
 */
public class CropActivity extends Activity implements View.OnClickListener {

    private Bitmap bitmap;
    /**
     * Null for content Uris; save then writes to the cache folder.
     */
    private File source;
    private CropImageView iv;
    private View frame;
    private View area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RUtils.getRLayoutID("fm_crop_activity"));
        setTitle(RUtils.getRString("fm_crop_image_title"));
        bitmap = loadImage(getIntent());
        // Returns before any view is wired, so nothing else runs with a null bitmap.
        if (bitmap == null) {
            setResult(RESULT_OK, new Intent());
            finish();
            return;
        }
        area = findViewById(RUtils.getRID("crop_area"));
        frame = findViewById(RUtils.getRID("crop_frame"));
        iv = (CropImageView) findViewById(RUtils.getRID("crop_image"));
        iv.setImageBitmap(bitmap);
        CropImageOnTouchListener listener = new CropImageOnTouchListener(iv);
        listener.setIsZoom(true);
        iv.setOnTouchListener(listener);
        findViewById(RUtils.getRID("crop_save")).setOnClickListener(this);
        findViewById(RUtils.getRID("crop_cancel")).setOnClickListener(this);
        // The default frame aspect is 2:3, width to height.
        final int aspectX = getIntent().getIntExtra("aspectX", 2);
        final int aspectY = getIntent().getIntExtra("aspectY", 3);
        // The frame can only be sized once the area is measured. The listener waits for a layout
        // with a width, then removes itself so place runs once.
        area.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (area.getWidth() > 0) {
                    area.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    place(aspectX, aspectY);
                }
            }
        });
    }

    private Bitmap loadImage(Intent intent) {
        String path = intent.getStringExtra("path");
        Uri uri = intent.getData();
        // A "path" extra wins over the data Uri. A file Uri is read as a path, so the crop is
        // saved beside it.
        if (path == null && uri != null && "file".equals(uri.getScheme())) {
            path = uri.getPath();
        }
        if (path != null) {
            source = new File(path);
            // decodeFile returns null for a missing or undecodable file, which ends the screen.
            return BitmapFactory.decodeFile(path);
        }
        if (uri == null) {
            return null;
        }
        // Any other Uri goes through the content resolver; any failure gives null.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Centres the largest frame of the aspect within 80% of the area, and the image over it so
     * that it covers the frame.
     */
    private void place(int aspectX, int aspectY) {
        int w = area.getWidth(), h = area.getHeight();
        // Example: a 1000x1500 area at 2:3 gives fw 800 and fh 1200, which just fits. A 1080x1000
        // area gives 864x1296; 1296 > 800, so fh 800 and fw 533.
        int fw = w * 8 / 10;
        int fh = fw * aspectY / aspectX;
        if (fh > h * 8 / 10) {
            fh = h * 8 / 10;
            fw = fh * aspectX / aspectY;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(fw, fh);
        lp.leftMargin = (w - fw) / 2;
        lp.topMargin = (h - fh) / 2;
        frame.setLayoutParams(lp);
        // Uses max, not min, so the image covers the frame both ways. For example, a 400x400
        // bitmap in an 800x1200 frame scales by 3 to 1200x1200.
        float scale = Math.max((float) fw / bitmap.getWidth(), (float) fh / bitmap.getHeight());
        int iw = Math.round(bitmap.getWidth() * scale), ih = Math.round(bitmap.getHeight() * scale);
        FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(iw, ih);
        // Negative offsets split the image's overhang equally on both sides of the frame.
        ilp.leftMargin = lp.leftMargin + (fw - iw) / 2;
        ilp.topMargin = lp.topMargin + (fh - ih) / 2;
        iv.setLayoutParams(ilp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == RUtils.getRID("crop_save")) {
            Intent data = new Intent();
            String out = save();
            if (out != null) {
                data.putExtra("path", out);
            }
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Draws the part of the image under the frame, at the image's own resolution, into a JPEG
     * beside the source file (or in the cache folder for a content Uri).
     */
    private String save() {
        // Maps view pixels to bitmap pixels using the view's current, possibly zoomed size, so the
        // crop keeps the image's own resolution.
        float sx = (float) bitmap.getWidth() / iv.getWidth();
        float sy = (float) bitmap.getHeight() / iv.getHeight();
        // Math.max keeps the bitmap at least 1x1, as createBitmap requires.
        Bitmap out = Bitmap.createBitmap(Math.max(1, Math.round(frame.getWidth() * sx)),
                Math.max(1, Math.round(frame.getHeight() * sy)), Bitmap.Config.ARGB_8888);
        // The whole image is drawn offset by its position relative to the frame, so only the
        // framed part lands inside out.
        new Canvas(out).drawBitmap(bitmap, (iv.getLeft() - frame.getLeft()) * sx,
                (iv.getTop() - frame.getTop()) * sy, null);
        // photo.png becomes photo_crop.jpg beside it. The content-Uri case always reuses one cache
        // name, so each save overwrites the last.
        File file = source != null
                ? new File(source.getParentFile(), source.getName().replaceFirst("\\.[^.]*$", "") + "_crop.jpg")
                : new File(getCacheDir(), "crop_activity.jpg");
        boolean saved = ImageUtils.saveToFile(file.getAbsolutePath(), out, 90, Bitmap.CompressFormat.JPEG);
        // Only the crop is recycled; the source bitmap is still shown by the view.
        out.recycle();
        return saved ? file.getAbsolutePath() : null;
    }
}
