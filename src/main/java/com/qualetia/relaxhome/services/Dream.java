/*
 * Runs a screensaver that loops a silent video, chosen from shared preferences, behind a loading
 * overlay and an optional clock. onAttachedToWindow builds the layout, both data source factories,
 * a once-per-second clock refresh and the player, whose listener hides the overlay once playback
 * is ready or shows an error text. onDreamingStarted reads the stored URL and hands it to
 * playVideo, which needs the factories and player set up in onAttachedToWindow. onDreamingStopped
 * releases the player, and onDetachedFromWindow stops the clock and drops the factories.
 */
package com.qualetia.relaxhome.services;

import android.content.SharedPreferences;
import android.net.Uri;
import android.service.dreams.DreamService;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.qualetia.relaxhome.R;
import com.qualetia.relaxhome.data.AppSettings;
import com.qualetia.relaxhome.util.CacheDataSourceFactory;
import com.qualetia.relaxhome.util.Log;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.text.StringsKt;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import mapping.ShowClockMapper;

public final class Dream extends DreamService {

    private DataSource.Factory cacheDataSourceFactory;
    private DataSource.Factory httpDataSourceFactory;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private TextView timeView;
    private TextView dateView;
    private SharedPreferences preferences;
    private Disposable clockUpdates;

    private View loadingView;
    private TextView loadingText;

    private boolean playVideo(String url, int volume) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        MediaSource mediaSource;
        if (path != null && StringsKt.endsWith(path, ".m3u8", true)) {
            mediaSource = new HlsMediaSource.Factory(httpDataSourceFactory).createMediaSource(MediaItem.fromUri(url));
        } else if (path != null && StringsKt.endsWith(path, ".mpd", true)) {
            mediaSource = new DashMediaSource.Factory(httpDataSourceFactory).createMediaSource(MediaItem.fromUri(url));
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(MediaItem.fromUri(url));
        }

        if (player != null) {
            player.setMediaSource(mediaSource);
            // Repeating the single item keeps the video looping, so it never reaches the ended
            // state.
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            player.prepare();
            // Volume is given in percent
            player.setVolume(volume / 100f);
            // With the percent-to-fraction division above, the 0 passed by onDreamingStarted gives
            // volume 0f, so the dream is silent; 50 would give 0.5f.
            player.setPlayWhenReady(true);
            player.play();
        }

        return player != null;
    }

    /**
     * Formats the current moment in the default locale, with the medium date style and the short
     * time style, so the visible time changes only once a minute even though this runs every
     * second.
     */
    private void updateClock() {

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

        Date date = Calendar.getInstance().getTime();

        final String dateString = dateFormat.format(date);

        final String timeString = timeFormat.format(date);

        timeView.setText(timeString);

        dateView.setText(dateString);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Exit dream upon user touch
        setInteractive(false);
        // Hide system UI
        setFullscreen(true);
        // Set content view
        setContentView(R.layout.daydream);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The caching factory serves only progressive URLs; playVideo sends HLS and DASH through
        // the uncached HTTP factory built below.
        cacheDataSourceFactory = new CacheDataSourceFactory(this, CacheDataSourceFactory.MAX_CACHE_SIZE, CacheDataSourceFactory.MAX_FILE_SIZE, Util.getUserAgent(this, getString(R.string.app_name)));

        // A missing preference falls back to 1 before mapping, and the clock panel is removed from
        // layout only when the mapped setting is Hide.
        int showClockSettings = preferences.getInt("show_clock", 1);

        AppSettings.ShowClock clockSetting = ShowClockMapper.toShowClock(showClockSettings);
        boolean showClock = (AppSettings.ShowClock.Hide != clockSetting);

        View timePanelView = findViewById(R.id.time_panel);
        timePanelView.setVisibility(showClock ? View.VISIBLE : View.GONE);


        String userAgent = Util.getUserAgent(this, getString(R.string.app_name));

        httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent);

        playerView = findViewById(R.id.playerView);

        // loading
        loadingView = findViewById(R.id.flLoading);
        loadingText = findViewById(R.id.tvLoading);

        loadingText.setText(getResources().getString(R.string.loading));

        // clock
        timeView = findViewById(R.id.title_time);
        dateView = findViewById(R.id.title_date);

        updateClock();

        // A zero initial delay makes the first tick fire at once and then every second; observeOn
        // moves updateClock to the main thread because it sets TextView text. The Disposable is
        // kept so onDetachedFromWindow can stop the ticks.
        clockUpdates = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Long tick) -> updateClock());

        player = new SimpleExoPlayer.Builder(this).build();

        playerView.setPlayer(player);
        // No playback controls are shown, since any touch ends the non-interactive dream.
        playerView.setUseController(false);
        // Zoom the video to fill the screen
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);

        if (player != null) {
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    String[] states = new String[] {
                            "STATE_IDLE", "STATE_BUFFERING", "STATE_READY", "STATE_ENDED"
                    };

                    // Indexing with playbackState - 1 relies on the player's state constants
                    // running from 1 to 4, so STATE_READY (3) logs "STATE_READY".
                    Log.d("Daydream", "DefaultEventListener: " + playWhenReady + ", " + states[playbackState - 1]);

                    // The overlay is hidden the first time playback is ready, and nothing here
                    // shows it again.
                    if (playbackState == Player.STATE_READY) {
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                    // On error the overlay stays visible; only its text changes to the connection
                    // hint.
                    loadingText.setText(getResources().getText(R.string.video_loading_error_check_internet));
                }

            });
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both factories and the clock updates are rebuilt on the next onAttachedToWindow.
        clockUpdates.dispose();
        cacheDataSourceFactory = null;
        httpDataSourceFactory = null;
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();

        // A null or empty URL counts as no selection and skips playVideo.
        String videoUrl = preferences.getString("last_video_url", null);

        boolean isStarted = false;
        if (videoUrl != null && videoUrl.length() != 0) {
            isStarted = playVideo(videoUrl, 0);
        }

        // This message shows on the overlay, which is still visible because no playback has become
        // ready.
        if (!isStarted) {
            loadingText.setText(getResources().getText(R.string.no_video_selected));
        }

    }

    @Override
    public void onDreamingStopped() {
        // Frees the player's resources when the dream ends; a new player is created only in
        // onAttachedToWindow.
        if (player != null) {
            player.release();
        }
        super.onDreamingStopped();
    }
}
