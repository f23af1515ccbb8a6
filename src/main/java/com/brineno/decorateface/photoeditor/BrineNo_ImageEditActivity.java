/*
 * Runs the photo decorating screen: it loads the photo named by the launching intent, shows it in
 * a GPU filter view, and lets the user add sticker and text overlays, stamp a blur, pick a lookup
 * effect and set seven adjustment sliders. editMode records which panel is open (1 text, 2 blur, 3
 * adjust). Back and the toolbar menu close a panel, committing or rolling back its changes, and
 * setControlsClickable locks the tool buttons meanwhile. The adjustment fields are turned into one
 * filter group by applyFilters after each change, while overlays are StickerView children of
 * photoLayout that dispatchTouchEvent selects and opens for editing. Saving checks the storage
 * permission, captures photoLayout as a JPEG, registers it with the media store and opens the
 * share screen, sometimes after an interstitial ad.
 */
package com.brineno.decorateface.photoeditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.blur.util.BlurUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.brineno.decorateface.photoeditor.BrineNoUtils.AdCounter;
import com.brineno.decorateface.photoeditor.adapters.ColorAdapter;
import com.brineno.decorateface.photoeditor.adapters.EffectAdapter;
import com.brineno.decorateface.photoeditor.adapters.FontAdapter;
import com.brineno.decorateface.photoeditor.adapters.StickerAdapter;
import com.brineno.decorateface.photoeditor.common.EditorUtils;
import com.brineno.decorateface.photoeditor.common.NormalFilter;
import com.brineno.decorateface.photoeditor.common.ScreenUtils;
import com.brineno.decorateface.photoeditor.common.StickerView;
import com.brineno.decorateface.photoeditor.imaging.BitmapHelper;
import com.brineno.decorateface.photoeditor.imaging.BitmapLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import me.grantland.widget.AutofitTextView;

/**
 * Extends BaseActivity, whose requestPermission method is what checkStoragePermissionAndSave calls
 * when the write permission is missing.
 */
public class BrineNo_ImageEditActivity extends BaseActivity {

    private GPUImageView gpuView;
    private ImageView photoImage;
    private ImageView frameImage;

    private RecyclerView selectRecycler;
    private StickerAdapter stickerAdapter;
    private EffectAdapter effectAdapter;
    private RecyclerView textRecycler;

    /**
     * The decoded photo, no wider than the screen after onCreate. It feeds the GPU view, every
     * blur stamp and the layout fitting, and it is never replaced, so each blur session starts
     * again from the photo as loaded.
     */
    private Bitmap baseBitmap;
    /**
     * Holds the latest blur result. Done in the blur panel hands it to the GPU view, and opening
     * the blur panel resets it to baseBitmap.
     */
    private Bitmap editedBitmap;
    /**
     * The seven adjustment values are slider positions. Exposure and temperature are neutral at 6,
     * the slider centre, and the rest at 0, and applyFilters adds no filter for a value at its
     * neutral position.
     */
    private int contrastValue = 0;
    private int exposureValue = 6;
    /**
     * Asset path of the chosen effect thumbnail. Any name containing this default marker means no
     * lookup filter is added.
     */
    private String selectedEffect = "thumb_effect_00001";
    private int highlightValue = 0;
    private int shadowValue = 0;
    private int sharpenValue = 0;
    private int temperatureValue = 6;
    private int vignetteValue = 0;

    private ImageView glassesButton;
    private ImageView hairButton;
    private ImageView effectButton;
    private ImageView hatButton;
    private ImageView crownButton;
    private ImageView textButton;
    private ImageView stickerButton;
    private ImageView blurToolButton;
    private ImageView adjustButton;

    private int toolbarHeight;
    private int toolbarColor;
    private int widgetColor;
    private String titleText;
    /**
     * True while the menu should show the loader spinner instead of the save item. It starts true,
     * setupToolbar clears it, and SaveImageTask sets it again for the length of a save.
     */
    private boolean loadingFlag = true;
    private TextView titleView;

    private RelativeLayout backLayout;
    private RelativeLayout photoLayout;

    private Drawable saveIcon;
    private Drawable doneIcon;
    private MenuItem cropMenuItem;

    private String[] fontNames;
    /**
     * Shared by every thumbnail loader. Each loader overwrites it with its own filtered list, and
     * the effect adapter reads it only when its layout listener fires.
     */
    private String[] assetNames;

    /**
     * Colour strings for ColorAdapter. A tapped entry goes to applyTextStyle, which parses it with
     * Color.parseColor, so each entry must stay a format that method accepts.
     */
    private String[] colorPalette = {"#ffffff", "#000000", "#e60012", "#499157", "#f44444", "#d38f23", "#0099cc", "#f9d1fa", "#c3e2cc", "#50e3c2", "#f24c4c", "#ffa0f5", "#3ebde0", "#f8d9f7", "#e3ac55", "#00cc9e", "#cc5200", "#8b00cc", "#cc008b", "#a3cc00"};

    /**
     * Double-tap state for dispatchTouchEvent: the time of the first tap on an overlay and whether
     * a second tap is still awaited.
     */
    private long lastTapTime;
    private boolean tapPending = false;

    /**
     * Set only when a save starts from the menu. onAdClosed opens the share screen only while it
     * is true, and clears it before doing so.
     */
    private boolean saveAfterAd;
    /**
     * The current text style, kept in step by applyTextStyle and copied onto a text overlay when
     * the text panel is committed.
     */
    private String overlayString;
    private String fontPath;
    private String textColor;
    /**
     * Path returned by saveImage, empty when saving failed. It becomes the data URI of the share
     * screen intent.
     */
    private String savedPath;

    private RelativeLayout textLayout;
    private LinearLayout controlLayout;

    private EditText editText;
    private AutofitTextView overlayText;
    private ImageView alignButton;
    private ImageView circleButton;
    private ImageView blurPreview;
    private RelativeLayout blurLayout;

    private ImageView exposureButton;
    private ImageView contrastButton;
    private ImageView highlightButton;
    private ImageView shadowButton;
    private ImageView sharpenButton;
    private ImageView temperatureButton;
    private ImageView vignetteButton;
    private LinearLayout changeLayout;
    private RelativeLayout sliderLayout;
    private TextView sliderValueView;
    private SeekBar seekBar;

    /**
     * Which panel is open: 0 none, 1 text, 2 blur, 3 adjust. onKeyDown and onOptionsItemSelected
     * branch on it to close the right panel.
     */
    private int editMode = 0;
    /**
     * Set on ACTION_DOWN when the touch lands on an overlay. On ACTION_UP a false value deselects
     * every overlay.
     */
    private boolean touchedOverlay;
    /**
     * False while a MaskStampTask runs, so touches on the blur preview during that time are
     * dropped.
     */
    private boolean photoReady;
    /**
     * Last touch point on the blur preview, in view pixels. applyBlurAtTouch shifts it in place to
     * the mask's top-left corner.
     */
    private int touchX;
    private int touchY;
    /**
     * The blur mask, scaled in onCreate to a square of two fifths of the screen width.
     */
    private Bitmap maskBitmap;
    /**
     * Which property the slider edits: 0 none, then 1 exposure, 2 contrast, 3 sharpen, 4
     * highlight, 5 shadow, 6 temperature, 7 vignette. With 0 a slider drag stores nothing.
     */
    private int adjustMode = 0;
    /**
     * Snapshot of the adjustment values from the last Done in the adjust panel. Back or any other
     * menu item copies it back into the live values.
     */
    private int savedContrast = 0;
    private int savedExposure = 6;
    private int savedHighlight = 0;
    private int savedShadow = 0;
    private int savedSharpenBackup = 0;
    private int savedTemperature = 6;
    private int savedVignette = 0;

    private InterstitialAd interstitialAd;

