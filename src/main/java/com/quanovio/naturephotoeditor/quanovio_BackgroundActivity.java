/*
 * Builds a photo-composition screen in which a background (a random bundled drawable at start, one
 * of nine preset buttons, a picked gallery photo or a solid colour) fills canvasLayout beneath a
 * draggable image taken from AppUiUtils.bitmap. Stickers and rendered text are stacked on top as
 * StickerView layers, tracked in editViews, and at most one is put in edit mode through
 * activeEditView. The text dialog styles a single TextView with font, size, colour, tiled pattern
 * and blur. On save it snapshots that view into a trimmed bitmap, which becomes another sticker
 * layer. The Done menu item draws canvasLayout into the static AppUiUtils.bitmap and opens
 * ActivityGallery, while Back and the toolbar arrow return to quanovio_FeatherActivity. onCreate
 * must set the layout, find the views, configure the toolbar and only then attach click listeners,
 * because each step uses fields the previous one filled.
 */
package com.quanovio.naturephotoeditor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quanovio.naturephotoeditor.personal_tk.ActivityGallery;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;

import unnamed.FontStyle;
import unnamed.AppUiUtils;
import unnamed.ImageAdapter;
import unnamed.FontAdapter;
import unnamed.StickerAdapter;
import unnamed.StickerView;
import unnamed.ColorPickerClickListener;
import unnamed.ColorPickerDialogBuilder;
import unnamed.ColorPickerView;
import unnamed.OnColorSelectedListener;

/**
 * The activity handles clicks for its own background tools through the single onClick switch. It
 * also listens to the interstitial ad that it loads in onCreate.
 */
public class quanovio_BackgroundActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, InterstitialAdListener {
    /**
     * Shared by every captureView call and reassigned on each one, so the bitmap returned by that
     * method and this field are the same object until the next capture.
     */
    public static Bitmap viewBitmap = null;
    Toolbar toolbar = null;
    /**
     * Holds the most recent text snapshot after trimTransparent. The save handler hands this
     * bitmap to addBitmapSticker.
     */
    public static Bitmap resultBitmap = null;
    /**
     * The canvas that captureView draws into; it wraps viewBitmap and is replaced together with
     * it.
     */
    private static Canvas drawCanvas = null;
    private Button pageButton9;
    /**
     * The background bitmap currently shown in imageView; canvasLayout is resized to its pixel
     * size whenever it changes.
     */
    private Bitmap currentBitmap;
    private ImageView colorBackView, galleryView, erasedImageView,backIcon, addTextIcon, addTextDoneIcon,
            saveIcon, stickerIcon, backgroundIcon,textIcon;
    private ImageView imageView;
    private RelativeLayout mainLayout, canvasLayout, addTextLayout, sizeLayout,
            blurLayout, patternLayout, styleLayout;
    private  LinearLayout addTextPanel, sizePanel, colorPanel, patternPanel,
            stylePanel, blurPanel;
    /**
     * selectedColor stays -1 until a background colour is confirmed in the colour picker; maxWidth
     * and canvasHeight are filled in setupToolbar and bound the scaling of picked photos.
     */
    private int selectedColor = -1, maxWidth, canvasHeight;
    private HorizontalScrollView menuScroll;
    private Button pageButton1, pageButton2, pageButton3, pageButton4, pageButton5,
            pageButton6, pageButton7, pageButton8;
    //Add text
    private Dialog textDialog;
    private TextView mainText, navText, colorText,
            styleText, patternText,  alignText;
    TextView addTextLabel,  sizeLabel;
    private TextView sizeText2,  fontStyleText;
    TextView patternText2, addTextView;
    private TextView fontStyleDoneText, textDoneText,blurDoneText, patternDoneText;
    private RadioButton noneBlurButton,  innerBlurButton, normalBlurButton,
            outerBlurButton, solidBlurButton;
    private RadioGroup blurGroup;
    private GridView  fontGrid, patternGrid;

    private SeekBar sizeSeekBar;
    private EditText textInput;

    private Typeface currentTypeface;
    /**
     * These shadow values are passed, with textColor, into every setTextWithShadow call from the
     * text dialog.
     */
    private float shadowDx = 0f, shadowDy = 0f;
    private File tempFile = null;

    /**
     * The font grid position indexes this array directly, so FontAdapter must list the files in
     * this order. The names must match the asset files exactly, mixed-case extensions included,
     * because asset lookup is case-sensitive.
     */
    private String[] fontFiles = {"font1.ttf", "font2.ttf", "font3.ttf",
            "font4.TTF", "font5.ttf",
            "font6.TTF", "font7.ttf", "font8.ttf", "font9.ttf", "font10.TTF",
            "font11.ttf",
            "font12.ttf",
            "font14.TTF", "font16.TTF", "font17.ttf", "font18.ttf",
            "font19.ttf","font20.ttf","font21.ttf"};

    /**
     * Starts true, so the first tap on the background tool slides menuScroll in; the sticker and
     * text tools set it back to true when they hide the menu.
     */
    private boolean toolsHidden = true;
    private Uri imageUri;
    /**
     * Kept parallel to patternThumbs: a tap on thumbnail i tiles patternDrawables[i] over the
     * text. Both arrays hold 11 entries, and a new pattern must be added to both at the same
     * index.
     */
    private int[] patternDrawables = new int[]{
             R.drawable.icon_top_enable,
            R.drawable.pattern_01,
            R.drawable.pattern_02,
            R.drawable.pattern_03,
            R.drawable.pattern_04,
            R.drawable.pattern_05,
            R.drawable.pattern_06,
            R.drawable.pattern_07,
            R.drawable.pattern_08,
            R.drawable.pattern_09,
            R.drawable.pattern_10
    };

    private float shadowRadius = 0f;

