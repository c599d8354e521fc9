/*
 * Plays an animation at a CartoonSprite's current position, never flipped, and calls the sprite's
 * updateFrame whenever a sequence ends without looping.
 */
package unnamed;

import fenleria.CartoonSprite;

public final class ActorPlayer extends AnimationPlayer {
    private CartoonSprite actor;

    public ActorPlayer(AnimationData data, CartoonSprite actor) {
        super(data);
        this.actor = actor;
    }

    public final void onEnd() {
        this.actor.updateFrame();
    }

    public final byte getFlip() {
        return 0;
    }

    public final int getX() {
        return this.actor.getX();
    }

    public final int getY() {
        return this.actor.getY();
    }
}
