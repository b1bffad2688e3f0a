/*
 * Main screen with a navigation drawer. Drawer items open an external link from AppConfig, share
 * the app, or push a fragment with goTo while raising navigationDepth. onBackPressed lowers that
 * depth and pops one entry, or sends the task to the background at depth 0. The locale is forced
 * to English before the layout is inflated.
 */
package com.ralledor.free.ui.vpn;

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
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import botX.OoOo;

import com.google.android.material.navigation.NavigationView;
import com.ralledor.free.ads.AdMobInit;
import com.ralledor.free.ui.vpn.dns.DnsFragment;
import com.ralledor.free.ui.vpn.excludedApps.ExcludedFragment;
import com.ralledor.free.ui.vpn.faq.Faq;
import com.ralledor.free.ui.vpn.servers.ServersFragment;
import com.ralledor.free.util.AppConfig;

import java.util.Locale;

public class UserInfo extends AppCompatActivity {

    /**
     * Counts fragments pushed from the drawer and must match the back-stack entries added by goTo
     * with backStack false. Being static, it lasts until the process ends.
     */
    public static int navigationDepth = 0;
    public DrawerLayout drawer;
    private AppBarConfiguration mAppBarConfiguration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OoOo.get(this);
        super.onCreate(savedInstanceState);
        Resources res = getApplicationContext().getResources();
        // Forces English as the default locale and resource configuration before setContentView,
        // so layout strings come out in English whatever the device language is.
        Locale myLocale = new Locale("en");
        Locale.setDefault(myLocale);
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
        setContentView(R.layout.activity_user_info);
        initDrawer();
    }

    private void initDrawer() {
        drawer = findViewById(R.id.drawer_layout);

        NavigationView navigationView = findViewById(R.id.nav_view);

        Menu menu = navigationView.getMenu();


        MenuItem excludedAppsMenu = menu.findItem(R.id.app_using_vpn);
        MenuItem instagram = menu.findItem(R.id.instagram);
        MenuItem telegram = menu.findItem(R.id.telegram);
        MenuItem share = menu.findItem(R.id.share);
        MenuItem dnsSetting = menu.findItem(R.id.dns_setting);
        MenuItem helpMenu = menu.findItem(R.id.help);
        MenuItem serverMenu = menu.findItem(R.id.servers);
        MenuItem faqMenu = menu.findItem(R.id.faq);

        // Each fragment item closes the drawer, raises navigationDepth and calls goTo with
        // backStack false, so earlier screens stay on the stack.
        excludedAppsMenu.setOnMenuItemClickListener(menuItem -> {
            runOnUiThread(() -> {
                drawer.closeDrawers();
                navigationDepth++;
                goTo(new ExcludedFragment(), false);
            });
            return true;
        });

        // Passes "type" = "1" as the ServersFragment argument.
        serverMenu.setOnMenuItemClickListener(menuItem -> {
            runOnUiThread(() -> {
                drawer.closeDrawers();
                navigationDepth++;
                ServersFragment serversFragment = new ServersFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "1");
                serversFragment.setArguments(bundle);
                goTo(serversFragment, false);
            });
            return true;
        });


        // Link items read their URL from AppConfig app strings and open it with openLink.
        instagram.setOnMenuItemClickListener(menuItem -> {
            runOnUiThread(() -> {
                drawer.closeDrawers();
                AppConfig config = new AppConfig(getApplicationContext());
                String instagramUrl = config.getAppString("instagram");
                openLink(instagramUrl);
            });
            return true;
        });

        telegram.setOnMenuItemClickListener(menuItem -> {
            runOnUiThread(() -> {
                drawer.closeDrawers();
                AppConfig config = new AppConfig(getApplicationContext());
                String youtubeUrl = config.getAppString("youtube");
                openLink(youtubeUrl);
            });

            return true;
        });

        share.setOnMenuItemClickListener(menuItem -> {
            runOnUiThread(() -> {
                drawer.closeDrawers();
                shareApplication();
            });

            return true;
        });

        dnsSetting.setOnMenuItemClickListener(menuItem -> {
            runOnUiThread(() -> {
                drawer.closeDrawers();
                navigationDepth++;
                goTo(new DnsFragment(), false);
            });

            return true;
        });

        faqMenu.setOnMenuItemClickListener(menuItem -> {
            runOnUiThread(() -> {
                drawer.closeDrawers();
                navigationDepth++;
                goTo(new Faq(), false);
            });

            return true;
        });

        helpMenu.setOnMenuItemClickListener(menuItem -> {
            runOnUiThread(() -> {
                AppConfig config = new AppConfig(getApplicationContext());
                String termsLink = config.getAppString("term_of_services_link");
                openLink(termsLink);
            });
            return true;
        });


        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_servers)
                .setDrawerLayout(drawer)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // Items with their own click listener above return true, which consumes the click.
        NavigationUI.setupWithNavController(navigationView, navController);
    }

    public void openDrawer() {
        drawer.openDrawer(GravityCompat.START);
    }

    /**
     * A null url makes Uri.parse throw. A URL that no app can handle throws
     * ActivityNotFoundException, which is not caught here.
     */
    public void openLink(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // With the drawer in the configuration, up on nav_home or nav_servers opens the drawer
        // instead of navigating back.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * At depth 0 the task goes to the background instead of finishing, so the activity stays
     * alive.
     */
    @Override
    public void onBackPressed() {
        if (navigationDepth != 0) {
            navigationDepth--;
            getSupportFragmentManager().popBackStack();
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * The "google_play" value is appended as the id parameter of the store details address in the
     * shared text, and the user picks the app from a chooser.
     */
    private void shareApplication() {
        AppConfig config = new AppConfig(getApplicationContext());
        String appUrl = config.getAppString("google_play");
        try {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String message = "Let me recommend you this application\n" + "https://play.google.com/store/apps/details?id="+ appUrl;
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(emailIntent, "Choose .."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * backStack true first pops the whole stack, because a null name with INCLUSIVE clears every
     * entry. Each transaction replaces the nav_host_fragment container and is pushed under this
     * activity's class name.
     */
    public void goTo(Fragment fragment, boolean backStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (backStack) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The same slide animations are used for entering, exiting and both pop directions.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out);
        fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
        fragmentTransaction.addToBackStack(this.getClass().getName());
        fragmentTransaction.commit();
    }

    /**
     * Destroys the ad objects, removes the task and ends the process. Static state such as
     * navigationDepth starts fresh on the next launch.
     */
    @Override
    protected void onDestroy() {
        try {
            drawer = null;
            AdMobInit adMobInit = new AdMobInit(getApplicationContext());
            adMobInit.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finishAndRemoveTask();
        System.exit(0);
        super.onDestroy();
    }

}
