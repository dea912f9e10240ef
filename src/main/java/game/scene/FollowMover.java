/*
 * Each update moves position.y toward target through Draw.approach with a step of three units per
 * millisecond, pins x and z, and sets velocity from RandomUtil.sin and cos of y times 12; isMoving
 * is true until y equals target.
 */
package game.scene;

public final class FollowMover extends Entity {

    public int scale;
    public int target;

    public FollowMover() {
        scale = 0;
        target = 0;
    }

    public void update(long ms) {
        position.y = Draw.approach(position.y, target, (int)ms * 3);
        scale = 12;
        position.x = -400;
        position.z = 0;
        velocity.x = (RandomUtil.sin(position.y) >> 8) * scale;
        velocity.y = -300;
        velocity.z = (RandomUtil.cos(position.y) >> 8) * scale;
    }

    public boolean isMoving() {
        return target == position.y ? false : true;
    }
}
