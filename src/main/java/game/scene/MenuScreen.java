package game.scene;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import z.Game;
import z.playw.BlockRunner2D.Mid;

public final class MenuScreen extends Screen
{
    public static final int[][] routeLevels;
    private ItemListScreen menuBox;
    private int menuType;
    private Vector history;
    private int cheatIndex;
    public char[] cheatCode;
    
    static {
        routeLevels = new int[][] { { 50, 0, 1, 2, 3, 4 }, { 51, 5, 6, 7, 8, 9 }, { 52, 10, 11, 12, 13, 14 }, { 53, 15, 16, 17, 18, 19 }, { 54, 20, 21, 22, 23, 24 }, { 55, 25, 26, 27, 28, 29 }, { 56, 30, 31, 32, 33, 34 }, { 57, 35, 36, 37, 38, 39 }, { 58, 40, 41, 42, 43, 44 }, { 59, 45, 46, 47, 48, 49 } };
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
    
    public final void load(final Graphics g, final int step) {
        switch (step) {
            case 5: {
                System.gc();
                break;
            }
            case 10: {
                super.game.menuSheet = SpriteSheet.fromBytes(ResourceLoader.getInstance().getBytes("menu.ajo"), 0);
                break;
            }
            case 20: {
                super.game.menuBoxSheet = SpriteSheet.fromBytes(ResourceLoader.getInstance().getBytes("menu_box.ajo"), 0);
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
                this.menuBox = new ItemListScreen(Mid.game, super.game.fontYellow, super.game.smallFont, super.game.fontTitle, super.game.backgroundSheet);
                this.menuBox.listener = this;
                if (super.game.saveData != null && super.game.saveData.languageIndex == -1) {
                    final int phoneLanguage;
                    if ((phoneLanguage = Mid.phoneLanguage()) < 0) {
                        this.setupMenu(3);
                    }
                    else {
                        final int oldLanguage = super.game.saveData.languageIndex;
                        super.game.saveData.languageIndex = phoneLanguage;
                        super.game.loadLanguage();
                        super.game.saveData.languageIndex = oldLanguage;
                    }
                }
                if (Game.returnToRoutes) {
                    this.pushMenu(13);
                    this.pushMenu(15);
                    Game.returnToRoutes = false;
                    return;
                }
                this.setupMenu(this.menuType);
                break;
            }
            case 90: {
                super.game.screenWipe.start(0, 1, 1000L);
                break;
            }
        }
    }
    
    public final void release() {
        this.menuBox = null;
        super.game.menuBoxSheet = null;
        super.game.menuSheet = null;
        System.gc();
    }
    
    private void setupMenu(final int type) {
        this.menuBox.clear();
        this.menuType = type;
        this.menuBox.rowHeight = 17;
        final int[] bounds = new int[4];
        bounds[0] = 0;
        bounds[2] = 208;
        bounds[1] = 25 + super.game.menuSheet.animationHeight(21) + 4;
        bounds[3] = 208 - bounds[1] - (super.game.menuSheet.frameHeight(69) >> 1) - super.game.menuSheet.animationHeight(21) - 3;
        this.menuBox.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
        this.menuBox.textAnchor = 3;
        this.menuBox.state = 0;
        this.menuBox.dialog.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
        switch (type) {
            case 0: {
                this.menuBox.title = Game.getString(0);
                this.addItem(5);
                this.addItem(6);
                if (Mid.showRanking) {
                    this.addItem(7);
                }
                if (Mid.showMoreGames) {
                    this.addItem(8);
                }
                this.addItem(9);
                this.addItem(10);
                this.addItem(11);
                break;
            }
            case 1: {
                this.menuBox.title = Game.getString(5);
                this.addItem(13);
                this.addItem(12);
                break;
            }
            case 2: {
                this.menuBox.title = Game.getString(6);
                this.addItem(Game.soundEnabled ? 15 : 16);
                this.addItem(super.game.saveData.hintsOn ? 113 : 114);
                this.addItem(18);
                break;
            }
            case 3: {
                this.menuBox.state = 6;
                this.menuBox.title = "";
                this.menuBox.addLabel(super.game.languageNames[0]);
                this.menuBox.addLabel(super.game.languageNames[1]);
                this.menuBox.addLabel(super.game.languageNames[2]);
                this.menuBox.addLabel(super.game.languageNames[3]);
                this.menuBox.addLabel(super.game.languageNames[4]);
                break;
            }
            case 4: {
                this.menuBox.title = Game.getString(9);
                this.addItem(19);
                this.addItem(20);
                this.addItem(21);
                break;
            }
            case 5: {
                this.menuBox.title = Game.getString(19);
                this.menuBox.setDialogText(Game.replaceAll(Game.getString(70), "^", "\n"));
                this.menuBox.state = 1;
                break;
            }
            case 6: {
                this.menuBox.title = Game.getString(21);
                this.menuBox.setDialogText(this.buildHelpText());
                this.menuBox.state = 1;
                break;
            }
            case 7: {
                this.menuBox.title = Game.getString(20);
                this.menuBox.setDialogText(Game.replaceAll(Game.getString(69), "^", "\n"));
                this.menuBox.state = 1;
                break;
            }
            case 8: {
                if (this.history.size() == 0) {
                    final SavedState saved = new SavedState();
                    saved.selected = this.menuBox.selected;
                    saved.menuType = 0;
                    this.history.addElement(saved);
                }
                this.menuBox.state = 5;
                this.menuBox.title = Game.getString(2);
                for (int i = 0; i < 4; ++i) {
                    this.menuBox.addLabel("" + Game.getString(31) + " " + (i + 1));
                }
                int level;
                for (level = 0; level < super.game.worldStarThresholds.length && super.game.countCollected() >= super.game.worldStarThresholds[level]; ++level) {}
                --level;
                this.menuBox.setSelected(level);
                this.menuBox.animTime = 5000;
                break;
            }
            case 9: {
                this.menuBox.textAnchor = 17;
                if (super.game.worldIndex <= Game.worldCount - 1) {
                    this.menuBox.state = 2;
                }
                this.menuBox.title = "" + Game.getString(31) + " " + (super.game.worldIndex + 1);
                this.menuBox.firstLevel = super.game.worldStartLevels[super.game.worldIndex];
                this.menuBox.levelEnd = super.game.worldStartLevels[super.game.worldIndex + 1];
                if (this.menuBox.levelEnd > super.game.saveData.worldProgress[super.game.worldIndex] + 1) {
                    this.menuBox.levelEnd = super.game.saveData.worldProgress[super.game.worldIndex] + 1;
                }
                for (int i = this.menuBox.firstLevel; i < this.menuBox.levelEnd; ++i) {
                    this.menuBox.addLabel("" + Game.getString(30) + " " + (i + 1));
                }
                if (this.menuBox.firstLevel == this.menuBox.levelEnd) {
                    this.menuBox.addLabel("" + Game.getString(30) + " " + (this.menuBox.firstLevel + 1));
                    break;
                }
                break;
            }
            case 10: {
                String text = Game.replaceAll(Game.getString(43), "$1", super.game.versionString);
                this.menuBox.title = Game.getString(10);
                text = Game.replaceAll(text, "^", "\n");
                this.menuBox.setDialogText(text);
                this.menuBox.state = 1;
                break;
            }
            case 11: {
                this.menuBox.title = Game.getString(12);
                this.menuBox.setDialogText(Game.getString(14));
                this.menuBox.state = 1;
                break;
            }
            case 12: {
                this.menuBox.title = Game.getString(11);
                this.menuBox.setDialogText(Game.getString(88));
                this.menuBox.state = 1;
                break;
            }
            case 13: {
                this.menuBox.title = Game.getString(5);
                this.addItem(93);
                this.addItem(94);
                this.addItem(109);
                break;
            }
            case 14: {
                this.menuBox.state = 10;
                this.menuBox.title = Game.getString(94);
                this.addItem(95);
                this.addItem(96);
                break;
            }
            case 15: {
                this.menuBox.state = 14;
                this.menuBox.title = Game.getString(109);
                this.menuBox.rowHeight = Draw.scale(90);
                for (int i = 1; i < 11; ++i) {
                    this.menuBox.addLabel(Game.getString(120 + i - 1));
                    if (i > super.game.saveData.routesDone) {
                        break;
                    }
                }
                break;
            }
            case 16: {
                this.menuBox.state = 15;
                this.menuBox.dialog.setText(Game.textStrings[131]);
                break;
            }
            case 17: {
                this.menuBox.title = Game.getString(7);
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
                for (int i = 0; i < Game.recordEntries.length; ++i) {
                    this.addItem(0);
                }
                this.menuBox.rowHeight = (super.game.smallFont.lineHeight + super.game.smallFont.lineGap) * 3;
                bounds[1] = Draw.scale(180);
                bounds[3] = 208 - bounds[1];
                bounds[1] = 25 + super.game.menuSheet.animationHeight(21) + 4;
                bounds[3] = 208 - bounds[1] - (super.game.menuSheet.frameHeight(69) >> 1) - super.game.menuSheet.animationHeight(21) - 3;
                this.menuBox.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
                break;
            }
        }
        if (this.menuBox.state == 14) {
            bounds[0] = Draw.scale(51);
            bounds[1] = Draw.scale(204);
            bounds[2] = 208 - Draw.scale(102);
            bounds[3] = 208 - Draw.scale(408);
            this.menuBox.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
            this.menuBox.resetPositions();
            return;
        }
        this.menuBox.resizePositions();
    }
    
    private void addItem(final int i) {
        this.menuBox.addItem(Game.getString(i), i);
    }
    
    private void pushMenu(final int type) {
        final SavedState saved = new SavedState();
        saved.selected = this.menuBox.selected;
        saved.menuType = this.menuType;
        this.history.addElement(saved);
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
                Game.playMusic(3);
            }
            final SavedState saved = (SavedState) this.history.elementAt(this.history.size() - 1);
            this.history.removeElementAt(this.history.size() - 1);
            this.setupMenu(saved.menuType);
            if (this.menuType != 8) {
                this.menuBox.setSelected(saved.selected);
            }
            this.menuBox.slideTime = 1001;
            if (this.menuBox.selected < this.menuBox.scrollOffset) {
                --this.menuBox.scrollOffset;
            }
            final int visibleRows = this.menuBox.height / this.menuBox.rowHeight;
            if (this.menuBox.selected >= this.menuBox.scrollOffset + visibleRows) {
                ++this.menuBox.scrollOffset;
            }
        }
    }
    
    public final void paint(final Graphics g) {
        Draw.clear(g);
        this.menuBox.paintScreen(g, this);
        if (this.menuBox.state == 15) {
            this.menuBox.drawTitleBars(g, (super.game.prompt == null) ? null : Game.getString(32), (this.history.size() > 0) ? Game.getString(34) : null);
        }
        else if (this.menuBox.state == 17) {
            this.menuBox.drawTitleBars(g, null, (this.history.size() > 0) ? Game.getString(34) : null);
        }
        else {
            this.menuBox.drawTitleBars(g, Game.getString(32), (this.history.size() > 0) ? Game.getString(34) : null);
        }
    }
    
    public final void tick(final long delta) {
        if (this.menuType == 8 && this.matchCheat() && Mid.cheatEnabled) {
            Game.cheatMode = true;
            for (int i = 0; i < Game.worldCount; ++i) {
                super.game.saveData.worldProgress[i] = super.game.worldStartLevels[i + 1];
            }
            for (int i = 0; i < super.game.worldStartLevels[Game.worldCount - 1]; ++i) {
                super.game.saveData.levelStars[i] = 7;
            }
            for (int i = super.game.worldStartLevels[Game.worldCount - 1]; i < super.game.worldStartLevels[Game.worldCount]; ++i) {
                super.game.saveData.levelStars[i] = 0;
            }
        }
        if (super.game.screenWipe.isFinished()) {
            this.menuBox.update(delta, super.game.worldTimers);
            if (Game.keyChar == '\u0001') {
                this.popMenu();
            }
        }
        if (super.game.screenWipe.direction == 1 && super.game.screenWipe.isFinished() && (this.menuType == 9 || this.menuType == 15)) {
            super.active = false;
            super.game.setState(Game.SCR_LEVELS);
        }
    }
    
    public final boolean isActive() {
        return super.active;
    }
    
    public final void onItemChosen(final int row, final int value) {
        Game.playMusic(4);
        switch (this.menuType) {
            case 3: {
                final int oldLanguage = super.game.saveData.languageIndex;
                super.game.saveData.languageIndex = row;
                super.game.loadLanguage();
                super.game.saveData.languageIndex = oldLanguage;
                if (super.game.saveData.languageIndex == -1) {
                    this.setupMenu(0);
                }
                else {
                    this.history.removeElementAt(this.history.size() - 1);
                    this.openMenu(2);
                }
                super.game.saveData.languageIndex = row;
                super.game.saveRecords();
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
                switch (value) {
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
                        if (Mid.moreGamesPrompt) {
                            try {
                                if (Prompt.askChoice(1, 1, Game.textStrings[130].toCharArray(), Game.textStrings[8].toCharArray(), ItemListScreen.titleFont, ItemListScreen.font, super.game, 3) == 1) {
                                    this.popMenu();
                                    Game.openWebsite();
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
                        Prompt.askChoice(0, 1, Game.textStrings[130].toCharArray(), Game.textStrings[10].toCharArray(), ItemListScreen.titleFont, ItemListScreen.font, super.game, 4);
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
                        Game.soundEnabled = false;
                        Game.stopMusicRequest();
                        this.menuBox.setItem(row, Game.getString(16), 16);
                        break;
                    }
                    case 16: {
                        Game.soundEnabled = true;
                        Game.queueMusic(4, 1);
                        this.menuBox.setItem(row, Game.getString(15), 15);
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
                        Game.gameMode = 0;
                        if (super.game.saveData == null || super.game.saveData.campaignScore == 0) {
                            super.game.newSaveData();
                            super.game.loadRecords();
                            super.game.saveRecords();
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
                        Game.gameMode = 1;
                        super.game.saveData.endlessScore = 0;
                        super.game.levelIndex = RandomUtil.range(0, 59);
                        super.active = false;
                        super.game.setState(Game.SCR_LEVELS);
                        break;
                    case 96:
                        Game.gameMode = 2;
                        super.game.levelIndex = RandomUtil.range(0, 59);
                        super.active = false;
                        super.game.setState(Game.SCR_LEVELS);
                        break;
                    case 109:
                        this.pushMenu(15);
                        Game.gameMode = 3;
                        break;
                    case 113:
                        super.game.saveData.hintsOn = false;
                        super.game.saveRecords();
                        this.menuBox.setItem(row, Game.getString(114), 114);
                        break;
                    case 114:
                        super.game.saveData.hintsOn = true;
                        super.game.saveRecords();
                        this.menuBox.setItem(row, Game.getString(113), 113);
                        break;
                    case 133: {
                        this.pushMenu(18);
                        Game.recordEntries = null;
                        if (super.game.runRequest((byte)1)) {
                            Game.pointsToSend = 0;
                            super.game.saveRecords();
                            this.popMenu();
                            if (Game.recordEntries.length > 0) {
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
                        Game.recordEntries = null;
                        if (super.game.runRequest((byte)3)) {
                            Game.pointsToSend = 0;
                            super.game.saveRecords();
                            this.popMenu();
                            if (Game.recordEntries.length > 0) {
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
                super.game.levelIndex = MenuScreen.routeLevels[row][RandomUtil.range(0, MenuScreen.routeLevels[row].length - 1)];
                super.game.screenWipe.start(1, 1, 1000L);
                super.game.routeIndex = row;
                super.game.worldIndex = super.game.levelIndex / 15;
                break;
            }
            case 9: {
                super.game.levelIndex = this.menuBox.firstLevel + row;
                super.game.screenWipe.start(1, 1, 1000L);
                break;
            }
            case 11: {
                super.game.newSaveData();
                super.game.saveRecords();
                this.openMenu(8);
                break;
            }
            case 12: {
                super.active = false;
                super.game.setState(0);
                break;
            }
            case 8: {
                if (super.game.countCollected() >= super.game.worldStarThresholds[row]) {
                    super.game.worldIndex = row;
                    this.pushMenu(9);
                    break;
                }
                break;
            }
        }
    }
    
    public final void onSelectionMoved() {
        Game.playMusic(5);
    }
    
    // Advances through the cheat key sequence; true once all eight keys were entered in order.
    private boolean matchCheat() {
        if (Game.keyChar != '\b') {
            if (Game.keyChar == this.cheatCode[this.cheatIndex]) {
                if (++this.cheatIndex == this.cheatCode.length) {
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
            result = result + Game.getString(i);
            result += sep;
            if (i % 2 == 0) {
                result += sep;
            }
        }
        return Game.replaceAll(result, sep, newline);
    }
    
    // Menu to return to and the entry that was selected in it.
    private static final class SavedState
    {
        public int menuType;
        public int selected;
    }
}
