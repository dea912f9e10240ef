/*
 * Draws an isometric-style grid of tiled objects around the camera, with the player, a highlight
 * under the player and a wireframe guide, and can also turn the level data a quarter step. In the
 * normal path render rebuilds the shared static drawList from objects, cellData and the cam
 * position, sorts it into painter's order, and drawCell projects and paints each cell. The player
 * is painted right after its ground cell, or at a placeholder row when no ground is found. In
 * states 5 to 7 render skips the rebuild, re-sorts the existing list by the negated viewAngle and
 * drawScene paints it through angle-dependent factors. player, objects, cellData, cellStates and
 * the sprite sheets must be assigned before update or render, because the constructor sets none of
 * them.
 */
package game.scene;

import javax.microedition.lcdui.Graphics;

import z.Game;

/**
 * The half-tile sizes scale every projection and start at 0, so until they are set projectX always
 * returns centerX and projectY reduces to its height term.
 */
public final class TrackRenderer { public static int halfTileWidth = 0, halfTileHeight = 0; public static int centerX = 32, horizonY = 214;
    public short[][] cellData;      // 0..5 type, 6..7 rot, 8..15 item
    /**
     * One int per cell of each object. 0 means the effect is idle and loops, and 1 means its
     * one-shot has finished. Any other value is the Game.levelTime at which the one-shot
     * started, so a start time of exactly 0 or 1 would be read as idle or finished.
     */
    public int[][] cellStates;
    /**
     * Per object, [0], [1] and [2] hold x, y and z, and [3] and [5] hold the extent along x and z;
     * each 32768 of extent is one cell, and [3] / 16 is the x extent in world units, where a cell
     * is 2048 wide.
     */
    public int[][] objects;
    /**
     * startZ is the reference depth for the backdrop scroll, which moves one step for each 512
     * units camZ lies below it.
     */
    public int angle, startZ;
    public int[] starBlocks;
    /**
     * Seven (x, y) offsets from a projected point, read in pairs by drawWire; negative y lies
     * above the point on screen.
     */
    public static final int[] arrowPoints = { -20, -9, -1, 0, 20, -10, -22, -31, -1, -20, 22, -31, 1, -42 };
    /**
     * Rows are {x, y, z, object index, cell index}; object index -99 marks the player placeholder
     * and -120 a guide row, and the 500 rows must hold every visible cell plus the five extra rows
     * a rebuild adds.
     */
    public static int[][] drawList = new int[500][5];
    /**
     * Count of valid rows; drawScene reuses the count left by the last rebuild.
     */
    public static int drawCount;
    public int[] offset = new int[3];
    /**
     * Changed by turnView and passed negated to sortDrawList and drawScene while the player is in
     * states 5 to 7.
     */
    public int viewAngle = 0;
    public PlayerController player;
    public Game game;
    public static SpriteSheet backdrop, tileSpr, objectSpr, effectSpr;
    /**
     * World camera position shared by culling and projection; rotateWorld turns it together with
     * the objects.
     */
    public static int camX, camY, camZ;

    public TrackRenderer(Context c, Game game) {
        offset[2] = offset[1] = offset[0] = 0;
        this.game = game;
    }

    /**
     * Only the player advances with time here; drawing reads Game.levelTime and
     * player.stateCounter instead.
     */
    public final void update(long msDelta) { player.update(msDelta); }

