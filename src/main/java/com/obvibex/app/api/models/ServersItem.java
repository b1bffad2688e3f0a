/*
 * Holds one server entry of the API's answer as Gson fills it from the JSON fields named in the
 * annotations. getLink needs the shared Util because the link stays encoded here and is decoded
 * anew on each call.
 */
package com.obvibex.app.api.models;

import com.google.gson.annotations.SerializedName;
import com.obvibex.app.ui.Util;

public class ServersItem{

	@SerializedName("id")
	private String id;

	@SerializedName("name")
	private String name;

	@SerializedName("flag")
	private String flag;

	@SerializedName("status")
	private boolean status;

	@SerializedName("link")
	private String link;

	public String getId(){
		return id;
	}

	public String getName(){
		return name;
	}

	public String getFlag(){
		return flag;
	}

	public boolean isStatus(){
		return status;
	}

	/** The server's share link, which the API sends encoded. */
	public String getLink(Util util){
		return util.decrypt(link);
	}
}
