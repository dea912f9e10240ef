package game.scene;

import javax.microedition.lcdui.Graphics;

import z.playw.BlockRunner2D.Mid;

public final class ItemListScreen extends Menu {

    public int state;
    public Game game;

    public static FontLoader font;
    public static FontLoader titleFont;
    public String title;

    public int animTime;
    public int slideTime = 1001;
    public int leftTimer;
    public int rightTimer;
    public TextBlock dialog;
    public FollowMover ticker;
    public SpriteSheet background;

    public int idleTimer;
    public boolean facingRight = false;
    public int pendingCount;
    public int[] itemX;
    public int dataOffset;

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

    public ItemListScreen(Game g, FontLoader f1, FontLoader f2, FontLoader bg1, SpriteSheet bg2) {
        super(f1);
        state = 0;
        game = g;
        font      = f2;
        titleFont = bg1;

        animTime = leftTimer = rightTimer = 200;
        idleTimer  = -2000;
        title      = "";
        background = bg2;

        dialog = new TextBlock(f2, "", 0, 0, 208, 208);
        ticker = new FollowMover();
    }

    public final void paint(Graphics g) {
        paintScreen(g, null);
    }

    public final void paintScreen(Graphics g, MenuScreen mb) {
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
                int h0 = height;
                int cH = rowHeight;

                if (state == 17) {
                    rowHeight = game.bodyFont.lineHeight + 2;

                    rowHeight *= 3;
                }

                if (state == 2) {
                    top    += 20;
                    height -= 30;
                }

                background = game.backdrop;
                int titleH = height;
                int topGap = top;
                int rows = height / rowHeight;
                int visible;
                if (this.items.size() < rows)
                    visible = this.items.size();
                else {
                    visible = rows;
                }

                height = visible * rowHeight;
                top += ( titleH - height >> 1 );

                if (scale >> 16 == 0)
                {
                    Draw.fillRect(g, scale, 0, 0, 208, 208);
                }

                if (background != null)
                {
                    background.paint(g, 0, 0, 0, 0, false);
                }

                if ((state != 11) && (state != 12)) {

                    for (int i = scrollOffset, rowY = top; (i < items.size()) && ((rowY + rowHeight) <= (top + height)); i++, rowY += rowHeight) {

                        drawItem(g, i, left, rowY, width, rowHeight, pageRows);
                    }
                }

                top    = topGap;
                height = titleH;

                if (state == 6) title = game.itemNames[selected];

                if (title != null)
                {
                    titleFont.drawString(g, title, 104, Draw.scaleX(102), 3);
                }

                if (scrollOffset > 0) {

                    int spriteFrameIndex = 21;

                    if (leftTimer < 200) spriteFrameIndex = 26;

                    game.icons.paint(g, spriteFrameIndex, 104, topGap - 4, animTime, true);
                }

                if (scrollOffset < items.size() - rows)
                {
                    int spriteFrameIndex = 22;

                    if (rightTimer < 200) spriteFrameIndex = 27;

                    game.icons.paint(g, spriteFrameIndex, 104, topGap + height + game.icons.getFrameHeight(21) + 1, animTime, true);
                }

                if (state == 11) {

                    int y1 = Draw.scaleY(300);
                    int b1 = Draw.scaleY(250);

                    String str3 = new StringBuffer().append(game.stats.coins).append("").toString();
                    String str1 = new StringBuffer().append(game.stats.power).append("").toString();

                    game.drawLabel(g, game, left, y1, width, Game.labels[100], str3);
                    game.drawLabel(g, game, left, y1 + b1 + 2, width, Game.labels[40], str1);

                }

                if (state == 12) {

                    game.icons.paint(g, 15, 104, 50, animTime, false);

                    font.drawString(g, Game.getText(101), 104, 50 + 5, 3);

                    for (int i1 = 0; i1 < game.slotCount; i1++)
                    {
                        game.icons.paint(g, 23, 100 + i1 * 20, 75, 0, false);
                    }

                    game.icons.paint(g, 20, 104, 100, animTime, false);

                    font.drawString(g, Game.getText(102), 104, 100 + 2, 3);
                    font.drawString(g, "LV.1", 17, 127, 36);

                    for (int i1 = 0; i1 < game.stats.total %10; i1++)
                    {
                        game.icons.paint(g, 23, 60 + i1 * 20, 125, 0, false);
                    }

                    font.drawString(g, "LV.2", 17, 127 + 13, 36);

                    for (int i1 = 0; i1 < game.stats.total /10 %5; i1++)
                    {
                        game.icons.paint(g, 24, 60 + i1 * 20, 125 + 13, 0, false);
                    }

                    font.drawString(g, "LV.3", 17, 127 + 13 * 2, 36);

                    for (int i1 = 0; i1 < game.stats.total /50; i1++)
                    {
                        game.icons.paint(g, 25, 60 + i1 * 20, 125 + 13 * 2, 0, false);
                    }

                    font.drawString(g, "ALL:", 17, 127 + 13 * 3, 36);
                    game.icons.paint(g, 23, 65, 125 + 13 * 3, 0, false);
                    font.drawString(g, "X", 75, 127 + 13 * 3, 36);
                    font.drawString(g, String.valueOf(game.stats.total), 75 + 10, 127 + 13 * 3, 36);
                }

                if (state == 4) {

                    if (Game.mode == 2) {
                        game.icons.paint(g, 15, 104, 50, animTime, false);

                        font.drawString(g, Game.getText(101), 104, 50 + 2, 3);

                        for (int i1 = 0; i1 < game.slotCount; i1++)
                        {
                            game.icons.paint(g, 23, 125 + i1 * 20, 75 + 10, 0, false);
                        }

                        game.icons.paint(g, 20, 104, 100, animTime, false);

                        font.drawString(g, Game.getText(102), 104, 100 + 2, 3);
                        font.drawString(g, "LV.1", 17, 152 - 10, 36);
                        for (int i1 = 0; i1 < game.stats.total %10; i1++)
                        {
                            game.icons.paint(g, 23, 60 + i1 * 20, 150 - 10, 0, false);
                        }

                        font.drawString(g, "LV.2", 17, 152 + 10, 36);
                        for (int i1 = 0; i1 < game.stats.total /10 %5; i1++)
                        {
                            game.icons.paint(g, 24, 60 + i1 * 20, 150 + 10, 0, false);
                        }

                        font.drawString(g, "LV.3", 17, 152 + 20 + 10, 36);
                        for (int i1 = 0; i1 < game.stats.total /50; i1++)
                        {
                            game.icons.paint(g, 25, 60 + i1 * 20, 150 + 20 + 10, 0, false);
                        }

                        font.drawString(g, "ALL:", 17, 152 + 20 + 20 + 10, 36);
                        game.icons.paint(g, 23, 65, 150 + 20 + 20 + 10, 0, false);
                        font.drawString(g, "X", 75, 152 + 20 + 20 + 10, 36);
                        font.drawString(g, String.valueOf(game.stats.total),75 + 10, 152 + 20 + 20 + 10, 36);
                    }
                    else {
                        int y2 = Draw.scaleY(170);
                        int y3 = Draw.scaleY(170);

                        String str5 = new StringBuffer().append(game.getMoney()).append("").toString();
                        String str2;

                        if (Game.mode == 0) str2 = new StringBuffer().append(game.stats.lives).append("").toString();
                        else str2 = "";

                        game.drawLabel(g, game, left, y2,          width, Game.labels[37], str5);
                        game.drawLabel(g, game, left, y2 + y3 + 2, width, Game.labels[40], str2);
                    }
                }

                if (state == 2) {
                    top    = t1;
                    height = h0;
                }

                if (state == 17) rowHeight = cH;

                return;

            case 1:
            case 13:

                if (background != null) game.backdrop.paint(g, 0, 0, 0, 0, false);

                if (title != null) titleFont.drawString(g, title, 104, Draw.scaleX(102), 3);

                dialog.paint(g, 1);

                if (dialog.canScrollUp()) {

                    int spriteFrameIndex = 21;

                    if (leftTimer < 200) spriteFrameIndex = 26;

                    game.icons.paint(g, spriteFrameIndex, 104, top - 4, animTime, true);
                }

                if (dialog.canScrollDown()) {

                    int spriteFrameIndex = 22;

                    if (rightTimer < 200) spriteFrameIndex = 27;

                    game.icons.paint(g, spriteFrameIndex, 104, top + height + 3 + game.icons.getFrameHeight(spriteFrameIndex), animTime, true);
                }

                return;

            case 3:
                game.backdrop.paint(g, 0, 0, 0, 0, false);

                titleFont.drawString(g, title, 104, Draw.scaleX(102), 3);

                int y4 = Draw.scaleY(192);
                int x1 = Draw.scaleX(900);
                int i3 = game.icons.getHeight(8);
                int i2 = Draw.scaleY(140);
                int i4 = Draw.scaleX(540);

                String str6 = Draw.pad(Game.padText, 6);
                String str7;
                String str8;
                String str9;

                drawStatRow(g, 208 - x1 >> 1, y4, x1, i3, i4, Game.labels[35], str6);

                str6 = "/";
                str9 = new StringBuffer().append(game.attack).append("").toString();
                str9 = new StringBuffer().append(str9).append(str6).toString();

                str7 = new StringBuffer().append(game.defense).append("").toString();

                str9 = new StringBuffer().append(str9).append(str7).toString();

                drawStatRow(g, 208 - x1 >> 1, y4 + i2, x1, i3, i4, Game.labels[36], str9);

                str9 = new StringBuffer().append(game.speed).append("").toString();
                str9 = new StringBuffer().append(str9).append("/").toString();

                str8 = new StringBuffer().append(game.luck).append("").toString();

                str9 = new StringBuffer().append(str9).append(str8).toString();

                drawStatRow(g, 208 - x1 >> 1, y4 + i2 * 2, x1, i3, i4, Game.labels[37], str9);

                str9 = new StringBuffer().append(game.slotCount).append("").toString();

                drawStatRow(g, 208 - x1 >> 1, y4 + i2 * 3, x1, i3, i4, Game.labels[38], str9);

                int boxY = y4 + i2 * 4;

                Draw.fillRect(g, 16777215, 29, boxY, 150, i3);
                Draw.fillRect(g, 0, 30, boxY + 1, 148, i3 - 2);

                if (Game.mode == 0) {
                    String str10 = new StringBuffer().append(game.stats.counts[game.selectedIndex]).append("").toString();
                    game.bodyFont.drawString(g, str10, 104, y4 + i2 * 4 + (i3 >> 1), 3);

                    if ((game.stats.counts[game.selectedIndex] == game.slotCount) && (game.slotCount > 0))
                        game.bodyFont.drawString(g, Game.labels[41], 104, y4 + i2 * 5, 3);

                } else if (Game.mode == 1) {
                    String str11 = new StringBuffer().append(game.stats.power).append("").toString();
                    game.bodyFont.drawString(g, str11, 104, y4 + i2 * 4 + (i3 >> 1), 3);

                    if ((game.stats.power == game.slotCount) && (game.slotCount > 0)) {
                        game.bodyFont.drawString(g, Game.labels[41], 104, y4 + i2 * 5, 3);
                    }
                }

                drawTitleBars(g, Game.getText(32), null);
                return;

            case 5:
                t1 = this.left = 0;
                int i6 = this.width = 208;
                int i5 = Draw.scaleY(160);

                background.paint(g, 0, 0, 0, 0, false);

                game.portraits.paint(g, selected * 2 + (facingRight ? 0 : 1), 104, 55, animTime * 3, false);

                titleFont.drawString(g, title, 104, Draw.scaleX(102), 3);

                if (game.getMoney() < game.prices[selected]) {
                    String str14 = "$1";
                    String str16 = new StringBuffer().append(game.prices[selected]).append("").toString();

                    String str12 = Draw.replace(Draw.replace(Draw.replace(Game.getText(44), str14, str16), "$2", new StringBuffer().append(game.getMoney()).append("").toString()), "^", "\n");

                    int[] iArray1 = { t1, 208 - Draw.scaleY(100) - i5 * 3, i6, i5 * 3 };

                    Draw.fillRect(g, 16777215, iArray1[0], iArray1[1], iArray1[2], iArray1[3]);
                    Draw.fillRect(g, 0, iArray1[0] + 1, iArray1[1] + 1, iArray1[2] - 2, iArray1[3] - 2);

                    game.bodyFont.drawWrapped(g, str12, iArray1[0] + 3, iArray1[1] + 12, iArray1[2] - 6, iArray1[3] - 24, 3);

                    return;
                }

                String str15 = new StringBuffer().append(game.getCount(selected)).append("").toString();
                String str13 = new StringBuffer().append(str15).append("/").toString();

                int count = selected == 3 ? 15 : game.getLimit(selected);

                String str17 = new StringBuffer().append(count).append("").toString();

                str15 = new StringBuffer().append(str13).append(str17).toString();

                game.drawLabel(g, game, t1, 208 - Draw.scaleY(115) - i5 * 2, i6, Game.getText(37), str15);

                str13 = new StringBuffer().append(game.getLevel(selected)).append("").toString();

                str15 = new StringBuffer().append(str13).append("/").toString();

                str17 = new StringBuffer().append(game.getMax(selected)).append("").toString();

                str13 = new StringBuffer().append(str15).append(str17).toString();

                game.drawLabel(g, game, t1, 208 - Draw.scaleY(85) - i5, i6, Game.getText(42), str13);

                return;

            case 9:

                game.backdrop.paint(g, 0, 0, 0, 0, false);

                if (title != null) titleFont.drawString(g, title, 104, Draw.scaleX(102), 3);

                break;

            case 10:
                this.left = 0;
                this.width = 208;

                background.paint(g, 0, 0, 0, 0, false);

                titleFont.drawString(g, Game.getText(94), 104, Draw.scaleX(102), 3);

                game.icons.paint(g, 8, 104, Draw.scaleY(220), animTime, false);

                if (title == Game.getText(95)) {

                    font.drawString(g, title, 104, Draw.scaleY(220), 3);

                    game.icons.paint(g, 15, 104, Draw.scaleY(345), animTime, false);

                    font.drawString(g, Game.getText(97), 104, Draw.scaleY(365), 3);

                    font.drawString(g, String.valueOf(game.stats.power), 156, Draw.scaleY(440), 3);

                    font.drawWrapped(g, Game.getText(111), 2, Draw.scaleY(489), 204, Draw.scaleY(263), 3);

                } else if (title == Game.getText(96)) {

                    font.drawString(g, title, 104, Draw.scaleY(220), 3);

                    game.icons.paint(g, 20, 104, Draw.scaleY(345), animTime, false);

                    font.drawString(g, Game.getText(96), 104, Draw.scaleY(355), 3);

                    font.drawString(g, "LV.1", Draw.scaleX(72), Draw.scaleY(511), 36);
                    for (int i1 = 0; i1 < game.stats.total %10; i1++)
                        game.icons.paint(g, 23, Draw.scaleX(280) + i1 * Draw.scaleX(85), Draw.scaleY(505), 0, false);

                    font.drawString(g, "LV.2", Draw.scaleX(72), Draw.scaleY(575), 36);
                    for (int i1 = 0; i1 < game.stats.total /10 %5; i1++)
                        game.icons.paint(g, 24, Draw.scaleX(280) + i1 * Draw.scaleX(85), Draw.scaleY(562), 0, false);

                    font.drawString(g, "LV.3", Draw.scaleX(72), Draw.scaleY(632), 36);
                    for (int i1 = 0; i1 < game.stats.total /50; i1++)
                        game.icons.paint(g, 25, Draw.scaleX(280) + i1 * Draw.scaleX(85), Draw.scaleY(633), 0, false);

                    font.drawString(g, "ALL:", Draw.scaleX(72), Draw.scaleY(703), 36);
                    game.icons.paint(g, 23, Draw.scaleX(280), Draw.scaleY(697), 0, false);
                    font.drawString(g, "X", Draw.scaleX(320), Draw.scaleY(703), 36);
                    font.drawString(g, String.valueOf(game.stats.total), Draw.scaleX(363), Draw.scaleY(703), 36);

                    font.drawWrapped(g, Game.getText(112), 2, Draw.scaleY(700), 204, Draw.scaleY(263), 3);
                }

                game.icons.paint(g, 21, 104, Draw.scaleY(160), animTime, true);

                game.icons.paint(g, 22, 104, 208 - (game.icons.getHeight(69) >> 1) - game.icons.getFrameHeight(21) - 4, animTime, true);

                return;

            case 16:
            case 15:

                if (background != null) {
                    background.paint(g, 0, 0, 0, 0, false);
                }

                if (game.overlay != null) {
                    game.overlay.paint(g);
                    return;
                }

                if (state == 16) {
                    mb.render();
                    return;
                }

                titleFont.drawString(g, Game.labels[8], 104, Draw.scaleX(70), 3);
                break;

            default:
                return;
        }

