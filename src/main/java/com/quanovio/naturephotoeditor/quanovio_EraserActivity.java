/*
 * Runs the background-eraser screen. The image comes either from the static AppUiUtils.bitmap
 * field or from the intent's data URI, which a worker thread decodes and fits to the screen. The
 * image goes into an EraserView placed over a background picture and a green-tinted copy. Tool
 * buttons switch the view between numbered modes and show the matching seek-bar panel, while the
 * seek bars feed offset, radius and threshold values into the view. Undo and redo post work to the
 * UI thread behind a short spinner, and the done action passes the view's final bitmap to
 * quanovio_FeatherActivity through AppUiUtils.bitmap. eraserView stays null until the editor is
 * built, and the click, menu and seek-bar handlers all check for that.
 */
package com.quanovio.naturephotoeditor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quanovio.naturephotoeditor.quanovio_splash.quanovio_FirstSplashActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import unnamed.AppUiUtils;
import unnamed.FontStyle;

/**
 * Lint's NewApi check is off for the whole class, so API-level mismatches in this file are not
 * flagged at build time; the explicit SDK_INT checks below are the runtime guards that remain.
 */
@SuppressLint("NewApi")
public class quanovio_EraserActivity extends AppCompatActivity implements View.OnClickListener {


    Toolbar toolbar;
    private LinearLayout thresholdSeekLayout;
    private ProgressDialog progressDialog;
    private RelativeLayout mainLayout;
    private SeekBar offsetSeekBar;
    private SeekBar offsetSeekBar1;
    private SeekBar offsetSeekBar2;
    private RelativeLayout offsetSeekLayoutOuter;
    private RelativeLayout outsideCutLayout;
    private SeekBar radiusSeekBar;
    private ImageButton redoButton;
    private RelativeLayout seekContainer;
    private ImageButton restoreButton;
    private ImageView backgroundImage;
    private SeekBar thresholdSeekBar;
    private TextView offsetText;
    private TextView offsetText1;
    private TextView radiusText;
    private TextView thresholdText;
    private TextView cutOffsetText;
    private ImageButton undoButton;
    /**
     * Display width in pixels, set by setupEditor and used as the horizontal bound when decoding
     * and scaling the imported image.
     */
    private int screenWidth;
    private ImageButton zoomButton;
    /**
     * Display height minus BitmapUtils.dpToPx(this, 120), set by setupEditor, so imported images
     * are fitted to the reduced area rather than the full display.
     */
    private int screenHeight;
    private int resultCode;
    private RelativeLayout insideCutLayout;
    private ImageButton lassoButton;
    private LinearLayout lassoCutLayout;
    private LinearLayout offsetSeekLayout;


    Uri imageUri;
    /**
     * Static, so every instance of this activity shares it; it starts at 6, and setupEditor sets
     * it to 1 on each creation.
     */
    public static int defaultMode = 6;

    /**
     * Holds the bitmap taken from eraserView by openFeatherScreen before it is placed in
     * AppUiUtils.bitmap.
     */
    Bitmap resultBitmap = null;



    private ImageButton autoButton;
    private ImageButton upButton;
    /**
     * Null until setupEditor (from-main path) or showEditor builds it; the click, menu and
     * seek-bar handlers return early or skip their work while it is null.
     */
    private EraserView eraserView;
    /**
     * Green-tinted copy of the image, added to mainLayout before eraserView so it draws
     * underneath; the restore tool is the one that makes it visible.
     */
    private ImageView overlayView;
    private ImageButton eraseButton;
    private InterstitialAd interstitialAd;
    /**
     * Written by the import worker thread and read by showEditor on the UI thread once the
     * progress dialog has been dismissed.
     */
    private Bitmap sourceBitmap = null;
    /**
     * Set by the worker thread when decoding throws or yields null, then read by the dismiss
     * listener to choose between finishing and showing the editor.
     */
    private boolean importFailed = false;

