/*
 * Binds the activity_boost layout to typed fields: inflate creates the view tree from that layout
 * and passes its root to bind, which looks up nine child views by id and, only if every one is
 * found, builds an instance whose fields are final. Callers use getRoot as the content view and
 * reach the buttons, progress indicator, text views, toolbar and three animation views through the
 * public fields. A missing view or a root that is not a CoordinatorLayout makes bind throw instead
 * of returning a partial object.
 */
package com.obvibex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.obvibex.app.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ActivityBoostBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton home;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final LinearProgressIndicator progress;

  @NonNull
  public final TextView progressPercent;

  @NonNull
  public final LottieAnimationView rocket;

  @NonNull
  public final LottieAnimationView speed;

  @NonNull
  public final LottieAnimationView start;

  @NonNull
  public final TextView text;

  @NonNull
  public final MaterialToolbar topAppBar;

  /**
   * Private, so bind is the only way to obtain an instance, and bind has already checked every
   * field for null.
   */
  private ActivityBoostBinding(@NonNull CoordinatorLayout rootView, @NonNull MaterialButton home,
      @NonNull LinearLayout linearLayout3, @NonNull LinearProgressIndicator progress,
      @NonNull TextView progressPercent, @NonNull LottieAnimationView rocket,
      @NonNull LottieAnimationView speed, @NonNull LottieAnimationView start,
      @NonNull TextView text, @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.home = home;
    this.linearLayout3 = linearLayout3;
    this.progress = progress;
    this.progressPercent = progressPercent;
    this.rocket = rocket;
    this.speed = speed;
    this.start = start;
    this.text = text;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBoostBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from a
    // container until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBoostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that addView below is the only attach step; a null
    // parent with attachToParent true fails with NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_boost, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBoostBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so when a check breaks out of the labelled
    // block, id names the first missing view in this order; e.g. if home exists but linearLayout3
    // does not, the message reports linearLayout3.
    missingId: {
      id = R.id.home;
      MaterialButton home = ViewBindings.findChildViewById(rootView, id);
      if (home == null) {
        break missingId;
      }

      id = R.id.linearLayout3;
      LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.progress;
      LinearProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_percent;
      TextView progressPercent = ViewBindings.findChildViewById(rootView, id);
      if (progressPercent == null) {
        break missingId;
      }

      id = R.id.rocket;
      LottieAnimationView rocket = ViewBindings.findChildViewById(rootView, id);
      if (rocket == null) {
        break missingId;
      }

      id = R.id.speed;
      LottieAnimationView speed = ViewBindings.findChildViewById(rootView, id);
      if (speed == null) {
        break missingId;
      }

      id = R.id.start;
      LottieAnimationView start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      return new ActivityBoostBinding((CoordinatorLayout) rootView, home, linearLayout3, progress,
          progressPercent, rocket, speed, start, text, topAppBar);
    }
    // Reached only through a break; the numeric id is turned into its resource name so the
    // exception says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
