/*
 * Shows a server picker with three tabs: free servers (0), premium servers (1) and proxies (2).
 * Each tab rebuilds server_models from AppConfig's server or proxy JSON and gives it to a new
 * ServersAdapter, whose static listener this fragment sets. A chosen server sends a local
 * "connectionState" broadcast with type 10 and pops the back stack. The smart entry first shows a
 * dialog that may hold a banner ad, and a proxy shows a dialog that later opens the proxy link.
 * The premium tab lists servers only while a timed grant is valid; otherwise it shows an upsell
 * view whose rewarded ad can unlock the list.
 */
package com.fast.free.great.vpn.servers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fast.free.ads.AdMobInit;
import com.fast.free.ads.Controller;
import com.fast.free.great.UserInfo;
import com.fast.free.great.vpn.R;
import com.fast.free.util.AppConfig;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServersFragment extends Fragment {
    /**
     * Assigned in onCreateView; initPremiumViews, which runs only from tab callbacks, sets its
     * listener again.
     */
    private ImageButton backBtn;
    /**
     * The list the current adapter displays; it is cleared in place before each rebuild.
     */
    private ArrayList<ServerModel> server_models;
    /**
     * "free", "premium" or "proxies"; for servers it is matched against each entry's "type" field.
     */
    private String ServersType;
    private ServersAdapter adapter;
    private RecyclerView serverList;
    private ProgressBar pb;


    public ServersFragment() {
        // Required empty public constructor
    }


    /**
     * Decrements the shared navigation depth, drops the list and pops every back-stack entry (a
     * null name with INCLUSIVE clears the stack). The pop is skipped once state is saved, where it
     * would throw IllegalStateException. Any exception, such as a null activity after detach, is
     * logged and swallowed.
     */
    private void back() {
        try {
            UserInfo.navigationDepth--;
            if (server_models != null) {
                server_models.clear();
            }
            server_models = null;
            FragmentManager manager = getActivity().getSupportFragmentManager();
            if (manager != null && !manager.isStateSaved()) {
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns every proxy JSON entry into a ServerModel with "telegram" as its second field, its
     * array index as position and a signal of 5; entries missing "name" or "address" throw
     * JSONException and are skipped.
     */
    private ArrayList<ServerModel> createProxies(String type) {
        ArrayList<ServerModel> country_model = new ArrayList<>();
        JSONArray proxies_list = new AppConfig(getActivity().getApplicationContext()).getProxiesList();
        // Clearing the old list also empties the old adapter, which holds the same list.
        if (server_models != null) {
            server_models.clear();
        }
        for (int i = 0; i < proxies_list.length(); i++) {
            try {
                JSONObject proxy = proxies_list.getJSONObject(i);
                Log.d("MEEEET", proxy.toString());
                country_model.add(new ServerModel(proxy.getString("name"),
                        "telegram",
                        proxy.getString("address"),
                        "proxy",
                        i, 5, "proxy"));


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        return country_model;
    }

    /**
     * Builds the list for one server type, with the smart entry at position -1 first when the type
     * is "free". An entry is kept only when the saved "vpn_type" is "all" or equals its "no"
     * field, and its "type" matches. Position is the index in the full array, not in the filtered
     * list. For example, [premium A, free B, free C] with "free" gives smart(-1), B(1) and C(2).
     */
    private ArrayList<ServerModel> createServers(String type) {
        ArrayList<ServerModel> country_model = new ArrayList<>();
        JSONArray server_lists = new AppConfig(getActivity().getApplicationContext()).getServerList();
        if (type.equalsIgnoreCase("free"))
            country_model.add(new ServerModel("SMART SELECTION", "Auto", "", "smart", -1, 5, "AUTO"));
        if (server_models != null) {
            server_models.clear();
        }
        SharedPreferences common = getContext().getSharedPreferences("timers", Context.MODE_PRIVATE);
        // Defaults to "all" when no filter has been saved, so nothing is filtered out.
        final String vpnType = common.getString("vpn_type", "all");
        for (int i = 0; i < server_lists.length(); i++) {

            try {
                JSONObject server = server_lists.getJSONObject(i);
                if (vpnType.equals("all") || vpnType.equals(server.getString("no")))
                    if (server.getString("type").equalsIgnoreCase(type))
                        country_model.add(new ServerModel(server.getString("name"),
                                server.getString("country"),
                                server.getString("address"),
                                server.getString("type"),
                                i, server.getInt("s"), server.getString("no")));


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return country_model;

    }


    /**
     * Shows the spinner and the list area and hides the premium upsell; the spinner is hidden
     * again when the adapter attaches its first row.
     */
    private void initViews(View v) {
        pb = v.findViewById(R.id.progress_bar_servers);
        pb.setVisibility(View.VISIBLE);
        LinearLayout premiumView = v.findViewById(R.id.premiumLayout);
        premiumView.setVisibility(View.GONE);
        RecyclerView mRecyclerView = v.findViewById(R.id.serversList);
        mRecyclerView.setVisibility(View.VISIBLE);

    }

    /**
     * Builds the server list and its adapter, marking the stored "current_server" (default 0) as
     * checked. Any exception during setup is logged, and the list is left as it was.
     */
    private void initAdapter(View v) {

        try {
            SharedPreferences common_pref = getActivity().getSharedPreferences("app_pref", Context.MODE_PRIVATE);
            server_models = createServers(ServersType);
            adapter = new ServersAdapter(getContext(), server_models, common_pref.getInt("current_server", 0), pb);
            // The listener is static, so this replaces the listener for every adapter instance.
            adapter.setCustomEventListener(event -> {
                Intent intent = new Intent("connectionState");
                intent.putExtra("type", 10);
                try {
                    final JSONObject jsonObject = new JSONObject(event);
                    // The smart row sends "SMART", which matches here ignoring case; every other
                    // row carries a country name.
                    if (jsonObject.getString("text").equalsIgnoreCase("smart")) {
                        getActivity().runOnUiThread(() -> pickBestServer());
                    } else {
                        // The intent carries only type 10; the chosen index is already in
                        // "app_pref" because the adapter writes it before calling the listener.
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        back();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            });

            serverList = v.findViewById(R.id.serversList);
            serverList.getRecycledViewPool().clear();
            serverList.setAdapter(adapter);
            // No rows appear until a layout manager is set one second later, so the spinner stays
            // up until then; the null-context check skips this if the fragment has been detached.
            new Handler().postDelayed(() -> {
                if (getContext() == null) return;
                serverList.setLayoutManager(new LinearLayoutManager(getContext()));
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same setup as initAdapter but with proxy entries, whose clicks pass the raw proxy address to
     * proxyConnect.
     */
    private void initProxiesAdapter(View v) {

        try {
            SharedPreferences common_pref = getActivity().getSharedPreferences("app_pref", Context.MODE_PRIVATE);
            server_models = createProxies(ServersType);
            adapter = new ServersAdapter(getContext(), server_models, common_pref.getInt("current_server", 0), pb);
            adapter.setCustomEventListener(event -> {
                proxyConnect(event);
            });

            serverList = v.findViewById(R.id.serversList);
            serverList.getRecycledViewPool().clear();
            serverList.setAdapter(adapter);
            new Handler().postDelayed(() -> {
                if (getContext() == null) return;
                serverList.setLayoutManager(new LinearLayoutManager(getContext()));
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a non-cancelable dialog, then works on a background thread. If a banner was shown it
     * waits 5.5 s so the banner stays visible. It then stores index 0 as the current server and,
     * on the UI thread, broadcasts type 10, closes the dialog, frees the banner and goes back. If
     * the activity is gone after the wait, nothing further happens.
     */
    private void pickBestServer() {
        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogV = factory.inflate(R.layout.best_server_pick_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogV);
        builder.setCancelable(false);
        final AlertDialog proxy_dialog = builder.create();
        proxy_dialog.show();

        final ProgressBar progressBar5 = dialogV.findViewById(R.id.progressBar5);
        Thread thread = new Thread(() -> {
            AdMobInit admob = new AdMobInit(getActivity().getApplicationContext());

            if (admob.showSmartConnectBanner(getActivity(), getContext(), dialogV)) {
                try {
                    Thread.sleep(5500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Activity activity = getActivity();
            if (activity == null) return;
            SharedPreferences.Editor editor = activity.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit();
            editor.putInt("current_server", 0);
            editor.apply();
            Intent new_intent = new Intent("connectionState");
            new_intent.putExtra("type", 10);

            activity.runOnUiThread(() -> {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new_intent);
                proxy_dialog.dismiss();
                admob.destroySmartBanner();
                back();
            });

        });
        thread.start();


    }

    /**
     * Premium is active when both the configured duration and the stored start time are nonzero
     * and fewer seconds than the duration have passed. The start must be stored in seconds, since
     * the current time is divided by 1000. Example: start 1000 and duration 3600 are active at
     * time 4000 (3000 s elapsed) but not at 4600 (3600 s elapsed).
     */
    private boolean premium_activated() {
        AppConfig appConfig = new AppConfig(getActivity().getApplicationContext());
        int premiumTime = appConfig.getAppInt("premium");
        SharedPreferences states = getContext().getSharedPreferences("timers", Context.MODE_PRIVATE);
        long timePassed = states.getLong("premium", 0);
        return (timePassed != 0) && (premiumTime != 0) && (System.currentTimeMillis() / 1000 - timePassed < premiumTime);
    }


    /**
     * Replaces the list with the upsell layout; its button starts the rewarded-ad flow.
     */
    private void initPremiumViews(View v) {

        AppConfig appConfig = new AppConfig(getActivity().getApplicationContext());
        v.findViewById(R.id.serversList).setVisibility(View.GONE);
        LinearLayout premiumView = v.findViewById(R.id.premiumLayout);
        premiumView.setVisibility(View.VISIBLE);

        final ImageView img = v.findViewById(R.id.imageView2);


        final String premium_banner = appConfig.getAppString("premium_banner");
        final Button premiumActive = v.findViewById(R.id.premiumActive);
        premiumActive.setOnClickListener(view -> {


            showReward(appConfig, v);


        });

        backBtn.setOnClickListener(view -> {
            back();
        });

        // The banner is loaded as a GIF only when its URL is longer than one character; it becomes
        // clickable only when a link is configured.
        if (premium_banner.length() > 1) {
            final String premium_link = appConfig.getAppString("premium_banner_link");
            Glide.with(this)
                    .asGif()
                    .load(premium_banner)
                    .into(img);
            if (premium_link.length() > 0) {
                img.setOnClickListener(view -> {
                    open_link(premium_link);
                });
            }

        }

        // No adapter attaches rows in this view, so the spinner is hidden here.
        pb.setVisibility(View.GONE);


    }

    /**
     * A value starting with "http" (which also matches https) opens in a browser. Any other value
     * is treated as a package id for the store app, with the web store page as fallback when no
     * app handles the market scheme.
     */
    private void open_link(String link) {
        if (link.startsWith("http")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browserIntent);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + link)));
            }
        }
    }

    /**
     * Loads an interstitial ad, shows a cancelable dialog with a banner and waits 8 s on a worker
     * thread. On the UI thread it then shows the interstitial and reveals the confirm button.
     * Confirm opens the proxy link, closes the dialog and goes back. If the activity is gone after
     * the wait, the dialog stays as it is.
     */
    private void proxyConnect(String link) {
        AdMobInit admob = new AdMobInit(getActivity().getApplicationContext());
        admob.loadProxyInterAd(getActivity().getApplicationContext(), getActivity());
        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogV = factory.inflate(R.layout.telegram_proxy, null);

        admob.showSmartConnectBanner(getActivity(), getContext(), dialogV);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogV);
        builder.setCancelable(true);
        final AlertDialog proxy_dialog = builder.create();
        proxy_dialog.show();

        final ProgressBar progressBar5 = dialogV.findViewById(R.id.progressBar5);
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(8000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                admob.showProxyInterAd(activity);
                Button confirmBTN = dialogV.findViewById(R.id.confirmBTN);
                confirmBTN.setVisibility(View.VISIBLE);
                // Stops the spinner animation to show that waiting is over.
                progressBar5.setIndeterminate(false);
                confirmBTN.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    // Needed because the link opens in another app's task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Sends the link to the Telegram package first.
                    intent.setPackage("org.telegram.messenger");
                    try {
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Without that app, any handler for the link may open it.
                        intent.setPackage(null);
                        getActivity().startActivity(intent);
                    }
                    proxy_dialog.dismiss();
                    admob.destroySmartBanner();
                    back();
                });

            });

        });
        thread.start();


    }

    /**
     * Only the "admob" setting starts a flow; any other value does nothing. "rewardOpened" hides
     * the progress and shows the ad, "rewardOK" switches to the premium list, and "error" only
     * hides the progress.
     */
    private void showReward(AppConfig appConfig, View v) {
        final String reward = appConfig.getSetting("reward");
        ProgressBar progressBar = v.findViewById(R.id.progressBar);
        switch (reward) {
            case "admob":


                AdMobInit admob = new AdMobInit(getActivity().getApplicationContext());
                admob.loadRewardAd(getActivity().getApplicationContext());
                progressBar.setVisibility(View.VISIBLE);


                admob.setEventListener(message -> {
                    if (message == "rewardOpened") {
                        progressBar.setVisibility(View.INVISIBLE);
                        admob.showRewardAd(getActivity());
                    } else if (message == "rewardOK") {
                        ServersType = "premium";
                        initViews(v);
                        initAdapter(v);
                    } else if (message == "error") {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
                break;

            default:
                break;
        }


    }

    /**
     * Shows a failure text and stops the spinner. After 4 s it stores index 0, closes the dialog
     * and frees the banner; unlike pickBestServer it neither broadcasts nor goes back.
     */
    private void showSmartFailure(View dView, ProgressBar progressBar5, AlertDialog proxy_dialog, AdMobInit admob) {
        TextView textview = dView.findViewById(R.id.smart_content);
        textview.setText("Unfortunately smart selection did not work properly.\n Please select manually!");
        progressBar5.setIndeterminate(false);
        new Handler().postDelayed(() -> {
            if (proxy_dialog == null) return;
            SharedPreferences.Editor editor = getContext().getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit();
            editor.putInt("current_server", 0);
            editor.apply();
            proxy_dialog.dismiss();
            admob.destroySmartBanner();

        }, 4000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_servers, container, false);
        final TabLayout layout = v.findViewById(R.id.tabLayout);
        // The "type" argument must be present, since getArguments() is used without a null check.
        ServersType = getArguments().getString("type");

        // Tab switches rebuild the content. Rows appear about 2 s later, after this 1 s delay plus
        // the delay before initAdapter sets the layout manager.
        layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The old list is shared with the old adapter, so clearing it blanks the old rows
                // before new ones exist.
                server_models.clear();
                adapter = null;
                serverList.removeAllViewsInLayout();
                if (tab.getPosition() == 1) {
                    // Without an active grant, the premium tab shows the upsell instead of a list.
                    if (premium_activated()) {
                        ServersType = "premium";
                        initViews(v);
                        new Handler().postDelayed(() -> {
                            if (v == null) return;

                            initAdapter(v);
                        }, 1000);
                    } else {
                        initPremiumViews(v);
                    }
                } else if (tab.getPosition() == 0) {
                    ServersType = "free";
                    initViews(v);
                    new Handler().postDelayed(() -> {
                        if (v == null) return;
                        initAdapter(v);
                    }, 1000);
                } else if (tab.getPosition() == 2) {
                    ServersType = "proxies";
                    initViews(v);
                    new Handler().postDelayed(() -> {
                        if (v == null) return;
                        initProxiesAdapter(v);
                    }, 1000);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting a tab repeats the full rebuild, so tapping the current tab reloads its
            // list.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                server_models.clear();
                adapter = null;
                serverList.removeAllViewsInLayout();
                if (tab.getPosition() == 1) {
                    if (premium_activated()) {
                        ServersType = "premium";
                        initViews(v);
                        new Handler().postDelayed(() -> {
                            if (v == null) return;

                            initAdapter(v);
                        }, 1000);
                    } else {
                        initPremiumViews(v);
                    }
                } else if (tab.getPosition() == 0) {
                    ServersType = "free";
                    initViews(v);
                    new Handler().postDelayed(() -> {
                        if (v == null) return;
                        initAdapter(v);
                    }, 1000);
                } else if (tab.getPosition() == 2) {
                    ServersType = "proxies";
                    initViews(v);
                    new Handler().postDelayed(() -> {
                        if (v == null) return;
                        initProxiesAdapter(v);
                    }, 1000);
                }
            }
        });


        // The initial list is built directly here; the "premium" argument opens the premium list
        // without checking premium_activated.
        if (ServersType.equalsIgnoreCase("premium")) {
            // Moves the tab indicator to match the starting type.
            layout.setScrollPosition(1, 0f, true);
            initViews(v);
            initAdapter(v);
        } else if (ServersType.equalsIgnoreCase("proxies")) {
            layout.setScrollPosition(2, 0f, true);
            initViews(v);
            initProxiesAdapter(v);
        } else {
            layout.setScrollPosition(0, 0f, true);
            initViews(v);
            initAdapter(v);
        }

        backBtn = v.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(view -> {
            back();
        });

        try {
            // Ad preloading failures are logged so the view still returns.
            new Controller(new AppConfig(getActivity().getApplicationContext())).load_connect_time_ads(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public void onDestroy() {

        if (server_models != null) {
            server_models.clear();
            server_models = null;
        }


        if (serverList != null)
            serverList.removeAllViews();
        if (adapter != null) {
            adapter = null;

        }
        // Clears the static listener, which would otherwise keep referring to a lambda that
        // captures this fragment.
        ServersAdapter.unregisterListener();
        super.onDestroy();

    }


}
