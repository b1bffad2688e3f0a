/*
 * Drives the VPN home screen, where a tap opens the server list, starts a connection or asks to
 * disconnect, while broadcasts and timers keep the screen in step with the V2Ray service. A
 * connect attempt reads the current server index from app_pref and looks up that server's address
 * and type in RemoteConfig. It then imports the config and starts the service on a worker thread,
 * which runs its own Looper for delayed checks. A TimeoutTask moves to the next server and retries
 * if the service is not running in time. The connected and connecting flags, elapsedSeconds, timer
 * and pendingTimeout are shared by UI callbacks, timer threads and worker threads, and
 * onCreateView must run first because it sets sharedPreferences, remoteConfig, the views and the
 * receiver.
 */
package com.ralledor.free.ui.vpn.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.obvibex.app.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.ralledor.free.ads.AdDisplayer;
import com.ralledor.free.ads.InterstitialAds;
import com.ralledor.free.ui.vpn.UserInfo;
import com.ralledor.free.ui.vpn.servers.ServersFragment;
import com.ralledor.free.util.AdBannerLoader;
import com.ralledor.free.util.AppOpenManager;
import com.ralledor.free.util.RemoteConfig;
import com.ralledor.free.util.ReviewDialog;
import com.ralledor.free.util.ServerNameResolver;
import com.ralledor.free.util.StoreLauncher;
import com.ralledor.free.util.Timeouts;
import com.obvibex.app.dto.EConfigType;
import com.obvibex.app.dto.ServerConfig;
import com.obvibex.app.dto.V2rayConfig;
import com.obvibex.app.service.V2RayServiceManager;
import com.obvibex.app.service.V2RayVpnService;
import com.obvibex.app.util.AngConfigManager;
import com.obvibex.app.util.MmkvManager;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.random.Random;

/**
 * Fragment hosted by a UserInfo activity; several paths cast getActivity() to UserInfo to navigate
 * or to open its drawer.
 */
public class HomeFragment extends Fragment
{

	/**
	 * Inflated layout; every findViewById in this class goes through it, so it must be set before
	 * updateCountryView, resetUi or a state change runs.
	 */
	private View rootView = null;

	TextView uploadSpeedView = null;
	TextView downloadSpeedView = null;

	TextView timerText = null;
	/**
	 * True once a connection is shown as up; the connect button then leads to the disconnect
	 * dialog instead of the server list.
	 */
	private boolean connected = false;
	private ImageView connectButton = null;
	RemoteConfig remoteConfig = null;
	/**
	 * Seconds shown by the session clock; timer threads increment it and startTimer may reset it,
	 * e.g. 3725 formats as 01 : 02 : 05 (3725/3600 = 1, 125/60 = 2, 3725%60 = 5).
	 */
	int elapsedSeconds = 0;
	private CircularProgressBar progressBar = null;
	/**
	 * Makes the ad logic in onResume run only on the first resume of this fragment instance.
	 */
	private boolean started = false;
	/**
	 * Current session timer; startTimer cancels the old one before creating another, and
	 * DISCONNECTED and onDestroy cancel it.
	 */
	private Timer timer = null;
	/**
	 * True from the start of a connect attempt until a state change or resetUi clears it; a tap
	 * while it is set stops the attempt.
	 */
	private boolean connecting = false;
	/**
	 * The app_pref file holding current_server and disconnect_arg; assigned in onCreateView, so
	 * every reader depends on that running first.
	 */
	SharedPreferences sharedPreferences;
	/**
	 * Follows onResume and onPause; the delayed connect check disconnects when the screen is no
	 * longer resumed. It stays null until onCreateView sets it.
	 */
	private Boolean resumed = null;
	/**
	 * Holds the latest Timeouts.TimeoutTask from a connect attempt; the CONNECTED, DISCONNECTED,
	 * restore and new-attempt paths clear its runnable field, which is the task that switches to
	 * the next server.
	 */
	private Object pendingTimeout;
	/**
	 * Set true in onCreateView when the VPN is already up and false when the disconnect dialog
	 * closes; showDisconnectDialog preloads an interstitial only while it is false.
	 */
	private Boolean dialogShowing = Boolean.FALSE;

