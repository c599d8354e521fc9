/*
 * Steps through and paints one animation held in an AnimationData. setSequence picks a first/last
 * frame pair and resets to its first frame. advance counts ticks against each frame's duration,
 * moves on and either wraps to the loop frame or calls onEnd. paint runs the current frame's
 * drawing commands relative to getX and getY. Subclasses supply the position, the flip for the
 * whole animation and the end callback, and setSequence should come first so sequenceLength and
 * frameIndex match a real sequence.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AnimationPlayer {
	private AnimationData data;
	private int sequenceIndex;
	/**
	 * Offset of the shown frame within the current sequence, from 0 to sequenceLength - 1.
	 */
	private int frameInSequence;
	private int sequenceLength;
	/**
	 * Offset that advance wraps to after the last frame. It defaults to 0, and any negative value
	 * ends the sequence instead.
	 */
	private int loopFrame;
	private int tick;
	/**
	 * Index into frameCommandRanges, taken from slot 0 of the current frame record.
	 */
	private int frameIndex;

	public AnimationPlayer(AnimationData data) {
		this.data = data;
	}

	public final void setSequence(int sequence) {
		this.sequenceIndex = sequence;
		int index = this.sequenceIndex << 1;
		// Frame numbers are inclusive, so a pair (4, 9) gives a length of 6.
		this.sequenceLength = this.data.sequences[index + 1] - this.data.sequences[index] + 1;
		this.setFrame(0);
	}
	
	public final void setFrame(int frame) {
		this.frameInSequence = frame;
		// Resetting the tick makes the new frame wait its full duration before advancing again.
		this.tick = 0;
		int index = this.data.sequences[this.sequenceIndex << 1] + frame;
		this.frameIndex = this.data.frames[index << 2];
	}
	
	public final void setLoopFrame(int frame) {
		this.loopFrame = frame;
	}
	
	public final void advance() {
		int index = this.data.sequences[this.sequenceIndex << 1] + this.frameInSequence;
		// stay on the current frame until its duration has passed
		if(this.tick < this.data.frames[(index << 2) + 1]) {
			++this.tick;
		} else {
			if (this.frameInSequence >= this.sequenceLength - 1) {
				// a negative loop frame ends the animation instead of looping
				if (this.loopFrame < 0) {
					// Nothing else changes, so each later call repeats onEnd until a new sequence
					// or loop frame is set.
					this.onEnd();
					return;
				}
				// One below loopFrame so that setFrame below lands on loopFrame itself.
				this.frameInSequence = this.loopFrame - 1;
			}
			this.setFrame(this.frameInSequence + 1);
			// Counts the switching call as the new frame's first tick, so a frame with duration 2
			// is left on the second call after it is entered.
			++this.tick;
		}
	}
	
	
	public final void paint(Graphics graphics) {
		// Start and inclusive end command slots of the current frame; an end below the start draws
		// nothing.
		int pos = this.data.frameCommandRanges[this.frameIndex << 1];
		int end = this.data.frameCommandRanges[(this.frameIndex << 1) + 1];
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		// Saved because image parts narrow the clip with clipRect, and it is restored after each
		// command.
		int clipHeight = graphics.getClipHeight();
		while (pos < end) {
			short index = this.data.commands[pos++];
			int x = this.data.commands[pos++];
			int y = this.data.commands[pos++];
			byte type = (byte) this.data.commands[pos++];
			if ((type & 1) == 0) {
				// even types draw a part of an image
				byte imageIndex = (byte) ((type & 248) >> 3);
				byte partFlip = (byte) ((type & 7) >> 1);
				int partPos = index << 2;
				int srcX = this.data.parts[partPos++];
				int srcY = this.data.parts[partPos++];
				short width = this.data.parts[partPos++];
				short height = this.data.parts[partPos];
				byte flip = this.getFlip();
				byte drawFlip;
				// Equal flips cancel, so a mirrored part on a mirrored player draws unflipped.
				// Against no flip the other one is used. Mirror combined with vertical flip is
				// skipped.
				if (partFlip == flip) {
					drawFlip = 0;
				} else if (partFlip == 0 || flip == 0) {
					drawFlip = (byte) (partFlip + flip);
				} else {
					System.out.println("FLIP H and FLIP V, cannot be used at a same time, use your own implementation");
					graphics.setClip(clipX, clipY, clipWidth, clipHeight);
					continue;
				}


				// Mirrors around the player's origin, e.g. x 5 with width 10 becomes -15, so the
				// span 5..15 becomes -15..-5.
				if (flip == 1) {
					x = -x - width;
				} else if (flip == 2) {
					y = -y - height;
				}

				if (this.data.multiImage) {
					// In this mode each image group is indexed by part within the image and then
					// by flip.
					int frame = index - this.data.imageOffsets[imageIndex];
					graphics.drawImage(((Image[][]) this.data.imageGroups.elementAt(imageIndex))[frame][drawFlip], x + this.getX(), y + this.getY(), Graphics.TOP | Graphics.LEFT);
				} else {
					Image[] images = (Image[]) this.data.imageGroups.elementAt(imageIndex);
					if (drawFlip == 1) {
						// The flipped sheet is mirrored, so the part moves: with a sheet width
						// 100, srcX 20 and width 30, it starts at 50.
						srcX = images[0].getWidth() - width - srcX;
					} else if (drawFlip == 2) {
						srcY = images[0].getHeight() - height - srcY;
					}

					x += this.getX();
					y += this.getY();
					graphics.clipRect(x, y, width, height);
					// The whole sheet is drawn, shifted so the part lands at x, y, and the clip
					// set above cuts off everything else.
					graphics.drawImage(images[drawFlip], x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
				}
			} else {
				// Odd type codes pick shapes: 1/3 arc, 5 line, 7/9 rectangle, 11/13 rounded
				// rectangle, and the higher code of each pair is filled.
				if (type == 1 || type == 3) {
					int arcIndex = index * 5;
					int width = this.data.arcs[arcIndex];
					int height = this.data.arcs[arcIndex + 1];
					int startAngle = this.data.arcs[arcIndex + 2];
					int arcAngle = this.data.arcs[arcIndex + 3];
					int color = this.data.arcs[arcIndex + 4];
					boolean filled = type == 3;
					byte flip = this.getFlip();
					if (flip == 1) {
						x = -x - width;
					} else if (flip == 2) {
						y = -y - height;
					}

					x += this.getX();
					y += this.getY();
					graphics.setColor(color);
					if (filled) {
						graphics.fillArc(x, y, width, height, startAngle, arcAngle);
					} else {
						graphics.drawArc(x, y, width, height, startAngle, arcAngle);
					}
				} else {
					if (type == 5) {
						int lineIndex = index * 3;
						int endX = this.data.lines[lineIndex];
						int endY = this.data.lines[lineIndex + 1];
						int color = this.data.lines[lineIndex + 2];
						byte flip = this.getFlip();
						if (flip == 1) {
							// Both endpoints are negated with no width term, since a line is given
							// by two points, not a box.
							x = -x;
							endX = -endX;
						} else if (flip == 2) {
							y = -y;
							endY = -endY;
						}

						x += this.getX();
						endX += this.getX();
						y += this.getY();
						endY += this.getY();
						graphics.setColor(color);
						graphics.drawLine(x, y, endX, endY);
					} else if (type != 7 && type != 9) {
						if (type == 11 || type == 13) {
							int roundRectIndex = index * 5;
							int width = this.data.roundRects[roundRectIndex];
							int height = this.data.roundRects[roundRectIndex + 1];
							int arcWidth = this.data.roundRects[roundRectIndex + 2];
							int arcHeight = this.data.roundRects[roundRectIndex + 3];
							int color = this.data.roundRects[roundRectIndex + 4];
							boolean filled = type == 13;
							byte flip = this.getFlip();
							if (flip == 1) {
								x = -x - width;
							} else if (flip == 2) {
								y = -y - height;
							}

							x += this.getX();
							y += this.getY();
							graphics.setColor(color);
							if (filled) {
								graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
							} else {
								graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
							}
						}
					} else {
						int rectIndex = index * 3;
						int width = this.data.rects[rectIndex];
						int height = this.data.rects[rectIndex + 1];
						int color = this.data.rects[rectIndex + 2];
						boolean filled = type == 9;
						graphics.setColor(color);
						byte flip = this.getFlip();
						if (flip == 1) {
							x = -x - width;
						} else if (flip == 2) {
							y = -y - height;
						}

						x += this.getX();
						y += this.getY();
						if (filled) {
							graphics.fillRect(x, y, width, height);
						} else {
							graphics.drawRect(x, y, width, height);
						}
					}
				}
			}

			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}
	
	protected abstract byte getFlip();

	protected abstract void onEnd();

	protected abstract int getX();

	protected abstract int getY();
}
