package game.scene;

import javax.microedition.lcdui.Graphics;

import z.Game;
import z.playw.BlockRunner2D.Mid;

public final class ItemListScreen extends Menu {

    public int state;
    public Game game;

    public static FontLoader font;
    public static FontLoader titleFont;
    public String title;

    public int animTime;
    public int slideTime = 1001;
    public int upTimer;
    public int downTimer;
    public TextBlock dialog;
    public FollowMover ticker;
    public SpriteSheet background;

    public int scrollTimer;
    public boolean facingRight = false;
    public int levelEnd;
    public int[] itemX;
    public int firstLevel;

    public final void resizePositions() {
        int count = items.size();
        if (count <= 0) return;
        itemX = new int[count];
    }

    public final void resetPositions() {
        int count = items.size();
        if (count <= 0) return;
        itemX = new int[count];
        itemX[0] = left;
        for (int i = 1; i < count; i++) {
            itemX[i] = left;
        }
        slideTime = 1001;
    }

    public ItemListScreen(Game g, FontLoader itemFont, FontLoader textFont, FontLoader headingFont, SpriteSheet backdrop) {
        super(itemFont);
        state = 0;
        game = g;
        font      = textFont;
        titleFont = headingFont;

        animTime = upTimer = downTimer = 200;
        scrollTimer  = -2000;
        title      = "";
        background = backdrop;

        dialog = new TextBlock(textFont, "", 0, 0, 208, 208);
        ticker = new FollowMover();
    }

    public final void paint(Graphics g) {
        paintScreen(g, null);
    }