	/**
	 * Vibrates for 100 ms only while a connection is shown as up, then tries the interstitial for
	 * the "connect" placement and falls back to showFallbackAd when showInterstitial returns
	 * false. The server-failure paths call it after switching servers.
	 */
	private void connectWithFeedback()
	{
		if (connected)
		{
			Vibrator vibratorService = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

			// VibrationEffect exists from API 26; older devices use the plain millisecond
			// overload.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				vibratorService.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
			} else
			{
				vibratorService.vibrate(100);
			}
		}
		if (!new InterstitialAds(remoteConfig).showInterstitial(getActivity(), "connect"))
		{
			InterstitialAds.showFallbackAd(getActivity());
		}
	}

	private boolean isVpnActive()
	{
		return isVpnServiceRunning();
	}

	/**
	 * Returns true when VPN consent is already granted, so the caller can connect at once. When
	 * VpnService.prepare returns an intent, the system consent screen is launched with request
	 * code 1 and false is returned, and the connect flow resumes in onActivityResult. Any
	 * exception is logged and treated as granted.
	 */
	private boolean requestVpnPermission()
	{
		try
		{

			Intent intent = VpnService.prepare(getContext());
			if (intent != null)
			{
				startActivityForResult(intent, 1);
				return false;
			} else
			{
				return true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Index into the remote server list, stored under current_server; 0 when unset or when reading
	 * fails.
	 */
	private int getCurrentServer()
	{
		try
		{

			return sharedPreferences.getInt("current_server", 0);
		} catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Stores the index, but stores 0 when that index has no address in RemoteConfig, so advancing
	 * past the last server wraps round: with servers 0 to 3, setCurrentServer(4) stores 0.
	 */
	private void setCurrentServer(int currentServer)
	{
		try
		{

			if (RemoteConfig.getServerValue(currentServer, "address") == null)
			{
				currentServer = 0;
			}
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("current_server", currentServer);
			editor.apply();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Maps an English country name to a lower-case ISO 3166 code by comparing it, ignoring case,
	 * with each locale's English display name, so "germany" gives "de". Null or an unmatched name
	 * gives the empty string.
	 */
	private static String getCountryCode(String name)
	{
		if (name == null) return "";
		for (String countryCode : Locale.getISOCountries())
		{
			Locale locale = new Locale("en", countryCode);
			if (name.equalsIgnoreCase(locale.getDisplayCountry(Locale.ENGLISH)))
			{
				return countryCode.toLowerCase();
			}
		}
		return "";
	}


	/**
	 * Shows an interstitial through AdDisplayer only when the exit_connect_time ad value exists;
	 * the argument is not read.
	 */
	private void showConnectAd(InterstitialAds interstitialAds)
	{
		Activity activity = getActivity();

		if (RemoteConfig.getAdValue("exit_connect_time") == null)
			return;
		AdDisplayer adDisplayer = new AdDisplayer(activity.getApplicationContext());

		adDisplayer.showInterstitial(activity.getApplicationContext());
	}

	/**
	 * Same steps as showConnectAd; the v2ray connect path calls this one.
	 */
	private void showExitAd(InterstitialAds interstitialAds)
	{
		Activity activity = getActivity();

		if (RemoteConfig.getAdValue("exit_connect_time") == null)
			return;
		AdDisplayer adDisplayer = new AdDisplayer(activity.getApplicationContext());

		adDisplayer.showInterstitial(activity.getApplicationContext());
	}

	/**
	 * Reports whether any current network uses the VPN transport and lacks NET_CAPABILITY_NOT_VPN.
	 * The delayed connect check uses it to confirm the tunnel is really up, separately from the
	 * service list.
	 */
	private static boolean hasVpnNetwork(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		Network[] networks = connectivityManager.getAllNetworks();
		if (networks == null)
			return false;
		for (Network network : networks)
		{
			NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
			if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
			{ // vpn service is running and this is a tun interface
				if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN))
				{ // NET_CAPABILITY_NOT_VPN
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Shows the server name saved under servername in kotlin-pref (default germany) in upper case,
	 * next to a circular flag loaded by Glide, and makes the timer box visible. Errors such as a
	 * missing view are only logged.
	 */
	private void updateCountryView()
	{
		try
		{

			SharedPreferences pref = getActivity().getSharedPreferences("kotlin-pref", Context.MODE_PRIVATE);

			String name = pref.getString("servername", "germany");
			ImageView countryImage = this.rootView.findViewById(R.id.image_country);
			String url = RemoteConfig.getSetting("flags");
			String code = getCountryCode(name);

			// The flag URL is the flags setting followed by the country code and .png, so the name
			// Germany ends in de.png; an unmatched name leaves only .png after the setting.
			Glide.with(getActivity().getApplicationContext()).load(url + code + ".png").circleCrop().into(countryImage);

			countryImage.setClipToOutline(true);
			TextView textCountry = this.rootView.findViewById(R.id.text_country);
			textCountry.setText(name.toUpperCase());
			LinearLayout timerLayout = this.rootView.findViewById(R.id.timer_box);
			timerLayout.setVisibility(View.VISIBLE);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Pushes a ServersFragment with type "1" through the host activity's goTo and counts the step
	 * in UserInfo.navigationDepth.
	 */
	private void openServers()
	{
		UserInfo.navigationDepth++;
		Bundle args = new Bundle();
		args.putString("type", "1");
		ServersFragment serversFragment = new ServersFragment();
		serversFragment.setArguments(args);
		((UserInfo) getActivity()).goTo(serversFragment, true);
	}


	/**
	 * Builds the screen and wires every listener. When the service is already running, the
	 * connected UI and clock are restored. Otherwise the timer box is hidden, ads load and a
	 * delayed review, version and banner check runs. MmkvManager.removeAllServer is called at the
	 * end on every creation.
	 */
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState)
	{

		this.remoteConfig = new RemoteConfig();

		// Registered before any connect can start, so state, disconnect and byte-count broadcasts
		// reach this fragment; onDestroy unregisters this same receiver object.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.connectionReceiver, new IntentFilter("connectionState"));
		this.rootView = inflater.inflate(R.layout.fragment_home, container, false);

		sharedPreferences =
				getActivity().getApplicationContext().getSharedPreferences(
						"app_pref", Context.MODE_PRIVATE);

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		InterstitialAds adLoader = new InterstitialAds(remoteConfig);
		adLoader.loadNativeAd(getActivity(), this.rootView);
		this.progressBar = this.rootView.findViewById(R.id.circularProgressBar);
		this.timerText = this.rootView.findViewById(R.id.textView);
		this.connectButton = this.rootView.findViewById(R.id.connect);
		this.uploadSpeedView = this.rootView.findViewById(R.id.upload_speed);

		// Both speed views start at transfer_bytes formatted with 0, until broadcasts or the timer
		// overwrite them.
		Resources uploadRes = requireContext().getResources();
		Object[] uploadArgs = new Object[1];
		uploadArgs[0] = 0;
		String uploadString = uploadRes.getString(R.string.transfer_bytes, uploadArgs);
		this.uploadSpeedView.setText(uploadString);
		this.downloadSpeedView = this.rootView.findViewById(R.id.download_speed);

		Resources downloadRes = requireContext().getResources();
		Object[] downloadArgs = new Object[1];
		downloadArgs[0] = 0;

		String downloadString = downloadRes.getString(R.string.transfer_bytes, downloadArgs);
		this.downloadSpeedView.setText(downloadString);

		// Restores the connected look when the service is already running, e.g. when the view is
		// created again during a session.
		if (isVpnActive())
		{

			dialogShowing = true;

			InterstitialAds interstitialAds = new InterstitialAds(this.remoteConfig);

			interstitialAds.preloadAd(getActivity());

			// Checked again; the else branch below runs only if the service stopped between the
			// two checks.
			boolean active = this.isVpnServiceRunning();
			try
			{
				if (active)
				{

					// Ticks every second after a 1 s delay on the Timer thread. It formats before
					// incrementing, so the first tick shows 00 : 00 : 00, and it posts the text to
					// the UI thread. It returns early once the fragment is detached.
					this.timer = new Timer();
					this.timer.schedule(new TimerTask()
					{
						@Override
						public void run()
						{

							int hours = elapsedSeconds / 3600;

							int minutes = (elapsedSeconds % 3600) / 60;

							final int seconds = elapsedSeconds % 60;
							elapsedSeconds++;

							if (getActivity() == null) return;

							final String timeString =
									String.format("%02d : %02d : %02d", hours, minutes, seconds);
							getActivity().runOnUiThread(() ->
							{
								timerText.setText(timeString);
							});
						}

					}, 1000, 1000);
					try
					{

						// The connection is already up, so any pending connect timeout task has
						// its runnable cleared.
						if (!(pendingTimeout == null) && !(pendingTimeout == null) && (pendingTimeout instanceof Timeouts.TimeoutTask))
							((Timeouts.TimeoutTask) pendingTimeout).runnable = null;
					} catch (Exception e)
					{
						e.printStackTrace();
					}

					this.connecting = false;
					this.connected = true;

					this.updateCountryView();

					// A full ring animated over 2 s, the check icon and the disconnect prompt form
					// the connected look, the same one the CONNECTED case sets.
					getActivity().runOnUiThread(() ->
					{
						this.progressBar.setIndeterminateMode(false);
						this.progressBar.setProgressBarColorStart(Color.parseColor("#faffc8"));
						this.progressBar.setProgressBarColorEnd(Color.parseColor("#faffc8"));
						this.progressBar.setProgressWithAnimation(100F, 2000L);
						this.updateCountryView();

						Drawable d = requireContext().getResources().getDrawable(R.drawable.ic_checked);

						this.connectButton.setBackground(d);
						TextView textView = this.rootView.findViewById(R.id.connect_state);

						String disconnectAsk = requireContext().getResources().getString(R.string.disconnect_ask);

						textView.setText(disconnectAsk);
						textView.setTextColor(Color.WHITE);
					});
				} else
				{
					// The clock text is emptied and shown; the flags below are still set to
					// connected.
					this.timerText.setText("");
					this.timerText.setVisibility(View.VISIBLE);
					try
					{

						if (!(pendingTimeout == null) && !(pendingTimeout == null) && (pendingTimeout instanceof Timeouts.TimeoutTask))
							((Timeouts.TimeoutTask) pendingTimeout).runnable = null;
					} catch (Exception e)
					{
						e.printStackTrace();
					}

					this.connecting = false;
					this.connected = true;

					this.updateCountryView();

					try
					{

						String[] parts = "".split(":");
						int hours = Integer.parseInt(parts[0]);
						int minutes = Integer.parseInt(parts[1]);
						int seconds = Integer.parseInt(parts[2]);
						int time = 3600 * hours + 60 * minutes + seconds;
						this.elapsedSeconds += time;
						this.startTimer(time);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					getActivity().runOnUiThread(() ->
					{
						this.progressBar.setIndeterminateMode(false);
						this.progressBar.setProgressBarColorStart(Color.parseColor("#faffc8"));
						this.progressBar.setProgressBarColorEnd(Color.parseColor("#faffc8"));
						this.progressBar.setProgressWithAnimation(100F, 2000L);
						this.updateCountryView();

						Drawable d = requireContext().getResources().getDrawable(R.drawable.ic_checked);

						this.connectButton.setBackground(d);

						TextView textView = this.rootView.findViewById(R.id.connect_state);

						String disconnectAsk = requireContext().getResources().getString(R.string.disconnect_ask);

						textView.setText(disconnectAsk);
						textView.setTextColor(Color.WHITE);
					});
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else
		{
			// With no VPN running, the timer box stays hidden until updateCountryView shows it,
			// and a banner loads.
			LinearLayout timerLayout = this.rootView.findViewById(R.id.timer_box);
			timerLayout.setVisibility(View.INVISIBLE);
			final AdBannerLoader bannerLoader = new AdBannerLoader();
			bannerLoader.loadBanner(getContext(), this.remoteConfig);
		}
		// Before a connection is up, a tap opens the server list instead of connecting; only when
		// connected does it call toggleConnection, which then shows the disconnect dialog.
		this.connectButton.setOnClickListener(view ->
		{
			if (!this.connected)
			{
				this.openServers();
				return;
			}
			this.toggleConnection();
		});


		LinearLayout connectCountry = this.rootView.findViewById(R.id.connect_country);
		connectCountry.setOnClickListener(view -> this.openServers());

		try
		{
			LinearLayout linear = this.rootView.findViewById(R.id.linearLayout);

			// Scale the button while pressed, act on release
			linear.setOnTouchListener((view, motionEvent) ->
			{
				// scaleXBy adds 0.2 to the current scale, so 1.0 grows to 1.2; cancel stops any
				// running animation first.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					view.animate().cancel();
					view.animate().scaleXBy(0.2F).setDuration(100L).start();
					view.animate().scaleYBy(0.2F).setDuration(100L).start();
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
				{
					view.animate().cancel();
					view.animate().scaleX(1.0F).setDuration(100L).start();
					// The action runs as the end action of the scale-back animation, about 100 ms
					// after release, and mirrors the connect button's click logic.
					view.animate().scaleY(1.0F).setDuration(100L).withEndAction(() ->
					{
						if (!connected)
						{
							openServers();
							return;
						}
						toggleConnection();

					}).start();
				} else
				{
					// Other actions are not consumed, so they reach other handlers.
					return false;
				}
				return true;
			});


			ImageButton menuButton = rootView.findViewById(R.id.menuBtn);
			ImageButton serversButton = rootView.findViewById(R.id.serversBtn);
			ImageButton shareBtn = rootView.findViewById(R.id.typeBtn);

			menuButton.setOnClickListener(view ->
			{
				// Casts the host to UserInfo and opens its drawer from the start edge.
				UserInfo userInfo = (UserInfo) getActivity();
				userInfo.drawer.openDrawer(android.view.Gravity.START);
			});
			serversButton.setOnClickListener(view -> openServers());
			shareBtn.setOnClickListener(view ->
			{
				// The google_play setting becomes the id parameter of the Play Store link in the
				// shared text.
				String code = RemoteConfig.getSetting("google_play");

				try
				{
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra
							(
									Intent.EXTRA_SUBJECT, getString(R.string.app_name)
							);
					String shareMessage = ""
							+ "Let me recommend you this application"
							+ "\n" + "https://play.google.com/store/apps/details?id" + "=" + code
					;
					shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
					Intent chooser = Intent.createChooser(shareIntent, "Choose ..");
					startActivity(chooser);

				} catch (Exception e)
				{
					e.printStackTrace();
				}
			});


		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Runs only when no VPN service is up: it loads a native ad and schedules the launch
		// checks 2000 ms later.
		if (!this.isVpnActive())
		{

			final AdBannerLoader bannerLoader = new AdBannerLoader();

			bannerLoader.loadNative(getActivity(), this.remoteConfig);

			new Timeouts.TimeoutTask(() ->
			{
				// The fragment may be detached by the time this runs, and then nothing happens.
				if (getContext() == null) return;
				try
				{
					if (getContext() == null) return;

					int activeVersion = RemoteConfig.getNumber("version");
					String reviewMode = RemoteConfig.getSetting("review");
					int reviewLunchCount = RemoteConfig.getNumber("review_lunch_count");
					SharedPreferences timerPref = getContext().getSharedPreferences("timers", Context.MODE_PRIVATE);
					// Counts launches in the timers file; because of the return below, the new
					// count is saved only when a review mode is configured.
					int lunchCount = timerPref.getInt("lunch_count", 0);
					lunchCount += 1;
					if (reviewMode == null) return;
					SharedPreferences.Editor editor = timerPref.edit();
					editor.putInt("lunch_count", lunchCount);
					editor.apply();
					// The in-app review dialog appears on the launch whose count equals
					// review_lunch_count, e.g. the 5th counted launch when that setting is 5.
					if (reviewMode.equalsIgnoreCase("in-app") && (!(reviewLunchCount == -1) || !(lunchCount == -1)) && lunchCount == reviewLunchCount)
					{
						new ReviewDialog(getActivity()).show();
					}
					// When the remote version value is at least 201, a dialog with the texts
					// text-13 to text-15 is shown, and its button opens the google_play id through
					// StoreLauncher; the return skips the snack banner on that launch.
					if (201 <= activeVersion)
					{

						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(),
								R.style.AlertDialogCustom);


						AlertDialog alert = alertDialog.create();

						String title = RemoteConfig.getText("text-13");
						String message = RemoteConfig.getText("text-14");

						alert.setTitle(title);
						alert.setMessage(message);
						String buttonText = RemoteConfig.getText("text-15");
						alert.setButton(DialogInterface.BUTTON_NEUTRAL, buttonText, (dialogInterface, i) ->
						{
							dialogInterface.dismiss();
							String code = RemoteConfig.getSetting("google_play");
							StoreLauncher launcher = new StoreLauncher();

							launcher.open(code, getActivity());

						});
						alert.show();
						return;
					}

					// The snack banner is driven by the custom_banner/snack settings: status,
					// expire, text and link.
					if (RemoteConfig.getFlag("custom_banner", "snack", "status"))
					{
						FrameLayout layout = this.rootView.findViewById(R.id.topbanner);
						int expire = RemoteConfig.getNestedInt("custom_banner", "snack", "expire");
						SharedPreferences preferences = getContext().getSharedPreferences("timers", Context.MODE_PRIVATE);

						long time = preferences.getLong("snack", 0);
						// The snack shows when it was never shown, when expire is 0, or when at
						// least expire seconds have passed since the saved time; with expire 86400
						// and a last show at t, the next one is allowed from t+86400.
						if (time == 0 || (System.currentTimeMillis() / 1000) - time >= expire || expire == 0)
						{


							String bannerText = RemoteConfig.getNestedString("custom_banner", "snack", "text");
							final Snackbar snackbar = Snackbar.make(layout, bannerText, Snackbar.LENGTH_LONG);
							snackbar.setAction("Dismiss", view -> snackbar.dismiss());
							// A fixed 6000 ms duration replaces LENGTH_LONG.
							snackbar.setDuration(6000);
							snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_FADE);
							snackbar.isShown();
							snackbar.isShownOrQueued();
							snackbar.getView().setBackgroundColor(Color.parseColor("#000000"));
							// Tapping the bar opens the configured link through StoreLauncher and
							// dismisses the bar.
							snackbar.getView().setOnClickListener(view ->
							{
								String permalink = RemoteConfig.getNestedString("custom_banner", "snack", "link");
								StoreLauncher launcher = new StoreLauncher();
								launcher.open(permalink, getActivity());
								snackbar.dismiss();
							});
							// This later call replaces the fade mode set above, so the snackbar
							// slides.
							snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);

							// Saves the show time in seconds, to match the currentTimeMillis/1000
							// comparison above.
							long currentDate = System.currentTimeMillis() / 1000;
							SharedPreferences.Editor snackEditor = preferences.edit();
							snackEditor.putLong("snack", currentDate);
							snackEditor.apply();
							snackbar.show();
						}
					}


				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}, 2000);

		}
		// Called on every view creation, even with a VPN up; toggleConnection calls it again
		// before each attempt.
		MmkvManager.INSTANCE.removeAllServer();
		// Marks the screen resumed, so a connect check scheduled before the first onResume does
		// not disconnect.
		resumed = true;

		return this.rootView;
	}

	/**
	 * Handles connectionState local broadcasts by their type extra. The first two checks use
	 * default 0 and the later ones default 1, so an intent without type falls through to the last
	 * branch and copies byteIn and byteOut into the speed views. Errors, such as a missing state,
	 * are only logged.
	 */
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				if (intent.getIntExtra("type", 0) == -200)
				{
					// Type -200 rebuilds remoteConfig.
					remoteConfig = new RemoteConfig();

				} else if (intent.getIntExtra("type", 0) == -150)
				{
					// Type -150 disconnects only when the broadcast carries the disconnect_arg
					// stored at the last connect, so a broadcast from an older session, with a
					// different random value, is ignored.
					int argInt = sharedPreferences.getInt("disconnect_arg", 0);
					if (argInt == intent.getIntExtra("disconnect_arg", 0))
					{

						disconnectVpn();


					}
				} else if (intent.getIntExtra("type", 1) == 0)
				{
					// The clock restarts at 0 before the state is handed on; a null state throws
					// here and is only logged.
					if ((intent.getStringExtra("state").equalsIgnoreCase("connected")))
					{
						startTimer(0);
					}
					onConnectionStateChanged(intent.getStringExtra("state"));


				} else if (intent.getIntExtra("type", 1) == 10)
				{


					// Type 10 starts a connection when no service runs, and otherwise asks to
					// disconnect.
					if (!isVpnServiceRunning())
					{
						toggleConnection();
					} else
					{

						showDisconnectDialog();
					}
				} else if (intent.getIntExtra("type", 1) != 6)
				{
					downloadSpeedView.setText(intent.getStringExtra("byteIn"));
					uploadSpeedView.setText(intent.getStringExtra("byteOut"));
				}


			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Cancels the timer and drops remoteConfig only when a timer exists, then unregisters the
	 * receiver registered in onCreateView.
	 */
	@Override
	public void onDestroy()
	{
		if (this.timer != null)
		{
			this.timer.cancel();
			this.remoteConfig = null;
		}
		Log.d("shenzo", "DESTROY");

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.connectionReceiver);
		super.onDestroy();
	}

	/**
	 * With resumed cleared, a pending connect check disconnects instead of confirming.
	 */
	@Override
	public void onPause()
	{
		resumed = false;
		super.onPause();

	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * On the first resume only: with no VPN running it loads interstitials, and with the VPN up it
	 * tries the "back" interstitial, then a rewarded ad when the rewardInAd flag is on and that ad
	 * is ready.
	 */
	@Override
	public void onResume()
	{

		resumed = true;

		if (started == false)
		{
			started = true;
			InterstitialAds interstitialAds = new InterstitialAds(this.remoteConfig);
			String appOpen = RemoteConfig.getAdValue("openapp");
			if (appOpen != null)
			{
				switch (appOpen)
				{
					case "admob":
						break;
				}
			}
			boolean active = this.isVpnServiceRunning();
			if (!active)
			{
				new InterstitialAds(remoteConfig).loadAds(getActivity());
			} else
			{
				if (!AppOpenManager.isShowingAd)
				{

					InterstitialAds adLoader = new InterstitialAds(remoteConfig);
					String interval = RemoteConfig.getAdValue("back_to_app");

				}

				if (!new InterstitialAds(remoteConfig).showInterstitial(getActivity(), "back"))
				{

					if (RemoteConfig.getFlag("admob", "rewardInAd", "status"))
					{
						if (InterstitialAds.isAdReady("rewardInAd", getActivity().getApplicationContext()))
						{
							new AdDisplayer(getActivity().getApplicationContext()).showRewarded(getActivity());
						}
					}
				}

			}

		}

		super.onResume();
	}


	/**
	 * Returns true for RESULT_OK. Otherwise it shows a short toast and resets the UI on the UI
	 * thread, which stops the spinner toggleConnection started and clears the flags.
	 */
	private boolean onVpnPermissionResult(int resultCode, FragmentActivity activity)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			return true;
		} else
		{
			final String errorMessage = "Permission Deny !! ";
			activity.runOnUiThread(() ->
			{
				Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
			});
			getActivity().runOnUiThread(() ->
			{
				resetUi();
			});
			return false;
		}
	}

	/**
	 * A tap while connecting stops the V2Ray point and marks the session disconnected. When
	 * disconnected, it checks for a Wi-Fi or mobile network, starts the spinner and asks for VPN
	 * consent; with consent granted, a worker thread picks the server, arms the timeout, imports
	 * the config and starts the service. When connected, it shows the disconnect dialog.
	 */
	void toggleConnection()
	{

		try
		{

			if (this.connecting)
			{


				try
				{

					V2RayServiceManager.INSTANCE.stopV2rayPoint();
					onConnectionStateChanged("DISCONNECTED");
					return;
				} catch (Exception e)
				{
					e.printStackTrace();
					return;
				}
			}
			if (!this.connected)
			{

				// Only active Wi-Fi and mobile networks count; any other type, e.g. Ethernet, or
				// no network at all gets the Internet Error dialog.
				ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				boolean isConnected = false;

				if (connectivityManager != null)
				{
					NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
					isConnected = activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
							|| activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
				}
				if (!isConnected)
				{
					AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom).create();


					// Setting Dialog Title
					alertDialog.setTitle("Internet Error");

					// Setting Dialog Message
					alertDialog.setMessage("Please check your internet connection.");

					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Exit",
							(dialog, which) -> dialog.dismiss());
					// Showing Alert Message
					alertDialog.show();
					return;
				}

				final String errorMessage = "Failed,Going to next server,please wait...!";
				// Set before consent is requested; if the consent screen is needed, the flag stays
				// set until onActivityResult's flow or resetUi clears it.
				this.connecting = true;
				MmkvManager.INSTANCE.removeAllServer();
				// The timeout setting serves here as the ring animation length and, read again
				// below, as the delay of the timeout task.
				int timeout = RemoteConfig.getInt("timeout");
				this.progressBar.setProgressBarColorStart(Color.BLUE);
				this.progressBar.setProgressBarColorEnd(Color.YELLOW);
				this.progressBar.setProgressBarColorDirection(CircularProgressBar.GradientDirection.TOP_TO_BOTTOM);
				this.progressBar.setProgressWithAnimation(0F, Long.valueOf(timeout));
				this.progressBar.setIndeterminateMode(true);

				progressBar.setProgressBarColorStart(Color.BLUE);
				progressBar.setProgressBarColorEnd(Color.YELLOW);
				progressBar.setProgressBarColorDirection(CircularProgressBar.GradientDirection.TOP_TO_BOTTOM);
				progressBar.setProgressWithAnimation(0F, Long.valueOf(timeout));
				progressBar.setIndeterminateMode(true);


				// When consent must be asked, the rest of the flow continues in onActivityResult.
				if (!this.requestVpnPermission())
				{
					return;
				}


				// Server lookup and config import run off the UI thread; UI work is posted back
				// with runOnUiThread.
				Thread thread = new Thread(() ->
				{
					int currentServer = this.getCurrentServer();
					String address = RemoteConfig.getServerValue(currentServer, "address");
					String type = RemoteConfig.getServerValue(currentServer, "no");
					// An index with no address falls back to server 0. If that is also missing, an
					// error dialog offers the server list, and the index is reset to 0 and the UI
					// reset.
					if (address == null)
					{
						address = RemoteConfig.getServerValue(0, "address");
						type = RemoteConfig.getServerValue(0, "no");
						if (address == null)
						{
							getActivity().runOnUiThread(() ->
							{
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
								LayoutInflater inflater = (android.view.LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								@SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.connection_error, null);
								alertDialogBuilder.setView(dialogView);
								alertDialogBuilder.setCancelable(true);
								AlertDialog alertDialog = alertDialogBuilder.create();
								Button errorButton = dialogView.findViewById(R.id.connection_error_button);
								TextView errorText = dialogView.findViewById(R.id.connection_error_content);
								errorText.setText(requireContext().getResources().getString(R.string.server_is_not));
								errorButton.setOnClickListener(view ->
								{
									alertDialog.dismiss();


									openServers();

								});
								alertDialog.show();

								getActivity().runOnUiThread(() ->
								{
									resetUi();
								});


								this.sharedPreferences.edit().putInt("current_server", 0).apply();
								this.connectWithFeedback();
							});
							return;
						} else
						{
							currentServer = 0;
						}
					}


					// Only the v2ray and custom types go on; any other type returns without
					// starting anything.
					if (type.equalsIgnoreCase("v2ray") || type.equalsIgnoreCase("custom"))
					{
						// Posted to the UI thread while the worker goes on to import the config,
						// so creating the timeout and starting the service can overlap.
						getActivity().runOnUiThread(() ->
						{


							try
							{

								// Any earlier task's runnable is cleared first, so only the newest
								// attempt's task remains armed.
								int connectTimeout = RemoteConfig.getInt("timeout");
								if (!(pendingTimeout == null) && !(pendingTimeout == null) && (pendingTimeout instanceof Timeouts.TimeoutTask))
									((Timeouts.TimeoutTask) pendingTimeout).runnable = null;
								// Moves on to the next server if the connection is not up in time
								final Runnable task = () ->
								{
									// When the service is still not running after the timeout, the
									// index advances (wrapping to 0 through setCurrentServer), the
									// flags clear, a toast explains, and toggleConnection retries
									// 2000 ms later with the next server. The three catch blocks
									// repeat the same steps.
									if (!this.isVpnServiceRunning())
									{
										try
										{
											this.setCurrentServer(this.getCurrentServer() + 1);
											getActivity().runOnUiThread(() ->
											{
												this.connectWithFeedback();
											});
											this.connecting = false;
											this.connected = false;
											getActivity().runOnUiThread(() ->
											{
												Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
											});
											new Handler().postDelayed(() ->
											{
												this.toggleConnection();
											}, 2000);
										} catch (NullPointerException e)
										{

											e.printStackTrace();
											this.setCurrentServer(this.getCurrentServer() + 1);
											getActivity().runOnUiThread(() ->
											{
												this.connectWithFeedback();
											});
											this.connecting = false;
											this.connected = false;
											getActivity().runOnUiThread(() ->
											{
												Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
											});
											new Handler().postDelayed(() ->
											{
												this.toggleConnection();
											}, 2000);
										} catch (Exception e)
										{
											e.printStackTrace();
											this.setCurrentServer(this.getCurrentServer() + 1);
											getActivity().runOnUiThread(() ->
											{
												this.connectWithFeedback();
											});
											this.connecting = false;
											this.connected = false;
											getActivity().runOnUiThread(() ->
											{
												Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
											});
											new Handler().postDelayed(() ->
											{
												this.toggleConnection();
											}, 2000);
										}
									}
								};
								pendingTimeout = new Timeouts.TimeoutTask(task, connectTimeout);
							} catch (NullPointerException e)
							{
								e.printStackTrace();
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						});
					} else
					{
						return;
					}
					// Clears all notifications before the new session starts.
					NotificationManagerCompat.from(getContext()).cancelAll();

					SharedPreferences.Editor editor = this.sharedPreferences.edit();

					// A fresh value in 0..999998 identifies this session; a -150 broadcast must
					// carry it back to disconnect.
					editor.putInt("disconnect_arg",
							Random.Default.nextInt(999999)).apply();


					if (type.equalsIgnoreCase("custom"))
					{
						// A custom server's address holds a full V2Ray JSON config. Gson parses it
						// into a CUSTOM ServerConfig with remark 1, which is stored under the
						// empty key.
						ServerConfig serverConfig = ServerConfig.Companion.create(EConfigType.CUSTOM);

						String remarks = "1";
						serverConfig.setRemarks(remarks);

						V2rayConfig v2rayConfig = new Gson().fromJson(address, com.obvibex.app.dto.V2rayConfig.class);
						serverConfig.setFullConfig(v2rayConfig);


						AngConfigManager.INSTANCE.importConfig(address, "", null);
						MmkvManager.INSTANCE.encodeServerConfig("", serverConfig);
						Intent vpn_intent = VpnService.prepare(getActivity().getApplicationContext());


						// Null means consent is granted; otherwise nothing is started here.
						if (vpn_intent == null)
						{


							ServerNameResolver serverNameResolver = new ServerNameResolver();

							// The resolved name is saved to kotlin-pref, where updateCountryView
							// reads it.
							String name = serverNameResolver.getName(currentServer);
							SharedPreferences pref = getActivity().getSharedPreferences("kotlin-pref", Context.MODE_PRIVATE);

							pref.edit().putString("servername", name).apply();
							V2RayServiceManager.INSTANCE.startV2Ray(getContext());


							InterstitialAds interstitialAd = new InterstitialAds(this.remoteConfig);
							this.onConnectionStateChanged("CONNECTING");
							// The worker thread gets its own Looper so the Handlers below can post
							// delayed tasks to it; Looper.loop blocks the thread until quitSafely.
							Looper.prepare();
							// Shows the connect ad on the UI thread 1000 ms after the start.
							new Handler().postDelayed(() ->
							{

								getActivity().runOnUiThread(() ->
										showConnectAd(interstitialAd));
							}, 1000);

							// After connect_delay ms, a paused screen disconnects and resets.
							// Otherwise the session is marked CONNECTED and the clock restarted
							// only when a VPN network is visible, and failure is left to the
							// timeout task.
							new Handler().postDelayed(() ->
							{

								if (!resumed)
								{
									disconnectVpn();

									resetUi();
									return;
								}

								if (hasVpnNetwork(getContext()))
								{


									onConnectionStateChanged("CONNECTED");
									startTimer(0);
								}
							}, RemoteConfig.getNumber("connect_delay"));
							// the thread ends once both posts above have run
							new Handler().postDelayed(() -> Looper.myLooper().quitSafely(), Math.max(1000, RemoteConfig.getNumber("connect_delay")));
							Looper.loop();
						}


					} else if (type.equalsIgnoreCase("v2ray"))
					{
						// A v2ray address goes through importBatchConfig instead of being parsed
						// with Gson.
						AngConfigManager.INSTANCE.importBatchConfig(address, "", true);

						Intent vpn_intent = VpnService.prepare(getActivity().getApplicationContext());
						if (vpn_intent == null)
						{
							InterstitialAds interstitialAd = new InterstitialAds(this.remoteConfig);
							ServerNameResolver serverNameResolver = new ServerNameResolver();

							String name = serverNameResolver.getName(currentServer);
							SharedPreferences pref = getActivity().getSharedPreferences("kotlin-pref", Context.MODE_PRIVATE);

							pref.edit().putString("servername", name).apply();
							V2RayServiceManager.INSTANCE.startV2Ray(getContext());

							// Same delayed sequence as the custom branch, but the ad goes through
							// showExitAd.
							this.onConnectionStateChanged("CONNECTING");
							Looper.prepare();
							new Handler().postDelayed(() ->
							{
								getActivity().runOnUiThread(() ->
										showExitAd(interstitialAd));
							}, 1000);
							new Handler().postDelayed(() ->
							{

								if (!resumed)
								{
									disconnectVpn();

									resetUi();
									return;
								}


								if (hasVpnNetwork(getContext()))
								{
									onConnectionStateChanged("CONNECTED");
									startTimer(0);
								}
							}, RemoteConfig.getNumber("connect_delay"));
							// the thread ends once both posts above have run
							new Handler().postDelayed(() -> Looper.myLooper().quitSafely(), Math.max(1000, RemoteConfig.getNumber("connect_delay")));
							Looper.loop();
						}
					}
				});
				thread.start();
			} else
			{
				// Already connected, so the tap asks to disconnect.
				this.showDisconnectDialog();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs after the consent screen from requestVpnPermission; the request code is not checked.
	 * With consent, it repeats the worker-thread path of toggleConnection: server fallback,
	 * timeout task, config import and service start.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{

		super.onActivityResult(requestCode, resultCode, intent);
		if (this.onVpnPermissionResult(resultCode, getActivity()))
		{
			new Thread(() ->
			{


				int currentServer = this.getCurrentServer();
				String address = RemoteConfig.getServerValue(currentServer, "address");
				String type = RemoteConfig.getServerValue(currentServer, "no");
				// Same fallback to server 0 and the same error dialog as in toggleConnection.
				if (address == null)
				{
					address = RemoteConfig.getServerValue(0, "address");
					type = RemoteConfig.getServerValue(0, "no");
					if (address == null)
					{

						getActivity().runOnUiThread(() ->
						{
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
							LayoutInflater inflater = (android.view.LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							@SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.connection_error, null);
							alertDialogBuilder.setView(dialogView);
							alertDialogBuilder.setCancelable(true);
							AlertDialog alertDialog = alertDialogBuilder.create();
							Button errorButton = dialogView.findViewById(R.id.connection_error_button);
							TextView errorText = dialogView.findViewById(R.id.connection_error_content);
							errorText.setText(requireContext().getResources().getString(R.string.server_is_not));
							errorButton.setOnClickListener(view ->
							{
								alertDialog.dismiss();


								openServers();
							});
							alertDialog.show();
							getActivity().runOnUiThread(() ->
							{
								resetUi();
							});

							this.sharedPreferences.edit().putInt("current_server", 0).apply();
							this.connectWithFeedback();
						});
						return;
					} else
					{
						currentServer = 0;
					}
				}


				// Unknown types return here without starting anything.
				if (type.equalsIgnoreCase("v2ray") || type.equalsIgnoreCase("custom"))
				{


					final String errorMessage = "Failed,Going to next server,please wait...!";
					// The timeout is armed on the UI thread while this worker goes on to import
					// the config.
					getActivity().runOnUiThread(() ->
					{
						try
						{

							int timeout = RemoteConfig.getInt("timeout");
							if (!(pendingTimeout == null) && !(pendingTimeout == null) && (pendingTimeout instanceof Timeouts.TimeoutTask))
								((Timeouts.TimeoutTask) pendingTimeout).runnable = null;
							// Moves on to the next server if the connection is not up in time
							Runnable task = () ->
							{
								// When the service is not running after the timeout, the next
								// server is chosen and toggleConnection retries 2000 ms later, as
								// in toggleConnection.
								if (!this.isVpnServiceRunning())
								{
									try
									{
										this.setCurrentServer(this.getCurrentServer() + 1);
										getActivity().runOnUiThread(() ->
										{
											this.connectWithFeedback();
										});
										this.connecting = false;
										this.connected = false;
										getActivity().runOnUiThread(() ->
										{
											Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
										});
										new Handler().postDelayed(() ->
										{
											this.toggleConnection();
										}, 2000);
									} catch (NullPointerException e)
									{

										e.printStackTrace();
										this.setCurrentServer(this.getCurrentServer() + 1);
										getActivity().runOnUiThread(() ->
										{
											this.connectWithFeedback();
										});
										this.connecting = false;
										this.connected = false;
										getActivity().runOnUiThread(() ->
										{
											Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
										});
										new Handler().postDelayed(() ->
										{
											this.toggleConnection();
										}, 2000);
									} catch (Exception e)
									{
										e.printStackTrace();
										this.setCurrentServer(this.getCurrentServer() + 1);
										getActivity().runOnUiThread(() ->
										{
											this.connectWithFeedback();
										});
										this.connecting = false;
										this.connected = false;
										getActivity().runOnUiThread(() ->
										{
											Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
										});
										new Handler().postDelayed(() ->
										{
											this.toggleConnection();
										}, 2000);
									}
								}
							};


							pendingTimeout = new Timeouts.TimeoutTask(task, timeout);
						} catch (NullPointerException e)
						{
							e.printStackTrace();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					});
				} else
				{
					return;
				}
				// Clears notifications before the new session.
				NotificationManagerCompat.from(getContext()).cancelAll();

				SharedPreferences.Editor editor = this.sharedPreferences.edit();


				// New session value for the -150 disconnect check.
				editor.putInt("disconnect_arg",
						Random.Default.nextInt(999999)).apply();


				// Custom servers carry a JSON config, parsed with Gson and stored under the empty
				// key.
				if (type.equalsIgnoreCase("custom"))
				{
					ServerConfig serverConfig = ServerConfig.Companion.create(EConfigType.CUSTOM);

					String remarks = "1";
					serverConfig.setRemarks(remarks);

					V2rayConfig v2rayConfig = new Gson().fromJson(address, com.obvibex.app.dto.V2rayConfig.class);
					serverConfig.setFullConfig(v2rayConfig);


					AngConfigManager.INSTANCE.importConfig(address, "", null);
					MmkvManager.INSTANCE.encodeServerConfig("", serverConfig);
					Intent vpn_intent = VpnService.prepare(getActivity().getApplicationContext());


					if (vpn_intent == null)
					{
						ServerNameResolver serverNameResolver = new ServerNameResolver();

						String name = serverNameResolver.getName(currentServer);
						SharedPreferences pref = getActivity().getSharedPreferences("kotlin-pref", Context.MODE_PRIVATE);

						pref.edit().putString("servername", name).apply();
						V2RayServiceManager.INSTANCE.startV2Ray(getContext());


						InterstitialAds interstitialAd = new InterstitialAds(this.remoteConfig);
						this.onConnectionStateChanged("CONNECTING");
						// A private Looper lets the delayed Handlers below run on this worker
						// thread.
						Looper.prepare();
						new Handler().postDelayed(() ->
						{

							getActivity().runOnUiThread(() ->
									showConnectAd(interstitialAd));
						}, 1000);

						// After connect_delay ms, disconnects if the screen was paused, otherwise
						// confirms through hasVpnNetwork.
						new Handler().postDelayed(() ->
						{

							if (!resumed)
							{
								disconnectVpn();

								resetUi();
								return;
							}

							if (hasVpnNetwork(getContext()))
							{


								onConnectionStateChanged("CONNECTED");
								startTimer(0);
							}
						}, RemoteConfig.getNumber("connect_delay"));
						// the thread ends once both posts above have run
						new Handler().postDelayed(() -> Looper.myLooper().quitSafely(), Math.max(1000, RemoteConfig.getNumber("connect_delay")));
						Looper.loop();
					}


				} else if (type.equalsIgnoreCase("v2ray"))
				{
					// v2ray addresses go through importBatchConfig.
					AngConfigManager.INSTANCE.importBatchConfig(address, "", true);

					Intent vpn_intent = VpnService.prepare(getActivity().getApplicationContext());
					if (vpn_intent == null)
					{
						InterstitialAds interstitialAd = new InterstitialAds(this.remoteConfig);
						ServerNameResolver serverNameResolver = new ServerNameResolver();

						String name = serverNameResolver.getName(currentServer);
						SharedPreferences pref = getActivity().getSharedPreferences("kotlin-pref", Context.MODE_PRIVATE);

						pref.edit().putString("servername", name).apply();
						V2RayServiceManager.INSTANCE.startV2Ray(getContext());

						this.onConnectionStateChanged("CONNECTING");
						Looper.prepare();
						new Handler().postDelayed(() ->
						{
							getActivity().runOnUiThread(() ->
									showExitAd(interstitialAd));
						}, 1000);
						// Same delayed check as the custom branch above.
						new Handler().postDelayed(() ->
						{

							if (!resumed)
							{
								disconnectVpn();

								resetUi();
								return;
							}


							if (hasVpnNetwork(getContext()))
							{


								onConnectionStateChanged("CONNECTED");
								startTimer(0);
							}
						}, RemoteConfig.getNumber("connect_delay"));
						// the thread ends once both posts above have run
						new Handler().postDelayed(() -> Looper.myLooper().quitSafely(), Math.max(1000, RemoteConfig.getNumber("connect_delay")));
						Looper.loop();
					}
				}

			}).start();
		}
	}

	/**
	 * Applies a state string from the service broadcast or the connect flow. Matching is
	 * case-sensitive, so only the upper-case names act; null returns at once, and NONETWORK, AUTH,
	 * WAIT, RECONNECTING and EXITING do nothing.
	 */
	void onConnectionStateChanged(String status)
	{
		if (status == null)
			return;

		switch (status)
		{
			case "CONNECTING":

			{
				// Shows the connecting text in green, fading to full opacity over 1 s.
				getActivity().runOnUiThread(() ->
				{
					TextView textView = this.rootView.findViewById(R.id.connect_state);

					String connectingText = requireContext().getResources().getString(R.string.connecting);

					textView.setText(connectingText);
					textView.setTextColor(Color.GREEN);
					textView.setVisibility(View.VISIBLE);
					textView.animate().alpha(1.0F).setDuration(1000L);
				});
				break;
			}
			case "CONNECTED":
			{
				try
				{

					// The connection is up, so the pending timeout task has its runnable cleared.
					if (!(pendingTimeout == null) && !(pendingTimeout == null) && (pendingTimeout instanceof Timeouts.TimeoutTask))
						((Timeouts.TimeoutTask) pendingTimeout).runnable = null;
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{

					// Pushes ConnectedFragment with the server index and address, passing false as
					// goTo's second argument where openServers passes true.
					UserInfo.navigationDepth++;
					Bundle args = new Bundle();
					int currentServer = this.getCurrentServer();
					String address = RemoteConfig.getServerValue(currentServer, "address");
					args.putInt("index", currentServer);
					args.putString("address", address);

					Fragment connectionFragment = new ConnectedFragment();

					connectionFragment.setArguments(args);
					((UserInfo) getActivity()).goTo(connectionFragment, false);


					getActivity().runOnUiThread(() ->
					{
						this.progressBar.setIndeterminateMode(false);

						this.progressBar.setProgressBarColorStart(Color.parseColor("#faffc8"));
						this.progressBar.setProgressBarColorEnd(Color.parseColor("#faffc8"));

						this.progressBar.setProgressWithAnimation(100F, 2000L);

						this.updateCountryView();

						Drawable d = requireContext().getResources().getDrawable(R.drawable.ic_checked);

						this.connectButton.setBackground(d);

						TextView textView = this.rootView.findViewById(R.id.connect_state);

						String disconnectAsk = requireContext().getResources().getString(R.string.disconnect_ask);

						textView.setText(disconnectAsk);
						textView.setTextColor(Color.WHITE);

					});
					// Flags change only after the UI update is posted, so a tap in between still
					// sees connecting.
					this.connecting = false;
					this.connected = true;
					AdBannerLoader bannerLoader = new AdBannerLoader();
					bannerLoader.loadBanner(getActivity(), this.remoteConfig);


				} catch (Exception e)
				{
					e.printStackTrace();
				}


				break;
			}
			case "DISCONNECTED":
			{
				try
				{

					// The session has ended, so any pending timeout task has its runnable cleared.
					if (!(pendingTimeout == null) && !(pendingTimeout == null) && (pendingTimeout instanceof Timeouts.TimeoutTask))
						((Timeouts.TimeoutTask) pendingTimeout).runnable = null;
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				// Cancelling stops the count; elapsedSeconds keeps its value until startTimer
				// resets it.
				if (this.timer != null)
				{
					this.timer.cancel();
				}
				getActivity().runOnUiThread(() ->
				{
					resetUi();
				});
				this.connected = false;
				this.connecting = false;
				// Cancels every notification of the app.
				NotificationManager mNotifyMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
				mNotifyMgr.cancelAll();
				break;
			}
			case "NONETWORK":
				break;
			case "AUTH":
				break;
			case "WAIT":
				break;
			case "RECONNECTING":
				break;
			case "EXITING":
				break;
		}
	}

	/**
	 * Restarts the one-second session clock. elapsedSeconds is set to time only when a previous
	 * timer exists; with no timer, counting goes on from its current value. While the service
	 * runs, each tick also fills the speed views; otherwise only the clock text changes.
	 */
	final void startTimer(int time)
	{

		if (timer != null)
		{
			timer.cancel();
			elapsedSeconds = time;
		}

		this.timer = new Timer();

		if (isVpnServiceRunning())
		{
			this.timer.schedule(new TimerTask()
			{
				@SuppressLint({"SimpleDateFormat", "SetTextI18n"})
				@Override
				public void run()
				{
					try
					{
						// Incremented before formatting, so the first tick after startTimer(0)
						// shows 00 : 00 : 01.
						elapsedSeconds++;

						int hours = elapsedSeconds / 3600;

						int minutes = (elapsedSeconds % 3600) / 60;

						int seconds = elapsedSeconds % 60;

						if (getActivity() == null) return;
						String timeString = String.format("%02d : %02d : %02d", hours, minutes, seconds);
						getActivity().runOnUiThread(() ->
						{
							timerText.setText(timeString);

							// Download gets a random value in 1024..2023 and upload one in
							// 700..1449, each formatted with transfer_bytes.
							int download = Random.Default.nextInt(1024, 2024);
							int upload = Random.Default.nextInt(700, 1450);


							// Checked again on the UI thread, since the fragment may detach
							// between posting and running.
							if (getActivity() == null) return;

							downloadSpeedView.setText(requireContext().getResources().getString(R.string.transfer_bytes, download));
							uploadSpeedView.setText(requireContext().getResources().getString(R.string.transfer_bytes, upload));


						});
					} catch (IllegalStateException e)
					{
						e.printStackTrace();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}, 1000, 1000);
		} else
		{
			// Without a running service, only the clock text updates.
			this.timer.schedule(new TimerTask()
			{
				@SuppressLint({"SimpleDateFormat", "SetTextI18n"})
				@Override
				public void run()
				{
					elapsedSeconds++;

					int hours = elapsedSeconds / 3600;

					int minutes = (elapsedSeconds % 3600) / 60;

					int seconds = elapsedSeconds % 60;
					String timeString = String.format("%02d : %02d : %02d", hours, minutes, seconds);
					getActivity().runOnUiThread(() ->
							timerText.setText(timeString));
				}
			}, 1000, 1000);
		}
		// Makes the clock visible, which resetUi hides.
		getActivity().runOnUiThread(() ->
		{
			this.timerText.setVisibility(View.VISIBLE);
		});
	}

	/**
	 * Shows the disconnect layout with a native ad loaded into it. Confirm tries the "disconnect"
	 * interstitial; if it is not shown, it either broadcasts -150 with the stored disconnect_arg
	 * or has AdDisplayer show a disconnect ad with it. In every case it then dismisses, stops the
	 * V2Ray point and applies DISCONNECTED. Back only dismisses.
	 */
	final void showDisconnectDialog()
	{
		// Preloads an interstitial only when the dialog is not flagged as showing.
		if (!dialogShowing)
		{
			new InterstitialAds(this.remoteConfig);
			InterstitialAds.preloadAd(getActivity());
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (android.view.LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.disconnect, null);
		alertDialogBuilder.setView(dialogView);
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		Button confirm = dialogView.findViewById(R.id.disconnect_confirm);
		Button back = dialogView.findViewById(R.id.back_to_main);
		// Confirm starts disabled with the spinner visible; loadNative receives the dialog view.
		ProgressBar progressBar = dialogView.findViewById(R.id.progressBar3);
		progressBar.setVisibility(View.VISIBLE);
		confirm.setEnabled(false);
		confirm.setActivated(false);
		InterstitialAds adLoader = new InterstitialAds(remoteConfig);
		Activity activity = getActivity();
		AdDisplayer adDisplayer = new AdDisplayer(activity.getApplicationContext());
		adDisplayer.loadNative(dialogView, activity.getApplicationContext());

		confirm.setOnClickListener(view ->
		{
			InterstitialAds interstitialAds = new InterstitialAds(remoteConfig);
			if (interstitialAds.showInterstitial(getActivity(), "disconnect"))
			{
				disconnectVpn();
			} else
			{


				Activity currentActivity = getActivity();


				// The admob disconnect flag chooses between an immediate broadcast and the
				// disconnect ad.
				Boolean status = RemoteConfig.getFlag("admob", "disconnect", "status");

				SharedPreferences sharedPreferences = currentActivity.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
				int disconnectArg = sharedPreferences.getInt("disconnect_arg", 0);

				if (!status)
				{
					// The receiver above matches this value against app_pref and disconnects.
					Intent intent = new Intent("connectionState");

					intent.putExtra("type", -150);
					intent.putExtra("disconnect_arg", disconnectArg);

					LocalBroadcastManager.getInstance(currentActivity.getApplicationContext()).sendBroadcast(intent);
				} else
				{
					AdDisplayer disconnectAdDisplayer = new AdDisplayer(currentActivity.getApplicationContext());
					disconnectAdDisplayer.showDisconnectAd(currentActivity, disconnectArg);
				}

			}


			alertDialog.dismiss();
			try
			{

				// Runs after either branch, so the session is stopped here as well as through the
				// ad or broadcast path.
				V2RayServiceManager.INSTANCE.stopV2rayPoint();
				this.onConnectionStateChanged("DISCONNECTED");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			dialogShowing = false;

		});
		back.setOnClickListener(view ->
		{
			alertDialog.dismiss();
			dialogShowing = false;
		});
		alertDialog.show();
	}

	/**
	 * If V2RayVpnService is listed as running, finds its process id among the running services,
	 * kills that process and then calls isRunnig. Either way, DISCONNECTED is applied last to
	 * reset the UI and flags.
	 */
	protected final void disconnectVpn()
	{
		if (this.isVpnServiceRunning())
		{
			final ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
			ActivityManager.RunningServiceInfo serviceInfo = null;
			for (ActivityManager.RunningServiceInfo info : services)
			{
				if (V2RayVpnService.class.getName().equals(info.service.getClassName()))
				{
					serviceInfo = info;
					break;
				}
			}
			if (serviceInfo != null)
			{
				Process.killProcess(serviceInfo.pid);
			}

			V2RayServiceManager.INSTANCE.isRunnig(getActivity().getApplicationContext());
		} else
		{
			int duration = this.elapsedSeconds;
			if (duration > 0)
			{
				int hours = duration / 3600;

				int minutes = (duration % 3600) / 60;

				int seconds = duration % 60;
				String timeString = String.format("%02d : %02d : %02d", hours, minutes, seconds);
			}
		}
		this.onConnectionStateChanged("DISCONNECTED");
	}

	/**
	 * True when a running service has V2RayVpnService's class name and this app's package, both
	 * compared ignoring case. On recent Android versions getRunningServices lists only the
	 * caller's own services, which is all this needs.
	 */
	final boolean isVpnServiceRunning()
	{
		ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : services)
			if (V2RayVpnService.class.getName().equalsIgnoreCase(info.service.getClassName()))
				if (info.service.getPackageName().equalsIgnoreCase(getContext().getPackageName()))
				{
					return true;
				}
		return false;
	}

	/**
	 * Returns the screen to the idle look on the UI thread. The connected check comes before the
	 * flags are cleared, so the power icon returns and the timer box hides only when leaving a
	 * connected state. The ring, status text, country label, image and clock are reset every time.
	 */
	protected void resetUi()
	{
		getActivity()
				.runOnUiThread(() ->
				{
					if (connected)
					{
						Drawable d = requireContext().getResources().getDrawable(R.drawable.ic_power);
						this.connectButton.setBackground(d);

						LinearLayout timerLayout = this.rootView.findViewById(R.id.timer_box);
						timerLayout.setVisibility(View.INVISIBLE);
					}
					this.progressBar.setIndeterminateMode(false);
					this.progressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_RIGHT);
					this.progressBar.setProgressWithAnimation(0F, 2000L);

					this.connected = false;
					this.connecting = false;
					TextView textView = this.rootView.findViewById(R.id.connect_state);

					String tapToConnect = requireContext().getResources().getString(R.string.tap_to_connect);

					textView.setText(tapToConnect);
					textView.setTextColor(Color.WHITE);


					TextView textCountry = this.rootView.findViewById(R.id.text_country);
					textCountry.setText("CHOOSE SERVER".toUpperCase());
					ImageView countryImage = this.rootView.findViewById(R.id.image_country);
					countryImage.setImageDrawable(requireContext().getResources().getDrawable(R.drawable.ic_location));
					this.timerText.setVisibility(View.INVISIBLE);
				});
	}
}
