/*
 * Finds image files in the public Pictures directory and shows them in a two-column grid through
 * CreationImageAdapter, with an empty-state layout when none are found. onCreate clears the static
 * creations list and refills it, then passes that same list to the adapter, so deletes in the
 * adapter change it directly. The static noImageLayout is set here and read by the adapter after
 * its last delete. An interstitial ad is shown as soon as it loads, and a native ad is placed into
 * the llAd container by the inner listener.
 */
package com.quanovio.naturephotoeditor.quanovio_tkcreation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanovio.naturephotoeditor.R;
import com.quanovio.naturephotoeditor.quanovio_splash.quanovio_FirstSplashActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import unnamed.FontStyle;

public class quanovio_MyCreationActivity extends AppCompatActivity implements InterstitialAdListener {
    /**
     * Static, so it outlives any one activity instance; onCreate must clear it before scanning, or
     * files would be listed twice.
     */
    public static ArrayList<String> creations = new ArrayList<>();
    /**
     * This is static so that the adapter can show the empty state after the last delete. It holds
     * a view of the most recently created instance until that instance is destroyed.
     */
    public static LinearLayout noImageLayout;
    Animation buttonAnimation;
    CreationImageAdapter adapter;
    ImageView backButton;
    private LinearLayout adContainer;
    private LinearLayout adUnitView;
    private InterstitialAd interstitialAd;
    private TextView createNewText;
    private NativeAd nativeAd;
    RecyclerView recyclerView;
    TextView titleText;