    public final void paintScreen(Graphics g, MenuScreen menuScreen) {
        int t1;

        switch (state) {

            case 6:
            case 0:
            case 17:
            case 2:
            case 4:
            case 7:
            case 8:
            case 11:
            case 12:
            case 14:
                t1     = top;
                int savedHeight = height;
                int savedRowHeight = rowHeight;

                if (state == 17) {
                    rowHeight = game.fontScore.lineHeight + 2;

                    rowHeight *= 3;
                }

                if (state == 2) {
                    top    += 20;
                    height -= 30;
                }

                background = game.backgroundSheet;
                int fullHeight = height;
                int fullTop = top;
                int rows = height / rowHeight;
                int visible;
                if (this.items.size() < rows)
                    visible = this.items.size();
                else {
                    visible = rows;
                }

                height = visible * rowHeight;
                top += ( fullHeight - height >> 1 );

                if (backgroundColour >> 16 == 0)
                {
                    Draw.fillRect(g, backgroundColour, 0, 0, 208, 208);
                }

                if (background != null)
                {
                    background.drawAnimation(g, 0, 0, 0, 0, false);
                }

                if ((state != 11) && (state != 12)) {

                    for (int i = scrollOffset, rowY = top; (i < items.size()) && ((rowY + rowHeight) <= (top + height)); i++, rowY += rowHeight) {

                        drawItem(g, i, left, rowY, width, rowHeight, textAnchor);
                    }
                }

                top    = fullTop;
                height = fullHeight;

                if (state == 6) title = game.languageTitles[selected];

                if (title != null)
                {
                    titleFont.drawString(g, title, 104, Draw.scale(102), 3);
                }

                if (scrollOffset > 0) {

                    int spriteFrameIndex = 21;

                    if (upTimer < 200) spriteFrameIndex = 26;

                    game.menuSheet.drawAnimation(g, spriteFrameIndex, 104, fullTop - 4, animTime, true);
                }

                if (scrollOffset < items.size() - rows)
                {
                    int spriteFrameIndex = 22;

                    if (downTimer < 200) spriteFrameIndex = 27;

                    game.menuSheet.drawAnimation(g, spriteFrameIndex, 104, fullTop + height + game.menuSheet.animationHeight(21) + 1, animTime, true);
                }

                if (state == 11) {

                    int rowY = Draw.scale(300);
                    int rowGap = Draw.scale(250);

                    String runScore = new StringBuffer().append(game.saveData.endlessScore).append("").toString();
                    String bestRun = new StringBuffer().append(game.saveData.endlessBest).append("").toString();

                    game.drawLevelRow(g, game, left, rowY, width, Game.textStrings[100], runScore);
                    game.drawLevelRow(g, game, left, rowY + rowGap + 2, width, Game.textStrings[40], bestRun);

                }

                if (state == 12) {

                    game.menuSheet.drawAnimation(g, 15, 104, 50, animTime, false);

                    font.drawString(g, Game.getString(101), 104, 50 + 5, 3);

                    for (int icon = 0; icon < game.score; icon++)
                    {
                        game.menuSheet.drawAnimation(g, 23, 100 + icon * 20, 75, 0, false);
                    }

                    game.menuSheet.drawAnimation(g, 20, 104, 100, animTime, false);

                    font.drawString(g, Game.getString(102), 104, 100 + 2, 3);
                    font.drawString(g, "LV.1", 17, 127, 36);

                    for (int icon = 0; icon < game.saveData.starHuntTotal %10; icon++)
                    {
                        game.menuSheet.drawAnimation(g, 23, 60 + icon * 20, 125, 0, false);
                    }

                    font.drawString(g, "LV.2", 17, 127 + 13, 36);

                    for (int icon = 0; icon < game.saveData.starHuntTotal /10 %5; icon++)
                    {
                        game.menuSheet.drawAnimation(g, 24, 60 + icon * 20, 125 + 13, 0, false);
                    }

                    font.drawString(g, "LV.3", 17, 127 + 13 * 2, 36);

                    for (int icon = 0; icon < game.saveData.starHuntTotal /50; icon++)
                    {
                        game.menuSheet.drawAnimation(g, 25, 60 + icon * 20, 125 + 13 * 2, 0, false);
                    }

                    font.drawString(g, "ALL:", 17, 127 + 13 * 3, 36);
                    game.menuSheet.drawAnimation(g, 23, 65, 125 + 13 * 3, 0, false);
                    font.drawString(g, "X", 75, 127 + 13 * 3, 36);
                    font.drawString(g, String.valueOf(game.saveData.starHuntTotal), 75 + 10, 127 + 13 * 3, 36);
                }

                if (state == 4) {

                    if (Game.gameMode == 2) {
                        game.menuSheet.drawAnimation(g, 15, 104, 50, animTime, false);

                        font.drawString(g, Game.getString(101), 104, 50 + 2, 3);

                        for (int icon = 0; icon < game.score; icon++)
                        {
                            game.menuSheet.drawAnimation(g, 23, 125 + icon * 20, 75 + 10, 0, false);
                        }

                        game.menuSheet.drawAnimation(g, 20, 104, 100, animTime, false);

                        font.drawString(g, Game.getString(102), 104, 100 + 2, 3);
                        font.drawString(g, "LV.1", 17, 152 - 10, 36);
                        for (int icon = 0; icon < game.saveData.starHuntTotal %10; icon++)
                        {
                            game.menuSheet.drawAnimation(g, 23, 60 + icon * 20, 150 - 10, 0, false);
                        }

                        font.drawString(g, "LV.2", 17, 152 + 10, 36);
                        for (int icon = 0; icon < game.saveData.starHuntTotal /10 %5; icon++)
                        {
                            game.menuSheet.drawAnimation(g, 24, 60 + icon * 20, 150 + 10, 0, false);
                        }

                        font.drawString(g, "LV.3", 17, 152 + 20 + 10, 36);
                        for (int icon = 0; icon < game.saveData.starHuntTotal /50; icon++)
                        {
                            game.menuSheet.drawAnimation(g, 25, 60 + icon * 20, 150 + 20 + 10, 0, false);
                        }

                        font.drawString(g, "ALL:", 17, 152 + 20 + 20 + 10, 36);
                        game.menuSheet.drawAnimation(g, 23, 65, 150 + 20 + 20 + 10, 0, false);
                        font.drawString(g, "X", 75, 152 + 20 + 20 + 10, 36);
                        font.drawString(g, String.valueOf(game.saveData.starHuntTotal),75 + 10, 152 + 20 + 20 + 10, 36);
                    }
                    else {
                        int rowY = Draw.scale(170);
                        int rowGap = Draw.scale(170);

                        String starText = new StringBuffer().append(game.countCollected()).append("").toString();
                        String totalText;

                        if (Game.gameMode == 0) totalText = new StringBuffer().append(game.saveData.campaignScore).append("").toString();
                        else totalText = "";

                        game.drawLevelRow(g, game, left, rowY,          width, Game.textStrings[37], starText);
                        game.drawLevelRow(g, game, left, rowY + rowGap + 2, width, Game.textStrings[40], totalText);
                    }
                }

                if (state == 2) {
                    top    = t1;
                    height = savedHeight;
                }

                if (state == 17) rowHeight = savedRowHeight;

                return;

            case 1:
            case 13:

                if (background != null) game.backgroundSheet.drawAnimation(g, 0, 0, 0, 0, false);

                if (title != null) titleFont.drawString(g, title, 104, Draw.scale(102), 3);

                dialog.paint(g, 1);

                if (dialog.canScrollUp()) {

                    int spriteFrameIndex = 21;

                    if (upTimer < 200) spriteFrameIndex = 26;

                    game.menuSheet.drawAnimation(g, spriteFrameIndex, 104, top - 4, animTime, true);
                }

                if (dialog.canScrollDown()) {

                    int spriteFrameIndex = 22;

                    if (downTimer < 200) spriteFrameIndex = 27;

                    game.menuSheet.drawAnimation(g, spriteFrameIndex, 104, top + height + 3 + game.menuSheet.animationHeight(spriteFrameIndex), animTime, true);
                }

                return;

            case 3:
                game.backgroundSheet.drawAnimation(g, 0, 0, 0, 0, false);

                titleFont.drawString(g, title, 104, Draw.scale(102), 3);

                int statsTop = Draw.scale(192);
                int statWidth = Draw.scale(900);
                int statHeight = game.menuSheet.frameHeight(8);
                int statStep = Draw.scale(140);
                int labelWidth = Draw.scale(540);

                String timeText = Draw.formatTime(Game.levelTime, 6);

                drawStatRow(g, 208 - statWidth >> 1, statsTop, statWidth, statHeight, labelWidth, Game.textStrings[35], timeText);

                String rowText = new StringBuffer().append(game.piecesTaken).append("/").append(game.pieceCount).toString();

                drawStatRow(g, 208 - statWidth >> 1, statsTop + statStep, statWidth, statHeight, labelWidth, Game.textStrings[36], rowText);

                rowText = new StringBuffer().append(game.starsTaken).append("/").append(game.starCount).toString();

                drawStatRow(g, 208 - statWidth >> 1, statsTop + statStep * 2, statWidth, statHeight, labelWidth, Game.textStrings[37], rowText);

                rowText = new StringBuffer().append(game.score).append("").toString();

                drawStatRow(g, 208 - statWidth >> 1, statsTop + statStep * 3, statWidth, statHeight, labelWidth, Game.textStrings[38], rowText);

                int boxY = statsTop + statStep * 4;

                Draw.fillRect(g, 16777215, 29, boxY, 150, statHeight);
                Draw.fillRect(g, 0, 30, boxY + 1, 148, statHeight - 2);

                if (Game.gameMode == 0) {
                    String bestText = new StringBuffer().append(game.saveData.bestScores[game.levelIndex]).append("").toString();
                    game.fontScore.drawString(g, bestText, 104, statsTop + statStep * 4 + (statHeight >> 1), 3);

                    if ((game.saveData.bestScores[game.levelIndex] == game.score) && (game.score > 0))
                        game.fontScore.drawString(g, Game.textStrings[41], 104, statsTop + statStep * 5, 3);

                } else if (Game.gameMode == 1) {
                    String bestText = new StringBuffer().append(game.saveData.endlessBest).append("").toString();
                    game.fontScore.drawString(g, bestText, 104, statsTop + statStep * 4 + (statHeight >> 1), 3);

                    if ((game.saveData.endlessBest == game.score) && (game.score > 0)) {
                        game.fontScore.drawString(g, Game.textStrings[41], 104, statsTop + statStep * 5, 3);
                    }
                }

                drawTitleBars(g, Game.getString(32), null);
                return;

            case 5:
                t1 = this.left = 0;
                int boxWidth = this.width = 208;
                int lineStep = Draw.scale(160);

                background.drawAnimation(g, 0, 0, 0, 0, false);

                game.menuBoxSheet.drawAnimation(g, selected * 2 + (facingRight ? 0 : 1), 104, 55, animTime * 3, false);

                titleFont.drawString(g, title, 104, Draw.scale(102), 3);

                if (game.countCollected() < game.worldStarThresholds[selected]) {
                    String needText = new StringBuffer().append(game.worldStarThresholds[selected]).append("").toString();

                    String lockText = Game.replaceAll(Game.replaceAll(Game.replaceAll(Game.getString(44), "$1", needText), "$2", new StringBuffer().append(game.countCollected()).append("").toString()), "^", "\n");

                    int[] box = { t1, 208 - Draw.scale(100) - lineStep * 3, boxWidth, lineStep * 3 };

                    Draw.fillRect(g, 16777215, box[0], box[1], box[2], box[3]);
                    Draw.fillRect(g, 0, box[0] + 1, box[1] + 1, box[2] - 2, box[3] - 2);

                    game.fontScore.drawWrapped(g, lockText, box[0] + 3, box[1] + 12, box[2] - 6, box[3] - 24, 3);

                    return;
                }

                int maxStars = selected == 3 ? 15 : game.getWorldMaxStars(selected);

                String starsRow = new StringBuffer().append(game.countCollectedInWorld(selected)).append("/").append(maxStars).toString();

                game.drawLevelRow(g, game, t1, 208 - Draw.scale(115) - lineStep * 2, boxWidth, Game.getString(37), starsRow);

                String levelsRow = new StringBuffer().append(game.getWorldProgress(selected)).append("/").append(game.getWorldLevelCount(selected)).toString();

                game.drawLevelRow(g, game, t1, 208 - Draw.scale(85) - lineStep, boxWidth, Game.getString(42), levelsRow);

                return;

            case 9:

                game.backgroundSheet.drawAnimation(g, 0, 0, 0, 0, false);

                if (title != null) titleFont.drawString(g, title, 104, Draw.scale(102), 3);

                break;

            case 10:
                this.left = 0;
                this.width = 208;

                background.drawAnimation(g, 0, 0, 0, 0, false);

                titleFont.drawString(g, Game.getString(94), 104, Draw.scale(102), 3);

                game.menuSheet.drawAnimation(g, 8, 104, Draw.scale(220), animTime, false);

                if (title == Game.getString(95)) {

                    font.drawString(g, title, 104, Draw.scale(220), 3);

                    game.menuSheet.drawAnimation(g, 15, 104, Draw.scale(345), animTime, false);

                    font.drawString(g, Game.getString(97), 104, Draw.scale(365), 3);

                    font.drawString(g, String.valueOf(game.saveData.endlessBest), 156, Draw.scale(440), 3);

                    font.drawWrapped(g, Game.getString(111), 2, Draw.scale(489), 204, Draw.scale(263), 3);

                } else if (title == Game.getString(96)) {

                    font.drawString(g, title, 104, Draw.scale(220), 3);

                    game.menuSheet.drawAnimation(g, 20, 104, Draw.scale(345), animTime, false);

                    font.drawString(g, Game.getString(96), 104, Draw.scale(355), 3);

                    font.drawString(g, "LV.1", Draw.scale(72), Draw.scale(511), 36);
                    for (int icon = 0; icon < game.saveData.starHuntTotal %10; icon++)
                        game.menuSheet.drawAnimation(g, 23, Draw.scale(280) + icon * Draw.scale(85), Draw.scale(505), 0, false);

                    font.drawString(g, "LV.2", Draw.scale(72), Draw.scale(575), 36);
                    for (int icon = 0; icon < game.saveData.starHuntTotal /10 %5; icon++)
                        game.menuSheet.drawAnimation(g, 24, Draw.scale(280) + icon * Draw.scale(85), Draw.scale(562), 0, false);

                    font.drawString(g, "LV.3", Draw.scale(72), Draw.scale(632), 36);
                    for (int icon = 0; icon < game.saveData.starHuntTotal /50; icon++)
                        game.menuSheet.drawAnimation(g, 25, Draw.scale(280) + icon * Draw.scale(85), Draw.scale(633), 0, false);

                    font.drawString(g, "ALL:", Draw.scale(72), Draw.scale(703), 36);
                    game.menuSheet.drawAnimation(g, 23, Draw.scale(280), Draw.scale(697), 0, false);
                    font.drawString(g, "X", Draw.scale(320), Draw.scale(703), 36);
                    font.drawString(g, String.valueOf(game.saveData.starHuntTotal), Draw.scale(363), Draw.scale(703), 36);

                    font.drawWrapped(g, Game.getString(112), 2, Draw.scale(700), 204, Draw.scale(263), 3);
                }

                game.menuSheet.drawAnimation(g, 21, 104, Draw.scale(160), animTime, true);

                game.menuSheet.drawAnimation(g, 22, 104, 208 - (game.menuSheet.frameHeight(69) >> 1) - game.menuSheet.animationHeight(21) - 4, animTime, true);

                return;

            case 16:
            case 15:

                if (background != null) {
                    background.drawAnimation(g, 0, 0, 0, 0, false);
                }

                if (game.prompt != null) {
                    game.prompt.paint(g);
                    return;
                }

                if (state == 16) {
                    menuScreen.popMenu();
                    return;
                }

                titleFont.drawString(g, Game.textStrings[8], 104, Draw.scale(70), 3);
                break;

            default:
                return;
        }

        dialog.paint(g, 1);
    }