        dialog.paint(g, 1);
    }

    private void drawStatRow(Graphics g, int x, int y, int w, int h, int labelWidth, String str1, String str2) {

        game.icons.paint(g, 16, 104, y + (h >> 1), animTime, false);

        game.headingFont.drawString(g, str1, x + (labelWidth >> 1) - 3, y + (h >> 1) + (game.headingFont.ascent >> 1), 3);

        game.bodyFont.drawString(g, str2, x + labelWidth + (w - labelWidth >> 1) + Draw.scaleSize(50), y + (h >> 1) + (game.headingFont.ascent >> 1), 3);
    }

    private void drawItem(Graphics g, int i, int X, int Y, int w, int h, int anchor) {
        int i3;

        FontLoader fl;
        int iconIndex;

        if (i == selected) {

            iconIndex = 8;

            int iconAnimTime = (animTime << 10) / 200;

            if ((state != 2) && (state != 17)) {
                game.icons.paint(g, iconIndex, itemX[i] + w / 2, Y + h / 2, iconAnimTime, false);
            }

            int fontShift = 1;

            fl = game.numberFont;
            i3 = fontShift;

        } else {

            iconIndex = 11;

            i3 = 0;
            fl = game.smallFont;
        }

        int frameIndex = iconIndex;

        if (state == 2) {
            int iconIdx;

            int drawY;

            if (i == selected) {

                iconIdx    = 34;
                int iconAnimTime = animTime << 2;

                drawY = Y + h / 2;

                game.icons.paint(g, iconIdx, 104, drawY, iconAnimTime, false);

                if (slideTime > 1000 && slideTime < 1300) {
                    drawY += 208 * (slideTime - 1300) / 300;
                }

                int textWidth = fl.measure( ((MenuItem) items.elementAt(0)).text.toCharArray() );

                iconIdx = 1 + i % 7;

                game.icons.paint(g, iconIdx, (X - (game.icons.getFrameWidth(31) * 3 >> 1) + w / 2 - textWidth / 2) * 3 / 4 - game.icons.getFrameWidth(iconIdx) / 2, drawY, animTime, true);
            }

            fl.drawWrapped(g, ((MenuItem) items.elementAt(i)).text,
                    X - (game.icons.getFrameWidth(31) * 3 >> 1),
                    Y + h / 2 - fl.lineHeight / 2,
                    w, h, anchor);

            Y += h >> 1;
            i3 = game.icons.getFrameWidth(31);

            X = 208 - Draw.scaleSize(384);

            int i4 = game.stats.flags[dataOffset + i];

            // one marker per flag bit
            for (int i1 = 0; i1 < 3; i1++)
            {
                game.icons.paint(g, (i4 >> i1 & 0x1) != 0 ? 31 : 32, X + (i3 + 1) * i1, Y, 0, false);
            }

            return;
        }

        if (state == 17) {
            if (Game.entries[i].type.compareTo(Mid.currentName) == 0)
                fl = game.headingFont;
            else {
                fl = game.bodyFont;
            }

            fl.drawString(g, new StringBuffer().append(Game.entries[i].label).append("   ").append(Game.entries[i].type).toString(), 1, Y - 1, 20);

            fl.drawString(g, Game.entries[i].note, 207, Y - 1, 24);

            fl.drawString(g, new StringBuffer().append(Game.entries[i].count).append("").toString(), Draw.scaleSize(256), Y + fl.lineHeight + 5, 20);

            return;
        }

        if (slideTime < 500) {
            iconIndex = 12;
            frameIndex = iconIndex;
        } else if (slideTime < 1000) {
            iconIndex = 13;
            frameIndex = iconIndex;
        }

        game.icons.paint(g, frameIndex, itemX[i] + w / 2, Y + h / 2, slideTime < 1000 ? slideTime : 0, false);

        if (i == selected) {

            int drawY = Y + h / 2;

            if (slideTime > 1000 && slideTime < 1300) {
                drawY += 208 * (slideTime - 1300) / 300;
            }

            i3 = 1 + i % 7;

            game.icons.paint(g, i3, (itemX[i] + w / 2 - 1 - game.icons.getFrameWidth(8) / 2) * 3 / 4 - 1, drawY, animTime, true);
        }

        fl.drawWrapped(g, ((MenuItem) items.elementAt(i)).text, itemX[i] + i3, Y, w, h, anchor);
    }

    public final void drawTitleBars(Graphics g, String leftTitle, String rightTitle) {

        if (leftTitle != null) {

            int barId = 69;

            game.icons.draw(g, barId, 0, 208);

            font.drawString(g, leftTitle, game.icons.getWidth(barId) >> 1, 208 - (game.icons.getHeight(barId) >> 1), 3);
        }

        if (rightTitle != null) {

            int barId = 70;

            game.icons.draw(g, barId, 208, 208);

            font.drawString(g, rightTitle, 208 - (game.icons.getWidth(barId) >> 1), 208 - (game.icons.getHeight(barId) >> 1), 3);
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

            listener.onResize(selected, ((MenuItem) items.elementAt(selected)).value);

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
        leftTimer += elapsedMsInt;
        rightTimer += elapsedMsInt;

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
                int h0 = height;

                if (state == 2) {
                    top    += 20;
                    height -= 30;
                }

                savedSelected = selected;

                if ((Game.keyCode == '2') && (selected > 0) && (slideTime > 500)) {

                    selected -= 1;

                    if ((selected < scrollOffset) || (state == 17)) scrollOffset -= 1;

                    listener.reset();
                }

                if ((Game.keyCode == '8') && (selected < items.size() - 1) && (slideTime > 500)) {

                    selected += 1;

                    int cH = height;
                    int rH = rowHeight;

                    if ((selected >= scrollOffset + cH / rH) || (state == 17)) {
                        scrollOffset += 1;
                    }

                    listener.reset();
                }

                if ((Game.keyCode == '5') || (Game.keyCode == 0)) {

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

                        listener.onResize(selected, ((MenuItem) items.elementAt(selected)).value);
                    }
                }

                advanceSlide(elapsedMsInt);

                if (selected != savedSelected) {

                    if (selected > savedSelected) rightTimer = 0;

                    if (selected < savedSelected) leftTimer = 0;

                    animTime = 0;
                }

                if (state == 2) {

                    top    = savedTop;
                    height = h0;
                }

                break;

            case 13:
            case 1:

                if (state == 13) {

                    if ((Game.keyCode == '5') || (Game.keyCode == 0)) {
                        if (listener != null) listener.onResize(selected, 91);
                    }

                    if ((Game.keyCode == '\u0001') && (listener != null)) {
                        listener.onResize(selected, 92);
                    }
                }
                else
                {
                    super.update(elapsedMs, inputState);
                }

                if (Game.keyCode == '2') {
                    dialog.scrollLines(-1);
                    leftTimer = 0;
                }

                if (Game.keyCode == '8') {
                    dialog.scrollLines(1);
                    rightTimer = 0;
                }

                break;

            case 9:

                if ((Game.keyCode == '2') && (selected > 0)) {

                    selected -= 1;

                    if (selected < scrollOffset) scrollOffset -= 1;

                    if (listener != null) listener.reset();
                }

                if ((Game.keyCode == '8') && (selected < items.size() - 1)) {

                    selected += 1;

                    int cH = height;
                    int rH = rowHeight;

                    if (selected >= scrollOffset + cH / rH) {
                        scrollOffset += 1;
                    }

                    if (listener != null) listener.reset();
                }

                if (((Game.keyCode == '5') || (Game.keyCode == 0)) && (listener != null)) {
                    listener.onResize(selected, ((MenuItem) items.elementAt(selected)).value);
                }

                idleTimer += elapsedMsInt;

                if (idleTimer > 200) {

                    dialog.scrollLines(1);

                    idleTimer = 0;
                }

                break;

            case 5:

                ticker.update(elapsedMs);
                title = Game.getText(31);

                title = new StringBuffer().append(title).append(" ").toString();

                String str = new StringBuffer().append(selected + 1).append("").toString();

                title = new StringBuffer().append(title).append(str).toString();

                if ((Game.keyCode == '6') && (!ticker.isMoving())) {

                    selected = ((selected + 1) % Game.screenCount);

                    animTime = 0;
                    facingRight = true;
                }

                if ((Game.keyCode == '4') && (!ticker.isMoving())) {

                    selected = ((selected - 1 + Game.screenCount) % Game.screenCount);

                    animTime = 0;
                    facingRight = false;
                }

                if (((Game.keyCode == '5') || (Game.keyCode == 0)) && (listener != null)) {
                    listener.onResize(selected, ((MenuItem) items.elementAt(selected)).value);
                }

                break;

            case 10:

                ticker.update(elapsedMs);
                title = Game.getText(95 + selected);

                if ((Game.keyCode == '2') && (!ticker.isMoving())) {

                    selected = ((selected + 1) % 2);

                    animTime = 0;
                }

                if ((Game.keyCode == '8') && (!ticker.isMoving())) {

                    selected = ((selected - 1 + 2) % 2);

                    animTime = 0;
                }

                if (((Game.keyCode == '5') || (Game.keyCode == 0)) && (listener != null)) {
                    listener.onResize(selected, ((MenuItem) items.elementAt(selected)).value);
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

    public final void resetIdleTimer() {
        idleTimer = -2000;
    }

    public final String getLineBreaks() {
        int numLines = dialog.height / (dialog.font.lineHeight + dialog.font.ascent);
        String str = "";

        String newline = "\n";

        for (int i = 0; i <= numLines; i++) str = new StringBuffer().append(str).append(newline).toString();
        return str;
    }
}
