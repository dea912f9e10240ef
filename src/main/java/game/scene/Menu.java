package game.scene;

import java.util.Vector;

import z.Game;

/** A list of menu items with a selection, shown in a box; ItemListScreen draws and moves it. */
public abstract class Menu {

    public Vector items = new Vector();
    public int selected;
    public int scrollOffset;
    public int left, top, width, height;
    public int rowHeight;
    /** Text anchor of the rows. */
    public int textAnchor;
    /** Background colour, filled when its top byte is clear. */
    public int backgroundColour;
    public Screen listener;
    public FontLoader itemFont;

    public Menu(FontLoader f) {
        itemFont = f;
    }

    public void clear() {
        items.removeAllElements();
        selected = 0;
        scrollOffset = 0;
    }

    public void addItem(String text, int value) {
        items.addElement(new MenuItem(text, value));
    }

    /** Adds a row whose value is not used: its listener handles it by the row index. */
    public void addLabel(String text) {
        addItem(text, -1);
    }

    public void setItem(int index, String text, int value) {
        items.setElementAt(new MenuItem(text, value), index);
    }

    public void setSelected(int index) {
        selected = index;
    }

    public void setBounds(int x, int y, int w, int h) {
        left = x;
        top = y;
        width = w;
        height = h;
    }

    /** Hands the selected row and its value (-1 when the list is empty) to the listener on confirm. */
    public void update(long ms, long[] input) {
        if ((Game.keyChar == '5') || (Game.keyChar == 0)) {
            listener.onItemChosen(selected, items.size() > 0 ? ((MenuItem) items.elementAt(selected)).value : -1);
        }
    }
}
