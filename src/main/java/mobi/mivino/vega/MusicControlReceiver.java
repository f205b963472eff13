/*
 * Turns music-service command broadcasts, headset-unplug events and media-button key events into
 * calls on the service's playback controller. onReceive picks a command string from the action,
 * handleMediaKey maps key codes to the same strings, and handleCommand carries the command out.
 * Whether the broadcast is aborted, which stops later receivers of an ordered broadcast from
 * seeing it, depends on the action and on the values these helpers return.
 */
package mobi.mivino.vega;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

class MusicControlReceiver extends BroadcastReceiver
{
    final VegaMusicPlayService service;
    
    MusicControlReceiver(final VegaMusicPlayService service) {
        this.service = service;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.android.music.musicservicecommand".equals(action)) {
            final String command = intent.getStringExtra("command");
            // For a generic command, only next, previous, togglepause and play abort; pause, stop
            // and a missing or unknown command let the broadcast go on.
            if (this.handleCommand(command)) {
                this.abortBroadcast();
            }
        }
        else if ("com.android.music.musicservicecommand.next".equals(action)) {
            // The dedicated next, previous and togglepause actions abort whatever handleCommand
            // returns.
            this.handleCommand("next");
            this.abortBroadcast();
        }
        else if ("com.android.music.musicservicecommand.previous".equals(action)) {
            this.handleCommand("previous");
            this.abortBroadcast();
        }
        else if ("com.android.music.musicservicecommand.togglepause".equals(action)) {
            this.handleCommand("togglepause");
            this.abortBroadcast();
        }
        else if ("com.android.music.musicservicecommand.pause".equals(action)) {
            // Pause requests and the audio-becoming-noisy broadcast pause playback but never
            // abort.
            this.handleCommand("pause");
        }
        else if ("android.media.AUDIO_BECOMING_NOISY".equals(action)) {
            this.handleCommand("pause");
        }
        else if ("android.intent.action.MEDIA_BUTTON".equals(action)) {
            // A missing key event arrives as null, and handleMediaKey then returns false.
            final KeyEvent event = intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            if (this.handleMediaKey(event)) {
                this.abortBroadcast();
            }
        }
    }
    
    // Returns whether the broadcast should be aborted; the command runs only on a first key release
    private boolean handleMediaKey(final KeyEvent event) {
        boolean r = false;
        if (event != null) {
            String command = null;
            // Holds the value returned once a known key is seen; headset hook and stop set it to
            // false so the broadcast keeps going.
            boolean abort = true;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK: {
                    command = "pause";
                    abort = false;
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_NEXT: {
                    command = "next";
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                    command = "previous";
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_PLAY: {
                    command = "play";
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                    command = "pause";
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                    command = "togglepause";
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_STOP: {
                    command = "stop";
                    abort = false;
                    break;
                }
                // Unknown keys leave command null, so the method still returns false despite this
                // assignment.
                default: {
                    abort = true;
                    break;
                }
            }
            if (command != null) {
                // Key-down, repeated and ignored events skip the command but return the same abort
                // value as a handled release. For example, both the down and up events of the next
                // key abort, while only the up event calls playNext.
                if (this.service.ignoreMediaButtons || event.getAction() != KeyEvent.ACTION_UP || event.getRepeatCount() > 0) {
                    r = abort;
                }
                else {
                    this.handleCommand(command);
                    r = abort;
                }
            }
        }
        return r;
    }
    
    /**
     * Returns true for next, previous, togglepause and play; pause and stop act but return false,
     * and a null or unknown command does nothing and returns false.
     */
    private boolean handleCommand(final String command) {
        if (command != null) {
            if (command.equals("next")) {
                this.service.controller.playNext();
                return true;
            }
            if (command.equals("previous")) {
                this.service.controller.playPrevious();
                return true;
            }
            if (command.equals("togglepause")) {
                this.service.controller.togglePlayPause();
                return true;
            }
            if (command.equals("play")) {
                this.service.controller.play();
                return true;
            }
            if (command.equals("pause")) {
                this.service.controller.pause();
            }
            else if (command.equals("stop")) {
                // Stop is carried out as a pause followed by a seek to the start.
                this.service.controller.pause();
                this.service.controller.seekTo(0);
            }
        }
        return false;
    }
}
