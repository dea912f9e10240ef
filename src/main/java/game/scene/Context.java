package game.scene;

/** Level data handed to the track renderer; the renderer keeps nothing of it. */
public class Context {
}
