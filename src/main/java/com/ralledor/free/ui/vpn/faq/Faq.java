package com.ralledor.free.ui.vpn.faq;

import androidx.fragment.app.Fragment;

public class Faq extends Fragment {
}