    /**
     * The text last confirmed in the add-text editor. It is re-applied through setTextWithShadow
     * after each colour, font or pattern change.
     */
    private String textContent = "";
    /**
     * Used as the shadow colour in setTextWithShadow. The colour picker in the text dialog changes
     * mainText's colour, not this field.
     */
    private int textColor = Color.BLACK;
    /**
     * Set by the size seek bar to progress plus 30.
     */
    private int textSize = 0;
    private int pendingCode;
    /**
     * Rebuilt each time the sticker dialog opens. The grid adapter and the item-click handler read
     * this same list instance, so a position maps straight to a drawable id.
     */
    private ArrayList<Integer> stickerResIds;
    private int selectedStickerRes;
    /**
     * Sticker layers in the order they were added; onRaise moves a layer to the end of this list.
     */
    private ArrayList<View> editViews;
    /**
     * The sticker last put in edit mode, or null before the first sticker is added.
     */
    private StickerView activeEditView;
    private StickerAdapter stickerAdapter;
    private InterstitialAd interstitialAd;
    /**
     * Grid thumbnails for the pattern panel; entry i previews patternDrawables[i].
     */
    private int[] patternThumbs = new int[]{
            R.drawable.done,
            R.drawable.thumb_pattern_01,
            R.drawable.thumb_pattern_02,
            R.drawable.thumb_pattern_03,
            R.drawable.thumb_pattern_04,
            R.drawable.thumb_pattern_05,
            R.drawable.thumb_pattern_06,
            R.drawable.thumb_pattern_07,
            R.drawable.thumb_pattern_08,
            R.drawable.thumb_pattern_09,
            R.drawable.thumb_pattern_10

    };