    /**
     * Fills drawList from scratch: one row per cell of each object that Draw.isVisible accepts,
     * then the player placeholder, then four guide rows when a ground object exists. For example,
     * an object with [3] = 65536 and [5] = 98304 is 2 by 3 cells and gives six rows; cell (1, 2)
     * sits 2048 lower in x and 4096 higher in z than the origin, with index 1 + 2 * 2 = 5.
     */
    private void buildDrawList() {
        drawCount = 0;
        for (int id = 0; id < objects.length; ++id) {
            if (Draw.isVisible(
                    objects[id][0] + 4096 / 2 - objects[id][3] / 16,
                    objects[id][2],
                    objects[id][3] / 16,
                    objects[id][5] / 16,
                    camX - 16384, camZ - 24576, 16384 + 20480, 16384 + 24576)) {
                int mx = objects[id][3] / (128 * 256), my = objects[id][5] / (128 * 256);
                for (int x = 0; x < mx; ++x) {
                    for (int y = 0; y < my; ++y) {
                        drawList[drawCount][0] = objects[id][0] - x * 4096 / 2;
                        drawList[drawCount][1] = objects[id][1];
                        drawList[drawCount][2] = objects[id][2] + y * 4096 / 2;
                        drawList[drawCount][3] = id;
                        drawList[drawCount][4] = x + y * mx;
                        byte type = (byte) (cellData[drawList[drawCount][3]][drawList[drawCount][4]] & 63);
                        // Holes are lowered by one unit so the final ascending-y sort pass puts
                        // them ahead of any other row with the same x and z.
                        if (type == 63) --drawList[drawCount][1];
                        ++drawCount;
                    }
                }
            }
        }
        // Placeholder entry where the player is drawn while not on the ground
        drawList[drawCount][0] = camX - 4096 / 2 + 4096 / 4;
        // Snaps camY down to a multiple of 2048, plus one; division truncates toward zero, so
        // negatives take one more step down: camY 3000 gives 2049 and camY -100 gives -2047.
        drawList[drawCount][1] = 2048 * (camY / 2048 + (camY < 0 ? -1 : 0)) + 1;
        drawList[drawCount][2] = 2048 * (camZ / 2048 + (camZ < 0 ? -1 : 0));
        // drawObjects paints the player at this row only when findGround returns a negative index.
        drawList[drawCount][3] = -99;
        drawList[drawCount][4] = 0;
        ++drawCount;
        // Shadow guide
        int groundBlock = player.findGround();
        if (groundBlock >= 0) {
            int[] cell = player.cellCoords(groundBlock);
            // X starts at the object's far x edge and adds one cell per cell[0], plus one more:
            // with [3] = 131072 (extent 8192) and cell[0] = 1, X = origin - (8192 - 2048 - 2048) =
            // origin - 4096.
            int X = objects[groundBlock][0] - ((objects[groundBlock][3] / 16) - cell[0] * 4096 / 2 - 4096 / 2),
                    Y = objects[groundBlock][1];
            int Z = objects[groundBlock][2] - 8192;
            // Four rows 2048 apart in z, from 8192 below the object's z up to 2048 below it, each
            // two units under the object's y.
            for (int i = 0; i < 4; ++i) {
                drawList[drawCount][0] = X;
                drawList[drawCount][1] = Y - 2;
                drawList[drawCount][2] = Z;
                drawList[drawCount][3] = -120;
                drawList[drawCount][4] = 0;
                Z += 4096 / 2;
                ++drawCount;
            }
        }
    }

    /**
     * Three exchange sorts: by x, then by z among entries with equal x, then by y among entries
     * with equal x and z. Each later pass swaps only entries that tie on every earlier key, so the
     * earlier order survives. The parameter is the view angle from render (0 or -viewAngle).
     * The x order flips outside 30..127 and the z order flips below -53. Each
     * pass costs O(n²).
     */
    private static void sortDrawList(int angle) {
        int i, j;
        // Scratch row for swapping five-int entries by content.
        int[] tt = new int[5];
        // Each i ends up holding the extreme of the remaining rows; at angle 0 a row with x 4096
        // is swapped ahead of one with x 2048, so larger x comes first.
        for (i = 0; i < drawCount; ++i)
            for (j = i + 1; j < drawCount; ++j)
                if (((drawList[i][0] < drawList[j][0]) && (angle < 30 || angle > 127))
                        || ((drawList[i][0] > drawList[j][0]) && (angle >= 30) && (angle <= 127))) {
                    System.arraycopy(drawList[i], 0, tt, 0, tt.length);
                    System.arraycopy(drawList[j], 0, drawList[i], 0, tt.length);
                    System.arraycopy(tt, 0, drawList[j], 0, tt.length);
                }
        // At angle 0 rows with equal x end up in ascending z.
        for (i = 0; i < drawCount; ++i)
            for (j = i + 1; j < drawCount; ++j)
                if ((((drawList[i][2] < drawList[j][2]) && angle < -53)
                        || ((drawList[i][2] > drawList[j][2]) && angle >= -53))
                        && drawList[i][0] == drawList[j][0]) {
                    System.arraycopy(drawList[i], 0, tt, 0, tt.length);
                    System.arraycopy(drawList[j], 0, drawList[i], 0, tt.length);
                    System.arraycopy(tt, 0, drawList[j], 0, tt.length);
                }
        // Ties on x and z go lowest y first, which is why holes were lowered by one.
        for (i = 0; i < drawCount; ++i)
            for (j = i + 1; j < drawCount; ++j)
                if ((drawList[i][1] > drawList[j][1])
                        && drawList[i][2] == drawList[j][2]
                        && drawList[i][0] == drawList[j][0]) {
                    System.arraycopy(drawList[i], 0, tt, 0, tt.length);
                    System.arraycopy(drawList[j], 0, drawList[i], 0, tt.length);
                    System.arraycopy(tt, 0, drawList[j], 0, tt.length);
                }
    }

