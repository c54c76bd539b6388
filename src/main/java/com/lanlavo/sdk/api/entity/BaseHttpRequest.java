/*
 * Base request body whose fields take the app id, package name, platform type 1 and the current
 * epoch second when each request object is created.
 */
package com.lanlavo.sdk.api.entity;

import com.lanlavo.sdk.client.ClientState;
import com.lanlavo.sdk.util.SdkUtil;

import java.io.Serializable;

public class BaseHttpRequest extends BaseEntity implements Serializable {

	private static int PLATFORM_ANDROID = 1;

	private String client_id = ClientState.getAppId();
	private String timestamp = SdkUtil.getTimestamp();
	private int type = PLATFORM_ANDROID;
	private String package_name = ClientState.getPackageName();
}
