package game.scene;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import z.playw.BlockRunner2D.Mid;

public final class MenuScreen extends Screen
{
    public static final int[][] keyTable;
    private ItemListScreen menuBox;
    private int menuType;
    private Vector history;
    private int cheatIndex;
    public char[] cheatCode;
    
    static {
        keyTable = new int[][] { { 50, 0, 1, 2, 3, 4 }, { 51, 5, 6, 7, 8, 9 }, { 52, 10, 11, 12, 13, 14 }, { 53, 15, 16, 17, 18, 19 }, { 54, 20, 21, 22, 23, 24 }, { 55, 25, 26, 27, 28, 29 }, { 56, 30, 31, 32, 33, 34 }, { 57, 35, 36, 37, 38, 39 }, { 58, 40, 41, 42, 43, 44 }, { 59, 45, 46, 47, 48, 49 } };
    }
    
    public MenuScreen(final Game game) {
        super(game);
        this.history = new Vector();
        this.cheatCode = new char[] { '2', '2', '8', '8', '4', '6', '4', '6' };
    }
    
    public MenuScreen(final Game game, final int menuType) {
        super(game);
        this.history = new Vector();
        this.cheatCode = new char[] { '2', '2', '8', '8', '4', '6', '4', '6' };
        this.cheatIndex = 0;
        this.menuType = menuType;
    }
    
    public final void load(final Graphics g, final int p) {
        switch (p) {
            case 5: {
                System.gc();
                break;
            }
            case 10: {
                super.game.menuImage = SpriteSheet.fromBytes(ResourceLoader.getInstance().getBytes("menu.ajo"), 0);
                break;
            }
            case 20: {
                super.game.menuBoxImage = SpriteSheet.fromBytes(ResourceLoader.getInstance().getBytes("menu_box.ajo"), 0);
                break;
            }
            case 40: {
                break;
            }
            case 50: {
                break;
            }
            case 60: {
                break;
            }
            case 70: {
                break;
            }
            case 80: {
                this.menuBox = new ItemListScreen(Mid.menuData, super.game.fontYellow, super.game.smallFont, super.game.bigFont, super.game.menuBackground);
                this.menuBox.listener = this;
                if (super.game.profile != null && super.game.profile.selectedSlot == -1) {
                    final int freeSlot;
                    if ((freeSlot = Mid.findFreeSlot()) < 0) {
                        this.setupMenu(3);
                    }
                    else {
                        final int oldSlot = super.game.profile.selectedSlot;
                        super.game.profile.selectedSlot = freeSlot;
                        super.game.refreshSlot();
                        super.game.profile.selectedSlot = oldSlot;
                    }
                }
                if (Game.restoreFlag) {
                    this.pushMenu(13);
                    this.pushMenu(15);
                    Game.restoreFlag = false;
                    return;
                }
                this.setupMenu(this.menuType);
                break;
            }
            case 90: {
                super.game.transition.start(0, 1, 1000L);
                break;
            }
        }
    }
    
    public final void release() {
        this.menuBox = null;
        super.game.menuBoxImage = null;
        super.game.menuImage = null;
        System.gc();
    }
    