    private void drawStatRow(Graphics g, int x, int y, int w, int h, int labelWidth, String label, String value) {

        game.menuSheet.drawAnimation(g, 16, 104, y + (h >> 1), animTime, false);

        game.fontHint.drawString(g, label, x + (labelWidth >> 1) - 3, y + (h >> 1) + (game.fontHint.lineGap >> 1), 3);

        game.fontScore.drawString(g, value, x + labelWidth + (w - labelWidth >> 1) + Draw.scale(50), y + (h >> 1) + (game.fontHint.lineGap >> 1), 3);
    }

    private void drawItem(Graphics g, int i, int X, int Y, int w, int h, int anchor) {
        int i3;

        FontLoader rowFont;
        int iconIndex;

        if (i == selected) {

            iconIndex = 8;

            int iconAnimTime = (animTime << 10) / 200;

            if ((state != 2) && (state != 17)) {
                game.menuSheet.drawAnimation(g, iconIndex, itemX[i] + w / 2, Y + h / 2, iconAnimTime, false);
            }

            int fontShift = 1;

            rowFont = game.smallFontYellow;
            i3 = fontShift;

        } else {

            iconIndex = 11;

            i3 = 0;
            rowFont = game.smallFont;
        }

        int frameIndex = iconIndex;

        if (state == 2) {
            int iconIdx;

            int drawY;

            if (i == selected) {

                iconIdx    = 34;
                int iconAnimTime = animTime << 2;

                drawY = Y + h / 2;

                game.menuSheet.drawAnimation(g, iconIdx, 104, drawY, iconAnimTime, false);

                if (slideTime > 1000 && slideTime < 1300) {
                    drawY += 208 * (slideTime - 1300) / 300;
                }

                int textWidth = rowFont.measure( ((MenuItem) items.elementAt(i)).text.toCharArray() );

                iconIdx = 1 + i % 7;

                game.menuSheet.drawAnimation(g, iconIdx, (X - (game.menuSheet.animationWidth(31) * 3 >> 1) + w / 2 - textWidth / 2) * 3 / 4 - game.menuSheet.animationWidth(iconIdx) / 2, drawY, animTime, true);
            }

            rowFont.drawWrapped(g, ((MenuItem) items.elementAt(i)).text,
                    X - (game.menuSheet.animationWidth(31) * 3 >> 1),
                    Y + h / 2 - rowFont.lineHeight / 2,
                    w, h, anchor);

            Y += h >> 1;
            i3 = game.menuSheet.animationWidth(31);

            X = 208 - Draw.scale(384);

            int stars = game.saveData.levelStars[firstLevel + i];

            // one marker per star bit
            for (int star = 0; star < 3; star++)
            {
                game.menuSheet.drawAnimation(g, (stars >> star & 0x1) != 0 ? 31 : 32, X + (i3 + 1) * star, Y, 0, false);
            }

            return;
        }

        if (state == 17) {
            if (Game.recordEntries[i].name.compareTo(Mid.savedName) == 0)
                rowFont = game.fontHint;
            else {
                rowFont = game.fontScore;
            }

            rowFont.drawString(g, new StringBuffer().append(Game.recordEntries[i].rank).append("   ").append(Game.recordEntries[i].name).toString(), 1, Y - 1, 20);

            rowFont.drawString(g, Game.recordEntries[i].code, 207, Y - 1, 24);

            rowFont.drawString(g, new StringBuffer().append(Game.recordEntries[i].points).append("").toString(), Draw.scale(256), Y + rowFont.lineHeight + 5, 20);

            return;
        }

        if (slideTime < 500) {
            iconIndex = 12;
            frameIndex = iconIndex;
        } else if (slideTime < 1000) {
            iconIndex = 13;
            frameIndex = iconIndex;
        }

        game.menuSheet.drawAnimation(g, frameIndex, itemX[i] + w / 2, Y + h / 2, slideTime < 1000 ? slideTime : 0, false);

        if (i == selected) {

            int drawY = Y + h / 2;

            if (slideTime > 1000 && slideTime < 1300) {
                drawY += 208 * (slideTime - 1300) / 300;
            }

            i3 = 1 + i % 7;

            game.menuSheet.drawAnimation(g, i3, (itemX[i] + w / 2 - 1 - game.menuSheet.animationWidth(8) / 2) * 3 / 4 - 1, drawY, animTime, true);
        }

        rowFont.drawWrapped(g, ((MenuItem) items.elementAt(i)).text, itemX[i] + i3, Y, w, h, anchor);
    }

