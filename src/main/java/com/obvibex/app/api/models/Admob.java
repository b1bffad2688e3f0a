package com.obvibex.app.api.models;

import com.google.gson.annotations.SerializedName;

public class Admob{

	@SerializedName("interstitial")
	private String interstitial;

	@SerializedName("app_id")
	private String appId;

	@SerializedName("rewarded_interstitial2")
	private String rewardedInterstitial2;

	@SerializedName("app_open")
	private String appOpen;

	@SerializedName("interstitial2")
	private String interstitial2;

	@SerializedName("rewarded2")
	private String rewarded2;

	@SerializedName("banner")
	private String banner;

	@SerializedName("rewarded")
	private String rewarded;

	@SerializedName("rewarded_interstitial")
	private String rewardedInterstitial;

	@SerializedName("native")
	private String jsonMemberNative;

	public native String getInterstitial();

	public native String getAppId();

	public native String getRewardedInterstitial2();

	public native String getAppOpen();

	public native String getInterstitial2();

	public native String getRewarded2();

	public native String getBanner();

	public native String getRewarded();

	public native String getRewardedInterstitial();

	public native String getJsonMemberNative();

}
