/*
 * Shows one video's info panel and a list of per-item play options, and passes play requests back
 * to the host activity. The current item is held in media, playlist and info. setMedia replaces
 * them, and refreshInfo reloads the item's saved settings and either reuses cached info or starts
 * an InfoLoadTask. updateView redraws everything from that state and assigns the option row
 * positions that OptionsAdapter reads. Loaded info is cached in SettingsManager on pause and
 * reused when the same path is set again. Option dialogs return their choice as Handler messages
 * whose what code selects the setting.
 */
package mobi.mivino.vega.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import mobi.mivino.vega.AnimRes;
import mobi.mivino.vega.ArrayResIds;
import mobi.mivino.vega.DrawableRes;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.VegaFeature;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.activity.VideoPlayRequest;
import mobi.mivino.vega.api.MediaInfo;
import mobi.mivino.vega.util.LabelMap;
import mobi.mivino.vega.util.TextFormat;
import mobi.mivino.vega.util.VegaMediaUtils;
import mobi.mivino.vega.util.ViewUtils;

/**
 * Video info and options panel
 */
public class MediaFragment extends ThemedFragment implements Handler.Callback
        , View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
    /**
     * Read once, when the class is loaded.
     */
    private static final boolean showBandwidth = VegaFeature.isFeatureEnabled(7);

    /**
     * Null until loaded or restored from the cache. It must match media's path, and setMedia
     * clears it whenever the item changes.
     */
    MediaInfo info;
    VideoPlayRequest media;
    String[] playlist;
    /**
     * InfoLoadTask checks this for null, but the fragment's own methods call it directly, so they
     * rely on the fragment being attached.
     */
    MediaCallback callback;

    /**
     * 0 (ORIENTATION_UNDEFINED, also the default when no argument is given) follows the device.
     * ORIENTATION_LANDSCAPE forces the landscape layout. SCREEN_ORIENTATION_UNSPECIFIED (-1) picks
     * the layout opposite to the device orientation.
     */
    private int prefOrientation;
    private boolean usePrefs;
    /**
     * Id of the layout currently inflated into container. 0 means none, which forces the next
     * inflateLayout to inflate.
     */
    private int layoutRes;
    SettingsManager prefs;
    private GestureDetector gestureDetector;
    /**
     * Set once handleTouch starts forwarding events. onTouch then stops feeding the detector, so
     * no event is processed twice.
     */
    private boolean gestureHandled;
    private Handler handler;
    private InfoLoadTask infoTask;
    private FrameLayout container;
    private View playButton, replayButton, replayStub;
    private TextView playDescView;
    private ListView list;
    private OptionsAdapter adapter;
    LabelMap fastPlayList, audioLangList, subtitleLangList, bandwidthList;

    /**
     * Each row field holds that option's position in the list, or -1 when the row is hidden.
     * itemCount is the number of shown rows. updateView reassigns all of them.
     */
    int rowFastPlay, rowBoostAc3, rowAudioLang, rowSubtitle, rowBandwidth, rowPrefs;
    int itemCount;

    // The host activity receives the panel's callbacks.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (MediaCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        handler = new Handler(this);
        prefs = SettingsManager.getInstance();
        adapter = new OptionsAdapter(this);
        fastPlayList = new LabelMap(getActivity()).addResources(ArrayResIds.list_fastplay, ArrayResIds.list_fastplay_values);
        // The audio map drops the "!" key, while the subtitle map keeps it; onItemClick uses "!"
        // as the subtitle-off value.
        audioLangList = new LabelMap(getActivity()).addResources(ArrayResIds.list_language, ArrayResIds.list_language_values)
                .remove("!");
        subtitleLangList = new LabelMap(getActivity()).addResources(ArrayResIds.list_language, ArrayResIds.list_language_values);
        bandwidthList = new LabelMap(getActivity()).addResources(ArrayResIds.list_bandwidth, ArrayResIds.list_bandwidth_values);

        Bundle args = getArguments();
        // An empty bundle makes the orientation default to 0 and use-prefs default to false.
        if (args == null) args = new Bundle();
        prefOrientation = args.getInt("orientation");
        usePrefs = args.getBoolean("use-prefs");
        info = null;

        this.layoutRes = 0;
        // A fresh fragment takes its path and list from the arguments, and a recreated one takes
        // them from the saved state.
        if (icicle == null) icicle = args;

        setMedia(icicle.getString("path"), icicle.getStringArray("list"));
        // Only overrides the request's bandwidth when the key was written. onSaveInstanceState writes it
        // whenever media is set.
        if (media != null && icicle.containsKey("bandwidth"))
            media.bandwidth = icicle.getString("bandwidth");
    }

    // The actual layout is inflated later into this container.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle icicle) {
        // A new container is built on each call, and the previous one's views are released first.
        // Resetting list and layoutRes makes onActivityCreated inflate into the new container.
        if (container != null) ViewUtils.releaseViews(container);
        container = new FrameLayout(inflater.getContext());
        container.setOnTouchListener(this);
        list = null;
        layoutRes = 0;
        return container;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Inflates only when onCreateView has just reset list, so the new container is filled
        // once.
        if (list == null) inflateLayout(getActivity().getLayoutInflater());
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Follows rotation only when no fixed orientation was given. SCREEN_ORIENTATION_UNSPECIFIED
        // (-1) means the opposite of the device orientation, as inflateLayout shows.
        if (prefOrientation == Configuration.ORIENTATION_UNDEFINED
                || prefOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            // inflateLayout rebuilds the views only when the chosen layout actually differs from
            // the current one.
            inflateLayout(getActivity().getLayoutInflater());
            updateView();
        }
    }

    /**
     * Chooses the landscape layout in three cases: landscape is forced, the panel follows a
     * landscape device, or the panel uses the opposite layout on a portrait device. All other
     * cases use portrait. On a change, old listeners are detached and the list, buttons and labels
     * are rebound, so those fields always point into the current layout.
     */
    private void inflateLayout(LayoutInflater inflater) {
        int nextLayout = LayoutRes.info_video_portrait;
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (prefOrientation == Configuration.ORIENTATION_LANDSCAPE
                || (prefOrientation == Configuration.ORIENTATION_UNDEFINED && orientation == Configuration.ORIENTATION_LANDSCAPE)
                || (prefOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && orientation == Configuration.ORIENTATION_PORTRAIT))
            nextLayout = LayoutRes.info_video_landscape;

        final boolean changed = (layoutRes != nextLayout);
        if (changed) {
            layoutRes = nextLayout;

            // Views are released before they are removed, while the container still holds them.
            ViewUtils.releaseViews(container);
            if (list != null) list.setAdapter(null);

            container.removeAllViews();
            View view = inflater.inflate(layoutRes, container, true);

            if (list != null) list.setOnItemClickListener(null);
            list = (ListView) view.findViewById(ViewResIds.list);
            list.focusableViewAvailable(list);
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
            if (playButton != null) playButton.setOnClickListener(null);
            playButton = view.findViewById(ViewResIds.btn_play);
            playButton.setOnClickListener(this);
            playDescView = (TextView) view.findViewById(ViewResIds.btn_play_desc);
            if (replayButton != null) replayButton.setOnClickListener(null);
            replayButton = view.findViewById(ViewResIds.btn_replay);
            replayButton.setOnClickListener(this);
            replayStub = view.findViewById(ViewResIds.btn_replay_stub);
        }
    }

    // Switches to the last played item, if any, and reloads its info.
    @Override
    public void onStart() {
        super.onStart();
        String lastPlay = (String) prefs.getValue("video.last.play");
        if (lastPlay != null) {
            // The current playlist is kept only if it contains the last-played path. Otherwise it
            // is dropped, so swiping cannot step through an unrelated list.
            if (media == null || !lastPlay.equals(media.path))
                setMedia(lastPlay,
                        ((playlist != null)
                                && Arrays.asList(playlist).contains(lastPlay)) ? playlist : null);
            // The value is consumed once, so a later start does not jump back to it.
            prefs.removeValue("video.last.play");
        }
        if (media != null) {
            // The codec is resolved before refreshInfo runs.
            media.resolveCodec(getActivity());
            refreshInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    // Saves the item settings and caches the loaded info.
    @Override
    public void onPause() {
        if (media != null) media.saveSettings(getActivity());
        if (info != null) {
            prefs.putValue("video.info.path", info.path);
            prefs.putValue("video.info", info);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (infoTask != null) {
            // With cancel(false) a running request may finish, but onCancelled reports 0 instead
            // of onPostExecute delivering the info.
            infoTask.cancel(false);
            infoTask = null;
        }
        prefs.removeValue("video.last.play");
        super.onStop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // The detector is created lazily on the first touch. Until then handleTouch returns false.
        if (gestureDetector == null)
            gestureDetector = new GestureDetector(getActivity(), new GestureListener(this));
        if (!gestureHandled) gestureDetector.onTouchEvent(ev);
        // Every touch on the container is consumed, even when the detector ignores it.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        // Nothing is written without media, so recreation then starts with no item.
        if (media != null) {
            icicle.putString("path", media.path);
            icicle.putStringArray("list", playlist);
            icicle.putString("bandwidth", media.bandwidth);
        }
        super.onSaveInstanceState(icicle);
    }

    public String getPath() {
        return (media == null ? null : media.path);
    }

    /**
     * A null path clears the item. Info is dropped and reloaded from the cache only when the
     * cached path equals the new path.
     */
    private void setMedia(String path, String[] playlist) {
        this.media = (path == null ? null : new VideoPlayRequest(path));
        this.playlist = playlist;
        info = null;
        if (path != null && ((String) prefs.getValueOrDefault("video.info.path", ""))
                .equals(path))
            info = (MediaInfo) prefs.getValue("video.info");
    }

    /**
     * Requires media to be set. A negative decodeLevel gives "default", 0 gives "off" and a
     * positive level gives "on"; setFastPlayMode maps them back, and any other string becomes -1.
     */
    final String getFastPlayMode() {
        return media.decodeLevel < 0 ? "default"
                : (media.decodeLevel == 0 ? "off" : "on");
    }

    private void setFastPlayMode(String mode) {
        if (mode.equalsIgnoreCase("on")) {
            media.decodeLevel = 1;
        } else if (mode.equalsIgnoreCase("off")) {
            media.decodeLevel = 0;
        } else {
            media.decodeLevel = -1;
        }
    }

    public void open(String path, String[] playlist) {
        setMedia(path, playlist);
        if (media != null) {
            media.resolveCodec(getActivity());
            refreshInfo();
        }
    }

    final void showPrevious() {
        // Paths are matched by equality. There is no move from the first item or when the current
        // path is not in the list, since indexOf then returns -1.
        if (media == null || playlist == null) return;
        List<String> pathList = Arrays.asList(playlist);
        int pos = pathList.indexOf(media.path);
        if (pos > 0) {
            container.startAnimation(AnimationUtils
                    .loadAnimation(getActivity(), AnimRes.slide_right_in));
            open(playlist[--pos], playlist);
        }
    }

    final void showNext() {
        if (media == null || playlist == null) return;
        List<String> pathList = Arrays.asList(playlist);
        int pos = pathList.indexOf(media.path);
        // The pos >= 0 check keeps an unlisted path (-1) from jumping to the first item.
        if (pos >= 0 && pos + 1 < playlist.length) {
            container.startAnimation(AnimationUtils
                    .loadAnimation(getActivity(), AnimRes.slide_left_in));
            open(playlist[++pos], playlist);
        }
    }

    /**
     * Reloads the item's saved settings, then either reports cached info as loaded or starts a
     * fetch. It always finishes by redrawing.
     */
    private void refreshInfo() {
        if (media != null) {
            double oldSeek = media.seek;
            media.loadPrefs(getActivity());
            // If loading the settings moved the seek position by more than half a second, the
            // cached video info and its saved copy are dropped so the info is fetched again.
            if (Math.abs(oldSeek - media.seek) > 0.5 && info != null && info.video != null) {
                info = null;
                prefs.removeValue("video.info.path");
                prefs.removeValue("video.info");
            }
            // With no active server there is nothing to fetch, so the load is reported as finished
            // with whatever info is present, even null.
            if (info != null || prefs.getActiveServer() == null)
                callback.onLoadFinished(this, 1);
            else {
                // A running load is not started a second time.
                if (infoTask == null || infoTask.getStatus() != AsyncTask.Status.RUNNING) {
                    container.setEnabled(false);
                    infoTask = new InfoLoadTask(this);
                    infoTask.execute();
                }
            }
            updateView();
        }
    }

    /**
     * Requires the layout to be inflated. It also reads media whenever info has video, so media
     * must be set in that case.
     */
    final void updateView() {
        container.setEnabled(true);
        VegaMediaUtils.setImageFromBytes((ImageView) container.findViewById(ViewResIds.image)
                , (info != null ? info.image : null)
                , DrawableRes.bg_video_stub_large);

        ProgressBar bar = (ProgressBar) container.findViewById(ViewResIds.bar_progress);
        if (info != null && info.video != null && media.seek > 0) {
            // The bar shows seek as a fraction of the duration. For example, a bar maximum of 1000
            // and 150 seconds into 600 gives 250.
            bar.setProgress((int) Math.round(bar.getMax() * media.seek / info.duration));
            bar.setVisibility(View.VISIBLE);
        } else {
            bar.setVisibility(View.GONE);
        }


        // Header fields
        TextView txtExt = (TextView) container.findViewById(ViewResIds.text_ext);
        TextView txtDuration = (TextView) container.findViewById(ViewResIds.text_duration);
        TextView txtDims = (TextView) container.findViewById(ViewResIds.text_dims);
        TextView txtSize = (TextView) container.findViewById(ViewResIds.text_size);
        if (info == null) {
            txtExt.setText("");
            txtDuration.setText("");
            txtDims.setText("");
            txtSize.setText("");
        } else {
            txtExt.setText(TextFormat.getExtension(info.path));
            txtDims.setText(info.video != null ? TextFormat.formatDimensions(info.video.width, info.video.height) : "");
            txtDuration.setText(TextFormat.formatTimeOrBlank(info.duration));
            txtSize.setText(TextFormat.formatBytes(info.size));
        }

        // Buttons and option rows
        itemCount = 0;
        if (info != null && info.video != null) {
            playButton.setVisibility(View.VISIBLE);
            if (media.seek > 0) {
                replayStub.setVisibility(View.VISIBLE);
                playDescView.setText(TextFormat.formatTime(media.seek));
            } else {
                replayStub.setVisibility(View.GONE);
                playDescView.setText(StringIds.item_play);
            }
            // Shown rows take consecutive positions in this order. With fast play and AC3 boost
            // both available, they become rows 0 and 1, and a shown audio row gets 2.
            rowFastPlay = info.video.fastPlayable ? itemCount++ : -1;
            rowBoostAc3 = info.video.audioBoostAc3 ? itemCount++ : -1;
            rowAudioLang = info.video.audioLangs.length > 1 ? itemCount++ : -1;
            // While fast play is on, the subtitle and bandwidth rows are hidden.
            if (rowFastPlay >= 0 && media.isFastPlay()) {
                rowSubtitle = -1;
                rowBandwidth = -1;
            } else {
                rowSubtitle = info.video.subtitleLangs.length > 0 ? itemCount++ : -1;
                rowBandwidth = showBandwidth ? -1 : itemCount++;
            }
            rowPrefs = usePrefs ? itemCount++ : -1;
        } else {
            playButton.setVisibility(View.GONE);
            replayStub.setVisibility(View.GONE);
            rowFastPlay = rowBoostAc3 = rowAudioLang = rowSubtitle = rowBandwidth = rowPrefs = -1;
        }

        adapter.notifyDataSetChanged();
        playButton.requestFocus();
        // The host is told the current path on every redraw.
        if (media != null) callback.onPathChanged(this, media.path);
    }

    /**
     * Lets the host feed touches to the detector. It returns false until onTouch has created the
     * detector. From the first call on, onTouch no longer forwards events itself.
     */
    public boolean handleTouch(MotionEvent event) {
        if (gestureDetector == null) return false;
        gestureHandled = true;
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onClick(View target) {
        // Play resumes at the stored seek position, and replay starts from 0. The host decides
        // what happens next.
        if (target == playButton) {
            callback.onSeek(this, media.seek);
        } else if (target == replayButton) {
            callback.onSeek(this, 0.0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View target, int position, long id) {
        // Without info, any tap is reported as a failed load.
        if (info == null) {
            callback.onLoadFinished(this, -1);
        } else if (position == rowFastPlay) {
            showFastPlayDialog();
        } else if (position == rowBoostAc3) {
            media.boostAc3 = !media.boostAc3;
            updateView();
        } else if (position == rowAudioLang) {
            showAudioDialog();
        } else if (position == rowSubtitle && info.video != null) {
            // With a single subtitle language the row acts as a toggle, switching between "!" and
            // "*" without a dialog. The row count does not change, so only the labels are
            // refreshed.
            if (info.video.subtitleLangs.length == 1) {
                media.subtitleLang = media.subtitleLang.equals("!") ? "*" : "!";
                adapter.notifyDataSetChanged();
            } else {
                showSubtitleDialog();
            }
        } else if (position == rowBandwidth) {
            showBandwidthDialog();
        } else if (position == rowPrefs) {
            startActivity(new Intent("mobi.mivino.vega.action.PREFERENCES").setPackage(getActivity().getPackageName()));
        }
    }


    /**
     * Only works when video info is loaded. The landscape flag is width >= height, so 1920x1080
     * gives true.
     */
    public void seekTo(double progress) {
        if (info != null && info.video != null) {
            media.seek = progress;
            media.launchPlayer(getActivity(), (info.video.width >= info.video.height));
        }
    }

    private void showFastPlayDialog() {
        // show throws IllegalStateException once the fragment manager has saved its state. The tap
        // then shows nothing.
        try {
            // What code 4 routes the choice to handleMessage, which reads the chosen index from
            // arg1.
            ChoiceDialogFragment.newInstance(StringIds.item_fast_decoding, fastPlayList
                    , getFastPlayMode(), handler.obtainMessage(4))
                    .show(getFragmentManager(), "select-fastplay");
        } catch (IllegalStateException ex) {
        }
    }

    private void showAudioDialog() {
        // The map is refreshed with this item's languages before the dialog opens.
        if (info != null && info.video != null)
            audioLangList.update(info.video.audioLangs, true, true);
        try {
            ChoiceDialogFragment.newInstance(StringIds.item_lang_audio, audioLangList
                    , media.audioLang, handler.obtainMessage(1))
                    .show(getFragmentManager(), "select-audio");
        } catch (IllegalStateException ex) {
        }
    }

    private void showSubtitleDialog() {
        if (info != null && info.video != null)
            subtitleLangList.update(info.video.subtitleLangs, true, true);
        try {
            ChoiceDialogFragment.newInstance(StringIds.item_lang_subtitle, subtitleLangList
                    , media.subtitleLang, handler.obtainMessage(2))
                    .show(getFragmentManager(), "select-subtitle");
        } catch (IllegalStateException ex) {
        }
    }

    private void showBandwidthDialog() {
        try {
            ChoiceDialogFragment.newInstance(StringIds.item_bandwidth, bandwidthList
                    , media.bandwidth, handler.obtainMessage(3))
                    .show(getFragmentManager(), "select-bandwidth");
        } catch (IllegalStateException ex) {
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // What codes 1 to 3 only relabel rows. Code 4 calls updateView because fast play changes
        // which rows exist.
        switch (msg.what) {
            case 1:
                media.audioLang = audioLangList.getKey(msg.arg1);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                media.subtitleLang = subtitleLangList.getKey(msg.arg1);
                adapter.notifyDataSetChanged();
                break;
            case 3:
                media.bandwidth = bandwidthList.getKey(msg.arg1);
                adapter.notifyDataSetChanged();
                break;
            case 4:
                setFastPlayMode(fastPlayList.getKey(msg.arg1));
                updateView();
                break;
        }
        return false;
    }

}
