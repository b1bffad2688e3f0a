/*
 * Maps the activity_main layout, rooted at a DrawerLayout, to typed fields for its navigation
 * view, buttons, animation view, banner containers, scroll view and several layouts and text
 * views. inflate builds the view tree and passes its root to bind, which looks up fourteen
 * descendants by id in a fixed order and constructs the binding only when each is present. The
 * root is exposed twice, through getRoot and as drawerLayout, both the same object. All fields are
 * final, so a binding always describes one inflated tree.
 */
package com.obvibex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.obvibex.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final NavigationView Navigate;

  @NonNull
  public final MaterialButton boost;

  @NonNull
  public final LinearLayout circle;

  @NonNull
  public final LottieAnimationView connectBtn;

  /**
   * Same instance as rootView; it is taken from the root in bind instead of being searched for by
   * id.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout fab;

  @NonNull
  public final FrameLayout fbBannerContainer;

  @NonNull
  public final ImageView footerBanner;

  @NonNull
  public final RelativeLayout footerBannerLayout;

  @NonNull
  public final LinearLayout layoutTest;

  @NonNull
  public final Button leftMenuBtn;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final MaterialButton selectServer;

  @NonNull
  public final ScrollView sv1;

  @NonNull
  public final TextView tvTestState;

  /**
   * Private; bind passes rootView cast to DrawerLayout for both rootView and drawerLayout, so both
   * arguments refer to one view.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull NavigationView Navigate,
      @NonNull MaterialButton boost, @NonNull LinearLayout circle,
      @NonNull LottieAnimationView connectBtn, @NonNull DrawerLayout drawerLayout,
      @NonNull LinearLayout fab, @NonNull FrameLayout fbBannerContainer,
      @NonNull ImageView footerBanner, @NonNull RelativeLayout footerBannerLayout,
      @NonNull LinearLayout layoutTest, @NonNull Button leftMenuBtn,
      @NonNull LinearLayout linearLayout2, @NonNull MaterialButton selectServer,
      @NonNull ScrollView sv1, @NonNull TextView tvTestState) {
    this.rootView = rootView;
    this.Navigate = Navigate;
    this.boost = boost;
    this.circle = circle;
    this.connectBtn = connectBtn;
    this.drawerLayout = drawerLayout;
    this.fab = fab;
    this.fbBannerContainer = fbBannerContainer;
    this.footerBanner = footerBanner;
    this.footerBannerLayout = footerBannerLayout;
    this.layoutTest = layoutTest;
    this.leftMenuBtn = leftMenuBtn;
    this.linearLayout2 = linearLayout2;
    this.selectServer = selectServer;
    this.sv1 = sv1;
    this.tvTestState = tvTestState;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the tree with no parent and no attachment; use the three-argument form when layout
    // params from a container are needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so this call returns the DrawerLayout itself, which bind then casts;
    // with attachToParent true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id first so that a break leaves id on the first view not found, in the
    // order listed here; e.g. a layout missing both fab and sv1 reports fab.
    missingId: {
      id = R.id.Navigate;
      NavigationView Navigate = ViewBindings.findChildViewById(rootView, id);
      if (Navigate == null) {
        break missingId;
      }

      id = R.id.boost;
      MaterialButton boost = ViewBindings.findChildViewById(rootView, id);
      if (boost == null) {
        break missingId;
      }

      id = R.id.circle;
      LinearLayout circle = ViewBindings.findChildViewById(rootView, id);
      if (circle == null) {
        break missingId;
      }

      id = R.id.connectBtn;
      LottieAnimationView connectBtn = ViewBindings.findChildViewById(rootView, id);
      if (connectBtn == null) {
        break missingId;
      }

      // The root is not looked up by id: it is the drawer itself, so this cast cannot yield null,
      // though it throws ClassCastException if the layout root is some other type.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fab;
      LinearLayout fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fb_banner_Container;
      FrameLayout fbBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (fbBannerContainer == null) {
        break missingId;
      }

      id = R.id.footer_banner;
      ImageView footerBanner = ViewBindings.findChildViewById(rootView, id);
      if (footerBanner == null) {
        break missingId;
      }

      id = R.id.footer_banner_layout;
      RelativeLayout footerBannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerBannerLayout == null) {
        break missingId;
      }

      id = R.id.layout_test;
      LinearLayout layoutTest = ViewBindings.findChildViewById(rootView, id);
      if (layoutTest == null) {
        break missingId;
      }

      id = R.id.leftMenuBtn;
      Button leftMenuBtn = ViewBindings.findChildViewById(rootView, id);
      if (leftMenuBtn == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.select_server;
      MaterialButton selectServer = ViewBindings.findChildViewById(rootView, id);
      if (selectServer == null) {
        break missingId;
      }

      id = R.id.sv1;
      ScrollView sv1 = ViewBindings.findChildViewById(rootView, id);
      if (sv1 == null) {
        break missingId;
      }

      id = R.id.tv_test_state;
      TextView tvTestState = ViewBindings.findChildViewById(rootView, id);
      if (tvTestState == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; this cast of rootView is to the same
      // type as drawerLayout above.
      return new ActivityMainBinding((DrawerLayout) rootView, Navigate, boost, circle, connectBtn,
          drawerLayout, fab, fbBannerContainer, footerBanner, footerBannerLayout, layoutTest,
          leftMenuBtn, linearLayout2, selectServer, sv1, tvTestState);
    }
    // The failing id is converted to its resource name for the message, which the caller sees as a
    // NullPointerException from bind rather than a null field later.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
