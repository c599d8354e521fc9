/*
 * Checks that AnimationPlayer picks the sheet matching a part's flip and offsets it so the
 * mirrored source rectangle lands at the draw origin. paintPart builds minimal AnimationData with
 * one sequence, frame and command, paints it, and returns a Recorder holding the last drawImage
 * arguments.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * A part of a single sheet drawn flipped: the sheet of that flip is drawn, offset so that the
 * part's mirrored rectangle falls into the clip.
 */
public class AnimationPlayerTest {
    /**
     * A fixed 100 by 40 size lets the mirrored offsets be worked out by hand.
     */
    private static final class Sheet extends Image {
        public int getWidth() {
            return 100;
        }

        public int getHeight() {
            return 40;
        }
    }

    /**
     * Keeps only the most recent drawImage call and ignores clipping, so tests see just the chosen
     * image and its position.
     */
    private static final class Recorder extends Graphics {
        Image image;
        int x, y;

        public void drawImage(Image image, int x, int y, int anchor) {
            this.image = image;
            this.x = x;
            this.y = y;
        }

        public void clipRect(int x, int y, int width, int height) {
        }

        public void setClip(int x, int y, int width, int height) {
        }
    }

    /** One frame with one command: part 0 (source 10,5, 20x8) of image 0 with the given part flip. */
    private static Recorder paintPart(int partFlip, Image[] sheets) {
        AnimationData data = new AnimationData(false);
        data.sequences = new short[] {0, 0};
        data.frames = new short[] {0, 0, 0, 0};
        data.frameCommandRanges = new short[] {0, 4};
        // The part flip is shifted one bit left into the fourth command word.
        data.commands = new short[] {0, 0, 0, (short) (partFlip << 1)};
        data.parts = new short[] {10, 5, 20, 8};
        data.imageGroups.addElement(sheets);
        // Player flip 0 and origin 0,0 mean the offsets come from the part alone.
        AnimationPlayer player = new AnimationPlayer(data) {
            protected byte getFlip() {
                return 0;
            }

            protected void onEnd() {
            }

            protected int getX() {
                return 0;
            }

            protected int getY() {
                return 0;
            }
        };
        player.setSequence(0);
        Recorder graphics = new Recorder();
        player.paint(graphics);
        return graphics;
    }

    @Test
    public void aFlippedPartMirrorsItsSourceOnTheFlippedSheet() {
        // The sheet index matches the flip value: 1 is horizontal, 2 is vertical.
        Image[] sheets = {new Sheet(), new Sheet(), new Sheet()};
        Recorder horizontal = paintPart(1, sheets);
        assertSame(sheets[1], horizontal.image);
        // Horizontal mirroring moves the source x to 100 - 20 - 10 = 70, drawn at -70, while y
        // stays at -5.
        assertEquals("less source x 100 - 20 - 10", -70, horizontal.x);
        assertEquals(-5, horizontal.y);
        Recorder vertical = paintPart(2, sheets);
        assertSame(sheets[2], vertical.image);
        assertEquals(-10, vertical.x);
        // Vertical mirroring gives 40 - 8 - 5 = 27, so the sheet is drawn at y -27 and x stays at
        // -10.
        assertEquals("less source y 40 - 8 - 5", -27, vertical.y);
    }
}
