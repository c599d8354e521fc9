/*
 * Holds the flat short and int tables built by AnimationLoader and the per-image sheet arrays that
 * AnimationPlayer indexes while stepping and painting frames.
 */
package unnamed;

import java.util.Vector;

public final class AnimationData {
	public short[] sequences;
	public short[] frames;
	public short[] commands;
	public short[] parts;
	public int[] arcs;
	public int[] lines;
	public int[] rects;
	public int[] roundRects;
	public short[] imageOffsets;
	short[] frameCommandRanges;
	boolean multiImage;
	Vector imageGroups;

	protected AnimationData(boolean multiImage) {
		this.imageGroups = new Vector();
		this.multiImage = multiImage;
	}
}
