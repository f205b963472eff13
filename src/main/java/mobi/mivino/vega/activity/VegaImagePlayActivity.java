/*
 * Full-screen image viewer that pages through a list of image paths or URLs, keeping the encoded
 * bytes of each image in a per-index cache and decoding them into bitmaps for display. Handler
 * messages act as the timer loop: 1 advances the slideshow every 4 s, 3 shows a bitmap carried in
 * the message, 4 ticks the zoom and pan animation, 5 ticks fling inertia, and 6 and 7 connect to a
 * cast route and load an image on it. Pinch and drag input goes through scaleImage or
 * translateImage into applyMatrix, which clamps scale and position and then either sets the matrix
 * directly or animates toward targetMatrix. The cast fields are filled by connectCast in onStart
 * and cleared together by disconnectCast in onStop. The current image can be set as wallpaper,
 * saved to the gallery or shared, each behind an upgrade check.
 */
package mobi.mivino.vega.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

import mobi.mivino.vega.AnimRes;
import mobi.mivino.vega.DrawableRes;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.VegaFeature;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.fragment.MessageDialog;
import mobi.mivino.vega.util.ListPopup;
import mobi.mivino.vega.util.PopupSelectListener;
import mobi.mivino.vega.util.TextFormat;
import mobi.mivino.vega.util.ViewUtils;
import mobi.mivino.vega.util.VegaUtils;

/**
 * The activity is its own Handler callback, the touch listener of the main image view, and the
 * selection listener of the export popup menu.
 */
public class VegaImagePlayActivity extends BaseActivity implements Handler.Callback, View.OnTouchListener, PopupSelectListener {
    /**
     * Cleared only by disconnectCast in this class.
     */
    boolean castSuspended;
    RemoteMediaPlayer castChannel;
    GoogleApiClient castApiClient;
    private CastDevice castDevice;
    /**
     * Namespace passed to removeMessageReceivedCallbacks when disconnecting.
     */
    String castNamespace;
    private String routeId;
    /**
     * Gates both reuse of the existing client in connectCast and removal of the channel in
     * disconnectCast.
     */
    boolean castSessionActive;
    private boolean fullFileName;
    ImageButton playButton;
    /**
     * A 64 KiB scratch buffer passed as inTempStorage to every decode, so that decodes reuse it
     * instead of each allocating its own.
     */
    private byte[] decodeBuffer;
    private ProgressBar seekBar;
    /**
     * Last finger distance of a pinch, never below 10 px, so that the scale ratio in onTouch never
     * divides by a tiny value.
     */
    private float pinchDistance;
    /**
     * Smoothed pinch midpoint; each move averages it with the current midpoint.
     */
    private float pinchCenterY;
    private float pinchCenterX;
    /**
     * Working matrix for the shown image. Each gesture or tick refreshes it from the view through
     * computeDisplayMatrix before changing it.
     */
    private Matrix currentMatrix;
    private boolean flinging;
    /**
     * Fling speed already divided by 800; it is multiplied by milliseconds in the message 5 tick.
     */
    private float flingVelocityX;
    private float flingVelocityY;
    /**
     * Time of the previous fling tick; the next tick moves by the time since this.
     */
    private long lastFlingTime;
    private long flingStartTime;
    /**
     * Start of the matrix animation; message 4 derives its blend fraction from this over 600 ms.
     */
    private long animStartTime;
    boolean matrixAnimating;
    /**
     * End point of the matrix animation; startMatrixAnimation keeps its own copy so later edits to
     * the caller's matrix do not move the target.
     */
    private Matrix targetMatrix;
    private GestureDetector gestureDetector;
    MediaRouter mediaRouter;
    private MediaRouter.Callback routeCallback;
    private MediaRouteSelector routeSelector;
    private TextView titleText;
    private TextView indexText;
    private TextView sizeText;
    private VegaFeature vegaFeature;
    Handler handler;
    private ImageLoadTask loadTask;
    /**
     * One slot per path holding the encoded image bytes, or null. loadImage keeps only the slots
     * within two of the current index, and onLowMemory keeps only those within one.
     */
    byte[][] imageCache;
    String[] imagePaths;
    private MediaRouteButton routeButton;
    private boolean slideshowActive;
    /**
     * Position in imagePaths of the shown image; loadImage sets it before any page info is
     * refreshed.
     */
    int index;
    /**
     * Weak reference to the bitmap now on screen. showBitmap turns it into the outgoing bitmap,
     * and currentBitmap reuses it before decoding again.
     */
    private WeakReference previousBitmapRef;
    ImageView imageView;
    /**
     * Holds the outgoing bitmap while its exit animation plays over the new image.
     */
    ImageView oldImageView;
    private ImageButton prevButton;
    private ImageButton nextButton;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Below API 9 the window format is set to 32-bit RGBA, before super.onCreate and the
        // content view are set up.
        if (VERSION.SDK_INT < VERSION_CODES.GINGERBREAD) {
            getWindow().setFormat(PixelFormat.RGBA_8888);
        }
        super.onCreate(savedInstanceState);

        ViewUtils.setFullscreen(getWindow(), true);
        setContentView(LayoutRes.view_image);

        targetMatrix = new Matrix();
        currentMatrix = new Matrix();
        handler = new Handler(this);
        // Shared decode scratch space, sized once for the life of the activity.
        decodeBuffer = new byte[65536];

        boolean autoplay = false;
        // On first launch the list and start position come from the intent. After recreation both
        // come from the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String path = intent.getStringExtra("path");
            String url = intent.getStringExtra("url");
            autoplay = intent.getBooleanExtra("slideshow", false);

