/*
 * Adds a small corner image to a card sprite, picking the image from the card number and a
 * variant. The loader is opened once in the constructor with a fallback drawable, decorate reads
 * from it on each call, and recycle clears it.
 */
package game;

import android.graphics.Bitmap;

import app.core.IndexedBitmapLoader;
import app.gfx.TexturedSprite;

import com.ralvenex.itw.itwmj16.R;

import java.util.Locale;

public class CardNumberDrawer {

    public IndexedBitmapLoader cardLoader;

    public CardNumberDrawer() {
        cardLoader = new IndexedBitmapLoader();
        cardLoader.setFallbackResourceId(R.drawable.empty);
        cardLoader.open2("cardnum.pkg");
    }

    public void decorate(TexturedSprite sprite, int card, int variant) {

        char spriteType = 0;
        int spriteBase = 0;

        // Below 41 the glyph is character 47 + card % 10, so card 13 gives 50, the digit '2'; both
        // branches compute the same value.
        if (card < 21) {
            spriteType = (char) (47 + (card % 10));

        } else if (card < 41) {
            spriteType = (char) (47 + (card % 10));

        } else if (card < 51) {
            // Remainders 1 to 4 map to letters; any other remainder leaves spriteType at 0, which
            // is still formatted into the key.
            spriteBase = card % 10;
            if (spriteBase == 1) {
                spriteType = 'E';
            } else if (spriteBase == 2) {
                spriteType = 'S';
            } else if (spriteBase == 3) {
                spriteType = 'W';
            } else if (spriteBase == 4) {
                spriteType = 'N';
            }

        } else if (card < 61) {
            spriteBase = card % 10;
            if (spriteBase == 1) {
                spriteType = 'G';
            } else if (spriteBase == 2) {
                spriteType = 'R';
            } else if (spriteBase == 3) {
                spriteType = 'W';
            }
        } else {
            return;
        }

        String key = String.format(Locale.US, "%d_%c.png", variant, spriteType);
        Bitmap bitmap = cardLoader.loadBitmap(key);
        // The overlay is attached only when the load succeeded, one z-level above the card,
        // anchored at (0, 1) and placed at the card's height.
        if (cardLoader.isLastLoadOk()) {
            TexturedSprite number = new TexturedSprite(bitmap);
            number.setAnchor(0, 1);
            number.setPosition(0, sprite.getHeight());
            number.setOwnsBitmap(true);

            sprite.addChild(number, sprite.getZOrder() + 1);
        }
    }

    public void recycle() {
        cardLoader.clear();
    }
}
