/*
 * Robolectric tests start the app through its launcher intent and drive the activity with clicks,
 * synthetic ring touches, dialog button presses, back presses and main-looper clock advances. They
 * then check the labels, every stream's volume, the preset buttons' styling, the ring's private
 * angle and drawn pixels, interstitial show counts and started intents. Each test must assign
 * activity through launch() before calling any helper, because every helper reads that shared
 * field. On the ring, a sweep of 0 to 290 degrees starts at screen angle 130 and maps to 0 to 100
 * percent.
 */
package booster.volume.audio;

import static booster.volume.audio.Launch.STREAMS;
import static booster.volume.audio.Launch.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

import audio.booster1.R;

/**
 * instrumentedPackages makes Robolectric instrument the test's package as well, so the activity
 * under it runs with shadows applied.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "booster.volume.audio")
public class AudioActivityTest {

    /**
     * Reset by every test through launch(), so no state carries between tests.
     */
    private AudioActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The expected index is (int)(max * percent / 100f), truncated: a stream with max 15 at 51%
     * must read 765 / 100 = 7.65, so 7.
     */
    private void assertStreams(int percent) {
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        for (int stream : STREAMS) {
            assertEquals((int) (audioManager.getStreamMaxVolume(stream) * percent / 100f),
                    audioManager.getStreamVolume(stream));
        }
    }

    /**
     * Exactly the active preset must have white text and the active background, and the other two
     * the theme text color and the normal background. Drawables are compared by ConstantState
     * because each getDrawable call returns a new object.
     */
    private void assertScreen(String mode, int percent, int activeButton) {
        assertEquals(mode, text(R.id.tv_mode));
        assertEquals(percent + "%", text(R.id.tv_value));
        assertStreams(percent);
        for (int id : new int[] {R.id.bt_silent, R.id.bt_normal, R.id.bt_max}) {
            Button button = activity.findViewById(id);
            boolean active = id == activeButton;
            assertEquals(active ? Color.WHITE : activity.getColor(R.color.text_color),
                    button.getCurrentTextColor());
            assertEquals(activity.getDrawable(active ? R.drawable.ic_btn_active : R.drawable.ic_btn_normal)
                    .getConstantState(), button.getBackground().getConstantState());
        }
    }

    /**
     * Reads the ring view's private float field "angle" by reflection, in degrees of sweep from
     * the ring's start.
     */
    private float ringAngle() {
        return ReflectionHelpers.getField(activity.findViewById(R.id.circle_bar), "angle");
    }

    /** Touches the ring at the given radius fraction, then moves along it to each sweep angle. */
    private void drag(float downRadius, float... sweeps) {
        // side is half the smaller view dimension. The down point lies that fraction of side to
        // the right of centre, and every move lies on the circle of radius side / 2 at screen
        // angle 130 + sweep, measured clockwise because y grows downward.
        View ring = activity.findViewById(R.id.circle_bar);
        float cx = ring.getWidth() / 2f, cy = ring.getHeight() / 2f;
        float side = Math.min(cx, cy);
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                cx + side * downRadius, cy, 0));
        for (float sweep : sweeps) {
            double rad = Math.toRadians(130 + sweep);
            ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                    (float) (cx + side / 2 * Math.cos(rad)), (float) (cy + side / 2 * Math.sin(rad)), 0));
        }
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx, cy, 0));
    }

    /**
     * Idling the main looper runs the click's posted work, such as dismissal, before the caller
     * asserts.
     */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock and runs whatever falls due, which drives the ad and
     * back-press time windows.
     */
    private void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launchShowsNormalAtHalfWithAds() throws Exception {
        activity = launch();

        assertEquals("Audio Volume", activity.getActionBar().getTitle());
        // The bar container is a framework view, so its id is looked up by name in the "android"
        // package.
        View barContainer = activity.getWindow().getDecorView().findViewById(
                activity.getResources().getIdentifier("action_bar_container", "id", "android"));
        assertEquals(0xFF222222,
                ((ColorDrawable) ReflectionHelpers.getField(barContainer, "mBackground")).getColor());
        assertScreen("Normal", 50, R.id.bt_normal);
        // 145 is half the 290-degree sweep, matching 50%.
        assertEquals(145f, ringAngle(), 0f);
        LinearLayout container = activity.findViewById(R.id.container);
        assertTrue(container.getChildAt(0) instanceof AdView);
        InterstitialAd interstitial = ReflectionHelpers.getField(activity, "mInterstitialAd");
        assertTrue(interstitial.isLoaded());
    }

    @Test
    public void dragSetsDraggedPercentFromCurrentLevel() throws Exception {
        activity = launch();

        // Moving from 145 to 150 degrees gives 150 * 100 / 290 = 51.7, truncated to 51, and the
        // label stays Normal.
        drag(0.2f, 150);
        assertEquals("51%", text(R.id.tv_value));
        assertEquals("Normal", text(R.id.tv_mode));
        assertStreams(51);

        // Silent first puts the ring at 0, so the 30-degree move gives 10% only if dragging
        // follows from the current level rather than from 145.
        click(R.id.bt_silent);
        drag(0.2f, 30);
        assertScreen("Silent", 10, R.id.bt_silent);

        // Steps of at most 55 degrees are followed; 300 lies past the 290 end and still reads 100%
        // and Max.
        drag(0.2f, 80, 130, 180, 225, 280, 300);
        assertScreen("Max", 100, R.id.bt_max);
    }

    @Test
    public void dragRefusesOutsideTouchesAndJumps() throws Exception {
        activity = launch();

        // A down at 0.99 of side lies outside the accepted touch area, so the move leaves the
        // value at 50%.
        drag(0.99f, 150);
        assertEquals("50%", text(R.id.tv_value));

        // A single move from 145 to 250 degrees, a 105-degree jump, is refused and leaves the
        // level, label and angle unchanged.
        drag(0.2f, 250);
        assertScreen("Normal", 50, R.id.bt_normal);
        assertEquals(145f, ringAngle(), 0f);
    }

    @Test
    public void presetButtonsSetLevelAndMarkThemselves() throws Exception {
        activity = launch();

        // Each preset sets its level and moves the ring to 0, 290 or 145 degrees.
        click(R.id.bt_silent);
        assertScreen("Silent", 0, R.id.bt_silent);
        assertEquals(0f, ringAngle(), 0f);

        click(R.id.bt_max);
        assertScreen("Max", 100, R.id.bt_max);
        assertEquals(290f, ringAngle(), 0f);

        click(R.id.bt_normal);
        assertScreen("Normal", 50, R.id.bt_normal);
        assertEquals(145f, ringAngle(), 0f);
    }

    /** Android 7 and later without a vibrator: a ring level of 0 needs Do Not Disturb access. */
    @Implements(AudioManager.class)
    public static class ShadowDndAudioManager extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setStreamVolume(int streamType, int index, int flags) {
            // Only the ring, notification, system and DTMF streams throw, and only for a 0 index
            // while notification policy access is not granted. Every other write passes through to
            // ShadowAudioManager.
            boolean ringAlias = streamType == AudioManager.STREAM_RING || streamType == AudioManager.STREAM_NOTIFICATION
                    || streamType == AudioManager.STREAM_SYSTEM || streamType == AudioManager.STREAM_DTMF;
            if (ringAlias && index == 0 && !RuntimeEnvironment.getApplication()
                    .getSystemService(NotificationManager.class).isNotificationPolicyAccessGranted()) {
                throw new SecurityException("Not allowed to change Do Not Disturb state");
            }
            super.setStreamVolume(streamType, index, flags);
        }
    }

    @Test
    @Config(shadows = ShadowDndAudioManager.class)
    public void silentWithoutDoNotDisturbAccessSetsTheOtherStreams() throws Exception {
        activity = launch();

        // The refused ring-alias writes must not stop the label from changing or music and voice
        // call from reaching 0, while ring keeps a nonzero level.
        click(R.id.bt_silent);
        assertEquals("Silent", text(R.id.tv_mode));
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void interstitialsShowAtMostOncePerTenSeconds() throws Exception {
        activity = launch();
        InterstitialAd interstitial = ReflectionHelpers.getField(activity, "mInterstitialAd");

        // A click right after launch is still inside the ten-second window, so nothing is shown.
        click(R.id.bt_max);
        assertEquals(0, interstitial.getShownCount());

        advance(10_001);
        click(R.id.bt_max);
        assertEquals(1, interstitial.getShownCount());
        // InterstitialAd.show() clears the loaded flag before it calls onAdClosed, so a loaded ad
        // here means the activity's listener reloaded it.
        assertTrue(interstitial.isLoaded());

        // This follows a show by less than ten seconds, so the count stays at 1.
        click(R.id.bt_normal);
        assertEquals(1, interstitial.getShownCount());

        advance(10_001);
        click(R.id.bt_silent);
        assertEquals(2, interstitial.getShownCount());

        advance(10_001);
        // A back press is also a point where an interstitial may show once the window has passed.
        activity.onBackPressed();
        assertEquals(3, interstitial.getShownCount());
    }

    @Test
    public void privacyPolicyDialogContinuesAndVisits() throws Exception {
        activity = launch();

        AlertDialog dialog = openPolicy();
        assertEquals(activity.getString(R.string.privacy_policy_title), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.privacy_policy_text), shadowOf(dialog).getMessage());
        // The dialog can't be dismissed by back or an outside touch, only by its buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());

        press(openPolicy(), DialogInterface.BUTTON_NEGATIVE);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), browser.getDataString());
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With activity checking on, starting an intent that nothing resolves throws. No browser
        // is installed here, so the activity must survive that failure without recording a start
        // or finishing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        press(openPolicy(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    private AlertDialog openPolicy() {
        click(R.id.btnOpenPrivacyPolicy);
        // Returns the dialog most recently shown, the one the click just opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void secondBackWithinFiveSecondsOpensHome() throws Exception {
        activity = launch();

        // The first press only arms the window, and the second press within it sends the user to
        // the home screen.
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // After 5000 ms the window has closed, so the next press arms it again instead of going
        // home.
        advance(5_000);
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ringDrawsActiveArcDiscAndIndicator() throws Exception {
        activity = launch();
        View ring = activity.findViewById(R.id.circle_bar);
        Bitmap bitmap = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(bitmap));
        float side = Math.min(ring.getWidth(), ring.getHeight()) / 2f;

        // At a sweep of 60, inside the 145-degree level, the arc shows the active color. At a
        // sweep of 250, past the level, it shows the track color. A point at 0.4 of side lies on
        // the inner disc, and the indicator sits at the level's sweep on a slightly smaller
        // radius.
        assertEquals(0xFFFF9800, pixel(bitmap, 130 + 60, side * 0.95f));
        assertEquals(0xFF9E9E9E, pixel(bitmap, 130 + 250, side * 0.95f));
        assertEquals(0xFF455A64, pixel(bitmap, 0, side * 0.4f));
        assertEquals(Color.WHITE, pixel(bitmap, 130 + 145, (side - 10) * 0.95f));
    }

    /**
     * Turns a clockwise screen angle and a radius about the bitmap's centre into a pixel,
     * truncating both coordinates.
     */
    private static int pixel(Bitmap bitmap, double screenAngle, float radius) {
        double rad = Math.toRadians(screenAngle);
        return bitmap.getPixel((int) (bitmap.getWidth() / 2f + radius * Math.cos(rad)),
                (int) (bitmap.getHeight() / 2f + radius * Math.sin(rad)));
    }
}
