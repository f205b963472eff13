/*
 * The player front end handed out by ServiceBinder. Commands become messages on the service's
 * commandHandler and run later on that handler's thread. Queries read service fields directly or
 * ask a player: the Cast remote player when one is set, otherwise the local MediaPlayer under
 * playerLock.
 */
package mobi.mivino.vega;

import android.os.Message;

import com.google.android.gms.cast.MediaStatus;

import mobi.mivino.vega.api.AudioPlayInfo;

public class PlayerController {
    final VegaMusicPlayService service;

    public PlayerController(VegaMusicPlayService svc) {
        service = svc;
    }
    
    public void requestLoad(String uri, boolean play) {
        // arg1 is 3 when something is playing at request time and 0 otherwise, arg2 is 1 to start
        // playback, and obj carries the uri. playNext and playPrevious reuse this code with arg1
        // set to 1 or 2 and no uri.
        Message msg = service.commandHandler.obtainMessage(36864, isPlaying() ? 3 : 0, play ? 1 : 0, uri);
        service.commandHandler.sendMessage(msg);
    }

    public String getCurrentName() {
        return service.currentTrack != null ? service.currentTrack.path : "";
    }

    public AudioPlayInfo getCurrentItem() {
        return service.currentTrack;
    }

    public int getPosition() {
        if (service.remotePlayer != null) {
            // The remote position is approximate and is narrowed to int.
            return (int) service.remotePlayer.getApproximateStreamPosition();
        } else {
            int position = 0;
            synchronized (service.playerLock) {
                if (service.mediaPlayer != null) {
                    position = service.mediaPlayer.getCurrentPosition();
                }
                return position;
            }
        }
    }

    public int getDuration() {
        // Scales the track's duration by 1000 and casts it to int, so 215 gives 215000; returns 0
        // when nothing is loaded.
        return service.currentTrack != null ? (int) (service.currentTrack.duration * 1000) : 0;
    }

    public int getBufferProgress() {
        return service.bufferProgress;
    }

    public void seekTo(int position) {
        Message msg = service.commandHandler.obtainMessage(36871, position, 0);
        service.commandHandler.sendMessage(msg);
    }

    public void play() {
        service.commandHandler.sendEmptyMessage(36869);
    }

    public void togglePlayPause() {
        // The choice uses the state at call time, but the chosen command only runs when the
        // handler reaches it.
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void pause() {
        service.commandHandler.sendEmptyMessage(36870);
    }
    
    public boolean isReadyToPlay() {
        // False while the service is preparing or while playback is running.
        return !service.preparing && !isPlaying();
    }

    public boolean isPlaying() {
        if (service.remotePlayer != null) {
            MediaStatus s = service.remotePlayer.getMediaStatus();
            // A remote player that has no status yet counts as not playing.
            return s != null && s.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
        } else {
            synchronized (service.playerLock) {
                return service.mediaPlayer != null && service.mediaPlayer.isPlaying();
            }
        }
    }

    public boolean hasCurrentItem() {
        return service.currentTrack != null;
    }

    public void playNext() {
        Message msg = service.commandHandler.obtainMessage(36864, 1, 1);
        service.commandHandler.sendMessage(msg);
    }

    public boolean isLoaded() {
        return service.currentTrack != null;
    }

    public void playPrevious() {
        Message msg = service.commandHandler.obtainMessage(36864, 2, 1);
        service.commandHandler.sendMessage(msg);
    }

    public boolean isShuffleEnabled() {
        return service.shuffle;
    }

    public void setShuffleEnabled(boolean enabled) {
        service.shuffle = enabled;
    }

    public int getRepeatMode() {
        return service.repeatMode;
    }

    public void setRepeatMode(int mode) {
        service.repeatMode = mode;
        synchronized (service.playerLock) {
            if (service.mediaPlayer != null) {
                // Only the local player is changed: a negative mode makes it loop, and zero or
                // above turns looping off.
                service.mediaPlayer.setLooping(mode < 0);
            }
        }
    }

    public void setPendingUri(String uri) {
        service.pendingUri = uri;
    }

    public void addListener(PlayerListener listener) {
        service.dispatcher.addListener(listener);
    }

    public void removeListener(PlayerListener listener) {
        service.dispatcher.removeListener(listener);
    }
}
