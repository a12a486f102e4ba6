package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;

public class IndexedBitmapLoader {

	public static class Entry {
		public int offset = 0;
		public int length = 0;
	}

	public static HashMap sBitmapCache = new HashMap();
	public final int bufferSize = 18000;
	public boolean indexLoaded = false;
	public HashMap entries = null;
	public int resourceId = 0;
	public String assetPath = "";
	public int fallbackResourceId = 0;
	public boolean lastLoadOk = false;

	public IndexedBitmapLoader() {
		entries = new HashMap();
	}

	public void clear() {
		if (!indexLoaded) {
			return;
		}

		indexLoaded = false;
		entries.clear();
	}

	public Bitmap loadBitmap(String bitmapName) {
		lastLoadOk = false;

		if (indexLoaded) {
			Entry e = (Entry) entries.get(bitmapName.toLowerCase(Locale.US));

			if (e != null) {
				try {
					BufferedInputStream u = openStream();

					if (u != null) {
						u.skip(e.offset);
						byte[] b = readBytes(u, e.length);
						u.close();
						Bitmap bmp = AppUtil.decodeBitmap(b);

						if (bmp != null) {
							lastLoadOk = true;
							return bmp;
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				AppUtil.logDebug(String.format(Locale.US, "%s > %s file no found",
						resourceId > 0 ? String.format(Locale.US, "", resourceId) : assetPath, bitmapName));
			}
		}

		AppUtil.logDebug(String.format(Locale.US, "Bitmap Loading failed: %s", bitmapName));
		return 0 < fallbackResourceId ? BitmapFactory.decodeResource(AppUtil.resources, fallbackResourceId) : null;
	}

	public Bitmap getBitmap(String bitmapName) {
		String k = bitmapName.toLowerCase(Locale.US);
		Bitmap b = (Bitmap) sBitmapCache.get(k);

		if (b != null) {
			if (!b.isRecycled()) {
				return b;
			} else {
				sBitmapCache.remove(k);
				AppUtil.logDebug(String.format(Locale.US, "Cache Bitmap recycled : %s ", bitmapName));
			}
		}

		b = loadBitmap(bitmapName);

		if (b != null) {
			sBitmapCache.put(k, b);
		}

		return b;
	}

	public final byte[] readBytes(BufferedInputStream u, int packLength) {
		try {
			int totalByteRead = 0;
			ByteArrayOutputStream bao = new ByteArrayOutputStream(packLength);
			int bufferSize = 40960;

			if (bufferSize > packLength)
				bufferSize = packLength;

			byte[] buffer = new byte[bufferSize];
			int readLength = bufferSize;

			while (totalByteRead < packLength) {
				int n = u.read(buffer, 0, readLength);

				if (n < 0) {
					break;
				}

				if (n > 0) {
					totalByteRead += n;
					bao.write(buffer, 0, n);

					if (totalByteRead < packLength) {
						readLength = packLength - totalByteRead;

						if (readLength > bufferSize)
							readLength = bufferSize;
					} else {
						break;
					}
				}
			}

			return bao.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public final BufferedInputStream openStream() {
		BufferedInputStream u = null;

		try {
			if (resourceId > 0) {
				u = new BufferedInputStream(AppUtil.resources.openRawResource(resourceId), bufferSize);
			} else if (!"".equals(assetPath)) {
				u = new BufferedInputStream(AppUtil.resources.getAssets().open(assetPath), bufferSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppUtil.logDebug(String.format(Locale.US, "%s open file failed",
					resourceId > 0 ? String.format(Locale.US, "", resourceId) : assetPath));
		}

		return u;
	}

	public boolean open2(String indexFileName) {
		resourceId = 0;
		assetPath = indexFileName;
		return readHeader();
	}

	public boolean isLastLoadOk() {
		return lastLoadOk;
	}

	public final boolean readHeader() {
		BufferedInputStream u = null;
		byte[] headerBuffer = null;
		int p = 0;

		if ((u = openStream()) != null) {
			entries.clear();

			try {
				headerBuffer = readBytes(u, bufferSize);
				u.close();

				if (headerBuffer == null) {
					return false;
				}

				String[] m = new String(headerBuffer, "UTF-8").split("\u0001", 3);

				if (m.length > 1) {
					int num = Integer.parseInt(m[0], 16);
					p = Integer.parseInt(m[1], 16);
					String footer_mark = String.format(Locale.US, "%s\u0001%s\u0001", m[0], m[1]);

					Scene.unscrambleRange(headerBuffer, p, footer_mark.length());
					m = new String(headerBuffer, "UTF-8").split("\u0001", num + 3);

					if (num == m.length - 3) {
						Entry e = null;
						String[] s = null;
						int offset = p + footer_mark.length();

						for (int i = 0; i < num; i++) {
							s = m[i + 2].split(",", 2);

							if (s.length >= 2) {
								e = new Entry();
								e.offset = offset;
								e.length = Integer.parseInt(s[1], 16);
								offset += e.length;
								entries.put(s[0].toLowerCase(Locale.US), e);
							}
						}

						indexLoaded = true;
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			AppUtil.logDebug(String.format(Locale.US, "%s parse header error",
					resourceId > 0 ? String.format(Locale.US, "", resourceId) : assetPath));
		}

		return false;
	}

	public void setFallbackResourceId(int rid) {
		fallbackResourceId = rid;
	}

}
