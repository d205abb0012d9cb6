/*
 * Runs a queue of JSON ad items in adItems, with currentItem as the shared cursor. onCreateView
 * finds the views, sets the tap handler and calls showItem, which reports the view and then shows
 * the item as an image with a countdown or as a video in a new ExoPlayer. The countdown's onFinish
 * and the current player's end and error callbacks call nextItem, which runs stopItem, moves the
 * cursor and calls showItem again. stopItem cancels the timer and detaches the player, and
 * onDestroyView calls it too, so a finished item cannot advance the queue a second time.
 */
package com.ralsanor.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.net.R;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows ad items one after another: an image for the ads JSON "duration" seconds (10 without it),
 * any other media type as a video played to its end. A tap opens the item's ad_linkurl, if any,
 * and ends that item. After the last item it reports onPlayComplete(adPosition) and removes
 * itself, whether shown as a dialog or added into a container.
 */
public class AdsViewFragment extends DialogFragment {
    private static final String TAG = AdsViewFragment.class.getSimpleName();
    /**
     * Starts empty, so a fragment from the no-argument constructor ends at once: showItem sees 0
     * >= 0.
     */
    private JSONArray adItems = new JSONArray();
    private String adPosition = "";
    /**
     * Null from the first two constructors, so there the run ends with the dismissal alone.
     */
    private AdsStateListener adsStateListener;
    /**
     * Only nextItem advances this index, and showItem treats any value at or past adItems.length()
     * as the end.
     */
    private int currentItem = 0;
    private SimpleExoPlayerView simpleExoPlayerViewAds;
    private ImageView ivAdsView;
    /**
     * Kept so stopItem can cancel a pending wait when a tap or teardown ends an image early;
     * otherwise onFinish would advance a second time.
     */
    private CountDownTimer imageWaitingTimer;

    public interface AdsStateListener {
        void onPlayComplete(String adPosition);
    }

    public AdsViewFragment() {
    }

    public AdsViewFragment(JSONArray adItems) {
        this.adItems = adItems;
    }

    public AdsViewFragment(String adPosition, JSONObject adItem, AdsStateListener adsStateListener) {
        this.adPosition = adPosition;
        this.adItems.put(adItem);
        this.adsStateListener = adsStateListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ads_view, container, false);
        simpleExoPlayerViewAds = view.findViewById(R.id.simpleExoPlayerViewAds);
        ivAdsView = view.findViewById(R.id.ivAdsView);
        // An ad is watched to its end or left through its link, not dismissed with Back.
        setCancelable(false);
        // A tap only acts when the current item has a non-empty ad_linkurl; otherwise it does
        // nothing.
        view.setOnClickListener(v -> {
            // optJSONObject returns null past the end, so a tap after the last item is ignored.
            JSONObject adItem = adItems.optJSONObject(currentItem);
            if (adItem != null && !TextUtils.isEmpty(adItem.optString("ad_linkurl"))) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adItem.optString("ad_linkurl"))));
                nextItem();
            }
        });
        showItem();
        return view;
    }

    private void showItem() {
        // Reached on empty input and after the last item; e.g. with two items, currentItem 2 >= 2
        // ends the run.
        if (currentItem >= adItems.length()) {
            Log.d(TAG, "onPlayComplete " + adPosition);
            if (adsStateListener != null) {
                adsStateListener.onPlayComplete(adPosition);
            }
            // Unlike dismiss, this does not throw if state has already been saved, such as when
            // the run ends with the app in the background.
            dismissAllowingStateLoss();
            return;
        }
        JSONObject adItem = adItems.optJSONObject(currentItem);
        Log.d(TAG, "showItem " + adItem);
        updateAdsApi();
        // optString turns a missing media_type into an empty string, which also takes the video
        // path.
        if ("image".equals(adItem.optString("media_type"))) {
            simpleExoPlayerViewAds.setVisibility(View.GONE);
            ivAdsView.setVisibility(View.VISIBLE);
            // Picasso loads in the background while the countdown below starts at once, so a slow
            // load shortens the time the image is seen.
            Picasso.with(getActivity()).load(adItem.optString("ad_url")).into(ivAdsView);
            // The default 10 applies only when the ads JSON has no duration; e.g. duration 5 gives
            // 5 * 1000L = 5000 ms.
            int duration = AppHelper.getInstance().getAdsJSON().optInt("duration", 10);
            imageWaitingTimer = new CountDownTimer(duration * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    nextItem();
                }
            }.start();
            return;
        }
        ivAdsView.setVisibility(View.GONE);
        simpleExoPlayerViewAds.setVisibility(View.VISIBLE);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        SimpleExoPlayer exoPlayer = ExoPlayerFactory.newSimpleInstance(getActivity(),
                new DefaultTrackSelector(new AdaptiveVideoTrackSelection.Factory(bandwidthMeter)), new DefaultLoadControl());
        // A plain HTTP source with the fixed user agent exoplayer_video; the two nulls leave out
        // the event handler and listener.
        MediaSource videoSource = new ExtractorMediaSource(Uri.parse(adItem.optString("ad_url")),
                new DefaultHttpDataSourceFactory("exoplayer_video"), new DefaultExtractorsFactory(), null, null);
        simpleExoPlayerViewAds.setPlayer(exoPlayer);
        exoPlayer.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The identity check ignores callbacks from a player already detached, so an end
                // arriving after a tap or teardown cannot advance twice.
                if (playbackState == ExoPlayer.STATE_ENDED && simpleExoPlayerViewAds.getPlayer() == exoPlayer) {
                    nextItem();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // An ad that cannot be played does not hold the lesson back.
                Log.e(TAG, "onPlayerError " + error);
                if (simpleExoPlayerViewAds.getPlayer() == exoPlayer) {
                    nextItem();
                }
            }

            @Override
            public void onPositionDiscontinuity() {
            }
        });
        exoPlayer.prepare(videoSource);
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Stops the current item and shows the next one.
     */
    private void nextItem() {
        // stopItem runs first so the old timer or player cannot call nextItem again after the
        // index moves.
        stopItem();
        currentItem++;
        showItem();
    }

    private void stopItem() {
        if (imageWaitingTimer != null) {
            imageWaitingTimer.cancel();
        }
        // Detaching to null is what marks the player as no longer current for the listener checks.
        if (simpleExoPlayerViewAds.getPlayer() != null) {
            simpleExoPlayerViewAds.getPlayer().stop();
            simpleExoPlayerViewAds.setPlayer(null);
        }
    }

    /**
     * Records the ad view. The answer is only logged.
     */
    private void updateAdsApi() {
        AppHelper.getInstance().save_adview(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d(TAG, "updateAdsApi " + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "updateAdsApi:onFailure " + t.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops the timer and player before the view goes, so neither fires nextItem against a
        // torn-down view.
        stopItem();
        super.onDestroyView();
    }
}
