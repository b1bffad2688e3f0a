/*
 * Screen for editing two DNS addresses. They are stored in the "dns" preferences under DNS_1 and
 * DNS_2, and the "dns_1" and "dns_2" settings from AppConfig are the defaults. A progress bar
 * shows for 4000 ms before the form appears. While typing, an input filter allows only partial
 * dotted quads with each part at most 255. Confirm checks each value against Patterns.IP_ADDRESS
 * and saves it. Closing the screen pops it and lowers UserInfo.navigationDepth, to match the
 * increase made when the drawer opened it.
 */
package com.fast.free.great.vpn.dns;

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

import com.fast.free.great.UserInfo;
import com.fast.free.great.vpn.R;
import com.fast.free.util.AppConfig;
import com.fast.free.util.Utils;

public class DnsFragment extends Fragment {

    ProgressBar pb;
    LinearLayout layoutRoot;
    ImageButton backBtn;
    Button confirmBtn;
    /**
     * Created in onCreateView before Init runs, because both getDNS and setDNS read default
     * settings from it.
     */
    AppConfig config;

    private EditText dns1;
    private EditText dns2;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.dns_fragment, container, false);
        pb = root.findViewById(R.id.progress_bar_dns);
        pb.setVisibility(ProgressBar.VISIBLE);
        layoutRoot = root.findViewById(R.id.layout_root_dns);
        dns1 = root.findViewById(R.id.dns1);
        dns2 = root.findViewById(R.id.dns2);
        confirmBtn = root.findViewById(R.id.confirmDns);
        config = new AppConfig(getActivity().getApplicationContext());

        // The form stays hidden until the timer started here fires.
        loadData(pb);

        Init(root);

        return root;
    }

    private void Init(View root) {
        final String dns_1 = getDNS("1");
        final String dns_2 = getDNS("2");

        // The filter builds the text that would result from the edit and rejects the edit by
        // returning "", or accepts it by returning null. Example: "192.16" plus "8" gives
        // "192.168", which passes; "25" plus "6" gives "256", which fails the 255 check. Deletions
        // have end equal to start, so they are always accepted.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            if (end > start) {
                String destTxt = dest.toString();
                String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
                // Allows from one to four groups of one to three digits and permits a trailing
                // dot, so "10." passes while typing but "1..2" does not.
                if (!resultingTxt.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                    return "";
                } else {
                    // split drops trailing empty strings, so "10." gives ["10"]. Every part is 1–3
                    // digits, so Integer.valueOf cannot fail here.
                    String[] splits = resultingTxt.split("\\.");
                    for (int i = 0; i < splits.length; i++) {
                        if (Integer.valueOf(splits[i]) > 255) {
                            return "";
                        }
                    }
                }
            }
            return null;
        };

        dns1.setFilters(new InputFilter[]{filter});
        dns2.setFilters(new InputFilter[]{filter});

        // Shows a value only when a stored address or a default setting exists.
        if (dns_1 != null)
            dns1.setText(dns_1);
        if (dns_2 != null)
            dns2.setText(dns_2);

        backBtn = root.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(view -> back());

        confirmBtn.setOnClickListener(view -> {
            // Because && short-circuits, an invalid first address returns false before the second
            // one is saved, and the screen stays open.
            if (setDNS("1", dns1.getText().toString()) && setDNS("2", dns2.getText().toString()))
                back();
        });
    }

    private void back() {
        hideKeyboard(getActivity());
        // Must match the increase made in UserInfo, or later back presses pop the wrong number of
        // entries.
        UserInfo.navigationDepth--;
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * The stored key is upper case ("DNS_1"), while the default comes from the lower-case setting
     * ("dns_1").
     */
    private String getDNS(String pos) {
        SharedPreferences sp = this.getContext().getSharedPreferences("dns", Context.MODE_PRIVATE);
        String name = config.getSetting("dns_" + pos);
        return sp.getString("DNS_" + pos, name);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, a fresh unattached View stands in so there is still a window
            // token to pass to the input method manager.
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void loadData(ProgressBar pb) {
        Utils.setTimeout(() -> {
            pb.setVisibility(View.INVISIBLE);
            pb.setVisibility(View.GONE);
            layoutRoot.setVisibility(View.VISIBLE);
        }, 4000);
    }

    /**
     * An empty field stores the default setting unless that setting is "0"; in that case the
     * earlier stored address is left unchanged. Non-empty text must fully match
     * Patterns.IP_ADDRESS: a partial value such as "192.168." shows a toast and returns false.
     * Every other path returns true.
     */
    private boolean setDNS(String pos, String IP) {
        hideKeyboard(getActivity());
        if (IP.length() == 0) {
            String name = config.getSetting("dns_" + pos);
            if (!"0".equals(name)) {
                SharedPreferences sp = this.getContext().getSharedPreferences("dns", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("DNS_" + pos, name);
                editor.apply();
            }
        } else {
            if (!Patterns.IP_ADDRESS.matcher(IP).matches()) {
                Toast.makeText(this.getContext(), "IP address is wrong !", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                SharedPreferences sp = this.getContext().getSharedPreferences("dns", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("DNS_" + pos, IP);
                editor.apply();
            }
        }
        return true;
    }
}