            imagePaths = intent.getStringArrayExtra("list");
            // Without a usable list, the viewer shows a single entry: the url if one was given,
            // otherwise the path.
            if (imagePaths == null || imagePaths.length == 0) {
                String single;
                if (url == null) {
                    single = path;
                } else {
                    single = url;
                }
                imagePaths = new String[]{single};
                index = 0;
            } else {
                // The start index is found by path first, then by url, then falls back to 0. For
                // example, with list [a, b, c], path "x" and url "b", the index is 1.
                List list = Arrays.asList(imagePaths);
                index = -1;
                if (path != null) {
                    index = list.indexOf(path);
                }
                if (index < 0 && url != null) {
                    index = list.indexOf(url);
                }
                if (index < 0) {
                    index = 0;
                }
            }
        } else {
            index = savedInstanceState.getInt("index");
            imagePaths = savedInstanceState.getStringArray("list");
        }

        oldImageView = (ImageView) findViewById(ViewResIds.image_old);
        imageView = (ImageView) findViewById(ViewResIds.image);
        imageView.setOnTouchListener(this);
        titleText = (TextView) findViewById(ViewResIds.text_title);
        indexText = (TextView) findViewById(ViewResIds.text_index);
        sizeText = (TextView) findViewById(ViewResIds.text_size);
        seekBar = (ProgressBar) findViewById(ViewResIds.bar_seek);
        ImageButton exportButton;

        // The cache is sized to the list, and every slot starts as null.
        imageCache = new byte[imagePaths.length][];

        playButton = (ImageButton) findViewById(ViewResIds.btn_play);
        playButton.setOnClickListener(new SlideshowClickListener(this));

        nextButton = (ImageButton) findViewById(ViewResIds.btn_next);
        if (nextButton != null) {
            nextButton.setOnClickListener(new NextClickListener(this));
        }

        prevButton = (ImageButton) findViewById(ViewResIds.btn_prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(new PreviousPageClickListener(this));
        }

        exportButton = (ImageButton) findViewById(ViewResIds.btn_export);
        if (exportButton != null) {
            exportButton.setOnClickListener(new MenuClickListener(this));
        }

        ImageButton btnClose = (ImageButton) findViewById(ViewResIds.btn_close);
        if (btnClose != null) {
            btnClose.setOnClickListener(new CloseClickListener(this));
        }

        // The bar may be a plain ProgressBar. Only a SeekBar gets a change listener.
        if (seekBar instanceof SeekBar) {
            ((SeekBar) seekBar).setOnSeekBarChangeListener(new ImageSeekBarListener(this));
        }

        fullFileName = SettingsManager.getBooleanSetting(this, "full_file_name");

        vegaFeature = VegaFeature.forActivity(this);
        vegaFeature.setLabel("image");
        // For a licensed feature, message 2 fires after 20 s; it calls vegaFeature.onResume and
        // reapplies the current control visibility.
        if (vegaFeature.isLicensed()) {
            handler.sendEmptyMessageDelayed(2, 20000);
        }

        mediaRouter = MediaRouter.getInstance(getApplicationContext());
        // Only remote-playback routes are discovered, which is the same category connectCast
        // requires of the selected route.
        routeSelector = new MediaRouteSelector.Builder().addControlCategory("android.media.intent.category.REMOTE_PLAYBACK").build();
        routeCallback = new MediaRouteCallback(this);
        routeButton = (MediaRouteButton) findViewById(ViewResIds.btn_router);
        if (routeButton != null) {
            routeButton.setRouteSelector(routeSelector);
        }

        // Controls start hidden, which also puts the window into fullscreen.
        setControlsVisible(false);
        ViewUtils.setUiVisibilityListener(getWindow().getDecorView(), new VisibilityCallback(this));

        // Exit animation 0 makes showBitmap hide oldImageView and recycle any previous bitmap at
        // once.
        loadImage(index, 0, AnimRes.transition_in);

        // The slideshow starts after the first load is requested, so its first advance comes 4 s
        // after the opening image.
        if (autoplay) {
            setSlideshow(true);
        }
    }

    @Override
    protected void onDestroy() {
        if (vegaFeature != null) {
            vegaFeature.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Route discovery and cast connection are tied to the visible lifetime; onStop removes the
        // callback and disconnects.
        if (mediaRouter != null) {
            mediaRouter.addCallback(routeSelector, routeCallback,
                    MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
            connectCast();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        vegaFeature.onStop();
    }

    @Override
    protected void onPause() {
        vegaFeature.onPause();

        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mediaRouter != null) {
            disconnectCast();
            mediaRouter.removeCallback(routeCallback);
        }
        // A pending load is cancelled without interrupting its thread, and the reference is
        // dropped so a later load starts fresh.
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a size or orientation change the image goes back to FIT_CENTER without animation,
        // so the view lays it out again for the new size.
        resetView(true, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("index", index);
        outState.putStringArray("list", imagePaths);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Only the current image and its immediate neighbours are kept. For example, at index 5,
        // slots 4, 5 and 6 survive and all others are set to null.
        if (imageCache != null) {
            for (int i = 0; i < imageCache.length; i++) {
                if (i < index - 1 || i > index + 1) {
                    imageCache[i] = null;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu; export actions come from the ListPopup filled by
        // addMenuItems.
        return false;
    }

    @Override
    public void onItemSelected(ListPopup view, Object data) {
        // The data is the Integer id given in addMenuItems. Each action runs only when
        // showUpgradeDialog returns false.
        int id = (Integer) data;

        switch (id) {
            case 1:
                if (!VegaFeature.showUpgradeDialog(this, StringIds.menu_set_as_wallpaper)) {
                    setAsWallpaper();
                }
                return;
            case 2:
                if (!VegaFeature.showUpgradeDialog(this, StringIds.menu_save_to_gallery)) {
                    saveToGallery();
                }
                return;
            case 3:
                if (!VegaFeature.showUpgradeDialog(this, StringIds.menu_share_via)) {
                    shareImage();
                }
                return;
        }
    }

    /**
     * The ids 1, 2 and 3 must match the cases in onItemSelected.
     */
    void addMenuItems(ListPopup menu) {
        menu.addItem(DrawableRes.op_wallpaper, StringIds.menu_set_as_wallpaper, 1);
        menu.addItem(DrawableRes.op_save, StringIds.menu_save_to_gallery, 2);
        menu.addItem(DrawableRes.op_share_via, StringIds.menu_share_via, 3);
    }

    /**
     * Returns null for a null buffer or when decoding runs out of memory. inPurgeable and
     * inInputShareable let older platforms reclaim the pixel memory; newer platforms ignore both
     * flags.
     */
    Bitmap decodeBitmap(byte[] buffer) {
        try {
            if (buffer != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                opts.inTempStorage = decodeBuffer;

                return BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opts);
            }
        } catch (OutOfMemoryError e) {
        }

        return null;
    }

    /**
     * Prefers the bitmap still reachable through the weak reference, which is the one on screen.
     * If it was collected, the image is decoded again from the cached bytes, which yields null
     * when the cache slot is empty.
     */
    private Bitmap currentBitmap() {
        Bitmap bitmap;
        if (previousBitmapRef != null) {
            bitmap = (Bitmap) previousBitmapRef.get();
        } else {
            bitmap = null;
        }
        if (bitmap == null) {
            bitmap = decodeBitmap(currentImageBytes());
        }
        return bitmap;
    }

    /**
     * May be null when the current slot has not been loaded yet or was cleared.
     */
    private byte[] currentImageBytes() {
        return imageCache[index];
    }

    /**
     * Short file name of the current entry, taken after URL-decoding; it does not follow the
     * full_file_name setting.
     */
    private String currentTitle() {
        String name = Uri.decode(imagePaths[index]);
        return TextFormat.getFileName(name, false);
    }

    @SuppressWarnings("deprecation")
    protected void setAsWallpaper() {
        try {
            // Any exception from setting the wallpaper ends in the export error dialog.
            setWallpaper(currentBitmap());
        } catch (Exception e) {
            Log.d("vega", "set as wallpaper", e);
            showExportError();
        }
    }

    /**
     * Inserts a new media store row and then writes the cached encoded bytes into it unchanged.
     */
    protected void saveToGallery() {
        String appName = getString(StringIds.app_name);
        String title = currentTitle();
        long time = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put(MediaColumns.TITLE, title);
        values.put(MediaColumns.DISPLAY_NAME, title);
        values.put(ImageColumns.DESCRIPTION, "");
        values.put(ImageColumns.DATE_TAKEN, time);
        values.put(MediaColumns.DATE_ADDED, time);
        values.put(MediaColumns.DATE_MODIFIED, time);
        values.put(MediaColumns.MIME_TYPE, "image/jpeg");
        // The bucket id is the hash of the app name, so saved images are grouped under an album
        // with that name.
        values.put(ImageColumns.BUCKET_ID, appName.hashCode());
        values.put(ImageColumns.BUCKET_DISPLAY_NAME, appName);

        try {
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            Uri uri = contentResolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
            // If writing fails after the row exists, the row is deleted and the exception is
            // rethrown to the outer handler, so a failed save leaves no empty gallery entry.
            try {
                OutputStream out = contentResolver.openOutputStream(uri);
                try {
                    out.write(currentImageBytes());
                } finally {
                    out.close();
                }

                // The mini thumbnail is requested so the media store builds it now; the returned
                // bitmap is not used.
                Images.Thumbnails.getThumbnail(contentResolver, ContentUris.parseId(uri),
                        Images.Thumbnails.MINI_KIND, null);

            } catch (Exception e) {
                if (uri != null) {
                    contentResolver.delete(uri, null, null);
                }
                throw e;
            }

        } catch (Exception e) {
            Log.d("vega", "save to gallery", e);
            showExportError();
        }
    }

    /**
     * Returns true only after every byte is written and the stream is closed. On failure it shows
     * the export error itself, so callers only check the result.
     */
    protected boolean saveToFile(File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(currentImageBytes());
            } finally {
                out.close();
            }

            return true;
        } catch (Exception e) {
            Log.d("vega", "save to file", e);
            showExportError();
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    protected void shareImage() {
        // Each share overwrites the same file in a private directory, which is then made
        // world-readable so the chosen app can open the file URI.
        File file = new File(getDir("ShareVia", MODE_WORLD_READABLE), "picture.jpg");
        if (saveToFile(file)) {
            if (VegaUtils.setWorldReadable(file)) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                String title = getString(StringIds.title_share_image_via);
                startActivity(Intent.createChooser(intent, title));
            } else {
                showExportError();
            }
        }
    }

    protected void togglePlay() {
        setSlideshow(!slideshowActive);
    }

    /**
     * A call that does not change the state returns early, so repeated calls never queue a second
     * message 1.
     */
    protected void setSlideshow(boolean active) {
        if (slideshowActive == active) {
            return;
        }

        slideshowActive = active;
        if (slideshowActive) {
            playButton.setImageResource(DrawableRes.ic_image_pause);
            // The first slideshow advance comes 4 s after starting; handleMessage then re-posts
            // message 1 after each advance.
            handler.sendEmptyMessageDelayed(1, 4000);

            imageView.setKeepScreenOn(true);

            Animation anim = AnimationUtils.loadAnimation(this, AnimRes.slideshow_in);
            anim.setFillEnabled(true);
            // Fill-after keeps the slideshow animation's end state on the image after it finishes.
            anim.setFillAfter(true);
            imageView.startAnimation(anim);

            setControlsVisible(false);

        } else {
            playButton.setImageResource(DrawableRes.ic_image_play);
            // Removing pending message 1 stops the advance loop at once.
            handler.removeMessages(1);

            imageView.setKeepScreenOn(false);

            Animation anim = AnimationUtils.loadAnimation(this, AnimRes.transition_in);
            imageView.startAnimation(anim);
        }
    }

    protected void toggleControls() {
        setControlsVisible(!isControlVisible());
    }

    /**
     * The visibility of the control area is the only record of whether controls are shown.
     */
    final boolean isControlVisible() {
        return findViewById(ViewResIds.area_control).getVisibility() == View.VISIBLE;
    }

    void setControlsVisible(boolean visible) {
        View infoArea = findViewById(ViewResIds.area_info);
        View controlArea = findViewById(ViewResIds.area_control);

        if (visible) {
            // The info area appears with the controls only when vegaFeature.canUpgrade() is false.
            infoArea.setVisibility(vegaFeature.canUpgrade() ? View.GONE : View.VISIBLE);
            controlArea.setVisibility(View.VISIBLE);
        } else {
            infoArea.setVisibility(View.GONE);
            controlArea.setVisibility(View.GONE);
        }

        // Hiding always restores fullscreen. Showing leaves fullscreen only below KitKat; from
        // KitKat on, the window stays fullscreen while controls are shown.
        if (!visible || VERSION.SDK_INT < VERSION_CODES.KITKAT) {
            ViewUtils.setFullscreen(getWindow(), !visible);
        }
    }

    /**
     * The counter is 1-based: at idx 0 of 5 it shows "1" and "5" and the bar gets max 4. The
     * progress uses the field index, which loadImage has already set to idx.
     */
    void updatePageInfo(int idx, boolean refreshSeekbar) {
        playButton.setImageResource(slideshowActive ? DrawableRes.ic_image_pause
                : DrawableRes.ic_image_play);

        String name = Uri.decode(imagePaths[idx]);

        titleText.setText(TextFormat.getFileName(name, fullFileName));

        if (imagePaths.length == 0) {
            indexText.setText("-");
            sizeText.setText("-");

            if (refreshSeekbar) {
                if (seekBar != null) {
                    seekBar.setMax(0);
                    seekBar.setProgress(0);
                }
            }
        } else {
            indexText.setText(String.valueOf(idx + 1));
            sizeText.setText(String.valueOf(imagePaths.length));

            if (refreshSeekbar) {
                if (seekBar != null) {
                    seekBar.setMax(imagePaths.length - 1);
                    seekBar.setProgress(index);
                }
            }
        }
    }

    /**
     * Cancels any running load, moves the index, trims the cache and then starts a task for the
     * new neighbourhood.
     */
    void loadImage(int idx, int preAnim, int appearAnim) {
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        index = idx;

        // Keeps the window idx-2 to idx+2. For example, at idx 3 the slots 0 and 6 onward are
        // cleared and slots 1 to 5 are kept.
        for (int i = 0; i < imageCache.length; i++) {
            if (i < idx - 2 || i > idx + 2) {
                imageCache[i] = null;
            }
        }

        loadTask = new ImageLoadTask(this, preAnim, appearAnim);
        // Loading order is the current image first, then the next, the previous and the one after
        // next. The last three may fall outside the list.
        loadTask.execute(idx, idx + 1, idx - 1, idx + 2);

        updatePageInfo(idx, true);
    }

    /**
     * Returns false at the last image; callers then show the controls or end the slideshow.
     */
    private boolean goNext(int preAnim, int appearAnim) {
        if (index + 1 < imagePaths.length) {
            loadImage(index + 1, preAnim, appearAnim);
            return true;
        }
        return false;
    }

    private boolean goPrevious(int preAnim, int appearAnim) {
        if (index > 0) {
            loadImage(index - 1, preAnim, appearAnim);
            return true;
        }
        return false;
    }

    /**
     * FIT_CENTER always counts as fitted, and any scale type other than FIT_CENTER or MATRIX never
     * does. A MATRIX image counts as fitted when it is centred within 5 px and one side matches
     * the view within 1 px while the other is not larger. For example, in a 1000×800 view, a
     * 2000×1000 image at scale 0.5 gives 1000×500 with sizeW 0 and sizeH -300, so it is fitted.
     */
    final boolean isImageFitted() {
        ScaleType scaleType = imageView.getScaleType();
        if (scaleType == ScaleType.FIT_CENTER) {
            return true;
        } else if (scaleType == ScaleType.MATRIX) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                RectF imageRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable
                        .getIntrinsicHeight());
                currentMatrix.mapRect(imageRect);
                float diffW = imageRect.centerX() - imageView.getWidth() / 2;
                float diffH = imageRect.centerY() - imageView.getHeight() / 2;
                float sizeW = imageRect.width() - imageView.getWidth();
                float sizeH = imageRect.height() - imageView.getHeight();

                if ((Math.abs(diffW) < 5.0f) && (Math.abs(diffH) < 5.0f)
                        && ((Math.abs(sizeW) < 1.0f && sizeH < 1.0f)
                            || (sizeW < 1.0f && Math.abs(sizeH) < 1.0f))) {
                    return true;
                } else {
                    return false;
                }
            }
            // With no drawable in MATRIX mode the image is treated as fitted.
            return true;
        }
        return false;
    }

    /**
     * Blends all nine values linearly, writes the result back into cur and returns cur. Factor 0
     * keeps cur and factor 1 gives tar.
     */
    private Matrix interpolateMatrix(Matrix cur, Matrix tar, float factor) {
        final int matrixSize = 9;
        float[] curValues = new float[matrixSize];
        float[] tarValues = new float[matrixSize];

        cur.getValues(curValues);
        tar.getValues(tarValues);

        float reverseFactor = 1.0f - factor;
        for (int i = 0; i < matrixSize; i++) {
            curValues[i] = curValues[i] * reverseFactor + tarValues[i] * factor;
        }

        cur.setValues(curValues);
        return cur;
    }

    /**
     * With stretchToFit the smaller ratio is used, so the whole image is visible (like
     * FIT_CENTER); otherwise the larger ratio is used, so the image fills the view (like
     * CENTER_CROP). The result is then centred. For example, a 500×500 image in a 1000×800 view
     * fits at 1.6 with offset (100, 0), or crops at 2 with offset (0, -100).
     */
    private Matrix fitMatrix(Matrix matrix, boolean stretchToFit) {
        Drawable drawable = imageView.getDrawable();

        if (drawable != null) {
            int dvWidth = imageView.getWidth();
            int dvHeight = imageView.getHeight();
            int imgWidth = drawable.getIntrinsicWidth();
            int imgHeight = drawable.getIntrinsicHeight();
            float scaleX = (float) dvWidth / imgWidth;
            float scaleY = (float) dvHeight / imgHeight;

            float scaleValue;
            if (stretchToFit) {
                scaleValue = Math.min(scaleX, scaleY);
            } else {
                scaleValue = Math.max(scaleX, scaleY);
            }

            // Without a drawable the given matrix is returned untouched, even when it is null.
            if (matrix == null) {
                matrix = new Matrix();
            }
            matrix.setScale(scaleValue, scaleValue);
            matrix.postTranslate((dvWidth - scaleValue * imgWidth) / 2,
                                (dvHeight - scaleValue * imgHeight) / 2);
        }

        return matrix;
    }

    /**
     * Gives the matrix that matches what the view draws: rebuilt by fitMatrix for the two fitted
     * scale types, otherwise copied from the view, which requires a non-null matrix.
     */
    private Matrix computeDisplayMatrix(Matrix matrix) {
        ImageView.ScaleType scaleType = imageView.getScaleType();
        if (scaleType == ScaleType.FIT_CENTER) {
            return fitMatrix(matrix, true);
        } else if (scaleType == ScaleType.CENTER_CROP) {
            return fitMatrix(matrix, false);
        } else {
            matrix.set(imageView.getImageMatrix());
            return matrix;
        }
    }

    /**
     * correction 0 applies the clamped matrix at once, 1 animates only when clamping changed
     * something or the zoom is below fit, and 2 always animates to the clamped result. Only the
     * scale at index 0 and the translation at indexes 2 and 5 are read, so the scale is taken as
     * uniform. Returns true when nothing needed clamping, which lets a fling continue.
     */
    private boolean applyMatrix(Matrix originMatrix, int correction, boolean animate) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            imageView.setScaleType(ScaleType.FIT_CENTER);
            return false;
        }

        boolean flingFinished = false;

        float[] matrixValues = new float[9];
        originMatrix.getValues(matrixValues);
        float curScale = matrixValues[0];
        float curLeft = matrixValues[2];
        float curTop = matrixValues[5];
        int dvWidth = imageView.getWidth();
        int dvHeight = imageView.getHeight();
        int imgWidth = drawable.getIntrinsicWidth();
        int imgHeight = drawable.getIntrinsicHeight();
        float scaleX = (float) dvWidth / imgWidth;
        float scaleY = (float) dvHeight / imgHeight;
        float fitScale = Math.min(scaleX, scaleY);
        // The largest zoom is never below 8x. For example, a 4000×2000 image in a 1000×800 view
        // has fitScale 0.25, and maxScale is max(8, 3 × 0.4) = 8.
        float minScale = 8.0f;
        float maxScale = Math.max(minScale, 3 * Math.max(scaleX, scaleY));

        // A 0.0001 tolerance treats near-equal scales as exactly fitted.
        if (curScale <= fitScale + 0.0001) {
            // When zoomed out below fit, the view first shows originMatrix and then animates up to
            // the fitted matrix.
            if (correction >= 1 && curScale < fitScale - 0.0001) {
                imageView.setScaleType(ScaleType.MATRIX);
                imageView.setImageMatrix(originMatrix);
                Matrix target = fitMatrix(targetMatrix, true);
                startMatrixAnimation(target, animate);

                return flingFinished;
            }

            // At correction 2, scale is re-read from originMatrix after currentMatrix is refreshed
            // from the view; if that shows a zoom above fit, it animates to the fitted matrix and
            // returns true.
            if (correction >= 2) {
                currentMatrix = computeDisplayMatrix(currentMatrix);
                originMatrix.getValues(matrixValues);
                curScale = matrixValues[0];
                if (curScale >= fitScale + 0.0001) {
                    Matrix target = fitMatrix(targetMatrix, true);
                    startMatrixAnimation(target, animate);
                    return true;
                }
            }
            flingFinished = true;
            // Otherwise the image settles on FIT_CENTER, and the view handles layout itself.
            imageView.setScaleType(ScaleType.FIT_CENTER);
            return flingFinished;
        }

        int dirtyFlags = 0;
        // The translation is scaled by the same factor as the zoom. For example, scale 10 against
        // a maximum of 8 gives factor 0.8, so a left of -500 becomes -400.
        if (curScale > maxScale) {
            float factor = maxScale / curScale;
            curLeft *= factor;
            curTop *= factor;
            curScale = maxScale;
            dirtyFlags |= 1;
        }
        // An image wider than the view may move only until its edge meets the view's edge; a
        // narrower one stays inside the view. For example, in a 1000 px view, a 1500 px wide image
        // keeps left in [-500, 0], and a 600 px wide one keeps it in [0, 400].
        float displayWidth = curScale * imgWidth;
        float displayHeight = curScale * imgHeight;
        float displayMinLeft = Math.min(dvWidth - displayWidth, 0);
        float displayMaxLeft = Math.max(dvWidth - displayWidth, 0);
        float displayMinTop = Math.min(dvHeight - displayHeight, 0);
        float displayMaxTop = Math.max(dvHeight - displayHeight, 0);
        if (curLeft < displayMinLeft) {
            curLeft = displayMinLeft;
            dirtyFlags |= 1;
        } else if (curLeft > displayMaxLeft) {
            curLeft = displayMaxLeft;
            dirtyFlags |= 1;
        }
        if (curTop < displayMinTop) {
            curTop = displayMinTop;
            dirtyFlags |= 1;
        } else if (curTop > displayMaxTop) {
            curTop = displayMaxTop;
            dirtyFlags |= 1;
        }

        // save current matrix
        matrixValues[0] = matrixValues[4] = curScale;
        matrixValues[2] = curLeft;
        matrixValues[5] = curTop;

        // A clamped result under correction 1 animates from the unclamped matrix, so an overshoot
        // springs back. Correction 2 always animates, and correction 0 applies the result
        // directly.
        if (correction >= 1 && (dirtyFlags & 1) != 0) {
            targetMatrix.setValues(matrixValues);
            imageView.setScaleType(ScaleType.MATRIX);
            imageView.setImageMatrix(originMatrix);
            startMatrixAnimation(targetMatrix, animate);
        } else if (correction >= 2) {
            targetMatrix.setValues(matrixValues);
            startMatrixAnimation(targetMatrix, animate);
        } else {
            originMatrix.setValues(matrixValues);
            imageView.setScaleType(ScaleType.MATRIX);
            imageView.setImageMatrix(originMatrix);
        }

        // A fling continues only when nothing needed clamping.
        flingFinished = true;
        if ((dirtyFlags & 1) != 0) {
            flingFinished = false;
        }

        return flingFinished;
    }

    /**
     * The animated path passes currentMatrix to fitMatrix, which writes the fitted or cropped
     * matrix into it, and then animates with correction 2. The instant path just switches scale
     * type.
     */
    void resetView(boolean fit, boolean animate) {
        stopMatrixAnimation(false);
        stopFling(false);

        if (animate) {
            Matrix target = fitMatrix(currentMatrix, fit);
            applyMatrix(target, 2, true);
        } else {
            imageView.setScaleType(fit ? ScaleType.FIT_CENTER : ScaleType.CENTER_CROP);
        }
    }

    /**
     * Pending animation and fling are dropped first, so the shift starts from what is on screen.
     * Correction 1 lets an overshoot spring back.
     */
    void translateImage(float deltaX, float deltaY, boolean animate) {
        stopMatrixAnimation(false);
        stopFling(false);
        currentMatrix = computeDisplayMatrix(currentMatrix);
        currentMatrix.postTranslate(deltaX, deltaY);
        applyMatrix(currentMatrix, 1, animate);
    }

    /**
     * Scales about the given point, in view coordinates, starting from the matrix on screen.
     */
    private void scaleImage(float scale, float centerX, float centerY, boolean animate) {
        stopMatrixAnimation(false);
        stopFling(false);
        currentMatrix = computeDisplayMatrix(currentMatrix);
        currentMatrix.postScale(scale, scale, centerX, centerY);
        applyMatrix(currentMatrix, 1, animate);
    }

    boolean handleFling(float distanceX, float distanceY) {
        int dvWidth = imageView.getWidth();
        // A page swipe needs at least 30 px when the image is fitted, but half the view width
        // when it is zoomed. Mostly vertical flings never change page.
        float minDistance = (!isImageFitted()) ? ((dvWidth) * 0.5f) : 30;

        boolean result = false;

        // Flings shorter than 30 px, or more vertical than horizontal, never page.
        if (Math.abs(distanceX) < 30 || Math.abs(distanceX) < Math.abs(distanceY)) {
            return result;
        }

        if (!isImageFitted()) {
            Drawable drawable = imageView.getDrawable();
            if (drawable == null) {
                return result;
            }

            Matrix matrix = computeDisplayMatrix(currentMatrix);
            RectF imageRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable
                    .getIntrinsicHeight());
            matrix.mapRect(imageRect);

            // A zoomed image pages only once the edge on the side being revealed is already far
            // in: to go forward (negative distance) its right edge must be at or before 40% of the
            // width, and to go back its left edge must be at or past 60%.
            if (distanceX < 0 && imageRect.right > imageView.getWidth() * 0.4f) {
                return result;
            }

            if (distanceX > 0 && imageRect.left < imageView.getWidth() * 0.6f) {
                return result;
            }
        }

        // Any page change by swipe ends the slideshow.
        setSlideshow(false);

        // A positive distance is a swipe to the right, which goes to the previous image.
        if (distanceX > minDistance) {
            showPreviousPage();
            result = true;
        } else if (distanceX < -minDistance) {
            showNextPage();
            result = true;
        }
        return result;
    }

    /**
     * At the last image the controls are shown instead of moving.
     */
    protected void showNextPage() {
        if (!goNext(AnimRes.slide_left_out, AnimRes.slide_left_in)) {
            setControlsVisible(true);
        }
    }

    protected void showPreviousPage() {
        if (!goPrevious(AnimRes.slide_right_out, AnimRes.slide_right_in)) {
            setControlsVisible(true);
        }
    }

    /**
     * Without animate the animation is only armed and no tick is sent. onTouch sends the first
     * tick once the last finger lifts, so a pinch spring-back plays after release.
     */
    private void startMatrixAnimation(Matrix matrix, boolean animate) {
        stopFling(false);

        if (matrix != targetMatrix) {
            targetMatrix = new Matrix(matrix);
        }

        animStartTime = System.currentTimeMillis();
        matrixAnimating = true;

        if (animate) {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * The target is applied only when an animation was actually running; applying it with
     * correction 0 lands exactly on it.
     */
    private void stopMatrixAnimation(boolean apply) {
        apply &= matrixAnimating;
        matrixAnimating = false;

        handler.removeMessages(4);

        if (apply) {
            applyMatrix(targetMatrix, 0, false);
        }
    }

    /**
     * For example, a velocity of 1600 becomes 2. A tick 16 ms later at fraction 0.1 then moves 2 ×
     * 16 × 0.9 = 28.8 px.
     */
    void startFling(float velocityX, float velocityY) {
        stopMatrixAnimation(false);

        flingStartTime = System.currentTimeMillis();
        lastFlingTime = flingStartTime;
        final float factor = 800.0f;
        flingVelocityX = velocityX / factor;
        flingVelocityY = velocityY / factor;
        flinging = true;

        handler.sendEmptyMessage(5);
    }

    /**
     * When apply is true and a fling was running, the final position is clamped into bounds
     * without animation.
     */
    private void stopFling(boolean apply) {
        apply &= flinging;
        flinging = false;

        handler.removeMessages(5);

        if (apply) {
            applyMatrix(computeDisplayMatrix(currentMatrix), 0, false);
        }
    }

    /**
     * The bitmap now shown becomes the outgoing one, and only a weak reference to the new bitmap
     * is kept. A null bitmap shows the stub drawable.
     */
    @SuppressWarnings("deprecation")
    private void showBitmap(Bitmap bitmap, int preAnim, int appearAnim) {
        Bitmap previousBitmap;
        if (previousBitmapRef != null) {
            previousBitmap = (Bitmap) previousBitmapRef.get();
        } else {
            previousBitmap = null;
        }

        previousBitmapRef = new WeakReference(bitmap);

        if (previousBitmap != null) {
            oldImageView.setImageBitmap(previousBitmap);
        } else {
            oldImageView.setImageDrawable(null);
        }

        if (bitmap == null) {
            imageView.setImageResource(DrawableRes.bg_image_stub_large);
        } else {
            imageView.setImageBitmap(bitmap);
        }

        resetView(true, false);
        oldImageView.setScaleType(ScaleType.FIT_CENTER);

        // With an exit animation, the outgoing bitmap is handed to RecycleAnimationListener and
        // stays visible in oldImageView. Without one, the view is cleared and the bitmap recycled
        // at once.
        if (preAnim != 0) {
            Animation animation = AnimationUtils.loadAnimation(this, preAnim);

            animation.setAnimationListener(new RecycleAnimationListener(this, previousBitmap));

            oldImageView.startAnimation(animation);
            oldImageView.setVisibility(View.VISIBLE);
        } else {
            oldImageView.setImageDrawable(null);
            oldImageView.setVisibility(View.INVISIBLE);
            if (previousBitmap != null) {
                previousBitmap.recycle();
            }
        }

        if (appearAnim != 0) {
            Animation animation = AnimationUtils.loadAnimation(this, appearAnim);
            // Fill-after keeps the new image at the animation's end state.
            animation.setFillEnabled(true);
            animation.setFillAfter(true);
            imageView.startAnimation(animation);
        }
    }

    /**
     * Proceeds only in the full version and only when the selected route supports remote playback.
     */
    final void connectCast() {
        if (mediaRouter == null) {
            return;
        }

        if (!VegaFeature.isFullVersion()) {
            return;
        }

        MediaRouter.RouteInfo route = mediaRouter.getSelectedRoute();
        if (!route.supportsControlCategory("android.media.intent.category.REMOTE_PLAYBACK")) {
            return;
        }

        // With a live session on the same route, the existing client is kept and only the channel
        // is set up again.
        if (castApiClient != null && castSessionActive && routeId.equals(route.getId())) {
            initCastChannel();
            return;
        }

        routeId = route.getId();
        castDevice = CastDevice.getFromBundle(route.getExtras());
        // A route without a cast device in its extras counts as a cast failure, which disconnects
        // and reselects the default route.
        if (castDevice == null) {
            showCastError();
            return;
        }

        ImageCastCallback castCallback = new ImageCastCallback(this);
        Cast.CastOptions castOptions = Cast.CastOptions.builder(castDevice, castCallback).setVerboseLoggingEnabled(false).build();

        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);
        apiClientBuilder.addApi(Cast.API, castOptions);
        apiClientBuilder.addConnectionCallbacks(new ImageCastConnectionCallbacks(this));
        apiClientBuilder.addOnConnectionFailedListener(new CastConnectionFailedListener(this));
        castApiClient = apiClientBuilder.build();
        castApiClient.connect();
    }

    /**
     * The channel is created once per connection and registered under its own namespace. A
     * registration failure is logged, and the status request below still goes out.
     */
    final void initCastChannel() {
        if (castApiClient == null) {
            Log.w("vega", "cast api is null, probably image player is closed early");
            return;
        }

        if (castChannel == null) {
            castChannel = new RemoteMediaPlayer();
            try {
                Cast.CastApi.setMessageReceivedCallbacks(castApiClient, castChannel.getNamespace(), castChannel);
            } catch (Exception e) {
                Log.w("vega", "fail to create image cast channel", e);
            }
        }

        castChannel.requestStatus(castApiClient).setResultCallback(new CastSyncStatusCallback(this));
    }

    final void disconnectCast() {
        if (castApiClient != null) {
            // The channel is removed only while a session is up and connected; the client is
            // disconnected either way. All cast fields are reset, so onStart builds a fresh
            // connection.
            if (castSessionActive && castApiClient.isConnected()) {
                try {
                    Cast.CastApi.removeMessageReceivedCallbacks(castApiClient, castNamespace);
                } catch (Exception e) {
                    Log.w("vega", "fail to remove image cast channel", e);
                }
            }
            castApiClient.disconnect();
            castApiClient = null;
        }
        routeId = null;
        castDevice = null;
        castNamespace = null;
        castChannel = null;
        castSessionActive = false;
        castSuspended = false;
    }

    /**
     * The MIME type is guessed from the name and defaults to image/jpeg. The image is sent as a
     * photo with no stream type and the autoplay flag set. Any exception ends in showCastError,
     * which also disconnects.
     */
    private void castImage(String url) {
        if (castApiClient != null) {
            String mimeType = URLConnection.guessContentTypeFromName(url);
            if (mimeType == null) {
                mimeType = "image/jpeg";
            }

            MediaMetadata metaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);
            metaData.putString(MediaMetadata.KEY_TITLE, TextFormat.getFileName(url, fullFileName));

            MediaInfo mediaInfo = new MediaInfo.Builder(url).setContentType(mimeType).setStreamType(MediaInfo.STREAM_TYPE_NONE).setMetadata(metaData).build();

            try {
                castChannel.load(castApiClient, mediaInfo, true).setResultCallback(new CastLoadStatusCallback(this));
            } catch (Exception e) {
                Log.w("vega", "fail to load image cast", e);
                showCastError();
            }
        }
    }

    /**
     * The gesture detector is created on first touch. Every event is consumed so the view keeps
     * receiving the rest of the gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new ImageGestureListener(this));
        }

        gestureDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                if (flinging) {
                    stopFling(false);
                }
                // A pinch baseline is taken only when exactly two fingers are down, so this
                // happens at the second finger's down event.
                if (event.getPointerCount() == 2) {
                    pinchCenterX = (event.getX(0) + event.getX(1)) * 0.5f;
                    pinchCenterY = (event.getY(0) + event.getY(1)) * 0.5f;
                    pinchDistance = spacing(event);
                    pinchDistance = Math.max(pinchDistance, 10.0f);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // On the final ACTION_UP only one pointer remains, so a deferred matrix animation
                // starts only when the last finger lifts.
                if (event.getPointerCount() == 1) {
                    if (matrixAnimating && !handler.hasMessages(4)) {
                        handler.sendEmptyMessage(4);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    // The new centre is the average of the previous centre and the current
                    // midpoint, and the distance is averaged the same way. For example, a baseline
                    // of 100 and a spacing of 140 give 120, so the scale is 1.2 and the new
                    // baseline is 120.
                    float centerX = (event.getX(0) + event.getX(1)) * 0.25f;
                    float centerY = (event.getY(0) + event.getY(1)) * 0.25f;
                    centerX += 0.5f * pinchCenterX;
                    centerY += 0.5f * pinchCenterY;
                    float dist = spacing(event);
                    dist = 0.5f * (Math.max(dist, 10) + pinchDistance);
                    float scale = dist / pinchDistance;
                    scaleImage(scale, centerX, centerY, false);
                    pinchCenterX = centerX;
                    pinchCenterY = centerY;
                    pinchDistance = dist;
                }
                break;
        }

        return true;
    }

    /**
     * Straight-line distance between the first two pointers.
     */
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Disconnects, switches back to the default route, and shows the dialog. IllegalStateException
     * is ignored because showing a dialog after state has been saved throws it.
     */
    final void showCastError() {
        disconnectCast();

        if (mediaRouter != null) {
            mediaRouter.selectRoute(mediaRouter.getDefaultRoute());
        }

        try {
            MessageDialog.newFatal(StringIds.title_server_error, StringIds.msg_info_fail).show(getSupportFragmentManager(), "image-fail");
        } catch (IllegalStateException e) {
        }
    }

    protected void showExportError() {
        try {
            MessageDialog.newError(StringIds.title_export_fail, StringIds.msg_export_image_fail).show(
                    getSupportFragmentManager(), "export-fail");
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The slideshow re-posts itself every 4 s while it is on and a next image exists.
                // At the end it stops and shows the controls.
                if (!slideshowActive || !goNext(AnimRes.slideshow_out, AnimRes.slideshow_in)) {
                    setSlideshow(false);
                    setControlsVisible(true);
                } else {
                    handler.sendEmptyMessageDelayed(1, 4000);
                }
                return true;
            case 2:
                // The delayed message from onCreate ends here; setControlsVisible is called again
                // to refresh the info area for the feature's current state.
                vegaFeature.onResume();
                setControlsVisible(isControlVisible());
                return true;
            case 3:
                showBitmap((Bitmap) msg.obj, msg.arg1, msg.arg2);
                return true;
            case 4:
                // The matrix animation runs for 600 ms. Each tick blends the matrix now on screen
                // toward the target by the elapsed fraction. Because that start point moves each
                // tick, the motion eases out rather than moving linearly. At fraction >= 1 the exact
                // target is applied.
                float fraction = (System.currentTimeMillis() - animStartTime) / 600.0f;
                if (fraction >= 1) {
                    stopMatrixAnimation(true);
                } else {
                    currentMatrix = computeDisplayMatrix(currentMatrix);
                    currentMatrix = interpolateMatrix(currentMatrix, targetMatrix, fraction);
                    imageView.setScaleType(ScaleType.MATRIX);
                    imageView.setImageMatrix(currentMatrix);
                    handler.sendEmptyMessage(4);
                }
                return true;
            case 5:
                long current = System.currentTimeMillis();
                // The fling lasts 800 ms. Each step is velocity × elapsed ms × (1 − fraction), so
                // the speed decays linearly to zero.
                fraction = (current - flingStartTime) / 800.0f;
                float duration = (current - lastFlingTime) * (1.0f - fraction);
                float deltaX = flingVelocityX * duration;
                float deltaY = flingVelocityY * duration;
                // The tick time advances even when the step is skipped, so steps of 1 px or less
                // are dropped rather than added up.
                lastFlingTime = current;
                if (fraction >= 1.0) {
                    stopFling(true);
                } else if (Math.abs(deltaX) > 1 || Math.abs(deltaY) > 1) {
                    currentMatrix = computeDisplayMatrix(currentMatrix);
                    currentMatrix.postTranslate(deltaX, deltaY);
                    // Reaching a bound makes applyMatrix return false, which ends the fling where
                    // it is.
                    if (applyMatrix(currentMatrix, 0, false)) {
                        handler.sendEmptyMessage(5);
                    } else {
                        stopFling(false);
                    }
                } else {
                    handler.sendEmptyMessage(5);
                }
                return true;
            case 6:
                connectCast();
                return true;
            case 7:
                castImage((String) msg.obj);
                return true;
        }
        return false;
    }

    /**
     * Key down only shows the pressed state; the actions run in onKeyUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                playButton.setPressed(true);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (nextButton != null) {
                    nextButton.setPressed(true);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (prevButton != null) {
                    prevButton.setPressed(true);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        // Play/pause and D-pad centre toggle the slideshow; pause and stop only stop it, and play
        // only starts it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                togglePlay();
                playButton.setPressed(false);
                break;

            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                setSlideshow(false);
                playButton.setPressed(false);
                break;

            case KeyEvent.KEYCODE_MEDIA_NEXT:
                showNextPage();
                if (nextButton != null) {
                    nextButton.setPressed(false);
                }
                break;

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                showPreviousPage();
                if (prevButton != null) {
                    prevButton.setPressed(false);
                }
                break;

            // The yellow and blue programme keys show or hide the controls.
            case KeyEvent.KEYCODE_PROG_YELLOW:
            case KeyEvent.KEYCODE_PROG_BLUE:
                toggleControls();
                break;

            case KeyEvent.KEYCODE_MEDIA_PLAY:
                setSlideshow(true);
                playButton.setPressed(false);
                break;
            default:
                result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

}
