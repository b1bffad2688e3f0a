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

	public native String getAfterConnect();

	public native String getAdsBoost();

	public native String getAppOpen();

	public native String getAdsBoostType();

	public native String getDisconnectConfirm();

	public native String getMenuButtonType();

	public native String getSwitchServerType();

	public native String getConnectButton();

	public native String getBeforeConnect();

	public native String getBanner();

	public native String getBeforeConnectDoubleType();

	public native String getCheckServer();

	public native String getMenuButton();

	public native String getDisconnectButton();

	public native String getSwitchServer();

}
