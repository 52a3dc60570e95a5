/*
 * Runs the photo editor screen: the picture from MainActivity.selectedBitmap is shown in
 * originalImageView inside mainFrame. There the user layers a shape frame, an overlay image with
 * adjustable alpha, color effects, brightness, a mirror flip, stickers and text rendered to
 * bitmaps. onCreate wires every view through bindViews and bindEffectViews, and onClick routes
 * taps by view id either to effect calls or to the toggle methods. Those methods share one bottom
 * panel, detailPanel, and a set of open flags. Text and stickers are built in dialogs and added as
 * full-frame children of mainFrame, and the activity tracks one active sticker and one active text
 * overlay. Save draws mainFrame into a bitmap and writes it as a JPEG under ApiConfig.folderName;
 * only when that succeeds does it open ShareActivity and show an interstitial ad if one has
 * loaded.
 */
package com.elvatra.newphotolab.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.elvatra.newphotolab.R;
import com.elvatra.newphotolab.adapter.FontAdapter;
import com.elvatra.newphotolab.adapter.OverlayImageAdapter;
import com.elvatra.newphotolab.adapter.ShapeImageAdapter;
import com.elvatra.newphotolab.adapter.StickerAdapter;
import com.elvatra.newphotolab.touch.ImageTouchListener;
import com.elvatra.newphotolab.util.ApiConfig;
import com.elvatra.newphotolab.util.EffectFilters;
import com.elvatra.newphotolab.view.HorizontalListView;
import com.elvatra.newphotolab.view.SquareImageView;
import com.elvatra.newphotolab.view.TextOverlayView;
import com.elvatra.newphotolab.view.StickerView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Registers itself as the click listener for the toolbar buttons, the panel buttons, the effect
 * thumbnails and mainFrame, so every such tap arrives at the single onClick and is told apart
 * there by view id.
 */
public class ImageEditingActivity extends Activity implements OnClickListener {

    private int initialMode = 1;
    /**
     * Overlay picker widgets: a tap on overlayLayout toggles the overlay panel, the list sets the
     * image in overlayImageView, overlaySeekBar sets its alpha, and overlayControls is the
     * container the panel toggles show or hide.
     */
    LinearLayout overlayLayout;
    ImageView colorButton;
    ImageView overlayImageView;
    LinearLayout overlayControls;
    SeekBar overlaySeekBar;
    /**
     * Thumbnails for the effect strip. Each one shows the selected picture with one EffectFilters
     * effect, and a tap applies that same effect to originalImageView through onClick.
     */
    private ImageView originalEffectView;
    private ImageView effectView1;
    private ImageView effectView2;
    private ImageView effectView3;
    private ImageView effectView4;
    private ImageView effectView5;
    private ImageView effectView6;
    private ImageView effectView7;
    private ImageView effectView8;
    private ImageView effectView9;
    private ImageView effectView10;
    private ImageView effectView11;
    private ImageView effectView12;
    private ImageView effectView13;
    private ImageView effectView14;
    private ImageView effectView15;
    private ImageView effectView16;
    private ImageView effectView17;
    private ImageView effectView18;
    private ImageView effectView19;
    private ImageView effectView20;
    private ImageView effectView21;
    private ImageView effectView22;
    private ImageView saveButton;
    private ImageView backButton;
    private LinearLayout overviewButton;
    private LinearLayout textButton;
    private LinearLayout stickerButton;
    private LinearLayout filterButton;
    /**
     * Shape frame drawn with the photo. It starts as customshape1 and is replaced from the shape
     * list; its touch listener ends edit mode of the active sticker and text overlay.
     */
    private ImageView frameImageView;
    /**
     * The photo being edited. Brightness and flip change how this view draws (a color filter and
     * rotationY), not the pixels of MainActivity.selectedBitmap.
     */
    private ImageView originalImageView;
    private LinearLayout brightnessPanel;
    private SeekBar brightnessSeekBar;
    /**
     * Bottom panel shared by the filter, brightness, shape, overlay, text and sticker toggles.
     * They slide it in and out and switch which child list shows inside it.
     */
    private LinearLayout detailPanel;
    private LinearLayout filterListPanel;
    /**
     * Widgets of the text dialog. Each time toggleTextPanel builds a new dialog, it looks these
     * fields up again in that dialog, so they always refer to the latest one.
     */
    ImageView keyboardButton;
    private EditText textInput;
    ImageView fontStyleButton;
    LinearLayout fontListPanel;
    GridView fontGrid;
    GridView colorGrid;
    LinearLayout colorListPanel;
    ImageView doneButton;
    private LinearLayout flipButtonPanel;
    private ImageView gravityButton;
    /**
     * Set in toggleTextPanel and used again by that dialog's done button to hide the keyboard.
     */
    InputMethodManager inputMethodManager;
    private HorizontalListView shapeListView;
    /**
     * Adapter last built for either the shape list or the overlay list; each setup replaces it
     * with a new one.
     */
    private BaseAdapter listAdapter;
    private SquareImageView squareFrameView;
    /**
     * True while originalImageView shows unmirrored; the flip case in onClick switches it with
     * each tap.
     */
    private boolean isUnflipped = true;
    /**
     * Color for the next rendered text. It starts white and keeps the last palette pick across
     * dialogs, because the field outlives each dialog.
     */
    private int textColor = Color.WHITE;
    /**
     * Static results of the last captureViewBitmap call, shared by every instance of this class;
     * each call replaces both fields.
     */
    public static Bitmap capturedBitmap;
    public static Canvas captureCanvas;
    /**
     * The last cropped text bitmap; cropToContent leaves it null when the rendered text had no
     * pixel with alpha above zero.
     */
    public static Bitmap textBitmap;
    /**
     * Null until a font is picked in the grid; after that it keeps the pick for later dialogs too,
     * and the done button applies it to the rendered text.
     */
    private Typeface selectedTypeface;
    private Dialog textDialog;
    /**
     * Width and height of each color swatch. The value goes straight into layout params, so it is
     * in pixels, not dp.
     */
    private static int colorCellSize = 80;
    /**
     * Asset names for the font grid, indexed by grid position. Asset lookups match case exactly,
     * so each extension spelling here has to match its file name.
     */
    String[] fontFileNames = {"font1.ttf", "font2.ttf", "font3.ttf", "font4.ttf", "font6.ttf", "font9.ttf",
            "font11.ttf", "font12.ttf", "font14.TTF", "font16.TTF", "font20.ttf", "font22.ttf"};
    /**
     * Container drawn on save. Stickers and text overlays are added to it as children, so they end
     * up in the saved image together with the photo.
     */
    FrameLayout mainFrame;
    /**
     * State of the gravity button's cycle: from 0 the next tap sets right, from 1 it sets left,
     * and from 2 it sets center and returns to 0.
     */
    private int textGravityIndex = 0;
    /**
     * Reset to false at the start of every onClick; the shape list reads it to choose which view
     * takes the chosen shape.
     */
    private boolean useSquareFrame = false;
    // Identity color matrix; the brightness offset goes into the translate column.
    public float[] colorMatrix = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    /**
     * Open flags for the bottom panel. A toggle method opens when its flag is false and closes
     * when it is true; opening one clears only some of the other flags, as each toggle shows.
     */
    private boolean filterPanelOpen = false;
    private boolean brightnessPanelOpen = false;
    private boolean textPanelOpen = false;
    private boolean stickerPanelOpen = false;
    private boolean shapePanelOpen = false;
    private boolean overlayPanelOpen = false;

