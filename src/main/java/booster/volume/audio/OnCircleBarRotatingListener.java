package booster.volume.audio;

// Listener notified with the selected progress value (0..1) of the volume ring
public interface OnCircleBarRotatingListener {
    /**
     * Called only from drag moves; setProgressValue does not call it.
     */
    public void selected(float value);
}
