/*
 * Parses a binary animation resource into an AnimationData. The stream is read in a fixed order:
 * header, sequences, frames, per-frame drawing commands, image parts, then the arc, line, rect and
 * round-rect tables. For each image it loads a sheet chosen by resource path and image index. It
 * also builds a mirrored or vertically flipped copy when any command drawing from that image asks
 * for one. Arrays fill local variables and are stored on the result only after the whole stream
 * has been read, and any exception, checked or not, reaches the caller.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import fenleria.ImageHelper;

public final class AnimationLoader {
	/**
	 * Throws IllegalArgumentException for a null loader; the path must be an absolute classpath
	 * resource, since it is resolved through String.class.
	 */
	public static AnimationData load(String path, boolean unusedFlag, ImageHelper imageLoader) {
		try {
			if (imageLoader == null) {
				throw new IllegalArgumentException("Image Loader cannot be null");
			} else {
				// Passing false makes AnimationPlayer use the single-sheet drawing branch, where
				// each image group is an Image[] of normal and flipped sheets.
				AnimationData result = new AnimationData(false);
				DataInputStream stream = new DataInputStream(String.class.getResourceAsStream(path));

				short[] sequences;
				short[] frames;
				short[] commands;
				short[] frameCommandRanges;
				short[] parts;
				short[] imageOffsets;
				int[] arcs;
				int[] lines;
				int[] rects;
				int[] roundRects;
				try {
					// The leading short and string are consumed only to move the stream past the
					// header.
					stream.readShort();
					stream.readUTF();
					byte sequenceCount;
					// Each sequence takes two slots, its first and last frame number (inclusive),
					// so 3 sequences give an array of 6.
					sequences = new short[(sequenceCount = stream.readByte()) << 1];

					for (int i = 0; i < sequenceCount; ++i) {
						sequences[i * 2] = stream.readShort();
						sequences[i * 2 + 1] = stream.readShort();
					}

					short frameCount;
					// Each frame takes four slots; slot 0 selects a command range and slot 1, read
					// as a byte, is the duration AnimationPlayer.advance compares its tick
					// against.
					frames = new short[(frameCount = stream.readShort()) << 2];

					for (int i = 0; i < frameCount; ++i) {
						frames[i * 4] = stream.readShort();
						frames[i * 4 + 1] = stream.readByte();
						frames[i * 4 + 2] = stream.readShort();
						frames[i * 4 + 3] = stream.readShort();
					}

					short commandLength;
					// The stored length counts shorts, four per command, so a length of 40 means
					// 10 commands; that count is used later to scan image flips.
					int commandCount = (commandLength = stream.readShort()) >> 2;
					commands = new short[commandLength];
					short frameRangeCount = stream.readShort();
					short commandPos = 0;
					frameCommandRanges = new short[frameRangeCount << 1];

					for (int i = 0; i < frameRangeCount; ++i) {
						// Each range records the first and the inclusive last command slot of one
						// frame. For a frame with 2 commands starting at slot 8, this gives (8,
						// 15).
						frameCommandRanges[i * 2] = commandPos;
						short frameCommandCount = stream.readShort();

						for (int j = 0; j < frameCommandCount; ++j) {
							commands[commandPos++] = stream.readShort();
							commands[commandPos++] = stream.readShort();
							commands[commandPos++] = stream.readShort();
							// Slot 3 is the type byte: bit 0 clear marks an image part, bits 1-2
							// are the part's flip and bits 3-7 the image index.
							commands[commandPos++] = stream.readByte();
						}

						// With zero commands the end is one below the start, which makes
						// AnimationPlayer.paint's loop skip the frame.
						frameCommandRanges[i * 2 + 1] = (short) (commandPos - 1);
					}

					short partCount = stream.readShort();
					byte imageCount = stream.readByte();
					// Four slots per part, holding source x, source y, width and height within the
					// image sheet. The per-image counts read below must add up to partCount.
					parts = new short[partCount << 2];
					short partPos = 0;
					imageOffsets = new short[imageCount];
					short partOffset = 0;

					for (int imageIndex = 0; imageIndex < imageCount; ++imageIndex) {
						// The offset counts parts, not slots. If image 0 has 3 parts and image 1
						// has 2, the offsets are 0 and 3, which paint subtracts from a part index
						// in multi-image mode.
						imageOffsets[imageIndex] = partOffset;
						short imagePartCount = stream.readShort();

						for (int j = 0; j < imagePartCount; ++j) {
							parts[partPos++] = stream.readShort();
							parts[partPos++] = stream.readShort();
							parts[partPos++] = stream.readShort();
							parts[partPos++] = stream.readShort();
						}

						partOffset += imagePartCount;

						// collect the flip bits of every image command that draws from this image
						byte flipBits = 0;
						// The command table is complete by this point because commands precede
						// parts in the stream, so every image can look at all commands.
						for (int j = 0; j < commandCount; ++j) {
							short command = commands[(j << 2) + 3];
							// A type of 10 decodes to image 1 with flip bits 2. Shifting right by
							// 1 in the next step makes that flip 1, a mirror.
							byte commandImage = (byte) ((command & 248) >> 3);
							if ((command & 1) == 0 && commandImage == imageIndex) {
								flipBits |= command & 7;
							}
						}

						// Flip 1 means only mirrored parts, 2 only vertically flipped parts and 3
						// both. Slot 1 of the image array holds the transformed sheet that paint
						// selects by drawFlip.
						byte flip = (byte) (flipBits >> 1);
						Image[] images = new Image[2];
						// May be null when the path and index match no sheet in loadSheet.
						images[0] = loadSheet(path, imageIndex);
						// For the first image of this one resource a mirrored copy is built even
						// when no command requests it.
						boolean alwaysMirrored = path.equals("/cartoon/111.anu") && imageIndex == 0;
						if (flip == 1 || flip == 3 || alwaysMirrored) {
							// TRANS_MIRROR is a left-right mirror.
							images[1] = Image.createImage(images[0], 0, 0, images[0].getWidth(), images[0].getHeight(), Sprite.TRANS_MIRROR);
						}

						if (flip == 2 || flip == 3) {
							// TRANS_MIRROR_ROT180 is a top-bottom flip. When both flips occur, this copy
							// replaces the mirrored one.
							images[1] = Image.createImage(images[0], 0, 0, images[0].getWidth(), images[0].getHeight(), Sprite.TRANS_MIRROR_ROT180);
						}

						result.imageGroups.addElement(images);
					}

					short arcCount;
					// Five ints per arc: width, height, start angle, arc angle and color, matching
					// the order paint passes to drawArc and fillArc.
					arcs = new int[(arcCount = stream.readShort()) * 5];

					for (int i = 0; i < arcCount; ++i) {
						arcs[i * 5] = stream.readShort();
						arcs[i * 5 + 1] = stream.readShort();
						arcs[i * 5 + 2] = stream.readShort();
						arcs[i * 5 + 3] = stream.readShort();
						arcs[i * 5 + 4] = stream.readInt();
					}

					short lineCount;
					// Three ints per line: end x, end y and color; the start point comes from the
					// command itself.
					lines = new int[(lineCount = stream.readShort()) * 3];

					for (int i = 0; i < lineCount; ++i) {
						lines[i * 3] = stream.readShort();
						lines[i * 3 + 1] = stream.readShort();
						lines[i * 3 + 2] = stream.readInt();
					}

					short rectCount;
					// Three ints per rectangle: width, height and color.
					rects = new int[(rectCount = stream.readShort()) * 3];

					for (int i = 0; i < rectCount; ++i) {
						rects[i * 3] = stream.readShort();
						rects[i * 3 + 1] = stream.readShort();
						rects[i * 3 + 2] = stream.readInt();
					}

					short roundRectCount;
					// Five ints per rounded rectangle: width, height, arc width, arc height and
					// color.
					roundRects = new int[(roundRectCount = stream.readShort()) * 5];

					for (int i = 0; i < roundRectCount; ++i) {
						roundRects[i * 5] = stream.readShort();
						roundRects[i * 5 + 1] = stream.readShort();
						roundRects[i * 5 + 2] = stream.readShort();
						roundRects[i * 5 + 3] = stream.readShort();
						roundRects[i * 5 + 4] = stream.readInt();
					}

					// trailing pairs are read but not kept
					short pairCount;
					short[] extraPairs = new short[(pairCount = stream.readShort()) << 1];

					for (int i = 0; i < pairCount; ++i) {
						extraPairs[i * 2] = stream.readShort();
						extraPairs[i * 2 + 1] = stream.readShort();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The trace is printed here before the stream is closed and the exception goes
					// on to the outer handler.
					throw e;
				} finally {
					// Runs on both success and failure, so the resource stream is closed before
					// any result or exception leaves the method.
					stream.close();
				}

				// Reached only when every section was read, so a caller never receives partly
				// filled tables.
				result.sequences = sequences;
				result.frames = frames;
				result.frameCommandRanges = frameCommandRanges;
				result.commands = commands;
				result.parts = parts;
				result.arcs = arcs;
				result.lines = lines;
				result.rects = rects;
				result.roundRects = roundRects;
				result.imageOffsets = imageOffsets;
				return result;
			}
		} catch (Throwable thrown) {
			// Lets checked exceptions such as IOException leave load without a throws clause; the
			// throw inside rethrowUnchecked happens first, so the returned value is never used.
			throw rethrowUnchecked(thrown);
		}
	}

	// rethrows any throwable, checked or not, without declaring it
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Maps each animation resource path and image index to one sheet file, and several resources
	 * share the same sheets. Branches for one path are independent ifs, so at most one of them
	 * matches. Any other path or index leaves the result null.
	 */
	private static Image loadSheet(String path, int imageIndex) {
		Image image = null;

		if (path.equals("/cartoon/1.anu")) {
			if (imageIndex == 0) {
				image = ImageHelper.loadImage("/cartoon/jianke.png");
			}
			if (imageIndex == 1) {
				image = ImageHelper.loadImage("/cartoon/jianke1.png");
			}
			if (imageIndex == 2) {
				image = ImageHelper.loadImage("/cartoon/bu_jian.png");
			}
			if (imageIndex == 3) {
				image = ImageHelper.loadImage("/cartoon/he_ying_jian.png");
			}
			if (imageIndex == 4) {
				image = ImageHelper.loadImage("/cartoon/biaoxue.png");
			}
		}
		else if (path.equals("/cartoon/2.anu")) {
			if (imageIndex == 0) {
				image = ImageHelper.loadImage("/cartoon/qiangdao.png");
			}
			if (imageIndex == 1) {
				image = ImageHelper.loadImage("/cartoon/qiangdao1.png");
			}
			if (imageIndex == 2) {
				image = ImageHelper.loadImage("/cartoon/nv_dao_cai.png");
			}
			if (imageIndex == 3) {
				image = ImageHelper.loadImage("/cartoon/biaoxue.png");
			}
		} // 强盗
		else if (path.equals("/cartoon/3.anu")) {
			if (imageIndex == 0) {
				image = ImageHelper.loadImage("/cartoon/liumang.png");
			}
			if (imageIndex == 1) {
				image = ImageHelper.loadImage("/cartoon/liumang1.png");
			}
			if (imageIndex == 2) {
				image = ImageHelper.loadImage("/cartoon/biaoxue.png");
			}
		} // 流氓
		else if (path.equals("/cartoon/4.anu")) {
			if (imageIndex == 0) {
				image = ImageHelper.loadImage("/cartoon/bukuai.png");
			}
			if (imageIndex == 1) {
				image = ImageHelper.loadImage("/cartoon/bukuai1.png");
			}
			if (imageIndex == 2) {
				image = ImageHelper.loadImage("/cartoon/bu_jian.png");
			}
			if (imageIndex == 3) {
				image = ImageHelper.loadImage("/cartoon/biaoxue.png");
			}
		} // 捕快
		else if (path.equals("/cartoon/5.anu")) {
			if (imageIndex == 0) {
				image = ImageHelper.loadImage("/cartoon/nvxia.png");
			}
			if (imageIndex == 1) {
				image = ImageHelper.loadImage("/cartoon/nvxia1.png");
			}
			if (imageIndex == 2) {
				image = ImageHelper.loadImage("/cartoon/nv_dao_cai.png");
			}
			if (imageIndex == 3) {
				image = ImageHelper.loadImage("/cartoon/biaoxue.png");
			}
		} // 女侠
		else if (path.equals("/cartoon/6.anu")) {
			if (imageIndex == 0) {
				image = ImageHelper.loadImage("/cartoon/xiong.png");
			}
			if (imageIndex == 1) {
				image = ImageHelper.loadImage("/cartoon/biaoxue.png");
			}
		} // 熊
		else if (path.equals("/cartoon/7.anu")) {
			if (imageIndex == 0) {
				image = ImageHelper.loadImage("/cartoon/ying.png");
			}
			if (imageIndex == 1) {
				image = ImageHelper.loadImage("/cartoon/he_ying_jian.png");
			}
			if (imageIndex == 2) {
				image = ImageHelper.loadImage("/cartoon/biaoxue.png");
			}
		} // 鹰
		else if (path.equals("/cartoon/8.anu")) {
			if (imageIndex == 0) {
				image = ImageHelper.loadImage("/cartoon/laohu.png");
			}
			if (imageIndex == 1) {
				image = ImageHelper.loadImage("/cartoon/laohu1.png");
			}
			if (imageIndex == 2) {
				image = ImageHelper.loadImage("/cartoon/biaoxue.png");
			}
		} // 老虎
		else if (path.equals("/cartoon/9.anu")) {
			if (imageIndex == 0) {
				image = ImageHelper.loadImage("/cartoon/lang.png");
			}
			if (imageIndex == 1) {
				image = ImageHelper.loadImage("/cartoon/biaoxue.png");
			}
		} // 狼
		else if (path.equals("/cartoon/10.anu")) {
			if (imageIndex == 0) {
				image = ImageHelper.loadImage("/cartoon/eyu.png");
			}
			if (imageIndex == 1) {
				image = ImageHelper.loadImage("/cartoon/biaoxue.png");
			}
		} // 鳄鱼
		else if (path.equals("/cartoon/11.anu")) {
			if (imageIndex == 0) {
				image = ImageHelper.loadImage("/cartoon/hedaxia.png");
			}
			if (imageIndex == 1) {
				image = ImageHelper.loadImage("/cartoon/hedaxia1.png");
			}
			if (imageIndex == 2) {
				image = ImageHelper.loadImage("/cartoon/he_huang.png");
			}
			if (imageIndex == 3) {
				image = ImageHelper.loadImage("/cartoon/he_ying_jian.png");
			}
			if (imageIndex == 4) {
				image = ImageHelper.loadImage("/cartoon/biaoxue.png");
			}
		} // 和大侠
		else if (path.equals("/cartoon/12.anu")) {
			if (imageIndex == 0) {
				image = ImageHelper.loadImage("/cartoon/caihuaying.png");
			}
			if (imageIndex == 1) {
				image = ImageHelper.loadImage("/cartoon/caihuaying1.png");
			}
			if (imageIndex == 2) {
				image = ImageHelper.loadImage("/cartoon/nv_dao_cai.png");
			}
			if (imageIndex == 3) {
				image = ImageHelper.loadImage("/cartoon/biaoxue.png");
			}
		}
		else if (path.equals("/cartoon/13.anu")) {
			if (imageIndex == 0) {
				image = ImageHelper.loadImage("/cartoon/huangdadan.png");
			}
			if (imageIndex == 1) {
				image = ImageHelper.loadImage("/cartoon/huangdadan1.png");
			}
			if (imageIndex == 2) {
				image = ImageHelper.loadImage("/cartoon/he_huang.png");
			}
			if (imageIndex == 3) {
				image = ImageHelper.loadImage("/cartoon/he_huang.png");
			}
			if (imageIndex == 4) {
				image = ImageHelper.loadImage("/cartoon/biaoxue.png");
			}
		} // 黄大胆
		else if (path.equals("/cartoon/14.anu")) {
			if (imageIndex == 0) {
				image = ImageHelper.loadImage("/cartoon/siwang.png");
			}
		} // 死亡
		else if (path.equals("/cartoon/15.anu")) {
			if (imageIndex == 0) {
				image = ImageHelper.loadImage("/cartoon/laolao.png");
			}
			if (imageIndex == 1) {
				image = ImageHelper.loadImage("/cartoon/laolao1.png");
			}
			if (imageIndex == 2) {
				image = ImageHelper.loadImage("/cartoon/biaoxue.png");
			}
		} // 老佬
		else if (path.equals("/cartoon/111.anu")) {
			if (imageIndex == 0) {
				image = ImageHelper.loadImage("/cartoon/niaoren.png");
			}
		}

		// Null when nothing matched; load still stores the null in slot 0 of the image group.
		return image;
	}
}
