/*
 * Lets the user crop the bitmap held in MainActivity.selectedBitmap to a fixed or free aspect
 * ratio, then passes the result on to ImageEditingActivity. onCreate loads the bitmap into the
 * crop view with a square ratio, wires the next and back controls, and looks up the seven option
 * layouts and their labels. onClick sets the crop view's ratio for the chosen option, and
 * highlightCropOption marks that option. A full-screen ad is loaded on each onResume and shown, if
 * it is ready, when the user moves on. The selected bitmap is a static field of MainActivity that
 * this activity both reads and overwrites with the cropped image.
 */
package com.elvatra.newphotolab.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatra.newphotolab.R;
import com.elvatra.newphotolab.util.ContextHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropActivity extends Activity implements View.OnClickListener {
    CropImageView cropImageView;
    RelativeLayout backLayout, nextLayout;
    ImageView backImage;
    /**
     * Each crop option has a layout, whose id names the option, and a label; highlightCropOption
     * recolours both.
     */
    TextView originalSizeText, squareSizeText, customSizeText, size4x5Text, size5x6Text, size16x9Text, size4x3Text;
    LinearLayout cropOriginalLayout, cropSquareLayout, crop4x5Layout, crop5x6Layout,
            crop16x9Layout, crop4x3Layout, cropCustomLayout;
    ContextHelper helper;
    /**
     * Replaced by a new ad object on every onResume.
     */
    private InterstitialAd interstitialAd;

    /**
     * Creates a new ad and starts loading it on each call. The listener only logs errors, so a
     * failed load just leaves isAdLoaded false, and showInterstitialAd then skips the ad.
     */
    private void loadInterstitialAd() {

        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {


            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("dddddd", "dddddd");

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

        // Load a new interstitial ad
        interstitialAd.loadAd();
    }

    /**
     * Resets all seven options to a transparent background and the default label colour, then
     * gives the option whose id matches the highlight background and white text; an id that
     * matches no case leaves every option unmarked.
     */
    private void highlightCropOption(int cropOptionId) {
        cropOriginalLayout.setBackgroundColor(Color.TRANSPARENT);
        cropSquareLayout.setBackgroundColor(Color.TRANSPARENT);
        crop4x5Layout.setBackgroundColor(Color.TRANSPARENT);
        crop5x6Layout.setBackgroundColor(Color.TRANSPARENT);
        crop4x3Layout.setBackgroundColor(Color.TRANSPARENT);
        crop16x9Layout.setBackgroundColor(Color.TRANSPARENT);
        cropCustomLayout.setBackgroundColor(Color.TRANSPARENT);


        originalSizeText.setTextColor(getResources().getColor(R.color.crop_op_text));
        squareSizeText.setTextColor(getResources().getColor(R.color.crop_op_text));
        customSizeText.setTextColor(getResources().getColor(R.color.crop_op_text));
        size4x5Text.setTextColor(getResources().getColor(R.color.crop_op_text));
        size5x6Text.setTextColor(getResources().getColor(R.color.crop_op_text));
        size16x9Text.setTextColor(getResources().getColor(R.color.crop_op_text));
        size4x3Text.setTextColor(getResources().getColor(R.color.crop_op_text));
        // The cases use the option layouts' own ids, the same ids that onClick switches on.
        switch (cropOptionId) {
            case R.id.btnCropOriginal:
                cropOriginalLayout.setBackgroundColor(getResources().getColor(R.color.crop_op_bg));
                originalSizeText.setTextColor(Color.WHITE);
                break;
            case R.id.btnCropSquare:
                cropSquareLayout.setBackgroundColor(getResources().getColor(R.color.crop_op_bg));
                squareSizeText.setTextColor(Color.WHITE);
                break;
            case R.id.btnCropCustom:
                cropCustomLayout.setBackgroundColor(getResources().getColor(R.color.crop_op_bg));
                customSizeText.setTextColor(Color.WHITE);
                break;
            case R.id.btnCrop4_5:
                crop4x5Layout.setBackgroundColor(getResources().getColor(R.color.crop_op_bg));
                size4x5Text.setTextColor(Color.WHITE);
                break;
            case R.id.btnCrop5_6:
                crop5x6Layout.setBackgroundColor(getResources().getColor(R.color.crop_op_bg));
                size5x6Text.setTextColor(Color.WHITE);
                break;
            case R.id.btnCrop16_9:
                crop16x9Layout.setBackgroundColor(getResources().getColor(R.color.crop_op_bg));
                size16x9Text.setTextColor(Color.WHITE);
                break;
            case R.id.btnCrop4_3:
                crop4x3Layout.setBackgroundColor(getResources().getColor(R.color.crop_op_bg));
                size4x3Text.setTextColor(Color.WHITE);
                break;
        }
    }

    /**
     * Shows the ad only once it has finished loading, so moving on never waits for the network.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCropOriginal:
                cropImageView.setFixedAspectRatio(true);
                // The original option uses the bitmap's own size as the ratio; a 1080 by 1920
                // bitmap gives the same shape as 9:16.
                cropImageView.setAspectRatio(MainActivity.selectedBitmap.getWidth(),
                        MainActivity.selectedBitmap.getHeight());
                highlightCropOption(R.id.btnCropOriginal);
                break;
            case R.id.btnCropSquare:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(1, 1);
                highlightCropOption(R.id.btnCropSquare);
                break;
            case R.id.btnCropCustom:
                cropImageView.setFixedAspectRatio(false);
                highlightCropOption(R.id.btnCropCustom);
                break;
            case R.id.btnCrop4_5:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(4, 5);
                highlightCropOption(R.id.btnCrop4_5);
                break;
            case R.id.btnCrop5_6:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(5, 6);
                highlightCropOption(R.id.btnCrop5_6);
                break;
            case R.id.btnCrop16_9:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(16, 9);
                highlightCropOption(R.id.btnCrop16_9);
                break;
            case R.id.btnCrop4_3:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(4, 3);
                highlightCropOption(R.id.btnCrop4_3);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        cropImageView = findViewById(R.id.CropImageView);
        backImage = findViewById(R.id.back_imag);
        // The crop box starts fixed at 1:1, the same ratio as the square option.
        cropImageView.setFixedAspectRatio(true);

        cropImageView.setAspectRatio(1, 1);
        helper = new ContextHelper(getApplicationContext());
        // Reads the shared bitmap, which must be set before this activity starts; cropping works
        // on this image.
        cropImageView.setImageBitmap(MainActivity.selectedBitmap);


        nextLayout = findViewById(R.id.next_main);
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cropped result replaces the shared bitmap before startActivity, so
                // ImageEditingActivity reads the cropped image.
                MainActivity.selectedBitmap = CropActivity.this.cropImageView.getCroppedImage();
                Intent i = new Intent(CropActivity.this, ImageEditingActivity.class);
                startActivity(i);
                // Shown after the editor is started; finish then removes this activity from the
                // back stack, so back from the editor does not return here.
                showInterstitialAd();
                CropActivity.this.finish();


            }
        });

        backLayout = findViewById(R.id.back_main);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the default back handling, which finishes this activity.
                CropActivity.this.onBackPressed();

            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MainActivity without finishing this activity, so this activity stays on
                // the back stack beneath it.
                Intent i = new Intent(CropActivity.this, MainActivity.class);
                startActivity(i);


            }
        });

        // The labels and layouts are looked up after the listeners are set, but they must be
        // assigned before onClick or highlightCropOption runs.
        originalSizeText = (TextView) findViewById(R.id.org_size);
        squareSizeText = (TextView) findViewById(R.id.square_size);
        customSizeText = (TextView) findViewById(R.id.custom_size);
        size4x5Text = (TextView) findViewById(R.id.size_4_5);
        size5x6Text = (TextView) findViewById(R.id.size_5_6);
        size16x9Text = (TextView) findViewById(R.id.size_16_9);
        size4x3Text = (TextView) findViewById(R.id.size4_3);

        cropOriginalLayout = (LinearLayout) findViewById(R.id.btnCropOriginal);
        cropSquareLayout = (LinearLayout) findViewById(R.id.btnCropSquare);
        crop4x5Layout = (LinearLayout) findViewById(R.id.btnCrop4_5);
        crop5x6Layout = (LinearLayout) findViewById(R.id.btnCrop5_6);
        crop4x3Layout = (LinearLayout) findViewById(R.id.btnCrop4_3);
        cropCustomLayout = (LinearLayout) findViewById(R.id.btnCropCustom);
        crop16x9Layout = (LinearLayout) findViewById(R.id.btnCrop16_9);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here fetches a fresh ad each time the activity returns to the foreground.
        loadInterstitialAd();
    }

}
