package booster.volume.audio;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import audio.booster1.R;

/**
 * Starts the app as a phone's launcher does and prints what the screen shows. Its name keeps it
 * out of the default test run: start it with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Matched to STREAM_NAMES by index; keep both in the same order.
     */
    static final int[] STREAMS = {AudioManager.STREAM_ALARM, AudioManager.STREAM_DTMF,
            AudioManager.STREAM_MUSIC, AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_RING,
            AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL};
    static final String[] STREAM_NAMES = {"alarm", "DTMF", "music", "notification", "ring",
            "system", "voice call"};

    /** Resolves the manifest's launcher activity for the app's package and starts it. */
    static AudioActivity launch() throws ClassNotFoundException {
        // Returns null when the manifest names no launcher activity, which then fails on the next
        // line.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("audio.booster1");
        // Taken from the manifest, so moving the launcher activity needs no change here.
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() drives create, start and resume; the cast fails if the launcher is not
        // AudioActivity.
        return (AudioActivity) Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    @Test
    public void start() throws ClassNotFoundException {
        AudioActivity activity = launch();
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        System.out.println("Mode:  " + ((TextView) activity.findViewById(R.id.tv_mode)).getText());
        System.out.println("Value: " + ((TextView) activity.findViewById(R.id.tv_value)).getText());
        for (int i = 0; i < STREAMS.length; i++) {
            System.out.println(STREAM_NAMES[i] + ": " + audioManager.getStreamVolume(STREAMS[i])
                    + " of " + audioManager.getStreamMaxVolume(STREAMS[i]));
        }
    }
}