    private void setupMenu(final int type) {
        this.menuBox.clear();
        this.menuType = type;
        this.menuBox.rowHeight = 17;
        final int[] bounds = new int[4];
        bounds[0] = 0;
        bounds[2] = 208;
        bounds[1] = 25 + super.game.menuImage.animationHeight(21) + 4;
        bounds[3] = 208 - bounds[1] - (super.game.menuImage.compositeHeight(69) >> 1) - super.game.menuImage.animationHeight(21) - 3;
        this.menuBox.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
        this.menuBox.pageRows = 3;
        this.menuBox.state = 0;
        this.menuBox.dialog.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
        switch (type) {
            case 0: {
                this.menuBox.title = Game.text(0);
                this.addItem(5);
                this.addItem(6);
                if (Mid.showSound) {
                    this.addItem(7);
                }
                if (Mid.showOptions) {
                    this.addItem(8);
                }
                this.addItem(9);
                this.addItem(10);
                this.addItem(11);
                break;
            }
            case 1: {
                this.menuBox.title = Game.text(5);
                this.addItem(13);
                this.addItem(12);
                break;
            }
            case 2: {
                this.menuBox.title = Game.text(6);
                this.addItem(Game.optionOn ? 15 : 16);
                this.addItem(super.game.profile.soundEnabled ? 113 : 114);
                this.addItem(18);
                break;
            }
            case 3: {
                this.menuBox.state = 6;
                this.menuBox.title = "";
                this.menuBox.addLabel(super.game.strings[0]);
                this.menuBox.addLabel(super.game.strings[1]);
                this.menuBox.addLabel(super.game.strings[2]);
                this.menuBox.addLabel(super.game.strings[3]);
                this.menuBox.addLabel(super.game.strings[4]);
                break;
            }
            case 4: {
                this.menuBox.title = Game.text(9);
                this.addItem(19);
                this.addItem(20);
                this.addItem(21);
                break;
            }
            case 5: {
                this.menuBox.title = Game.text(19);
                this.menuBox.setDialogText(Draw.replace(Game.text(70), "^", "\n"));
                this.menuBox.state = 1;
                break;
            }
            case 6: {
                this.menuBox.title = Game.text(21);
                this.menuBox.setDialogText(this.buildHelpText());
                this.menuBox.state = 1;
                break;
            }
            case 7: {
                this.menuBox.title = Game.text(20);
                this.menuBox.setDialogText(Draw.replace(Game.text(69), "^", "\n"));
                this.menuBox.state = 1;
                break;
            }
            case 8: {
                if (this.history.size() == 0) {
                    final SavedState o = new SavedState();
                    o.selected = this.menuBox.selected;
                    o.menuType = 0;
                    this.history.addElement(o);
                }
                this.menuBox.state = 5;
                this.menuBox.title = Game.text(2);
                for (int i = 0; i < 4; ++i) {
                    this.menuBox.addLabel("" + Game.text(31) + " " + (i + 1));
                }
                int level;
                for (level = 0; level < super.game.levelCosts.length && super.game.getScore() >= super.game.levelCosts[level]; ++level) {}
                --level;
                this.menuBox.setSelected(level);
                this.menuBox.animTime = 5000;
                break;
            }
            case 9: {
                this.menuBox.pageRows = 17;
                if (super.game.levelIndex <= Game.levelCount - 1) {
                    this.menuBox.state = 2;
                }
                this.menuBox.title = "" + Game.text(31) + " " + (super.game.levelIndex + 1);
                this.menuBox.dataOffset = super.game.levelStarts[super.game.levelIndex];
                this.menuBox.pendingCount = super.game.levelStarts[super.game.levelIndex + 1];
                if (this.menuBox.pendingCount > super.game.profile.unlockedStarts[super.game.levelIndex] + 1) {
                    this.menuBox.pendingCount = super.game.profile.unlockedStarts[super.game.levelIndex] + 1;
                }
                for (int i = this.menuBox.dataOffset; i < this.menuBox.pendingCount; ++i) {
                    this.menuBox.addLabel("" + Game.text(30) + " " + (i + 1));
                }
                if (this.menuBox.dataOffset == this.menuBox.pendingCount) {
                    this.menuBox.addLabel("" + Game.text(30) + " " + (this.menuBox.dataOffset + 1));
                    break;
                }
                break;
            }
            case 10: {
                String text = Draw.replace(Game.text(43), "$1", super.game.playerName);
                this.menuBox.title = Game.text(10);
                text = Draw.replace(text, "^", "\n");
                this.menuBox.setDialogText(text);
                this.menuBox.state = 1;
                break;
            }
            case 11: {
                this.menuBox.title = Game.text(12);
                this.menuBox.setDialogText(Game.text(14));
                this.menuBox.state = 1;
                break;
            }
            case 12: {
                this.menuBox.title = Game.text(11);
                this.menuBox.setDialogText(Game.text(88));
                this.menuBox.state = 1;
                break;
            }
            case 13: {
                this.menuBox.title = Game.text(5);
                this.addItem(93);
                this.addItem(94);
                this.addItem(109);
                break;
            }
            case 14: {
                this.menuBox.state = 10;
                this.menuBox.title = Game.text(94);
                this.addItem(95);
                this.addItem(96);
                break;
            }
            case 15: {
                this.menuBox.state = 14;
                this.menuBox.title = Game.text(109);
                this.menuBox.rowHeight = Draw.scaleTo(90);
                for (int i = 1; i < 11; ++i) {
                    this.menuBox.addLabel(String.valueOf(String.valueOf(Game.text(120 + i - 1))));
                    if (i > super.game.profile.maxLevel) {
                        break;
                    }
                }
                break;
            }
            case 16: {
                this.menuBox.state = 15;
                this.menuBox.dialog.setText(Game.stringTable[131]);
                break;
            }
            case 17: {
                this.menuBox.title = Game.text(7);
                this.addItem(133);
                this.addItem(134);
                break;
            }
            case 18: {
                this.menuBox.state = 16;
                break;
            }
            case 19: {
                this.menuBox.state = 17;
                for (int i = 0; i < Game.choices.length; ++i) {
                    this.addItem(0);
                }
                this.menuBox.rowHeight = (super.game.smallFont.lineHeight + super.game.smallFont.lineGap) * 3;
                bounds[1] = Draw.scaleTo(180);
                bounds[3] = 208 - bounds[1];
                bounds[1] = 25 + super.game.menuImage.animationHeight(21) + 4;
                bounds[3] = 208 - bounds[1] - (super.game.menuImage.compositeHeight(69) >> 1) - super.game.menuImage.animationHeight(21) - 3;
                this.menuBox.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
                break;
            }
        }
        if (this.menuBox.state == 14) {
            bounds[0] = Draw.scale(51);
            bounds[1] = Draw.scaleY(204);
            bounds[2] = 208 - Draw.scale(102);
            bounds[3] = 208 - Draw.scale(408);
            this.menuBox.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
            this.menuBox.reset();
            return;
        }
        this.menuBox.resizePositions();
    }
    
