package game.scene;

/** One row of a menu: the text drawn and the value handed to the listener. */
public class MenuItem {

    public String text;
    public int value;

    public MenuItem(String text, int value) {
        this.text = text;
        this.value = value;
    }
}