    /**
     * Absolute path of the last JPEG that saveEditedImage wrote. The field is static, so it
     * outlives this activity.
     */
    public static String savedImagePath;
    private HorizontalListView overlayImageList;
    /**
     * Used by two lists: loadShapeImages fills it with customshape drawables and loadOverlayImages
     * with imagesmall drawables. Whichever of them ran last decides what a tap on either list
     * resolves to.
     */
    private ArrayList<Integer> overlayImageIds;
    /**
     * Thumbnails shown by the shape list. After loadShapeImages, position n here pairs with
     * position n of overlayImageIds.
     */
    private ArrayList<Integer> shapeResIds;
    private StickerAdapter stickerAdapter;
    /**
     * Filled once by loadStickerIds in onCreate; the sticker grid positions index this list.
     */
    private ArrayList<Integer> stickerResIds = new ArrayList<>();
    /**
     * The text overlay in edit mode, held by this activity instance alone.
     */
    public TextOverlayView activeOverlay;
    public static String savedImageUri;
    /**
     * Stickers in the order they were added. onTop moves one to the end, and delete removes it
     * from both this list and mainFrame.
     */
    private ArrayList<View> stickerViews;
    /**
     * Sticker in edit mode; null until the first sticker is added, and not cleared when that
     * sticker is deleted.
     */
    private StickerView activeSticker;
    private ArrayList<View> textOverlays;
    private int whiteColor;
    /**
     * Recreated and loaded again on every onResume; showInterstitialAd displays it only once
     * loading has finished.
     */
    private InterstitialAd interstitialAd;

