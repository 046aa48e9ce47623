/*
 * Drives a volume screen: the CircleBar dial and three preset buttons pick a percentage, which is
 * applied to seven audio streams. Each stream is scaled by its own maximum level, read once from
 * AudioManager. Dial drags go through the listener into percent and setViewWithPercent. The
 * buttons call the preset view methods directly, and these reset the dial, labels, highlights and
 * stream levels together. initView must run before any volume change, because it fills the stream
 * maxima and the text views. Banner and interstitial ads are loaded in initView; button presses
 * and the first back press may show the interstitial, throttled by the shared timestamps.
 */
package booster.volume.audio;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.booster1.R;
import audio.booster1.TypefaceTextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AudioActivity extends Activity implements View.OnClickListener {

    private static final String TAG = AudioActivity.class.getSimpleName();
    /**
     * Ten seconds in milliseconds (10000). It is the minimum gap loadAds keeps between two
     * interstitial shows, and between two load retries.
     */
    private static final int TIME_RELOAD_ADS = 1000 * 10; // ADs reload time: 10s

    private Button btSilent, btNormal, btMax;
    private AudioManager mAudioManager;
    private CircleBar circleBar;
    private TextView tvMode, tvValue;
    /**
     * Starts at 50 to match the half-full dial set in onCreate. Only dial drags change it.
     */
    private int percent = 50;
    /**
     * Per-stream maximum volume indexes, filled by initAudioManager and used as the 100% level.
     * They stay 0 until it runs, so every scaled level would be 0.
     */
    private int maxAlarm, maxDtmf, maxMusic, maxNotification, maxRingtone, maxSystem, maxVoiceCall;
    private InterstitialAd mInterstitialAd;
    /**
     * Both stamps start at construction time, so loadAds shows no interstitial and retries no load
     * during the first ten seconds.
     */
    private long lastTimeAdShown = System.currentTimeMillis();
    private long lastTimeAdFail = System.currentTimeMillis();
    /**
     * True for five seconds after a back press. A second press within that window leaves to the
     * home screen.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        circleBar = (CircleBar) findViewById(R.id.circle_bar);

        circleBar.setProgressRingNormalResId(R.drawable.ic_volume_ring_normal);
        circleBar.setProgressRingActiveResId(R.drawable.ic_volume_ring_active);

        circleBar.setProgressBackgroundResId(R.drawable.ic_volume_bg);
        circleBar.setSelectedNormalIndResId(R.drawable.ic_volume_selected);

        circleBar.setSelectedPressedIndResId(R.drawable.ic_volume_selected);
        // 130 degrees is measured clockwise from the positive x axis, since the canvas y axis
        // points down. The ring starts lower left, and its 290 degree sweep ends lower right at 60
        // degrees, leaving a 70 degree gap at the bottom.
        circleBar.setStartAngle(130);
        // Must come before setProgressValue, because setProgressValue multiplies by the sweep that
        // is set when it is called.
        circleBar.setMaxSweepAngle(290);
        circleBar.setProgressValue(0.5f);

        circleBar.setOnCircleBarRotatingListener(new OnCircleBarRotatingListener() {

            @Override
            public void selected(float value) {
                Log.d(TAG, "selected - value=" + value);

                // Truncates, so a drag value of 0.638 gives 63. Only exactly 1.0 reaches 100.
                percent = (int) (value * 100);
                setViewWithPercent();
            }
        });
        // initView has to come first, because it looks up the text views and loads the stream
        // maxima that setViewWithPercent reads.
        initView();
        setViewWithPercent();

        // on Creating ActionBar
        onCreateActionBar();

        Button btnPrivacyPolicy = (Button) findViewById(R.id.btnOpenPrivacyPolicy);
        btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicy.showPolicy(AudioActivity.this);
            }
        });
    }


    /**
     * With isReload false, shows the interstitial only once it reports loaded and ten seconds have
     * passed since the last show; otherwise it requests a new ad at most once per ten seconds.
     * With isReload true, the show branch is taken whenever the ad object exists, without the
     * isLoaded test. Both paths stamp the time of their action, so the next call is throttled.
     */
    private void loadAds(boolean isReload) {
        if (!isReload) {
            if ((mInterstitialAd != null) && (mInterstitialAd.isLoaded())) {
                long timestamp = System.currentTimeMillis();
                if (timestamp > lastTimeAdShown + TIME_RELOAD_ADS) {
                    mInterstitialAd.show();
                    lastTimeAdShown = timestamp;
                }
            } else { // ADs has not loaded
                long timestamp = System.currentTimeMillis();
                if (timestamp > lastTimeAdFail + TIME_RELOAD_ADS) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest);
                    lastTimeAdFail = timestamp;
                }
            }
        } else { // loading for reload ADs
            if (mInterstitialAd != null) {
                long timestamp = System.currentTimeMillis();
                if (timestamp > lastTimeAdShown + TIME_RELOAD_ADS) {
                    mInterstitialAd.show();
                    lastTimeAdShown = timestamp;
                }
            } else {
                long timestamp = System.currentTimeMillis();
                if (timestamp > lastTimeAdFail + TIME_RELOAD_ADS) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest);
                    lastTimeAdFail = timestamp;
                }
            }
        }
    }

    private void initAudioManager() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Maximum indexes differ by stream and by device, so each stream gets its own scale
        // instead of sharing one level.
        maxAlarm = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        maxDtmf = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF);
        maxMusic = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        maxNotification = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        maxRingtone = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        maxSystem = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        maxVoiceCall = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    }

    private void initView() {
        btSilent = (Button) findViewById(R.id.bt_silent);
        btSilent.setOnClickListener(this);

        btNormal = (Button) findViewById(R.id.bt_normal);
        btNormal.setOnClickListener(this);

        btMax = (Button) findViewById(R.id.bt_max);
        btMax.setOnClickListener(this);

        // The views in the layout must be TypefaceTextView instances or this cast throws
        // ClassCastException. They are kept as plain TextView.
        tvValue = (TypefaceTextView) findViewById(R.id.tv_value);
        tvMode = (TypefaceTextView) findViewById(R.id.tv_mode);
        
        // initAudioManager
        initAudioManager();

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id_full_screen));

        // One request object is shared by the banner and the first interstitial load.
        AdRequest adRequest = new AdRequest.Builder().build();

        // new AdView object
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        // ads layout: container
        LinearLayout layout = (LinearLayout) findViewById(R.id.container);
        // The banner is added to the container view at runtime, not declared in the layout.
        layout.addView(mAdView);

        // loading ads
        mAdView.loadAd(adRequest);
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                long timestamp = System.currentTimeMillis();
                // Retries a failed load only when more than two minutes (120000 ms) have passed
                // since lastTimeAdFail, which only loadAds updates.
                if (timestamp > lastTimeAdFail + 1000 * 60 * 2) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest);
                }
            }

            @Override
            public void onAdClosed() {
                // Requests a new interstitial as soon as one is dismissed, so the next loadAds
                // call can find a loaded ad.
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        });
    }



    /**
     * The mode label and button highlight change only at exactly 0, 50 or 100 percent. A dragged
     * value such as 63 updates just the streams and the number, and the mode from the last preset
     * stays. At the three preset values the streams are set twice with the same level, once by the
     * preset view and once here.
     */
    private void setViewWithPercent() {
        if (percent <= 0) {
            setSilentView();
        } else if (percent == 50) {
            setNormalView();
        } else if (percent >= 100) {
            setMaxView();
        }
        setStreamVolumeAudio(percent);
        String strPercent = percent + "%";
        tvValue.setText(strPercent);
    }

    private void onCreateActionBar() {
        ActionBar actionBar = getActionBar();

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // Dark grey background for the action bar.
        int colorBackground = Color.parseColor("#222222");
        actionBar.setBackgroundDrawable(new ColorDrawable(colorBackground));
    }

    @Override
    public void onClick(View v) {
        // The preset buttons don't touch percent, so after a button press the field keeps the last
        // dragged value.
        switch (v.getId()) {
            case R.id.bt_silent:
                setSilentView();

                // load ads for reload
                loadAds(true);
                break;
            case R.id.bt_normal:
                setNormalView();

                // load ads for reload
                loadAds(true);
                break;
            case R.id.bt_max:
                setMaxView();

                // load ads first Time
                loadAds(false);
                break;
            default:
                break;
        }
    }

    private void setSilentView() {
        tvMode.setText(R.string.silent);
        tvValue.setText("0%");
        circleBar.setProgressValue(0f);
        setStreamVolumeAudio(0);
        btSilent.setBackgroundResource(R.drawable.ic_btn_active);
        btSilent.setTextColor(Color.WHITE);

        btNormal.setBackgroundResource(R.drawable.ic_btn_normal);
        btNormal.setTextColor(AudioActivity.this.getResources().getColor(R.color.text_color));
        btMax.setBackgroundResource(R.drawable.ic_btn_normal);
        btMax.setTextColor(AudioActivity.this.getResources().getColor(R.color.text_color));
    }

    private void setNormalView() {
        tvMode.setText(R.string.normal);
        tvValue.setText("50%");
        circleBar.setProgressValue(0.5f);
        setStreamVolumeAudio(50);

        btSilent.setBackgroundResource(R.drawable.ic_btn_normal);
        btSilent.setTextColor(AudioActivity.this.getResources().getColor(R.color.text_color));
        
        btNormal.setBackgroundResource(R.drawable.ic_btn_active);
        btNormal.setTextColor(Color.WHITE);
        btMax.setBackgroundResource(R.drawable.ic_btn_normal);
        btMax.setTextColor(AudioActivity.this.getResources().getColor(R.color.text_color));
    }

    private void setMaxView() {
        tvMode.setText(R.string.max);
        tvValue.setText("100%");
        circleBar.setProgressValue(1f);
        setStreamVolumeAudio(100);

        btSilent.setBackgroundResource(R.drawable.ic_btn_normal);
        btSilent.setTextColor(AudioActivity.this.getResources().getColor(R.color.text_color));
        
        btNormal.setBackgroundResource(R.drawable.ic_btn_normal);
        btNormal.setTextColor(AudioActivity.this.getResources().getColor(R.color.text_color));
        
        btMax.setBackgroundResource(R.drawable.ic_btn_active);
        btMax.setTextColor(Color.WHITE);
    }

    // Change the streams value
    private void setStreamVolumeAudio(int percent) {
        // Each level is the maximum times percent over 100, truncated. With a music maximum of 15
        // at 50 percent, 15 * 50 / 100f = 7.5 becomes index 7. Only the system stream uses
        // FLAG_PLAY_SOUND, which plays a sound on change; the others pass FLAG_VIBRATE.
        setStreamVolume(AudioManager.STREAM_ALARM,
                (int) (maxAlarm * percent / 100f), AudioManager.FLAG_VIBRATE);
        setStreamVolume(AudioManager.STREAM_DTMF,
                (int) (maxDtmf * percent / 100f), AudioManager.FLAG_VIBRATE);
        setStreamVolume(AudioManager.STREAM_MUSIC,
                (int) (maxMusic * percent / 100f), AudioManager.FLAG_VIBRATE);
        setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                (int) (maxNotification * percent / 100f), AudioManager.FLAG_VIBRATE);
        setStreamVolume(AudioManager.STREAM_RING,
                (int) (maxRingtone * percent / 100f), AudioManager.FLAG_VIBRATE);
        setStreamVolume(AudioManager.STREAM_SYSTEM,
                (int) (maxSystem * percent / 100f), AudioManager.FLAG_PLAY_SOUND);
        setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                (int) (maxVoiceCall * percent / 100f), AudioManager.FLAG_VIBRATE);
    }

    // Without Do Not Disturb access, Android 7 and later refuse a level that switches the ringer
    // into or out of silent mode; that stream keeps its level and the others are still set.
    private void setStreamVolume(int streamType, int index, int flags) {
        try {
            mAudioManager.setStreamVolume(streamType, index, flags);
        } catch (SecurityException e) {
        }
    }

    @Override
    public void onBackPressed() {

        // for easy to exit this application
        if (doubleBackToExitPressedOnce) {
            // Launching the home screen sends the app to the background; the activity is not
            // finished.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // The first press arms the flag and may show an interstitial through loadAds(true).
            doubleBackToExitPressedOnce = true;
            loadAds(true);
            // The Handler posts to this thread's looper, here the main thread, and clears the flag
            // after 5000 ms. Presses more than five seconds apart therefore never exit.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 5000);
        }
    }
}