    public final void render(Graphics g) {
        drawBackDrop(g);
        // Without a rebuild, rows keep the cells and positions from the last frame in another
        // state, while the camera statics are read fresh.
        if (player.state == 5 || player.state == 6 || player.state == 7) {
            sortDrawList(-viewAngle);
            drawScene(g, -viewAngle);
        } else {
            buildDrawList();
            sortDrawList(0);
            drawObjects(g);
        }
        // Drawn after the scene so it lies on top; subtracting half its width centres it
        // horizontally on 208 - Draw.scale(15), and it loops on the level clock.
        game.menuSheet.drawAnimation(g, 35, 208 - Draw.scale(15)
                - game.menuSheet.animationWidth(35) / 2,
                208 - Draw.scale(15), (int) Game.levelTime, true);
    }

    private void drawBackDrop(Graphics g) {
        // w is three quarters of the backdrop width. With w = 408 the span is 200, and a (startZ -
        // camZ) of 5120 shifts by 10, so section = (10 + 600) % 200 = 10 and the local y is -10;
        // the added three spans keep the sum positive while camZ is up to 600 steps of 512 past
        // startZ.
        int w = backdrop.animationWidth(0) * 3 >> 2,
                x = game.gameMode == 0
                        ? ((w - 490) * 208) / 320 : ((w - 536) * 208) / 320,
                // Backdrop scroll follows the camera depth
                section = ((startZ - camZ >> 9) + (w - 208) * 3) % (w - 208),
                y = 0 - section;
        try {
            // The local y fills the third argument, the slot other calls use for screen x, and x
            // plus half of section fills the fourth; any exception from this draw is discarded, so
            // the frame then goes on without a backdrop.
            backdrop.drawAnimation(g, 0, y, x + (section >> 1), 0, false);
        } catch(Exception e) { }
    }

    /**
     * Walks the sorted list once, so each row paints over the rows before it. Guide rows become
     * wireframes and real cells go to drawCell; the player is painted at the placeholder row when
     * there is no ground, or right after its own ground cell, so later rows cover it.
     */
    private void drawObjects(Graphics g) {
        int[] cell;
        int groundBlock = player.findGround();
        for (int i = 0; i < drawCount; ++i) {
            if (drawList[i][3] == -99) {
                if (groundBlock >= 0) continue;
            } else {
                if (drawList[i][3] == -120) {
                    // Raises the guide one unit before projecting, so it is drawn at the object's
                    // y minus one; the change stays in drawList until the next rebuild.
                    ++drawList[i][1];
                    drawWire(g, projectX(drawList[i]), projectY(drawList[i]));
                    continue;
                }
                drawCell(g, i, groundBlock);
                if (groundBlock < 0) continue;
                cell = player.cellCoords(groundBlock);
                int cx = objects[groundBlock][3] / 2048 / 16;
                // cellCoords counts columns from the other side than the list's cell index: with
                // cx = 4, cell[0] = 1 and cell[2] = 2 the matching index is (4 - 1 - 1) + 2 * 4 =
                // 10.
                cell[0] = cx - 1 - cell[0];
                if (!(groundBlock == drawList[i][3] && cell[0] + cell[2] * cx == drawList[i][4]))
                    continue;
            }
            // Reached by the placeholder row when there is no ground, or right after the ground
            // cell itself.
            player.render(g);
        }
    }