    /**
     * Scans only the direct children of the directory, with no recursion. It keeps files larger
     * than 1024 bytes whose path contains ".jpg", ".png" or ".jpeg" anywhere, with matching
     * case-sensitive. It then sorts the list in descending order of path text, so "IMG_2.jpg"
     * comes before "IMG_10.jpg", because '2' is greater than '1'. When listFiles returns null, as
     * for a directory that is missing or unreadable, the list is left as the caller left it.
     */
    private void collectImages(File file) {
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (int index = listFiles.length - 1; index >= 0; index--) {
                String path = listFiles[index].toString();
                File image = new File(path);
                // Logs the file size in bytes as both tag and message.
                Log.d("" + image.length(), "" + image.length());
                if (image.length() <= 1024) {
                    Log.e("Invalid Image", "Delete Image");
                } else if (image.toString().contains(".jpg") || image.toString().contains(".png") || image.toString().contains(".jpeg")) {
                    creations.add(path);
                }
                System.out.println(path);
            }
            // The sort replaces the reverse order of the loop, so the result depends only on the
            // path strings.
            Collections.sort(creations);
            Collections.reverse(creations);
            return;
        }
        System.out.println("Empty Folder");
    }

    /**
     * This activity is the interstitial's listener, so onAdLoaded below shows the ad as soon as it
     * arrives.
     */
    private void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd( this, getString(R.string.mycreation_fb_int));
        this.interstitialAd.setAdListener(this);
        this.interstitialAd.loadAd();
    }

    public void loadNativeAd() {
        this.nativeAd = new NativeAd( this, getString(R.string.mycreation_fb_native));
        // The native ad has its own listener, so this activity's callbacks receive interstitial
        // events only.
        this.nativeAd.setAdListener(new NativeAdHandler());
        this.nativeAd.loadAd();
    }

    public void onAdClicked(Ad ad) {
    }

    /**
     * Shows the interstitial right away when it is ready; there is no retry.
     */
    public void onAdLoaded(Ad ad) {
        if (this.interstitialAd != null) {
            if (this.interstitialAd.isAdLoaded()) {
                this.interstitialAd.show();
            } else {
                return;
            }
        }
    }

    /**
     * Interstitial load errors are ignored, and the screen works without the ad.
     */
    public void onError(Ad ad, AdError adError) {
    }

    public void onInterstitialDismissed(Ad ad) {
    }

    public void onInterstitialDisplayed(Ad ad) {
    }

    public void onLoggingImpression(Ad ad) {
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photoediterstudio_activity_my_creation);
        loadInterstitialAd();
        this.adContainer = (LinearLayout) findViewById(R.id.llAd);
        loadNativeAd();
        this.buttonAnimation = AnimationUtils.loadAnimation( this, R.anim.button_push);
        this.backButton = (ImageView) findViewById(R.id.iv_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                quanovio_MyCreationActivity.this.finish();
            }
        });
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.titleText.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
        noImageLayout = (LinearLayout) findViewById(R.id.noimage);
        this.createNewText = (TextView) findViewById(R.id.txtcreatenew);
        this.createNewText.setTypeface(FontStyle.TEXTSTYLE.createTypeface());
        this.createNewText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                quanovio_MyCreationActivity.this.startActivity(new Intent(quanovio_MyCreationActivity.this,  quanovio_FirstSplashActivity.class));
                quanovio_MyCreationActivity.this.finish();
            }
        });
        // Clearing here is what stops a reopened screen from repeating the last instance's
        // entries.
        creations.clear();
        // When storage is not mounted, the list stays empty and the empty state is shown after the
        // toast.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            collectImages(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/"));
        } else {
            Toast.makeText( this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        }
        if (creations.size() == 0) {
            noImageLayout.setVisibility(View.VISIBLE);
        } else {
            noImageLayout.setVisibility(View.GONE);
        }
        this.recyclerView =  (RecyclerView) findViewById(R.id.rv_mycreation);
        this.recyclerView.setHasFixedSize(true);
        // The arguments are 2 columns, vertical orientation and no reversed layout.
        this.recyclerView.setLayoutManager(new GridLayoutManager( this, 2, GridLayoutManager.VERTICAL, false));
        // Passes the static list itself, which the adapter changes when the user deletes an image.
        this.adapter = new CreationImageAdapter( this, creations);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Releases both ads and, unless a newer instance has taken it, the static empty-state view.
     */
    protected void onDestroy() {
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        // This is checked before super.onDestroy, while findViewById still returns this instance's
        // view.
        if (noImageLayout == findViewById(R.id.noimage)) {
            noImageLayout = null;
        }
        super.onDestroy();
    }

    class NativeAdHandler implements NativeAdListener {
        public void onAdClicked(Ad ad) {
        }

        public void onLoggingImpression(Ad ad) {
        }

        public void onMediaDownloaded(Ad ad) {
        }

        NativeAdHandler() {
        }

        /**
         * The ad's layout is inflated without attaching, the container's old views are cleared,
         * and then the layout is added, so a second load replaces the first ad instead of
         * stacking.
         */
        public void onAdLoaded(Ad ad) {
            quanovio_MyCreationActivity.this.adContainer.setVisibility(View.VISIBLE);
            quanovio_MyCreationActivity.this.adUnitView = (LinearLayout) LayoutInflater.from(quanovio_MyCreationActivity.this).inflate(R.layout.photoediterstudio_ad_unit, quanovio_MyCreationActivity.this.adContainer, false);
            if (quanovio_MyCreationActivity.this.adContainer != null) {
                quanovio_MyCreationActivity.this.adContainer.removeAllViews();
            }
            quanovio_MyCreationActivity.this.adContainer.addView(quanovio_MyCreationActivity.this.adUnitView);
            AdIconView adIconView = (AdIconView) quanovio_MyCreationActivity.this.adUnitView.findViewById(R.id.native_ad_icon);
            TextView titleView = (TextView) quanovio_MyCreationActivity.this.adUnitView.findViewById(R.id.native_ad_title);
            TextView sponsoredLabel = (TextView) quanovio_MyCreationActivity.this.adUnitView.findViewById(R.id.sponsored_label);
            MediaView mediaView = (MediaView) quanovio_MyCreationActivity.this.adUnitView.findViewById(R.id.native_ad_media);
            TextView socialContextView = (TextView) quanovio_MyCreationActivity.this.adUnitView.findViewById(R.id.native_ad_social_context);
            TextView bodyView = (TextView) quanovio_MyCreationActivity.this.adUnitView.findViewById(R.id.native_ad_body);
            Button callToActionButton = (Button) quanovio_MyCreationActivity.this.adUnitView.findViewById(R.id.native_ad_call_to_action);
            titleView.setText(quanovio_MyCreationActivity.this.nativeAd.getAdvertiserName());
            socialContextView.setText(quanovio_MyCreationActivity.this.nativeAd.getAdSocialContext());
            bodyView.setText(quanovio_MyCreationActivity.this.nativeAd.getAdBodyText());
            // With no call to action the button is made invisible, not gone, so the layout keeps
            // its space.
            callToActionButton.setVisibility(quanovio_MyCreationActivity.this.nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            callToActionButton.setText(quanovio_MyCreationActivity.this.nativeAd.getAdCallToAction());
            sponsoredLabel.setText(quanovio_MyCreationActivity.this.nativeAd.getSponsoredTranslation());
            ((LinearLayout)  quanovio_MyCreationActivity.this.adUnitView.findViewById(R.id.ad_choices_container)).addView(new AdChoicesView( quanovio_MyCreationActivity.this, quanovio_MyCreationActivity.this.nativeAd, true));
            // Only the title and call-to-action button are registered as clickable, besides the
            // media and icon views.
            quanovio_MyCreationActivity.this.nativeAd.registerViewForInteraction(quanovio_MyCreationActivity.this.adUnitView, mediaView, adIconView, Arrays.asList(new View[]{titleView, callToActionButton}));
        }

        public void onError(Ad ad, AdError adError) {
            // Native ad errors are logged, and the container stays in whatever visibility the
            // layout gives it.
            Log.i("jj", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
        }
    }
}
