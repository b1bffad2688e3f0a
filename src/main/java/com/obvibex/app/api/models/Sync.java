package com.obvibex.app.api.models;

import com.google.gson.annotations.SerializedName;

public class Sync{

	@SerializedName("status")
	private boolean status;

	@SerializedName("token")
	private String token;

	public String getToken() {
		return token;
	}

	public boolean isStatus() {
		return status;
	}
}