    public final void drawTitleBars(Graphics g, String leftTitle, String rightTitle) {

        if (leftTitle != null) {

            int barId = 69;

            game.menuSheet.drawFrame(g, barId, 0, 208);

            font.drawString(g, leftTitle, game.menuSheet.frameWidth(barId) >> 1, 208 - (game.menuSheet.frameHeight(barId) >> 1), 3);
        }

        if (rightTitle != null) {

            int barId = 70;

            game.menuSheet.drawFrame(g, barId, 208, 208);

            font.drawString(g, rightTitle, 208 - (game.menuSheet.frameWidth(barId) >> 1), 208 - (game.menuSheet.frameHeight(barId) >> 1), 3);
        }
    }

    // Moves the items while slideTime runs; crossing 500 ms hands the selected item
    // to the listener, crossing 1000 ms rebuilds the positions.
    private void advanceSlide(int elapsed) {
        int slideMs = 500;

        if (slideTime + elapsed < slideMs) {

            for (int i = 0; i < items.size(); i++) {
                itemX[i] += 208 * (items.size() - i) * elapsed / slideMs;
            }

        } else if (slideTime < slideMs) {

            listener.onItemChosen(selected, ((MenuItem) items.elementAt(selected)).value);

            if ((state == 14) || (state == 4) || (state == 11) || (state == 12)) return;

        } else if (slideTime + elapsed < slideMs * 2) {

            for (int i = 0; i < items.size(); i++) {
                itemX[i] += 208 * (items.size() - i) * elapsed / slideMs;
            }

        } else if (slideTime < slideMs * 2) {

            if ((listener.isActive()) || (state == 14)) {
                resetPositions();
            }
            else {
                resizePositions();
            }
        }

        if (slideTime + elapsed >= slideMs) {

            if (slideTime < slideMs) {

                for (int i = 0; i < items.size(); i++) itemX[i] -= 208 * (items.size() - i);
            }
        }
    }

