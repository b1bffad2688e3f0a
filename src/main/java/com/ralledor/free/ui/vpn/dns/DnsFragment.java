/*
 * Edits two DNS server addresses, prefilled from the "dns" preferences and falling back to
 * AppConfig defaults, and saves them back when the user confirms. onCreateView binds the views,
 * creates config, starts a fixed timer that reveals the form, then calls Init to install input
 * filters, fill the fields and wire the buttons. setDNS checks each non-empty entry as a full IP
 * address and writes it under "DNS_1" or "DNS_2". Leaving the screen hides the keyboard, pops the
 * back stack and decrements UserInfo.navigationDepth.
 */
package com.ralledor.free.ui.vpn.dns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralledor.free.ui.vpn.R;
import com.ralledor.free.ui.vpn.UserInfo;
import com.ralledor.free.util.AppConfig;
import com.ralledor.free.util.Utils;

public class DnsFragment extends Fragment {

    private EditText dns1;
    private EditText dns2;
    ImageButton backBtn;
    Button confirmBtn;
    ProgressBar pb;
    LinearLayout layoutRoot;
    AppConfig config;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View root = inflater.inflate(R.layout.dns_fragment, container, false);
        ProgressBar progressBar = root.findViewById(R.id.progress_bar_dns);
        progressBar.setVisibility(View.VISIBLE);
        pb = progressBar;
        layoutRoot = root.findViewById(R.id.layout_root_dns);
        dns1 = root.findViewById(R.id.dns1);
        dns2 = root.findViewById(R.id.dns2);
        confirmBtn = root.findViewById(R.id.confirmDns);
        // config must exist before Init runs, because getDNS reads its fallback values from it.
        config = new AppConfig(getActivity().getApplicationContext());

        loadData(pb);
        Init(root);
        return root;
    }

    /**
     * Nothing is fetched here; after a fixed 4000 ms the progress bar is removed and layoutRoot is
     * shown.
     */
    private void loadData(ProgressBar pb) {
        Utils.setTimeout(() -> {
            pb.setVisibility(View.INVISIBLE);
            pb.setVisibility(View.GONE);
            layoutRoot.setVisibility(View.VISIBLE);
        }, 4000);
    }

    private void Init(View root) {
        String dns_1 = getDNS("1");
        String dns_2 =  getDNS("2");
        // Only allow text that can still become a dotted IPv4 address with octets up to 255
        InputFilter[] filters = new InputFilter[] {
                (source, start, end, dest, dstart, dend) -> {
                    // Only insertions (end > start) are checked; deletions fall through to null
                    // and are always accepted. The text the field would hold is built by splicing
                    // the new characters between dstart and dend; for example, typing "8" after
                    // "192.16" gives "192.168".
                    if(end > start) {
                        String destTxt = dest.toString();
                        String resultingTxt = destTxt.substring(0, dstart)
                                + source.subSequence(start, end)
                                + destTxt.substring(dend);
                        // The pattern accepts partial addresses of up to four 1–3 digit groups, so
                        // "10." or "10.0" pass while typing; returning "" rejects the keystroke.
                        if (!resultingTxt.matches ("^\\d{1,3}(\\." +
                                "(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                            return "";
                        } else {
                            // split drops the trailing empty piece, so "10." yields just "10". A
                            // group such as "300" in "192.300" exceeds 255 and is rejected.
                            String[] splits = resultingTxt.split("\\.");
                            for (String split : splits) {
                                if (Integer.valueOf(split) > 255) {
                                    return "";
                                }
                            }

                        }
                    }
                    return null;
                }
        };
        dns1.setFilters(filters);
        dns2.setFilters(filters);
        // getDNS already falls back to the config default, so null here means there is neither a
        // saved value nor a default.
        if(dns_1 != null){
            dns1.setText(dns_1);
        }
        if(dns_2 != null){
            dns2.setText(dns_2);
        }
        backBtn = root.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(view -> back());
        // The first result is stored before the second call, so both fields are always processed.
        // If dns1 is invalid, a toast appears, dns2 is still saved, and the screen stays open.
        confirmBtn.setOnClickListener(view -> {
            boolean saved = setDNS("1",dns1.getText().toString());
            if (setDNS("2",dns2.getText().toString()) && saved) {
                back();
            }
        });

    }

    /**
     * Returns false only for a non-empty value that fails Patterns.IP_ADDRESS; an empty field
     * counts as success.
     */
    private boolean setDNS(String server,String dns) {
        hideKeyboard(getActivity());
        if(dns.length() == 0){
            String defDNS = config.getSetting("dns_"+server);
            // When the default is the literal "0", nothing is written and any earlier saved value
            // stays in place.
            if(!"0".equals(defDNS)){
                SharedPreferences prefs = getContext().getSharedPreferences("dns", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("DNS_"+server, defDNS);
                editor.apply();
            }
        }else{
            // The full check is needed because the input filter lets incomplete text such as
            // "10.0." through.
            if (!Patterns.IP_ADDRESS.matcher(dns).matches()) {
                Toast.makeText(getContext(),"IP address is wrong !",Toast.LENGTH_SHORT).show();
                return false;
            }
            SharedPreferences prefs = getContext().getSharedPreferences("dns", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("DNS_"+server, dns);
            editor.apply();
        }
        return true;
    }

    private String getDNS(String server) {
        SharedPreferences prefs = getContext().getSharedPreferences("dns", Context.MODE_PRIVATE);
        String defDNS = config.getSetting("dns_"+server);
        // Saved keys use the prefix "DNS_", while config defaults use "dns_".
        return prefs.getString("DNS_"+server, defDNS);
    }


    private void back() {
        hideKeyboard(getActivity());
        UserInfo.navigationDepth--;
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Static and independent of fragment state, so any Activity can use it.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
