/*
 * Implements the ZXing Writer interface for PDF417 only. encode turns hints into settings on a
 * PDF417 encoder plus a margin and error-correction level. bitMatrixFromEncoder builds the symbol
 * and picks orientation and a whole-number scale for the requested size.
 * bitMatrixFromBarcodeMatrix then copies the cells into a BitMatrix with a blank border, and
 * rotateArray turns a matrix a quarter turn when the orientation must change.
 */
package i2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.PDF417;

import com.google.zxing.pdf417.encoder.Dimensions;

import java.nio.charset.Charset;
import java.util.Map;

public final class PDF417Writer implements Writer {
    /**
     * Rows are written bottom-up: input row 0 lands at y = getHeight() - margin - 1 and each later row one
     * above, with x shifted by margin. Only cells equal to 1 reach set. input needs at least one
     * row, and no row may be shorter than input[0].
     */
    public static BitMatrix bitMatrixFromBarcodeMatrix(byte[][] input, int margin) {
        int doubledMargin = margin * 2;
        BitMatrix bitMatrix = new BitMatrix(input[0].length + doubledMargin, input.length + doubledMargin);
        bitMatrix.clear();
        int y = (bitMatrix.getHeight() - margin) - 1;
        int row = 0;
        while (row < input.length) {
            byte[] rowBytes = input[row];
            for (int x = 0; x < input[0].length; x++) {
                if (rowBytes[x] == 1) {
                    bitMatrix.set(x + margin, y);
                }
            }
            row++;
            y--;
        }
        return bitMatrix;
    }

    /**
     * Example: a first matrix 100 columns wide and 80 rows tall, with width 400 and height 200,
     * gives scaleX 4 and scale 2, so 2 wins and the matrix is rebuilt at x scale 2 and y scale 8,
     * keeping the 1:4 ratio.
     */
    public static BitMatrix bitMatrixFromEncoder(PDF417 pdf417Builder, String s, int errorCorrection, int width, int height, int margin) throws WriterException {
        pdf417Builder.generateBarcodeLogic(s, errorCorrection);
        byte[][] matrix = pdf417Builder.getBarcodeMatrix().getScaledMatrix(1, 4);
        // Rotates when the requested box and the symbol disagree on which side is longer, e.g. a
        // 100 x 300 request for a wide symbol.
        boolean heightLarger = height > width;
        boolean matrixTaller = matrix[0].length < matrix.length;
        boolean rotated;
        if (heightLarger != matrixTaller) {
            matrix = rotateArray(matrix);
            rotated = true;
        } else {
            rotated = false;
        }
        int scaleX = width / matrix[0].length;
        int scale = height / matrix.length;
        if (scaleX < scale) {
            scale = scaleX;
        }
        // With scale 0 or 1 the (1, 4) matrix is used unchanged, so a box smaller than the symbol
        // yields a result larger than asked.
        if (scale > 1) {
            // The encoder returns this matrix unrotated, so it has to be rotated again to keep the
            // orientation chosen above.
            byte[][] scaled = pdf417Builder.getBarcodeMatrix().getScaledMatrix(scale, scale << 2);
            if (rotated) {
                scaled = rotateArray(scaled);
            }
            return bitMatrixFromBarcodeMatrix(scaled, margin);
        }
        return bitMatrixFromBarcodeMatrix(matrix, margin);
    }

    /**
     * Row i becomes column length - 1 - i, so the first row ends up as the last column, a quarter
     * turn clockwise; a 2 x 3 input gives a 3 x 2 result.
     */
    public static byte[][] rotateArray(byte[][] input) {
        byte[][] rotated = new byte[input[0].length][input.length];
        for (int i = 0; i < input.length; i++) {
            int column = (input.length - i) - 1;
            for (int j = 0; j < input[0].length; j++) {
                rotated[j][column] = input[i][j];
            }
        }
        return rotated;
    }

    @Override
    public BitMatrix encode(String s, BarcodeFormat barcodeFormat, int width, int height) throws WriterException {
        return encode(s, barcodeFormat, width, height, null);
    }

    @Override
    public BitMatrix encode(String s, BarcodeFormat barcodeFormat, int width, int height, Map<EncodeHintType, ?> map) throws WriterException {
        if (barcodeFormat != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got ".concat(String.valueOf(barcodeFormat)));
        }
        PDF417 pdf417 = new PDF417();
        // Defaults are margin 30 and error-correction level 2; the else branch sets the same
        // values again.
        int margin = 30;
        int errorCorrection = 2;
        if (map != null) {
            if (map.containsKey(EncodeHintType.PDF417_COMPACT)) {
                // Hint values pass through toString, so typed values and strings both work; only
                // the dimensions hint is cast and must be a Dimensions, and compaction needs an
                // exact Compaction constant name.
                pdf417.setCompact(Boolean.valueOf(map.get(EncodeHintType.PDF417_COMPACT).toString()));
            }
            if (map.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                pdf417.setCompaction(Compaction.valueOf(map.get(EncodeHintType.PDF417_COMPACTION).toString()));
            }
            if (map.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                Dimensions dimensions = (Dimensions) map.get(EncodeHintType.PDF417_DIMENSIONS);
                pdf417.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
            }
            if (map.containsKey(EncodeHintType.MARGIN)) {
                margin = Integer.parseInt(map.get(EncodeHintType.MARGIN).toString());
            }
            if (map.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrection = Integer.parseInt(map.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (map.containsKey(EncodeHintType.CHARACTER_SET)) {
                pdf417.setEncoding(Charset.forName(map.get(EncodeHintType.CHARACTER_SET).toString()));
            }
        } else {
            errorCorrection = 2;
            margin = 30;
        }
        return bitMatrixFromEncoder(pdf417, s, errorCorrection, width, height, margin);
    }
}
