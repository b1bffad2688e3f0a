/*
 * Lists the device's launchable apps so the user can mark which ones to exclude. onCreateView
 * binds the list and back button, then after a one-second delay loadData asks PackageManager for
 * activities matching ACTION_MAIN with CATEGORY_LAUNCHER. The results, the stored excluded package
 * list from DatabaseHandler and the progress bar all go to AppsAdapter. Back pops the fragment and
 * decrements UserInfo.navigationDepth.
 */
package com.ralledor.free.ui.vpn.excludedApps;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.free.ui.vpn.R;
import com.ralledor.free.ui.vpn.UserInfo;
import com.ralledor.free.util.DatabaseHandler;

import java.util.List;

public class ExcludedFragment extends Fragment {
    private RecyclerView app_list;
    private ImageButton backBtn;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.excluded_apps, container, false);

        app_list = view.findViewById(R.id.app_list_ex);
        backBtn = view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(v -> back());
        // Drops any views pooled from an earlier list, so rows are rebuilt from the new adapter.
        app_list.getRecycledViewPool().clear();
        ProgressBar pb = view.findViewById(R.id.progress_bar_ex);
        new Handler().postDelayed(() -> {
            if(view == null) return;
            loadData(pb);
        }, 1000);
        return view;
    }

    private void loadData(ProgressBar pb) {
        Activity activity = getActivity();
        // The fragment can be detached during the delay; without an Activity there is no
        // PackageManager to query.
        if(activity == null)
            return;
        PackageManager pm = activity.getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> apps_list = pm.queryIntentActivities(i, 0);
        if (apps_list.size() > 0) {
            // The progress bar is handed to the adapter; this fragment never hides it itself.
            AppsAdapter app_adapter = new AppsAdapter(getActivity().getApplicationContext(), apps_list, getExcludedList(),pb);
            app_list.setAdapter(app_adapter);
            app_list.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            // An empty query result leaves the list without an adapter and shows the error text
            // formatted with "error".
            Toast.makeText(activity, activity.getString(R.string.error_fetching_apps, "error"), Toast.LENGTH_LONG).show();
        }
    }

    private List<String> getExcludedList() {
        DatabaseHandler dbHandler = new DatabaseHandler(getActivity());
        return dbHandler.getAllItems();
    }


    private void back() {
        UserInfo.navigationDepth--;
        getActivity().getSupportFragmentManager().popBackStack();
    }


}
