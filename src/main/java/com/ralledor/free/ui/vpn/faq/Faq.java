/*
 * Inflates the FAQ layout and wires its back button, which lowers UserInfo.navigationDepth and
 * pops the activity's fragment back stack so that the previous drawer screen shows again.
 */
package com.ralledor.free.ui.vpn.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralledor.free.ui.vpn.R;
import com.ralledor.free.ui.vpn.UserInfo;

/** The drawer's FAQ: questions and answers about the app's screens. */
public class Faq extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.faq, container, false);
        root.findViewById(R.id.backBtn).setOnClickListener(view -> back());
        return root;
    }

    private void back() {
        // The static depth counter drops by one for each pop of the back stack done here.
        UserInfo.navigationDepth--;
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