    /**
     * Paints row i in the flat view: a base tile, a sprite chosen by type, then an effect chosen
     * by item. For example, a cellData value of 0x0142 gives type 2, rot 1 and item 1, so on the
     * ground object it draws objectSpr frame 13 + 2 + 1 = 16 and the item-1 effect. item is the
     * signed high byte, so values of 128 and above come out negative and match no case.
     */
    private void drawCell(Graphics g, int i, int groundBlock) {
        // Cell draw part
        byte type = (byte) (cellData[drawList[i][3]][drawList[i][4]] & 63),
                rot = (byte) (cellData[drawList[i][3]][drawList[i][4]] >> 6 & 3),
                item = (byte) (cellData[drawList[i][3]][drawList[i][4]] >> 8);
        int x = projectX(drawList[i]),
                y = projectY(drawList[i]);
        int[] cell = player.cellCoords(groundBlock);
        int cx = 0;
        // cx stays 0 without ground; the highlight test below then cannot match, since rows passed
        // here carry real object indexes and groundBlock is negative.
        if (groundBlock >= 0)
            cx = objects[groundBlock][3] / 32768;

        // Holes are not drawn in state 3
        if (type == 63 && player.state == 3) {
            return;
        }

        // The cell under the player gets frame 2. When the cell lies within 2000 units past the
        // camera in z, sprite 14 is drawn with time depth * 500 / 2000, so depth = 1000 gives 250.
        if (drawList[i][3] == groundBlock && drawList[i][4] == cx - 1 - cell[0] + cell[2]
                * cx) { // Highlight under player and shadow guide
            tileSpr.drawFrame(g, 2, x, y);
            int depth = drawList[i][2] - camZ + 2048;
            if (depth <= 2000 && depth > 0) {
                objectSpr.drawAnimation(g, 14, x, y, depth * 500 / 2000, false);
            }
        } else
            tileSpr.drawFrame(g, 1, x, y);

        // Each case adds 1 to its frame when the row belongs to the object the player stands on,
        // not only the cell under the player; types with no case, such as 17 to 62, keep just the
        // base tile.
        if (type != 4 && type != 13) {
            switch (type) {
                case 0: {
                    tileSpr.drawFrame(g, 3 + (drawList[i][3] == groundBlock ? 1 : 0), x, y);
                    break;
                }
                case 13: {
                    tileSpr.drawFrame(g, 3 + (drawList[i][3] == groundBlock ? 1 : 0), x, y);
                    break;
                }
                case 1:
                    objectSpr.drawFrame(g, 11 + (drawList[i][3] == groundBlock ? 1 : 0), x, y);
                    break;
                case 2:
                    // Each rot step moves two frames: rot 3 off the ground object gives frame 13 +
                    // 6 = 19.
                    objectSpr.drawFrame(g, 13 + rot * 2 + (drawList[i][3] == groundBlock ? 1 : 0), x, y);
                    break;
                case 3:
                case 9:
                case 4:
                case 63:
                    tileSpr.drawFrame(g, 3 + (drawList[i][3] == groundBlock ? 1 : 0), x, y);
                    break;
                case 5:
                    tileSpr.drawFrame(g, 5 + (drawList[i][3] == groundBlock ? 1 : 0), x, y);
                    break;
                case 6:
                    tileSpr.drawFrame(g, 7 + (drawList[i][3] == groundBlock ? 1 : 0), x, y);
                    break;
                case 7:
                    tileSpr.drawFrame(g, 9 + (drawList[i][3] == groundBlock ? 1 : 0), x, y);
                    break;
                case 8:
                    tileSpr.drawFrame(g, 11 + (drawList[i][3] == groundBlock ? 1 : 0), x, y);
                    break;
                case 10:
                    objectSpr.drawFrame(g, 21 + (drawList[i][3] == groundBlock ? 1 : 0), x, y);
                    break;
                case 11:
                    objectSpr.drawFrame(g, 23 + (drawList[i][3] == groundBlock ? 1 : 0), x, y);
                    break;
                case 12:
                    objectSpr.drawFrame(g, 25 + (drawList[i][3] == groundBlock ? 1 : 0), x, y);
                    break;
                case 14:
                    objectSpr.drawFrame(g, 5 + (drawList[i][3] == groundBlock ? 1 : 0), x, y);
                    break;
                case 15:
                    objectSpr.drawFrame(g, 0 + (drawList[i][3] == groundBlock ? 1 : 0), x, y);
                    break;
                case 16:
                    objectSpr.drawFrame(g, 9 + (drawList[i][3] == groundBlock ? 1 : 0), x, y);
                    break;
            }

            // Object draw part
            int startTime;
            // The item comes from the top byte. Item 0 gives case 19, 1 gives case 20 and 2 gives
            // case 21; any other item draws no effect.
            switch (item + 19) {
                case 20:
                    // State 0 loops animation 0 on the cell; otherwise the stored start plays
                    // animation 2 once. With a start of 1000 and a duration of 600, at levelTime
                    // 1700 the elapsed 700 exceeds it, so the state becomes 1 and that frame and
                    // every later one draw nothing here.
                    if ((startTime = cellStates[drawList[i][3]][drawList[i][4]]) == 0) {
                        effectSpr.drawAnimation(g, 0, x, y, (int) Game.levelTime, true);
                    } else if (startTime != 1) {
                        // This check runs only while the cell is drawn, so a cell outside the
                        // visible window keeps its start time until it is drawn again.
                        if ((int) Game.levelTime - startTime > effectSpr.animationDuration(2)) {
                            cellStates[drawList[i][3]][drawList[i][4]] = 1;
                        } else {
                            effectSpr.drawAnimation(g, 2, x, y, (int) Game.levelTime - startTime, false);
                        }
                    }
                    break;
                case 19:
                    if ((startTime = cellStates[drawList[i][3]][drawList[i][4]]) == 0) {
                        effectSpr.drawAnimation(g, 3, x, y, (int) Game.levelTime, true);
                    } else if (startTime != 1) {
                        if ((int) Game.levelTime - startTime > effectSpr.animationDuration(5)) {
                            cellStates[drawList[i][3]][drawList[i][4]] = 1;
                            // The state is set to 1 first, so addPiece runs once per started
                            // one-shot; the next draw finds 1 and skips.
                            player.screen.addPiece();
                        } else {
                            // This one-shot plays at a fixed screen point beside the anchor, not
                            // at the cell.
                            effectSpr.drawAnimation(g, 5, centerX + 24, horizonY - 33,
                                    (int) Game.levelTime - startTime, false);
                        }
                    }
                    break;
                case 21:
                    if (game.saveData.hintsOn) {
                        // startTime holds the cell index here, not a time.
                        startTime = drawList[i][4];
                        boolean showMarker = true;
                        if (cellStates[drawList[i][3]][startTime] == 0) {
                            // The marker shows only while saveData.hintsOn is set and the
                            // cell is idle. The pair (object index, cell index) must also be
                            // absent from this level's LevelScreen.silentHints; levels past the
                            // end of that table list nothing.
                            if (game.levelIndex < LevelScreen.silentHints.length)
                                for (int ts = 0; ts < LevelScreen.silentHints[game.levelIndex].length; ++ts)
                                    if (LevelScreen.silentHints[game.levelIndex][ts][0] == drawList[i][3]
                                            && LevelScreen.silentHints[game.levelIndex][ts][1] == startTime) {
                                        showMarker = false;
                                        break;
                                    }
                            if (showMarker) {
                                effectSpr.drawAnimation(g, 4, x, y, (int) Game.levelTime, true);
                            }
                        }
                    }
                    break;
            }
            // Returning here keeps the code below for types 4 and 13 only; they also skip the item
            // effects.
            return;
        }

        // Types 4 and 13 skip both switches. Type 4 animates on the game clock and type 13 on the
        // player's stateCounter; both get overlay 13.
        if (type == 4)
            objectSpr.drawAnimation(g, 20, x, y, (int) Game.levelTime, false);
        else if (type == 13)
            objectSpr.drawAnimation(g, 19, x, y, player.stateCounter, false);
        objectSpr.drawAnimation(g, 13, x, y, (int) Game.levelTime, true);
    }

