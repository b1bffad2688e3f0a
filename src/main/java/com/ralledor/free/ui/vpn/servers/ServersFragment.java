/*
 * Shows a tabbed list of servers built from the JSON server list in AppConfig, keeping the entries
 * whose "main_type" matches the current tab. ServersType is the shared state that links the tabs
 * to createServers. Each tab change first calls initViews, which shows the spinner and hides the
 * list, and then calls initAdapter after a delay to rebuild the list and show it again. Reload
 * fetches an encrypted config with OkHttp, checks it, stores the decrypted JSON and broadcasts on
 * "connectionState". Picking a row also broadcasts on "connectionState" and leaves the screen.
 */
package com.ralledor.free.ui.vpn.servers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ralledor.free.ads.AdMobInit;
import com.ralledor.free.ads.Controller;
import com.ralledor.free.ui.vpn.BuildConfig;
import com.ralledor.free.ui.vpn.MyApplication;
import com.ralledor.free.ui.vpn.R;
import com.ralledor.free.ui.vpn.UserInfo;
import com.ralledor.free.util.AppConfig;
import com.ralledor.free.util.Utils;
import com.ralledor.free.util.Variables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.CacheControl;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServersFragment extends Fragment {
    /**
     * Backs the adapter; createServers rebuilds it, and tab changes, back() and onDestroy clear it
     * in place.
     */
    private ArrayList<ServerModel> server_models;
    private ServersAdapter adapter;
    RecyclerView serverList;
    View root ;

    private ProgressBar pb;
    /**
     * Holds "1" to "4" for tab positions 0 to 3, and createServers matches it against each entry's
     * "main_type". It starts from the fragment argument "type".
     */
    String ServersType;
    ImageButton reloadBtn;

    TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_servers, container, false);
        tabLayout = root.findViewById(R.id.tabLayout);
        // The fragment must be created with arguments that hold "type"; otherwise the
        // equalsIgnoreCase checks below have no string to call on.
        ServersType = getArguments().getString("type");

        AppConfig config = new AppConfig(getContext());
        // Only the first three tab labels come from AppConfig text keys; a fourth tab, if the
        // layout has one, keeps its layout text.
        tabLayout.getTabAt(0).setText(config.getlangString("text-1"));
        tabLayout.getTabAt(1).setText(config.getlangString("text-2"));
        tabLayout.getTabAt(2).setText(config.getlangString("text-3"));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                server_models.clear();
                adapter = null;
                serverList.removeAllViewsInLayout();
                if (tab.getPosition() == 0) {
                    ServersType = "1";
                    initViews(root);
                    new Handler().postDelayed(() ->{
                        if(root == null) return ;
                        initAdapter(root);
                    }, 1000);
                } else if (tab.getPosition() == 1) {
                    ServersType = "2";
                    initViews(root);
                    new Handler().postDelayed(() ->{
                        if(root == null) return ;
                        initAdapter(root);
                    }, 1000);
                } else if (tab.getPosition() == 2) {
                    ServersType = "3";
                    initViews(root);
                    new Handler().postDelayed(() ->{
                        if(root == null) return ;
                        initAdapter(root);
                    }, 1000);
                }else if (tab.getPosition()==3){
                    ServersType = "4";
                    initViews(root);
                    new Handler().postDelayed(() ->{
                        if(root == null) return ;
                            initAdapter(root);
                    }, 1000);
                }
            }


            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                server_models.clear();
                adapter = null;
                serverList.removeAllViewsInLayout();
                if (tab.getPosition() == 0) {
                    ServersType = "1";
                    initViews(root);
                    new Handler().postDelayed(() ->{
                        if(root == null) return ;
                            initAdapter(root);
                    }, 1000);
                } else if (tab.getPosition() == 1) {
                    ServersType = "2";
                    initViews(root);
                    new Handler().postDelayed(() ->{
                        if(root == null) return ;
                            initAdapter(root);
                    }, 1000);
                } else if (tab.getPosition() == 2) {
                    ServersType = "3";
                    initViews(root);
                    new Handler().postDelayed(() ->{
                        if(root == null) return ;
                            initAdapter(root);
                    }, 1000);
                }else if (tab.getPosition()==3){
                    ServersType = "4";
                    initViews(root);
                    new Handler().postDelayed(() ->{
                        if(root == null) return ;
                            initAdapter(root);
                    }, 1000);
                }
            }
        });

        // setScrollPosition only moves the indicator and does not select the tab, so the listener
        // does not fire and the list is built here directly. Any type other than "2", "3" or "4"
        // opens tab 0.
        if (ServersType.equalsIgnoreCase("2")) {
            tabLayout.setScrollPosition(1, 0f, true);
            initViews(root);
            initAdapter(root);
        } else if (ServersType.equalsIgnoreCase("3")) {
            tabLayout.setScrollPosition(2, 0f, true);
            initViews(root);
            initAdapter(root);
        }else if (ServersType.equalsIgnoreCase("4")) {
            tabLayout.setScrollPosition(3, 0f, true);
            initViews(root);
            initAdapter(root);
        } else {
            tabLayout.setScrollPosition(0, 0f, true);
            initViews(root);
            initAdapter(root);
        }

        backBtn = root.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(v -> {
            back();
        });

        reloadBtn = root.findViewById(R.id.reload);
        reloadBtn.setOnClickListener(v -> {
            reloadServers();
        });

        // Runs the optional info dialog 1.5 seconds after the view is created, once the list has
        // started loading.
        Utils.setTimeout(()->{
            showMessage();
        }, 1500);

        // Ad loading failures are only logged, so they never stop the screen from opening.
        try {
            new Controller(new AppConfig(getActivity().getApplicationContext())).load_connect_time_ads(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * The button stays disabled until one of the callback paths below enables it again, so two
     * reloads cannot overlap.
     */
    private void reloadServers() {
        reloadBtn.setEnabled(false);
        reloadBtn.setActivated(false);
        Toast.makeText(getContext(), "Refreshing ...", Toast.LENGTH_SHORT).show();

        new Thread(() ->{
            // Uses the saved "domain" preference, or address_1 plus "/free_dom" when none is
            // stored.
            String url = getContext().getSharedPreferences("app_pref", Context.MODE_PRIVATE).getString("domain", new Variables().address_1+"/free_dom");
            OkHttpClient client = new OkHttpClient();
            try {
                Locale locale ;
                // Android N and later expose a locale list, and its first entry is used; older
                // versions read the single locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = Resources.getSystem().getConfiguration().getLocales().get(0);
                } else{
                    locale = Resources.getSystem().getConfiguration().locale;
                }
                // FORCE_NETWORK and the no-cache header keep a stored response from being used.
                // The app version code and the lowercase language go along as headers.
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Cache-Control","no-cache")
                        .addHeader("version", String.valueOf(BuildConfig.VERSION_CODE))
                        .addHeader("locale", locale.getLanguage().toLowerCase())
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();

                // OkHttp runs these callbacks on its own thread, so every view change is posted
                // through runOnUiThread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e){
                        getActivity().runOnUiThread(() ->{
                            reloadBtn.setEnabled(true);
                            reloadBtn.setActivated(true);
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException{
                        // A non-2xx reply only enables the button again; the stored config and the
                        // list stay as they were.
                        if(!response.isSuccessful()){
                            response.close();
                            getActivity().runOnUiThread(() ->{
                                reloadBtn.setEnabled(true);
                                reloadBtn.setActivated(true);
                            });
                            return;
                        }
                        // The body is read into a string before the response is closed, because it
                        // cannot be read after closing.
                        String result = response.body().string();
                        response.close();
                        response.body().close();
                        // A body that fails to decrypt or to parse goes through onFailure, so the
                        // button is enabled again there as well.
                        if(!isJSONValid(result)){
                            onFailure(call, new IOException("Invalid config"));
                            return;
                        }
                        // On success it stores the new config, switches to tab 0 (type "1") and
                        // rebuilds the list from the saved data after 1.5 seconds.
                        getActivity().runOnUiThread(() ->{
                            save_data(result);
                            reloadBtn.setEnabled(true);
                            reloadBtn.setActivated(true);
                            ServersType = "1";

                            tabLayout.setScrollPosition(0, 0f, true);
                            initViews(root);
                            serverList.setVisibility(View.GONE);
                            new Handler().postDelayed(() ->{
                                if(root == null) return ;
                                initAdapter(root);
                                serverList.setVisibility(View.VISIBLE);
                            }, 1500);
                        });
                    }
                });
            } catch (Exception e) {
                getActivity().runOnUiThread(() ->{
                    reloadBtn.setEnabled(true);
                    reloadBtn.setActivated(true);
                });
            }
        }).start();
    }

    /**
     * Decrypts a second time, after isJSONValid, and stores the plain JSON as "app_file_json". If
     * decryption fails here, nothing is saved and no broadcast goes out.
     */
    final void save_data(String data){
        String app_json ;
        try {
            app_json = decryptText(data);
        } catch (Exception e){
            e.printStackTrace();
            return ;
        }
        SharedPreferences sp = getActivity().getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("app_file_json", app_json);
        edit.apply();

        Intent intent = new Intent("connectionState");
        // Sends type -200 on "connectionState" so that listeners elsewhere in the app learn that
        // the config was replaced.
        intent.putExtra("type", -200);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Despite the name, takes the encrypted text. It returns true only when decryption succeeds
     * and the result parses as a JSON object, so a top-level array also gives false.
     */
    public boolean isJSONValid(String test) {
        try {
            String json = decryptText(test);
            new JSONObject(json);
        }catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Uses the key from Variables().getDex(); any decryption error goes back to the caller.
     */
    private String decryptText(String text) throws Exception {
        return MyApplication.decrypt(new Variables().getDex(), text);
    }


    /**
     * First half of a rebuild: shows the spinner and hides the list. initAdapter reverses both
     * after its delay.
     */
    final void initViews(View root) {
        pb = root.findViewById(R.id.progress_bar_servers);
        pb.setVisibility(View.VISIBLE);

        RecyclerView serversList = root.findViewById(R.id.serversList);
        serversList.setVisibility(View.GONE);
    }


    /**
     * Builds the model list for ServersType and passes the saved "current_server" index (0 by
     * default) and the spinner to the adapter.
     */
    final void initAdapter(View root) {
        try {
            SharedPreferences sp = getActivity().getSharedPreferences("app_pref", Context.MODE_PRIVATE);
            server_models = createServers(ServersType);
            adapter = new ServersAdapter(
                    getContext(),
                    server_models,
                    sp.getInt("current_server", 0),
                    pb
            );

            // The listener is static on ServersAdapter, so each rebuild replaces it and onDestroy
            // unregisters it. A selection whose "text" is "smart" opens the best-server dialog;
            // any other selection broadcasts type 10 and leaves the screen. Malformed JSON is only
            // logged.
            ServersAdapter.setCustomEventListener(data -> {
                Intent intent = new Intent("connectionState");
                intent.putExtra("type", 10);
                try {
                    JSONObject selection = new JSONObject(data);
                    if (selection.getString("text").equalsIgnoreCase("smart")) {
                        getActivity().runOnUiThread(()->{
                            pickBestServer();
                        });

                    } else {
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                        back();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
            serverList = root.findViewById(R.id.serversList);
            // Clearing the pool stops view holders from the previous tab's list being reused for
            // the new adapter.
            serverList.getRecycledViewPool().clear();
            serverList.setAdapter(adapter);

            // Waits one second before the layout manager is attached and the list is shown. It
            // skips this if the fragment has lost its context by then.
            new Handler().postDelayed(() -> {
                if (getContext() == null) return;
                serverList.setLayoutManager(new LinearLayoutManager(getContext()));
                pb.setVisibility(View.GONE);
                serverList.setVisibility(View.VISIBLE);
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same wiring as initAdapter, but the entries come from createProxies and a tap goes to
     * proxyConnect. The spinner is not hidden here.
     */
    private void initProxiesAdapter(View root) {
        try {
            SharedPreferences sp = getActivity().getSharedPreferences("app_pref", Context.MODE_PRIVATE);
            server_models = createProxies(ServersType);
            adapter = new ServersAdapter(
                    getContext(),
                    server_models,
                    sp.getInt("current_server", 0),
                    pb
                    );
            ServersAdapter.setCustomEventListener(data ->{
                proxyConnect(data);
            });
            serverList = root.findViewById(R.id.serversList);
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
     * Shows a dialog that cannot be cancelled, then works on a background thread. If the banner
     * was shown, it waits 5.5 seconds. It then saves "current_server" as 0 and, on the UI thread,
     * broadcasts type 10, closes the dialog and banner, and leaves the screen.
     */
    private void pickBestServer(){
        LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.best_server_pick_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();

        ProgressBar progressBar = layout.findViewById(R.id.progressBar5);

        new Thread(()->{
            AdMobInit admob = new AdMobInit(getActivity().getApplicationContext());

            // keep the dialog up while the banner is visible
            if(admob.showSmartConnectBanner(getActivity(), getContext(), layout)) {
                try {
                    Thread.sleep(5500);
                } catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
            Activity activity = getActivity();
            // If the fragment was detached during the wait, it returns without saving or
            // broadcasting anything.
            if (activity == null) return;
            SharedPreferences sp = activity.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("current_server", 0);
            edit.apply();
            Intent intent = new Intent("connectionState");
            intent.putExtra("type", 10);
            activity.runOnUiThread(()->{
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                alert.dismiss();
                admob.destroySmartBanner();
                back();
            });
        }).start();
    }

    /**
     * Puts a fallback message in the dialog and stops the spinner animating. After 4 seconds it
     * resets "current_server" to 0 and closes the dialog and banner.
     */
    private void showSmartSelectionFailure(View layout, ProgressBar progressBar, AlertDialog alert, AdMobInit admob) {
        TextView smart_content = layout.findViewById(R.id.smart_content);
        smart_content.setText("Unfortunately smart selection did not work properly.\n Please select manually!");

        progressBar.setIndeterminate(false);
        new Handler().postDelayed(()->{
            if(alert == null) return ;
            SharedPreferences sp = getContext().getSharedPreferences("app_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("current_server", 0);
            edit.apply();
            alert.dismiss();
            admob.destroySmartBanner();
        }, 4000);
    }

    /**
     * Loads an interstitial and opens a cancelable dialog with a banner. Eight seconds later it
     * shows the interstitial and reveals the confirm button, which opens the link.
     */
    private void proxyConnect(String link) {
        AdMobInit admob = new AdMobInit(getActivity().getApplicationContext());
        admob.loadProxyInterAd(getActivity().getApplicationContext(), getActivity());
        //Show Dialog
        LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.telegram_proxy, null);
        admob.showSmartConnectBanner(getActivity(), getContext(), layout);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        builder.setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();

        ProgressBar progressBar = layout.findViewById(R.id.progressBar5);
        new Thread(() ->{
            try {
                Thread.sleep(8000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                admob.showProxyInterAd(activity);
                Button confirmBTN = layout.findViewById(R.id.confirmBTN);
                confirmBTN.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(false);

                confirmBTN.setOnClickListener(v ->{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Tries the named app package first. If that app is missing,
                    // ActivityNotFoundException clears the package so any app that handles the
                    // link can open it.
                    intent.setPackage("org.telegram.messenger");
                    try{
                        getActivity().startActivity(intent);
                    }catch (ActivityNotFoundException e){
                        intent.setPackage(null);
                        getActivity().startActivity(intent);
                    }
                    alert.dismiss();
                    admob.destroySmartBanner();
                    back();
                });

            });
        }
        ).start();
    }


    /**
     * Keeps the entries whose "main_type" equals mainType, ignoring case, and whose "no" matches
     * the saved "vpn_type" filter ("all" keeps every entry). Each model gets its position in the
     * full array, so the index still points at the config entry after filtering. With three
     * entries where the second is filtered out, the models get indices 0 and 2.
     */
    private ArrayList<ServerModel> createServers(String mainType) {
        ArrayList<ServerModel> serverModels = new ArrayList<>();

        AppConfig config = new AppConfig(getActivity().getApplicationContext());
        JSONArray array = config.getServerList();

        // Only the type "free" gets a SMART SELECTION row first, with index -1 so it matches no
        // real config entry.
        if (mainType.equalsIgnoreCase("free"))
            serverModels.add(new ServerModel("SMART SELECTION", "Auto", "", "smart", -1, 5, "AUTO"));

        // Empties the list the current adapter holds before the new list is returned.
        if (server_models != null)
            server_models.clear();

        String selected = getContext().getSharedPreferences("timers", Context.MODE_PRIVATE).getString("vpn_type", "all");


        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);

                if (!selected.equals("all"))
                    if (!selected.equals(object.getString("no"))) continue;

                if (object.getString("main_type").equalsIgnoreCase(mainType))
                    serverModels.add(new ServerModel(object.getString("name"),
                            object.getString("country"),
                            object.getString("address"),
                            object.getString("type"),
                            i, object.getInt("s"), object.getString("no")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return serverModels;
    }

    /**
     * Turns every proxy entry into a model with fixed country, type and "no" values and a weight
     * of 5; it applies no filter.
     */
    private ArrayList<ServerModel> createProxies(String mainType) {
        ArrayList<ServerModel> serverModels = new ArrayList<>();

        AppConfig config = new AppConfig(getActivity().getApplicationContext());
        JSONArray array = config.getProxiesList();
        if (server_models != null)
            server_models.clear();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                serverModels.add(new ServerModel(object.getString("name"),
                        "telegram",
                        object.getString("address"),
                        "proxy",
                        i, 5, "proxy"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return serverModels;
    }

    /**
     * Shows the dialog only when getTime allows it under the key "open_servers_msg". Closing the
     * dialog in any way records the time, so the interval starts again.
     */
    private void showMessage(){
        AppConfig config = new AppConfig(getContext());
        if(!getTime("open_servers_msg", getContext(), config)) return;

        final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom).create();
        dialog.setTitle(config.getlangString("text-16"));
        dialog.setMessage(config.getlangString("text-17"));

        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, config.getlangString("text-18"), (di, i) -> { di.dismiss(); });
        dialog.setOnDismissListener(dialogInterface -> { updateTime("open_servers_msg", getContext()); });
        dialog.show();
    }

    /**
     * Lowers the shared navigation depth even when the pop is skipped. A null name with
     * POP_BACK_STACK_INCLUSIVE pops every back-stack entry.
     */
    private void back(){
        try {
            UserInfo.navigationDepth--;
            if(server_models != null) server_models.clear();
            server_models = null;
            FragmentManager manager = getActivity().getSupportFragmentManager();
            // Popping after the state is saved would throw, so it is skipped then.
            if (manager != null && !manager.isStateSaved()) {
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private ImageButton backBtn;

    /**
     * Unregistering the static listener keeps ServersAdapter from holding a callback into this
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if(server_models != null) {
            server_models.clear();
            server_models = null;
        }
        if(serverList != null) serverList.removeAllViews();
        if(adapter != null) adapter = null;
        ServersAdapter.unregisterListener();
        super.onDestroy();
    }

    /**
     * Returns true only if all checks pass: "status" is true; the parity of "open_counts" matches
     * "even_odd" ("even", "odd", or any other value to skip); "open_counts" is at least "after";
     * and the last shown time is unset, "time" is 0, or "time" seconds have passed. Any exception
     * gives false.
     */
    public boolean getTime(String pos, Context context, AppConfig config){
        try {
            SharedPreferences sp = context.getSharedPreferences("timers", Context.MODE_PRIVATE);
            // first check status
            if(!config.getBoolean("admob", pos, "status")) return false;
            // second check interval counts
            int open_counts = sp.getInt("open_counts", 0);
            String even_odd = config.getString("admob", pos, "even_odd");

            if (even_odd.equalsIgnoreCase("even") && open_counts % 2 != 0) {
                return false;
            } else if (even_odd.equalsIgnoreCase("odd") && open_counts % 2 == 0) {
                return false;
            }
            if (open_counts < (config.getInt("admob", pos, "after"))) return false;
            // third check timer
            int time = config.getInt("admob", pos, "time");
            long start = sp.getLong(pos, 0);
            if(start == 0 || time == 0) return true;
            // Uses epoch seconds, the same unit updateTime stores. For example, with time 3600, a
            // stored 1000 and a current 4000, only 3000 seconds have passed, so the result is
            // false.
            long current = System.currentTimeMillis()/1000;
            if((current - start) >= time)
                return true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores the current epoch seconds under pos in "timers" for the next getTime check; errors
     * are only logged.
     */
    private void updateTime(String pos, Context context){
        try {
            long current = System.currentTimeMillis()/1000;
            SharedPreferences timers = context.getSharedPreferences("timers", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = timers.edit();
            editor.putLong(pos, current);
            editor.apply();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