    /**
     * Renders any view into a new ARGB_8888 bitmap. A view that has never been measured, such as
     * the detached ImageView in the text save path, is first measured and laid out at the origin.
     * A view already on screen is drawn at its current width and height, and its position is kept.
     */
    public static Bitmap captureView(View view) {
       if (view.getMeasuredHeight() <= 0) {
           view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(viewBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        } else {
            viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(viewBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
       }
       // The result is stored in the static viewBitmap as well as returned, so a caller that keeps
       // it must not assume the field stays unchanged.
       view.draw(drawCanvas);
       return viewBitmap;
    }

    /**
     * Draws the whole of canvasLayout at its current size, including the background colour or
     * image, the draggable image and every sticker. The bitmap is then passed to
     * BitmapUtils.cropToContent. Before the layout has a size, its zero width makes
     * Bitmap.createBitmap throw, and the finally block still releases the drawing cache.
     */
    private Bitmap captureLayout(RelativeLayout canvasLayout) {
        try {
            Bitmap output = Bitmap.createBitmap(canvasLayout.getWidth(), canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvasLayout.draw(canvas);
            return BitmapUtils.cropToContent(output);
        } finally {
            canvasLayout.destroyDrawingCache();
        }
    }

    /**
     * The blur radius scales with the text: a 60 px text size gives a 6 px radius. The new filter
     * replaces any mask filter set earlier, so switching between blur styles does not stack them.
     */
    private void applyBlur(TextView textView, BlurMaskFilter.Blur style) {
        float radius = textView.getTextSize() / 10f;
        BlurMaskFilter maskFilter = new BlurMaskFilter(radius, style);
        // The view is drawn on a software layer so that the paint's mask filter takes effect when
        // the text is drawn.
        textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        textView.getPaint().setMaskFilter(maskFilter);
    }

    /**
     * Takes the previous sticker out of edit mode before marking the new one, so this path never
     * leaves two stickers in edit mode.
     */
    private void setActiveEdit(StickerView editView) {
        if (activeEditView != null) {
            activeEditView.setInEdit(false);
        }
        activeEditView = editView;
        editView.setInEdit(true);
    }

    /**
     * Hides the soft keyboard through the window token of whatever view it holds; any view in the
     * same window works.
     */
    static class HideKeyboardTask implements Runnable {
        private final View view;

        HideKeyboardTask(View view) {
            this.view = view;
        }

        public void run() {
            ((InputMethodManager) this.view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Every style change ends here, so the text and its shadow are always set together. The shadow
     * uses textColor, not the colour currently on mainText.
     */
    private void setTextWithShadow(String text, float shadowRadius, float shadowDx, float shadowDy) {
        mainText.setText(text);
        mainText.setShadowLayer(shadowRadius, shadowDx, shadowDy, textColor);
    }

    /**
     * Wraps a bitmap, here the trimmed text snapshot, in a new StickerView layer. The listener
     * keeps editViews and canvasLayout in step when the layer is deleted and moves edit mode when
     * it is tapped.
     */
    private void addBitmapSticker(Bitmap bitmap) {
        final StickerView sticker = new StickerView(quanovio_BackgroundActivity.this);
        sticker.setBitmap(bitmap);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                // Removes the layer from both the list and the layout. activeEditView is left
                // pointing at it if it was the active one.
                editViews.remove(sticker);
                canvasLayout.removeView(sticker);
            }
            @Override
            public void onSelect(StickerView view) {
                // A sticker can only report a selection after it was added here, and adding it
                // went through setActiveEdit, so activeEditView is already set at this point.
                activeEditView.setInEdit(false);
                activeEditView = view;
                activeEditView.setInEdit(true);
            }

            @Override
            public void onRaise(StickerView view) {
                // Java evaluates size()-1 before remove, so the index is taken from the full list.
                // With [A, B, C] and A raised, the index is 2, removing A leaves [B, C], and
                // add(2, A) gives [B, C, A]. This handler reorders editViews only; the children of
                // canvasLayout are not touched here.
                int indexOf = editViews.indexOf(view);
                if (indexOf != editViews.size() - 1) {
                    editViews.add(editViews.size() - 1, editViews.remove(indexOf));
                }
            }
        });
        // The sticker fills canvasLayout. It is then appended to the end of editViews and made
        // active.
        canvasLayout.addView(sticker, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        editViews.add(sticker);
        setActiveEdit(sticker);
    }

    /**
     * Shows a bundled drawable as the background and sizes canvasLayout to the decoded bitmap.
     * BitmapFactory scales that bitmap from the drawable's density to the screen density. A decode
     * that yields null changes nothing.
     */
    private void loadBackground(int res) {
        try {
            currentBitmap = BitmapFactory.decodeResource(getResources(), res);
            if (currentBitmap != null) {
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                // Clears any solid colour set from the colour picker so that only the image shows.
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);

            }
        } catch (NullPointerException e) {
            // A null pointer anywhere above is printed, and the load is repeated with the same
            // preset resource that pageButton1 uses.
            e.printStackTrace();
            loadBackground(R.drawable.p1);
        }
    }

    /**
     * Safe to call from any click handler because the hide runs later on the view's own queue.
     */
    public static void closeInput(View view) {
        // Hiding is posted with a 100 ms delay on the view's own queue.
        view.postDelayed(new HideKeyboardTask(view), 100);
    }

    /**
     * Same layering as addBitmapSticker, but the StickerView is filled from a drawable resource id
     * chosen in the sticker dialog.
     */
    private void addStickerResource(int res) {
        final StickerView sticker = new StickerView(quanovio_BackgroundActivity.this);
        sticker.setImageResource(res);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                editViews.remove(sticker);
                canvasLayout.removeView(sticker);
            }

            @Override
            public void onSelect(StickerView view) {
                activeEditView.setInEdit(false);
                activeEditView = view;
                activeEditView.setInEdit(true);
            }

            @Override
            public void onRaise(StickerView view) {
                // Same reordering as in addBitmapSticker: the raised sticker ends up last in
                // editViews.
                int indexOf = editViews.indexOf(view);
                if (indexOf != editViews.size() - 1) {
                    editViews.add(editViews.size() - 1, editViews.remove(indexOf));
                }
            }
        });
        canvasLayout.addView(sticker, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        editViews.add(sticker);
        setActiveEdit(sticker);
    }

    /**
     * Must run after setContentView, since each lookup searches the inflated layout. editViews is
     * created here so it exists before any sticker can be added.
     */
    private void initViews() {
        canvasLayout = (RelativeLayout) findViewById(R.id.rel);
        mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
        colorBackView = (ImageView) findViewById(R.id.colorback);
        galleryView = (ImageView) findViewById(R.id.gal1);
        imageView = (ImageView) findViewById(R.id.image);
        erasedImageView = (ImageView) findViewById(R.id.erased_image);
        toolbar = (Toolbar) findViewById(R.id.toolbar_addbg);
        pageButton1 = (Button) findViewById(R.id.p1);
        pageButton2 = (Button) findViewById(R.id.p2);
        pageButton3 = (Button) findViewById(R.id.p3);
        pageButton4 = (Button) findViewById(R.id.p4);
        pageButton5 = (Button) findViewById(R.id.p5);
        pageButton6 = (Button) findViewById(R.id.p6);
        pageButton7 = (Button) findViewById(R.id.p7);
        pageButton8 = (Button) findViewById(R.id.p8);
        pageButton9 = (Button) findViewById(R.id.p9);
        stickerIcon = (ImageView) findViewById(R.id.imgSticker);
        backgroundIcon = (ImageView) findViewById(R.id.imgbackground);
        textIcon = (ImageView) findViewById(R.id.imgText);
        menuScroll = (HorizontalScrollView) findViewById(R.id.hsBackMenus);
        editViews = new ArrayList<>();

        AppUiUtils.applyToolbarFont(this, toolbar);
        setupListeners();
    }

    private void setupToolbar() {
        // Keeps the URI the activity was launched with; onBackPressed and SaveImageTask pass it on
        // to the next screen.
        AppUiUtils.imageUri = getIntent().getData();
        setSupportActionBar(toolbar);
        Drawable backArrow = getResources().getDrawable(R.drawable.icon_back);
        // SRC_ATOP tints only the opaque pixels of the arrow icon white.
        backArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // These are the limits used when scaling a picked photo: screen height minus
        // BitmapUtils.dpToPx(this, 107) and width minus BitmapUtils.dpToPx(this, 2). If those
        // return 321 and 6, a 1080 by 1920 screen leaves 1074 px wide and 1599 px high.
        this.canvasHeight = metrics.heightPixels - BitmapUtils.dpToPx(this, 107);
        this.maxWidth = metrics.widthPixels - BitmapUtils.dpToPx(this, 2);
        // Posting defers the random background and the drag setup until the view is attached and
        // its queue reaches the task, which is after onCreate has returned.
        this.canvasLayout.post(new BackgroundLoader());
        backgroundIcon.setSelected(true);
        AppUiUtils.setTransparentStatusBar(this);

    }

    /**
     * Every listener here is this activity, so all these taps arrive in onClick and are told apart
     * by view id. canvasLayout is included so that tapping empty canvas takes the active sticker
     * out of edit mode.
     */
    private void setClickListeners() {
        colorBackView.setOnClickListener(this);
        galleryView.setOnClickListener(this);
        pageButton1.setOnClickListener(this);
        pageButton2.setOnClickListener(this);
        pageButton3.setOnClickListener(this);
        pageButton4.setOnClickListener(this);
        pageButton5.setOnClickListener(this);
        pageButton6.setOnClickListener(this);
        pageButton7.setOnClickListener(this);
        pageButton8.setOnClickListener(this);
        pageButton9.setOnClickListener(this);
        stickerIcon.setOnClickListener(this);
        textIcon.setOnClickListener(this);
        canvasLayout.setOnClickListener(this);
        backgroundIcon.setOnClickListener(this);

    }

    private void setupListeners() {
    }


    /**
     * The four category fillers only append to stickerResIds; their callers clear the list first
     * so that categories do not mix. This one adds 9 ids.
     */
    private void addStickersA() {
        this.stickerResIds.add(Integer.valueOf(R.drawable.a1));
        this.stickerResIds.add(Integer.valueOf(R.drawable.a2));
        this.stickerResIds.add(Integer.valueOf(R.drawable.a3));
        this.stickerResIds.add(Integer.valueOf(R.drawable.a4));
        this.stickerResIds.add(Integer.valueOf(R.drawable.a5));
        this.stickerResIds.add(Integer.valueOf(R.drawable.a6));
        this.stickerResIds.add(Integer.valueOf(R.drawable.a7));
        this.stickerResIds.add(Integer.valueOf(R.drawable.a8));
        this.stickerResIds.add(Integer.valueOf(R.drawable.a9));
    }

    /**
     * Adds 20 ids; this is also the category shown when the sticker dialog first opens.
     */
    private void addStickersRpd() {
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd1));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd2));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd3));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd4));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd5));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd6));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd7));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd8));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd9));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd10));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd11));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd12));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd13));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd14));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd15));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd16));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd17));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd18));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd19));
        this.stickerResIds.add(Integer.valueOf(R.drawable.rpd20));
    }

    /**
     * Adds 21 ids.
     */
    private void addStickersS() {
        this.stickerResIds.add(Integer.valueOf(R.drawable.s1));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s2));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s3));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s4));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s5));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s6));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s7));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s8));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s9));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s10));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s11));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s12));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s13));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s14));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s15));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s16));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s17));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s18));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s19));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s20));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s21));
    }

    /**
     * Adds 18 ids in the order listed, which is the order the grid shows.
     */
    private void addStickersB() {
        this.stickerResIds.add(Integer.valueOf(R.drawable.b1));
        this.stickerResIds.add(Integer.valueOf(R.drawable.b2));
        this.stickerResIds.add(Integer.valueOf(R.drawable.b3));
        this.stickerResIds.add(Integer.valueOf(R.drawable.b4));
        this.stickerResIds.add(Integer.valueOf(R.drawable.b6));
        this.stickerResIds.add(Integer.valueOf(R.drawable.b7));
        this.stickerResIds.add(Integer.valueOf(R.drawable.b8));
        this.stickerResIds.add(Integer.valueOf(R.drawable.b9));
        this.stickerResIds.add(Integer.valueOf(R.drawable.b10));
        this.stickerResIds.add(Integer.valueOf(R.drawable.b12));
        this.stickerResIds.add(Integer.valueOf(R.drawable.b14));
        this.stickerResIds.add(Integer.valueOf(R.drawable.b15));
        this.stickerResIds.add(Integer.valueOf(R.drawable.b16));
        this.stickerResIds.add(Integer.valueOf(R.drawable.b17));
        this.stickerResIds.add(Integer.valueOf(R.drawable.b18));
        this.stickerResIds.add(Integer.valueOf(R.drawable.b19));
        this.stickerResIds.add(Integer.valueOf(R.drawable.b20));
        this.stickerResIds.add(Integer.valueOf(R.drawable.b21));
    }

    /**
     * The activity is its own ad listener, so onAdLoaded shows the interstitial as soon as it
     * arrives.
     */
    private void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this, getString(R.string.photoedit_fbiint));
        this.interstitialAd.setAdListener(this);
        this.interstitialAd.loadAd();
    }

    /**
     * Scans every pixel and keeps the bounding box of those whose alpha is above zero, so the cost
     * grows with width times height.
     */
    Bitmap trimTransparent(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth  = bmp.getWidth();
        int smallX=imgWidth;
        int largeX=-1;
        int smallY=imgHeight;
        int largeY=-1;

        for (int i=0; i<imgHeight; i++) {
            for (int j=0; j<imgWidth; j++) {
                // Shifting the ARGB colour right by 24 and masking with 0xFF isolates the alpha
                // byte; any non-zero alpha counts as content.
                if (((bmp.getPixel(j,i)>>24) & 0xFF)>0) {
                    if (j < smallX) smallX = j;
                    if (j > largeX) largeX = j;
                    if (i < smallY) smallY = i;
                    if (i > largeY) largeY = i;
                }
            }
        }
        // A fully transparent bitmap never updates largeX from -1, so it is below smallX and the
        // method returns null.
        if (largeX < smallX || largeY < smallY) {
            return null;
        }else {
            // The crop is the opaque bounding box plus a 10 px margin on every side, the margin
            // stopping at the bitmap's edges. For opaque pixels spanning x 15..40 and y 30..70, the
            // crop starts at (5, 20) and is 45 wide and 60 tall.
            int left = Math.max(smallX-10, 0), top = Math.max(smallY-10, 0);
            return Bitmap.createBitmap(bmp, left, top, Math.min(largeX+10, imgWidth)-left, Math.min(largeY+10, imgHeight)-top);
        }

    }

    /**
     * Request code 9072 is the one onActivityResult matches to read the picked image from the
     * returned intent.
     */
    public void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 9072);
    }

    /**
     * Builds a new full-screen text editor dialog on every call, rebinding all the text fields to
     * its fresh views. Styling made in one dialog therefore does not carry into the next. Saving
     * turns the styled text into a sticker on canvasLayout.
     */
    @SuppressLint({"NewApi"})
    protected void showTextDialog() {
     textDialog = new Dialog(this, R.style.AppTheme);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window pans to keep the focused field visible instead of resizing.
        textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        textDialog.setContentView(R.layout.photoediterstudio_dialog_text);
            mainText = (TextView) textDialog.findViewById(R.id.tvMainText);
             navText = (TextView) textDialog.findViewById(R.id.tvNavText);
             addTextLabel = (TextView) textDialog.findViewById(R.id.txtAddtext);
             sizeLabel = (TextView) textDialog.findViewById(R.id.txtSize);
             colorText = (TextView) textDialog.findViewById(R.id.txtaddcolor);
             styleText = (TextView) textDialog.findViewById(R.id.txtStyle);
             patternText = (TextView) textDialog.findViewById(R.id.txtpattern);
             alignText = (TextView) textDialog.findViewById(R.id.txtalign);
             sizeText2 = (TextView) textDialog.findViewById(R.id.txtSize2);
             fontStyleText = (TextView) textDialog.findViewById(R.id.tvFontStyle2);
            patternText2 = (TextView) textDialog.findViewById(R.id.tvpattern2);
             addTextView = (TextView) textDialog.findViewById(R.id.tvAddtext);
            blurGroup = (RadioGroup) textDialog.findViewById(R.id.rg);
            // The no-blur option is checked before the change listener is attached, so this
            // initial check applies no filter.
            blurGroup.check(R.id.rbNone);
             noneBlurButton = (RadioButton) textDialog.findViewById(R.id.rbNone);
             innerBlurButton = (RadioButton) textDialog.findViewById(R.id.rbInner);
             normalBlurButton = (RadioButton) textDialog.findViewById(R.id.rbNormal);
             outerBlurButton = (RadioButton) textDialog.findViewById(R.id.rbOuter);
             solidBlurButton = (RadioButton) textDialog.findViewById(R.id.rbSolid);
             addTextIcon = (ImageView) textDialog.findViewById(R.id.imgAddText);
             addTextIcon.setImageResource(R.drawable.btn_add_text);
            textDoneText = (TextView) textDialog.findViewById(R.id.tvBtnTextDone);
            blurDoneText = (TextView) textDialog.findViewById(R.id.tvBtnBlurDone);
            patternDoneText = (TextView) textDialog.findViewById(R.id.tvBtnPatternDone);
            fontStyleDoneText = (TextView) textDialog.findViewById(R.id.tvBtnFontStyleDone);
             addTextDoneIcon = (ImageView) textDialog.findViewById(R.id.imgBtnAddTextDone);
            sizeLayout = (RelativeLayout) textDialog.findViewById(R.id.rlTextSize);
            blurLayout = (RelativeLayout) textDialog.findViewById(R.id.rlTextBlur);
            patternLayout = (RelativeLayout) textDialog.findViewById(R.id.rlTextPattern);
            styleLayout = (RelativeLayout) textDialog.findViewById(R.id.rlTextStyle);
            addTextLayout = (RelativeLayout) textDialog.findViewById(R.id.rlAddText);
            addTextPanel = (LinearLayout) textDialog.findViewById(R.id.llAddText);
            sizePanel = (LinearLayout) textDialog.findViewById(R.id.llTextSize);
            colorPanel = (LinearLayout) textDialog.findViewById(R.id.llTextColor);
            patternPanel = (LinearLayout) textDialog.findViewById(R.id.llTextPattern);
            stylePanel = (LinearLayout) textDialog.findViewById(R.id.llTextStyle);
            blurPanel = (LinearLayout) textDialog.findViewById(R.id.llTextBlur);
            backIcon = (ImageView) textDialog.findViewById(R.id.imgBack);
            saveIcon = (ImageView) textDialog.findViewById(R.id.imgSave);
            sizeSeekBar = (SeekBar) textDialog.findViewById(R.id.skbTextSize);
            patternGrid = (GridView) textDialog.findViewById(R.id.gvTextPattern);
            fontGrid = (GridView) textDialog.findViewById(R.id.gvFontstyle);
            textInput = (EditText) textDialog.findViewById(R.id.edtText);
            // All labels and blur options of the dialog are given the TEXTSTYLE typeface.
            navText.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
            addTextLabel.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
            sizeLabel.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
            colorText.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
                styleText.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
                patternText.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
                alignText.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
                textDoneText.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
                sizeText2.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
             fontStyleDoneText.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
            fontStyleText.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
            patternDoneText.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
            noneBlurButton.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
            innerBlurButton.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
            normalBlurButton.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
            outerBlurButton.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
            solidBlurButton.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
            addTextView.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
            patternText2.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
        // Closing through the back icon discards the styled text without creating a sticker.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textDialog.dismiss();
            }
        });
            addTextPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The editor only opens when hidden. It is preloaded with the current text so
                    // that an existing text can be edited, and the other tool panels are closed so
                    // that one panel shows at a time.
                    if (addTextLayout.getVisibility() == View.GONE) {
                        addTextLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        addTextLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        addTextLayout.setVisibility(View.VISIBLE);

                        // opening in edit mode
                        textInput.setText(mainText.getText());
                        // close all other
                        {
                            blurLayout.setVisibility(View.GONE);
                            sizeLayout.setVisibility(View.GONE);
                            patternLayout.setVisibility(View.GONE);
                            styleLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // Touches on mainText go through this detector, whose only overridden callback claims
            // double taps.
            final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                public boolean onDoubleTap(MotionEvent e) {

                    return true;

                }

            });
        mainText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

            // Each done button hides only its own tool panel.
            textDoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sizeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                    sizeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                    sizeLayout.setVisibility(View.GONE);
                }
            });
            patternDoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    patternLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                    patternLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                    patternLayout.setVisibility(View.GONE);
                }
            });

            fontStyleDoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    styleLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                    styleLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                    styleLayout.setVisibility(View.GONE);
                }
            });

            blurDoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blurLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                    blurLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                    blurLayout.setVisibility(View.GONE);
                }
            });

                addTextDoneIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any view of the dialog supplies the window token the keyboard needs.
                        closeInput(textDoneText);
                        // An empty entry leaves the current text and the editor as they are and
                        // only shows a toast.
                        if (textInput.getText().toString().equals("")) {
                            Toast.makeText(quanovio_BackgroundActivity.this, "add text first", Toast.LENGTH_SHORT).show();
                        } else {
                            textContent = textInput.getText().toString();
                            setTextWithShadow(textContent, shadowRadius, shadowDx, shadowDy);
                            addTextLayout.setVisibility(View.GONE);
                            addTextLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                            addTextLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));


                        }
                        // Cleared in both branches; the next time the editor opens, it is filled
                        // again from mainText.
                        textInput.setText("");
                    }
                });

            colorPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tool is refused while there is no text yet or while the add-text editor
                    // is still open. This guard is repeated for style, pattern, size and blur.
                    if (mainText.getText().toString().equalsIgnoreCase("") || addTextLayout.getVisibility() != View.GONE) {
                        Toast.makeText(quanovio_BackgroundActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                    } else {
                        ColorPickerDialogBuilder
                                .with(quanovio_BackgroundActivity.this, R.style.AppDialog)
                                .setTitle("Choose color")
                                .initialColor(getResources().getColor(R.color.white))
                                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                                .density(12)
                                .setOnColorSelectedListener(new OnColorSelectedListener() {
                                    @Override
                                    public void onColorSelected(int selectedColor) {

                                    }
                                })
                                .setPositiveButton("ok", new ColorPickerClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                        // A paint's shader overrides its colour when the text is
                                        // drawn, so any pattern is removed before a solid colour
                                        // is set.
                                        mainText.getPaint().setShader(null);

                                        mainText.setTextColor(selectedColor);
                                        setTextWithShadow(textContent, shadowRadius, shadowDx, shadowDy);
                                    }
                                })
                                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .build()
                                .show();
                    }
                    // close all other
                    {
                        // The other panels close even when the guard above only showed a toast.
                        blurLayout.setVisibility(View.GONE);
                        sizeLayout.setVisibility(View.GONE);
                        styleLayout.setVisibility(View.GONE);
                        patternLayout.setVisibility(View.GONE);
                    }

                }
            });

            stylePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mainText.getText().toString().equalsIgnoreCase("") || addTextLayout.getVisibility() != View.GONE) {
                        Toast.makeText(quanovio_BackgroundActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                    } else {
                        // The panel toggles: a tap opens it when hidden and closes it when shown.
                        if (styleLayout.getVisibility() == View.GONE) {
                            styleLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                            styleLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                            styleLayout.setVisibility(View.VISIBLE);
                        } else {
                            styleLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                            styleLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                            styleLayout.setVisibility(View.GONE);
                        }
                        // close all other
                        {

                            blurLayout.setVisibility(View.GONE);
                            sizeLayout.setVisibility(View.GONE);
                            patternLayout.setVisibility(View.GONE);

                        }


                        // The adapter and click handler are rebuilt on every successful tap, so
                        // they always read the current fontFiles.
                        fontGrid.setAdapter(new FontAdapter(quanovio_BackgroundActivity.this, fontFiles));
                        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                                // The grid position indexes fontFiles, and the typeface is loaded
                                // fresh from the assets on every tap.
                                currentTypeface = Typeface.createFromAsset(getAssets(), fontFiles[index]);
                                mainText.setTypeface(currentTypeface);
                                setTextWithShadow(textContent, shadowRadius, shadowDx, shadowDy);
                            }
                        });

                    }

                }
            });

            patternPanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (mainText.getText().toString().equalsIgnoreCase("") || addTextLayout.getVisibility() != View.GONE) {
                        Toast.makeText(quanovio_BackgroundActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                    } else {
                        if (patternLayout.getVisibility() == View.GONE) {
                            patternLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                            patternLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                            patternLayout.setVisibility(View.VISIBLE);
                        } else {
                            patternLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                            patternLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                            patternLayout.setVisibility(View.GONE);
                        }
                        // close all other
                        {
                            blurLayout.setVisibility(View.GONE);
                            sizeLayout.setVisibility(View.GONE);
                            styleLayout.setVisibility(View.GONE);
                        }
                        // Thumbnails and tiles share the same index, so patternThumbs and
                        // patternDrawables must stay the same length.
                        patternGrid.setAdapter(new ImageAdapter(quanovio_BackgroundActivity.this, patternThumbs));
                        patternGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                                // REPEAT tiles the pattern bitmap in both directions across the
                                // glyphs; the resource is decoded again on every tap, the first
                                // entry included.
                                mainText.getPaint().setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), patternDrawables[index]), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                                setTextWithShadow(textContent, shadowRadius, shadowDx, shadowDy);
                            }
                        });
                    }
                }
            });

            sizePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mainText.getText().toString().equalsIgnoreCase("") || addTextLayout.getVisibility() != View.GONE) {
                        Toast.makeText(quanovio_BackgroundActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                    } else {


                        if (sizeLayout.getVisibility() == View.GONE) {
                            sizeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                            sizeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                            sizeLayout.setVisibility(View.VISIBLE);
                        } else {
                            sizeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                            sizeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                            sizeLayout.setVisibility(View.GONE);
                        }
                        // close all other
                        {
                            blurLayout.setVisibility(View.GONE);
                            patternLayout.setVisibility(View.GONE);
                            styleLayout.setVisibility(View.GONE);
                        }
                    }

                }
            });

            blurPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mainText.getText().toString().equalsIgnoreCase("") || addTextLayout.getVisibility() != View.GONE) {
                        Toast.makeText(quanovio_BackgroundActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                    } else {
                        if (blurLayout.getVisibility() == View.GONE) {
                            blurLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                            blurLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                            blurLayout.setVisibility(View.VISIBLE);
                        } else {
                            blurLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                            blurLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                            blurLayout.setVisibility(View.GONE);
                        }
                        // close all other
                        {
                            sizeLayout.setVisibility(View.GONE);
                            patternLayout.setVisibility(View.GONE);
                            styleLayout.setVisibility(View.GONE);
                        }

                    }

                }
            });

            // Exactly one id is checked at a time, so at most one branch runs per change.
            blurGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rbNone) {
                        // The none option keeps the software layer and only removes the mask
                        // filter.
                        mainText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        mainText.getPaint().setMaskFilter(null);
                    }
                    if (checkedId == R.id.rbInner) {
                        applyBlur(mainText, BlurMaskFilter.Blur.INNER);
                    }
                    if (checkedId == R.id.rbNormal) {
                        applyBlur(mainText, BlurMaskFilter.Blur.NORMAL);
                    }
                    if (checkedId == R.id.rbOuter) {
                        applyBlur(mainText, BlurMaskFilter.Blur.OUTER);
                    }
                    if (checkedId == R.id.rbSolid) {
                        applyBlur(mainText, BlurMaskFilter.Blur.SOLID);
                    }
                }
            });



                // Set before the listener is attached, so no size change happens; the text keeps
                // its layout size until the bar is moved.
                sizeSeekBar.setProgress(10);
                sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // TextView.setTextSize(float) takes scaled pixels, so a progress of 10
                        // sets 40 sp; the smallest size is 30 sp at progress 0.
                        textSize = progress + 30;
                        mainText.setTextSize(textSize);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
        // Enabling the cache lets the save handler read mainText's rendered pixels through
        // getDrawingCache.
        mainText.setDrawingCacheEnabled(true);
        // Snapshots the styled text, trims it to its visible pixels and adds it to the canvas as a
        // bitmap sticker, then closes the dialog.
        saveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mainText.getText().toString().equals("")) {
                    Toast.makeText(quanovio_BackgroundActivity.this, R.string.add_text_first_to_continue, Toast.LENGTH_SHORT).show();
                } else {

                    // The copy is never attached to a window, so its measured height is 0 and
                    // captureView measures and lays it out before drawing.
                    ImageView clonedText = new ImageView(getApplicationContext());
                     mainText.buildDrawingCache();
                    clonedText.setImageBitmap(mainText.getDrawingCache());
                    clonedText.setVisibility(View.GONE);
                    resultBitmap = captureView(clonedText);
                    // Trimming keeps the opaque text plus a 10 px margin, so the sticker is not
                    // padded by the full width of mainText.
                    resultBitmap = trimTransparent(resultBitmap);
                    addBitmapSticker(resultBitmap);
                    textDialog.dismiss();

                }
            }
        });
            textDialog.show();
            // Both the press and the release of Back are consumed. The dialog closes only on an
            // uncancelled release, so one press does not also reach the activity.
            textDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                                textDialog.dismiss();
                            }
                            return true;
                    }
                    return false;
                }
            });
        }
    /**
     * Builds a new sticker picker on every call, showing one category at a time in a grid. A tap
     * adds that drawable as a sticker and closes the picker; a tap outside closes it without
     * adding anything.
     */
    public void showStickerDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.photoediterstudio_dialog_sticker);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        ImageView categoryC4 = (ImageView) dialog.findViewById(R.id.imgC4);
        ImageView categoryC1 = (ImageView) dialog.findViewById(R.id.imgC1);
        ImageView categoryC5 = (ImageView) dialog.findViewById(R.id.imgC5);
        ImageView categoryC6 = (ImageView) dialog.findViewById(R.id.imgC6);
        // A new list on every open, so the picker always starts on the same first category
        // whatever was chosen last time.
        this.stickerResIds = new ArrayList<>();
        final GridView gvStickers = (GridView) dialog.findViewById(R.id.gvStickerList);
        addStickersRpd();
        this.stickerAdapter = new StickerAdapter(getApplicationContext(), this.stickerResIds);
        gvStickers.setAdapter(this.stickerAdapter);
        categoryC4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Each category button clears the shared list, refills it and installs a new
                // adapter on it, so the click handler below indexes the same list the grid shows.
                quanovio_BackgroundActivity.this.stickerResIds.clear();
                addStickersRpd();
                quanovio_BackgroundActivity.this.stickerAdapter = new StickerAdapter(quanovio_BackgroundActivity.this.getApplicationContext(), quanovio_BackgroundActivity.this.stickerResIds);
                gvStickers.setAdapter(quanovio_BackgroundActivity.this.stickerAdapter);
            }
        });
        categoryC1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                quanovio_BackgroundActivity.this.stickerResIds.clear();
                addStickersA();
                quanovio_BackgroundActivity.this.stickerAdapter = new StickerAdapter(quanovio_BackgroundActivity.this.getApplicationContext(), quanovio_BackgroundActivity.this.stickerResIds);
                gvStickers.setAdapter(quanovio_BackgroundActivity.this.stickerAdapter);
            }
        });
        categoryC5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                quanovio_BackgroundActivity.this.stickerResIds.clear();
                addStickersS();
                quanovio_BackgroundActivity.this.stickerAdapter = new StickerAdapter(quanovio_BackgroundActivity.this.getApplicationContext(), quanovio_BackgroundActivity.this.stickerResIds);
                gvStickers.setAdapter(quanovio_BackgroundActivity.this.stickerAdapter);
            }
        });
        categoryC6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                quanovio_BackgroundActivity.this.stickerResIds.clear();
                addStickersB();
                quanovio_BackgroundActivity.this.stickerAdapter = new StickerAdapter(quanovio_BackgroundActivity.this.getApplicationContext(), quanovio_BackgroundActivity.this.stickerResIds);
                gvStickers.setAdapter(quanovio_BackgroundActivity.this.stickerAdapter);
            }
        });
        gvStickers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list the grid currently displays; clearing or refilling
                // the list without a new adapter would break that mapping.
                quanovio_BackgroundActivity.this.selectedStickerRes = quanovio_BackgroundActivity.this.stickerResIds.get(position);
                quanovio_BackgroundActivity.this.addStickerResource(quanovio_BackgroundActivity.this.selectedStickerRes);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Handles only successful results. A picked photo is decoded against mainLayout's width and
     * scaled to fit within maxWidth and canvasHeight. canvasLayout is then resized to the result,
     * so the background exactly covers the scaled photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 9072) {
                    try {
                    // The picked photo's URI comes from the returned intent.
                    this.currentBitmap = BitmapUtils.decodeUri(data.getData(), this, this.mainLayout.getWidth());
                    if(this.currentBitmap != null) {
                        this.currentBitmap = BitmapUtils.scaleBitmap(this.currentBitmap, this.maxWidth, this.canvasHeight);
                        this.imageView.setImageBitmap(this.currentBitmap);
                        this.canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(this.currentBitmap.getWidth(), this.currentBitmap.getHeight()));
                        this.canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                    } else
                        throw new Exception();
                        } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }
            }
                if (requestCode == 9062) {
                    try {
                        // This request code reads the imageUri field rather than the returned
                        // intent.
                        this.currentBitmap = BitmapUtils.decodeUri(imageUri, this, this.mainLayout.getWidth());
                        if (this.currentBitmap != null) {
                            this.currentBitmap = BitmapUtils.scaleBitmap(this.currentBitmap, this.maxWidth, this.canvasHeight);
                            this.imageView.setImageBitmap(this.currentBitmap);
                            this.canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(this.currentBitmap.getWidth(), this.currentBitmap.getHeight()));
                            this.canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                            this.canvasLayout.invalidate();
                        }
                        else
                            throw new Exception();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                    }
                }
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Shows the interstitial as soon as it loads, provided the ad object still exists and
        // reports itself loaded.
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.show();
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    /**
     * Back starts quanovio_FeatherActivity with the URI saved in setupToolbar and finishes this
     * screen, so returning to it later begins with a fresh screen.
     */
    public void onBackPressed() {
        Intent backIntent = new Intent(this, quanovio_FeatherActivity.class);
        backIntent.setData(AppUiUtils.imageUri);
        startActivity(backIntent);
        finish();
    }

    /**
     * Each tool case first updates the selected state of the tool icons so that only the chosen
     * one is highlighted, then performs the action.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gal1:
                this.textIcon.setSelected(false);
                this.stickerIcon.setSelected(false);
                this.backgroundIcon.setSelected(false);
                this.galleryView.setSelected(true);
                this.colorBackView.setSelected(false);
                pickImage();
                return;
            case R.id.colorback:
                this.textIcon.setSelected(false);
                this.stickerIcon.setSelected(false);
                this.backgroundIcon.setSelected(false);
                this.galleryView.setSelected(false);
                this.colorBackView.setSelected(true);
                // The colour is applied only on ok; the live-selection callback does nothing.
                ColorPickerDialogBuilder.with(this, R.style.AppDialog).setTitle("Choose color").initialColor(getResources().getColor(R.color.white)).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12).setOnColorSelectedListener(new OnColorSelectedListener() {
                    public void onColorSelected(int selectedColor) {
                    }
                }).setPositiveButton("ok", new ColorPickerClickListener() {
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        quanovio_BackgroundActivity.this.canvasLayout.setBackgroundColor(selectedColor);
                        quanovio_BackgroundActivity.this.selectedColor = selectedColor;
                        // canvasLayout is stretched to fill its parent and the image is removed,
                        // so the chosen colour shows across the whole canvas.
                        quanovio_BackgroundActivity.this.canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        quanovio_BackgroundActivity.this.imageView.setImageBitmap(null);
                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).build().show();
                return;
            case R.id.imgSticker:
                this.textIcon.setSelected(false);
                this.stickerIcon.setSelected(true);
                this.backgroundIcon.setSelected(false);
                this.galleryView.setSelected(false);
                this.colorBackView.setSelected(false);
                this.backgroundIcon.setSelected(false);
                // Opening the sticker or text tool hides the background menu and records it as
                // hidden, so the next background tap slides it back in.
                this.menuScroll.setVisibility(View.INVISIBLE);
                this.toolsHidden = true;
                showStickerDialog();
                return;
            case R.id.imgText:
                this.textIcon.setSelected(true);
                this.stickerIcon.setSelected(false);
                this.backgroundIcon.setSelected(false);
                this.galleryView.setSelected(false);
                this.colorBackView.setSelected(false);
                this.backgroundIcon.setSelected(false);
                this.menuScroll.setVisibility(View.INVISIBLE);
                this.toolsHidden = true;
                showTextDialog();
                return;
            case R.id.imgbackground:
                this.textIcon.setSelected(false);
                this.stickerIcon.setSelected(false);
                this.backgroundIcon.setSelected(true);
                this.galleryView.setSelected(false);
                this.colorBackView.setSelected(false);
                // The background tool toggles menuScroll: the first tap shows it with a slide-up
                // animation, the next one hides it and clears the icon's selection.
                if (this.toolsHidden) {
                    this.menuScroll.setVisibility(View.VISIBLE);
                    this.menuScroll.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up));
                    this.toolsHidden = false;
                    return;
                }
                this.backgroundIcon.setSelected(false);
                this.menuScroll.setVisibility(View.INVISIBLE);
                this.toolsHidden = true;
                return;
            // Each of the nine preset buttons loads the drawable of the same name through
            // loadBackground.
            case R.id.p1:
                loadBackground(R.drawable.p1);
                return;
            case R.id.p2:
                loadBackground(R.drawable.p2);
                return;
            case R.id.p3:
                loadBackground(R.drawable.p3);
                return;
            case R.id.p4:
                loadBackground(R.drawable.p4);
                return;
            case R.id.p5:
                loadBackground(R.drawable.p5);
                return;
            case R.id.p6:
                loadBackground(R.drawable.p6);
                return;
            case R.id.p7:
                loadBackground(R.drawable.p7);
                return;
            case R.id.p8:
                loadBackground(R.drawable.p8);
                return;
            case R.id.p9:
                loadBackground(R.drawable.p9);
                return;
            case R.id.rel:
                // Tapping bare canvas takes the active sticker out of edit mode but keeps the
                // reference, so the next selection still deselects it first.
                if (this.activeEditView != null) {
                    this.activeEditView.setInEdit(false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * setContentView must come before initViews so that findViewById succeeds. setupToolbar needs
     * the toolbar and canvasLayout found by initViews, and listeners are attached last, once every
     * view field is filled.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoediterstudio_activity_add_background);
        loadInterstitialAd();
        initViews();
        setupToolbar();
        setClickListeners();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_background_activityy, menu);
        return super.onCreateOptionsMenu(menu);
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed to the same navigation as Back.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }

        if (item.getItemId() == R.id.menu_done) {
            this.pendingCode = 101;
            // The active sticker is taken out of edit mode first so that it is drawn without its
            // edit state in the capture.
            if (this.activeEditView != null) {
                this.activeEditView.setInEdit(false);
            }
            new SaveImageTask().execute();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Captures the finished canvas, shows a spinner, opens ActivityGallery and closes this screen.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            // Views are drawn on the UI thread only, so the canvas is captured here.
            AppUiUtils.bitmap = captureLayout(canvasLayout);
            // Lollipop and newer use a different dialog style from older releases.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                this.progressDialog = new ProgressDialog(quanovio_BackgroundActivity.this, R.style.AppAlertDialog);
            else
                this.progressDialog = new ProgressDialog(quanovio_BackgroundActivity.this, R.style.AppDialog);
            this.progressDialog.setMessage(AppUiUtils.createFontSpannable(quanovio_BackgroundActivity.this, "please wait"));
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setIndeterminate(true);
            // The spinner cannot be cancelled, so the user cannot interrupt the save and stay on a
            // screen that is about to finish.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return saveInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgress(result);
        }

        /**
         * Runs on the AsyncTask worker thread. The canvas captured in onPreExecute reaches the next
         * screen through the static AppUiUtils.bitmap, not through the intent.
         */
        protected Void saveInBackground(Void... voids) {
            Intent intent = new Intent(quanovio_BackgroundActivity.this, ActivityGallery.class);
            intent.setData(AppUiUtils.imageUri);
            startActivity(intent);
            finish();
            return null;
        }

        protected void dismissProgress(Void result) {
            super.onPostExecute(result);
            // The activity has already finished by this point, so any failure to dismiss the
            // dialog is caught and printed.
            try {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Runs as a post on canvasLayout and posts again on mainLayout. The random background, the
     * image from AppUiUtils.bitmap and its drag handling are therefore installed after the views
     * are attached.
     */
    class BackgroundLoader implements Runnable {
        class BackgroundApplier implements Runnable {
            public void run() {
                // Math.random() times 25 lies in [0, 25), and the int cast gives 0 to 24, so the
                // suffix runs from 1 to 25. A value of 0.37 gives 9.25, then 9, then bg10. The id
                // is looked up by name in this package's drawables.
                quanovio_BackgroundActivity.this.loadBackground(quanovio_BackgroundActivity.this.getResources().getIdentifier("bg" + (((int) (Math.random() * 25.0d)) + 1), "drawable", quanovio_BackgroundActivity.this.getPackageName()));
                quanovio_BackgroundActivity.this.erasedImageView.setImageBitmap(AppUiUtils.bitmap);
                // The image from AppUiUtils.bitmap is made draggable over the background with a
                // DragTouchListener set to sensitivity 0.1.
                quanovio_BackgroundActivity.this.erasedImageView.setOnTouchListener(new DragTouchListener().setDragEnabled(true).setSensitivity(0.1f));
            }
        }

        public void run() {
            quanovio_BackgroundActivity.this.mainLayout.post(new BackgroundApplier());
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        // The ad would otherwise keep this finished screen as its listener.
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