    private void addItem(final int i) {
        this.menuBox.addItem(Game.text(i), i);
    }
    
    private void pushMenu(final int type) {
        final SavedState o = new SavedState();
        o.selected = this.menuBox.selected;
        o.menuType = this.menuType;
        this.history.addElement(o);
        this.setupMenu(type);
        if (type != 8) {
            this.menuBox.setSelected(0);
        }
    }
    
    private void openMenu(final int id) {
        this.setupMenu(id);
        this.menuBox.setSelected(0);
    }
    
    public final void popMenu() {
        if (this.history.size() > 0) {
            if (this.menuType != 3) {
                Game.goTo(3);
            }
            final SavedState o = (SavedState) this.history.elementAt(this.history.size() - 1);
            this.history.removeElementAt(this.history.size() - 1);
            this.setupMenu(o.menuType);
            if (this.menuType != 8) {
                this.menuBox.setSelected(o.selected);
            }
            this.menuBox.slideTime = 1001;
            if (this.menuBox.selected < this.menuBox.scrollOffset) {
                --this.menuBox.scrollOffset;
            }
            final int j = this.menuBox.height / this.menuBox.rowHeight;
            if (this.menuBox.selected >= this.menuBox.scrollOffset + j) {
                ++this.menuBox.scrollOffset;
            }
        }
    }
    
    public final void paint(final Graphics g) {
        Draw.clear(g);
        this.menuBox.paintScreen(g, this);
        if (this.menuBox.state == 15) {
            this.menuBox.drawTitleBars(g, (super.game.pendingMessage == null) ? null : Game.text(32), (this.history.size() > 0) ? Game.text(34) : null);
        }
        else if (this.menuBox.state == 17) {
            this.menuBox.drawTitleBars(g, null, (this.history.size() > 0) ? Game.text(34) : null);
        }
        else {
            this.menuBox.drawTitleBars(g, Game.text(32), (this.history.size() > 0) ? Game.text(34) : null);
        }
    }
    
