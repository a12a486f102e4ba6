/*
 * Checks that i2's PDF417Writer gives, for the same text, size and hints, a bit matrix equal to
 * the one from ZXing's own PDF417Writer. It also checks that the result is wider than it is high
 * and not blank.
 */
package i2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.encoder.Dimensions;
import java.util.EnumMap;
import java.util.Map;
import org.junit.Test;

public class PDF417WriterTest {
    @Test
    public void encodesPdf417LikeTheLibraryWriter() throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 2);
        // ZXing's Dimensions takes minimum and maximum columns, then minimum and maximum rows: 3
        // to 6 columns and 3 to 30 rows.
        hints.put(EncodeHintType.PDF417_DIMENSIONS, new Dimensions(3, 6, 3, 30));
        BitMatrix matrix = new i2.PDF417Writer().encode("MAHJONG 16", BarcodeFormat.PDF_417, 400, 200, hints);
        // getEnclosingRectangle returns null when no bit is set, so a non-null value means the
        // barcode drew something.
        assertTrue(matrix.getWidth() > matrix.getHeight() && matrix.getEnclosingRectangle() != null);
        assertEquals(new PDF417Writer().encode("MAHJONG 16", BarcodeFormat.PDF_417, 400, 200, hints), matrix);
    }
}
