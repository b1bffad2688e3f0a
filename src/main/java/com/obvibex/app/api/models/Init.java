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

	@SerializedName("dev_token")
	private String devToken;

	@SerializedName("server_host")
	private String serverHost;

	@SerializedName("project_name")
	private String projectName;

	public List<ServersItem> getServers(){
		return servers;
	}

	public List<ServersItem> getCheckerServers(){
		return checkerServers;
	}

	public Message getMessage(){
		return message;
	}

	public Config getConfig(){
		return config;
	}

	public Admob getAdmob(){
		return admob;
	}

	public boolean isStatus(){
		return status;
	}

	public Ads getAds(){
		return ads;
	}

	public String getDev_token(){
		return devToken;
	}

	public String getServerHost(){
		return serverHost;
	}

	public String getProject_name(){
		return projectName;
	}

}
