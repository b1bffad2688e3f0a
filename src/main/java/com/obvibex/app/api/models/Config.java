package com.obvibex.app.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Config{

	@SerializedName("cc")
	private int cc;

	@SerializedName("version")
	private String version;

	@SerializedName("check_vpn")
	private String checkVpn;

	@SerializedName("footer_banner_image")
	private String footerBannerImage;

	@SerializedName("tdl")
	private String tdl;

	@SerializedName("ads_load")
	private String adsLoad;

	@SerializedName("gdpr_status")
	private boolean gdprStatus;

	@SerializedName("minimum_version")
	private int minimumVersion;

	@SerializedName("select_server_time")
	private int selectServerTime;

	@SerializedName("check_server")
	private String checkServer;

	@SerializedName("close_access_old_version")
	private String closeAccessOldVersion;

	@SerializedName("loading_time_after_connect")
	private int loadingTimeAfterConnect;

	@SerializedName("check_server_time")
	private int checkServerTime;

	@SerializedName("redirect_show_message")
	private String redirectShowMessage;

	@SerializedName("redirect_link")
	private String redirectLink;

	@SerializedName("app_boost_time")
	private int appBoostTime;

	@SerializedName("footer_banner")
	private String footerBanner;

	@SerializedName("footer_banner_height")
	private String footerBannerHeight;

	@SerializedName("ads_disconnect_wait_time")
	private int adsDisconnectWaitTime;

	@SerializedName("package_names_detector")
	private List<String> packageNamesDetector;

	@SerializedName("redirect_type")
	private String redirectType;

	@SerializedName("redirect")
	private String redirect;

	@SerializedName("footer_banner_link")
	private String footerBannerLink;

	public native int getCc();

	public native String getVersion();

	public native String getCheckVpn();

	public native String getFooterBannerImage();

	public native String getTdl();

	public native String getAdsLoad();

	public native boolean isGdprStatus();

	public native int getMinimumVersion();

	public native int getSelectServerTime();

	public native String getCheckServer();

	public native String getCloseAccessOldVersion();

	public native int getLoadingTimeAfterConnect();

	public native int getCheckServerTime();

	public native String getRedirectShowMessage();

	public native String getRedirectLink();

	public native int getAppBoostTime();

	public native String getFooterBanner();

	public native String getFooterBannerHeight();

	public native int getAdsDisconnectWaitTime();

	public native List<String> getPackageNamesDetector();

	public native String getRedirectType();

	public native String getRedirect();

	public native String getFooterBannerLink();

}
