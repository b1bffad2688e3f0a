/*
 * A RecyclerView adapter that lists VPN servers. Each row shows the country name in uppercase, a
 * protocol label, a signal icon, and a flag or logo loaded with Glide. Row clicks go to one static
 * CustomEventListener that all instances share. Normal and smart rows send a JSON string with
 * "img" and "text" keys, and the telegram row sends the server IP. The flag base path is read in
 * onCreateViewHolder, which runs before that holder is bound. The row whose position equals the
 * given index gets a checked, disabled checkbox.
 */
package com.ralledor.free.ui.vpn.servers;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.google.android.material.checkbox.MaterialCheckBox;
import com.ralledor.free.ui.vpn.R;
import com.ralledor.free.util.AppConfig;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ServersAdapter extends RecyclerView.Adapter<ServersAdapter.ViewHolder> {

    private final List<ServerModel> mServers;
    private final Context mContext;
    private final int mIndex;
    private final ProgressBar pb;
    private String flags;

    /**
     * Static, so every adapter instance reports to whichever listener was set last. It must be set
     * before a row is clicked, and unregisterListener clears it.
     */
    private static CustomEventListener mListener;

    public static void setCustomEventListener(CustomEventListener eventListener) {
        mListener = eventListener;
    }

    public ServersAdapter(Context context, List<ServerModel> servers, int index, ProgressBar p) {
        mServers = servers;
        mContext = context;
        mIndex = index;
        pb = p;
    }

    /**
     * Returns the lowercase two-letter ISO code of the country whose English
     * display name matches countryName, or an empty string if none matches.
     */
    public String getCountryCode(String countryName) {
        // Tries every ISO code in turn. For each one it builds an English locale and compares its
        // English country name without regard to case. For example, "germany" matches "Germany"
        // and returns "de".
        String[] countryCodes = Locale.getISOCountries();

        for (String country : countryCodes) {
            Locale locale = new Locale("en", country);
            String displayName = locale.getDisplayCountry(Locale.ENGLISH);
            String code = locale.getCountry();
            if (countryName.equalsIgnoreCase(displayName))
                return code.toLowerCase();
        }
        return "";
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Hides the loading bar once any row reaches the window; later calls just set GONE again.
        pb.setVisibility(View.GONE);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Detaches the checkbox listener so a reused holder does not fire a callback meant for its
        // earlier row.
        holder.checkBox.setOnCheckedChangeListener(null);
        super.onViewRecycled(holder);
    }

    public static void unregisterListener() {
        mListener = null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each row its own type. A holder is then only
        // reused for the same position, so state set at bind time, like the checkbox, stays with
        // that row.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout
        Context context = parent.getContext();

        // Base location of the flag images
        AppConfig appConfig = new AppConfig(context);
        // Base path that is joined as flags + code + ".png" when flags are loaded and reported on
        // click.
        flags = appConfig.getAppString("flags");

        View v = LayoutInflater.from(context)
                .inflate(R.layout.two_line_item, parent, false);
        return new ViewHolder(v);
    }

    private void setOnClick(final ServerModel server, ImageView logo, RelativeLayout row) {

        // Example: a server named "France" gives "fr" and loads flags + "fr.png". A name that
        // matches no country gives "", so the path becomes flags + ".png".
        String code = getCountryCode(server.getServerName());

        //create circularProgressDrawable for glide placeholder
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(mContext);
        // The spinning drawable is the placeholder shown until Glide finishes loading.
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();

        // A server named "telegram" (any case) uses the bundled logo instead of a country flag.
        if (server.getServerName().equalsIgnoreCase("telegram"))
            Glide.with(mContext)

                    .load(R.drawable.ic_telegram_logo)

                    .placeholder(circularProgressDrawable)
                    .into(logo);
        else
            Glide.with(mContext)

                    .load(flags + code + ".png")
                    .placeholder(circularProgressDrawable)
                    .into(logo);


        row.setOnClickListener(view -> {
            if (server.getServerName().equalsIgnoreCase("telegram")) {
                // The telegram row sends the bare IP string, not JSON, so the listener must tell
                // the two forms apart.
                mListener.onEvent(server.getIp());
            } else {
                SharedPreferences prefs = mContext.getSharedPreferences("app_pref", 0);
                SharedPreferences.Editor spe = prefs.edit();
                // Saves the chosen server's position under "current_server" in "app_pref"; apply()
                // writes in the background.
                spe.putInt("current_server", server.position);
                spe.apply();


                JSONObject selection = new JSONObject();
                try {
                    // The flag comes from the server name, while the "text" shown comes from the
                    // country name.
                    selection.put("img", flags + code + ".png");
                    selection.put("text", server.getCountryName());

                    mListener.onEvent(selection.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Get the data model based on position
        final ServerModel server = mServers.get(position);

        // Set item views based on your views and data model
        RelativeLayout row = holder.rl;
        holder.nameTextView.setText(server.getCountryName().toUpperCase());
        String protocols = server.get_type();
        // A type of exactly "AUTO" is kept as it is, and any other is uppercased. For example,
        // "udp" becomes "UDP" and "auto" becomes "AUTO".
        String protocel = "AUTO";
        if (!protocols.equals("AUTO")) {
            protocel = server.get_type().toUpperCase();
        }

        holder.secondaryText.setText(protocel);
        holder.secondaryText.setEnabled(false);

        // s5 stays the default for signal values outside 0–4, such as 5 or -1.
        int SignalDrawable = R.drawable.s5;
        // If the signal lookup or the Glide load throws, the error is printed and the signal image
        // is left as it was.
        try {
            switch (server.getSignal()) {
                case 4:
                    SignalDrawable = R.drawable.s4;
                    break;
                case 3:
                    SignalDrawable = R.drawable.s3;
                    break;
                case 2:
                    SignalDrawable = R.drawable.s2;
                    break;
                case 1:
                    SignalDrawable = R.drawable.s1;
                    break;
                case 0:
                    SignalDrawable = R.drawable.s0;
                    break;
            }

            Glide.with(mContext).load(SignalDrawable).into(holder.signalImage);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Position -1 marks the smart entry. It shows a location icon, sends fixed JSON
        // {"img":"Auto","text":"SMART"}, and saves no preference.
        if (server.position == -1) {
            Glide.with(mContext).load(R.drawable.ic_location).into(holder.imageView);
            row.setOnClickListener(view -> {

                JSONObject selection = new JSONObject();
                try {
                    selection.put("img", "Auto");
                    selection.put("text", "SMART");
                    mListener.onEvent(selection.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });

        } else {
            setOnClick(server, holder.imageView, row);
        }
        // Marks the current server only. Nothing here unchecks the box, because holders are not
        // shared across positions.
        if (server.position == mIndex) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setEnabled(false);
            holder.checkBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mServers.size();
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView nameTextView;
        public RelativeLayout rl;

        public TextView secondaryText;
        public ImageView imageView;
        public ImageView signalImage;
        public MaterialCheckBox checkBox;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            // Each subview is looked up once here, so binding does no further findViewById calls.
            nameTextView = itemView.findViewById(R.id.mtrl_list_item_text);
            secondaryText = itemView.findViewById(R.id.mtrl_list_item_secondary_text);
            imageView = itemView.findViewById(R.id.mtrl_list_item_icon);
            signalImage = itemView.findViewById(R.id.signal);
            checkBox = itemView.findViewById(R.id.checkBox);
            rl = itemView.findViewById(R.id.list_item);
        }
    }
}
