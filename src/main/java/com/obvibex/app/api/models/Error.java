package com.obvibex.app.api.models;

import com.google.gson.annotations.SerializedName;

public class Error{

	@SerializedName("status")
	private boolean status;

	@SerializedName("update_required")
	private boolean update_required;

	@SerializedName("message")
	private String message;

	public String getMessage() {
		return message;
	}

	public boolean isStatus() {
		return status;
	}

	public boolean isUpdateRequired() {
		return update_required;
	}
}
