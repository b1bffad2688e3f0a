/*
 * Main screen that holds a navigation drawer and the nav_host_fragment container. Drawer items
 * either open links taken from AppConfig, share a Play Store link, or swap in a fragment through
 * goTo. Each fragment item raises the static navigationDepth before the swap. onBackPressed pops
 * one back-stack entry while navigationDepth is above zero and otherwise sends the task to the
 * background. DnsFragment also lowers navigationDepth when it closes itself, so every increase
 * needs a matching decrease. onCreate forces the English locale before the layout is inflated.
 */
package com.fast.free.great;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import botX.mod.m.OoOo;

import com.fast.free.ads.AdMobInit;
import com.fast.free.great.vpn.dns.DnsFragment;
import com.fast.free.great.vpn.excludedApps.ExcludedFragment;
import com.fast.free.great.vpn.faq.Faq;
import com.fast.free.great.vpn.servers.ServersFragment;
import com.fast.free.util.AppConfig;
import com.obvibex.app.R;
import com.google.android.material.navigation.NavigationView;

import java.util.Locale;

public class UserInfo extends AppCompatActivity {

    private AppBarConfiguration mAppBarConfiguration;
    /**
     * Public so that fragments can reach it through openDrawer; onDestroy sets it to null.
     */
    public DrawerLayout drawer;
    /**
     * Static, so it is shared by every instance of this activity and by DnsFragment. It counts the
     * fragments that drawer items have pushed and that have not been popped yet.
     */
    public static int navigationDepth = 0;


    /**
     * Must run after setContentView, because it looks up the drawer, the navigation view and the
     * nav controller in the inflated layout.
     */
    private void initDrawer() {
        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        Menu menu = navigationView.getMenu();
        MenuItem mi_app_using_vpn = menu.findItem(R.id.app_using_vpn);
        MenuItem mi_instagram = menu.findItem(R.id.instagram);
        MenuItem mi_telegram = menu.findItem(R.id.telegram);
        MenuItem mi_share = menu.findItem(R.id.share);
        MenuItem mi_dns_setting = menu.findItem(R.id.dns_setting);
        MenuItem mi_help = menu.findItem(R.id.help);
        MenuItem mi_servers = menu.findItem(R.id.servers);
        MenuItem mi_faq = menu.findItem(R.id.faq);

        mi_app_using_vpn.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                drawer.closeDrawers();
                // The depth is raised before goTo adds the back-stack entry, so that onBackPressed
                // pops exactly the fragments opened from the drawer.
                navigationDepth++;
                goTo(new ExcludedFragment(), false);
            });
            return true;
        });

        mi_servers.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                drawer.closeDrawers();
                navigationDepth++;
                Fragment serversFragment = new ServersFragment();
                Bundle data = new Bundle();
                // The servers fragment receives the argument type="free" in its Bundle.
                data.putString("type", "free");
                serversFragment.setArguments(data);
                goTo(serversFragment, false);
            });
            return true;
        });

        mi_instagram.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                drawer.closeDrawers();
                String link = new AppConfig(getApplicationContext()).getAppString("instagram");
                openLink(link);
            });
            return true;
        });

        mi_telegram.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                drawer.closeDrawers();
                AppConfig config = new AppConfig(getApplicationContext());
                // This item opens the link stored under the "youtube" key.
                openLink(config.getAppString("youtube"));
            });
            return true;
        });

        mi_share.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                drawer.closeDrawers();
                shareApplication();
            });
            return true;
        });

        mi_dns_setting.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                drawer.closeDrawers();
                navigationDepth++;
                goTo(new DnsFragment(), false);
            });
            return true;
        });

        mi_faq.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                drawer.closeDrawers();
                navigationDepth++;
                goTo(new Faq(), false);
            });
            return true;
        });

        // Unlike the other items, this one leaves the drawer open; it opens the
        // "term_of_services_link" link.
        mi_help.setOnMenuItemClickListener(item -> {
            runOnUiThread(() -> {
                AppConfig config = new AppConfig(getApplicationContext());
                openLink(config.getAppString("term_of_services_link"));
            });
            return true;
        });

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_servers)
                .setDrawerLayout(drawer)
                .build();

        NavController navController =
                Navigation.findNavController(this, R.id.nav_host_fragment);

        // Ties the navigation view's selection to the nav controller. The click listeners set
        // above return true, which marks those items as handled.
        NavigationUI.setupWithNavController(navigationView, navController);
    }

    private void shareApplication() {
        AppConfig config = new AppConfig(getApplicationContext());
        String appId = config.getAppString("google_play");
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(com.bytedance.R.string.app_name));
            String message = "Let me recommend you this application\n";
            message = message + "https://play.google.com/store/apps/details?id=" + appId;
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(sendIntent, "Choose .."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //goto fragments
    public void goTo(Fragment fragment, boolean removeHome) {

        // Every caller in this class passes removeHome=false. When it is true, the whole back
        // stack is popped before the swap.
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (removeHome)
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // The transaction replaces the current content of nav_host_fragment with slide animations
        // and records one back-stack entry, named after this class, that a later popBackStack can
        // undo.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out)
                .replace(R.id.nav_host_fragment, fragment)
                .addToBackStack(getClass().getName())
                .commit();
    }

    @Override
    public void onBackPressed() {
        //handles drawer nav items back btn event
        if (navigationDepth != 0) {
            // One back press undoes one drawer navigation. At depth 0 the app goes to the
            // background instead of finishing this activity.
            navigationDepth--;
            getSupportFragmentManager().popBackStack();
        } else
            moveTaskToBack(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OoOo.get(this);

        super.onCreate(savedInstanceState);
        Resources res = getApplicationContext().getResources();
        // The default locale and the application resources are switched to English before
        // setContentView, so the layout inflates with English resources.
        Locale myLocale = new Locale("en");
        Locale.setDefault(myLocale);
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
        setContentView(R.layout.activity_user_info);
        initDrawer();

    }


    public void openDrawer() {
        drawer.openDrawer(GravityCompat.START);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_info, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            drawer = null;
            // A new AdMobInit is created just to call destroy; any failure is printed and does not
            // stop super.onDestroy.
            AdMobInit ad = new AdMobInit(getApplicationContext());
            ad.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // Tries nav-controller up navigation with the top-level destinations from initDrawer, and
        // falls back to the default behavior if that does not navigate.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    //open link
    public void openLink(String link) {
        // The link is passed to ACTION_VIEW as given; this method does no checking and catches
        // nothing.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

}