    public final void tick(final long delta) {
        if (this.menuType == 8 && this.matchCheat() && Mid.cheatEnabled) {
            Game.debugMode = true;
            for (int i = 0; i < Game.levelCount; ++i) {
                super.game.profile.unlockedStarts[i] = super.game.levelStarts[i + 1];
            }
            for (int i = 0; i < super.game.levelStarts[Game.levelCount - 1]; ++i) {
                super.game.profile.tiles[i] = 7;
            }
            for (int i = super.game.levelStarts[Game.levelCount - 1]; i < super.game.levelStarts[Game.levelCount]; ++i) {
                super.game.profile.tiles[i] = 0;
            }
        }
        if (super.game.transition.isDone()) {
            this.menuBox.update(delta, super.game.timers);
            if (Game.lastKey == '\u0001') {
                this.popMenu();
            }
        }
        if (super.game.transition.phase == 1 && super.game.transition.isDone() && (this.menuType == 9 || this.menuType == 15)) {
            super.active = false;
            super.game.showScreen(2);
        }
    }
    
    public final boolean isFinished() {
        return super.active;
    }
    
    public final void onResize(final int action, final int index) {
        Game.goTo(4);
        switch (this.menuType) {
            case 3: {
                final String[] langFiles = { "langEN.dat", "langFR.dat", "langDE.dat", "langIT.dat", "langES.dat" };
                final int oldSlot = super.game.profile.selectedSlot;
                super.game.profile.selectedSlot = action;
                super.game.refreshSlot();
                super.game.profile.selectedSlot = oldSlot;
                if (super.game.profile.selectedSlot == -1) {
                    this.setupMenu(0);
                }
                else {
                    this.history.removeElementAt(this.history.size() - 1);
                    this.openMenu(2);
                }
                super.game.profile.selectedSlot = action;
                super.game.saveProfile();
                break;
            }
            case 5:
            case 6:
            case 7:
            case 10: {
                this.popMenu();
                break;
            }
            default: {
                switch (index) {
                    case -2: {
                        this.openMenu(14);
                        break;
                    }
                    case 5:
                        this.pushMenu(13);
                        break;
                    case 6:
                        this.pushMenu(2);
                        break;
                    case 7:
                        this.pushMenu(17);
                        break;
                    case 8:
                        this.pushMenu(16);
                        if (Mid.promptEnabled) {
                            try {
                                final int result;
                                if ((result = Prompt.ask(1, 1, Game.stringTable[130].toCharArray(), Game.stringTable[8].toCharArray(), ItemListScreen.titleFont, ItemListScreen.font, super.game, 3)) == 1) {
                                    this.popMenu();
                                    Game.onPromptSuccess();
                                }
                                else {
                                    this.popMenu();
                                }
                            }
                            catch (Exception e) {
                                this.popMenu();
                            }
                            break;
                        }
                        Prompt.ask(0, 1, Game.stringTable[130].toCharArray(), Game.stringTable[10].toCharArray(), ItemListScreen.titleFont, ItemListScreen.font, super.game, 4);
                        this.popMenu();
                        break;
                    case 9:
                        this.pushMenu(4);
                        break;
                    case 10:
                        this.pushMenu(10);
                        break;
                    case 11:
                        this.pushMenu(12);
                        break;
                    case 12:
                        this.pushMenu(11);
                        break;
                    case 13:
                        this.pushMenu(8);
                        break;
                    case 15: {
                        Game.optionOn = false;
                        Game.refreshMenu();
                        this.menuBox.setItem(action, Game.text(16), 16);
                        break;
                    }
                    case 16: {
                        Game.optionOn = true;
                        Game.setSound(4, 1);
                        this.menuBox.setItem(action, Game.text(15), 15);
                        break;
                    }
                    case 18: {
                        this.pushMenu(3);
                        break;
                    }
                    case 19: {
                        this.pushMenu(5);
                        break;
                    }
                    case 20: {
                        this.pushMenu(7);
                        break;
                    }
                    case 21: {
                        this.pushMenu(6);
                        break;
                    }
                    case 93: {
                        Game.menuMode = 0;
                        if (super.game.profile == null || super.game.profile.progress == 0) {
                            super.game.resetSave();
                            super.game.buildSlots();
                            super.game.saveProfile();
                            this.pushMenu(8);
                            break;
                        }
                        this.pushMenu(1);
                        break;
                    }
                    case 94: {
                        this.pushMenu(14);
                        break;
                    }
                    case 95:
                        Game.menuMode = 1;
                        super.game.targetLevel = RandomUtil.range(0, 59);
                        super.active = false;
                        super.game.showScreen(2);
                        break;
                    case 96:
                        Game.menuMode = 2;
                        super.game.targetLevel = RandomUtil.range(0, 59);
                        super.active = false;
                        super.game.showScreen(2);
                        break;
                    case 109:
                        this.pushMenu(15);
                        Game.menuMode = 3;
                        break;
                    case 113:
                        super.game.profile.soundEnabled = false;
                        super.game.saveProfile();
                        this.menuBox.setItem(action, Game.text(114), 114);
                        break;
                    case 114:
                        super.game.profile.soundEnabled = true;
                        super.game.saveProfile();
                        this.menuBox.setItem(action, Game.text(113), 113);
                        break;
                    case 133: {
                        this.pushMenu(18);
                        Game.choices = null;
                        if (super.game.hasTrophy((byte)1)) {
                            Game.selectedChoice = 0;
                            super.game.saveProfile();
                            this.popMenu();
                            if (Game.choices.length > 0) {
                                this.pushMenu(19);
                                break;
                            }
                            break;
                        }
                        else {
                            break;
                        }
                    }
                    case 134: {
                        this.pushMenu(18);
                        Game.choices = null;
                        if (super.game.hasTrophy((byte)3)) {
                            Game.selectedChoice = 0;
                            super.game.saveProfile();
                            this.popMenu();
                            if (Game.choices.length > 0) {
                                this.pushMenu(19);
                                break;
                            }
                            break;
                        }
                        else {
                            break;
                        }
                    }
                }
                break;
            }
            case 15: {
                super.game.targetLevel = MenuScreen.keyTable[action][RandomUtil.range(0, MenuScreen.keyTable[action].length - 1)];
                super.game.transition.start(1, 1, 1000L);
                super.game.worldIndex = action;
                super.game.levelIndex = super.game.targetLevel / 15;
                break;
            }
            case 9: {
                super.game.targetLevel = this.menuBox.dataOffset + action;
                super.game.transition.start(1, 1, 1000L);
                break;
            }
            case 11: {
                super.game.resetSave();
                super.game.saveProfile();
                this.openMenu(8);
                break;
            }
            case 12: {
                super.active = false;
                super.game.showScreen(0);
                break;
            }
            case 8: {
                if (super.game.getScore() >= super.game.levelCosts[action]) {
                    super.game.levelIndex = action;
                    this.pushMenu(9);
                    break;
                }
                break;
            }
        }
    }
    
    public final void reset() {
        Game.goTo(5);
    }
    
    // Advances through the cheat key sequence; true once all eight keys were entered in order.
    private boolean matchCheat() {
        if (Game.lastKey != '\b') {
            if (Game.lastKey == this.cheatCode[this.cheatIndex]) {
                if (++this.cheatIndex == 8) {
                    this.cheatIndex = 0;
                    return true;
                }
            }
            else {
                this.cheatIndex = 0;
            }
        }
        return false;
    }
    
    private String buildHelpText() {
        String result = "";
        final String sep = "^";
        final String newline = "\n";
        for (int i = 45; i < 68; ++i) {
            result = result + Game.text(i);
            result += sep;
            if (i % 2 == 0) {
                result += sep;
            }
        }
        return Draw.replace(result, sep, newline);
    }
    
    // Menu to return to and the entry that was selected in it.
    private static final class SavedState
    {
        public int menuType;
        public int selected;
    }
}
