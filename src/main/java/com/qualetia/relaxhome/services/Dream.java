package com.qualetia.relaxhome.services;

import android.content.SharedPreferences;
import android.net.Uri;
import android.service.dreams.DreamService;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.b1_2;
import com.google.android.exoplayer2.c1_2;
import com.google.android.exoplayer2.h1_2;
import com.google.android.exoplayer2.m1_2;
import com.google.android.exoplayer2.n1_2;
import com.google.android.exoplayer2.p0_2;
import com.google.android.exoplayer2.q0_2;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.d_2;
import com.google.android.exoplayer2.util.Util;
import com.qualetia.relaxhome.R;
import com.qualetia.relaxhome.data.AppSettings;
import com.qualetia.relaxhome.util.CacheDataSourceFactory;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.text.StringsKt;

import mapping.ShowClockMapper;

import logging.Logger;

import m5.n_2;

import u4.i0_2;
import u4.v0_2;

/**
 * Screensaver that plays the stored video URL full screen, with an optional clock and date panel
 * and a loading overlay on top. Views and preferences are set up in onAttachedToWindow, which the
 * dream lifecycle runs before onDreamingStarted reads them.
 */
public final class Dream extends DreamService {

    public static final Companion Companion = new Companion(null);

    private com.google.android.exoplayer2.upstream.a_2.a_3 cacheDataSourceFactory;
    private com.google.android.exoplayer2.upstream.a_2.a_3 httpDataSourceFactory;
    private h1_2 player;
    private PlayerView playerView;
    private TextView timeView;
    private TextView dateView;
    private SharedPreferences preferences;

    private View loadingView;
    private TextView loadingText;

    /**
     * Picks a media source from the URL path's extension and starts it at volume percent. Returns
     * true whenever a player exists, even if loading later fails.
     */
    private boolean playVideo(String url, int volume) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        u4.a_2 mediaSource;
        if (path == null ? false : StringsKt.endsWith(path, ".m3u8", true)) {
            mediaSource = new HlsMediaSource.Factory(httpDataSourceFactory).a(p0_2.d(url));
        } else {
            boolean isDashLink = false;
            uri = Uri.parse(url);
            path = uri.getPath();
            if (path == null ? false : StringsKt.endsWith(path, ".mpd", true)) {
                isDashLink = true;
            }
            if (isDashLink) {
                mediaSource = new DashMediaSource.Factory(httpDataSourceFactory).a(p0_2.d(url));
            } else {
                // Only this fallback branch reads through cacheDataSourceFactory. HLS and DASH use
                // the plain HTTP factory.
                mediaSource = new i0_2.b_2(cacheDataSourceFactory).b(p0_2.d(url));
            }
        }

        if (player != null) {
            player.c1(mediaSource);
            player.A(1);
            player.r();
            // Volume is given in percent
            player.h1(volume / 100f);
            player.d(true);
            player.s();
        }