    /**
     * Paints the list turned by angle, reusing rows from the last rebuild and skipping the
     * placeholder and guide rows. Screen offsets come from four factors built from halfTileWidth,
     * halfTileHeight and RandomUtil sin and cos, each product shifted right by 16. The player is
     * painted only right after its own ground cell, and only when that cell is type 2.
     */
    private void drawScene(Graphics g, int angle) {
        int[] cell;
        int startTime;
        int groundBlock = player.findGround();
        int radSin = 0, radCos = 0;
        // angle is remapped piecewise before the lookup: 0..53 spreads over 0..127, 53..180 over
        // 127..180, and -127..-1 over -53..-1; at 53 the first branch gives 127, the same as the
        // second. Outside -127..180 radSin and radCos stay 0, so a row's x offset from the camera
        // does not move it.
        if (angle >= 0 && angle <= 53) {
            radSin = (-halfTileWidth * RandomUtil.cos(angle * 127 / 53) >> 16) - ((-halfTileHeight * RandomUtil.sin(angle * 127 / 53)) >> 16);
            radCos = (-halfTileWidth * RandomUtil.sin(angle * 127 / 53) >> 16) + ((-halfTileHeight * RandomUtil.cos(angle * 127 / 53)) >> 16);
        } else if ((angle >= 53 && angle <= 180)) {
            radSin = (-halfTileWidth * RandomUtil.cos(127 + (angle - 53) * 53 / 127) >> 16) - ((-halfTileHeight * RandomUtil.sin(127 + (angle - 53) * 53 / 127)) >> 16);
            radCos = (-halfTileWidth * RandomUtil.sin(127 + (angle - 53) * 53 / 127) >> 16) + ((-halfTileHeight * RandomUtil.cos(127 + (angle - 53) * 53 / 127)) >> 16);
        } else if (angle < 0 && angle >= -127) {
            radSin = (-halfTileWidth * RandomUtil.cos(angle * 53 / 127) >> 16) - ((-halfTileHeight * RandomUtil.sin(angle * 53 / 127)) >> 16);
            radCos = (-halfTileWidth * RandomUtil.sin(angle * 53 / 127) >> 16) + ((-halfTileHeight * RandomUtil.cos(angle * 53 / 127)) >> 16);
        }
        // The z factors use angle without the remapping.
        int radCam = (-halfTileWidth * RandomUtil.cos(angle) >> 16) - (halfTileHeight * RandomUtil.sin(angle) >> 16);
        int radCamY = (-halfTileWidth * RandomUtil.sin(angle) >> 16) + (halfTileHeight * RandomUtil.cos(angle) >> 16);
        for (int i = 0; i < drawCount; ++i) {
            // Rows go forward for angles -60..30 and backward otherwise, reversing the order the
            // sort produced.
            int ti = angle <= 30 && angle >= -60 ? i : drawCount - 1 - i;
            if (drawList[ti][3] == -99 || drawList[ti][3] == -120) continue;
            // Each offset adds 1024, half a cell; as in projectY, height lifts 20 pixels per 2048,
            // and halfTileWidth is added once more to x.
            int x = centerX + ((drawList[ti][0] - camX + 1024) * radSin + (drawList[ti][2] - camZ + 1024) * radCam) / 2048 + halfTileWidth,
                    y = horizonY + ((drawList[ti][0] - camX + 1024) * radCos + (drawList[ti][2] - camZ + 1024) * radCamY
                            - (drawList[ti][1] - camY + 1024) * 20) / 2048;

            // Cell draw part
            cell = player.cellCoords(groundBlock);
            // groundBlock must be a valid index here, since objects[groundBlock] is read without a
            // check.
            int cx = objects[groundBlock][3] / 2048 / 16;
            // Mirrored as in drawObjects so it can be compared with cell indexes.
            cell[0] = cx - 1 - cell[0];
            byte type = (byte) (cellData[drawList[ti][3]][drawList[ti][4]] & 63),
                    rot = (byte) (cellData[drawList[ti][3]][drawList[ti][4]] >> 6 & 3),
                    item = (byte) (cellData[drawList[ti][3]][drawList[ti][4]] >> 8);
            if (type != 4 && type != 13) {
                // Floor types in this list get no frame 1 base; the group case below draws their
                // tile instead.
                if (type != 3 && type != 9 && type != 5
                        && type != 6 && type != 7 && type != 8 && type != 0) {
                    if (type == 63 && player.state == 3) {
                        // Unlike drawCell, this return ends the whole pass, so rows after the
                        // first such hole are not drawn this frame.
                        return;
                    }
                    tileSpr.drawFrame(g, 1, x, y);
                }

                switch (type) {
                    case 0:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 3:
                    case 9:
                    case 4:
                    case 13:
                    case 63:
                        // Types 0, 3, 9 and 63 use animation 1, 5 uses 3, 6 uses 5, 7 uses 7 and 8
                        // uses 9, at time 0 and with no ground-object variant.
                        tileSpr.drawAnimation(g,
                                1 + (type == 5 ? 2 : type == 6 ? 4
                                        : type == 7 ? 6 : type == 8 ? 8 : 0), x, y, 0, false);
                        break;
                    case 1:
                        objectSpr.drawFrame(g, 11, x, y);
                        break;
                    case 16:
                        objectSpr.drawFrame(g, 9, x, y);
                        break;
                    case 2:
                        objectSpr.drawAnimation(g, 16, x, y, 0, false);
                        int rad = 0;
                        if (angle >= 0 && angle <= 53)
                            rad = 90 * angle / 53;
                        else if ((angle >= 53 && angle <= 180))
                            rad = 90 + (angle - 53) * 90 / 127;
                        else if (angle < 0 && angle >= -127)
                            rad = 90 * angle / 127;
                        // rad follows the same three ranges as the remap above, scaled to
                        // -90..180, and each rot step subtracts 90: angle 53 with rot 1 gives rad
                        // 90 and time (90 + 361 - 90) * 10 = 3610.
                        objectSpr.drawAnimation(g, 15, x, y, ((rad + 361
                                + (-90 * rot)) * 10), true);
                        if (groundBlock == drawList[ti][3]
                                && cell[0] + cell[2] * cx == drawList[ti][4]) {
                            // In this mode the player is drawn only here, so when the ground cell
                            // has another type the player is not drawn.
                            player.render(g);
                        }
                        break;
                    case 10:
                        objectSpr.drawFrame(g, 21, x, y);
                        break;
                    case 11:
                        objectSpr.drawFrame(g, 23, x, y);
                        break;
                    case 12:
                        objectSpr.drawFrame(g, 25, x, y);
                        break;
                    case 14:
                        objectSpr.drawFrame(g, 5, x, y);
                        break;
                    case 15:
                        objectSpr.drawFrame(g, 0, x, y);
                        break;
                }

                // Object draw part
                switch (item + 19) {
                    case 19:
                        if ((startTime = cellStates[drawList[ti][3]][drawList[ti][4]]) == 0) {
                            effectSpr.drawAnimation(g, 3, x, y, (int) Game.levelTime, true);
                        } else if (startTime != 1) {
                            if ((int) Game.levelTime - startTime > effectSpr.animationDuration(5)) {
                                cellStates[drawList[ti][3]][drawList[ti][4]] = 1;
                                player.screen.addPiece();
                            } else {
                                effectSpr.drawAnimation(g, 5, centerX + 24, horizonY - 33,
                                        (int) Game.levelTime - startTime, false);
                            }
                        }
                        break;
                    case 20:
                        if ((startTime = cellStates[drawList[ti][3]][drawList[ti][4]]) == 0) {
                            effectSpr.drawAnimation(g, 0, x, y, (int) Game.levelTime, true);
                        } else if (startTime != 1) {
                            if ((int) Game.levelTime - startTime > effectSpr.animationDuration(2)) {
                                cellStates[drawList[ti][3]][drawList[ti][4]] = 1;
                            } else {
                                // Here the item-1 one-shot also plays at the fixed point beside
                                // the anchor.
                                effectSpr.drawAnimation(g, 2, centerX + 24, horizonY - 33,
                                        (int) Game.levelTime - startTime, false);
                            }
                        }
                        break;
                    case 21:
                        if (game.saveData.hintsOn) {
                            startTime = drawList[ti][4];
                            boolean showMarker = true;
                            if (cellStates[drawList[ti][3]][startTime] == 0) {
                                if (game.levelIndex < LevelScreen.silentHints.length)
                                    for (int ts = 0; ts < LevelScreen.silentHints[game.levelIndex].length; ++ts)
                                        if (LevelScreen.silentHints[game.levelIndex][ts][0] == drawList[ti][3]
                                                && LevelScreen.silentHints[game.levelIndex][ts][1] == drawList[ti][4]) {
                                            showMarker = false;
                                            break;
                                        }
                                if (showMarker) {
                                    effectSpr.drawAnimation(g, 4, x, y, (int) Game.levelTime, true);
                                }
                            }
                        }
                        break;
                }
            } else {
                // In this mode types 4 and 13 get no base tile; 4 plays animation 20 on the level
                // clock and 13 plays 19 on stateCounter.
                objectSpr.drawAnimation(g, type == 4 ? 20 : 19, x, y,
                        (!(type == 4)) ? player.stateCounter : (int) Game.levelTime, false);
                objectSpr.drawAnimation(g, 13, x, y, (int) Game.levelTime, true);
            }
        }
    }

