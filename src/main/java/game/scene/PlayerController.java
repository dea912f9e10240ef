/*
 * Runs the player as a state machine that update advances once per frame, moving the shared static
 * camera in TrackRenderer instead of a player position. In the ready state it finds the block
 * under the camera, lets keys 4, 6, 2 and 8 slide that block and the camera one cell, reads the
 * cell underfoot to apply speed, turn, combo, finish, jump pad or trap effects, then steps forward
 * unless something blocks the way. With no ground below, it jumps or falls until it lands. Turns
 * animate the view first and then rotate the world. failed and isAtFinish report the outcome, and
 * render advances and draws the animation.
 */
package game.scene;

import javax.microedition.lcdui.Graphics;

import z.Game;

public final class PlayerController {

    /**
     * A cell value packs the block type in its low 6 bits, the orientation in bits 6 and 7, and an
     * item code in bits 8 to 15.
     */
    private static final int ORIENTATION_SHIFT = 6;
    private static final int BLOCK_MASK = 0x3F;
    private static final int ORIENTATION_MASK = 0x3;
    /**
     * One grid cell in world units. Object sizes are used as value >> 4 in world units, and value
     * >> 15 gives a count of cells (>> 4, then / 2048).
     */
    private static final int CELL_SIZE = 2048;
    private static final int QUARTER_TURN = 1024;
    private static final int MARGIN_V = 1024;
    private static final int HALF_MARGIN = 1024;

    private static final int SOLID_BLOCK_HEIGHT = 3072;
    private static final int HOVER_THRESHOLD = 2000;
    private static final int FALL_LIMIT = 6000;
    private static final int JUMP_DURATION_LARGE = 2000;
    private static final int JUMP_DURATION_SMALL = 375;
    private static final int SHIFT_DURATION = 600;

    private static final int STATE_INTRO = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_AIRBORNE = 2;
    private static final int STATE_FINISH = 3;
    private static final int STATE_TRAPPED = 4;
    private static final int STATE_TURNING_1 = 5;
    private static final int STATE_TURNING_2 = 6;
    private static final int STATE_COLLISION = 7;
    private static final int STATE_PAD_JUMP = 8;

    /**
     * Block type codes read from the low 6 bits of a cell; code 16, handled inline, traps the
     * player.
     */
    private static final int BLOCK_FAST = 0x01;
    private static final int BLOCK_TURN = 0x02;
    private static final int BLOCK_TIMES_2 = 0x0A;
    private static final int BLOCK_TIMES_3 = 0x0B;
    private static final int BLOCK_TIMES_5 = 0x0C;
    private static final int BLOCK_FINISH = 0x0D;
    private static final int BLOCK_JUMP_PAD = 0x0E;
    private static final int BLOCK_SLOW = 0x0F;


    public TrackRenderer world;
    public SpriteSheet sprites;
    public LevelScreen screen;

    public boolean airborne;
    public boolean boosted;
    public boolean slowed;
    public boolean failed;
    public boolean moving;


    public int state;
    /**
     * Forward step per ready update in world units. It is reset to 384 at the start of every
     * update, then set to 650 on a fast tile or 128 on a slow tile.
     */
    public int speed;
    /**
     * During a turn, the remaining rotation in world.angle units, in multiples of 1024. In the
     * trapped state the same field is reused as elapsed milliseconds.
     */
    public int heading;

    public Animation animation;

    /**
     * World x and y of the sliding block when its slide began; the final position is this plus
     * shiftX and shiftY.
     */
    public int blockStartX;
    public int blockStartY;
    public int shiftY;

    /**
     * Index of the block being slid; it is meaningful only while moving is true.
     */
    public int shiftedBlock;
    /**
     * slideX and slideY hold how far the slide has gone so far; camStartX and camStartY hold the
     * camera position at its start.
     */
    public int slideX;
    public int slideY;
    public int camStartX;
    public int camStartY;

    public int shiftX;

    /**
     * Milliseconds since the jump began, and the camera z where it began; together they set the
     * forward travel during the first 375 ms.
     */
    public int airTime;
    public int jumpOriginZ;

