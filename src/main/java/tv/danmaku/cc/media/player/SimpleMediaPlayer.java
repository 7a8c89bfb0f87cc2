/*
 * Stores one callback per player event and fires it through protected notify helpers that
 * subclasses call to report events; each helper skips the call when no listener is set. The
 * setters are final, so subclasses cannot change how a callback is stored. resetListeners clears
 * all ten callbacks. attachListeners copies seven of them onto another IMediaPlayer so that player
 * reports to the same callbacks. Reporting the playable duration is left to subclasses.
 */
package tv.danmaku.cc.media.player;

public abstract class SimpleMediaPlayer extends BaseMediaPlayer implements IMediaPlayer {
    /**
     * Each field holds at most one listener; calling its setter again replaces the previous one.
     */
    private OnPreparedListener         mOnPreparedListener;
    private OnCompletionListener       mOnCompletionListener;
    private OnBufferingUpdateListener  mOnBufferingUpdateListener;
    private OnSeekCompleteListener     mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener            mOnErrorListener;
    private OnInfoListener             mOnInfoListener;
    private OnCaptureCompleteListener  mOnCaptureCompleteListener;

    @Override
    public final void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public final void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public final void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public final void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public final void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public final void setOnCaptureCompleteListener(OnCaptureCompleteListener listener) {
        mOnCaptureCompleteListener = listener;
    }

    /**
     * The timed-text and file-save listeners are set here without an interface override, and
     * attachListeners does not pass them on.
     */
    private OnTimedTextListener        mOnTimedTextListener;
    private OnFileSaveListener         mOnFileSaveListener;

    public final void setOnTimedTextListener(OnTimedTextListener listener) {
        mOnTimedTextListener = listener;
    }

    public final void setOnFileSaveListener(OnFileSaveListener listener) {
        mOnFileSaveListener = listener;
    }

    /**
     * Nulls every stored callback, so later notify calls do nothing until listeners are set again.
     */
    public void resetListeners() {
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnCaptureCompleteListener = null;
        mOnTimedTextListener = null;
        mOnFileSaveListener = null;
    }

    /**
     * Copies the callbacks as they are at this moment; a setter called afterwards changes only
     * this object, not mp, and the capture, timed-text and file-save listeners are not copied.
     */
    public void attachListeners(IMediaPlayer mp) {
        mp.setOnPreparedListener(mOnPreparedListener);
        mp.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mp.setOnCompletionListener(mOnCompletionListener);
        mp.setOnSeekCompleteListener(mOnSeekCompleteListener);
        mp.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        mp.setOnErrorListener(mOnErrorListener);
        mp.setOnInfoListener(mOnInfoListener);
    }

    protected final void notifyOnPrepared() {
        // Reads the field once into a local, so the null check and the call use the same reference
        // even if the listener is replaced in between; every other notify helper follows this
        // pattern.
        OnPreparedListener listener = mOnPreparedListener;
        if (listener != null)
            listener.onPrepared(this);
    }

    protected final void notifyOnCompletion() {
        OnCompletionListener listener = mOnCompletionListener;
        if (listener != null)
            listener.onCompletion(this);
    }

    protected final void notifyOnBufferingUpdate(int percent) {
        OnBufferingUpdateListener listener = mOnBufferingUpdateListener;
        if (listener != null)
            listener.onBufferingUpdate(this, percent);
    }

    protected final void notifyOnSeekComplete() {
        OnSeekCompleteListener listener = mOnSeekCompleteListener;
        if (listener != null)
            listener.onSeekComplete(this);
    }

    protected final void notifyOnCaptureComplete(int width, int height, int[] argbData) {
        OnCaptureCompleteListener listener = mOnCaptureCompleteListener;
        if (listener != null)
            listener.onCaptureComplete(this, width, height, argbData);
    }

    protected final void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        OnVideoSizeChangedListener listener = mOnVideoSizeChangedListener;
        if (listener != null)
            listener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
    }

    /**
     * Returns the listener's own answer, or false when no error listener is registered.
     */
    protected final boolean notifyOnError(int what, int extra) {
        OnErrorListener listener = mOnErrorListener;
        if (listener != null)
            return listener.onError(this, what, extra);

        return false;
    }

    /**
     * Same contract as notifyOnError: the info listener's answer, or false when none is set.
     */
    protected final boolean notifyOnInfo(int what, int extra) {
        OnInfoListener listener = mOnInfoListener;
        if (listener != null)
            return listener.onInfo(this, what, extra);

        return false;
    }

    protected final void notifyOnTimedText(String text) {
        OnTimedTextListener listener = mOnTimedTextListener;
        if (listener != null)
            listener.onTimedText(this, text);
    }

    /**
     * Unlike the other helpers, the file-save callback receives only the result code and not this
     * player.
     */
    protected final void notifyOnFileSave(int result){
        OnFileSaveListener listener = mOnFileSaveListener;
        if(listener != null){
            listener.onFileSave(result);
        }
    }


    // implements
    @Override
    public abstract long getPlayableDuration();

}
