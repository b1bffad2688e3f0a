/*
 * Binds a list of ServerModel entries to two-line RecyclerView rows that show a country name, a
 * type label, a signal icon and either a flag image or a fixed icon. Every row click goes to one
 * static CustomEventListener. An entry whose server name is "telegram" sends its address. The
 * entry at position -1 sends a JSON payload whose text is "SMART". Any other entry first saves its
 * position as "current_server" in "app_pref", then sends JSON holding its flag URL and country
 * name. The flag URL prefix is read in onCreateViewHolder, so it is set before any row is bound.
 * The progress bar passed in is hidden as soon as a row attaches.
 */
package com.fast.free.great.vpn.servers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.fast.free.great.vpn.R;
import com.fast.free.util.AppConfig;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ServersAdapter extends RecyclerView.Adapter<ServersAdapter.ViewHolder> {


    /**
     * Kept by reference, so clearing the caller's list also empties this adapter's data.
     */
    private final List<ServerModel> mServers;
    private final Context mContext;
    /**
     * Stored server index, compared with ServerModel.position rather than with the adapter
     * position.
     */
    private final int mIndex;
    private final ProgressBar pb;
    /**
     * Static, so it is shared by every adapter instance and the latest setter call wins; a click
     * while it is null throws NullPointerException.
     */
    private static CustomEventListener mListener;
    /**
     * URL prefix for flag images, set in onCreateViewHolder; a two-letter code and ".png" are
     * appended to it.
     */
    private String flags;

    public ServersAdapter(Context context, List<ServerModel> servers, int current_server, ProgressBar pb) {

        mServers = servers;
        mContext = context;
        mIndex = current_server;
        this.pb = pb;

    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTextView;
        public TextView secondaryText;
        public ImageView imageView;
        public ImageView signalImage;
        public MaterialCheckBox checkBox;
        public RelativeLayout rl;


        public ViewHolder(View itemView) {
            super(itemView);


            nameTextView = itemView.findViewById(R.id.mtrl_list_item_text);
            secondaryText = itemView.findViewById(R.id.mtrl_list_item_secondary_text);
            imageView = itemView.findViewById(R.id.mtrl_list_item_icon);
            signalImage = itemView.findViewById(R.id.signal);


            checkBox = itemView.findViewById(R.id.checkBox);

            rl = itemView.findViewById(R.id.list_item);


        }

    }


    public static void setCustomEventListener(CustomEventListener eventListener) {
        mListener = eventListener;
    }


    /**
     * Loads the row icon and installs its click handler; the country code is worked out once and
     * captured by the lambda, e.g. "Germany" gives "de" and the image flags + "de.png".
     */
    private void setOnClick(ServerModel server, ImageView imageView, RelativeLayout row) {
        String country_code = getCountryCode(server.getServerName());
        // Spinning placeholder shown while Glide fetches the image.
        final CircularProgressDrawable drawable = new CircularProgressDrawable(mContext);
        drawable.setStrokeWidth(5f);
        drawable.setCenterRadius(30f);
        drawable.start();

        // Proxy entries use the bundled logo instead of a flag.
        if (server.getServerName().equalsIgnoreCase("telegram")) {
            Glide.with(mContext)
                    .load(R.drawable.ic_telegram_logo)
                    .placeholder(drawable)
                    .into(imageView);

        } else {
            Glide.with(mContext)
                    .load(flags + country_code + ".png")
                    .placeholder(drawable)
                    .into(imageView);
        }
        row.setOnClickListener(v -> {
            if (server.getServerName().equalsIgnoreCase("telegram")) {
                // Proxy rows send the raw address string, not JSON.
                mListener.onEvent(server.getIp());
            } else {
                // The selection is stored before the listener fires, so a receiver reading
                // "app_pref" sees the new index; apply updates the in-memory preferences at once
                // and writes to disk in the background.
                SharedPreferences.Editor editor = mContext.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit();
                editor.putInt("current_server", server.position);
                Log.d("JORDAN SERVER SELECT", server.position + " ");
                editor.apply();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("img", flags + country_code + ".png");
                    jsonObject.put("text", server.getCountryName());
                    mListener.onEvent(jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void unregisterListener() {
        mListener = null;
    }

    /**
     * Walks every ISO country code and compares its English display name with the given name,
     * ignoring case, so "germany" returns "de"; returns an empty string when nothing matches.
     */
    public String getCountryCode(String countryName) {
        for (String countryCode : Locale.getISOCountries()) {
            Locale locale = new Locale("en", countryCode);
            if (countryName.equalsIgnoreCase(locale.getDisplayCountry())) {
                return countryCode.toLowerCase();
            }
        }
        return "";
    }


    @Override
    public int getItemCount() {
        return mServers.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a holder is reused only for the same position and
     * onCreateViewHolder runs once per distinct row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Get the data model based on position
        ServerModel server = mServers.get(position);

        RelativeLayout row = holder.rl;

        holder.nameTextView.setText(server.getCountryName().toUpperCase());
        holder.secondaryText.setText(server.get_type().equals("AUTO") ? "AUTO" : server.get_type().toUpperCase());
        // Disabled so the secondary line is drawn in its dimmed style.
        holder.secondaryText.setEnabled(false);

        try {
            // Signal 0 to 4 picks s0 to s4; any other value keeps s5, e.g. the value 5 the
            // fragment gives every proxy.
            int resId = R.drawable.s5;
            switch (server.getSignal()) {
                case 0:
                    resId = R.drawable.s0;
                    break;
                case 1:
                    resId = R.drawable.s1;
                    break;
                case 2:
                    resId = R.drawable.s2;
                    break;
                case 3:
                    resId = R.drawable.s3;
                    break;
                case 4:
                    resId = R.drawable.s4;
                    break;
                default:
                    break;
            }
            Glide.with(mContext)
                    .load(resId)
                    .into(holder.signalImage);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Position -1 marks the smart-selection entry, which has no flag and no stored index.
        if (server.position == -1) {
            Glide.with(mContext)
                    .load(R.drawable.ic_location)
                    .into(holder.imageView);

            row.setOnClickListener(v -> {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("img", "Auto");
                    jsonObject.put("text", "SMART");
                    mListener.onEvent(jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });

        } else {
            setOnClick(server, holder.imageView, row);
        }
        // Only the row matching the stored index is changed; other rows keep the checkbox state
        // from the layout.
        if (server.position == mIndex) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setEnabled(false);
            holder.checkBox.setVisibility(View.VISIBLE);
        }


    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Get the context and inflate the custom layout
        Context context = parent.getContext();
        AppConfig app_config = new AppConfig(context);
        // Re-read on every holder creation, so a config change appears on newly created rows.
        flags = app_config.getAppString("flags");
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.two_line_item, parent, false);
        // Return a new holder instance
        return new ViewHolder(view);
    }


    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs for every attached row; after the first, the bar is already gone.
        pb.setVisibility(View.GONE);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Clears any checked-change listener so a reused holder does not fire a stale callback.
        holder.checkBox.setOnCheckedChangeListener(null);
        super.onViewRecycled(holder);

    }


}