    public PlayerController(TrackRenderer trackRenderer, SpriteSheet spriteSheet, LevelScreen levelScreen) {
        moving = false;
        state = STATE_INTRO;
        speed = 384;
        heading = 0;
        shiftedBlock = 0;
        slideX = 0;
        slideY = 0;
        blockStartX = 0;
        blockStartY = 0;
        camStartX = 0;
        camStartY = 0;
        shiftY = 0;
        shiftX = 0;
        airTime = 0;
        jumpOriginZ = 0;
        failed = false;
        airborne = false;
        boosted = false;
        slowed = false;

        world = trackRenderer;
        sprites = spriteSheet;
        // The animation is placed from TrackRenderer's static centerX and horizonY, which are read
        // once, here.
        animation = new Animation(sprites, TrackRenderer.centerX + 24, TrackRenderer.horizonY - 33, 0, true);
        screen = levelScreen;
    }

    /**
     * Returns the first object whose x and z span contains the camera point one unit ahead in z
     * and whose y is exactly MARGIN_V below the camera, or -1. The x origin is offset by CELL_SIZE
     * minus the width, the same offset every search in this class uses.
     */
    public int findGround() {
        for (int i = 0; i < world.objects.length; i++) {
            if (Draw.intersects(TrackRenderer.camX, TrackRenderer.camZ + 1, world.objects[i][0] - (world.objects[i][3] >> 4) + CELL_SIZE, world.objects[i][2], world.objects[i][3] >> 4, world.objects[i][5] >> 4)
                    && TrackRenderer.camY - world.objects[i][1] == MARGIN_V) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The column is counted in cells from the offset x origin, and depth is the number of cells
     * camZ lies below the object's z, negated. Division truncates toward zero. A negative index
     * returns null, so callers must pass a found block.
     */
    public int[] cellCoords(int index) {
        if (index >= 0) {
            int col = ((world.objects[index][3] >> 4) - (world.objects[index][0] - TrackRenderer.camX) - CELL_SIZE) / CELL_SIZE;
            int row = 0;
            int depth = (world.objects[index][2] - TrackRenderer.camZ) / CELL_SIZE;
            return new int[]{col, row, -depth};
        }
        return null;
    }

    public boolean isAtFinish() {
        return state == STATE_FINISH;
    }

    /**
     * stateCounter only counts time in the finish state and is zeroed in every other state.
     */
    public void update(long deltaMs) {
        speed = 384;
        if (state != STATE_FINISH) {
            stateCounter = 0;
        } else if (state == STATE_FINISH) {
            stateCounter += deltaMs;
        }

        switch (state) {
            case STATE_INTRO:
            {
                // The intro waits on the countdown: animation 7 starts on the frame where elapsed
                // first becomes positive, and animation 0 on the frame where it passes 4000 ms,
                // when play begins. levelTime is held at 0 on every intro frame.
                int elapsed = LevelScreen.countdown.getElapsed();
                if (elapsed > 4000) {
                    if (elapsed - deltaMs <= 4000L) {
                        animation.setAnimation(0, true);
                    }
                    state = STATE_READY;
                } else if (elapsed > 0 && elapsed - deltaMs <= 0L) {
                    animation.setAnimation(7, true);
                }
                Game.levelTime = 0L;
                return;
            }
            case STATE_READY:
            {
                // In game mode 0 with askHints set, menu 10 is opened and wipe style 3 runs for
                // 250 ms.
                if (screen.game.gameMode == 0 && screen.game.saveData.askHints) {
                    screen.showingMenu = true;
                    screen.showMenu(10);
                    screen.game.screenWipe.start(1, 3, 250L);
                }
                if (speed <= 384)
                {
                    animation.changeAnimation(0, true);
                }
                int standingOn = findGround();
                // Shift the standing block by one cell in the pressed direction
                if (!moving && standingOn >= 0) {
                    // shiftX and shiftY hold the shift of the block being moved.
                    slideX = 0;
                    slideY = 0;
                    shiftX = 0;
                    shiftY = 0;
                    // The camera and block positions are recorded on every still frame, so a slide
                    // always starts from current values.
                    camStartX = TrackRenderer.camX;
                    camStartY = TrackRenderer.camY;
                    int blockX = world.objects[standingOn][0];
                    int blockY = world.objects[standingOn][1];
                    int blockZ = world.objects[standingOn][2];
                    int blockW = world.objects[standingOn][3];
                    int blockH = world.objects[standingOn][4];
                    int blockD = world.objects[standingOn][5];
                    blockStartX = blockX;
                    blockStartY = blockY;
                    // Keys are read only when hints are off or events are allowed. 4 and 6 shift
                    // the block by plus or minus one cell in x, and 2 and 8 do the same in y.
                    if (!screen.game.saveData.hintsOn || LevelScreen.allowEvents) {
                        if (Game.keyChar == '4') {
                            shiftX = CELL_SIZE;
                            blockX += shiftX;
                            moving = true;
                            shiftedBlock = standingOn;
                        } else if (Game.keyChar == '6') {
                            shiftX = -CELL_SIZE;
                            blockX += shiftX;
                            moving = true;
                            shiftedBlock = standingOn;
                        } else if (Game.keyChar == '2') {
                            shiftY = CELL_SIZE;
                            blockY += shiftY;
                            moving = true;
                            shiftedBlock = standingOn;
                        } else if (Game.keyChar == '8') {
                            shiftY = -CELL_SIZE;
                            blockY += shiftY;
                            moving = true;
                            shiftedBlock = standingOn;
                        }
                    }

                    // Cancel the shift if the moved block would overlap another block
                    for (int other = 0; other < world.objects.length; other++) {
                        if (other == standingOn) {
                            continue;
                        }
                        // The moved box is shrunk by one unit on each side (offset +1, size -2),
                        // so blocks that only touch do not count as overlapping. If any other
                        // block overlaps, moving is cleared and the block stays put.
                        boolean collision = Draw.intersects(
                                world.objects[other][0] - (world.objects[other][3] >> 4) + CELL_SIZE,
                                world.objects[other][1],
                                world.objects[other][2], world.objects[other][3] >> 4,
                                world.objects[other][4] >> 4, world.objects[other][5] >> 4,
                                blockX - (blockW >> 4) + CELL_SIZE + 1, blockY + 1, blockZ + 1,
                                (blockW >> 4) - 2, (blockH >> 4) - 2, (blockD >> 4) - 2);
                        if (collision) {
                            moving = false;
                        }
                    }
                } else if (moving) {
                    // Each millisecond adds 1/65 of the shift. For shiftX 2048 the step is 31, so
                    // after 66 ms the slide is at 2046, and at 67 ms it passes 2048 and snaps.
                    int stepX = shiftX / 65;
                    int stepY = shiftY / 65;
                    slideX = (int) (slideX + (stepX * deltaMs));
                    slideY = (int) (slideY + (stepY * deltaMs));
                    // Slide the block toward its target offset, snapping once it is passed
                    if (Math.abs(slideX) > Math.abs(shiftX) || Math.abs(slideY) > Math.abs(shiftY)) {
                        // Snapping writes the exact target so step rounding never leaves the block
                        // off the grid, and the camera moves with the block so the player rides
                        // it.
                        world.objects[shiftedBlock][0] = blockStartX + shiftX;
                        world.objects[shiftedBlock][1] = blockStartY + shiftY;
                        TrackRenderer.camX = camStartX + shiftX;
                        TrackRenderer.camY = camStartY + shiftY;
                        moving = false;
                    } else {
                        world.objects[shiftedBlock][0] = blockStartX + slideX;
                        world.objects[shiftedBlock][1] = blockStartY + slideY;
                        TrackRenderer.camX = camStartX + slideX;
                        TrackRenderer.camY = camStartY + slideY;
                    }
                }
                // On a block, update reads its cell, applies the tile, tries to step forward and
                // returns, so the jump code below is reached only with no ground.
                if (standingOn >= 0) {
                    int[] cell = cellCoords(standingOn);
                    int gridW = world.objects[standingOn][3] >> 15;
                    int gridH = world.objects[standingOn][4] >> 15;
                    // The column is mirrored. For a block 3 cells wide with a column of 2, the
                    // index becomes 0. Cells are stored x first, then row, then depth.
                    cell[0] = gridW - 1 - cell[0];
                    int packedValue = world.cellData[standingOn][cell[0] + (cell[1] * gridW) + (cell[2] * gridW * gridH)];
                    // The byte casts keep the item code signed: an upper byte of 0xFF reads as -1
                    // and matches no item case.
                    int currentBlockType = (byte) (packedValue & BLOCK_MASK);
                    int currentOrientation = (byte) (packedValue >> ORIENTATION_SHIFT & ORIENTATION_MASK);
                    int currentItem = (byte) (packedValue >> 8);

                    //This block checks the raw value taken from the physical grid and determines what it is based on the current block data.
                    if (currentBlockType != BLOCK_JUMP_PAD) {
                        slowed = false;
                        boosted = false;
                    }
                    switch (currentBlockType) {
                        case BLOCK_FAST:
                            speed = 650;
                            animation.changeAnimation(6, true);
                            boosted = true;
                            break;
                        // A turn tile whose orientation already matches world.angle does nothing.
                        // Otherwise the camera goes to the middle of the cell in x, and to the
                        // middle plus one step in z.
                        case BLOCK_TURN:
                            if (!moving) {
                                if (world.angle == (1024 * currentOrientation)) {
                                    break;
                                }
                                TrackRenderer.camX = (world.objects[standingOn][0] + (-cell[0] * CELL_SIZE)) + CELL_SIZE / 2;
                                TrackRenderer.camZ = (world.objects[standingOn][2] + (cell[2] * CELL_SIZE)) + CELL_SIZE / 2 + speed;
                                // Adding 4096 keeps the result non-negative. Orientation 3 with
                                // angle at 1024 gives 2048. STATE_TURNING_1 acts only on 1024,
                                // 2048 and 3072.
                                heading = ((currentOrientation * 1024) + (QUARTER_TURN << 2) - world.angle) % (QUARTER_TURN << 2);
                                state = STATE_TURNING_1;
                                // viewAngle restarts at 0 so STATE_TURNING_1 can move it toward
                                // the turn's target angle.
                                world.viewAngle = 0;
                            }
                            break;
                        case BLOCK_TIMES_2:
                            screen.startCombo(2);
                            break;
                        case BLOCK_TIMES_3:
                            screen.startCombo(3);
                            break;
                        case BLOCK_TIMES_5:
                            screen.startCombo(5);
                            break;
                        case BLOCK_FINISH:
                            // camZ goes to the middle of the finish cell plus one step, so the
                            // player stays on that cell while finished.
                            TrackRenderer.camZ = (world.objects[standingOn][2] + (cell[2] * CELL_SIZE)) + CELL_SIZE / 2 + speed;
                            state = STATE_FINISH;
                            // The score must be read before world.game.saveRecords().
                            Game.pointsToSend = Game.pointsToSend + world.game.score;
                            NetworkTask.addStats(Game.levelTime / 1000L, 1, 1, 0);
                            world.game.saveRecords();
                            NetworkTask.saveStats();
                            animation.setAnimation(2, false);
                            break;
                        case BLOCK_JUMP_PAD:
                            // camZ is moved to a multiple of 2048 at or below it. For 3000 that is
                            // 2048; for -3000, -3000 / 2048 is -1 in Java, minus 1 gives -2, so
                            // camZ becomes -4096.
                            TrackRenderer.camZ = 2048 *
                                    (TrackRenderer.camZ / 2048 + (TrackRenderer.camZ < 0 ? -1 : 0));
                            airborne = true;
                            state = STATE_PAD_JUMP;
                            airTime = 0;
                            jumpOriginZ = TrackRenderer.camZ;
                            animation.setAnimation(11, false);
                            break;
                        case BLOCK_SLOW:
                            speed = 128;
                            slowed = true;
                            break;
                        // Code 16 traps the player: music switches to track 8 and heading starts
                        // at 0 as a timer.
                        case 16:
                            state = STATE_TRAPPED;
                            animation.setAnimation(8, true);
                            heading = 0;
                            Game.stopMusicRequest();
                            Game.playMusic(8);
                            break;
                    }
                    // A slow tile clears boosted. Any tile other than slow or jump pad clears
                    // slowed.
                    if (currentBlockType != BLOCK_SLOW && currentBlockType != BLOCK_JUMP_PAD) {
                        slowed = false;
                    } else if (currentBlockType != BLOCK_FAST && currentBlockType != BLOCK_JUMP_PAD) {
                        boosted = false;
                    }

                    // Items 0, 1 and 2 fire once per cell. The cell state stores the levelTime of
                    // the first visit, and any nonzero state stops repeats. Item 1 adds a star and
                    // item 2 reports the cell index to the screen.
                    switch (currentItem) {
                        case 0:
                            if (world.cellStates[standingOn][cell[0] + (cell[1] * gridW) + (cell[2] * gridW * gridH)] != 0) {
                                break;
                            }
                            world.cellStates[standingOn][cell[0] + (cell[1] * gridW) + (cell[2] * gridW * gridH)] = (int) Game.levelTime;
                            break;
                        case 1:
                            if (world.cellStates[standingOn][cell[0] + (cell[1] * gridW) + (cell[2] * gridW * gridH)] != 0) {
                                break;
                            }
                            screen.addStar();
                            world.cellStates[standingOn][cell[0] + (cell[1] * gridW) + (cell[2] * gridW * gridH)] = (int) Game.levelTime;
                            break;
                        case 2:
                            if (world.cellStates[standingOn][cell[0] + (cell[1] * gridW) + (cell[2] * gridW * gridH)] != 0) {
                                break;
                            }
                            screen.onHintCell(standingOn, cell[0] + (cell[1] * gridW) + (cell[2] * gridW * gridH));
                            world.cellStates[standingOn][cell[0] + (cell[1] * gridW) + (cell[2] * gridW * gridH)] = (int) Game.levelTime;
                            break;
                    }

                    int blockInWay = -1;

                    // Advance only if no other block stands in the way ahead
                    for (int i = 0; i < world.objects.length; i++) {
                        // The probe point is one step ahead; forward is decreasing z. A block is
                        // in the way when its y is above camY - 1024 and below camY + 3072. The
                        // block underfoot sits exactly at camY - 1024 and is excluded.
                        if (Draw.intersects(TrackRenderer.camX,
                                TrackRenderer.camZ - speed, world.objects[i][0] - (world.objects[i][3] >> 4) + CELL_SIZE,
                                world.objects[i][2], world.objects[i][3] >> 4, world.objects[i][5] >> 4)
                                && (TrackRenderer.camY - world.objects[i][1]) > -SOLID_BLOCK_HEIGHT
                                && (TrackRenderer.camY - world.objects[i][1]) < MARGIN_V
                                && i != standingOn) {
                            blockInWay = i;
                        }
                    }
                    if (blockInWay < 0) {
                        TrackRenderer.camZ -= speed;
                    }
                    return;
                }
                // No ground: camZ snaps to a cell boundary plus half a cell. airborne ends false
                // only if a block one cell lower, whose y is exactly SOLID_BLOCK_HEIGHT below the
                // camera, lies under the point half a cell back; that case becomes a straight
                // drop, and the other cases become a forward jump.
                if (state != STATE_AIRBORNE) {
                    TrackRenderer.camZ = 2048 * (TrackRenderer.camZ / 2048 + (TrackRenderer.camZ < 0 ? -1 : 0)) + HALF_MARGIN;
                    state = STATE_AIRBORNE;
                    for (int block = 0; block < world.objects.length; block++) {
                        if (!Draw.intersects(TrackRenderer.camX, TrackRenderer.camZ - HALF_MARGIN + 1, world.objects[block][0] - (world.objects[block][3] >> 4) + CELL_SIZE, world.objects[block][2], world.objects[block][3] >> 4, world.objects[block][5] >> 4) || TrackRenderer.camY - world.objects[block][1] != SOLID_BLOCK_HEIGHT) {
                            airborne = true;
                            continue;
                        }
                        airborne = false;
                        break;
                    }
                    // A slide still in progress is finished at once, so the block is not left
                    // between cells.
                    if (moving) {
                        world.objects[shiftedBlock][0] = blockStartX + shiftX;
                        world.objects[shiftedBlock][1] = blockStartY + shiftY;
                        TrackRenderer.camX = camStartX + shiftX;
                        TrackRenderer.camY = camStartY + shiftY;
                        moving = false;
                    }
                    airTime = 0;
                    jumpOriginZ = TrackRenderer.camZ;
                    animation.setAnimation(11, false);
                    return;
                }
                break;
            }
            case STATE_AIRBORNE:
            case STATE_PAD_JUMP: {
                int landingBlock = -1;
                // Forward reach of the jump: 7168 from a jump pad, otherwise 2048. A boost adds one cell
                // and a slow removes one, so a slowed normal jump drops straight down.
                int jumpReach = state == STATE_PAD_JUMP ? CELL_SIZE * 7 / 2 : CELL_SIZE;
                if (boosted) {
                    jumpReach += CELL_SIZE;
                } else if (slowed) {
                    jumpReach -= CELL_SIZE;
                }
                // landingBlock becomes the last object under the camera whose y is within 700 of
                // the point MARGIN_V below the camera.
                for (int i = 0; i < world.objects.length; i++) {
                    if (!Draw.intersects(TrackRenderer.camX, TrackRenderer.camZ, world.objects[i][0] - (world.objects[i][3] >> 4) + CELL_SIZE, world.objects[i][2], world.objects[i][3] >> 4, world.objects[i][5] >> 4) || TrackRenderer.camY - MARGIN_V - world.objects[i][1] < -700 || TrackRenderer.camY - MARGIN_V - world.objects[i][1] > 700) {
                        continue;
                    }
                    landingBlock = i;
                }
                // On the update that crosses 375 ms, the time is clamped so the forward travel
                // ends exactly jumpReach ahead.
                if (airTime > JUMP_DURATION_SMALL && airTime - deltaMs < JUMP_DURATION_SMALL) {
                    airTime = JUMP_DURATION_SMALL;
                }
                // After a jump pad, landing is only allowed after the forward phase.
                if (landingBlock >= 0 && (landingBlock < 0 || airTime > JUMP_DURATION_SMALL || state != STATE_PAD_JUMP)) {
                    // Landing puts the camera exactly MARGIN_V above the block, the height
                    // findGround needs, so the next ready frame finds it.
                    TrackRenderer.camY = world.objects[landingBlock][1] + MARGIN_V;
                    animation.setAnimation(0, true);
                    state = STATE_READY;
                    slowed = false;
                    boosted = false;
                    break;
                }
                // A straight drop lowers camY by 500 each frame. A forward jump moves z in a
                // straight line for 375 ms and then drops. For example, jumpReach 2048 at airTime
                // 187 puts camZ 1021 ahead of jumpOriginZ.
                if (!airborne) {
                    TrackRenderer.camY -= 500;
                } else if (airTime > JUMP_DURATION_SMALL) {
                    TrackRenderer.camY -= 500;
                } else {
                    TrackRenderer.camZ = jumpOriginZ - (jumpReach * airTime / JUMP_DURATION_SMALL);
                }
                airTime = (int) (airTime + deltaMs);
                // Every frame breaks except one where airTime lies in [2000 - deltaMs, 2000); that
                // frame restarts music 0. Once airTime passes 6000, failed is set.
                if (airTime >= JUMP_DURATION_LARGE || airTime + deltaMs < HOVER_THRESHOLD) {
                    if (airTime > FALL_LIMIT) {
                        failed = true;
                    }
                    break;
                }
                Game.stopMusicRequest();
                Game.playMusic(0);
                return;
            }
            case STATE_FINISH:
                return;
            case STATE_TRAPPED:
                // Trapped: heading counts milliseconds, and failed is set once it passes 1024.
                heading = (int) (heading + deltaMs);
                if (heading <= QUARTER_TURN) {
                    break;
                }
                failed = true;
                return;
            case STATE_TURNING_1: {
                boolean changeState = false;
                // Each case turns the view toward 53, 180 or 127 over about SHIFT_DURATION ms,
                // stops at a margin short of it, then snaps to the exact value. With 20 ms frames
                // and heading 1024, each step passed to turnView is -1.
                switch (heading) {
                    case 1024:
                        if (world.viewAngle > -45) {
                            world.turnView(-(int) deltaMs * 53 / SHIFT_DURATION);
                            break;
                        }
                        world.viewAngle = -53;
                        changeState = true;
                        break;
                    case 2048:
                        if (world.viewAngle > -165) {
                            world.turnView(-(int) deltaMs * 180 / SHIFT_DURATION);
                            break;
                        }
                        world.viewAngle = -180;
                        changeState = true;
                        break;
                    case 3072:
                        if (world.viewAngle < 105) {
                            world.turnView((int) deltaMs * 127 / SHIFT_DURATION);
                            break;
                        }
                        world.viewAngle = 127;
                        changeState = true;
                        break;
                }
                if (changeState) {
                    state = STATE_TURNING_2;
                    return;
                }
                break;
            }
            case STATE_TURNING_2: {
                // The world rotates once per 1024 of heading, so 3072 gives three rotations before
                // play resumes.
                while (heading > 0) {
                    world.rotateWorld();
                    heading -= QUARTER_TURN;
                }
                state = STATE_READY;
                break;
            }
            case STATE_COLLISION:
                state = STATE_READY;
                break;
        }
    }

    /**
     * Milliseconds spent in the finish state; update keeps it.
     */
    public int stateCounter;

    public void render(Graphics g) {
        // Animation 0 advances at 9/4 of the frame ticks, and every other animation at the frame
        // ticks.
        if (animation.animIndex == 0) {
            animation.advance(Game.lastFrameTicks * 9 / 4);
        } else {
            animation.advance(Game.lastFrameTicks);
        }
        animation.draw(g);
    }
}
