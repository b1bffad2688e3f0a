/*
 * Binds a list of server entries into rows that show a name, a flag, a colored latency readout and
 * a mark on the entry whose token matches the stored selection, and it handles taps that switch
 * the selection. The chosen token lives in a multi-process key-value store under SELECTED_SERVER.
 * A tap writes the token there, Cancel restores the old one, and completion writes it again. When
 * remote config turns the switch gate on and the connection is running, a tap starts ad loading,
 * shows a wait dialog and starts a timer. Either the timer or a finished ad then calls
 * actionAdsShow, which hands the row's model to the hosting ServerPicker. The flags is_showed,
 * init_listener and wait_for_confirm persist across taps and keep a show or an observer
 * registration from repeating.
 */
package com.obvibex.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.obvibex.app.R;
import com.obvibex.app.ui.ServerPicker;
import com.obvibex.app.ui.Util;
import com.obvibex.app.viewmodel.ServerListModel;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.tencent.mmkv.MMKV;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.ViewHolder> {
    /**
     * Rows are bound by index into this list, and removeAt mutates it in place, so positions shift
     * after a removal.
     */
    private List<ServerListModel> listdata;
    /**
     * Cached copy of the stored token, read in the constructor and again whenever a row with a
     * measured ping is bound. It is null when nothing is stored yet.
     */
    private String selected_server_key;
    /**
     * Cast to ServerPicker throughout, for use as the lifecycle owner, as the activity that shows
     * ads and as the receiver of itemSelected. It must therefore be that activity.
     */
    private Context context;
    private String TAG ="ATRA_DEBUG_SERVER_ADAPTER";
    /**
     * Set to true right after an ad show is started. Every show method and
     * setListenerAdsLoadOrShowAds return early while it is true. Nothing in this class sets it
     * back to false.
     */
    private Boolean is_showed = false;
    /**
     * Makes setListenerAdsLoadOrShowAds register at most once. Only the Cancel Change button
     * resets it.
     */
    private Boolean init_listener = false;
    private Util storage;
    private MMKV mainStorage = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE);
    /**
     * Set before testAdsInitStatus and checked right after it. If actionAdsShow runs during that
     * call and clears the flag, neither the dialog nor the timer is started.
     */
    private Boolean wait_for_confirm = false;
    private AlertDialog dialog_stay_for_show_ads;
    /**
     * One-shot timer that completes a gated switch. It is unsubscribed by Cancel and by
     * actionAdsShow.
     */
    Subscription observ_dialog_shown;

    public ServerListAdapter(List<ServerListModel> listdata, Context context, Util storage) {
        this.listdata = listdata;
        this.context = context;
        this.storage = storage;

        // Returns null if no server has been selected yet.
        selected_server_key = mainStorage.decodeString("SELECTED_SERVER");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        View listItem= layoutInflater.inflate(R.layout.server_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Declared final because the click listener below captures this entry.
        final ServerListModel myListData = listdata.get(position);
        final Long ping = listdata.get(position).getPing();

        // Inactive entries stay in the list but are collapsed. Hiding alone would keep their
        // height, so the layout params are also shrunk to 0x0. Recycled views need both changes
        // undone, which the next two statements do.
        if (!myListData.isStatus()) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 123456789 marks a ping that has not been measured yet
        if (ping != 123456789L) {
            // Refreshes the cached selection, so a token written by a tap is reflected the next
            // time a measured row is rebound.
            selected_server_key = mainStorage.decodeString("SELECTED_SERVER");
            holder.testping_loading.setVisibility(View.GONE);
            holder.ping.setVisibility(View.VISIBLE);
            holder.ping.setText(ping +"ms");
            // Latency bands: 0 shows "fail" in the danger color, 320 shows "320ms" in success, 800
            // shows warning, and 1500 or more shows danger. For the fail case the "ms" text set
            // just above is overwritten.
            if (ping < 1) {
                holder.ping.setText("fail");
                holder.ping.setTextColor(context.getResources().getColor(R.color.danger));
            } else if ( ping >= 1 &&  ping < 500) {
                holder.ping.setTextColor(context.getResources().getColor(R.color.success));
            } else if (ping >= 500 &&  ping < 1500) {
                holder.ping.setTextColor(context.getResources().getColor(R.color.warning));
            } else {
                holder.ping.setTextColor(context.getResources().getColor(R.color.danger));
            }

        } else {
            holder.testping_loading.setVisibility(View.VISIBLE);
            holder.ping.setVisibility(View.GONE);
        }

        holder.textView.setText(listdata.get(position).getName());
        holder.imageView.setImageResource(listdata.get(position).getFlag());

        // When the cached key is null, equals throws and the catch absorbs it, leaving the mark's
        // visibility untouched.
        try {
            if (selected_server_key.equals(listdata.get(position).getToken())) {
                holder.enabled.setVisibility(View.VISIBLE);
            } else {
                holder.enabled.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        holder.infoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read before the overwrite on the next line so that Cancel Change can put it
                // back.
                final String previous_server_key = mainStorage.decodeString("SELECTED_SERVER");
                // The new token is stored immediately, before any ad or timer. actionAdsShow
                // writes the same token again at completion.
                mainStorage.encode("SELECTED_SERVER", myListData.getToken());
                Log.d(TAG, "Clicked "+myListData.getName() + " " + myListData.getToken());
                final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Log.d(TAG, "Switch server is " + storage.api_init.getAds().getSwitchServer());
                Log.d(TAG, "V2ray run status s "+ storage.mainViewModel.isRunning().getValue());
                // Both the config string "on" and an active connection are required.
                // Boolean.TRUE.equals treats a null LiveData value as not running.
                if (storage.api_init.getAds().getSwitchServer().equals("on") && Boolean.TRUE.equals(storage.mainViewModel.isRunning().getValue())) {
                    wait_for_confirm = true;
                    testAdsInitStatus(myListData);
                    if (wait_for_confirm) {
                        // show switch server
                        dialog_stay_for_show_ads = new MaterialAlertDialogBuilder(context)
                                .setView(inflater.inflate(R.layout.disconnect_layout, null))
                                .setTitle("Changing Server")
                                .setMessage("Please Wait . Changing Server ..")
                                .setCancelable(false)
                                .setNegativeButton("Cancel Change", (dialog, which) -> {
                                    // the server stays as it was: no timer or ad switches it later
                                    observ_dialog_shown.unsubscribe();
                                    // Detaches every status observer this activity holds on the
                                    // three ad LiveData objects. It also resets init_listener, so
                                    // the next gated tap registers fresh observers.
                                    storage.mainViewModel.getStatus_inter().removeObservers((ServerPicker) context);
                                    storage.mainViewModel.getStatus_rew().removeObservers((ServerPicker) context);
                                    storage.mainViewModel.getStatus_rewinter().removeObservers((ServerPicker) context);
                                    init_listener = false;
                                    mainStorage.encode("SELECTED_SERVER", previous_server_key);
                                })
                                .show();
                        // The config value is in seconds, so 5 becomes a 5000 ms delay. Results
                        // are moved to the main thread because actionAdsShow closes the dialog and
                        // calls into the activity.
                        observ_dialog_shown = Observable.timer(storage.api_init.getConfig().getSelectServerTime()*1000, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        wait_for_confirm = false;
                                        actionAdsShow(myListData);
                                    }
                                });
                    }
                } else {
                    // With the gate off or the connection stopped, the switch completes at once
                    // and no ad is involved.
                    actionAdsShow(myListData);
                }
            }
        });
    }

    /**
     * Common completion point for a switch. The timer and the dialog may never have been created,
     * for example on the ungated path, so each cleanup step is wrapped in try/catch. Runs from the
     * timer, from ad callbacks or directly.
     */
    private void actionAdsShow(ServerListModel myListData) {
        Log.d(TAG, "action after show ads");
        wait_for_confirm = false;
        try {
            observ_dialog_shown.unsubscribe();
        } catch (Exception e) {}
        try {
            dialog_stay_for_show_ads.cancel();
        } catch (Exception e) {}
        // The token is stored before the activity is told, so the activity reads the new
        // selection.
        mainStorage.encode("SELECTED_SERVER", myListData.getToken());
        ((ServerPicker)context).itemSelected(myListData);
    }

    /**
     * Rebinds every row from the removed index onward so their positions refresh. For example,
     * removing index 2 from 6 items leaves 5 and notifies the range starting at 2 with a count of
     * 5. An out-of-range position throws from List.remove.
     */
    public void removeAt(int position) {
        listdata.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, listdata.size());
    }

    /**
     * Starts loading whichever ad kinds the configured switch type needs, skipping a kind that is
     * already loaded or loading. It then hands off to setListenerAdsLoadOrShowAds, which shows an
     * ad now or waits for one.
     */
    void testAdsInitStatus(ServerListModel item) {
        Log.d(TAG, "Test Ads Inited !");

        String type = storage.api_init.getAds().getSwitchServerType();

        if (type.equals("interstitial") && storage.mInterstitialAd == null && ! storage.InterstitialAd_isLoadingAds) {
            storage.InterstitialAdInit();
        }
        if (type.equals("rewarded_interstitial") && storage.rewardedInterstitialAd == null && !storage.RewardedInterstitial_isLoadingAds) {
            storage.RewardedInterstitialAdInit();
        }

        if (type.equals("rewarded") && storage.rewardedAd == null && !storage.rewardedAd_isLoading) {
            storage.RewardedAdInit();
        }

        // The rewarded interstitial is loaded as a fallback only when neither rewarded kind is
        // present. A rewarded load starts whenever none is in progress, even if one is already
        // loaded.
        if (type.equals("rewarded_preferred")) {
            if (storage.rewardedAd == null && storage.rewardedInterstitialAd == null && !storage.RewardedInterstitial_isLoadingAds) {
                storage.RewardedInterstitialAdInit();
            }
            if (!storage.rewardedAd_isLoading) {
                storage.RewardedAdInit();
            }
        }

        // Same as rewarded_preferred, except the fallback load also requires no interstitial. An
        // interstitial load starts whenever none is in progress.
        if (type.equals("preferred")) {
            if (storage.rewardedAd == null && storage.rewardedInterstitialAd == null && storage.mInterstitialAd == null && !storage.RewardedInterstitial_isLoadingAds) {
                storage.RewardedInterstitialAdInit();
            }
            if (!storage.rewardedAd_isLoading) {
                storage.RewardedAdInit();
            }
            if (! storage.InterstitialAd_isLoadingAds) {
                storage.InterstitialAdInit();
            }
        }

        setListenerAdsLoadOrShowAds(item);
    }

    /**
     * setListenerAdsLoadOrShowAds sets is_showed only after calling this, so the guard stops later
     * calls, not the current one. Dismissal or failure to show completes the switch through
     * actionAdsShow.
     */
    private void adsInterShow(ServerListModel item) {
        if (is_showed) {
            return;
        }
        if (storage.mInterstitialAd != null) {
            storage.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    actionAdsShow(item);
                    super.onAdDismissedFullScreenContent();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    actionAdsShow(item);
                    super.onAdFailedToShowFullScreenContent(adError);
                }
            });

            storage.mInterstitialAd.show((ServerPicker) context);
            // Cleared right after show so the same ad object is never shown twice.
            storage.mInterstitialAd = null;
        } else {
            ((ServerPicker)context).itemSelected(item);
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
        // Runs on both branches, so a new interstitial starts loading after every call.
        storage.InterstitialAdInit();
    }

    /**
     * If no rewarded ad is loaded, this only starts a load and returns. The switch is then left to
     * the timer or a status observer.
     */
    private void showRewardedVideo(ServerListModel item) {
        if (is_showed) {
            return;
        }
        if (storage.rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            if (!storage.rewardedAd_isLoading) {
                storage.RewardedAdInit();
            }
            return;
        }

        storage.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "onAdShowedFullScreenContent");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.d(TAG, "onAdFailedToShowFullScreenContent");
                // On either failure or dismissal the reference is cleared before the switch
                // completes. Only dismissal starts a new load.
                storage.rewardedAd = null;
                actionAdsShow(item);

            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                storage.rewardedAd = null;
                // Set the ad reference to null so you don't show the ad a second time.
                Log.d(TAG, "onAdDismissedFullScreenContent");
                storage.RewardedAdInit();
                actionAdsShow(item);
            }
        });
        // The reward callback only logs. Completion depends on dismissal or failure, not on the
        // reward being earned.
        storage.rewardedAd.show((ServerPicker) context, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                Log.d("TAG", "The user earned the reward.");
            }
        });
    }
    /**
     * Returns without loading anything when no ad is ready, unlike showRewardedVideo.
     */
    private void ShowRewardedInterstitialAd(ServerListModel item) {
        if (is_showed) {
            return;
        }
        if (storage.rewardedInterstitialAd == null) {
            Log.d(TAG, "The rewarded interstitial ad wasn't ready yet.");
            return;
        }
        storage.rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Code to be invoked when the ad showed full screen content.
                Log.d(TAG, "onAdShowedFullScreenContent");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Code to be invoked when the ad failed to show full screen content.
                Log.d(TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                // A failed show reloads at once, while dismissal below only clears the reference.
                storage.rewardedInterstitialAd = null;
                storage.RewardedInterstitialAdInit();
                actionAdsShow(item);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Code to be invoked when the ad dismissed full screen content.
                storage.rewardedInterstitialAd = null;
                Log.d(TAG, "onAdDismissedFullScreenContent");
                actionAdsShow(item);
            }
        });
        storage.rewardedInterstitialAd.show((ServerPicker) context, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                Log.d(TAG, "The user earned the reward.");
            }
        });
    }

    /**
     * For the configured type, shows a loaded ad immediately or observes the matching status
     * LiveData with the activity as lifecycle owner. Once the status reads "ready" and the ad
     * object exists, it shows the ad and removes that LiveData's observers. Each branch calls the
     * show method before setting is_showed, because the show methods return early when it is
     * already true.
     */
    void setListenerAdsLoadOrShowAds(ServerListModel item) {
        if (is_showed) {
            return;
        }
        if (init_listener) {
            return;
        }
        init_listener = true;

        // Observable for ads
        String type = storage.api_init.getAds().getSwitchServerType();
        if (type.equals("interstitial")) {
            if (storage.mInterstitialAd != null) {
                adsInterShow(item);
                is_showed = true;
            } else {
                storage.mainViewModel.getStatus_inter().observe((ServerPicker)context, new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        // The status string alone is not enough, because the ad reference must
                        // also be non-null before showing.
                        if (s.equals("ready") && storage.mInterstitialAd != null) {
                            adsInterShow(item);
                            is_showed = true;
                            try {
                                storage.mainViewModel.getStatus_inter().removeObservers((ServerPicker) context);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
            }
        }

        if (type.equals("rewarded_interstitial")) {
            if (storage.rewardedInterstitialAd != null) {
                ShowRewardedInterstitialAd(item);
                is_showed = true;
            } else {
                storage.mainViewModel.getStatus_rewinter().observe((ServerPicker)context, new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        if (s.equals("ready") && storage.rewardedInterstitialAd != null) {
                            ShowRewardedInterstitialAd(item);
                            is_showed = true;
                            try {
                                storage.mainViewModel.getStatus_rewinter().removeObservers((ServerPicker) context);

                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
            }
        }

        if (type.equals("rewarded")) {
            if (storage.rewardedAd != null) {
                showRewardedVideo(item);
                is_showed = true;
            } else {
                storage.mainViewModel.getStatus_rew().observe((ServerPicker)context, new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        if (s.equals("ready") && storage.rewardedAd != null) {
                            showRewardedVideo(item);
                            is_showed = true;
                            try {
                                storage.mainViewModel.getStatus_rew().removeObservers((ServerPicker) context);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
            }
        }

        // Tries the rewarded ad first and falls back to the rewarded interstitial only if nothing
        // was shown yet. Both observers can end up registered, and their is_showed checks let the
        // first one to report ready win. For example, with no rewarded ad but a loaded rewarded
        // interstitial, a rewarded observer is registered and the interstitial is shown now. When
        // the rewarded status later reads ready, that observer does nothing.
        if (type.equals("rewarded_preferred")) {
            if (storage.rewardedAd != null) {
                showRewardedVideo(item);
                is_showed = true;
            } else {
                storage.mainViewModel.getStatus_rew().observe((ServerPicker)context, new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        if (s.equals("ready") && storage.rewardedAd != null && ! is_showed) {
                            showRewardedVideo(item);
                            is_showed = true;
                            try {
                                storage.mainViewModel.getStatus_rew().removeObservers((ServerPicker) context);
                            } catch (Exception ignored) {}
                        }
                    }
                });
            }
            if (! is_showed) {
                if (storage.rewardedInterstitialAd != null) {
                    ShowRewardedInterstitialAd(item);
                    is_showed = true;
                } else {
                    storage.mainViewModel.getStatus_rewinter().observe((ServerPicker)context, new Observer<String>() {
                        @Override
                        public void onChanged(String s) {
                            if (s.equals("ready") && storage.rewardedInterstitialAd != null && ! is_showed) {
                                ShowRewardedInterstitialAd(item);
                                is_showed = true;

                                try {
                                    storage.mainViewModel.getStatus_rewinter().removeObservers((ServerPicker) context);
                                } catch (Exception ignored) {
                                }

                            }
                        }
                    });
                }
            }

        }

        // Same chain as rewarded_preferred, with the plain interstitial added as the third choice.
        // All three observers may be pending at once, and only the first one to fire with a loaded
        // ad shows it.
        if (type.equals("preferred")) {
            if (storage.rewardedAd != null) {
                showRewardedVideo(item);
                is_showed = true;
            } else {
                storage.mainViewModel.getStatus_rew().observe((ServerPicker)context, new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        if (s.equals("ready") && storage.rewardedAd != null && ! is_showed) {
                            showRewardedVideo(item);
                            is_showed = true;
                            try {
                                storage.mainViewModel.getStatus_rew().removeObservers((ServerPicker) context);
                            } catch (Exception ignored) {}
                        }
                    }
                });
            }
            if (! is_showed) {
                if (storage.rewardedInterstitialAd != null) {
                    ShowRewardedInterstitialAd(item);
                    is_showed = true;
                } else {
                    storage.mainViewModel.getStatus_rewinter().observe((ServerPicker)context, new Observer<String>() {
                        @Override
                        public void onChanged(String s) {
                            if (s.equals("ready") && storage.rewardedInterstitialAd != null && ! is_showed) {
                                ShowRewardedInterstitialAd(item);
                                is_showed = true;

                                try {
                                    storage.mainViewModel.getStatus_rewinter().removeObservers((ServerPicker) context);
                                } catch (Exception ignored) {
                                }

                            }
                        }
                    });
                }
            }

            if (! is_showed) {
                if (storage.mInterstitialAd != null) {
                    adsInterShow(item);
                    is_showed = true;
                } else {
                    storage.mainViewModel.getStatus_inter().observe((ServerPicker)context, new Observer<String>() {
                        @Override
                        public void onChanged(String s) {
                            if (s.equals("ready") && storage.mInterstitialAd != null && ! is_showed) {
                                adsInterShow(item);
                                is_showed = true;
                                try {
                                    storage.mainViewModel.getStatus_inter().removeObservers((ServerPicker) context);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Counts collapsed inactive entries too, since they are hidden rather than removed.
     */
    @Override
    public int getItemCount() {
        return listdata.size();
    }


    /**
     * Looks up the row's views from server_item once, so binding does not repeat the findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView imageView;
        public ImageView enabled;
        public LinearLayout item_bg;
        public LinearLayout infoContainer;
        public TextView ping;
        public ProgressBar testping_loading;
        public ViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.flag);
            this.enabled = itemView.findViewById(R.id.enable);
            this.textView = itemView.findViewById(R.id.name);
            this.testping_loading = itemView.findViewById(R.id.testping_loading);
            this.ping = itemView.findViewById(R.id.ping);
            this.infoContainer = itemView.findViewById(R.id.info_container);
            this.item_bg = itemView.findViewById(R.id.item_bg);
        }
    }

}
