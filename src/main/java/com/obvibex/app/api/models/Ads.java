package com.obvibex.app.api.models;

import com.google.gson.annotations.SerializedName;

public class Ads{

	@SerializedName("after_connect")
	private String afterConnect;

	@SerializedName("ads_boost")
	private String adsBoost;

	@SerializedName("disconnect_confirm")
	private String disconnectConfirm;

	@SerializedName("menu_button_type")
	private String menuButtonType;

	@SerializedName("app_open")
	private String appOpen;

	@SerializedName("switch_server_type")
	private String switchServerType;

	@SerializedName("before_connect")
	private String beforeConnect;

	@SerializedName("connect_button")
	private String connectButton;

	@SerializedName("banner")
	private String banner;

	@SerializedName("before_connect_double_type")
	private String beforeConnectDoubleType;

	@SerializedName("check_server")
	private String checkServer;

	@SerializedName("menu_button")
	private String menuButton;

	@SerializedName("ads_boost_type")
	private String adsBoostType;

	@SerializedName("disconnect_button")
	private String disconnectButton;

	@SerializedName("switch_server")
	private String switchServer;

	@SerializedName("native_status")
	private String nativeStatus;

	@SerializedName("admob_interstitial_status")
	private String admobInterstitialStatus;

	public String getAfterConnect(){
		return afterConnect;
	}

	public String getAdsBoost(){
		return adsBoost;
	}

	public String getAppOpen(){
		return appOpen;
	}

	public String getAdsBoostType(){
		return adsBoostType;
	}

	public String getDisconnectConfirm(){
		return disconnectConfirm;
	}

	public String getMenuButtonType(){
		return menuButtonType;
	}

	public String getSwitchServerType(){
		return switchServerType;
	}

	public String getConnectButton(){
		return connectButton;
	}

	public String getBeforeConnect(){
		return beforeConnect;
	}

	public String getBanner(){
		return banner;
	}

	public String getBeforeConnectDoubleType(){
		return beforeConnectDoubleType;
	}

	public String getCheckServer(){
		return checkServer;
	}

	public String getMenuButton(){
		return menuButton;
	}

	public String getDisconnectButton(){
		return disconnectButton;
	}

	public String getSwitchServer(){
		return switchServer;
	}

	public String getNative_status(){
		return nativeStatus;
	}

	public String getAdmob_interstitial_status(){
		return admobInterstitialStatus;
	}

}
