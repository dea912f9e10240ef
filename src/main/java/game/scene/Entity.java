package game.scene;

/** Something placed in the world, with a position and a velocity. */
public abstract class Entity {

    public Vec3 position = new Vec3();
    public Vec3 velocity = new Vec3();
}