    /**
     * Creates the interstitial from a string resource ID; every listener callback is empty, so
     * loading and showing are driven only by loadInterstitialAd and showInterstitialAd, not by ad
     * events.
     */
    private void initAds(Context context) {
        this.interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fberaser_inter));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            public void onAdClicked(Ad ad) {
            }

            public void onAdLoaded(Ad ad) {
            }

            public void onError(Ad ad, AdError adError) {
            }

            public void onInterstitialDismissed(Ad ad) {
            }

            public void onInterstitialDisplayed(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    private void importImage(Uri uri) {
        // Kept in the static AppUiUtils field so openFeatherScreen can forward the same URI to the
        // next screen.
        AppUiUtils.imageUri = uri;
        // Cleared before each import so the dismiss listener judges only this attempt.
        this.importFailed = false;
        // Lollipop and later get the AppAlertDialog style; older releases get AppDialog.
        this.progressDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new ProgressDialog(this, R.style.AppAlertDialog) : new ProgressDialog(this, R.style.AppDialog);
        this.progressDialog.setMessage(AppUiUtils.createFontSpannable(this, "Importing Image"));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setIndeterminate(true);
        // Not cancellable: the dialog closes only when the worker dismisses it, and that dismissal
        // is what moves the flow on to showEditor or to finishing.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        ((TextView) this.progressDialog.findViewById(android.R.id.message)).setTypeface(FontStyle.TEXTSTYLE.createTypeface());
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The larger screen dimension is the size limit for decoding; for example, a
                    // 1080 x 1600 area passes 1600.
                    quanovio_EraserActivity.this.sourceBitmap = BitmapUtils.decodeUri(AppUiUtils.imageUri, quanovio_EraserActivity.this, quanovio_EraserActivity.this.screenWidth > quanovio_EraserActivity.this.screenHeight ? quanovio_EraserActivity.this.screenWidth : quanovio_EraserActivity.this.screenHeight);
                    // Rescales when the image overflows either side or is smaller on both sides.
                    // With a 1080 x 1600 area: 2000 x 1500 overflows the width and is scaled; 1080
                    // x 900 matches the width exactly and is kept; 800 x 900 is smaller on both
                    // and is scaled.
                    if (quanovio_EraserActivity.this.sourceBitmap.getWidth() > quanovio_EraserActivity.this.screenWidth || quanovio_EraserActivity.this.sourceBitmap.getHeight() > quanovio_EraserActivity.this.screenHeight || (quanovio_EraserActivity.this.sourceBitmap.getWidth() < quanovio_EraserActivity.this.screenWidth && quanovio_EraserActivity.this.sourceBitmap.getHeight() < quanovio_EraserActivity.this.screenHeight)) {
                        quanovio_EraserActivity.this.sourceBitmap = BitmapUtils.scaleBitmap(quanovio_EraserActivity.this.sourceBitmap, quanovio_EraserActivity.this.screenWidth, quanovio_EraserActivity.this.screenHeight);
                    }
                    if (quanovio_EraserActivity.this.sourceBitmap == null) {
                        quanovio_EraserActivity.this.importFailed = true;
                    }
                    // Keeps the spinner up for at least one more second after decoding finishes.
                    Thread.sleep(1000);
                } catch (Throwable th) {
                    th.printStackTrace();
                    quanovio_EraserActivity.this.importFailed = true;
                    quanovio_EraserActivity.this.progressDialog.dismiss();
                }
                // Dismissing from this worker thread is what fires the dismiss listener, which is
                // where control returns to the UI.
                quanovio_EraserActivity.this.progressDialog.dismiss();
            }
        }).start();
        this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                // A failed import shows the import_error toast and finishes without building the
                // editor; otherwise showEditor builds the editing views from sourceBitmap.
                if (quanovio_EraserActivity.this.importFailed) {
                    Toast.makeText(quanovio_EraserActivity.this, quanovio_EraserActivity.this.getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                    quanovio_EraserActivity.this.finish();
                    return;
                }
                quanovio_EraserActivity.this.showEditor();
            }
        });
    }

    /**
     * Caches every view the class uses; it must run after setContentView and before setupEditor,
     * which reads mainLayout, backgroundImage, the seek bars and toolbar.
     */
    private void bindViews() {
        this.offsetSeekLayoutOuter = (RelativeLayout) findViewById(R.id.offset_seekbar_lay);
        this.seekContainer = (RelativeLayout) findViewById(R.id.rel_seek_container);
        this.mainLayout = (RelativeLayout) findViewById(R.id.main_rel);

        this.thresholdSeekLayout = (LinearLayout) findViewById(R.id.lay_threshold_seek);
        this.offsetSeekLayout = (LinearLayout) findViewById(R.id.lay_offset_seek);

        this.lassoCutLayout = (LinearLayout) findViewById(R.id.lay_lasso_cut);
        this.insideCutLayout = (RelativeLayout) findViewById(R.id.inside_cut_lay);
        this.outsideCutLayout = (RelativeLayout) findViewById(R.id.outside_cut_lay);
        this.undoButton = (ImageButton) findViewById(R.id.btn_undo);
        this.redoButton = (ImageButton) findViewById(R.id.btn_redo);
        this.upButton = (ImageButton) findViewById(R.id.btn_up);
        this.autoButton = (ImageButton) findViewById(R.id.auto_btn);
        this.eraseButton = (ImageButton) findViewById(R.id.erase_btn);
        this.restoreButton = (ImageButton) findViewById(R.id.restore_btn);
        this.lassoButton = (ImageButton) findViewById(R.id.lasso_btn);
        this.zoomButton = (ImageButton) findViewById(R.id.zoom_btn);
        this.backgroundImage = (ImageView) findViewById(R.id.tbg_img);
        toolbar = (Toolbar) findViewById(R.id.toolbar_edit);
        this.offsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar);
        this.offsetSeekBar1 = (SeekBar) findViewById(R.id.offset_seekbar1);
        this.offsetSeekBar2 = (SeekBar) findViewById(R.id.offset_seekbar2);
        this.radiusSeekBar = (SeekBar) findViewById(R.id.radius_seekbar);
        this.thresholdSeekBar = (SeekBar) findViewById(R.id.threshold_seekbar);
        this.thresholdText = (TextView) findViewById(R.id.txt_threshold);
        this.offsetText1 = (TextView) findViewById(R.id.txt_offset1);
        this.radiusText = (TextView) findViewById(R.id.txt_radius);
        this.offsetText = (TextView) findViewById(R.id.txt_offset);
        this.cutOffsetText = (TextView) findViewById(R.id.txtcutOffset);
    }

    private void setupEditor() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The metrics give the full display size in pixels; the height is then reduced so the
        // image area excludes 120 dp.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight -= BitmapUtils.dpToPx(this, 120);
        defaultMode = 1;
        // With isFromMain the image is already in AppUiUtils.bitmap, so the editor is built at
        // once and no import or progress dialog takes place.
        if (getIntent().getBooleanExtra("isFromMain", false)) {
            this.backgroundImage.setImageBitmap(BitmapUtils.decodeResource(this, R.drawable.tbg1, this.screenWidth, this.screenHeight));
            this.eraserView = new EraserView(this);
            this.overlayView = new ImageView(this);
            this.eraserView.setImageBitmap(AppUiUtils.bitmap);
            // The overlay gets a green-tinted copy of the same bitmap that eraserView edits.
            this.overlayView.setImageBitmap(createTintedBitmap(AppUiUtils.bitmap));
            // Editing stays off and mode 0 is set until the user picks a tool button.
            this.eraserView.setEditingEnabled(false);
            this.eraserView.setMode(0);
            this.eraserView.invalidate();
            // Under the listeners' mappings these positions mean offset 75 (225 - 150), radius 20
            // (18 + 2) and threshold 30 (20 + 10).
            this.offsetSeekBar.setProgress(225);
            this.radiusSeekBar.setProgress(18);
            this.thresholdSeekBar.setProgress(20);
            // The parent's current layout params are reapplied unchanged after the children are
            // swapped, which asks the parent to lay itself out again.
            RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.main_rel_parent);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
            // Removes any earlier children and resets the zoom scale to 1, so the new views start
            // unscaled.
            this.mainLayout.removeAllViews();
            this.mainLayout.setScaleX(1.0f);
            this.mainLayout.setScaleY(1.0f);
            this.mainLayout.addView(this.overlayView);
            this.mainLayout.addView(this.eraserView);
            parentLayout.setLayoutParams(layoutParams);
            this.eraserView.invalidate();
            // The overlay stays hidden until the restore tool shows it.
            this.overlayView.setVisibility(View.GONE);
            this.eraserView.setActionListener(new EraserView.ActionListener() {
                // State 0 hides the seek container and state 1 shows it; any other value leaves it
                // as it is. runOnUiThread makes the visibility change run on the UI thread
                // whichever thread reports it.
                public void onSeekVisibilityChanged(final int state) {
                    quanovio_EraserActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (state == 0) {
                                quanovio_EraserActivity.this.seekContainer.setVisibility(View.GONE);
                            }
                            if (state == 1) {
                                quanovio_EraserActivity.this.seekContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                public void onActionPerformed(final int actionCount) {
                    quanovio_EraserActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                }
            });
        } else {
            // Otherwise the background and the import start one second after this is posted, and
            // the image is loaded from the intent's data URI.
            this.mainLayout.postDelayed(new Runnable() {
                public void run() {
                    quanovio_EraserActivity.this.backgroundImage.setImageBitmap(BitmapUtils.decodeResource(quanovio_EraserActivity.this, R.drawable.tbg1, quanovio_EraserActivity.this.screenWidth, quanovio_EraserActivity.this.screenHeight));
                    // The URI is kept in both imageUri and the static AppUiUtils.imageUri;
                    // importImage stores it again in the static field.
                    quanovio_EraserActivity.this.imageUri = quanovio_EraserActivity.this.getIntent().getData();
                    AppUiUtils.imageUri = quanovio_EraserActivity.this.imageUri;
                    quanovio_EraserActivity.this.importImage(quanovio_EraserActivity.this.getIntent().getData());
                }
            }, 1000);
        }
        // The toolbar becomes the action bar, and its back arrow reaches onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_back);
        // SRC_ATOP keeps the icon's shape and alpha but paints it white.
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        AppUiUtils.setTransparentStatusBar(this);
    }

    /**
     * Gives the seek-bar labels and the toolbar the shared text typeface; the views must already
     * be bound by bindViews.
     */
    private void applyTypefaces() {
        this.thresholdText.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
        this.offsetText1.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
        this.radiusText.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
        this.offsetText.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
        this.cutOffsetText.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
        AppUiUtils.applyToolbarFont(this,toolbar);
    }

    private void setupListeners() {
        this.upButton.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        // Undo and redo buttons start disabled.
        this.undoButton.setEnabled(false);
        this.redoButton.setEnabled(false);
        this.eraseButton.setOnClickListener(this);
        this.autoButton.setOnClickListener(this);
        this.lassoButton.setOnClickListener(this);
        this.restoreButton.setOnClickListener(this);
        this.zoomButton.setOnClickListener(this);
        this.insideCutLayout.setOnClickListener(this);
        this.outsideCutLayout.setOnClickListener(this);

        // Seek bar progress is centred on 150, giving an offset range around zero
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (quanovio_EraserActivity.this.eraserView != null) {
                    // The three offset bars share this listener, so any of them sets the same
                    // single offset on the view; for example, progress 225 gives 75 and progress 0
                    // gives -150.
                    quanovio_EraserActivity.this.eraserView.setOffset(progress - 150);
                    quanovio_EraserActivity.this.eraserView.invalidate();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        this.offsetSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        this.offsetSeekBar1.setOnSeekBarChangeListener(onSeekBarChangeListener);
        this.offsetSeekBar2.setOnSeekBarChangeListener(onSeekBarChangeListener);
        this.radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (quanovio_EraserActivity.this.eraserView != null) {
                    // Radius is progress plus 2, so the bar's zero still yields radius 2; for
                    // example, progress 18 gives 20.
                    quanovio_EraserActivity.this.eraserView.setRadius(progress + 2);
                    quanovio_EraserActivity.this.eraserView.invalidate();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        this.thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (quanovio_EraserActivity.this.eraserView != null) {
                    // Threshold is progress plus 10 (20 gives 30, 0 gives 10), and applyThreshold
                    // runs on every change rather than waiting for the touch to end.
                    quanovio_EraserActivity.this.eraserView.setThreshold(seekBar.getProgress() + 10);
                    quanovio_EraserActivity.this.eraserView.applyThreshold();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Runs on the UI thread from the dismiss listener after a successful import and builds the
     * same view setup as the from-main branch of setupEditor, using sourceBitmap instead of
     * AppUiUtils.bitmap.
     */
    private void showEditor() {
        this.eraserView = new EraserView(this);
        this.overlayView = new ImageView(this);
        this.eraserView.setImageBitmap(this.sourceBitmap);
        this.overlayView.setImageBitmap(createTintedBitmap(this.sourceBitmap));
        this.eraserView.setEditingEnabled(false);
        this.eraserView.setMode(0);
        this.eraserView.invalidate();
        // By now setupListeners has run, so each setProgress that changes a bar's value passes
        // through its listener and pushes offset 75, radius 20 and threshold 30 into the new view.
        this.offsetSeekBar.setProgress(225);
        this.radiusSeekBar.setProgress(18);
        this.thresholdSeekBar.setProgress(20);
        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.main_rel_parent);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
        this.mainLayout.removeAllViews();
        this.mainLayout.setScaleX(1.0f);
        this.mainLayout.setScaleY(1.0f);
        this.mainLayout.addView(this.overlayView);
        this.mainLayout.addView(this.eraserView);
        parentLayout.setLayoutParams(layoutParams);
        this.eraserView.invalidate();
        this.overlayView.setVisibility(View.GONE);
        this.sourceBitmap.recycle();
        // Same seek-container visibility handling as in setupEditor: 0 hides it, 1 shows it.
        this.eraserView.setActionListener(new EraserView.ActionListener() {
            public void onSeekVisibilityChanged(final int state) {
                quanovio_EraserActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (state == 0) {
                            quanovio_EraserActivity.this.seekContainer.setVisibility(View.GONE);
                        }
                        if (state == 1) {
                            quanovio_EraserActivity.this.seekContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            public void onActionPerformed(final int actionCount) {
                quanovio_EraserActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Takes the eraser's final bitmap and hands it to quanovio_FeatherActivity through the static
     * AppUiUtils.bitmap, with the image URI as intent data. A loaded interstitial is shown after
     * the start request, and the activity finishes in both branches. A null result finishes
     * without opening the next screen.
     */
    private void openFeatherScreen() {
        this.resultBitmap = this.eraserView.getFinalBitmap();
        if (this.resultBitmap != null) {
            AppUiUtils.bitmap = this.resultBitmap;
            Intent intent = new Intent(this, quanovio_FeatherActivity.class);
            intent.setData(AppUiUtils.imageUri);
            startActivity(intent);
            showInterstitialAd();
            finish();
            return;
        }
        finish();
    }

    /**
     * Requests an ad only when the ad object exists and is not already loaded, so a ready ad is
     * not reloaded.
     */
    private void loadInterstitialAd() {
        if (this.interstitialAd != null && !this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.loadAd();
        }
    }

    // Copy of the bitmap with a translucent green layer drawn over it
    public Bitmap createTintedBitmap(Bitmap bitmap) {
        // The copy takes the source's size and config. drawPaint later fills the whole canvas, so
        // even fully transparent source pixels end up green at alpha 80.
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(tinted);
        Paint paint = new Paint();
        // Opaque green; the alpha set next lowers it to 80 out of 255.
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);
        // The original is drawn first with no paint, so the tint is blended on top of it.
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        canvas.drawPaint(paint);
        return tinted;
    }






    /**
     * The call order matters: the layout must be set before bindViews, bindViews before
     * setupEditor and applyTypefaces, and setupListeners comes last.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.photoediterstudio_activity_eraser);
        initAds(this);
        // Loading starts at creation so an ad can be ready by the time the user chooses done or
        // exit.
        loadInterstitialAd();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The navigation bar colour can only be set from Lollipop on, hence the version check.
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }
        bindViews();
        setupEditor();
        applyTypefaces();
        setupListeners();
    }

    /**
     * Releases the interstitial before the activity is torn down.
     */
    protected void onDestroy() {
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
        super.onDestroy();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_eraser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home branch does not return, so after the exit dialog opens the method still runs
        // the checks below; none of them match because the item IDs differ.
        if (menuItem.getItemId() == android.R.id.home) {
            showExitDialog();
        }
        // Until eraserView exists, done, undo and redo fall through to the default handling and do
        // nothing here.
        if (this.eraserView == null) {
            return super.onOptionsItemSelected(menuItem);
        }
        if (menuItem.getItemId() == R.id.menu_done) {
            this.resultCode = 101;
            openFeatherScreen();
        }
        if (menuItem.getItemId() == R.id.menu_undo) {
            // Undo shows a non-cancellable spinner, queues eraserView.undo() on the UI thread from
            // a worker, waits 500 ms and then dismisses the spinner from that worker.
            this.progressDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new ProgressDialog(this, R.style.AppAlertDialog) : new ProgressDialog(this, R.style.AppDialog);
            this.progressDialog.setMessage(AppUiUtils.createFontSpannable(this, getString(R.string.undoing)));
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // runOnUiThread only queues the undo, so the view is changed on the UI
                        // thread; the worker itself just waits and then closes the spinner.
                        runOnUiThread(new UndoRunnable());
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                }
                class UndoRunnable implements Runnable {
                    public void run() {
                        eraserView.undo();
                    }
                }
            }).start();
        }
        if (menuItem.getItemId() == R.id.menu_redo) {
            // Same flow as menu undo, calling redo() instead.
            this.progressDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new ProgressDialog(this, R.style.AppAlertDialog) : new ProgressDialog(this, R.style.AppDialog);
            this.progressDialog.setMessage(AppUiUtils.createFontSpannable(this, getString(R.string.redoing)));
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        runOnUiThread(new RedoRunnable());
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                }
                class RedoRunnable implements Runnable {
                    public void run() {
                        eraserView.redo();
                    }
                }
            }).start();
        }
        return super.onOptionsItemSelected(menuItem);
    }
    /**
     * Asks before leaving. Yes opens the first splash screen, shows a loaded interstitial and
     * finishes. No only closes the dialog.
     */
    public void showExitDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogMain);
        builder.setMessage(getResources().getString(R.string.leave_page_msg)).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        }).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                quanovio_EraserActivity.this.startActivity(new Intent(quanovio_EraserActivity.this, quanovio_FirstSplashActivity.class));
                quanovio_EraserActivity.this.showInterstitialAd();
                quanovio_EraserActivity.this.finish();
                dialogInterface.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        // The window animation style is set before show() so that it applies when the dialog
        // opens.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        // The button and message views are looked up after show(), once the dialog has created
        // them, so the shared typeface can be applied.
        Button yesButton = (Button) dialog.getWindow().findViewById(android.R.id.button1);
        Button noButton = (Button) dialog.getWindow().findViewById(android.R.id.button2);
        ((TextView) dialog.getWindow().findViewById(android.R.id.message)).setTypeface(FontStyle.TEXTSTYLE.createTypeface());
        yesButton.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
        noButton.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
    }
    /**
     * Shows the ad only if it has finished loading; otherwise nothing happens and the caller's
     * navigation continues.
     */
    public void showInterstitialAd()
    {
        if(interstitialAd!=null && interstitialAd.isAdLoaded())
            interstitialAd.show();
    }




    /**
     * Back goes through the same confirmation as the toolbar's home arrow.
     */
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Handles the tool buttons, the toolbar undo/redo buttons and the two cut-side layouts.
     */
    @Override
    public void onClick(View v) {
        // Until the delayed import has built the eraser view, the tools have nothing to act on.
        if (this.eraserView == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_redo:
                // Toolbar-button redo follows the menu version but keeps its dialog in a local
                // variable, so it does not replace the progressDialog field.
                final ProgressDialog redoDialog = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
                redoDialog.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            runOnUiThread(new RedoRunnable());
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        redoDialog.dismiss();
                    }
                    class RedoRunnable implements Runnable {
                        public void run() {
                            eraserView.redo();
                        }
                    }
                }).start();
                return;
            case R.id.btn_undo:
                // Undo from the toolbar button, using the same local-dialog flow as redo above.
                final ProgressDialog undoDialog = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
                undoDialog.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            runOnUiThread(new UndoRunnable());
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        undoDialog.dismiss();
                    }
                    class UndoRunnable implements Runnable {
                        public void run() {
                            eraserView.undo();
                        }
                    }
                }).start();
                return;
            case R.id.auto_btn:
                // Each tool branch resets the selection state of all five tool buttons.
                this.seekContainer.setVisibility(View.VISIBLE);
                this.autoButton.setSelected(true);
                this.lassoButton.setSelected(false);
                this.restoreButton.setSelected(false);
                this.eraseButton.setSelected(false);
                this.zoomButton.setSelected(false);
                this.eraserView.setEditingEnabled(true);
                this.overlayView.setVisibility(View.GONE);
                // Moves offsetSeekBar1 to match the view's current offset (an offset of 75 gives
                // progress 225); the shared listener then writes that same offset back.
                this.offsetSeekBar1.setProgress(this.eraserView.getOffset() + 150);
                this.offsetSeekLayout.setVisibility(View.GONE);
                this.thresholdSeekLayout.setVisibility(View.VISIBLE);
                this.lassoCutLayout.setVisibility(View.GONE);
                toolbar.setTitle(getResources().getString(R.string.auto));
                // Removing the touch listener ends the handling that the zoom tool installs on
                // mainLayout.
                this.mainLayout.setOnTouchListener(null);
                // Auto uses mode 2 and shows the threshold panel instead of the offset panel.
                this.eraserView.setMode(2);
                this.eraserView.invalidate();
                return;
            case R.id.erase_btn:
                this.seekContainer.setVisibility(View.VISIBLE);
                this.autoButton.setSelected(false);
                this.eraseButton.setSelected(true);
                this.restoreButton.setSelected(false);
                this.lassoButton.setSelected(false);
                this.zoomButton.setSelected(false);
                this.eraserView.setEditingEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.overlayView.setVisibility(View.GONE);
                // Erase uses mode 1, shows the offset panel and syncs offsetSeekBar to the current
                // offset.
                this.eraserView.setMode(1);
                this.eraserView.invalidate();
                this.offsetSeekBar.setProgress(this.eraserView.getOffset() + 150);
                this.offsetSeekLayout.setVisibility(View.VISIBLE);
                this.thresholdSeekLayout.setVisibility(View.GONE);
                this.lassoCutLayout.setVisibility(View.GONE);
                toolbar.setTitle(getResources().getString(R.string.erase));
                return;
            case R.id.inside_cut_lay:
                // Inside and outside cut only set the view's cut side and reveal the outer offset
                // layout; the selected tool and mode stay as they were.
                this.offsetSeekLayoutOuter.setVisibility(View.VISIBLE);
                this.eraserView.setInsideCut(true);
                this.insideCutLayout.clearAnimation();
                this.outsideCutLayout.clearAnimation();
                return;
            case R.id.lasso_btn:
                this.seekContainer.setVisibility(View.VISIBLE);
                this.autoButton.setSelected(false);
                this.eraseButton.setSelected(false);
                this.restoreButton.setSelected(false);
                this.lassoButton.setSelected(true);
                this.zoomButton.setSelected(false);
                this.overlayView.setVisibility(View.GONE);
                this.offsetSeekLayoutOuter.setVisibility(View.VISIBLE);
                this.eraserView.setEditingEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                // Lasso uses mode 3 and shows the lasso cut panel, whose offsetSeekBar2 is synced
                // to the current offset.
                this.eraserView.setMode(3);
                this.eraserView.invalidate();
                this.offsetSeekBar2.setProgress(this.eraserView.getOffset() + 150);
                this.offsetSeekLayout.setVisibility(View.GONE);
                this.thresholdSeekLayout.setVisibility(View.GONE);
                this.lassoCutLayout.setVisibility(View.VISIBLE);
                toolbar.setTitle(getResources().getString(R.string.lasso));
                return;
            case R.id.outside_cut_lay:
                this.offsetSeekLayoutOuter.setVisibility(View.VISIBLE);
                this.eraserView.setInsideCut(false);
                this.insideCutLayout.clearAnimation();
                this.outsideCutLayout.clearAnimation();
                return;
            case R.id.restore_btn:
                this.seekContainer.setVisibility(View.VISIBLE);
                this.restoreButton.setSelected(true);
                this.autoButton.setSelected(false);
                this.eraseButton.setSelected(false);
                this.lassoButton.setSelected(false);
                this.zoomButton.setSelected(false);
                this.eraserView.setEditingEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                // Restore uses mode 4 and is the tool that makes the tinted overlay visible
                // beneath eraserView.
                this.eraserView.setMode(4);
                this.eraserView.invalidate();
                this.overlayView.setVisibility(View.VISIBLE);
                toolbar.setTitle(getResources().getString(R.string.restore));
                this.offsetSeekLayout.setVisibility(View.VISIBLE);
                this.lassoCutLayout.setVisibility(View.GONE);
                this.thresholdSeekLayout.setVisibility(View.GONE);
                return;
            case R.id.zoom_btn:
                this.zoomButton.setSelected(true);
                this.autoButton.setSelected(false);
                this.eraseButton.setSelected(false);
                this.restoreButton.setSelected(false);
                this.lassoButton.setSelected(false);
                this.eraserView.setEditingEnabled(false);
                this.overlayView.setVisibility(View.GONE);
                // Zoom turns editing off, returns to mode 0 and installs a new ZoomTouchListener
                // on each press; the auto, erase, lasso and restore buttons set that listener back
                // to null.
                this.mainLayout.setOnTouchListener(new ZoomTouchListener());
                this.eraserView.setMode(0);
                this.eraserView.invalidate();
                this.seekContainer.setVisibility(View.GONE);
                this.offsetSeekLayout.setVisibility(View.GONE);
                this.thresholdSeekLayout.setVisibility(View.GONE);
                this.lassoCutLayout.setVisibility(View.GONE);
                toolbar.setTitle(getResources().getString(R.string.zoom));
                return;
            default:
                return;
        }
    }
}
