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

	public int getCc(){
		return cc;
	}

	public String getVersion(){
		return version;
	}

	public String getCheckVpn(){
		return checkVpn;
	}

	public String getFooterBannerImage(){
		return footerBannerImage;
	}

	public String getTdl(){
		return tdl;
	}

	public String getAdsLoad(){
		return adsLoad;
	}

	public boolean isGdprStatus(){
		return gdprStatus;
	}

	public int getMinimumVersion(){
		return minimumVersion;
	}

	public int getSelectServerTime(){
		return selectServerTime;
	}

	public String getCheckServer(){
		return checkServer;
	}

	public String getCloseAccessOldVersion(){
		return closeAccessOldVersion;
	}

	public int getLoadingTimeAfterConnect(){
		return loadingTimeAfterConnect;
	}

	public int getCheckServerTime(){
		return checkServerTime;
	}

	public String getRedirectShowMessage(){
		return redirectShowMessage;
	}

	public String getRedirectLink(){
		return redirectLink;
	}

	public int getAppBoostTime(){
		return appBoostTime;
	}

	public String getFooterBanner(){
		return footerBanner;
	}

	public String getFooterBannerHeight(){
		return footerBannerHeight;
	}

	public int getAdsDisconnectWaitTime(){
		return adsDisconnectWaitTime;
	}

	public List<String> getPackageNamesDetector(){
		return packageNamesDetector;
	}

	public String getRedirectType(){
		return redirectType;
	}

	public String getRedirect(){
		return redirect;
	}

	public String getFooterBannerLink(){
		return footerBannerLink;
	}

}