    /**
     * The order matters: setContentView must run before bindViews looks up views, and both lists
     * must exist before any sticker or text is added. loadStickerIds can come last because the
     * sticker dialog reads the ids only on a later tap.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        whiteColor = getResources().getColor(R.color.white);
        setContentView(R.layout.activity_image_editing);
        stickerViews = new ArrayList<>();
        textOverlays = new ArrayList<>();
        bindViews();
        initImageFolder();
        loadStickerIds();
    }
    /**
     * Builds and loads a fresh ad on each resume, including on return from ShareActivity, so a
     * later save can show a newly loaded one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadInterstitialAd();
    }

    /**
     * Converts a hue in degrees, with saturation and value in 0..1, to an opaque ARGB int. For
     * example (0, 1, 1) gives pure red, 0xFFFF0000, and (0, 0, 1) gives white.
     */
    public static int hsvColor(float hue, float saturation, float value) {
        return Color.HSVToColor(255, new float[]{hue, saturation, value});
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap. A view never measured (height 0) is measured with
     * the WRAP_CONTENT constant as both specs and laid out at 0,0 at that size; a measured view
     * keeps its size and position. Bitmap.createBitmap throws if the width or height is 0.
     */
    public static Bitmap captureViewBitmap(View view) {
        if (view.getMeasuredHeight() <= 0) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            capturedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            captureCanvas = new Canvas(capturedBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(captureCanvas);
        } else {
            capturedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            captureCanvas = new Canvas(capturedBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(captureCanvas);
        }
        return capturedBitmap;
    }

    /**
     * Wraps one drawable in a StickerView, wires its callbacks, adds it over the whole frame and
     * makes it the active sticker. setActiveSticker runs before any callback can fire, so
     * activeSticker is non-null inside onEdit.
     */
    private void addStickerFromResource(int resId) {
        final StickerView sticker = new StickerView(this);
        sticker.setImageResource(resId);
        sticker.setOperationListener(new StickerView.StickerListener() {
            @Override
            public void onDeleteClick() {
                // Removes the sticker from both the list and the frame; activeSticker is left
                // unchanged here.
                stickerViews.remove(sticker);
                mainFrame.removeView(sticker);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Moves the sticker to the end of stickerViews. Only this list is reordered; the
                // child order in mainFrame stays as it is. Example: list A, B, C with onTop(A)
                // becomes B, C, A, and onTop(C) changes nothing.
                int index = stickerViews.indexOf(stickerView);
                if (index != stickerViews.size() - 1) {
                    StickerView moved = (StickerView) stickerViews.remove(index);
                    stickerViews.add(stickerViews.size(), moved);
                }
            }
        });
        // Each sticker view spans the whole frame.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A FrameLayout draws later children above earlier ones, so each new sticker starts on top
        // of everything already in the frame.
        mainFrame.addView(sticker, layoutParams);
        stickerViews.add(sticker);
        setActiveSticker(sticker);
    }

    /**
     * Writes the same offset, progress minus 255, into the translate slot of the red, green and
     * blue rows and leaves alpha alone. The seek listener passes progress plus 100, so progress
     * 155 gives offset 0 (no change), progress 0 gives -155 (darker) and progress 200 gives +45.
     * colorMatrix keeps the last offset.
     */
    private void applyBrightness(ImageView src, int progress) {
        colorMatrix[4] = progress - 255;
        colorMatrix[9] = progress - 255;
        colorMatrix[14] = progress - 255;
        src.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * Ends edit mode on the previous overlay, if there is one, before switching, so at most these
     * two calls touch edit state. The argument must be non-null.
     */
    private void setActiveOverlay(TextOverlayView overlay) {
        if (activeOverlay != null) {
            activeOverlay.setInEdit(false);
        }
        activeOverlay = overlay;
        activeOverlay.setInEdit(true);
    }

    /**
     * Same switch as setActiveOverlay, for stickers; the argument must be non-null.
     */
    private void setActiveSticker(StickerView sticker) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = sticker;
        activeSticker.setInEdit(true);
    }

    /**
     * Returns whether the JPEG was written. Only then do the saved path fields name the new file.
     */
    private boolean saveEditedImage(Bitmap bitmap) {
        Log.v("TAG", "saveEditedImage is called");
        // The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
        // throws and the catch below reports it.
        File extDir = Environment.getExternalStorageDirectory();
        File imageDir = new File(extDir.getAbsolutePath() + "/" + ApiConfig.folderName);
        imageDir.mkdirs();
        // The pattern yyyyMMdd_HHmmss names the file to the second. Two saves within the same
        // second get the same name, and FileOutputStream then truncates and replaces the earlier
        // file.
        String filename = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
        File newFile = new File(imageDir, filename);
        // Built only for the log line below; the stored fields hold the plain path.
        String uri = "file://" + extDir.getAbsolutePath() + "/" + ApiConfig.folderName + "/" + filename;
        Log.d("cache uri=", uri);
        try (OutputStream fout = new FileOutputStream(newFile)) {
            // JPEG keeps no alpha channel, so transparent areas of the capture do not stay
            // transparent. compress answers false when a write fails, such as on a full disk.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)) {
                throw new IOException("JPEG not written: " + newFile);
            }
            fout.flush();
            fout.close();
            // The path fields are set only once the file is written.
            savedImagePath = extDir.getAbsolutePath() + "/" + ApiConfig.folderName + "/" + filename;
            savedImageUri = savedImagePath;
            // The media scanner broadcast asks the system to index the new file, so gallery apps
            // can list it.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(newFile)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Builds 125 opaque colors in four bands: 19 full hues from 0 to 360 in steps of 20 (red at
     * both ends), 57 lighter tints in triples of saturation 0.25, 0.5 and 0.75 per hue, 38 darker
     * shades in pairs of value 0.5 and 0.75 per hue, and 11 grays. The color grid shows them in
     * this order.
     */
    public static ArrayList<Integer> buildColorPalette() {
        int i;
        ArrayList<Integer> colorList = new ArrayList<>();
        for (i = 0; i <= 360; i += 20) {
            colorList.add(hsvColor(i, 1.0f, 1.0f));
        }
        for (i = 0; i <= 360; i += 20) {
            colorList.add(hsvColor(i, 0.25f, 1.0f));
            colorList.add(hsvColor(i, 0.5f, 1.0f));
            colorList.add(hsvColor(i, 0.75f, 1.0f));
        }
        for (i = 0; i <= 360; i += 20) {
            colorList.add(hsvColor(i, 1.0f, 0.5f));
            colorList.add(hsvColor(i, 1.0f, 0.75f));
        }
        // Eleven grays from black to white: i / 10 is passed as the value argument with
        // saturation 0. Counting in int keeps float rounding from dropping the last step, white.
        for (i = 0; i <= 10; i++) {
            colorList.add(hsvColor(0.0f, 0.0f, i / 10.0f));
        }
        return colorList;
    }

    /**
     * Hands the save folder name to ApiConfig.createFolder at startup. saveEditedImage runs mkdirs
     * on the same folder again before each write, so a save does not depend on this call.
     */
    private void initImageFolder() {
        ApiConfig.createFolder(ApiConfig.folderName);
    }

    /**
     * Looks up and wires every view of the main layout. The selected bitmap goes into
     * originalImageView here, so MainActivity.selectedBitmap has to be set before this activity is
     * created. The end of the method sets up the shape list, opens the shape panel and fills the
     * effect strip.
     */
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        detailPanel = (LinearLayout) findViewById(R.id.ll_detail);
        filterListPanel = (LinearLayout) findViewById(R.id.ll_effect_list);
        // The effect strip starts hidden; the filter toggle shows it.
        filterListPanel.setVisibility(View.GONE);
        overviewButton = (LinearLayout) findViewById(R.id.ll_overview);
        overviewButton.setOnClickListener(this);
        textButton = (LinearLayout) findViewById(R.id.ll_text);
        textButton.setOnClickListener(this);
        brightnessSeekBar = (SeekBar) findViewById(R.id.seek_brightness);
        overlayImageList = (HorizontalListView) findViewById(R.id.hl_Frm1);
        overlayLayout = (LinearLayout) findViewById(R.id.ll_overlay);
        overlayImageView = (ImageView) findViewById(R.id.Imag_overlay);
        overlayControls = (LinearLayout) findViewById(R.id.linear);
        overlaySeekBar = (SeekBar) findViewById(R.id.over_seek);
        // This view has its own listener, so its taps do not pass through onClick and do not reset
        // useSquareFrame.
        overlayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOverlayPanel();
            }
        });
        // The position indexes overlayImageIds, which loadOverlayImages refills each time the
        // overlay panel opens; the chosen drawable goes into overlayImageView.
        overlayImageList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                overlayImageView.setImageResource(overlayImageIds.get(position));
            }
        });
        brightnessSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adds 100 before applyBrightness subtracts 255; see the worked values there. The
                // seek bar is made visible again on every change.
                applyBrightness(originalImageView, progress + 100);
                brightnessSeekBar.setVisibility(View.VISIBLE);
            }
        });
        mainFrame = (FrameLayout) findViewById(R.id.frm_Main);
        mainFrame.setOnClickListener(this);
        filterButton = (LinearLayout) findViewById(R.id.ll_filter);
        filterButton.setOnClickListener(this);
        stickerButton = (LinearLayout) findViewById(R.id.ll_sticker);
        stickerButton.setOnClickListener(this);
        brightnessPanel = (LinearLayout) findViewById(R.id.ll_brightness);
        brightnessPanel.setOnClickListener(this);
        flipButtonPanel = (LinearLayout) findViewById(R.id.ll_Flip);
        flipButtonPanel.setOnClickListener(this);
        shapeListView = (HorizontalListView) findViewById(R.id.hl_Frm);
        originalImageView = (ImageView) findViewById(R.id.org_Img);
        originalImageView.setImageBitmap(MainActivity.selectedBitmap);
        originalImageView.setOnTouchListener(new ImageTouchListener());
        frameImageView = (ImageView) findViewById(R.id.Img_Frm);
        // Touching the frame image ends edit mode on the active sticker and text overlay. Both
        // paths return false and leave the event unconsumed, so it still goes on to the view's own
        // handling.
        frameImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                if (activeOverlay != null) {
                    activeOverlay.setInEdit(false);
                    return false;
                }
                return false;
            }
        });
        // The frame starts as the first shape, the same drawable as position 0 of the shape list.
        frameImageView.setImageResource(R.drawable.customshape1);
        // Picks from overlayImageIds at the tapped position, not from the shapeResIds thumbnails.
        // After loadShapeImages both lists hold 50 entries in matching order, so tapping
        // imageshape n sets customshape n on the frame.
        shapeListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (useSquareFrame) {
                    squareFrameView.setImageResource(overlayImageIds.get(position));
                } else {
                    frameImageView.setImageResource(overlayImageIds.get(position));
                }
            }
        });
        overlaySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to alpha: 255 gives 1.0 (opaque), 0 gives fully transparent, and
                // 128 gives about 0.5.
                overlayImageView.setAlpha(progress / 255.0f);
            }
        });
        // With shapePanelOpen still false, toggleShapePanel takes its open branch, so the editor
        // starts with the shape list shown; that branch calls setupShapeList again and builds a
        // second adapter.
        setupShapeList();
        toggleShapePanel();
        bindEffectViews();
    }

    /**
     * Builds a com.facebook.ads interstitial with the placement id from resources and starts
     * loading it. The listener only logs on error, and nothing here waits for the load.
     */
    private void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("dddddd","dddddd");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        this.interstitialAd.loadAd();
    }

    /**
     * Does nothing when no ad has finished loading, for example after a load error or when the
     * save comes before loading completes.
     */
    private void showInterstitialAd() {
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.show();
        }
    }

    /**
     * loadShapeImages must run first, because it fills shapeResIds for this adapter and resets
     * overlayImageIds to the matching shapes.
     */
    private void setupShapeList() {
        loadShapeImages();
        listAdapter = new ShapeImageAdapter(this, shapeResIds);
        shapeListView.setAdapter(listAdapter);
    }

    /**
     * Replaces overlayImageIds with a new list of 29 overlay drawables in list order; overlay list
     * positions index it from then on.
     */
    private void loadOverlayImages() {
        overlayImageIds = new ArrayList<>();
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall1));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall2));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall3));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall4));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall5));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall6));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall7));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall8));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall9));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall10));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall11));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall12));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall13));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall14));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall15));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall16));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall17));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall18));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall19));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall20));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall21));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall22));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall23));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall24));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall25));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall26));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall28));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall29));
        overlayImageIds.add(Integer.valueOf(R.drawable.imagesmall30));
    }

    /**
     * Fills two parallel lists of 50 entries: overlayImageIds with the shapes put on the frame,
     * and shapeResIds with the thumbnails the list shows. Both are new lists on every call.
     */
    private void loadShapeImages() {
        overlayImageIds = new ArrayList<>();
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape1));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape2));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape3));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape4));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape5));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape6));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape7));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape8));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape9));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape10));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape11));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape12));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape13));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape14));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape15));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape16));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape17));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape18));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape19));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape20));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape21));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape22));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape23));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape24));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape25));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape26));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape27));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape28));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape29));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape30));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape31));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape32));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape33));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape34));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape35));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape36));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape37));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape38));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape39));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape40));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape41));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape42));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape43));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape44));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape45));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape46));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape47));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape48));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape49));
        overlayImageIds.add(Integer.valueOf(R.drawable.customshape50));


        // A new list each call, so the earlier adapter's list is left as it was.
        shapeResIds = new ArrayList<>();
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape1));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape2));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape3));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape4));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape5));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape6));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape7));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape8));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape9));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape10));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape11));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape12));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape13));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape14));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape15));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape16));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape17));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape18));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape19));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape20));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape21));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape22));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape23));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape24));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape25));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape26));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape27));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape28));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape29));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape30));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape31));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape32));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape33));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape34));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape35));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape36));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape37));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape38));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape39));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape40));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape41));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape42));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape43));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape44));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape45));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape46));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape47));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape48));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape49));
        shapeResIds.add(Integer.valueOf(R.drawable.imageshape50));
    }

    /**
     * Draws mainFrame and all its children into a new bitmap at the frame's current size. It runs
     * as the argument to saveEditedImage, before that method's try, so a frame with zero width or
     * height makes createBitmap throw here, outside that catch.
     */
    private Bitmap captureMainFrame() {
        mainFrame.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(mainFrame.getWidth(), mainFrame.getHeight(), Bitmap.Config.ARGB_8888);
        mainFrame.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Starts ShareActivity with request code 3, then asks the interstitial to show right away if
     * one has loaded.
     */
    private void openShareScreen() {
        startActivityForResult(new Intent(getApplicationContext(), ShareActivity.class), 3);
        showInterstitialAd();
    }

    /**
     * Each of the 23 thumbnails gets the full selected bitmap, this activity as click listener,
     * and then its own effect. The onClick cases apply the same EffectFilters method to
     * originalImageView, so thumbnail n previews what tapping it does.
     */
    private void bindEffectViews() {
        originalEffectView = (ImageView) findViewById(R.id.ef_original);
        originalEffectView.setImageBitmap(MainActivity.selectedBitmap);
        originalEffectView.setOnClickListener(this);
        effectView1 = (ImageView) findViewById(R.id.ef1);
        effectView1.setImageBitmap(MainActivity.selectedBitmap);
        effectView1.setOnClickListener(this);
        effectView2 = (ImageView) findViewById(R.id.ef2);
        effectView2.setImageBitmap(MainActivity.selectedBitmap);
        effectView2.setOnClickListener(this);
        effectView3 = (ImageView) findViewById(R.id.ef3);
        effectView3.setImageBitmap(MainActivity.selectedBitmap);
        effectView3.setOnClickListener(this);
        effectView4 = (ImageView) findViewById(R.id.ef4);
        effectView4.setImageBitmap(MainActivity.selectedBitmap);
        effectView4.setOnClickListener(this);
        effectView5 = (ImageView) findViewById(R.id.ef5);
        effectView5.setImageBitmap(MainActivity.selectedBitmap);
        effectView5.setOnClickListener(this);
        effectView6 = (ImageView) findViewById(R.id.ef6);
        effectView6.setImageBitmap(MainActivity.selectedBitmap);
        effectView6.setOnClickListener(this);
        effectView7 = (ImageView) findViewById(R.id.ef7);
        effectView7.setImageBitmap(MainActivity.selectedBitmap);
        effectView7.setOnClickListener(this);
        effectView8 = (ImageView) findViewById(R.id.ef8);
        effectView8.setImageBitmap(MainActivity.selectedBitmap);
        effectView8.setOnClickListener(this);
        effectView9 = (ImageView) findViewById(R.id.ef9);
        effectView9.setImageBitmap(MainActivity.selectedBitmap);
        effectView9.setOnClickListener(this);
        effectView10 = (ImageView) findViewById(R.id.ef10);
        effectView10.setImageBitmap(MainActivity.selectedBitmap);
        effectView10.setOnClickListener(this);
        effectView11 = (ImageView) findViewById(R.id.ef11);
        effectView11.setImageBitmap(MainActivity.selectedBitmap);
        effectView11.setOnClickListener(this);
        effectView12 = (ImageView) findViewById(R.id.ef12);
        effectView12.setImageBitmap(MainActivity.selectedBitmap);
        effectView12.setOnClickListener(this);
        effectView13 = (ImageView) findViewById(R.id.ef13);
        effectView13.setImageBitmap(MainActivity.selectedBitmap);
        effectView13.setOnClickListener(this);
        effectView14 = (ImageView) findViewById(R.id.ef14);
        effectView14.setImageBitmap(MainActivity.selectedBitmap);
        effectView14.setOnClickListener(this);
        effectView15 = (ImageView) findViewById(R.id.ef15);
        effectView15.setImageBitmap(MainActivity.selectedBitmap);
        effectView15.setOnClickListener(this);
        effectView16 = (ImageView) findViewById(R.id.ef16);
        effectView16.setImageBitmap(MainActivity.selectedBitmap);
        effectView16.setOnClickListener(this);
        effectView17 = (ImageView) findViewById(R.id.ef17);
        effectView17.setImageBitmap(MainActivity.selectedBitmap);
        effectView17.setOnClickListener(this);
        effectView18 = (ImageView) findViewById(R.id.ef18);
        effectView18.setImageBitmap(MainActivity.selectedBitmap);
        effectView18.setOnClickListener(this);
        effectView19 = (ImageView) findViewById(R.id.ef19);
        effectView19.setImageBitmap(MainActivity.selectedBitmap);
        effectView19.setOnClickListener(this);
        effectView20 = (ImageView) findViewById(R.id.ef20);
        effectView20.setImageBitmap(MainActivity.selectedBitmap);
        effectView20.setOnClickListener(this);
        effectView21 = (ImageView) findViewById(R.id.ef21);
        effectView21.setImageBitmap(MainActivity.selectedBitmap);
        effectView21.setOnClickListener(this);
        effectView22 = (ImageView) findViewById(R.id.ef22);
        effectView22.setImageBitmap(MainActivity.selectedBitmap);
        effectView22.setOnClickListener(this);
        // The effects are applied only after every view has its bitmap; the order of these calls
        // matches the ids in onClick.
        EffectFilters.applyOriginal(originalEffectView);
        EffectFilters.applyEffect1(effectView1);
        EffectFilters.applyEffect2(effectView2);
        EffectFilters.applyEffect3(effectView3);
        EffectFilters.applyEffect4(effectView4);
        EffectFilters.applyEffect5(effectView5);
        EffectFilters.applyEffect6(effectView6);
        EffectFilters.applyEffect7(effectView7);
        EffectFilters.applyEffect8(effectView8);
        EffectFilters.applyEffect9(effectView9);
        EffectFilters.applyEffect10(effectView10);
        EffectFilters.applyEffect11(effectView11);
        EffectFilters.applyEffect12(effectView12);
        EffectFilters.applyEffect13(effectView13);
        EffectFilters.applyEffect14(effectView14);
        EffectFilters.applyEffect15(effectView15);
        EffectFilters.applyEffect16(effectView16);
        EffectFilters.applyEffect17(effectView17);
        EffectFilters.applyEffect18(effectView18);
        EffectFilters.applyEffect19(effectView19);
        EffectFilters.applyEffect20(effectView20);
        EffectFilters.applyEffect21(effectView21);
        EffectFilters.applyEffect22(effectView22);
    }

    /**
     * Appends 30 sticker drawables in list order, and the sticker grid positions index this list.
     * It appends and does not replace, so a second call would list each sticker twice.
     */
    private void loadStickerIds() {
        stickerResIds.add(Integer.valueOf(R.drawable.s1));
        stickerResIds.add(Integer.valueOf(R.drawable.s2));
        stickerResIds.add(Integer.valueOf(R.drawable.s3));
        stickerResIds.add(Integer.valueOf(R.drawable.s4));
        stickerResIds.add(Integer.valueOf(R.drawable.s5));
        stickerResIds.add(Integer.valueOf(R.drawable.s6));
        stickerResIds.add(Integer.valueOf(R.drawable.s7));
        stickerResIds.add(Integer.valueOf(R.drawable.s8));
        stickerResIds.add(Integer.valueOf(R.drawable.s9));
        stickerResIds.add(Integer.valueOf(R.drawable.s10));
        stickerResIds.add(Integer.valueOf(R.drawable.s11));
        stickerResIds.add(Integer.valueOf(R.drawable.s12));
        stickerResIds.add(Integer.valueOf(R.drawable.s13));
        stickerResIds.add(Integer.valueOf(R.drawable.s14));
        stickerResIds.add(Integer.valueOf(R.drawable.s15));
        stickerResIds.add(Integer.valueOf(R.drawable.s16));
        stickerResIds.add(Integer.valueOf(R.drawable.s17));
        stickerResIds.add(Integer.valueOf(R.drawable.s19));
        stickerResIds.add(Integer.valueOf(R.drawable.s20));
        stickerResIds.add(Integer.valueOf(R.drawable.s21));
        stickerResIds.add(Integer.valueOf(R.drawable.s22));
        stickerResIds.add(Integer.valueOf(R.drawable.s23));
        stickerResIds.add(Integer.valueOf(R.drawable.s24));
        stickerResIds.add(Integer.valueOf(R.drawable.s25));
        stickerResIds.add(Integer.valueOf(R.drawable.s26));
        stickerResIds.add(Integer.valueOf(R.drawable.s27));
        stickerResIds.add(Integer.valueOf(R.drawable.s29));
        stickerResIds.add(Integer.valueOf(R.drawable.s31));
        stickerResIds.add(Integer.valueOf(R.drawable.s32));
        stickerResIds.add(Integer.valueOf(R.drawable.s33));
    }

    // Crops the bitmap to the bounds of its non-transparent pixels; null if all are transparent.
    Bitmap cropToContent(Bitmap bitmap) {
        // top and left start beyond the far edges and bottom and right at -1, so the first visible
        // pixel sets all four, and a fully transparent bitmap leaves right below left.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int top = h;
        int bottom = -1;
        int left = w;
        int right = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Alpha is the top byte of the ARGB int. Any alpha above 0 counts as content, even
                // a nearly invisible pixel. getPixel runs once per pixel, so the scan makes width
                // times height calls.
                if (((bitmap.getPixel(x, y) >> 24) & 255) > 0) {
                    if (x < left) {
                        left = x;
                    }
                    if (x > right) {
                        right = x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    if (y > bottom) {
                        bottom = y;
                    }
                }
            }
        }
        if (right < left || bottom < top) {
            return null;
        }
        // Example: a 100x40 bitmap whose visible pixels lie in columns 10 to 89 and rows 5 to 34
        // gives left 10, top 5, width 80 and height 30.
        return Bitmap.createBitmap(bitmap, left, top, (right - left) + 1, (bottom - top) + 1);
    }

    /**
     * TranslateAnimation values are offsets from the panel's laid-out position: here from the
     * overview button's getY()+70 to its getY(), over 300 ms. setFillAfter keeps the end offset,
     * and every close animation starts from that same getY() offset, so a close continues from
     * where an open stopped.
     */
    void slideInBottomBar() {
        detailPanel.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(0.0f, 0.0f,
                overviewButton.getY() + 70, overviewButton.getY());
        animate.setDuration(300);
        animate.setFillAfter(true);
        detailPanel.startAnimation(animate);
    }

    /**
     * Opening shows the effect strip, hides the other child lists, slides the panel in and clears
     * the brightness and shape flags so their next tap opens. Closing slides the panel down by its
     * own height and hides the child lists when the animation ends; detailPanel itself stays
     * VISIBLE and is moved off by the kept offset.
     */
    void toggleFilterPanel() {
        if (!filterPanelOpen) {
            filterPanelOpen = true;
            brightnessPanelOpen = false;
            shapePanelOpen = false;
            filterListPanel.setVisibility(View.VISIBLE);
            shapeListView.setVisibility(View.GONE);
            brightnessSeekBar.setVisibility(View.GONE);
            overlayControls.setVisibility(View.GONE);
            slideInBottomBar();
            return;
        }
        filterPanelOpen = false;
        detailPanel.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(0.0f, 0.0f, overviewButton.getY(), overviewButton.getY() + detailPanel.getHeight());
        animate.setDuration(300);
        animate.setFillAfter(true);
        detailPanel.startAnimation(animate);
        // The listener is set right after startAnimation. The animation only starts on the next
        // drawn frame, so the listener still gets onAnimationEnd.
        animate.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                filterListPanel.setVisibility(View.GONE);
                brightnessSeekBar.setVisibility(View.GONE);
                shapeListView.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Follows the filter toggle's open and close pattern but shows the brightness seek bar;
     * opening clears the filter and shape flags.
     */
    void toggleBrightnessPanel() {
        if (!brightnessPanelOpen) {
            brightnessPanelOpen = true;
            filterPanelOpen = false;
            shapePanelOpen = false;
            shapeListView.setVisibility(View.GONE);
            filterListPanel.setVisibility(View.GONE);
            brightnessSeekBar.setVisibility(View.VISIBLE);
            overlayControls.setVisibility(View.GONE);
            slideInBottomBar();
            return;
        }
        brightnessPanelOpen = false;
        detailPanel.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(0.0f, 0.0f, overviewButton.getY(), overviewButton.getY() + detailPanel.getHeight());
        animate.setDuration(300);
        animate.setFillAfter(true);
        detailPanel.startAnimation(animate);
        animate.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                filterListPanel.setVisibility(View.GONE);
                brightnessSeekBar.setVisibility(View.GONE);
                shapeListView.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Opening rebuilds the shape list through setupShapeList, which also resets overlayImageIds to
     * the shapes, so after the overlay panel has been used a shape tap resolves to a frame again.
     * Closing also hides overlayControls.
     */
    void toggleShapePanel() {
        if (!shapePanelOpen) {
            shapePanelOpen = true;
            filterPanelOpen = false;
            brightnessPanelOpen = false;
            setupShapeList();
            shapeListView.setVisibility(View.VISIBLE);
            brightnessSeekBar.setVisibility(View.GONE);
            filterListPanel.setVisibility(View.GONE);
            overlayControls.setVisibility(View.GONE);
            slideInBottomBar();
            return;
        }
        shapePanelOpen = false;
        detailPanel.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(0.0f, 0.0f, overviewButton.getY(), overviewButton.getY() + detailPanel.getHeight());
        animate.setDuration(300);
        animate.setFillAfter(true);
        detailPanel.startAnimation(animate);
        animate.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                filterListPanel.setVisibility(View.GONE);
                brightnessSeekBar.setVisibility(View.GONE);
                shapeListView.setVisibility(View.GONE);
                overlayControls.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Opening rebuilds overlayImageIds with overlay drawables, shows the overlay list, its alpha
     * seek bar and the controls, and clears the filter, brightness and shape flags. Of the overlay
     * parts, closing hides only overlayImageList; overlaySeekBar and overlayControls stay as they
     * were.
     */
    void toggleOverlayPanel() {
        if (!overlayPanelOpen) {
            overlayPanelOpen = true;
            filterPanelOpen = false;
            brightnessPanelOpen = false;
            shapePanelOpen = false;
            loadOverlayImages();
            listAdapter = new OverlayImageAdapter(this, overlayImageIds);
            overlayImageList.setAdapter(listAdapter);
            overlayImageList.setVisibility(View.VISIBLE);
            overlaySeekBar.setVisibility(View.VISIBLE);
            overlayControls.setVisibility(View.VISIBLE);
            shapeListView.setVisibility(View.GONE);
            filterListPanel.setVisibility(View.GONE);
            slideInBottomBar();
            return;
        }
        overlayPanelOpen = false;
        detailPanel.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(0.0f, 0.0f, overviewButton.getY(), overviewButton.getY() + detailPanel.getHeight());
        animate.setDuration(300);
        animate.setFillAfter(true);
        detailPanel.startAnimation(animate);
        animate.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                filterListPanel.setVisibility(View.GONE);
                brightnessSeekBar.setVisibility(View.GONE);
                shapeListView.setVisibility(View.GONE);
                overlayImageList.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Toggles the panel like the other toggles, then builds and shows a full-screen text dialog
     * whose done button turns the typed text into a TextOverlayView in mainFrame.
     */
    protected void toggleTextPanel() {
        if (textPanelOpen) {
            textPanelOpen = false;
            TranslateAnimation animate = new TranslateAnimation(0.0f, 0.0f, overviewButton.getY(), overviewButton.getY() + detailPanel.getHeight());
            animate.setDuration(300);
            animate.setFillAfter(true);
            detailPanel.startAnimation(animate);
            animate.setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    filterListPanel.setVisibility(View.GONE);
                    brightnessSeekBar.setVisibility(View.GONE);
                    shapeListView.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            textPanelOpen = true;
            filterPanelOpen = false;
            shapePanelOpen = false;
            shapeListView.setVisibility(View.GONE);
            filterListPanel.setVisibility(View.GONE);
            brightnessSeekBar.setVisibility(View.GONE);
            slideInBottomBar();
        }
        // This runs after the toggle in both branches, so every tap of the text button opens a new
        // dialog, whether the panel was opening or closing.
        textDialog = new Dialog(this);
        // The feature has to be requested before setContentView.
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.setContentView(R.layout.activity_text);
        // The window is transparent, so only the layout's own background shows.
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forced, so the keyboard opens together with the dialog.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        final TextView textPreview = new TextView(this);
        textInput = (EditText) textDialog.findViewById(R.id.edittext);
        // Focus goes to the text field, so typing reaches it while the keyboard is forced open.
        textInput.requestFocus();
        fontListPanel = (LinearLayout) textDialog.findViewById(R.id.lyfontlist);
        fontListPanel.setVisibility(View.GONE);
        fontGrid = (GridView) textDialog.findViewById(R.id.gvfontlist);
        fontGrid.setAdapter(new FontAdapter(this, fontFileNames));
        fontGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Loads the font file from assets on every tap. The pick is kept in
                // selectedTypeface, which the done button applies to the text that is rendered.
                selectedTypeface = Typeface.createFromAsset(getAssets(), fontFileNames[position]);
                textInput.setTypeface(selectedTypeface);
                textPreview.setTypeface(selectedTypeface);
            }
        });
        colorListPanel = (LinearLayout) textDialog.findViewById(R.id.lycolorlist);
        colorListPanel.setVisibility(View.GONE);
        colorGrid = (GridView) textDialog.findViewById(R.id.gvcolorlist);
        final ArrayList<Integer> colors = buildColorPalette();
        // Uses the stock one-line list item as a swatch: its text is blanked, its background is
        // set to the color at that position, and it is sized colorCellSize square.
        ArrayAdapter arrayAdapter = new ArrayAdapter<Integer>(getApplicationContext(), android.R.layout.simple_list_item_1, colors) {
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setBackgroundColor(colors.get(position));
                view.setText("");
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
                params.width = colorCellSize;
                params.height = colorCellSize;
                view.setLayoutParams(params);
                view.requestLayout();
                return view;
            }
        };
        colorGrid.setAdapter(arrayAdapter);
        colorGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the Integer color back from the adapter; textColor keeps it for the done
                // step and for later dialogs.
                int selectedColor = (Integer) adapterView.getItemAtPosition(position);
                textColor = selectedColor;
                textInput.setTextColor(selectedColor);
                textPreview.setTextColor(selectedColor);
            }
        });
        keyboardButton = (ImageView) textDialog.findViewById(R.id.iv_keyboard);
        // Shows the keyboard for the text field and hides both grids, so the keyboard and a grid
        // are not open at once.
        keyboardButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(textInput, InputMethodManager.SHOW_FORCED);
                fontListPanel.setVisibility(View.GONE);
                colorListPanel.setVisibility(View.GONE);
            }
        });
        fontStyleButton = (ImageView) textDialog.findViewById(R.id.iv_fontstyle);
        // Shows the font grid and hides the color grid and the keyboard, so only one picker is
        // visible at a time.
        fontStyleButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                fontListPanel.setVisibility(View.VISIBLE);
                colorListPanel.setVisibility(View.GONE);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
        });
        colorButton = (ImageView) textDialog.findViewById(R.id.iv_color);
        // The color button swaps the grids the other way and hides the keyboard the same way.
        colorButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                colorListPanel.setVisibility(View.VISIBLE);
                fontListPanel.setVisibility(View.GONE);
            }
        });
        gravityButton = (ImageView) textDialog.findViewById(R.id.iv_gravity);
        gravityButton.setOnClickListener(new OnClickListener() {
            // Cycles through right, left and center. textGravityIndex outlives the dialog, so the
            // first tap in a new dialog continues the cycle from where the last dialog stopped.
            public void onClick(View view) {
                if (textGravityIndex == 0) {
                    textGravityIndex = 1;
                    gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.alignright));
                    textInput.setGravity(Gravity.RIGHT);
                    textPreview.setGravity(Gravity.RIGHT);
                } else if (textGravityIndex == 1) {
                    gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.alignleft));
                    textInput.setGravity(Gravity.LEFT);
                    textPreview.setGravity(Gravity.LEFT);
                    textGravityIndex = 2;
                } else if (textGravityIndex == 2) {
                    textGravityIndex = 0;
                    gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.aligncenter));
                    textInput.setGravity(Gravity.CENTER);
                    textPreview.setGravity(Gravity.CENTER);
                }
            }
        });
        doneButton = (ImageView) textDialog.findViewById(R.id.iv_done);
        // The dialog's own TextView that gets rendered to a bitmap; enabling its drawing cache
        // lets buildDrawingCache keep a bitmap of it below.
        final TextView previewText = (TextView) textDialog.findViewById(R.id.txtEnteredText);
        previewText.setDrawingCacheEnabled(true);
        doneButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                String text = textInput.getText().toString();
                // Only an empty string is rejected: it shows a toast, keeps the dialog open and
                // adds nothing.
                if (text.isEmpty()) {
                    Toast toast = Toast.makeText(ImageEditingActivity.this, "text empty", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                previewText.setText(text);
                previewText.setTypeface(selectedTypeface);
                previewText.setTextColor(textColor);
                // The rendered bitmap is centered whatever gravity was chosen in the dialog.
                previewText.setGravity(Gravity.CENTER);
                // The cached bitmap is wrapped in a new ImageView that has never been measured, so
                // captureViewBitmap takes its measure branch and sizes the capture from that view.
                ImageView imageView = new ImageView(ImageEditingActivity.this);
                previewText.buildDrawingCache();
                imageView.setImageBitmap(previewText.getDrawingCache());
                textBitmap = captureViewBitmap(imageView);
                // Trims the transparent margin, so the overlay's bitmap holds just the text; it is
                // null when nothing visible was drawn.
                textBitmap = cropToContent(textBitmap);
                // The cache is dropped only after captureViewBitmap has drawn it into a new
                // bitmap, so the overlay uses its own copy.
                previewText.setDrawingCacheEnabled(false);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                // The overlay fills the frame and is centered; it joins textOverlays and becomes
                // the active overlay, and setActiveOverlay ends edit mode on the previous one.
                final TextOverlayView textOverlay = new TextOverlayView(ImageEditingActivity.this);
                textOverlay.setBitmap(textBitmap);
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                mainFrame.addView(textOverlay, params);
                textOverlays.add(textOverlay);
                textOverlay.setInEdit(true);
                setActiveOverlay(textOverlay);
                textOverlay.setOperationListener(new TextOverlayView.TextOverlayListener() {
                    @Override
                    public void onDeleteClick() {
                        // Removes the overlay from both the list and the frame; activeOverlay is
                        // left unchanged here.
                        textOverlays.remove(textOverlay);
                        mainFrame.removeView(textOverlay);
                    }

                    @Override
                    public void onEdit(TextOverlayView overlay) {
                        // activeOverlay is non-null here, because setActiveOverlay ran when this
                        // overlay was added, before any callback could fire.
                        activeOverlay.setInEdit(false);
                        activeOverlay = overlay;
                        activeOverlay.setInEdit(true);
                    }

                    @Override
                    public void onTop(TextOverlayView overlay) {
                        // Reorders only textOverlays, the same way the sticker onTop does; the
                        // child order in mainFrame stays as it is.
                        int i = textOverlays.indexOf(overlay);
                        if (i != textOverlays.size() - 1) {
                            TextOverlayView view = (TextOverlayView) textOverlays.remove(i);
                            textOverlays.add(textOverlays.size(), view);
                        }
                    }
                });
                // The dialog closes only after the overlay is added; the empty-text path returns
                // earlier and keeps it open.
                textDialog.dismiss();
            }
        });
        textDialog.show();
        // The window size is set after show, by copying the current attributes and changing only
        // width and height to fill the screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = textDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Toggles the panel like toggleTextPanel, then in either branch opens a sticker dialog. A grid
     * tap adds that sticker and closes the dialog; the back icon or a touch outside closes it
     * without adding one.
     */
    public void toggleStickerPanel() {
        if (stickerPanelOpen) {
            stickerPanelOpen = false;
            TranslateAnimation animate = new TranslateAnimation(0.0f, 0.0f,
                    overviewButton.getY(), detailPanel.getHeight() + overviewButton.getY());
            animate.setDuration(300);
            animate.setFillAfter(true);
            detailPanel.startAnimation(animate);
            animate.setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    filterListPanel.setVisibility(View.GONE);
                    brightnessSeekBar.setVisibility(View.GONE);
                    shapeListView.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            stickerPanelOpen = true;
            filterPanelOpen = false;
            shapePanelOpen = false;
            shapeListView.setVisibility(View.GONE);
            filterListPanel.setVisibility(View.GONE);
            brightnessSeekBar.setVisibility(View.GONE);
            slideInBottomBar();
        }
        // Theme_Translucent together with the transparent window background lets the editor show
        // behind the sticker grid.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sticker_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        ((ImageView) dialog.findViewById(R.id.back_dialog)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A new adapter on every open, built over the same stickerResIds list.
        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerResIds);
        GridView gridView=(GridView)dialog.findViewById(R.id.gridStickerList);
        gridView.setAdapter(stickerAdapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // The position indexes stickerResIds, the same list the adapter shows, so the
                // added sticker matches the tapped cell.
                addStickerFromResource(stickerResIds.get(position));
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Clears useSquareFrame first on every tap, then dispatches by view id. Ids without a case
     * fall through to default and do nothing.
     */
    @Override
    public void onClick(View view) {
        this.useSquareFrame = false;
        switch (view.getId()) {
            case R.id.back:
                finish();
                return;
            // Each effect case applies to originalImageView the same EffectFilters method that
            // bindEffectViews applied to the matching thumbnail; ef_original uses applyOriginal.
            case R.id.ef1:
                EffectFilters.applyEffect1(originalImageView);
                return;
            case R.id.ef2:
                EffectFilters.applyEffect2(originalImageView);
                return;
            case R.id.ef3:
                EffectFilters.applyEffect3(originalImageView);
                return;
            case R.id.ef4:
                EffectFilters.applyEffect4(originalImageView);
                return;
            case R.id.ef5:
                EffectFilters.applyEffect5(originalImageView);
                return;
            case R.id.ef6:
                EffectFilters.applyEffect6(originalImageView);
                return;
            case R.id.ef7:
                EffectFilters.applyEffect7(originalImageView);
                return;
            case R.id.ef8:
                EffectFilters.applyEffect8(originalImageView);
                return;
            case R.id.ef9:
                EffectFilters.applyEffect9(originalImageView);
                return;
            case R.id.ef10:
                EffectFilters.applyEffect10(originalImageView);
                return;
            case R.id.ef11:
                EffectFilters.applyEffect11(originalImageView);
                return;
            case R.id.ef12:
                EffectFilters.applyEffect12(originalImageView);
                return;
            case R.id.ef13:
                EffectFilters.applyEffect13(originalImageView);
                return;
            case R.id.ef14:
                EffectFilters.applyEffect14(originalImageView);
                return;
            case R.id.ef15:
                EffectFilters.applyEffect15(originalImageView);
                return;
            case R.id.ef16:
                EffectFilters.applyEffect16(originalImageView);
                return;
            case R.id.ef17:
                EffectFilters.applyEffect17(originalImageView);
                return;
            case R.id.ef18:
                EffectFilters.applyEffect18(originalImageView);
                return;
            case R.id.ef19:
                EffectFilters.applyEffect19(originalImageView);
                return;
            case R.id.ef20:
                EffectFilters.applyEffect20(originalImageView);
                return;
            case R.id.ef21:
                EffectFilters.applyEffect21(originalImageView);
                return;
            case R.id.ef22:
                EffectFilters.applyEffect22(originalImageView);
                return;
            case R.id.ef_original:
                EffectFilters.applyOriginal(originalImageView);
                return;
            // Tapping an empty area of the frame ends edit mode on both the active sticker and the
            // active text overlay.
            case R.id.frm_Main:
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                if (activeOverlay != null) {
                    activeOverlay.setInEdit(false);
                    return;
                }
                return;
            case R.id.ll_Flip:
                // While the image is shown unflipped, the next tap mirrors it.
                // 360 degrees looks the same as 0.
                if (isUnflipped) {
                    originalImageView.setRotationY(180.0f);
                    isUnflipped = false;
                    return;
                }
                originalImageView.setRotationY(360.0f);
                isUnflipped = true;
                return;
            case R.id.ll_filter:
                toggleFilterPanel();
                return;
            case R.id.ll_sticker:
                // Shows detailPanel with the effect strip before toggling. The toggle's open
                // branch then hides filterListPanel again; on close, the strip stays until the
                // slide-out ends.
                detailPanel.setVisibility(View.VISIBLE);
                filterListPanel.setVisibility(View.VISIBLE);
                shapeListView.setVisibility(View.GONE);
                brightnessSeekBar.setVisibility(View.GONE);
                overlayControls.setVisibility(View.GONE);
                toggleStickerPanel();
                return;
            case R.id.ll_text:
                // Same setup as the sticker case, before the text toggle and its dialog.
                detailPanel.setVisibility(View.VISIBLE);
                filterListPanel.setVisibility(View.VISIBLE);
                shapeListView.setVisibility(View.GONE);
                brightnessSeekBar.setVisibility(View.GONE);
                overlayControls.setVisibility(View.GONE);
                toggleTextPanel();
                return;
            // The overview button opens or closes the shape panel.
            case R.id.ll_overview:
                toggleShapePanel();
                return;
            case R.id.ll_brightness:
                toggleBrightnessPanel();
                return;
            case R.id.save:
                // Ends edit mode on the active sticker and text overlay before the capture, so the
                // saved image draws them outside edit mode.
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                if (activeOverlay != null) {
                    activeOverlay.setInEdit(false);
                }
                // The file is written on the UI thread before ShareActivity starts, which opens
                // only when the file was written.
                if (saveEditedImage(captureMainFrame())) {
                    openShareScreen();
                }
                return;
            default:
        }
    }
}
