/*
 * Shows the connected-state screen for a chosen server: its country name and flag, a latency line
 * and an IP line, an optional rating prompt and several ad placements. onCreateView does all of
 * the setup from the "index" argument and from values read through AppConfig. showConnectAds then
 * shows either a popup or the connect-time ads. Flags are loaded by Glide from the configured
 * "flags" base plus the lowercase ISO code that getCountryCode finds. The back button decrements
 * UserInfo.navigationDepth and pops the back stack, and onDestroy triggers the exit-time ads.
 */
package com.fast.free.great.vpn.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.fast.free.ads.AdMobInit;
import com.fast.free.ads.Controller;
import com.fast.free.great.UserInfo;
import com.fast.free.great.vpn.R;
import com.fast.free.util.AppConfig;
import com.fast.free.util.LinkManager;
import com.fast.free.util.Server;

import java.util.Locale;

public class ConnectedFragment extends Fragment {

    private View  root = null;
    private void back() {
        UserInfo.navigationDepth--;
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_connected, container, false);

        AdMobInit admobIns = new AdMobInit(getActivity().getApplicationContext());
        admobIns.show2Native(getActivity(),root);
        admobIns.showConnectedBanner(root);

        ImageButton cmenuBtn = root.findViewById(R.id.cmenuBtn);
        cmenuBtn.setOnClickListener(v -> back());

        AppConfig config=new AppConfig(getActivity().getApplicationContext());
        int ratingTime=config.getAppInt("review_lunch_count");
        SharedPreferences sharedPreferences=getContext().getSharedPreferences("timers", Context.MODE_PRIVATE);
        int launchCount=sharedPreferences.getInt("lunch_count",0);
        RatingBar ratingBar=root.findViewById(R.id.ratingBar);
        LinearLayout ratingDx=root.findViewById(R.id.ratingDx);

        // The rating prompt shows only when the "lunch_count" stored under the "timers"
        // preferences equals the configured "review_lunch_count". The case where both are -1 and
        // every other mismatch hide it alike.
        if (ratingTime == -1 && launchCount==-1) {
            ratingDx.setVisibility(View.INVISIBLE);
        } else if (launchCount == ratingTime) {
            ratingDx.setVisibility(View.VISIBLE);
            // Increments the stored count by one: with a target of 5, the stored value becomes 6
            // and no longer matches on the next open.
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putInt("lunch_count",launchCount+1);
            editor.apply();
            // Any rating change, whatever its value, opens the configured "google_play" link.
            ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
                String playStore=config.getAppString("google_play");
                LinkManager app_linkman = new LinkManager();
                app_linkman.open_link(playStore,getActivity());
            });
        } else {
            ratingDx.setVisibility(View.INVISIBLE);
        }

        // Falls back to index 1 when the arguments lack "index"; getArguments() must be non-null
        // here.
        int serverIndex = this.getArguments().getInt("index", 1);
        Server server=new Server();
        String countryName=server.get_country_name(serverIndex,config);
        TextView location=root.findViewById(R.id.textView);
        TextView latency=root.findViewById(R.id.textView2221);
        TextView ip=root.findViewById(R.id.textView5477);
        // Math.random() lies in [0,1), so the value lies in [25,131). Math.floor returns a double,
        // so a value of 87.4 is shown as "LATENCY: 87.0ms".
        double latencyValue=Math.random() * (131 - 25) + 25;
        String latencyText="LATENCY: "+ Math.floor(latencyValue)+"ms";
        latency.setText(latencyText);
        ImageView server_image=root.findViewById(R.id.server_image);

        location.setText(countryName);
        // The IP line always shows the fixed text 0.0.0.0.
        String ipZero="IP: "+"0.0.0.0";
        ip.setText(ipZero);
        String flags=config.getAppString("flags");
        Glide.with(getActivity().getApplicationContext())
                .load(flags + getCountryCode(countryName) + ".png")
                .circleCrop()
                .into(server_image);

        LinearLayout spdbox=root.findViewById(R.id.speedbox);
        spdbox.setOnClickListener(v -> {
            // Each tap builds a fresh Controller from the activity, and the toast is shown right
            // after the rewarded interstitial is requested.
            Controller ctr=new Controller(new AppConfig(getActivity()));
            ctr.show_rewardInterAd(getActivity());
            Toast.makeText(getActivity().getApplicationContext(),"Please wait a moment...",Toast.LENGTH_SHORT).show();
        });
        showConnectAds(config);
        return root;
    }

    /**
     * Compares the name, ignoring case, with each ISO country's English display name and returns
     * that lowercase two-letter code, so "germany" gives "de". A null or unmatched name gives "",
     * which makes the flag URL flags + ".png".
     */
    public String getCountryCode(String countryName){
        if(countryName==null)return "";
        for(String iso : Locale.getISOCountries()){
            Locale locale = new Locale("en", iso);
            if(countryName.equalsIgnoreCase(locale.getDisplayCountry()) ){
                return iso.toLowerCase();
            }
        }
        return "";
    }



    /**
     * The popup takes precedence: connect-time ads are shown only when show_pop reports that no
     * "connect" popup was shown.
     */
    private void showConnectAds(@NonNull AppConfig config){
      Controller ctr=new  Controller(config);
      boolean popupShown=ctr.show_pop(getActivity(),"connect");
      if(popupShown)return;
      ctr.show_connect_time_ads(getActivity());
    }

    @Override
    public void onDestroy() {
        // Exit-time ads are requested before super.onDestroy(), while the fragment is still
        // attached to its activity.
        Controller ctr=new Controller(new AppConfig(getActivity()));
        ctr.show_exit_time_ads(getActivity());
        super.onDestroy();
    }



}