    /**
     * Screen x moves halfTileWidth / 2048 pixels per unit of x plus z offset, and height has no
     * effect: with halfTileWidth 32, a point 2048 past the camera in x and level in z lands 32
     * pixels left of centerX.
     */
    private static int projectX(int[] pos) {
        int x = 0;
        x = -((pos[0] - camX + pos[2] - camZ) * halfTileWidth / 2048);
        return centerX + x;
    }

    /**
     * A point at the camera's position and height lands 10 pixels above horizonY, since (0 + 1024)
     * * 20 / 2048 = 10.
     */
    private static int projectY(int[] pos) {
        int y = 0;
        // Each 2048 units of height lifts the point 20 pixels. The remaining terms rotate the
        // ground offsets by halfTileWidth and halfTileHeight over 2048.
        y = (-(pos[0] - camX - pos[2] + camZ) * halfTileHeight - (pos[1] - camY + 1024) * 20) / 2048;
        return horizonY + y;
    }

    /**
     * Draws twelve white lines between the seven arrowPoints offsets around (x, y): points 0 to 2
     * form a lower chain and 3 to 6 an upper loop, then three uprights join 3-0, 4-1 and 5-2 and
     * three diagonals join 5-3, 5-1 and 4-2. The colour stays white on g afterwards.
     */
    private static void drawWire(Graphics g, int x, int y) {
        g.setColor(0xFFFFFF);
        g.drawLine(x + arrowPoints[0], y + arrowPoints[1], x + arrowPoints[2], y + arrowPoints[3]);
        g.drawLine(x + arrowPoints[2], y + arrowPoints[3], x + arrowPoints[4], y + arrowPoints[5]);

        g.drawLine(x + arrowPoints[6], y + arrowPoints[7], x + arrowPoints[8], y + arrowPoints[9]);
        g.drawLine(x + arrowPoints[8], y + arrowPoints[9], x + arrowPoints[10], y + arrowPoints[11]);
        g.drawLine(x + arrowPoints[6], y + arrowPoints[7], x + arrowPoints[12], y + arrowPoints[13]);
        g.drawLine(x + arrowPoints[10], y + arrowPoints[11], x + arrowPoints[12], y + arrowPoints[13]);

        g.drawLine(x + arrowPoints[6], y + arrowPoints[7], x + arrowPoints[0], y + arrowPoints[1]);
        g.drawLine(x + arrowPoints[8], y + arrowPoints[9], x + arrowPoints[2], y + arrowPoints[3]);
        g.drawLine(x + arrowPoints[10], y + arrowPoints[11], x + arrowPoints[4], y + arrowPoints[5]);

        g.drawLine(x + arrowPoints[10], y + arrowPoints[11], x + arrowPoints[6], y + arrowPoints[7]);
        g.drawLine(x + arrowPoints[10], y + arrowPoints[11], x + arrowPoints[2], y + arrowPoints[3]);
        g.drawLine(x + arrowPoints[8], y + arrowPoints[9], x + arrowPoints[4], y + arrowPoints[5]);
    }

