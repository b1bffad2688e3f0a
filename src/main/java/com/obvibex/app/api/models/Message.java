package com.obvibex.app.api.models;

import com.google.gson.annotations.SerializedName;

public class Message{

	@SerializedName("no_server")
	private String noServer;

	@SerializedName("aboutus")
	private String aboutus;

	@SerializedName("wait_for_connect")
	private String waitForConnect;

	@SerializedName("sidebar_title")
	private String sidebarTitle;

	@SerializedName("redirect")
	private String redirect;

	@SerializedName("check_server")
	private String checkServer;

	@SerializedName("check_vpn")
	private String checkVpn;

	@SerializedName("sidebar_subtitle")
	private String sidebarSubtitle;

	@SerializedName("update_required")
	private String updateRequired;

	@SerializedName("gdpr")
	private String gdpr;

	public String getSidebarSubtitle() {
		return sidebarSubtitle;
	}

	public String getRedirect() {
		return redirect;
	}

	public String getAboutus() {
		return aboutus;
	}

	public String getWaitForConnect() {
		return waitForConnect;
	}

	public String getSidebarTitle() {
		return sidebarTitle;
	}

	public String getCheckServer() {
		return checkServer;
	}

	public String getCheckVpn() {
		return checkVpn;
	}

	public String getUpdateRequired() { return updateRequired; }

	public String getNoServer() { return noServer; }

	public String getGdpr() { return gdpr; }

}
