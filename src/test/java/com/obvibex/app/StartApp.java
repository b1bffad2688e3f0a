/*
 * Drives the app through its screens in a loop. open pushes an ActivityController onto a stack for
 * each started activity, and top drops the finished or destroyed ones. settle advances the main
 * looper in 500 ms slices while doing Android's part, and show prints and pictures the top screen
 * only when its texts change. The run alternates settle with at most one step from app.steps per
 * round. It ends after 120 rounds, when no screen is left, or after three rounds in a row with no
 * new picture and no step left.
 */
package com.obvibex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdsStandIn;
import com.google.android.material.navigation.NavigationView;
import com.obvibex.backend.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app as a phone would, in Robolectric, with the local backend running: the manifest's Application,
 * then its launcher activity (or -Dapp.entry=<activity class>). It follows each activity that the app starts,
 * prints each screen's class and visible texts and saves a picture of it under target/screens/.
 * -Dapp.steps=<step>,<step>,... acts as the user once the screen has settled: click:<view id>, menu:<drawer item id>,
 * dialog:<button text>, back, start:<activity class> (as adb's am start would). It prints each ad that the AdMob
 * stand-in shows; -Dads.failLoads=true makes every ad load fail. Not a test: the default test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Controllers of the screens opened so far, newest on top; top() pops those whose activity has
     * finished or been destroyed.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Count of saved pictures and the numeric prefix of each file name; start() compares it before
     * and after settle to tell whether the screen changed.
     */
    private int pictures = 0;
    /**
     * Index of the next backend request to print, so each request is printed once across settle
     * calls.
     */
    private int requestsPrinted = 0;
    /**
     * The last printed description; it starts empty, so the first screen is always printed.
     */
    private String shown = "";
    /**
     * Index of the next entry in AdsStandIn.shown to print, kept like requestsPrinted.
     */
    private int adsPrinted = 0;

    @Test
    public void start() throws Exception {
        // Starts the backend, points the app's addresses at it and starts the process before any
        // activity is built.
        LocalBackend backend = AppHost.backend();
        System.out.println("local backend: " + backend.configAddress());
        // Boolean.getBoolean is false when the property is absent, so ads load normally by
        // default.
        AdsStandIn.failLoads = Boolean.getBoolean("ads.failLoads");
        String entry = System.getProperty("app.entry", "");
        // With no app.entry, the manifest's launcher intent is used; an entry names the activity
        // class within the app's own package.
        Intent intent = entry.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), entry);
        Deque<String> steps = new ArrayDeque<>();
        // Steps are comma-separated and blank pieces are skipped, e.g. "click:connect,,back" gives
        // two steps and an empty property gives none.
        for (String step : System.getProperty("app.steps", "").split(",")) {
            if (!step.isBlank()) {
                steps.add(step.trim());
            }
        }
        open(intent);
        show();
        int quiet = 0;
        for (int round = 0; round < 120 && quiet < 3 && top() != null; round++) {
            int before = pictures;
            settle(backend);
            // A new picture means the screen is still changing, so the quiet count restarts and no
            // step is taken; steps run only on a screen that settled.
            if (pictures != before) {
                quiet = 0;
            } else if (!steps.isEmpty()) {
                // A step the screen does not offer yet stays at the head for the next round, and
                // quiet still resets, so the loop keeps waiting on it up to the round limit.
                if (act(top(), steps.peek())) {
                    steps.poll();
                }
                quiet = 0;
            } else {
                quiet++;
            }
        }
        if (top() == null) {
            System.out.println("== the app has no screen left");
        }
        // Ends the run as a process end would: the VPN core stops first, then the backend.
        AppHost.stopApp();
        backend.stop();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        // setup() takes the activity through create, start, resume and visible before it is pushed
        // on top.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("-> starting " + type.getName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Prints the top screen and saves its picture when it has changed. */
    private void show() throws Exception {
        Activity top = top();
        if (top == null) {
            return;
        }
        String screen = describe(top);
        if (!screen.equals(shown)) {
            shown = screen;
            System.out.println(screen + "   picture: " + picture(top));
        }
    }

    private Activity top() {
        // the controller follows an activity that recreates itself
        while (!stack.isEmpty() && (stack.peek().get().isFinishing() || stack.peek().get().isDestroyed())) {
            stack.pop();
        }
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Lets time and the network run, and does Android's part: starting activities and services, granting the VPN. */
    private void settle(LocalBackend backend) throws Exception {
        // Ten 500 ms slices, so each settle moves the looper's clock by five seconds.
        for (int i = 0; i < 10; i++) {
            AppHost.advance(Duration.ofMillis(500));
            // The short real sleep lets background threads, such as network calls, post back to
            // the looper.
            Thread.sleep(30);
            // Requested services are created and started before reportVpn reads whether the core
            // runs.
            AppHost.runStartedServices();
            AppHost.reportVpn();
            Activity top = top();
            ShadowActivity.IntentForResult forResult = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
            // A for-result start with no component and a real request code is taken as the VPN
            // permission request and granted at once.
            if (forResult != null && forResult.intent.getComponent() == null && forResult.requestCode != -1) {
                System.out.println("-> " + top.getClass().getSimpleName() + " asks for the VPN permission: granted");
                AppHost.grantVpnPermission(top, forResult);
            }
            Intent next;
            // Each recorded start with a component is opened on top; an implicit intent for
            // another app is only printed, and one with neither component nor action is dropped.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    open(next);
                } else if (next.getAction() != null) {
                    System.out.println("-> intent for another app: " + next);
                }
            }
            List<String> requests = backend.requests();
            for (; requestsPrinted < requests.size(); requestsPrinted++) {
                System.out.println("   backend got: " + requests.get(requestsPrinted));
            }
            for (; adsPrinted < AdsStandIn.shown.size(); adsPrinted++) {
                System.out.println("   ad shown: " + AdsStandIn.shown.get(adsPrinted));
            }
            // Runs in every slice, so each change seen at a slice's end is printed and pictured
            // and counts for start()'s quiet check.
            show();
        }
    }

    /** Does the step, or returns false while the screen does not offer it yet (its view hidden or disabled). */
    private boolean act(Activity top, String step) throws ClassNotFoundException {
        // Splits at the first colon only, so the argument may hold colons; "back" has no argument
        // and parts[1] is not read.
        String[] parts = step.split(":", 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        switch (parts[0]) {
            case "click":
                int id = top.getResources().getIdentifier(parts[1], "id", top.getPackageName());
                // A view with the id inside a showing dialog wins over the same id in the
                // activity.
                View view = dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog.findViewById(id) : top.findViewById(id);
                // A missing, hidden or disabled view means the screen is not ready yet, and the
                // step is retried next round.
                if (view == null || !view.isShown() || !view.isEnabled()) {
                    return false;
                }
                System.out.println("-> step " + step);
                view.performClick();
                break;
            case "menu":
                System.out.println("-> step " + step);
                NavigationView navigation = findNavigation(top.getWindow().getDecorView());
                // Acts on the first NavigationView found depth-first under the decor view, without
                // opening the drawer.
                navigation.getMenu().performIdentifierAction(top.getResources().getIdentifier(parts[1], "id", top.getPackageName()), 0);
                break;
            case "dialog":
                // Clicks the first shown, enabled text view whose text matches ignoring case, e.g.
                // "ok" clicks an OK button.
                if (dialog == null || !dialog.isShowing() || !clickText(dialog.getWindow().getDecorView(), parts[1])) {
                    return false;
                }
                System.out.println("-> step " + step);
                break;
            case "start":
                System.out.println("-> step " + step);
                // As with am start, the named class opens on top of the current screen.
                open(new Intent().setClassName(top, parts[1]));
                break;
            case "back":
                System.out.println("-> step " + step);
                top.onBackPressed();
                break;
            default:
                // An unknown step name stops the run with the step in the message.
                throw new IllegalArgumentException(step);
        }
        return true;
    }

    /**
     * Depth-first search in child order; null when the tree holds no NavigationView.
     */
    private static NavigationView findNavigation(View view) {
        if (view instanceof NavigationView) {
            return (NavigationView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NavigationView found = findNavigation(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && view.isShown() && view.isEnabled() && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            // Returns performClick's result, so a match with no click listener lets the search go
            // on with its siblings.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lists the activity's texts, then those of each dialog still showing under a [dialog] line;
     * show() compares this string.
     */
    private static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== screen " + activity.getClass().getName() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append("   [dialog]\n");
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        return out.toString();
    }

    /** Appends the shown texts below the view, a line each (also for tests that read a screen). */
    public static void texts(View view, StringBuilder out) {
        // isShown checks the view and its ancestors, so hidden subtrees are skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks become spaces, so each text stays on one output line.
            out.append("   ").append(((TextView) view).getText().toString().replace("\n", " ")).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private String picture(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A view not yet laid out has zero size; the bitmap is kept at least 1 by 1, since
        // createBitmap rejects zero.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The prefix is the incremented count padded to two digits, e.g. the third picture, of
        // SplashScreen, is 03-SplashScreen.png.
        File file = new File(dir, String.format("%02d-%s.png", ++pictures, activity.getClass().getSimpleName()));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file.getPath();
    }
}
