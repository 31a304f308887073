/*
 * Checks two rules without the emulator. GameCanvas.formatText swaps each $n for the n-th argument
 * only when that argument exists. A Sprite's collision box moves with the sprite's position and
 * mirrors when the sprite is flipped. The sprite test registers id 30 from a hand-built stream and
 * removes it at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** Rules that the menus and the collisions rest on, checked without the emulator. */
public class GameRulesTest {
    @Test
    public void textPlaceholdersTakeOnlyTheArgumentsGiven() {
        assertEquals("Level 3 of 5", GameCanvas.formatText("Level $0 of $1", new String[] {"3", "5"}));
        // With one argument only $0 is replaced, so $1 stays, and $x stays as it is.
        assertEquals("$1 and $x cost 3", GameCanvas.formatText("$1 and $x cost $0", new String[] {"3"}));
        // A null argument array leaves the text unchanged.
        assertEquals("Level $0", GameCanvas.formatText("Level $0", null));
    }

    @Test
    public void boxesFollowThePositionAndMirrorWhenFlipped() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dat = new DataOutputStream(bytes);
        dat.writeShort(1);
        dat.writeByte(1);
        // One frame 16 x 20 drawn from (-8, -20); its box is the 6 px right half, 10 px high.
        for (int value : new int[] {0, 0, 16, 20, -8, -20, 2, -10, 6, 10}) {
            dat.writeShort(value);
        }
        Sprite.addSprite(30, null, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 0, 0);
        Sprite sprite = new Sprite(30);
        sprite.setX(100);
        sprite.setY(50);
        assertEquals(16, sprite.getFrameWidth());
        // Left is 100 + 2 = 102. Right is 102 + 6 - 1 = 107, so the edges are inclusive. Top is 50
        // - 10 = 40 and bottom is 40 + 10 - 1 = 49.
        assertEquals(102, sprite.getBoxLeft(0, 0));
        assertEquals(107, sprite.getBoxRight(0, 0));
        assertEquals(40, sprite.getBoxTop(0, 0));
        assertEquals(49, sprite.getBoxBottom(0, 0));
        sprite.flipped = true;
        sprite.flipOrigin = true;
        // Flipped, the box mirrors about x: left is 100 - 2 - 6 = 92 and right is 100 - 2 - 1 =
        // 97.
        assertEquals(92, sprite.getBoxLeft(0, 0));
        assertEquals(97, sprite.getBoxRight(0, 0));
        Sprite.removeSprite(30);
    }
}
