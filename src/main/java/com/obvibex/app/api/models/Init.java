package com.obvibex.app.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Init{

	@SerializedName("servers")
	private List<ServersItem> servers;

	@SerializedName("checker-servers")
	private List<ServersItem> checkerServers;

	@SerializedName("message")
	private Message message;

	@SerializedName("config")
	private Config config;

	@SerializedName("admob")
	private Admob admob;

	@SerializedName("status")
	private boolean status;

	@SerializedName("ads")
	private Ads ads;

	public native List<ServersItem> getServers();

	public native List<ServersItem> getCheckerServers();

	public native Message getMessage();

	public native Config getConfig();

	public native Admob getAdmob();

	public native boolean isStatus();

	public native Ads getAds();

}
