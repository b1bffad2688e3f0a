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

	public String getInterstitial(){
		return interstitial;
	}

	public String getAppId(){
		return appId;
	}

	public String getRewardedInterstitial2(){
		return rewardedInterstitial2;
	}

	public String getAppOpen(){
		return appOpen;
	}

	public String getInterstitial2(){
		return interstitial2;
	}

	public String getRewarded2(){
		return rewarded2;
	}

	public String getBanner(){
		return banner;
	}

	public String getRewarded(){
		return rewarded;
	}

	public String getRewardedInterstitial(){
		return rewardedInterstitial;
	}

	public String getJsonMemberNative(){
		return jsonMemberNative;
	}

}
