/*
 * Shows the current cutout from AppUiUtils.bitmap over a backdrop the user can pick, and lets the
 * user soften its edge with a seek bar. Feathering blurs the cutout's alpha, shrinks it inward by
 * the radius, and uses it as a mask over the bitmap got from AppUiUtils.imageUri. The
 * add-background button and the done menu item hand featheredBitmap to the background screen
 * through AppUiUtils.bitmap; back goes to the eraser screen. Data moves between screens through
 * AppUiUtils static fields, not through intent extras.
 */
package com.quanovio.naturephotoeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import unnamed.FontStyle;
import unnamed.AppUiUtils;

public class quanovio_FeatherActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    /**
     * Screen width in pixels, written statically in initData.
     */
    public static int displayWidth;
    Toolbar toolbar;
    /**
     * Screen height less 105 dp, used as the decode height for the backdrop.
     */
    private int imageHeight;
    /**
     * Source pixels for feathering; applyFeather swaps it for a copy scaled to the cutout's size.
     */
    private Bitmap originalBitmap;
    private Bitmap tempBitmap;
    private RelativeLayout mainLayout;
    private SeekBar seekBar;
    private ImageView imgBgTransparent;
    private ImageView bgImage;
    private ImageView mainImage;
    private ImageView imgAddBg;
    private ImageView imgSaveJpg;
    private ImageView imgSavePng;
    private boolean backgroundOpened;
    private boolean optionChosen;
    private boolean editDone;
    /**
     * 101 for add-background, 102 for PNG and 103 for JPG, set by the clicks.
     */
    private int actionCode;
    RelativeLayout rlMain;
    RelativeLayout rlOption;
    TextView tvAddBg;
    TextView tvSaveJpg;
    LinearLayout logoLayout;
    MenuItem doneItem;
    SharedPreferences preferences;
    private boolean optionVisible;
    private boolean saved;
    TextView txtBgColor;
    TextView txtSmooth;
    TextView tvSavePng;
    /**
     * The bitmap shown and passed on; when the slider is at 0 it is AppUiUtils.bitmap itself.
     */
    Bitmap featheredBitmap;
    /**
     * Place in the five-step backdrop cycle (1 to 5); bgResId is the backdrop drawn for it.
     */
    int bgIndex;
    int bgResId;
    private int screenWidth;
    private boolean firstLaunch;

    public quanovio_FeatherActivity() {
        this.featheredBitmap = null;
        this.bgIndex = 1;
        this.bgResId = R.drawable.tbg1;
        this.firstLaunch = true;
        this.optionVisible = false;
        this.tempBitmap = null;
        this.saved = false;
    }

    private void initViews() {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.bgImage = (ImageView) findViewById(R.id.tbg_img);
        this.mainImage = (ImageView) findViewById(R.id.main_img);
        this.mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
        this.logoLayout = (LinearLayout) findViewById(R.id.logo_ll);
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar_feather);
        this.txtBgColor = (TextView) findViewById(R.id.txt_bgColor);
        this.txtSmooth = (TextView) findViewById(R.id.txtsmooth);
        this.imgBgTransparent = (ImageView) findViewById(R.id.imgbgtransparent);
        this.tvAddBg = (TextView) findViewById(R.id.tvaddBG);
        this.tvSavePng = (TextView) findViewById(R.id.tvsavePng);
        this.tvSaveJpg = (TextView) findViewById(R.id.tvsaveJpg);
        this.imgSaveJpg = (ImageView) findViewById(R.id.imgsaveJpg);
        this.imgAddBg = (ImageView) findViewById(R.id.imgaddBG);
        this.imgSavePng = (ImageView) findViewById(R.id.imgsavePng);
        this.rlMain = (RelativeLayout) findViewById(R.id.rlmain);
        this.rlOption = (RelativeLayout) findViewById(R.id.rloption);
    }

    private void openBackgroundActivity() {
        // Sets the flags and marks only the add-background button as selected before leaving.
        this.backgroundOpened = true;
        this.optionChosen = true;
        this.editDone = true;
        this.imgSaveJpg.setSelected(false);
        this.imgSavePng.setSelected(false);
        this.imgAddBg.setSelected(true);
        Intent intent = new Intent(this, quanovio_BackgroundActivity.class);
        intent.setData(AppUiUtils.imageUri);
        // The bitmap goes through the shared static field, not the intent; finish() then drops
        // this screen.
        AppUiUtils.bitmap = this.featheredBitmap;
        startActivity(intent);
        finish();
    }

    private void initData() {
        try {
            // Needs AppUiUtils.bitmap set by the previous screen; any failure here is only
            // printed, which leaves originalBitmap and featheredBitmap null.
            this.originalBitmap = BitmapUtils.getBitmapFromUri(AppUiUtils.imageUri, this, AppUiUtils.bitmap.getWidth());
            this.featheredBitmap = AppUiUtils.bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.imageHeight = displayMetrics.heightPixels - BitmapUtils.dpToPx(this, 105);
        displayWidth = this.screenWidth;
        // Posting puts the image setup off until the layout is attached, after onCreate returns,
        // on the UI thread.
        this.mainLayout.post(new Runnable() {
            public void run() {
                quanovio_FeatherActivity.this.bgImage.setImageBitmap(BitmapUtils.decodeResource(quanovio_FeatherActivity.this, quanovio_FeatherActivity.this.bgResId, quanovio_FeatherActivity.this.screenWidth, quanovio_FeatherActivity.this.imageHeight));
                quanovio_FeatherActivity.this.mainImage.setImageBitmap(quanovio_FeatherActivity.this.featheredBitmap);
            }
        });
        this.seekBar.setProgress(0);
        setSupportActionBar(toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_back);
        // SRC_ATOP tints the back icon white but keeps its alpha shape.
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setTypefaces();
        // Overwritten from the intent only after the bitmap above was loaded with the earlier
        // value.
        AppUiUtils.imageUri = getIntent().getData();
        AppUiUtils.setTransparentStatusBar(this);
    }

    private void setTypefaces() {
        this.txtBgColor.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
        this.txtSmooth.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
        this.tvAddBg.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
        this.tvSaveJpg.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
        this.tvSavePng.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
        AppUiUtils.applyToolbarFont(this, toolbar);
    }

    private void setListeners() {
        this.imgBgTransparent.setOnClickListener(this);
        this.mainImage.setOnTouchListener(new ZoomTouchListener().setEnabled(true));
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Feathers only when the thumb is let go, not on every drag step. Each run starts
            // again from AppUiUtils.bitmap, so blurs never stack, and progress 0 brings back the
            // unfeathered cutout.
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() == 0) {
                    quanovio_FeatherActivity.this.featheredBitmap = AppUiUtils.bitmap;
                    quanovio_FeatherActivity.this.mainImage.setImageBitmap(AppUiUtils.bitmap);
                    return;
                }
                quanovio_FeatherActivity.this.featheredBitmap = quanovio_FeatherActivity.this.applyFeather(AppUiUtils.bitmap, seekBar.getProgress());
                quanovio_FeatherActivity.this.mainImage.setImageBitmap(quanovio_FeatherActivity.this.featheredBitmap);
            }
        });
        this.imgSaveJpg.setOnClickListener(this);
        this.imgSavePng.setOnClickListener(this);
        this.imgAddBg.setOnClickListener(this);
    }

    /**
     * Moves through indexes 1→2→3→4→5→1, switching the button icon and the backdrop resource; any
     * other index returns with nothing redrawn.
     */
    private void changeBackground() {
        if (this.bgIndex == 1) {
            this.bgIndex = 2;
            this.imgBgTransparent.setImageResource(R.drawable.icon_bg_black);
            this.bgResId = R.drawable.tbg3;
        } else if (this.bgIndex == 2) {
            this.bgIndex = 3;
            this.imgBgTransparent.setImageResource(R.drawable.icon_bg_green);
            this.bgResId = R.drawable.tbg;
        } else if (this.bgIndex == 3) {
            this.bgIndex = 4;
            this.imgBgTransparent.setImageResource(R.drawable.icon_gray_bg);
            this.bgResId = R.drawable.tbg5;
        } else if (this.bgIndex == 4) {
            this.bgIndex = 5;
            this.imgBgTransparent.setImageResource(R.drawable.icon_bg_white);
            this.bgResId = R.drawable.tbg4;
        } else if (this.bgIndex == 5) {
            this.bgIndex = 1;
            this.imgBgTransparent.setImageResource(R.drawable.icon_bg_transparent);
            this.bgResId = R.drawable.tbg1;
        } else {
            return;
        }
        this.bgImage.setImageBitmap(BitmapUtils.decodeResource(this, this.bgResId, this.screenWidth, this.imageHeight));
        // The cutout is set again so it stays over the new backdrop.
        this.mainImage.setImageBitmap(this.featheredBitmap);
    }

    Bitmap applyFeather(Bitmap toFeather, int featherNum) {
        Bitmap feathered = Bitmap.createBitmap(toFeather.getWidth(), toFeather.getHeight(), toFeather.getConfig());
        // Scaled without filtering to the cutout's size and stored back, so later calls scale a
        // copy that already matches.
        this.originalBitmap = Bitmap.createScaledBitmap(this.originalBitmap, toFeather.getWidth(), toFeather.getHeight(), false);
        Bitmap mask = createBlurredMask(toFeather, featherNum);
        Canvas canvas = new Canvas();
        canvas.setBitmap(feathered);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The mask is drawn first as the destination; SRC_IN then keeps the original's pixels only
        // where the mask has alpha, so the blurred rim turns translucent.
        canvas.drawBitmap(mask, 0.0f, 0.0f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(this.originalBitmap, 0.0f, 0.0f, paint);
        // The mask is only used here, so its memory is freed at once.
        mask.recycle();
        return feathered;
    }

    /**
     * Blurs the alpha of the bitmap by blurRadius pixels and then insets the result, so the soft
     * edge falls inside the cutout's outline.
     */
    public Bitmap createBlurredMask(Bitmap bitmap, int blurRadius) {
        Bitmap blurred = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        // extractAlpha keeps only coverage; drawn with a plain paint it takes the paint's default
        // opaque black, so the blur acts on shape alone.
        Bitmap alpha = bitmap.extractAlpha();
        Canvas canvas = new Canvas();
        canvas.setBitmap(blurred);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(alpha, 0.0f, 0.0f, paint);
        return createInsetBitmap(blurred, blurRadius);
    }

    public Bitmap createInsetBitmap(Bitmap bitmap, int insetNum) {
        Bitmap inset = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        // For example, a 400x300 mask with inset 20 is scaled to 360x260 and drawn at (20, 20),
        // which leaves an empty 20 px border. Both sides must be larger than twice the inset, or
        // the scaled size is zero or less and bitmap creation throws.
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() - (insetNum * 2), bitmap.getHeight() - (insetNum * 2), true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(inset);
        canvas.drawBitmap(bitmap, insetNum, insetNum, null);
        return inset;
    }

    /**
     * Goes back to the eraser screen with the same image URI and the isFromMain flag, and finishes
     * so this screen leaves the back stack.
     */
    public void onBackPressed() {
        Intent intent = new Intent(this, quanovio_EraserActivity.class);
        intent.setData(AppUiUtils.imageUri);
        intent.putExtra("isFromMain", true);
        startActivity(intent);
        finish();
    }

    /**
     * Only add-background also leaves the screen; the PNG and JPG buttons just record their code.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgaddBG:
                this.actionCode = 101;
                openBackgroundActivity();
                return;
            case R.id.imgbgtransparent:
                changeBackground();
                return;
            case R.id.imgsavePng:
                this.actionCode = 102;
                return;
            case R.id.imgsaveJpg:
                this.actionCode = 103;
                return;
            default:
                return;
        }
    }

    @SuppressLint({"NewApi"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoediterstudio_activity_feather);
        initViews();
        initData();
        setListeners();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so onOptionsItemSelected can show it again when the options panel closes.
        this.doneItem = menu.findItem(R.id.menu_done);
        return super.onCreateOptionsMenu(menu);
    }

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // With the options panel open, Home closes it, shows the main panel and sets the title
            // to "Smooth"; otherwise it acts like back.
            if (this.optionVisible) {
                this.doneItem.setVisible(true);
                this.rlMain.setVisibility(View.VISIBLE);
                this.rlOption.setVisibility(View.GONE);
                toolbar.setTitle("Smooth");
                this.optionVisible = false;
            } else {
                onBackPressed();
            }
        }
        if (item.getItemId() == R.id.menu_done) {
            // Done takes the same path as the add-background button.
            this.actionCode = 101;
            openBackgroundActivity();
        }
        return super.onOptionsItemSelected(item);
    }
}
