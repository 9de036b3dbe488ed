/*
 * The magazine list keeps the newest parsed copy in CountryListingActivity.text and passes its
 * texts as extras to the subscription and login screens. The address is what the country list
 * gives MoreInfo as its webViewUrl extra.
 */
package com.rennenor.link51.model;

import java.io.Serializable;

/**
 * The texts of the subscription and login screens and the address of the more-info page, as the
 * server sends them in its textArray.
 */
public class DynamicText implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Sent as the SubscriptionText1 extra; the next field is sent as SubscriptionText2.
	 */
	private String subscriptionText1;
	private String subscriptionText2;
	/**
	 * Sent to both the subscription and the login screen as LoginText1 and LoginText2.
	 */
	private String loginText1;
	private String loginText2;
	private String usernameLabel;
	private String passwordLabel;
	private String webViewUrl;
	private String noPreviewImage;
	private String noPreviewTime;

	public DynamicText(String subscriptionText1, String subscriptionText2,
			String loginText1, String loginText2, String usernameLabel,
			String passwordLabel, String webViewUrl, String noPreviewImage,
			String noPreviewTime) {
		this.subscriptionText1 = subscriptionText1;
		this.subscriptionText2 = subscriptionText2;
		this.loginText1 = loginText1;
		this.loginText2 = loginText2;
		// The two labels are sent as the UserName and Password extras.
		this.usernameLabel = usernameLabel;
		this.passwordLabel = passwordLabel;
		this.webViewUrl = webViewUrl;
		this.noPreviewImage = noPreviewImage;
		this.noPreviewTime = noPreviewTime;
	}

	public String getSubscriptionText1() {
		return subscriptionText1;
	}

	public String getSubscriptionText2() {
		return subscriptionText2;
	}

	public String getLoginText1() {
		return loginText1;
	}

	public String getLoginText2() {
		return loginText2;
	}

	public String getUsernameLabel() {
		return usernameLabel;
	}

	public String getPasswordLabel() {
		return passwordLabel;
	}

	public String getWebViewUrl() {
		return webViewUrl;
	}
}