        // A true result does not mean playback works. Load errors only show up later, as the
        // listener's error text.
        if (player != null) {
            return true;
        } else {
            return false;
        }
    }

    private void updateClock() {

        // Formatters are rebuilt on every call, so a change of default locale shows on the next
        // refresh.
        DateFormat defaultSF = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

        DateFormat defaultTF = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

        Date date = Calendar.getInstance().getTime();

        final String dateString = defaultSF.format(date);

        final String timeString = defaultTF.format(date);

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

        // Built from the same app-name user agent as the HTTP factory below.
        cacheDataSourceFactory = new CacheDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));

        // An unset preference falls back to 1. Only a mapping to Hide removes the panel; every
        // other value shows it.
        int showClockSettings = preferences.getInt("show_clock", 1);

        AppSettings.ShowClock c = ShowClockMapper.toShowClock(showClockSettings);
        boolean showClock = (AppSettings.ShowClock.Hide != c);

        View timePanelView = findViewById(R.id.time_panel);
        timePanelView.setVisibility(showClock ? View.VISIBLE : View.GONE);


        String userAgent = Util.getUserAgent(this, getString(R.string.app_name));

        com.google.android.exoplayer2.upstream.a_2.a_3 dataSourceFactory = new d_2.b_2()
                .f(userAgent);

        httpDataSourceFactory = dataSourceFactory;

        playerView = findViewById(R.id.playerView);

        // loading
        loadingView = findViewById(R.id.flLoading);
        loadingText = findViewById(R.id.tvLoading);

        loadingText.setText(getResources().getString(R.string.loading));

        // clock
        timeView = findViewById(R.id.title_time);
        dateView = findViewById(R.id.title_date);

        updateClock();

        mb.b_2.c(0, 1, TimeUnit.SECONDS)
                .e(lb.b_2.c())
                .g((Long tick) -> updateClock());

        // The player and its listener must exist before onDreamingStarted calls playVideo.
        // Otherwise the first ready state would not hide the loading overlay.
        player = new h1_2.b_2(Dream.this).a();

        playerView.setPlayer(player);
        playerView.setUseController(false);
        // Zoom the video to fill the screen
        playerView.setResizeMode(4);

        if (player != null) {
            player.N0(new c1_2.c_2() {
                @Override
                public void A(c1_2.b_2 eventTime) {
                    c1_2.c_2.super.A(eventTime);
                }

                @Override
                public void Y(c1_2 player, c1_2.d_2 events) {
                    c1_2.c_2.super.Y(player, events);
                }

                @Override
                public void e(b1_2 playbackParameters) {
                    c1_2.c_2.super.e(playbackParameters);
                }

                @Override
                public void i(boolean playWhenReady, int playbackState) {

                    String[] states = new String[] {
                            "STATE_IDLE", "STATE_BUFFERING", "STATE_READY", "STATE_ENDED"
                    };

                    // Playback states are expected in 1 to 4 and are shifted down by one to index
                    // the names. For example, state 3 maps to states[2], "STATE_READY".
                    Logger.debug("Daydream", "DefaultEventListener: " + playWhenReady + ", " + states[playbackState - 1]);

                    // ready
                    if (playbackState == 3) {
                        // The overlay is only hidden once the player is ready, so it covers
                        // buffering. INVISIBLE keeps its layout space, unlike GONE.
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                }

                @Override
                public void k(boolean isLooping) {
                    c1_2.c_2.super.k(isLooping);
                }

                @Override
                public void l(int repeatMode) {
                    c1_2.c_2.super.l(repeatMode);
                }

                @Override
                public void m0(boolean shuffleModeEnabled) {
                    c1_2.c_2.super.m0(shuffleModeEnabled);
                }

                @Override
                public void o(v0_2 trackGroups, n_2 trackSelections) {
                    c1_2.c_2.super.o(trackGroups, trackSelections);
                }

                @Override
                public void s(n1_2 playbackParameters) {
                    c1_2.c_2.super.s(playbackParameters);
                }

                @Override
                public void u(boolean isPlaying) {
                    c1_2.c_2.super.u(isPlaying);
                }

                @Override
                public void w() {
                    c1_2.c_2.super.w();
                }

                @Override
                public void y(p0_2 mediaItem, int reason) {
                    c1_2.c_2.super.y(mediaItem, reason);
                }

                @Override
                public void M(int playbackState) {
                    c1_2.c_2.super.M(playbackState);
                }

                @Override
                public void U(boolean isPlaying) {
                    c1_2.c_2.super.U(isPlaying);
                }

                @Override
                public void g(c1_2.f_2 oldPosition, c1_2.f_2 newPosition, int reason) {
                    c1_2.c_2.super.g(oldPosition, newPosition, reason);
                }

                @Override
                public void N(boolean playWhenReady, int playbackState) {
                    c1_2.c_2.super.N(playWhenReady, playbackState);
                }

                @Override
                public void G(m1_2 timeline, int reason) {
                    c1_2.c_2.super.G(timeline, reason);
                }

                @Override
                public void c0(PlaybackException error) {
                    c1_2.c_2.super.c0(error);
                }

                @Override
                public void h(int state) {
                    c1_2.c_2.super.h(state);
                }

                @Override
                public void x(int state) {
                    c1_2.c_2.super.x(state);
                }

                @Override
                public void R(q0_2 mediaMetadata) {
                    c1_2.c_2.super.R(mediaMetadata);
                }

                @Override
                public void z(PlaybackException error) {

                    // The overlay stays visible in this case, so the error text replaces "loading"
                    // in place.
                    loadingText.setText(getResources().getText(R.string.video_loading_error_check_internet));
                }

            });
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both factories are rebuilt on the next onAttachedToWindow.
        cacheDataSourceFactory = null;
        httpDataSourceFactory = null;
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();

        String videoUrl = preferences.getString("last_video_url", null);

        boolean hasLink = true;
        // An empty string counts the same as a missing URL.
        if (videoUrl == null || videoUrl.length() == 0) {
            hasLink = false;
        }
        videoUrl = hasLink ? videoUrl : null;

        boolean isStarted = false;
        if (videoUrl != null) {
            // Volume 0 gives 0 / 100f = 0.0, so the video always starts silent.
            isStarted = playVideo(videoUrl, 0);
        } else {
            isStarted = false;
        }

        // Covers both a missing URL and a missing player. The message reuses the loading overlay's
        // text.
        if (!isStarted) {
            loadingText.setText(getResources().getText(R.string.no_video_selected));
        }

    }

    @Override
    public void onDreamingStopped() {
        // The null check guards the player, which is only created in onAttachedToWindow.
        if (player != null) {
            player.i1();
        }
        super.onDreamingStopped();
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
