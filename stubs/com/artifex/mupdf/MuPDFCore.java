package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.rennenor.link51.activity.CustomPDFViewerActivity;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/**
 * STAND-IN for MuPDF's native core (libmupdf through JNI), which cannot be had here. It hands the
 * work to PDFBox 2.0.35: pages are rendered into RGB images whose pixels are copied into the
 * ARGB_8888 Bitmap, links are the page's link annotations with a URI action, and search uses a
 * PDFTextStripper for the text positions. All coordinates are page points from the top-left of
 * the crop box, as MuPDF gives them. The methods are synchronized because PDFBox documents are not
 * thread-safe and PageView draws from background tasks.
 */
public class MuPDFCore {
	/* Size of the page last gone to, in points */
	public float pageWidth;
	public float pageHeight;

	private final PDDocument doc;
	private final PDFRenderer renderer;

	public MuPDFCore(String filename) throws Exception {
		doc = PDDocument.load(new File(filename));
		renderer = new PDFRenderer(doc);
	}

	public synchronized int countPages() {
		return doc.getNumberOfPages();
	}

	private PDRectangle gotoPage(int page) {
		PDRectangle box = doc.getPage(page).getCropBox();
		pageWidth = box.getWidth();
		pageHeight = box.getHeight();
		return box;
	}

	public synchronized PointF getPageSize(int page) {
		gotoPage(page);
		return new PointF(pageWidth, pageHeight);
	}

	/**
	 * True when the document's pages are wider than tall (taken from the first page).
	 */
	public synchronized boolean isPDFLandscapeMode() {
		PDRectangle box = doc.getPage(0).getCropBox();
		return box.getWidth() > box.getHeight();
	}

	/**
	 * Draws the patch (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH pixels
	 * into the top-left of bm.
	 */
	public synchronized void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
		gotoPage(page);
		BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// PDFBox clears the page with the background colour, black unless set
		g.setBackground(java.awt.Color.WHITE);
		g.clearRect(0, 0, patchW, patchH);
		g.translate(-patchX, -patchY);
		try {
			renderer.renderPageToGraphics(page, g, pageW / pageWidth, pageH / pageHeight);
		} catch (IOException e) {
			CustomPDFViewerActivity.LOG.error("MuPDFCore....drawPage " + page, e);
		} finally {
			g.dispose();
		}
		int[] pixels = image.getRGB(0, 0, patchW, patchH, null, 0, patchW);
		bm.setPixels(pixels, 0, patchW, 0, 0, patchW, patchH);
	}

	public synchronized LinkInfo[] getPageLinks(int page) {
		ArrayList<LinkInfo> links = new ArrayList<LinkInfo>();
		try {
			PDPage p = doc.getPage(page);
			PDRectangle box = p.getCropBox();
			for (PDAnnotation annotation : p.getAnnotations()) {
				if (annotation instanceof PDAnnotationLink && ((PDAnnotationLink) annotation).getAction() instanceof PDActionURI) {
					PDRectangle r = annotation.getRectangle();
					String uri = ((PDActionURI) ((PDAnnotationLink) annotation).getAction()).getURI();
					links.add(new LinkInfo(r.getLowerLeftX() - box.getLowerLeftX(), box.getUpperRightY() - r.getUpperRightY(),
							r.getUpperRightX() - box.getLowerLeftX(), box.getUpperRightY() - r.getLowerLeftY(), uri));
				}
			}
		} catch (IOException e) {
			CustomPDFViewerActivity.LOG.error("MuPDFCore....getPageLinks " + page, e);
		}
		return links.toArray(new LinkInfo[links.size()]);
	}

	/**
	 * One box per case-insensitive occurrence of text on the page.
	 */
	public synchronized RectF[] searchPage(int page, String text) {
		final StringBuilder chars = new StringBuilder();
		final ArrayList<TextPosition> where = new ArrayList<TextPosition>();
		ArrayList<RectF> boxes = new ArrayList<RectF>();
		try {
			PDFTextStripper stripper = new PDFTextStripper() {
				@Override
				protected void writeString(String string, List<TextPosition> positions) {
					for (TextPosition position : positions) {
						String unicode = position.getUnicode();
						for (int i = 0; i < unicode.length(); i++) {
							chars.append(Character.toLowerCase(unicode.charAt(i)));
							where.add(position);
						}
					}
				}

				@Override
				protected void writeWordSeparator() {
					chars.append(' ');
					where.add(null);
				}

				@Override
				protected void writeLineSeparator() {
					chars.append('\n');
					where.add(null);
				}
			};
			stripper.setStartPage(page + 1);
			stripper.setEndPage(page + 1);
			stripper.getText(doc);
		} catch (IOException e) {
			CustomPDFViewerActivity.LOG.error("MuPDFCore....searchPage " + page, e);
		}
		String needle = text.toLowerCase();
		for (int i = chars.indexOf(needle); i >= 0 && needle.length() > 0; i = chars.indexOf(needle, i + needle.length())) {
			RectF box = null;
			for (int j = i; j < i + needle.length(); j++) {
				TextPosition p = where.get(j);
				if (p == null)
					continue;
				RectF r = new RectF(p.getXDirAdj(), p.getYDirAdj() - p.getHeightDir(), p.getXDirAdj() + p.getWidthDirAdj(), p.getYDirAdj());
				if (box == null)
					box = r;
				else
					box.union(r);
			}
			if (box != null)
				boxes.add(box);
		}
		return boxes.toArray(new RectF[boxes.size()]);
	}

	public synchronized void onDestroy() {
		try {
			doc.close();
		} catch (IOException e) {
			CustomPDFViewerActivity.LOG.error("MuPDFCore....onDestroy", e);
		}
	}
}
