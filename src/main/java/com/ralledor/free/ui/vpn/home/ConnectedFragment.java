/*
 * Screen shown after a VPN connection: it may show a rating prompt, connect-time ads and a
 * promotional banner, and then checks that the connection works. onCreateView decides whether to
 * show the rating prompt by comparing the "lunch_count" in the "timers" preferences with a
 * configured count, shows ads through Controller, starts PingTask and shows the banner. PingTask
 * times a connection to the configured ping_url; onPostExecute waits briefly for an exit ad and
 * then run shows either the ping or a failure, which also sends a local "connectionState"
 * broadcast. The "timers" preferences also hold the banner's open_counts and last-click time,
 * which getTime and updateTime read and write.
 */
package com.ralledor.free.ui.vpn.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.ralledor.free.ads.AdMobInit;
import com.ralledor.free.ads.Controller;
import com.ralledor.free.ui.vpn.R;
import com.ralledor.free.ui.vpn.UserInfo;
import com.ralledor.free.util.AppConfig;
import com.ralledor.free.util.LinkManager;
import com.ralledor.free.util.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class ConnectedFragment extends Fragment {
    private View root = null;
    private AppConfig appConfig= null;
    /**
     * The initial 500 is replaced by PingTask's measurement and is displayed only when the check
     * succeeds.
     */
    private  int ping = 500;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        root = inflater.inflate(R.layout.fragment_connected, container, false);

        ImageButton menuBtn = root.findViewById(R.id.cmenuBtn);
        menuBtn.setOnClickListener(v -> back());
        appConfig = new AppConfig(getActivity().getApplicationContext());
        int after_counts = appConfig.getAppInt("review_lunch_count");
        SharedPreferences sharedpreferences = getContext().getSharedPreferences("timers", Context.MODE_PRIVATE);
        int counts = sharedpreferences.getInt("lunch_count",0);
        RatingBar ratingBar = root.findViewById(R.id.ratingBar);
        LinearLayout ratingDx = root.findViewById(R.id.ratingDx);
        // When both values are -1 the prompt stays hidden. When they are equal, the prompt is
        // shown once and the count is incremented so it won't match on later visits; for example,
        // configured 3 and stored 3 shows the prompt and stores 4.
        if(after_counts == -1 && counts == -1){
            ratingDx.setVisibility(View.INVISIBLE);
        }else{
            if(counts == after_counts){
                ratingDx.setVisibility(View.VISIBLE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("lunch_count",++counts);
                editor.apply();
                // Any change to the rating opens the configured store link; the rating value
                // itself is not used.
                ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
                    String link = appConfig.getAppString("google_play");
                     LinkManager lm = new LinkManager();
                    lm.open_link(link,getActivity());
                });
            }else{
                ratingDx.setVisibility(View.INVISIBLE);
            }
        }


            showConnectAds(appConfig);


        TextView checkingText = root.findViewById(R.id.CHECK_CONNECTION_TEXT);
        checkingText.setText(appConfig.getlangString("text-4"));
        new PingTask().execute();

        showBanner(appConfig);

        return root;
    }

    private void back() {
        UserInfo.navigationDepth--;
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Compares the name, ignoring case, with the English display name of each ISO country and
     * returns the matching code in lower case; for example, "Germany" gives "de". A null name or
     * no match gives "".
     */
    public String getCountryCode(String countryName) {
        if ( countryName == null ) return "";
        String[] isoCountryCodes = Locale.getISOCountries();
        String countryCode = "";
        Locale locale = null;
        String name;

        for (String code : isoCountryCodes) {
            locale = new Locale("en", code);
            name = locale.getDisplayCountry(Locale.ENGLISH);

            if (countryName.equalsIgnoreCase( name )) {
                countryCode = code;
                break;
            }
        }
        return countryCode.toLowerCase();
    }
    private void showConnectAds(AppConfig appConfig) {
        Controller controller = new Controller(appConfig);
        // If show_pop reports that it showed something, connect-time ads are skipped, so each call
        // shows at most one of the two.
        if(controller.show_pop(getActivity(),"connect")){
            return;
        }
        controller.show_connect_time_ads(getActivity());
    }

    public class PingTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The elapsed time runs from just before openConnection until connect() returns,
                // in milliseconds, and it covers connection setup only, not a request;
                // ping_timeout limits how long connect may wait.
                URL url = new URL(appConfig.getAppString("ping_url"));
                // Open a connection to the ping URL
                long startTime = System.currentTimeMillis();
                URLConnection connection = url.openConnection();
                // Setting the connect timeout
                connection.setConnectTimeout(appConfig.getAppInt("ping_timeout"));
                // Establish the connection; the elapsed time is taken as the ping
                connection.connect();
                long endTime   = System.currentTimeMillis();
                ((HttpURLConnection) connection).disconnect();
                ping = (int)(endTime - startTime);
                // Measurements above 10000 ms are shown as 8500; for example, 12000 becomes 8500,
                // while 9000 is kept as it is.
                if(ping > 10000){
                    ping = 8500;
                }
                return true;
            } catch (IOException e) {
                // Any IOException, including a connect timeout, counts as a failed connection.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The task can finish after the fragment has detached; without an Activity there is
            // nothing to update.
            if(getActivity() == null){
                return;
            }
            Controller controller = new Controller(new AppConfig(getActivity()));

            if(AdMobInit.exit_connect_time_ad != null) {
                run(result);
                controller.show_exit_time_ads(getActivity());
            } else {

                // Waits for the exit ad by checking up to three times, hop milliseconds apart; for
                // example, a load_ad_timeout of 6000 checks at 2000, 4000 and 6000 ms. run is
                // called on every branch, so the result is always shown even if the ad never
                // loads.
                int hop = (appConfig.getAppInt("load_ad_timeout") / 3);
                Utils.setTimeout(() -> {
                    if(AdMobInit.exit_connect_time_ad != null) {
                        run(result);
                        controller.show_exit_time_ads(getActivity());
                    } else {
                        Utils.setTimeout(() -> {
                            if(AdMobInit.exit_connect_time_ad != null) {
                                controller.show_exit_time_ads(getActivity());
                                run(result);
                            } else {
                                Utils.setTimeout(() -> {
                                    if(AdMobInit.exit_connect_time_ad != null) {
                                        controller.show_exit_time_ads(getActivity());
                                        run(result);
                                    } else {
                                        run(result);
                                    }
                                }, hop);
                            }
                        }, hop);
                    }
                }, hop);
            }
        }
        /**
         * Runs on the main thread from onPostExecute or a timeout callback; it bails out if the
         * fragment has lost its Activity.
         */
        public void run(Boolean result){
            if(getActivity() == null){
                return;
            }
            if(result){

                LottieAnimationView animationView = root.findViewById(R.id.lottie_connected);
                animationView.setAnimation("checked.json");
                animationView.playAnimation();

                TextView resultText = root.findViewById(R.id.OK_CONNECTION_TEXT);
                resultText.setText(appConfig.getlangString("text-5"));
                resultText.setVisibility(View.VISIBLE);
                TextView checkingText = root.findViewById(R.id.CHECK_CONNECTION_TEXT);
                checkingText.setVisibility(View.GONE);

                TextView pingText = root.findViewById(R.id.PING);

                pingText.setText( appConfig.getlangString("text-19")+" :  "+ping +
                        appConfig.getlangString("text-20"));
                pingText.setVisibility(View.VISIBLE);

            }else {
                SharedPreferences sharedPref = getActivity().getSharedPreferences("app_pref", Context.MODE_PRIVATE);
                LottieAnimationView animationView = root.findViewById(R.id.lottie_connected);
                animationView.setAnimation("not_connect.json");
                animationView.playAnimation();
                // The disconnect_arg stored in "app_pref" is forwarded unchanged, defaulting to 0.
                int disconnect_arg = sharedPref.getInt("disconnect_arg", 0);
                TextView resultText = root.findViewById(R.id.BAD_CONNECTION_TEXT);
                resultText.setText(appConfig.getlangString("text-6"));
                resultText.setVisibility(View.VISIBLE);
                TextView checkingText = root.findViewById(R.id.CHECK_CONNECTION_TEXT);
                checkingText.setVisibility(View.GONE);
                // Receivers of the local "connectionState" broadcast get type -150 with that
                // disconnect_arg.
                Intent intent = new Intent("connectionState");
                intent.putExtra("type", -150);
                intent.putExtra("disconnect_arg", disconnect_arg);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }

    }
    private void showBanner(AppConfig appConfig) {
        // The banner appears only when getTime's status, parity, count and cooldown checks all
        // pass.
        if(getTime("connected_banner",getContext(),appConfig)) {
            LinearLayout connected_banner = root.findViewById(R.id.connected_banner);
            connected_banner.setVisibility(View.VISIBLE);
            ImageView icon = root.findViewById(R.id.icon);
            Glide.with(getActivity().getApplicationContext())
                    .load(appConfig.getString("admob", "connected_banner",
                            "image"))
                    .into(icon);
            // Clips the loaded image to its view's outline so its shape follows the background.
            icon.setClipToOutline(true);
            TextView text1 = root.findViewById(R.id.text1);
            text1.setText(appConfig.getlangString(
                    "text-7"));
            TextView text2 = root.findViewById(R.id.text2);
            text2.setText(appConfig.getlangString(
                    "text-8"));
            Button button = root.findViewById(R.id.button);
            button.setText(appConfig.getlangString(
                    "text-9"));
            // The button, the icon and the banner each open the same configured url.
            button.setOnClickListener(v -> {
                open_link(appConfig.getString("admob", "connected_banner",
                        "url"));
            });
            icon.setOnClickListener(view -> {
                open_link(appConfig.getString("admob", "connected_banner",
                        "url"));
            });
            connected_banner.setOnClickListener(view -> {
                open_link(appConfig.getString("admob", "connected_banner",
                        "url"));
            });

        }
    }
    private void open_link(String url) {
        try{
            // The click time is recorded before launching, so getTime's cooldown starts even if no
            // app can open the link.
            updateTime("connected_banner",getContext());
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // http and googlechrome links target Chrome and market links target the Play Store. If
            // that app is missing, the package is cleared and the intent is retried with any
            // handler; a failure on the retry is caught by the outer handler.
            if (url.startsWith("http") ||
                    url.startsWith("googlechrome")) {
                appIntent.setPackage("com.android.chrome");
            }else if (url.startsWith("market")) {
                appIntent.setPackage("com.android.vending");
            }

            try {
                getActivity().startActivity(appIntent);
            } catch (ActivityNotFoundException ex) {
                appIntent.setPackage(null);
                getActivity().startActivity(appIntent);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Checks run in order: a false status blocks the banner; "even" or "odd" require open_counts
     * to have that parity; open_counts below after blocks it. Finally the time since the last
     * click, in seconds, must reach time; for example, time 3600 with a click 1000 s ago returns
     * false. With no saved click or time 0 it returns true, and any exception returns false.
     */
    public boolean getTime(String type,Context context,AppConfig appConfig){

        try {
            SharedPreferences sharedpreferences = context.getSharedPreferences("timers",
                    Context.MODE_PRIVATE);
            boolean status= appConfig.getBoolean("admob",type,
                    "status");

            if (!status){
                return false;
            }

            int open_counts = sharedpreferences.getInt("open_counts",0);
            String show_on =  appConfig.getString("admob",type,
                    "even_odd");

            if(show_on.equalsIgnoreCase("even")){
                if((open_counts % 2) != 0){
                    return false;
                }
            }else if (show_on.equalsIgnoreCase("odd")){

                if((open_counts % 2) == 0){
                    return false;
                }

            }

            int after =appConfig.getInt("admob",type,
                    "after");
            if(open_counts < after){
                return false;
            }

            int time =appConfig.getInt("admob",type,"time");
            Long time_last =sharedpreferences.getLong(type,0L);
            if(time_last != 0L && time != 0){
                Long current_time = System.currentTimeMillis() / 1000L;
                if((current_time - time_last) >= time){
                    return true;
                }else{
                    return false;
                }
            }else {
                return true;
            }
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    private void updateTime(String type,Context context){
        try {
            // Seconds, the same unit getTime compares against.
            Long current_time = System.currentTimeMillis() / 1000L;
            SharedPreferences sharedpreferences = context.getSharedPreferences("timers",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = sharedpreferences.edit();
            prefsEditor.putLong(type, current_time);
            prefsEditor.apply();

        } catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        // Exit-time ads are also requested whenever the fragment is destroyed, separately from the
        // PingTask path.
        Controller controller = new Controller(new AppConfig(getActivity()));
        controller.show_exit_time_ads(getActivity());

        super.onDestroy();
    }
}
