/*
 * Fetches media info for the owner's current path off the main thread and hands it to the owning
 * MediaFragment. Start and end are reported through the owner's callback. The worker makes up to
 * three attempts and fills in a sibling playlist when the owner has none. On completion it stores
 * the info, sets the resume position on the owner's play request and redraws the owner's view.
 */
package mobi.mivino.vega.fragment;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import mobi.mivino.vega.api.MediaInfo;
import mobi.mivino.vega.api.VegaClient;

class InfoLoadTask extends AsyncTask<Void, Void, MediaInfo> {
    final MediaFragment owner;

    InfoLoadTask(MediaFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
        if (owner.callback != null) owner.callback.onLoadStarted(owner);
    }

    @Override
    protected MediaInfo doInBackground(Void... params) {
        MediaInfo entry = null;
        int i = 0;
        // The post-increment check allows at most three attempts, and the loop stops at the first
        // non-null result.
        while (entry == null && i++ < 3) {
            try {
                VegaClient client = owner.prefs.getActiveServer();
                if (client != null) {
                    entry = client.getMediaInfo(owner.media.path, -1.0, "preview");
                    // Siblings are fetched only when no playlist is set and the server reports
                    // protocol version 30 or higher.
                    if ((owner.playlist == null || owner.playlist.length == 0))
                        if (client.getProtocolVersion() >= 30)
                            owner.playlist = client.browseSiblings(owner.media.path, false);
                }
            } catch (IOException ex) {
                String msg = ex.getMessage();
                // Only an "err.media" failure is retried, after a two-second pause. Any other
                // IOException, or an interrupt during the pause, ends the loop and returns
                // whatever was loaded, possibly null.
                if (msg == null || !msg.equals("err.media")) {
                    Log.d("vega", "info.getMediaInfo", ex);
                    break;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ix) {
                    Log.d("vega", "info.getMediaInfo", ex);
                    break;
                }
            }
        }
        return entry;
    }

    @Override
    protected void onPostExecute(MediaInfo entry) {
        // When the fragment is detached the callback is null, so the result is dropped and the
        // view is left alone.
        if (owner.callback != null) {
            owner.info = entry;
            if (entry != null) {
                owner.callback.onLoadFinished(owner, 1);

                // Stored progress is a percentage of the duration, so progress 40 on a 600-second
                // file gives 240 seconds. When no value can be derived, the request's own seek is
                // kept. A position in the first or last 5 seconds becomes 0, so 597 on a
                // 600-second file restarts from the beginning.
                double seek = -1;
                if (entry.video != null && entry.duration > 0)
                    seek = entry.video.progress * entry.duration / 100;
                if (seek < 0) seek = owner.media.seek;
                seek = (seek < 5 || (entry.duration > 0 && seek > entry.duration - 5)) ? 0 : seek;
                owner.media.seek = seek;
            } else {
                // Result codes: 1 means loaded, -1 means failed, and 0 (from onCancelled) means
                // cancelled.
                owner.callback.onLoadFinished(owner, -1);
            }
            owner.updateView();
        }
    }

    @Override
    protected void onCancelled() {
        if (owner.callback != null) owner.callback.onLoadFinished(owner, 0);
    }
}
