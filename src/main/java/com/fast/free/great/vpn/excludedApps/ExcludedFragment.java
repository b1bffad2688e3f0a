/*
 * Shows the device's launchable apps in a list where the user marks which ones are excluded,
 * seeding the list's adapter with the entries stored through DatabaseHandler. onCreateView
 * inflates the layout, wires the back button and schedules loadData one second later. loadData
 * queries the package manager and hands the results, the stored list and the progress bar to
 * AppsAdapter. Going back decrements the shared UserInfo.navigationDepth counter before popping
 * the fragment back stack, so the counter moves with the stack.
 */
package com.fast.free.great.vpn.excludedApps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fast.free.great.UserInfo;
import com.fast.free.great.vpn.R;
import com.fast.free.util.DatabaseHandler;

import java.util.List;

public class ExcludedFragment extends Fragment {

    private RecyclerView app_list;
    private ImageButton backBtn;

    private void back() {
        UserInfo.navigationDepth--;
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Reads the whole stored list through a fresh DatabaseHandler on each call; loadData calls it
     * once per load.
     */
    private List<String> getExcludedList(){

        return new DatabaseHandler(getActivity()).getAllItems();

    }

    private void loadData(ProgressBar pb) {
        final Activity activity = getActivity();
        // The load runs from a delayed callback, so the fragment may already be detached by then;
        // with no activity, nothing is loaded.
        if(activity==null) return;

        PackageManager pm = activity.getPackageManager();
        // An ACTION_MAIN intent with the launcher category matches only apps that appear in the
        // launcher, not every installed package.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launchable_apps = pm.queryIntentActivities(intent, 0);
        if(launchable_apps.size() > 0){
            AppsAdapter app_list_adapter = new AppsAdapter(getActivity().getApplicationContext(),launchable_apps, getExcludedList(),pb);
            app_list.setAdapter(app_list_adapter);
            app_list.setLayoutManager(new LinearLayoutManager(getContext()));
        }else{
            // An empty result is treated as a failure, and the string resource is formatted with
            // the literal argument "error".
            Toast.makeText(activity, activity.getString(R.string.error_fetching_apps, "error"), Toast.LENGTH_LONG).show();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View  root = inflater.inflate(R.layout.excluded_apps, container, false);
        app_list = root.findViewById(R.id.app_list_ex);

        backBtn = root.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(v -> back());

        RecyclerView.RecycledViewPool recycledViewPool = app_list.getRecycledViewPool();
        // Drops any views cached in this list's recycled pool before an adapter is attached.
        recycledViewPool.clear();
        // This fragment never changes the progress bar itself; it is only passed on to the
        // adapter.
        final ProgressBar pb = root.findViewById(R.id.progress_bar_ex);

        // load the installed apps after a short delay
        new Handler().postDelayed(() -> {
            if (root == null) return;
            loadData(pb);
        }, 1000);

        return root;
    }



}
