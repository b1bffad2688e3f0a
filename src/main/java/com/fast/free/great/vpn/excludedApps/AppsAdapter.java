/*
 * Shows the given resolved activities in a RecyclerView, one row per entry with the app's label,
 * icon and an exclusion checkbox. Each checkbox starts from whether the package is in
 * excluded_apps, and toggling it updates that list and the DatabaseHandler store together. The
 * progress bar passed in is hidden as soon as a row is attached to the window.
 */
package com.fast.free.great.vpn.excludedApps;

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

import com.fast.free.great.vpn.R;
import com.fast.free.util.DatabaseHandler;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {

    /**
     * Changed in place by the checkbox listener, so the caller's list must support add and remove.
     */
    private final List<String> excluded_apps;
    private final List<ResolveInfo> app_list;
    private PackageManager pm;
    private final Context context;
    private final ProgressBar pb;



    public AppsAdapter(Context mContext,List<ResolveInfo> app_list,List<String> excluded_apps,ProgressBar pb){
        this.app_list = app_list;
        this.excluded_apps = excluded_apps;
        this.context = mContext;
        this.pb = pb;
        pm = this.context.getPackageManager();
    }

    @Override
    public int getItemCount() {
        return this.app_list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AppsAdapter.ViewHolder holder, final int position) {
        holder.app_name.setText(this.app_list.get(position).activityInfo.loadLabel(pm));

        // If the package cannot be found, the icon is left unchanged, so a recycled row keeps the
        // previous app's drawable.
        try {
            holder.app_icon.setImageDrawable(context.getPackageManager().getApplicationIcon(this.app_list.get(position).activityInfo.packageName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The state is set before the new listener is attached, so this call does not write to the
        // database.
        holder.excluded_checkbox.setChecked(this.excluded_apps.contains(this.app_list.get(position).activityInfo.packageName));

        // The listener captures this bind's position, so it adds or removes the package of the row
        // as it was bound.
        holder.excluded_checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            DatabaseHandler db = new DatabaseHandler(context);
            if(isChecked) {
                this.excluded_apps.add(this.app_list.get(position).activityInfo.packageName);
                db.addItem(this.app_list.get(position).activityInfo.packageName);
            } else {
                this.excluded_apps.remove(this.app_list.get(position).activityInfo.packageName);
                db.deleteItem(this.app_list.get(position).activityInfo.packageName);
            }
        });


    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View list_item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_list_item, parent, false);

        return new ViewHolder(list_item);
    }


    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs for every attached row; only the first call changes anything visible.
        pb.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the listener keeps the next setChecked in onBindViewHolder from firing the old
        // row's listener, which would add or delete the previous package in the list and database.
        holder.excluded_checkbox.setOnCheckedChangeListener(null);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public ImageView app_icon;
        public TextView app_name;
        public CheckBox excluded_checkbox;

        public ViewHolder(View view){
            super(view);
            app_icon = view.findViewById(R.id.app_icon);
            app_name = view.findViewById(R.id.app_name);
            excluded_checkbox = view.findViewById(R.id.excluded_checkbox);
        }
    }

}