    public final void update(long elapsedMs, long[] inputState) {
        int elapsedMsInt = (int) elapsedMs;

        animTime += elapsedMsInt;
        upTimer += elapsedMsInt;
        downTimer += elapsedMsInt;

        int savedSelected;

        switch (state) {

            case 15:

                return;

            case 0:
            case 4:
            case 6:
            case 7:
            case 11:
            case 12:
            case 3:
            case 8:
            case 17:
            case 14:
            case 2:
                int savedTop = top;
                int savedHeight = height;

                if (state == 2) {
                    top    += 20;
                    height -= 30;
                }

                savedSelected = selected;

                if ((Game.keyChar == '2') && (selected > 0) && (slideTime > 500)) {

                    selected -= 1;

                    if ((selected < scrollOffset) || (state == 17)) scrollOffset -= 1;

                    listener.onSelectionMoved();
                }

                if ((Game.keyChar == '8') && (selected < items.size() - 1) && (slideTime > 500)) {

                    selected += 1;

                    if ((selected >= scrollOffset + height / rowHeight) || (state == 17)) {
                        scrollOffset += 1;
                    }

                    listener.onSelectionMoved();
                }

                if ((Game.keyChar == '5') || (Game.keyChar == 0)) {

                    if ((((MenuItem) items.elementAt(selected)).value != 15)
                            && (((MenuItem) items.elementAt(selected)).value != 16)
                            && (((MenuItem) items.elementAt(selected)).value != 113)
                            && (((MenuItem) items.elementAt(selected)).value != 114))
                    {
                        if (slideTime >= 1001) slideTime = 0;
                    }
                    else
                    {
                        slideTime = 1001;

                        listener.onItemChosen(selected, ((MenuItem) items.elementAt(selected)).value);
                    }
                }

                advanceSlide(elapsedMsInt);

                if (selected != savedSelected) {

                    if (selected > savedSelected) downTimer = 0;

                    if (selected < savedSelected) upTimer = 0;

                    animTime = 0;
                }

                if (state == 2) {

                    top    = savedTop;
                    height = savedHeight;
                }

                break;

            case 13:
            case 1:

                if (state == 13) {

                    if ((Game.keyChar == '5') || (Game.keyChar == 0)) {
                        if (listener != null) listener.onItemChosen(selected, 91);
                    }

                    if ((Game.keyChar == '\u0001') && (listener != null)) {
                        listener.onItemChosen(selected, 92);
                    }
                }
                else
                {
                    super.update(elapsedMs, inputState);
                }

                if (Game.keyChar == '2') {
                    dialog.scrollLines(-1);
                    upTimer = 0;
                }

                if (Game.keyChar == '8') {
                    dialog.scrollLines(1);
                    downTimer = 0;
                }

                break;

            case 9:

                if ((Game.keyChar == '2') && (selected > 0)) {

                    selected -= 1;

                    if (selected < scrollOffset) scrollOffset -= 1;

                    if (listener != null) listener.onSelectionMoved();
                }

                if ((Game.keyChar == '8') && (selected < items.size() - 1)) {

                    selected += 1;

                    if (selected >= scrollOffset + height / rowHeight) {
                        scrollOffset += 1;
                    }

                    if (listener != null) listener.onSelectionMoved();
                }

                if (((Game.keyChar == '5') || (Game.keyChar == 0)) && (listener != null)) {
                    listener.onItemChosen(selected, ((MenuItem) items.elementAt(selected)).value);
                }

                scrollTimer += elapsedMsInt;

                if (scrollTimer > 200) {

                    dialog.scrollLines(1);

                    scrollTimer = 0;
                }

                break;

            case 5:

                ticker.update(elapsedMs);
                title = Game.getString(31);

                title = new StringBuffer().append(title).append(" ").toString();

                String worldNumber = new StringBuffer().append(selected + 1).append("").toString();

                title = new StringBuffer().append(title).append(worldNumber).toString();

                if ((Game.keyChar == '6') && (!ticker.isMoving())) {

                    selected = ((selected + 1) % Game.worldCount);

                    animTime = 0;
                    facingRight = true;
                }

                if ((Game.keyChar == '4') && (!ticker.isMoving())) {

                    selected = ((selected - 1 + Game.worldCount) % Game.worldCount);

                    animTime = 0;
                    facingRight = false;
                }

                if (((Game.keyChar == '5') || (Game.keyChar == 0)) && (listener != null)) {
                    listener.onItemChosen(selected, ((MenuItem) items.elementAt(selected)).value);
                }

                break;

            case 10:

                ticker.update(elapsedMs);
                title = Game.getString(95 + selected);

                if ((Game.keyChar == '2') && (!ticker.isMoving())) {

                    selected = ((selected + 1) % 2);

                    animTime = 0;
                }

                if ((Game.keyChar == '8') && (!ticker.isMoving())) {

                    selected = ((selected - 1 + 2) % 2);

                    animTime = 0;
                }

                if (((Game.keyChar == '5') || (Game.keyChar == 0)) && (listener != null)) {
                    listener.onItemChosen(selected, ((MenuItem) items.elementAt(selected)).value);
                }

                break;

            default:
                break;
        }
        slideTime = (int) (slideTime + elapsedMs);
    }

    public final void setDialogText(String text) {
        dialog.setText(text);
    }

    public final void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        dialog.setBounds(x, y, w, h);
    }

    public final void resetScrollTimer() {
        scrollTimer = -2000;
    }

    public final String getLineBreaks() {
        int numLines = dialog.height / (dialog.font.lineHeight + dialog.font.lineGap);
        String breaks = "";

        String newline = "\n";

        for (int i = 0; i <= numLines; i++) breaks = new StringBuffer().append(breaks).append(newline).toString();
        return breaks;
    }
}
