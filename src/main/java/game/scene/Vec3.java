/*
 * Mutable holder for three integer coordinates, each starting at zero.
 */
package game.scene;

public final class Vec3 {

    public int x;
    public int y;
    public int z;

    public Vec3() {}
}
