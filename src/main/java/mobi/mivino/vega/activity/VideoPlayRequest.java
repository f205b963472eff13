/*
 * Gathers the playback options for one video path and turns them into a VIEW_VIDEO intent for this
 * app. The constructor that takes an activity loads the saved per-path record and the main
 * preferences, then picks codec and protocol from player support, settings and network type;
 * saveSettings writes the per-path values back. The record's fields are reused: duration holds the
 * seek position, folder the audio language, title the subtitle language, watchStatus the decode
 * level and completed the AC3 boost flag.
 */
package mobi.mivino.vega.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import androidx.fragment.app.FragmentActivity;

import mobi.mivino.vega.PlaybackRecord;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.media.MediaPlayerBase;
import mobi.mivino.vega.util.VegaMediaUtils;

/** Represents a request to play the specified video. */
public class VideoPlayRequest
{
	public String path;
	/** The audio language. */
	public String audioLang = "";
	/** The subtitle language. */
	public String subtitleLang = "";
	public boolean boostAc3;
	/**
	 * Empty until resolveCodec fills it; launchPlayer reads it as an integer and multiplies it by
	 * 1000.
	 */
	public String bandwidth = "";
	/** The decoder used for playback. */
	public String codec = "soft-v";
	/** The video protocol. */
	public String protocol = "httplive";
	public boolean freeRotation;
	public boolean fastDecoding;
	/** The position to resume playback from. */
	public double seek;
	/**
	 * Positive forces fast play, negative defers to fastDecoding, zero turns it off.
	 */
	public int decodeLevel;
	
	public VideoPlayRequest(String path)
	{
		this.path = path;
	}

	public boolean isFastPlay()
	{
		return decodeLevel > 0 || (decodeLevel < 0 && fastDecoding);
	}
	
	public VideoPlayRequest(FragmentActivity activity, String path)
	{
		this.path = path;
		loadPrefs(activity);
		resolveCodec(activity);
	}
	
	public VideoPlayRequest loadPrefs(FragmentActivity activity)
	{
		PlaybackRecord rec = SettingsManager.getInstance().getPlaybackRecord(activity, path);
		seek = rec.duration;
		audioLang = rec.folder;
		subtitleLang = rec.title;
    	decodeLevel = rec.watchStatus;
		boostAc3 = rec.completed;

    	SharedPreferences settings = SettingsManager.getMainPreferences(activity);
		// An empty saved language falls back to the global preference, which defaults to "*".
		if (audioLang.length() == 0)
		{
        	audioLang = settings.getString("lang_audio", "*");
		}
		if (subtitleLang.length() == 0)
		{
        	subtitleLang = settings.getString("lang_subtitle", "*");
		}
		// With no stored preference, fast decoding follows whether the saved decode level is
		// positive, and free rotation keeps its current value.
		fastDecoding = settings.getBoolean("fast_decoding", decodeLevel > 0);
		freeRotation = settings.getBoolean("free_rotation", freeRotation);
		return this;
	}
	
	public void saveSettings(FragmentActivity activity)
	{
		SettingsManager settings = SettingsManager.getInstance();
		PlaybackRecord rec = settings.getPlaybackRecord(activity, path);
		rec.duration = seek;
		rec.folder = audioLang;
		rec.title = subtitleLang;
		rec.watchStatus = decodeLevel;
		rec.completed = boostAc3;
		settings.recordHistory(activity, rec);
	}

    public VideoPlayRequest resolveCodec(FragmentActivity activity)
	{
        String networkType = SettingsManager.getInstance().getNetworkType(activity);
        // A bandwidth set before this call is kept.
        if (bandwidth.length() == 0)
        {
        	bandwidth = SettingsManager.getBandwidth(activity, networkType); 
        }

        SharedPreferences settings = SettingsManager.getMainPreferences(activity);
        
    	// decide media player to use
    	boolean nativeMp = MediaPlayerBase.isNativeSupported();
    	// Each option depends on the one before it: soft codec needs native support, video
    	// acceleration needs soft codec, and audio acceleration needs video acceleration; the
    	// hardware check runs only when the earlier terms hold.
    	boolean softMp = nativeMp && settings.getBoolean("soft_codec", false);
		boolean swVideo = softMp && settings.getBoolean("soft_video_accel", false) &&
				VegaMediaUtils.checkHwAcceleration(activity, activity.getSupportFragmentManager());
		boolean swAudio = swVideo && settings.getBoolean("soft_audio_accel", false);
        boolean swMp = !softMp && settings.getBoolean("local_rtsp", false);
        // Example: soft codec on with only video acceleration gives "soft-v" over httplive; on a
        // "local" network with soft codec off and local_rtsp on, it gives "android" over rtsp.
        if (swMp && networkType.equals("local"))
	    {
	    	codec = "android";
	    	protocol = "rtsp";
	    }
	    else if (softMp)
	    {
			codec = swAudio ? "soft-av" :
				swVideo ? "soft-v" : "safe";
	    	protocol = "httplive";
	    }
	    else if (nativeMp && !networkType.equals("local"))
	    {
	    	codec = "android";
	    	// use the soft decoders when the native player cannot stream natively
	    	if (swMp || !VegaMediaUtils.isAndroidScheme())
	    	{
		    	codec = swAudio ? "soft-av" :
					swVideo ? "soft-v" : "safe";
	    	}
	    	protocol = "httplive";
	    }
	    else
	    {
	    	codec = "android";
	    	protocol = swMp ? "rtsp" :
	    		VegaMediaUtils.isAndroidScheme() ? "httplive" : "rtsp";
	    }

		// fall back to the safe decoder if the soft decoder is unavailable
	    boolean hardDecode = MediaPlayerBase.isHardwareDecode(codec);
	    // Any soft codec for which isHardwareDecode is false falls back to "safe".
	    if (codec.startsWith("soft") && !hardDecode)
	    {
	    	codec = "safe";
	    }

	    return this;
	}

	public void launchPlayer(FragmentActivity activity, boolean landscape)
	{
    	// Free rotation wins over the landscape argument.
    	String orient = freeRotation ? "free" :
    		landscape ? "landscape" : "portrait";
    	
    	// The default rate is 512000; a bandwidth of "800" gives 800000, and an empty or
    	// non-numeric value keeps the default.
    	int maxRate = 500 * 1024;
    	try
    	{
    		maxRate = Integer.parseInt(bandwidth);
    		maxRate *= 1000;
    	}
    	catch (Exception e)
    	{
    		// ignore
    	}
    	
        Intent intent = new Intent("mobi.mivino.vega.action.VIEW_VIDEO").setPackage(activity.getPackageName());
        intent.putExtra("path", path);
        intent.putExtra("seek", seek);
        intent.putExtra("audio", audioLang);
        intent.putExtra("subtitle", subtitleLang);
        intent.putExtra("bandwidth", maxRate);
        intent.putExtra("codec", codec);
        intent.putExtra("protocol", protocol);
        intent.putExtra("fast_play", isFastPlay());
        intent.putExtra("boost_ac3", boostAc3);
        intent.putExtra("orientation", orient);
    	activity.startActivity(intent);
	}
}
