/*
 * Keeps a product's server fields exactly as the strings passed to the constructor, and derives
 * its local state from them and from the disk. The constructor sets isZip from the server path's
 * extension and then checks the disk through setIsDownloaded(), so every new instance reads the
 * file system. getZipPath() gives the place a download lands, chosen by isZip, while
 * getAbsolutePath() looks for whichever form is actually present. Both join getPdfDirectory() and
 * the identifier.
 */
package com.rennenor.link51.model;

import com.rennenor.link51.constants.Constants;

import java.io.File;
import java.io.Serializable;

/**
 * One product of the catalogue as the server describes it, plus its state on this device:
 * whether it is a zip, whether a downloaded copy is on disk and whether it waits to be deleted.
 */
public class PdfInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Server values are stored unparsed, including flag-like strings such as isNew and
	 * isLandscape.
	 */
	private String productId;
	private String name;
	private String identifier;
	private String modifiedDate;
	private String pdfServerPath;
	private String price;
	private String isLandscape;
	private String pdfTimestamp;
	private String thumbnailTimestamp;
	private String description;
	private String isNew;
	private String previewPath;
	private String previewTimestamp;
	private String imageThumbnail;
	private String previewUrl;
	private String isPreview;
	private String thumbImageName;
	private String categoryId;
	private String categoryName;
	private String languageId;
	private String languageName;
	private String countryId;
	private String countryName;
	private String subCategoryId;
	private String subCategoryName;
	private String isSubscribeOnly;

	/**
	 * Local state that no constructor parameter supplies: imageString is only set through its
	 * setter, isZip and isDownloaded are derived in the constructor, and isDelete starts false.
	 */
	private String imageString;
	private boolean isZip;
	private boolean isDownloaded;
	private boolean isDelete;

	public PdfInfo(String productId, String name, String identifier,
			String modifiedDate, String pdfServerPath, String price,
			String isLandscape, String pdfTimestamp, String thumbnailTimestamp,
			String description, String isNew, String previewPath,
			String previewTimestamp, String imageThumbnail, String previewUrl,
			String isPreview, String thumbImageName, String categoryId,
			String categoryName, String languageId, String languageName,
			String countryId, String countryName, String subCategoryId,
			String subCategoryName, String isSubscribeOnly) {
		this.productId = productId;
		this.name = name;
		this.identifier = identifier;
		this.modifiedDate = modifiedDate;
		this.pdfServerPath = pdfServerPath;
		this.price = price;
		this.isLandscape = isLandscape;
		this.pdfTimestamp = pdfTimestamp;
		this.thumbnailTimestamp = thumbnailTimestamp;
		this.description = description;
		this.isNew = isNew;
		this.previewPath = previewPath;
		this.previewTimestamp = previewTimestamp;
		this.imageThumbnail = imageThumbnail;
		this.previewUrl = previewUrl;
		this.isPreview = isPreview;
		this.thumbImageName = thumbImageName;
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.languageId = languageId;
		this.languageName = languageName;
		this.countryId = countryId;
		this.countryName = countryName;
		this.subCategoryId = subCategoryId;
		this.subCategoryName = subCategoryName;
		this.isSubscribeOnly = isSubscribeOnly;
		// The suffix test is case-sensitive: "a/b.zip" gives true, while "a/b.ZIP" or a null path
		// gives false.
		this.isZip = pdfServerPath != null && pdfServerPath.endsWith(".zip");
		// This must follow the isZip assignment, because getZipPath() picks between the folder and
		// the .pdf name by isZip.
		setIsDownloaded();
	}

	/** The folder downloaded products are kept in. */
	private static String getPdfDirectory() {
		// The path is built again on every call, and nothing here creates the folder.
		return Constants.EXTERNAL_STORAGE_DIRECTORY + "/pdfreader/"
				+ "0ea1d2e5e90198c021ecc0de08e279d2" + "/pdf";
	}

	public String getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public String getPdfServerPath() {
		return pdfServerPath;
	}

	public String getPrice() {
		return price;
	}

	public String getPdfTimestamp() {
		return pdfTimestamp;
	}

	public void setPdfTimestamp(String pdfTimestamp) {
		this.pdfTimestamp = pdfTimestamp;
	}

	public String getPreviewTimestamp() {
		return previewTimestamp;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getSubCategoryId() {
		return subCategoryId;
	}

	public String getSubCategoryName() {
		return subCategoryName;
	}

	public void setImageString(String imageString) {
		this.imageString = imageString;
	}

	public boolean getIsZip() {
		return isZip;
	}

	/**
	 * Changing isZip moves getZipPath() but leaves isDownloaded as it was until setIsDownloaded()
	 * is called again.
	 */
	public void setIsZip(boolean isZip) {
		this.isZip = isZip;
	}

	public boolean getIsDownloaded() {
		return isDownloaded;
	}

	/**
	 * Sets the flag without looking at the disk; the next no-argument setIsDownloaded() call
	 * replaces it with what the disk shows.
	 */
	public void setIsDownloaded(boolean isDownloaded) {
		this.isDownloaded = isDownloaded;
	}

	/** Works the state out from disk: downloaded when the copy of getZipPath() exists. */
	public void setIsDownloaded() {
		// exists() accepts a file or a directory, so only the name is tested, not its kind or
		// contents; LazyListAdapter.openOrDownload deals with a copy that holds no PDF.
		this.isDownloaded = new File(getZipPath()).exists();
	}

	public boolean getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	/**
	 * The downloaded copy: the folder a zip is unpacked into, or the .pdf file otherwise.
	 */
	public String getZipPath() {
		// For identifier "abc", a zip product maps to <pdf dir>/abc and any other product maps to
		// <pdf dir>/abc.pdf.
		if (isZip)
			return getPdfDirectory() + "/" + identifier;
		return getPdfDirectory() + "/" + identifier + ".pdf";
	}

	/**
	 * The downloaded copy found on disk, whichever form it has (unpacked folder or .pdf), or null
	 * when there is none.
	 */
	public String getAbsolutePath() {
		// The folder is checked first whatever isZip says, so an unpacked copy is still found
		// after isZip changes; a folder counts even if it holds no PDF.
		File folder = new File(getPdfDirectory(), identifier);
		if (folder.isDirectory())
			return folder.getPath();
		File pdf = new File(getPdfDirectory(), identifier + ".pdf");
		if (pdf.isFile())
			return pdf.getPath();
		return null;
	}
}
