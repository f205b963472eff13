/*
 * Queues player events as Handler messages and passes them to the registered PlayerListener
 * objects on the handler's thread. Some post methods first update shared service fields, the
 * notification or the music broadcasts, then queue a message whose arg fields carry the event
 * data. handleMessage calls every listener for the event while holding the list lock. It does
 * nothing once the service has been collected or while no listener is registered.
 */
package mobi.mivino.vega;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

class EventDispatcher extends Handler {
    /**
     * The reference is weak, so queued messages do not keep the service alive; each use re-reads
     * it and skips the work when the service is gone.
     */
    private WeakReference serviceRef;
    /**
     * Guarded by its own monitor; it holds each listener at most once.
     */
    private ArrayList listeners = new ArrayList();
    
    /**
     * Message codes for handleMessage's switch; any other code is ignored.
     */
    static final int MSG_TRACK_CHANGED = 0x010000;
    static final int MSG_PLAYER_ERROR = 0x010001;
    static final int MSG_BUFFERING_UPDATE = 0x010002;
    static final int MSG_PLAYLIST_INITIALIZED = 0x010003;
    static final int MSG_PLAY_STATE_SYNCED = 0x010004;
    static final int MSG_PLAYER_RELEASED = 0x010005;
    
    public EventDispatcher(VegaMusicPlayService svc) {
        serviceRef = new WeakReference(svc);
    }
    
    public void addListener(PlayerListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }
    
    public void removeListener(PlayerListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
    
    public void clearListeners() {
        // Every queued event and posted callback is dropped as well, so nothing stale is delivered
        // after the list is emptied.
        removeCallbacksAndMessages(null);
        synchronized (listeners) {
            listeners.clear();
        }
    }
    
    public final void dispatchTrackChanged(int state) {
        VegaMusicPlayService service = (VegaMusicPlayService) serviceRef.get();
        if (service != null) {
            service.bufferProgress = 0;
            // Drops every event still queued, such as buffering or error reports, so none is
            // delivered after the track-change message queued below.
            removeCallbacksAndMessages(null);
            service.updateNotification(service.currentTrack);
            // The broadcast carries the playing state read now, while the listener message is
            // delivered later.
            service.sendMusicBroadcast("com.android.music.metachanged", service.currentTrack, service.controller.isPlaying());
            sendMessage(obtainMessage(MSG_TRACK_CHANGED, state, 0));
        }
    }
    
    public final boolean postPlayerError(int what, int extra) {
        boolean queued;
        
        // A player error report (listeners show the audio-fail dialog), not a progress update.
        // An earlier report still pending is dropped before it; other events stay queued.
        removeMessages(MSG_PLAYER_ERROR);
        // Returns false with no listeners, true once the report is queued.
        if (listeners.isEmpty()) {
            queued = false;
        } else {
            sendMessage(obtainMessage(MSG_PLAYER_ERROR, what, extra));
            queued = true;
        }
        
        return queued;
    }
    
    public final void postBufferingUpdate(int progress) {
        VegaMusicPlayService service = (VegaMusicPlayService) serviceRef.get();
        if (service != null) {
            // The value is stored before queuing, so getBufferProgress already returns it while
            // the message waits.
            service.bufferProgress = progress;
            sendMessage(obtainMessage(MSG_BUFFERING_UPDATE, progress, 0));
        }
    }
    
    public final void postPlaylistUpdate() {
        sendEmptyMessage(MSG_PLAYLIST_INITIALIZED);
    }
    
    public final void notifyPlayStateChanged(boolean playing) {
        VegaMusicPlayService service = (VegaMusicPlayService) serviceRef.get();
        if (service != null) {
            // Broadcasts the caller's flag, whereas listeners get isPlaying as read when the
            // message is handled.
            service.sendMusicBroadcast("com.android.music.playstatechanged", service.currentTrack, playing);
            sendEmptyMessage(MSG_PLAY_STATE_SYNCED);
        }
    }
    
    public final void postPlayState() {
        // Sends the same listener message as notifyPlayStateChanged, but without the broadcast.
        sendEmptyMessage(MSG_PLAY_STATE_SYNCED);
    }
    
    public final void postPlayerReleased() {
        sendEmptyMessage(MSG_PLAYER_RELEASED);
    }
    
    @Override
    public void handleMessage(Message msg) {
        VegaMusicPlayService service = (VegaMusicPlayService) serviceRef.get();
        if (service == null) return;
        
        synchronized (listeners) {
            if (listeners.isEmpty()) {
                return;
            }
            
            switch (msg.what) {
            case MSG_TRACK_CHANGED:
                for (Iterator i = listeners.iterator(); i.hasNext(); 
                    ((PlayerListener) i.next()).onTrackChanged(service.controller, msg.arg1));
                break;
            case MSG_PLAYER_ERROR:
                for (Iterator i = listeners.iterator(); i.hasNext(); 
                    ((PlayerListener) i.next()).onPlayerError(service.controller, msg.arg1, msg.arg2));
                break;
            case MSG_BUFFERING_UPDATE:
                for (Iterator i = listeners.iterator(); i.hasNext(); 
                    ((PlayerListener) i.next()).onBufferingUpdate(service.controller, msg.arg1));
                break;
            case MSG_PLAYLIST_INITIALIZED:
                for (Iterator i = listeners.iterator(); i.hasNext(); 
                    ((PlayerListener) i.next()).onPlaylistUpdated(service.controller));
                break;
            case MSG_PLAY_STATE_SYNCED:
                // These are read once at delivery, not when posted, so every listener gets the
                // same current values even if several syncs were queued.
                boolean playing = service.controller.isPlaying();
                int position = service.controller.getPosition();
                for (Iterator i = listeners.iterator(); i.hasNext(); 
                    ((PlayerListener) i.next()).onPlayStateChanged(service.controller, playing, position));
                break;
            case MSG_PLAYER_RELEASED:
                for (Iterator i = listeners.iterator(); i.hasNext(); 
                    ((PlayerListener) i.next()).onPlayerReleased(service.controller));
                break;
            }
        }
    }
}
