package app.core;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import app.gfx.TexturedSprite;

/**
 * One image holding many named pictures, and an XML index of their rectangles.
 * <p>
 * The index format:
 * <pre>
 * &lt;atlas&gt;
 *   &lt;region name="loginbtn.png" x="0" y="0" w="120" h="48"/&gt;
 *   ...
 * &lt;/atlas&gt;
 * </pre>
 * x and y are the region's top-left pixel in the image (rows counted from the top), w and h its
 * size in pixels. Names are matched without regard to case. The index and the image come from raw
 * resources (load(int,int)) or from assets (load(String,String)).
 */
public class TextureAtlas {

	public static class TextureRegion {
		public Bitmap bitmap;
		public Rect bounds;
	}

	public Bitmap bitmap = null;
	public HashMap regions = new HashMap();
	public int xmlResource = 0;
	public int imageResource = 0;
	public String xmlAsset = null;
	public String imageAsset = null;

	public boolean load(int xmlResource, int imageResource) {
		this.xmlResource = xmlResource;
		this.imageResource = imageResource;
		xmlAsset = imageAsset = null;
		try {
			return load(AppUtil.resources.openRawResource(xmlResource));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean load(String xmlAsset, String imageAsset) {
		this.xmlAsset = xmlAsset;
		this.imageAsset = imageAsset;
		xmlResource = imageResource = 0;
		try {
			return load(AppUtil.resources.getAssets().open(xmlAsset));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean loadAtlas(String xmlAsset, String imageAsset) {
		return load(xmlAsset, imageAsset);
	}

	public final boolean load(InputStream xml) throws Exception {
		regions.clear();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(xml, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					if ("region".equals(qName)) {
						int x = Integer.parseInt(attributes.getValue("x"));
						int y = Integer.parseInt(attributes.getValue("y"));
						Rect r = new Rect(x, y, x + Integer.parseInt(attributes.getValue("w")), y + Integer.parseInt(attributes.getValue("h")));
						regions.put(attributes.getValue("name").toLowerCase(Locale.US), r);
					}
				}
			});
		} finally {
			xml.close();
		}
		loadImage();
		return bitmap != null && !regions.isEmpty();
	}

	public final void loadImage() {
		bitmap = imageAsset != null ? AppUtil.loadAssetBitmap(imageAsset) : AppUtil.loadRawBitmap(imageResource);
	}

	/**
	 * Recycles the image and forgets the regions.
	 */
	public void release() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		regions.clear();
	}

	/**
	 * Loads the image again if it has been recycled while the regions are still known.
	 */
	public void resume() {
		if (!regions.isEmpty() && (bitmap == null || bitmap.isRecycled())) {
			loadImage();
		}
	}

	/**
	 * Returns null when the atlas has no region of that name.
	 */
	public TextureRegion findRegion(String name) {
		Rect r = (Rect) regions.get(name.toLowerCase(Locale.US));
		if (r == null || bitmap == null) {
			return null;
		}
		TextureRegion region = new TextureRegion();
		region.bitmap = bitmap;
		region.bounds = new Rect(r);
		return region;
	}

	/**
	 * A sprite showing the named region, sized to it, or null when there is no such region. The
	 * sprite does not own the atlas image.
	 */
	public TexturedSprite createSprite(String name) {
		TextureRegion region = findRegion(name);
		if (region == null) {
			AppUtil.logDebug(String.format(Locale.US, "No region %s in atlas", name));
			return null;
		}
		return new TexturedSprite(region.bitmap, region.bounds);
	}

	public TexturedSprite createNode(String name) {
		return createSprite(name);
	}

	public TexturedSprite getSprite(String name) {
		return createSprite(name);
	}

	public TexturedSprite loadSprite(String name) {
		return createSprite(name);
	}

	public TexturedSprite loadTexture(String name) {
		return createSprite(name);
	}

	public TexturedSprite findSprite(String name) {
		return createSprite(name);
	}

	public TexturedSprite getRegion(String name) {
		return createSprite(name);
	}

	public TexturedSprite region(String name) {
		return createSprite(name);
	}
}
