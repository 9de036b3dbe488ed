/*
 * One advert as parsed from the server. The download task uses only its image address and type to
 * choose where the file is saved.
 */
package com.rennenor.link51.model;

import java.io.Serializable;

public class Advertisement implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The image's full address; whatever follows its last '/' names the saved file.
	 */
	private String image;
	private String link;
	private String type;
	private String modified;
	private String bgColor;
	private String advertisementId;

	public Advertisement(String image, String link, String type,
			String modified, String bgColor, String advertisementId) {
		this.image = image;
		this.link = link;
		this.type = type;
		this.modified = modified;
		this.bgColor = bgColor;
		this.advertisementId = advertisementId;
	}

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	/** "big" for a full screen advertisement, "scrolling" for a banner. */
	public String getType() {
		return type;
	}

	public String getAdvertisementId() {
		return advertisementId;
	}
}