    /**
     * Slider geometry set by setupSlider and read by updateSliderValue to place the value label
     * over the thumb.
     */
    private int screenWidth;
    private int thumbSize;
    private int sliderCenter;
    private int sliderStep;

    /**
     * Lists the stickers asset folder and keeps only names containing thumb_, prefixed with the
     * folder so each is a full asset path. For example thumb_a.png becomes stickers/thumb_a.png,
     * and a.png is skipped. The list goes into a new StickerAdapter on the shared selection list,
     * and the listener is attached again because the adapter is new.
     */
    private void loadStickers() {
        try {
            assetNames = getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (assetNames != null) {
            List<String> thumbList = new ArrayList<>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    thumbList.add("stickers/" + name);
                }
            }
            assetNames = thumbList.toArray(new String[thumbList.size()]);

            stickerAdapter = new StickerAdapter(assetNames, this);
            selectRecycler.setAdapter(stickerAdapter);

            setStickerListener();
        }
    }

    /**
     * Filters the effects folder the same way as the sticker loaders, but builds the adapter only
     * after the next layout pass.
     */
    private void loadEffects() {
        try {
            assetNames = getAssets().list("effects");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (assetNames != null) {
            List<String> thumbList = new ArrayList<>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    thumbList.add("effects/" + name);
                }
            }
            assetNames = thumbList.toArray(new String[thumbList.size()]);

            // The effect adapter needs the recycler's measured height, so wait for layout
            ViewTreeObserver vto = selectRecycler.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        selectRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        selectRecycler.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // The adapter receives the recycler's measured height and whatever list
                    // assetNames holds when the listener runs.
                    effectAdapter = new EffectAdapter(assetNames, BrineNo_ImageEditActivity.this, selectRecycler.getHeight());
                    selectRecycler.setAdapter(effectAdapter);

                    setEffectListener();
                }
            });
        }
    }

    /**
     * Every file in the fonts folder is offered, with no thumbnail filter. The folder prefix is
     * written into fontNames in place, and the array is listed afresh on each call, so prefixes
     * never stack.
     */
    private void loadFonts() {
        try {
            fontNames = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fontNames != null) {
            for (int i = 0; i < fontNames.length; i++) {
                fontNames[i] = "fonts/" + fontNames[i];
            }
            FontAdapter adapter = new FontAdapter(fontNames, this);
            textRecycler.setAdapter(adapter);

            adapter.setOnItemClickListener(new FontAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, String name) {
                    // Show the interstitial every time the click counter reaches its limit
                    if (AdCounter.limit == AdCounter.count) {
                        // Resetting to 1 makes the cycle length equal to limit. With a limit of 3
                        // and count 1, two taps raise count to 3 and the third resets it and shows
                        // the ad. An ad that has not loaded yet is skipped for that cycle.
                        AdCounter.count = 1;
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    } else {
                        AdCounter.count = AdCounter.count + 1;
                    }
                    // Empty colour and text arguments leave those parts of the style unchanged, so
                    // only the font changes.
                    applyTextStyle("", name, "");
                }
            });
        }
    }

    /**
     * Does nothing when no view has focus, because the keyboard is closed through the focused
     * view's window token.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds the blur preview off the main thread: a blurred copy of baseBitmap with the masked
     * region at the given offset drawn back over it from the unblurred photo.
     */
    class MaskStampTask extends AsyncTask<Void, Void, Bitmap> {

        private int offsetX;
        private int offsetY;

        public MaskStampTask(int touchX, int touchY) {
            offsetX = touchX;
            offsetY = touchY;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the work starts, so applyBlurAtTouch drops further
            // touches until onPostExecute.
            photoReady = false;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // Takes the part of baseBitmap under the mask at the offset. The offset is reused
                // below so this piece lands back where it came from.
                Bitmap stampedMask = BitmapHelper.cropWithMask(baseBitmap, maskBitmap, offsetX, offsetY);
                // Blurs the whole photo afresh on every stamp, so only the latest stamp shows,
                // never an accumulation of earlier ones.
                editedBitmap = BlurUtil.blur(baseBitmap, 8);
                Canvas canvas = new Canvas(editedBitmap);
                canvas.drawBitmap(stampedMask, offsetX, offsetY, new Paint());
                // The cut piece is recycled once it has been drawn, since only editedBitmap is
                // kept.
                stampedMask.recycle();

                return editedBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                // A null result still reaches onPostExecute, which sets it as the preview image
                // and sets photoReady back so the next touch can try again.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            blurPreview.setImageBitmap(result);
            photoReady = true;
        }
    }

    /**
     * The -1 checks and photoReady gate each stamp. Since the touch listener calls this for every
     * touch event, dragging produces a stamp whenever the previous one has finished.
     */
    private void applyBlurAtTouch() {
        if (touchX != -1 && touchY != -1 && photoReady) {
            // Centre the mask on the touch point and keep it inside the photo
            touchX -= maskBitmap.getWidth() / 2;
            touchY -= maskBitmap.getHeight() / 2;
            // Example with a 432 pixel mask: a touch at (300, 400) becomes (84, 184), and a touch
            // at (100, 50) goes negative and is clamped to (0, 0).
            if (touchX < 0) {
                touchX = 0;
            }
            if (touchY < 0) {
                touchY = 0;
            }
            if (touchX > baseBitmap.getWidth()) {
                touchX = baseBitmap.getWidth() - 10;
            }
            if (touchY > baseBitmap.getHeight()) {
                touchY = baseBitmap.getHeight() - 10;
            }
            // A new task each time, because an AsyncTask instance can run only once.
            new MaskStampTask(touchX, touchY).execute();
        }
    }

    /**
     * Rebuilds the whole filter group from the fields on every call, in a fixed order: exposure,
     * contrast, sharpen, highlight and shadow, temperature, vignette, lookup effect. Any exception
     * is swallowed, leaving the view with whatever filter it had before.
     */
    private void applyFilters() {
        try {
            boolean isApply = false;
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();

            if (exposureValue != 6) {
                isApply = true;
                // The formula reduces to 1 minus a tenth per step from 6. A value of 8 gives 0.8
                // and 3 gives 1.3. The value 6 never gets here.
                float convertedValue = 2.0f - (1.0f + (exposureValue - 6) * 0.1f);
                GPUImageExposureFilter filter = new GPUImageExposureFilter();
                filter.setExposure(convertedValue);
                filterGroup.addFilter(filter);
            }
            if (contrastValue != 0) {
                isApply = true;
                // Each step adds a tenth to a base of 1.0, so a value of 3 gives a contrast of
                // 1.3.
                float convertedValue = 1.0f + contrastValue * 0.1f;
                GPUImageContrastFilter filter = new GPUImageContrastFilter();
                filter.setContrast(convertedValue);
                filterGroup.addFilter(filter);
            }
            if (sharpenValue != 0) {
                isApply = true;
                // A tenth per step, so a value of 5 gives a sharpness of 0.5.
                float convertedValue = sharpenValue * 0.1f;
                GPUImageSharpenFilter filter = new GPUImageSharpenFilter();
                filter.setSharpness(convertedValue);
                filterGroup.addFilter(filter);
            }
            // Highlight and shadow share one filter, so either one being non-zero adds it with
            // both values set.
            if (highlightValue != 0 || shadowValue != 0) {
                isApply = true;
                // Highlights start at 1.0 and drop by 0.08 per step, and shadows rise from 0 by
                // 0.08. A highlight of 5 gives 0.6 and a shadow of 5 gives 0.4.
                float convertedHighlight = 1.0f - highlightValue * 0.08f;
                float convertedShadow = shadowValue * 0.08f;
                GPUImageHighlightShadowFilter filter = new GPUImageHighlightShadowFilter();
                filter.setHighlights(convertedHighlight);
                filter.setShadows(convertedShadow);
                filterGroup.addFilter(filter);
            }
            if (temperatureValue != 6) {
                isApply = true;
                // Steps below the centre are 200 each and steps above are 400 each, around 5000. A
                // value of 4 gives 4600 and 9 gives 6200.
                int multiplyValue = temperatureValue < 6 ? 200 : 400;
                float convertedValue = 5000.0f + (multiplyValue * (temperatureValue - 6));
                GPUImageWhiteBalanceFilter filter = new GPUImageWhiteBalanceFilter();
                filter.setTemperature(convertedValue);
                filterGroup.addFilter(filter);
            }
            if (vignetteValue != 0) {
                isApply = true;
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                // The vignette end is 1.0 less a hundredth per step, so a value of 10 gives 0.9.
                // The vignette is centred on the image with a black colour and a start of 0.3.
                float convertedValue = 1.0f - vignetteValue * 0.01f;
                GPUImageVignetteFilter filter = new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, convertedValue);
                filterGroup.addFilter(filter);
            }
            if (!selectedEffect.contains("thumb_effect_00001")) {
                isApply = true;
                GPUImageLookupFilter filter = new GPUImageLookupFilter();
                // The lookup image path comes from the thumbnail path by dropping thumb_ and
                // replacing the text jpg with png, so effects/thumb_x.jpg loads effects/x.png,
                // scaled to fit 512 by 512.
                filter.setBitmap(BitmapLoader.loadAssetBitmap(this, new int[]{512, 512}, selectedEffect.replace("thumb_", "").replace("jpg", "png")));
                filterGroup.addFilter(filter);
            }

            // When nothing is active the view gets NormalFilter, which replaces the earlier group
            // so earlier adjustments disappear from the preview.
            if (isApply) {
                gpuView.setFilter(filterGroup);
                gpuView.requestRender();
            } else {
                gpuView.setFilter(new NormalFilter());
                gpuView.requestRender();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mode 0 and any unknown mode leave the title as it is. Errors, including running out of
     * memory, are swallowed.
     */
    private void showAdjustTitle() {
        try {
            if (adjustMode == 1) {
                titleView.setText(getResources().getString(R.string.editexposure));
            } else if (adjustMode == 2) {
                titleView.setText(getResources().getString(R.string.editcontrast));
            } else if (adjustMode == 3) {
                titleView.setText(getResources().getString(R.string.editsharpen));
            } else if (adjustMode == 4) {
                titleView.setText(getResources().getString(R.string.edithightlightsave));
            } else if (adjustMode == 5) {
                titleView.setText(getResources().getString(R.string.editshadowsave));
            } else if (adjustMode == 6) {
                titleView.setText(getResources().getString(R.string.edittemperature));
            } else if (adjustMode == 7) {
                titleView.setText(getResources().getString(R.string.editvignette));
            }
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Wraps an image of the text in a new StickerView that fills photoLayout, and stores the text,
     * colour, font, alignment and circle state on it so a double tap can restore them into the
     * panel.
     */
    private void addTextOverlay(Bitmap bitmapOverlay) {
        StickerView overlay = new StickerView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoLayout.addView(overlay, lp);
        overlay.setBitmap(bitmapOverlay, true);
        // The tag text marks this overlay as text, while sticker overlays carry their asset path
        // as the tag.
        overlay.setTag("text");
        overlay.setColor(textColor);
        overlay.setFont(fontPath);
        overlay.setText(overlayString);
        // Both tags are always set to Integer values by this class, so these casts hold: alignment
        // 1 to 3 and circle 0 or 1.
        overlay.setAlign((Integer) alignButton.getTag());
        overlay.setCircle((Integer) circleButton.getTag());
    }

    /**
     * Registers the saved JPEG by its file path in external image storage so it appears in gallery
     * apps.
     */
    private void addToMediaStore(String imagePath) {
        ContentValues content = new ContentValues();
        content.put(MediaStore.Images.Media.DATA, imagePath);
        content.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
    }

    /**
     * An empty argument means leave that part unchanged. Setting editText also fires its text
     * watcher, which writes the same string to overlayText a second time.
     */
    private void applyTextStyle(String color, String font, String string) {
        if (!string.equals("")) {
            overlayText.setText(string);
            editText.setText(string);
            overlayString = string;
        }
        if (!color.equals("")) {
            // parseColor throws on a string it cannot read. The only colours passed here come from
            // the palette or from a stored overlay colour.
            overlayText.setTextColor(Color.parseColor(color));
            textColor = color;
        }
        if (!font.equals("")) {
            // Loads the typeface from assets on each call, with the path relative to the assets
            // root, so fontPath must keep its folder prefix.
            overlayText.setTypeface(Typeface.createFromAsset(getAssets(), font));
            fontPath = font;
        }
    }

    /**
     * Adds a sticker as a new StickerView filling photoLayout. The sticker image is scaled so that
     * its longer side is half the screen width.
     */
    private void addStickerOverlay(String src) {
        StickerView overlay = new StickerView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoLayout.addView(overlay, lp);
        // The thumbnail path minus thumb_ is the full-size asset, loaded to fit within 512 by 512.
        Bitmap overlayImage = BitmapLoader.loadAssetBitmap(this, new int[]{512, 512}, src.replace("thumb_", ""));

        // Example on a 1080 pixel screen: a 512 by 256 image becomes 540 by 270, and a 256 by 512
        // image becomes 270 by 540.
        if (overlayImage.getWidth() >= overlayImage.getHeight()) {
            overlayImage = BitmapHelper.scaleBitmap(overlayImage, (screenWidth / 2), (screenWidth / 2) * overlayImage.getHeight() / overlayImage.getWidth());
        } else {
            overlayImage = BitmapHelper.scaleBitmap(overlayImage, (screenWidth / 2) * overlayImage.getWidth() / overlayImage.getHeight(), (screenWidth / 2));
        }
        overlay.setBitmap(overlayImage, true);
        overlay.setTag(src);
    }

    /**
     * Locks or unlocks the nine tool buttons and the photo area together. Panels call it with
     * false on opening and with true on closing.
     */
    private void setControlsClickable(boolean enable) {
        glassesButton.setClickable(enable);
        effectButton.setClickable(enable);
        hatButton.setClickable(enable);
        textButton.setClickable(enable);
        crownButton.setClickable(enable);
        stickerButton.setClickable(enable);
        hairButton.setClickable(enable);
        blurToolButton.setClickable(enable);
        adjustButton.setClickable(enable);
        photoLayout.setClickable(enable);
    }

    /**
     * Moves the slider and its label to a position. Exposure and temperature show the offset from
     * the centre, so position 4 reads -2, and the other properties show the raw position.
     */
    private void updateSliderValue(int position) {
        try {
            seekBar.setProgress(position);
            if (adjustMode == 1) {
                sliderValueView.setText(String.valueOf(position - 6));
            } else if (adjustMode == 2) {
                sliderValueView.setText(String.valueOf(position));
            } else if (adjustMode == 3) {
                sliderValueView.setText(String.valueOf(position));
            } else if (adjustMode == 4) {
                sliderValueView.setText(String.valueOf(position));
            } else if (adjustMode == 5) {
                sliderValueView.setText(String.valueOf(position));
            } else if (adjustMode == 6) {
                sliderValueView.setText(String.valueOf(position - 6));
            } else if (adjustMode == 7) {
                sliderValueView.setText(String.valueOf(position));
            }
            // Move the value label along with the slider thumb
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sliderValueView.getLayoutParams();
            // The label's left margin follows the thumb: on a 1080 pixel screen with a 90 pixel
            // thumb the step is 75, so position 8 gives 540 - 90 + 150 = 600.
            lp.setMargins(sliderCenter - thumbSize + (position - 6) * sliderStep, ScreenUtils.dpToPx(this, 5), 0, 0);
            sliderValueView.setLayoutParams(lp);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the toolbar colours and title from the intent, falling back to app resources when an
     * extra is missing, then builds the toolbar with them.
     */
    @SuppressLint("PrivateResource")
    private void readIntentExtras(Intent intent) {
        toolbarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        toolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, R.color.colorPrimary));

        widgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));
        titleText = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
        // An empty or missing title falls back to the edit photo string.
        titleText = !TextUtils.isEmpty(titleText) ? titleText : getResources().getString(R.string.editphoto);

        setupToolbar();
    }

    /**
     * The tag records the current alignment (1 centre, 2 left, 3 right), and each tap moves it one
     * step on: centre to left, left to right, right to centre.
     */
    private void cycleTextAlign() {
        if (alignButton.getTag().equals(1)) {
            overlayText.setGravity(Gravity.LEFT);
            alignButton.setImageResource(R.drawable.icalignleft);
            alignButton.setTag(2);
        } else if (alignButton.getTag().equals(2)) {
            overlayText.setGravity(Gravity.RIGHT);
            alignButton.setImageResource(R.drawable.icalignright);
            alignButton.setTag(3);
        } else if (alignButton.getTag().equals(3)) {
            overlayText.setGravity(Gravity.CENTER);
            alignButton.setImageResource(R.drawable.iccentertextalignment);
            alignButton.setTag(1);
        }
    }

    /**
     * Tag 1 adds a shadow with radius 1.6 offset 4 by 4 pixels behind the preview text, and tag 0
     * removes it.
     */
    private void toggleTextCircle() {
        if (circleButton.getTag().equals(0)) {
            circleButton.setImageResource(R.drawable.iccirclepressed);
            circleButton.setTag(1);
            overlayText.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
        } else if (circleButton.getTag().equals(1)) {
            circleButton.setTag(0);
            circleButton.setImageResource(R.drawable.iccircle);
            overlayText.setShadowLayer(0, 0, 0, Color.WHITE);
        }
    }

    /**
     * Creates the interstitial and starts loading one. Each close loads the next ad, so a shown ad
     * is replaced for the next counter cycle or save.
     */
    private void initAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitialads));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (saveAfterAd) {
                    loadInterstitialAd();
                    // Cleared before the share screen opens, so a later close from the tap counter
                    // does not open it again.
                    saveAfterAd = false;

                    Intent intent = new Intent().setClass(BrineNo_ImageEditActivity.this, BrineNo_SaveNShareActivity.class);
                    intent.setData(Uri.parse(savedPath));
                    startActivity(intent);
                } else {
                    loadInterstitialAd();
                }
            }
        });

        loadInterstitialAd();
    }

    /**
     * Each call makes a fresh request and replaces whatever ad was loading.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Taps are ignored while the text, blur or adjust panel is visible, and only paths containing
     * one of the five category markers become overlays.
     */
    private void setStickerListener() {
        stickerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String name) {
                if (AdCounter.limit == AdCounter.count) {
                    AdCounter.count = 1;
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    AdCounter.count = AdCounter.count + 1;
                }

                if (textLayout.getVisibility() != View.GONE || blurLayout.getVisibility() != View.GONE || changeLayout.getVisibility() != View.GONE) {
                } else {
                    if (name.contains("glasses_") || name.contains("hat_") || name.contains("hair_") || name.contains("crown_") || name.contains("sticker_")) {
                        addStickerOverlay(name);
                    }
                }
            }
        });
    }

    /**
     * Same panel guard as stickers. A tapped effect replaces the current one and the filters are
     * rebuilt at once.
     */
    private void setEffectListener() {
        effectAdapter.setOnItemClickListener(new EffectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String name) {
                if (AdCounter.limit == AdCounter.count) {
                    AdCounter.count = 1;
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    AdCounter.count = AdCounter.count + 1;
                }

                if (textLayout.getVisibility() != View.GONE || blurLayout.getVisibility() != View.GONE || changeLayout.getVisibility() != View.GONE) {
                } else {
                    if (name.contains("thumb_effect_")) {
                        selectedEffect = name;
                        applyFilters();
                    }
                }
            }
        });
    }

    /**
     * Styles the toolbar with the intent colours and uses the custom title view, so the action
     * bar's own title is hidden. Clearing loadingFlag makes the next menu preparation show the
     * save item.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setTitleTextColor(widgetColor);

        titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setTextColor(widgetColor);
        titleView.setText(titleText);
        titleView.setTypeface(Typeface.createFromAsset(getAssets(), EditorUtils.DEFAULT_FONT));

        // mutate gives this icon its own state, so tinting it leaves other uses of the same
        // drawable alone.
        Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_cross).mutate();
        backIcon.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(backIcon);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        loadingFlag = false;
    }

    /**
     * setContentView must come before readIntentExtras, since that builds the toolbar from the
     * inflated layout. The intent must carry a data URI holding a file path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brineno_activity_edit);

        Intent intent = getIntent();
        readIntentExtras(intent);

        saveAfterAd = false;

        screenWidth = ScreenUtils.getScreenWidth(this);

        // The photo is decoded with {1440, 1440} as the requested size. A null result shows a
        // message and closes the screen before any view is bound, so nothing later in onCreate
        // runs.
        baseBitmap = BitmapLoader.loadFileBitmap(this, new int[]{1440, 1440}, new File(intent.getData().getPath()).getAbsolutePath());
        if (baseBitmap == null) {

            try {
                Toast.makeText(this, "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            return;
        }
        if (baseBitmap.getWidth() > screenWidth) {
            // Keeps the aspect ratio: a 1440 by 1080 photo on a 1080 pixel wide screen becomes
            // 1080 by 810.
            baseBitmap = BitmapHelper.scaleBitmap(baseBitmap, screenWidth, screenWidth * baseBitmap.getHeight() / baseBitmap.getWidth());
        }

        // The done icon stands for the menu item while a panel is open and the save icon the rest
        // of the time. Both get the toolbar widget tint.
        doneIcon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_done);
        doneIcon.mutate();
        doneIcon.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
        saveIcon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_save);
        saveIcon.mutate();
        saveIcon.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);

        backLayout = findViewById(R.id.rlback);
        photoLayout = findViewById(R.id.rlphoto);
        gpuView = findViewById(R.id.gpuview);
        gpuView.setImage(baseBitmap);

        photoImage = findViewById(R.id.ivphoto);

        // Loaded within 300 by 300 and then squared to two fifths of the screen width, 432 pixels
        // on a 1080 pixel screen.
        maskBitmap = BitmapLoader.loadResourceBitmap(this, new int[]{300, 300}, R.drawable.mask);
        maskBitmap = BitmapHelper.scaleBitmap(maskBitmap, screenWidth * 2 / 5, screenWidth * 2 / 5);
        // Allows the first blur stamp. MaskStampTask toggles this flag afterwards.
        photoReady = true;

        selectRecycler = findViewById(R.id.rvselect);
        frameImage = findViewById(R.id.ivframe);

        selectRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // A banner ad that loads once and is independent of the interstitial.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Each category button advances the shared tap counter, sets the title and fills the
        // selection list with that category's thumbnails.
        glassesButton = findViewById(R.id.icglasses);
        glassesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdCounter.limit == AdCounter.count) {
                    AdCounter.count = 1;
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    AdCounter.count = AdCounter.count + 1;
                }

                titleView.setText(getResources().getString(R.string.glasses));
                loadGlasses();
            }
        });

        hairButton = findViewById(R.id.ichair);
        hairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdCounter.limit == AdCounter.count) {
                    AdCounter.count = 1;
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    AdCounter.count = AdCounter.count + 1;
                }

                titleView.setText(getResources().getString(R.string.hair));
                loadHairs();
            }
        });

        effectButton = findViewById(R.id.iceffect);
        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdCounter.limit == AdCounter.count) {
                    AdCounter.count = 1;
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    AdCounter.count = AdCounter.count + 1;
                }

                // Clears the slider property so a later slider drag stores nothing until a
                // property is chosen again.
                adjustMode = 0;
                titleView.setText(getResources().getString(R.string.effects));
                loadEffects();
            }
        });

        hatButton = findViewById(R.id.ichat);
        hatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdCounter.limit == AdCounter.count) {
                    AdCounter.count = 1;
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    AdCounter.count = AdCounter.count + 1;
                }

                titleView.setText(getResources().getString(R.string.hat));
                loadHats();
            }
        });

        crownButton = findViewById(R.id.iccrown);
        crownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdCounter.limit == AdCounter.count) {
                    AdCounter.count = 1;
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    AdCounter.count = AdCounter.count + 1;
                }

                titleView.setText(getResources().getString(R.string.crown));
                loadCrowns();
            }
        });

        textButton = findViewById(R.id.ictext);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdCounter.limit == AdCounter.count) {
                    AdCounter.count = 1;
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    AdCounter.count = AdCounter.count + 1;
                }

                // Starts a new text: it clears both text views, resets alignment to centre and the
                // circle to off, and applies the first palette colour and the default font. Done
                // adds a new overlay unless one is still marked as being edited.
                editMode = 1;
                titleView.setText(getResources().getString(R.string.addtext));
                textLayout.setVisibility(View.VISIBLE);
                textRecycler.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                editText.requestFocus();
                overlayText.setText("");
                editText.setText("");
                alignButton.setTag(1);
                alignButton.setImageResource(R.drawable.iccentertextalignment);
                circleButton.setTag(0);
                circleButton.setImageResource(R.drawable.iccircle);
                overlayText.setShadowLayer(0, 0, 0, Color.WHITE);
                setControlsClickable(false);
                // Text is passed empty, so overlayString keeps its old value until Done reads it
                // from overlayText.
                applyTextStyle("#ffffff", EditorUtils.DEFAULT_FONT, "");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                cropMenuItem.setIcon(doneIcon);
            }
        });

        stickerButton = findViewById(R.id.icsticker);
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdCounter.limit == AdCounter.count) {
                    AdCounter.count = 1;
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    AdCounter.count = AdCounter.count + 1;
                }

                titleView.setText(getResources().getString(R.string.stickers));
                loadStickers();
            }
        });

        blurToolButton = findViewById(R.id.icblur);
        blurToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdCounter.limit == AdCounter.count) {
                    AdCounter.count = 1;
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    AdCounter.count = AdCounter.count + 1;
                }

                // The preview starts from the unstamped photo, which Done keeps when nothing is
                // stamped.
                editMode = 2;
                titleView.setText(getResources().getString(R.string.blur));
                editedBitmap = baseBitmap;
                blurPreview.setImageBitmap(baseBitmap);
                blurLayout.setVisibility(View.VISIBLE);
                blurPreview.setVisibility(View.VISIBLE);
                setControlsClickable(false);
                cropMenuItem.setIcon(doneIcon);
            }
        });

        adjustButton = findViewById(R.id.icadjust);
        adjustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdCounter.limit == AdCounter.count) {
                    AdCounter.count = 1;
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    AdCounter.count = AdCounter.count + 1;
                }

                // Opening the adjust panel does not choose a property, so adjustMode stays as it
                // was.
                editMode = 3;
                titleView.setText(getResources().getString(R.string.adjust));
                controlLayout.setVisibility(View.GONE);
                selectRecycler.setVisibility(View.GONE);
                changeLayout.setVisibility(View.VISIBLE);
                sliderLayout.setVisibility(View.VISIBLE);
                setControlsClickable(false);
                cropMenuItem.setIcon(doneIcon);
            }
        });

        textLayout = findViewById(R.id.rltext);
        textRecycler = findViewById(R.id.rvtext);
        overlayText = findViewById(R.id.afltext);
        editText = findViewById(R.id.edtext);

        // Switches the text panel from the font or colour list back to the text field and raises
        // the keyboard.
        ImageView changeText = findViewById(R.id.ivchangetext);
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdCounter.limit == AdCounter.count) {
                    AdCounter.count = 1;
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    AdCounter.count = AdCounter.count + 1;
                }

                textRecycler.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // The input field keeps its own fixed font; only the preview text takes the chosen font.
        editText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors each edit straight into the preview, which Done later captures as the
                // overlay image.
                overlayText.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Replaces the text field with the font list. A new layout manager and adapter are set on
        // every tap.
        ImageView changeFont = findViewById(R.id.ivchangefont);
        changeFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdCounter.limit == AdCounter.count) {
                    AdCounter.count = 1;
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    AdCounter.count = AdCounter.count + 1;
                }

                textRecycler.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);
                hideKeyboard();
                textRecycler.setLayoutManager(new LinearLayoutManager(BrineNo_ImageEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                loadFonts();
            }
        });

        // Shows the palette in the same list that holds fonts, replacing the font adapter. A
        // colour tap changes only the colour.
        ImageView changeColor = findViewById(R.id.ivchangecolor);
        changeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdCounter.limit == AdCounter.count) {
                    AdCounter.count = 1;
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    AdCounter.count = AdCounter.count + 1;
                }

                textRecycler.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);
                hideKeyboard();
                textRecycler.setLayoutManager(new LinearLayoutManager(BrineNo_ImageEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                ColorAdapter adapter = new ColorAdapter(colorPalette, BrineNo_ImageEditActivity.this);
                textRecycler.setAdapter(adapter);

                adapter.setOnItemClickListener(new ColorAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, String color) {
                        if (AdCounter.limit == AdCounter.count) {
                            AdCounter.count = 1;
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        } else {
                            AdCounter.count = AdCounter.count + 1;
                        }

                        applyTextStyle(color, "", "");
                    }
                });
            }
        });

        alignButton = findViewById(R.id.ivalign);
        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cycleTextAlign();
            }
        });

        circleButton = findViewById(R.id.ivcircle);
        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTextCircle();
            }
        });

        blurLayout = findViewById(R.id.rlblur);
        blurPreview = findViewById(R.id.ivblur);
        // Every touch event, moves included, asks for a stamp, and returning true keeps the events
        // coming to this view.
        blurPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                applyBlurAtTouch();
                return true;
            }
        });

        exposureButton = findViewById(R.id.ivchangeexposure);
        contrastButton = findViewById(R.id.ivchangecontrast);
        sharpenButton = findViewById(R.id.ivchangesharpen);
        temperatureButton = findViewById(R.id.ivchangetemperature);
        highlightButton = findViewById(R.id.ivchangehighlight);
        shadowButton = findViewById(R.id.ivchangeshadow);
        vignetteButton = findViewById(R.id.ivchangevignette);
        controlLayout = findViewById(R.id.llcontrol);
        changeLayout = findViewById(R.id.llchange);

        sliderLayout = findViewById(R.id.rlslider);
        seekBar = findViewById(R.id.sbslider);
        sliderValueView = findViewById(R.id.tvslider);

        // Needs seekBar, sliderLayout and screenWidth set first, since it measures the tick
        // positions from them.
        setupSlider();

        // Each property button selects the property, moves the slider to that property's stored
        // value and updates the title.
        exposureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 1;
                updateSliderValue(exposureValue);
                showAdjustTitle();
            }
        });
        contrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 2;
                updateSliderValue(contrastValue);
                showAdjustTitle();
            }
        });
        sharpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 3;
                updateSliderValue(sharpenValue);
                showAdjustTitle();
            }
        });
        highlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 4;
                updateSliderValue(highlightValue);
                showAdjustTitle();
            }
        });
        shadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 5;
                updateSliderValue(shadowValue);
                showAdjustTitle();
            }
        });
        temperatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 6;
                updateSliderValue(temperatureValue);
                showAdjustTitle();
            }
        });
        vignetteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 7;
                updateSliderValue(vignetteValue);
                showAdjustTitle();
            }
        });

        // Glasses is the list shown on first open. The interstitial is created here, after all
        // listeners are set, and the counter checks its isLoaded before any show.
        loadGlasses();
        initAds();

        // Fit the photo area to the available space once the layout is measured
        ViewTreeObserver vto = backLayout.getViewTreeObserver();
        // Runs once after the first layout, because the measured size of the back layout is needed
        // to fit the photo.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        backLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        backLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(backLayout.getMeasuredWidth(), backLayout.getMeasuredHeight());
                    int offset = ScreenUtils.dpToPx(BrineNo_ImageEditActivity.this, 10);
                    // Portrait photos get a 10 dp gap under the toolbar, and the height available
                    // to them shrinks by the same amount.
                    if (baseBitmap.getHeight() > baseBitmap.getWidth()) {
                        params = new RelativeLayout.LayoutParams(backLayout.getMeasuredWidth(), backLayout.getMeasuredHeight() - offset);
                        params.setMargins(0, offset, 0, 0);
                    }
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.BELOW, R.id.toolbar);
                    backLayout.setLayoutParams(params);

                    // Landscape example on a 1080 pixel screen: a 1080 by 720 photo with 1500
                    // pixels of height gets 1080 by 720, centred vertically. With only 600 pixels
                    // of height it becomes 900 by 600, centred horizontally.
                    if (baseBitmap.getWidth() >= baseBitmap.getHeight()) {
                        if ((screenWidth * baseBitmap.getHeight()) / baseBitmap.getWidth() > params.height) {
                            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams((params.height * baseBitmap.getWidth()) / baseBitmap.getHeight(), params.height);
                            lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            photoLayout.setLayoutParams(lParams);
                        } else {
                            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(screenWidth, (screenWidth * baseBitmap.getHeight()) / baseBitmap.getWidth());
                            lParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            photoLayout.setLayoutParams(lParams);
                        }
                    } else {
                        // Portrait example: a 720 by 1080 photo with 1400 pixels of height would
                        // be 933 wide, which fits in 1080, so it gets 933 by 1400, centred
                        // horizontally.
                        if ((params.height * baseBitmap.getWidth()) / baseBitmap.getHeight() > screenWidth) {
                            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(screenWidth, (screenWidth * baseBitmap.getHeight()) / baseBitmap.getWidth());
                            lParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            photoLayout.setLayoutParams(lParams);
                        } else {
                            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams((params.height * baseBitmap.getWidth()) / baseBitmap.getHeight(), params.height);
                            lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            photoLayout.setLayoutParams(lParams);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Tints the loader icon and starts its animation, and keeps the save item in cropMenuItem,
     * whose icon the panels switch between done and save.
     */
    @SuppressLint("PrivateResource")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);

        MenuItem loaderMenuItem = menu.findItem(R.id.menu_loader);

        Drawable menuItemLoadingIcon = loaderMenuItem.getIcon();
        if (menuItemLoadingIcon != null) {
            try {
                menuItemLoadingIcon.mutate();
                menuItemLoadingIcon.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
                loaderMenuItem.setIcon(menuItemLoadingIcon);
            } catch (IllegalStateException e) {
            }
            ((Animatable) loaderMenuItem.getIcon()).start();
        }

        // Later code reaches the menu item through this field to swap icons.
        cropMenuItem = menu.findItem(R.id.menu_crop);
        cropMenuItem.setIcon(saveIcon);

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In an editing mode Back closes the panel and returns false, so the activity stays open.
        // With no panel open it finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no panel open, Back finishes the activity and still passes the key to the base
            // class.
            if (editMode == 0) {
                saveAfterAd = false;
                finish();
            } else if (editMode == 1) {
                // Discards the text panel: an overlay that was opened for editing leaves edit mode
                // with its old content.
                disableOverlayEditing();
                editMode = 0;
                textLayout.setVisibility(View.GONE);
                titleView.setText(getResources().getString(R.string.editphoto));
                setControlsClickable(true);
                cropMenuItem.setIcon(saveIcon);
                return false;
            } else if (editMode == 2) {
                // Closing without Done leaves the GPU view's image unchanged, so the stamp is
                // dropped.
                editMode = 0;
                blurLayout.setVisibility(View.GONE);
                blurPreview.setVisibility(View.GONE);
                titleView.setText(getResources().getString(R.string.editphoto));
                setControlsClickable(true);
                cropMenuItem.setIcon(saveIcon);
                return false;
            } else if (editMode == 3) {
                // Restores the last committed values and redraws, undoing any slider changes made
                // in this session.
                exposureValue = savedExposure;
                contrastValue = savedContrast;
                highlightValue = savedHighlight;
                shadowValue = savedShadow;
                sharpenValue = savedSharpenBackup;
                temperatureValue = savedTemperature;
                vignetteValue = savedVignette;
                applyFilters();
                editMode = 0;
                adjustMode = 0;
                controlLayout.setVisibility(View.VISIBLE);
                selectRecycler.setVisibility(View.VISIBLE);
                changeLayout.setVisibility(View.GONE);
                sliderLayout.setVisibility(View.GONE);
                titleView.setText(getResources().getString(R.string.editphoto));
                setControlsClickable(true);
                cropMenuItem.setIcon(saveIcon);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every menu item closes whatever panel is open. Only the done item commits, and any other
     * item cancels.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (editMode == 0) {
            // With no panel open, the item starts a save. Home finishes only when no ad is loaded;
            // otherwise the ad is shown, and its close, with saveAfterAd false, just loads the
            // next ad.
            if (item.getItemId() == R.id.menu_crop) {
                saveAfterAd = true;
                checkStoragePermissionAndSave();
            } else if (item.getItemId() == android.R.id.home) {
                saveAfterAd = false;
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    finish();
                }
            }
        } else if (editMode == 1) {
            if (item.getItemId() == R.id.menu_crop) {
                // Empty text adds or changes nothing, though the panel still closes.
                overlayString = overlayText.getText().toString();
                if (!overlayString.equals("")) {
                    overlayText.setDrawingCacheEnabled(true);
                    overlayText.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    // The drawing cache is copied before it is turned off, because turning it off
                    // releases the cached bitmap.
                    Bitmap bitmapOverlay = Bitmap.createBitmap(overlayText.getDrawingCache());
                    overlayText.setDrawingCacheEnabled(false);

                    // Update the overlay being edited, or add a new one if none is
                    boolean updatedOverlay = false;
                    // Only the first overlay still in edit mode is updated, with the new style and
                    // image.
                    for (int i = 0; i < photoLayout.getChildCount(); i++) {
                        try {
                            if (photoLayout.getChildAt(i) instanceof StickerView) {
                                if (((StickerView) photoLayout.getChildAt(i)).isInEdit()) {
                                    ((StickerView) photoLayout.getChildAt(i)).setEdit(false);
                                    ((StickerView) photoLayout.getChildAt(i)).setText(overlayString);
                                    ((StickerView) photoLayout.getChildAt(i)).setColor(textColor);
                                    ((StickerView) photoLayout.getChildAt(i)).setFont(fontPath);
                                    ((StickerView) photoLayout.getChildAt(i)).setAlign((Integer) alignButton.getTag());
                                    ((StickerView) photoLayout.getChildAt(i)).setCircle((Integer) circleButton.getTag());
                                    ((StickerView) photoLayout.getChildAt(i)).setBitmap(bitmapOverlay, false);
                                    updatedOverlay = true;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // No overlay was being edited, so this text becomes a new overlay.
                    if (!updatedOverlay) {
                        addTextOverlay(bitmapOverlay);
                    }
                }
            } else if (item.getItemId() == android.R.id.home) {
                disableOverlayEditing();
            }
            // This reset runs for any menu item while the text panel is open.
            textLayout.setVisibility(View.GONE);
            editMode = 0;
            titleView.setText(getResources().getString(R.string.editphoto));
            setControlsClickable(true);
            hideKeyboard();
        } else if (editMode == 2) {
            // Only Done shows the blur result. Any other item closes the panel without applying
            // it.
            if (item.getItemId() == R.id.menu_crop) {
                gpuView.setImage(editedBitmap);
            }
            blurLayout.setVisibility(View.GONE);
            blurPreview.setVisibility(View.GONE);
            editMode = 0;
            titleView.setText(getResources().getString(R.string.editphoto));
            setControlsClickable(true);
        } else if (editMode == 3) {
            if (item.getItemId() == R.id.menu_crop) {
                // Done makes the current values the new snapshot, and the live values are already
                // applied.
                savedExposure = exposureValue;
                savedContrast = contrastValue;
                savedHighlight = highlightValue;
                savedShadow = shadowValue;
                savedSharpenBackup = sharpenValue;
                savedTemperature = temperatureValue;
                savedVignette = vignetteValue;
            } else {
                exposureValue = savedExposure;
                contrastValue = savedContrast;
                highlightValue = savedHighlight;
                shadowValue = savedShadow;
                sharpenValue = savedSharpenBackup;
                temperatureValue = savedTemperature;
                vignetteValue = savedVignette;
                applyFilters();
            }
            controlLayout.setVisibility(View.VISIBLE);
            selectRecycler.setVisibility(View.VISIBLE);
            changeLayout.setVisibility(View.GONE);
            sliderLayout.setVisibility(View.GONE);
            editMode = 0;
            adjustMode = 0;
            titleView.setText(getResources().getString(R.string.editphoto));
            setControlsClickable(true);
        }

        // Each branch ends with the save icon back, since no panel is open any more.
        cropMenuItem.setIcon(saveIcon);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While a panel is visible, overlay selection is skipped and the event only goes on to the
        // views.
        if (textLayout.getVisibility() != View.GONE || blurLayout.getVisibility() != View.GONE || changeLayout.getVisibility() != View.GONE) {
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchedOverlay = false;
                // Converts the screen touch to photoLayout's coordinates using the offsets that
                // EditorUtils reports, because overlay hit tests work in that space.
                int touchX = (int) event.getX() - EditorUtils.getViewX(photoLayout);
                int touchY = (int) event.getY() - EditorUtils.getViewY(photoLayout);
                // Walks from the last child to the first, so the overlay drawn on top wins the hit
                // test.
                for (int i = photoLayout.getChildCount() - 1; i >= 0; i--) {
                    try {
                        if (photoLayout.getChildAt(i) instanceof StickerView) {
                            StickerView overlay = (StickerView) photoLayout.getChildAt(i);
                            // Delete and scale buttons count only on the selected overlay. Such a
                            // hit just marks the touch as on an overlay and leaves handling to the
                            // view.
                            if ((overlay.isOnDeleteButton(touchX, touchY) && overlay.isFocusable()) || (overlay.isOnScaleButton(touchX, touchY) && overlay.isFocusable())) {
                                touchedOverlay = true;
                                break;
                            } else if (overlay.getContentRect().contains(touchX, touchY)) {
                                touchedOverlay = true;
                                // Selecting an overlay deselects all others and raises it, so it
                                // is tested first on later taps.
                                if (!overlay.isFocusable()) {
                                    clearOverlayFocus();
                                    overlay.setFocusable(true);
                                    overlay.bringToFront();
                                }

                                // A second tap within 300 ms opens a text overlay for editing
                                if (tapPending && System.currentTimeMillis() - lastTapTime <= 300L) {
                                    tapPending = false;
                                    if (!overlay.getText().equals("")) {
                                        titleView.setText(getResources().getString(R.string.edittext));
                                        editMode = 1;
                                        overlay.setEdit(true);
                                        cropMenuItem.setIcon(doneIcon);
                                        textLayout.setVisibility(View.VISIBLE);
                                        textRecycler.setVisibility(View.GONE);
                                        editText.setVisibility(View.VISIBLE);
                                        // The align tag holds the overlay's current alignment: 1
                                        // centre, 2 left, 3 right. The preview gravity and icon
                                        // are set to match.
                                        alignButton.setTag(overlay.getAlign());
                                        editText.requestFocus();
                                        if (alignButton.getTag().equals(1)) {
                                            overlayText.setGravity(Gravity.CENTER);
                                            alignButton.setImageResource(R.drawable.iccentertextalignment);
                                        } else if (alignButton.getTag().equals(2)) {
                                            overlayText.setGravity(Gravity.LEFT);
                                            alignButton.setImageResource(R.drawable.icalignleft);
                                        } else if (alignButton.getTag().equals(3)) {
                                            overlayText.setGravity(Gravity.RIGHT);
                                            alignButton.setImageResource(R.drawable.icalignright);
                                        }
                                        // The circle tag and the preview shadow are restored from
                                        // the overlay in the same way.
                                        circleButton.setTag(overlay.getCircle());
                                        if (circleButton.getTag().equals(0)) {
                                            circleButton.setImageResource(R.drawable.iccircle);
                                            overlayText.setShadowLayer(0, 0, 0, Color.WHITE);
                                        } else if (circleButton.getTag().equals(1)) {
                                            circleButton.setImageResource(R.drawable.iccirclepressed);
                                            overlayText.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
                                        }
                                        // Loads the overlay's colour, font and text into the
                                        // panel; the text also fills the input field.
                                        applyTextStyle(overlay.getColor(), overlay.getFont(), overlay.getText());
                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                                    }
                                } else {
                                    // A first tap, or one after the 300 ms window, starts a new
                                    // wait.
                                    tapPending = true;
                                    lastTapTime = System.currentTimeMillis();
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // A tap that missed every overlay deselects them all when the finger lifts.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!touchedOverlay) {
                    clearOverlayFocus();
                }
            }
        }
        // The event always goes to the views afterwards. An exception from them is reported as not
        // handled.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Focusable serves as the selection flag: dispatchTouchEvent treats only the focusable overlay
     * as selected.
     */
    private void clearOverlayFocus() {
        for (int i = 0; i < photoLayout.getChildCount(); i++) {
            try {
                if (photoLayout.getChildAt(i) instanceof StickerView) {
                    photoLayout.getChildAt(i).setFocusable(false);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Takes every overlay out of edit mode. The text panel calls it when closing without Done, so
     * that no later Done updates a stale overlay.
     */
    private void disableOverlayEditing() {
        for (int i = 0; i < photoLayout.getChildCount(); i++) {
            try {
                if (photoLayout.getChildAt(i) instanceof StickerView) {
                    ((StickerView) photoLayout.getChildAt(i)).setEdit(false);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Scales the slider image into a 30 dp thumb and lays out 13 tick dots with the same image,
     * one for each position from 0 to 12, then wires the slider. Any failure is swallowed, which
     * leaves the slider without ticks or listener.
     */
    private void setupSlider() {
        try {
            Bitmap sliderImage = BitmapFactory.decodeResource(getResources(), R.drawable.slidersmall);
            thumbSize = ScreenUtils.dpToPx(BrineNo_ImageEditActivity.this, 30);
            seekBar.setThumb(new BitmapDrawable(getResources(), BitmapHelper.scaleBitmap(sliderImage, thumbSize, thumbSize)));

            // Draw 13 tick dots under the slider, one per step
            int circleSize = thumbSize / 3;
            int topmargin = thumbSize + circleSize;
            sliderCenter = screenWidth / 2;
            // Example on a 1080 pixel screen with a 90 pixel thumb: dots are 30 pixels wide, the
            // step is 75, and dot centres sit at 90, 165 and so on up to 990.
            sliderStep = (screenWidth - (thumbSize * 2)) / 12;
            int start = thumbSize - (circleSize / 2);

            for (int i = 0; i < 13; i++) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(circleSize, circleSize);

                lp.setMargins(start, topmargin, 0, 0);

                ImageView dot = new ImageView(this);
                dot.setLayoutParams(lp);
                dot.setImageBitmap(sliderImage);
                sliderLayout.addView(dot);

                start = start + sliderStep;
            }
            // Raises the slider above the dots, which were added to the same layout after it.
            seekBar.bringToFront();
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Dragging only moves the label. The value is stored when the finger lifts, so
                    // filters are not rebuilt on every move.
                    if (fromUser) {
                        updateSliderValue(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Stores the position into the property that adjustMode selects, then redraws.
                    // With mode 0 nothing is stored, but the filters are still rebuilt.
                    if (adjustMode == 1) {
                        exposureValue = seekBar.getProgress();
                    } else if (adjustMode == 2) {
                        contrastValue = seekBar.getProgress();
                    } else if (adjustMode == 3) {
                        sharpenValue = seekBar.getProgress();
                    } else if (adjustMode == 4) {
                        highlightValue = seekBar.getProgress();
                    } else if (adjustMode == 5) {
                        shadowValue = seekBar.getProgress();
                    } else if (adjustMode == 6) {
                        temperatureValue = seekBar.getProgress();
                    } else if (adjustMode == 7) {
                        vignetteValue = seekBar.getProgress();
                    }
                    updateSliderValue(seekBar.getProgress());
                    applyFilters();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Shows either the save item or the loader, depending on loadingFlag.
     * supportInvalidateOptionsMenu calls lead back here.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_crop).setVisible(!loadingFlag);
        menu.findItem(R.id.menu_loader).setVisible(loadingFlag);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shows the loader while saving, then opens the share screen. The background step returns an
     * empty string, and the file is written by saveImage, called from finishSave on the main
     * thread.
     */
    class SaveImageTask extends AsyncTask<Void, Void, String> {
        protected String saveInBackground(Void[] params) {
            return "";
        }

        protected void finishSave(String result) {
            // The path comes from saveImage, not from the background result.
            savedPath = saveImage();

            loadingFlag = false;
            // Clearing the flag and refreshing the menu brings the save item back.
            supportInvalidateOptionsMenu();

            if (savedPath.equals("")) {
                Toast.makeText(BrineNo_ImageEditActivity.this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
            } else {
                // With an ad loaded, the share screen opens from onAdClosed, since saveAfterAd is
                // still true. Without one it opens here at once.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    loadInterstitialAd();
                    saveAfterAd = false;

                    Intent intent = new Intent().setClass(BrineNo_ImageEditActivity.this, BrineNo_SaveNShareActivity.class);
                    intent.setData(Uri.parse(savedPath));
                    startActivity(intent);
                }
            }

        }

        /**
         * Swaps the save item for the loader before the work starts.
         */
        protected void onPreExecute() {
            loadingFlag = true;
            supportInvalidateOptionsMenu();
        }

        @Override
        protected String doInBackground(Void... params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(final String result) {
            finishSave(result);
        }
    }

    /**
     * Returns the saved file's path, or an empty string on any failure. On the normal path it
     * clears photoImage and turns the drawing cache off again.
     */
    private String saveImage() {
        try {
            // Puts the filtered photo into an ordinary image view, so the capture of photoLayout
            // holds the filtered photo with the overlays over it.
            photoImage.setImageBitmap(gpuView.getGPUImage().getBitmapWithFilterApplied());

            photoLayout.setDrawingCacheEnabled(true);
            photoLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            Bitmap bitmapFull = photoLayout.getDrawingCache();
            // The name is the date as eight digits followed by the millisecond clock, so saves
            // made on the same day still get different names.
            String timeStamp = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.valueOf(System.currentTimeMillis());
            String imageFileName = timeStamp + ".jpg";

            File saveDir = new File(getSaveDirectory());
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            try {
                String filePath;
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // Quality 100 asks for the least JPEG compression. The whole file is built in
                    // memory before anything is written.
                    bitmapFull.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                    File f = new File(saveDir.getAbsolutePath() + File.separator + imageFileName);
                    f.createNewFile();
                    FileOutputStream fo = new FileOutputStream(f);
                    try {
                        fo.write(bytes.toByteArray());
                        fo.flush();
                    } finally {
                        fo.close();
                    }

                    filePath = saveDir.getAbsolutePath() + File.separator + imageFileName;
                } catch (Exception e) {
                    return "";
                }
                try {
                    // A media store failure is ignored, and the file path is still returned.
                    addToMediaStore(filePath);
                } catch (Exception e) {
                }
                try {
                    photoLayout.setDrawingCacheEnabled(false);
                    photoImage.setImageBitmap(null);
                } catch (Exception e) {

                }
                return filePath;
            } catch (Throwable th) {
                photoLayout.setDrawingCacheEnabled(false);
                photoImage.setImageBitmap(null);
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uses the pictures folder on external storage while it is mounted, and the app's private
     * files folder otherwise, each with the app folder name appended.
     */
    private String getSaveDirectory() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                return Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + EditorUtils.FOLDER_NAME;
            } catch (Exception e) {
                return Environment.getExternalStorageDirectory() + File.separator + EditorUtils.FOLDER_NAME;
            }
        }

        return getFilesDir() + File.separator + EditorUtils.FOLDER_NAME;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 102 is the code that checkStoragePermissionAndSave passes when asking. Other codes go to
        // the base class.
        if (requestCode != 102) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // After a grant the save check runs again, now passes, and starts the save. A denial
            // does nothing.
            checkStoragePermissionAndSave();
        }
    }

    /**
     * Without the write permission it asks for it with a rationale and stops;
     * onRequestPermissionsResult resumes the save after a grant.
     */
    private void checkStoragePermissionAndSave() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale), 102);
            return;
        }
        new SaveImageTask().execute();
    }

    /**
     * Same thumbnail filtering as loadStickers, for the glasses folder. onCreate calls it for the
     * first list shown.
     */
    private void loadGlasses() {
        try {
            assetNames = getAssets().list("glasses");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (assetNames != null) {
            List<String> thumbList = new ArrayList<>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    thumbList.add("glasses/" + name);
                }
            }
            assetNames = thumbList.toArray(new String[thumbList.size()]);

            stickerAdapter = new StickerAdapter(assetNames, this);
            selectRecycler.setAdapter(stickerAdapter);

            setStickerListener();
        }
    }

    /**
     * Same thumbnail filtering for the hats folder.
     */
    private void loadHats() {
        try {
            assetNames = getAssets().list("hats");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (assetNames != null) {
            List<String> thumbList = new ArrayList<>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    thumbList.add("hats/" + name);
                }
            }
            assetNames = thumbList.toArray(new String[thumbList.size()]);

            stickerAdapter = new StickerAdapter(assetNames, this);
            selectRecycler.setAdapter(stickerAdapter);

            setStickerListener();
        }
    }

    /**
     * Same thumbnail filtering for the crowns folder.
     */
    private void loadCrowns() {
        try {
            assetNames = getAssets().list("crowns");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (assetNames != null) {
            List<String> thumbList = new ArrayList<>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    thumbList.add("crowns/" + name);
                }
            }
            assetNames = thumbList.toArray(new String[thumbList.size()]);

            stickerAdapter = new StickerAdapter(assetNames, this);
            selectRecycler.setAdapter(stickerAdapter);

            setStickerListener();
        }
    }

    /**
     * Same thumbnail filtering for the hairs folder.
     */
    private void loadHairs() {
        try {
            assetNames = getAssets().list("hairs");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (assetNames != null) {
            List<String> thumbList = new ArrayList<>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    thumbList.add("hairs/" + name);
                }
            }
            assetNames = thumbList.toArray(new String[thumbList.size()]);

            stickerAdapter = new StickerAdapter(assetNames, this);
            selectRecycler.setAdapter(stickerAdapter);

            setStickerListener();
        }
    }
}