    /**
     * Turns every object's cell grid, effect states, position and extents, then the camera; [3]
     * and [5] swap, so an mx by my grid becomes my by mx. cellData and cellStates rows are copied
     * first because the loops write into the same rows they read.
     */
    public final void rotateWorld() {
        for (int i = 0; i < objects.length; ++i) {
            int mx = objects[i][3] >> 15, my = objects[i][5] >> 15;
            short[] t = new short[cellData[i].length];
            System.arraycopy(cellData[i], 0, t, 0, t.length);
            for (int x = 0; x < mx; ++x)
                for (int y = 0; y < my; ++y) {
                    // The new index is nx + ny * my, the stride of the swapped grid; the sin and
                    // cos results are shifted down to whole numbers before use.
                    int nx = my - 1 + x * (RandomUtil.cos(90) >> 16) - y * (RandomUtil.sin(90) >> 16), ny = x * (RandomUtil.sin(90) >> 16) - y * (RandomUtil.cos(90) >> 16);
                    // Decrements the 2-bit rot field mod 4: rot 0 wraps to 0xC0 (3), and rot 2
                    // (0x80) becomes 0x40 (1). Mask 0xFF3F keeps type and item.
                    int rot = (t[x + y * mx] & 0xC0) - 64;
                    cellData[i][nx + ny * my] = (short) ((t[x + y * mx] & 0xFF3F) | (rot & 0xC0));
                }
            int[] states = new int[cellStates[i].length];
            System.arraycopy(cellStates[i], 0, states, 0, states.length);
            for (int x = 0; x < mx; ++x)
                for (int y = 0; y < my; ++y) {
                    int nx = my - 1 + x * (RandomUtil.cos(90) >> 16) - y * (RandomUtil.sin(90) >> 16), ny = x * (RandomUtil.sin(90) >> 16) - y * (RandomUtil.cos(90) >> 16);
                    // States move by the same index mapping, so a running effect stays with its
                    // cell.
                    cellStates[i][nx + ny * my] = states[x + y * mx];
                }

            int X = objects[i][0], Z = objects[i][2];
            objects[i][0] = X * (RandomUtil.cos(-90) >> 16) - Z * (RandomUtil.sin(-90) >> 16);
            objects[i][2] = X * (RandomUtil.sin(-90) >> 16) - Z * (RandomUtil.cos(-90) >> 16);

            int tt = objects[i][3];
            objects[i][3] = objects[i][5];
            objects[i][5] = tt;
            // Shifts x by the new extent in world units, one sixteenth of [3].
            objects[i][0] += objects[i][3] / 16;
        }
        int X = camX, Z = camZ;
        camX = X * (RandomUtil.cos(-90) >> 16) - Z * (RandomUtil.sin(-90) >> 16);
        camZ = X * (RandomUtil.sin(-90) >> 16) - Z * (RandomUtil.cos(-90) >> 16);
        // After turning, the camera gets a fixed shift of 2048 in both x and z.
        camX += 2048;
        camZ += 2048;
    }
    /**
     * Adds without wrapping; render negates the total, and drawScene has no factors for totals
     * outside -180..127.
     */
    public final void turnView( int degrees ) {
        viewAngle += degrees;
    }
}
