/*
 * A RecyclerView adapter that shows each ResolveInfo entry's label and icon beside a checkbox,
 * checked when the entry's package name is in the excluded list. Toggling a checkbox adds or
 * removes that package name in the same list object the caller passed in, and passes it to
 * DatabaseHandler's addItem or deleteItem. The progress bar given to the constructor is hidden as
 * soon as a row is attached to the window.
 */
package com.ralledor.free.ui.vpn.excludedApps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.free.ui.vpn.R;
import com.ralledor.free.util.DatabaseHandler;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {
    private final List<ResolveInfo> app_list;
    /**
     * Package names of excluded entries, shared with the caller and changed in place whenever a
     * checkbox is toggled.
     */
    private final List<String> excluded_apps;
    private final Context context;
    private final ProgressBar pb;
    /**
     * Used to load row labels; icons are loaded through the context's PackageManager instead.
     */
    private PackageManager pm;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView app_icon;
        public TextView app_name;
        public CheckBox excluded_checkbox;

        public ViewHolder(final View itemView) {
            super(itemView);
            app_icon = itemView.findViewById(R.id.app_icon);
            app_name = itemView.findViewById(R.id.app_name);
            excluded_checkbox = itemView.findViewById(R.id.excluded_checkbox);
        }
    }

    @Override
    public AppsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs on every attach, but only the first has a visible effect, since the bar just stays
        // invisible afterwards.
        pb.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);

        // Drops the old row's listener so that the setChecked call on rebinding cannot add or
        // delete the previous row's package.
        holder.excluded_checkbox.setOnCheckedChangeListener(null);
    }
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
            viewHolder.app_name.setText(app_list.get(position).activityInfo.loadLabel(pm));
            try {
                // If the package is not found, the stack trace is printed and the view keeps
                // whatever drawable it already held.
                viewHolder.app_icon.setImageDrawable(context.getPackageManager().getApplicationIcon(app_list.get(position).activityInfo.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Set before the new listener is attached, so restoring the state writes nothing back.
            viewHolder.excluded_checkbox.setChecked(excluded_apps.contains(app_list.get(position).activityInfo.packageName));
            viewHolder.excluded_checkbox.setOnCheckedChangeListener((cb, isChecked) -> {
                // A new handler is created for each toggle.
                DatabaseHandler dbHandler = new DatabaseHandler(context);
                if (isChecked) {
                    excluded_apps.add(app_list.get(position).activityInfo.packageName);
                    dbHandler.addItem(app_list.get(position).activityInfo.packageName);
                } else {
                    excluded_apps.remove(app_list.get(position).activityInfo.packageName);
                    dbHandler.deleteItem(app_list.get(position).activityInfo.packageName);
                }
            });
    }

    @Override
    public int getItemCount() {
        return app_list.size();
    }

    public AppsAdapter(Context mContext, List<ResolveInfo> apps, List<String> excludedList, ProgressBar pb) {
        this.app_list = apps;
        this.excluded_apps = excludedList;
        this.context = mContext;
        this.pb = pb;
        this.pm = mContext.getPackageManager();
    }
}
