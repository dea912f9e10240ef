package game.scene;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import z.Game;

/**
 * In-game screen for gameplay.
 */
public final class LevelScreen extends Screen {

	public TrackRenderer world;
	public ItemListScreen menu;
	public boolean showingMenu;
	public Context levelData;

	public static SpriteSheet countdownSprite;
	public static Animation countdown;
	public SpriteSheet characterSprite, worldSprite;
	public SpriteSheet dialogSprite;

	public byte multiplier;
	public int comboTimer;

	public int nextState;
	public int currentAction;

	public TextBlock messageBox;
	public boolean dialogShown;
	public int dialogTimer;
	public boolean dialogOpen;
	public int closeKey;
	public int closeKeyAlt;

	public LevelScreen(Game game) {
		super.game = game;
		this.active = true;
		this.levelData = null;
		this.nextState = 0;
	}

	// =========================================================================
	// ===== Screen INTERFACE: =================================================
	// =========================================================================

	public final void load(Graphics g, int step) throws Exception {
		switch (step) {
			case 5:
				System.gc();
				break;
			case 10: // player model
				this.characterSprite = SpriteSheet.load("character.ajo", g);
				break;
			case 20: // robot model
				this.dialogSprite = SpriteSheet.load("robot.ajo", g);
				break;
			case 30:
				break;
			case 40: // world sprite
				TrackRenderer.tileSpr = this.worldSprite = SpriteSheet.load("world.ajo", g);
				// The tile's half sizes come from region 0 of the world sheet.
				TrackRenderer.halfTileWidth = (this.worldSprite.regionWidth(0) / 2);
				TrackRenderer.halfTileHeight = (this.worldSprite.regionHeight(0) / 2);
				break;
			case 50: // object sprites
				TrackRenderer.objectSpr = SpriteSheet.load("world_special.ajo", g);
				break;
			case 60: // effects sprites
				this.world = null; // free up space, we're about to create a new instance
				TrackRenderer.effectSpr = SpriteSheet.load("items.ajo", g);
				break;
			case 70: // sound effects
				Game.loadSound(0);
				Game.loadSound(1);
				Game.loadSound(2);
				Game.loadSound(9);
				Game.loadSound(6);
				Game.loadSound(7);
				Game.loadSound(8);
				break;
			case 80:
				// in-game menu
				this.menu = new ItemListScreen(super.game, super.game.fontYellow, super.game.smallFont, super.game.fontTitle, super.game.backgroundSheet);
				this.menu.listener = this;
				this.menu.state = 0;

				byte[] menuFile = ResourceLoader.getInstance().getBytes("menu.ajo");
				super.game.menuSheet = SpriteSheet.fromBytes(menuFile, 0);
				break;
			case 90: // countdown sprite
				countdownSprite = SpriteSheet.load("countdown.ajo", g);
				countdown = new Animation(countdownSprite, 104, 104, 0, false);
				// text block
				this.messageBox = new TextBlock(super.game.smallFont, "", 2, 20, 198, 50);
				// done
				this.showingMenu = false;
				this.active = true;
				break;

			case 95: // level data
				// Must follow stage 10, because loadLevel builds the PlayerController from characterSprite.
				this.loadLevel(super.game.levelIndex);

				// world-specific background image
				TrackRenderer.backdrop = SpriteSheet.load("tileSet0" + super.game.worldIndex + ".ajo", g);
				// free up space
				System.gc();
				break;
		}
	}

	public final void release() {
		this.dialogSprite = null;
		// release tile sprites
		TrackRenderer.tileSpr = null;
		// release object, effects and background sprites
		TrackRenderer.objectSpr = null;
		TrackRenderer.effectSpr = null;
		TrackRenderer.backdrop = null;
		// release level data and in-game menu
		this.world = null;
		this.levelData = null;
		this.menu = null;
		// release start-level sprites
		countdownSprite = null;
		countdown = null;
		// Statics are cleared along with the fields so the sheets can be collected once the screen
		// is switched.
		Game.unloadSound(6);
		System.gc();
	}

	/** Rebuilds the in-game menu for the given menu type. */
	public final void showMenu(int type) {
		this.menu.clear();
		this.menu.rowHeight = 17;
		this.menu.setBounds(Draw.scale(51), Draw.scale(208), 208 - Draw.scale(102), this.menu.rowHeight * 7);
		this.menu.textAnchor = 3;
		switch (type) {
			case 0: // paused
				this.menu.state = 0;
				this.menu.title = Game.textStrings[3];
				this.menu.addItem(Game.textStrings[22], 22);
				this.menu.addItem(Game.textStrings[23], 23);
				this.menu.addItem(Game.textStrings[29], 29);
				this.menu.addItem(Game.textStrings[Game.soundEnabled ? 15 : 16], Game.soundEnabled ? 15 : 16);
				this.menu.addItem(Game.textStrings[0], 0);
				break;
			case 1:
				Game.stopMusicRequest();
				Game.playMusic(2);
				// State 8 is used when the player's state is 4, and 7 otherwise.
				this.menu.state = (this.world.player.state == 4) ? 8 : 7;
				this.menu.title = Game.textStrings[4];
				if (Game.gameMode == 0) {
					this.menu.addItem(Game.textStrings[23], 23);
				}
				this.menu.addItem(Game.textStrings[0], 0);
				this.menu.setBounds(this.menu.left, Draw.scale(100), this.menu.width, this.menu.rowHeight * 4);
				break;
			case 2:
				this.menu.state = 3;
				this.menu.title = Game.textStrings[30] + " " + (super.game.levelIndex + 1);
				this.menu.addItem(Game.textStrings[1], 1);
				break;
			case 3:
				this.menu.state = 4;
				this.menu.title = Game.textStrings[1];
				if (Game.gameMode == 0) {
					// The next-level item appears only when the following level is unlocked; other
					// modes always offer it.
					if (super.game.isLevelUnlocked(super.game.levelIndex + 1)) {
						this.menu.addItem(Game.textStrings[27], 27);
					}
					this.menu.addItem(Game.textStrings[28], 28);
					this.menu.addItem(Game.textStrings[29], 29);
				} else {
					this.menu.addItem(Game.textStrings[27], 27);
				}
				this.menu.addItem(Game.textStrings[0], 0);
				this.menu.setBounds(this.menu.left, 208 - this.menu.rowHeight * 4 - Draw.scale(100), this.menu.width, this.menu.rowHeight * 4);
				break;
			case 4: {
				this.menu.resetScrollTimer();
				this.menu.state = 9;
				this.menu.title = Game.textStrings[87];
				String message = Game.replaceAll(Game.replaceAll(Game.textStrings[43], "$1", super.game.versionString), "^", "\n");
				String text = this.menu.getLineBreaks();
				this.menu.setDialogText(text + message);
				this.menu.addItem(Game.textStrings[1], 9);
				break;
			}
			case 5: {
				this.menu.title = Game.textStrings[30] + " " + (super.game.levelIndex + 1);
				String nextWorld = " ";
				// Names the next world one-based, so worldIndex 0 shows "2". On the last world a
				// single space is shown.
				if (super.game.worldIndex + 2 <= Game.worldCount) {
					nextWorld = "" + (super.game.worldIndex + 2);
				}
				String message = Game.replaceAll(Game.textStrings[84], "$1", nextWorld);
				this.menu.setDialogText(Game.replaceAll(message, "^", "\n"));
				this.menu.state = 1;
				this.menu.addItem(Game.textStrings[1], 84);
				break;
			}
			case 6:
				this.menu.title = Game.textStrings[30] + " " + (super.game.levelIndex + 1);
				this.menu.setDialogText(Game.replaceAll(Game.textStrings[86], "^", "\n"));
				this.menu.state = 1;
				this.menu.addItem(Game.textStrings[1], 86);
				break;
			case 7:
				this.menu.title = Game.textStrings[30] + " " + (super.game.levelIndex + 1);
				this.menu.setDialogText(Game.replaceAll(Game.textStrings[85], "^", "\n"));
				this.menu.state = 1;
				this.menu.addItem(Game.textStrings[1], 86);
				break;
			case 8:
				this.menu.state = 11;
				this.menu.title = Game.textStrings[1];
				this.menu.addItem(Game.textStrings[0], 0);
				this.menu.setBounds(this.menu.left, 208 - this.menu.rowHeight * 4 - Draw.scale(100), this.menu.width, this.menu.rowHeight * 4);
				break;
			case 9:
				this.menu.state = 12;
				this.menu.title = Game.textStrings[96];
				this.menu.addItem(Game.textStrings[0], 0);
				this.menu.setBounds(this.menu.left, 208 - this.menu.rowHeight * 4 - Draw.scale(100), this.menu.width, this.menu.rowHeight * 4);
				break;
			case 10:
				this.menu.state = 13;
				this.menu.title = Game.textStrings[61];
				this.menu.setDialogText(Game.replaceAll(Game.textStrings[115], "^", "\n"));
				break;
			case 11:
				this.menu.title = Game.textStrings[109];
				this.menu.setDialogText(Game.textStrings[107]);
				this.menu.state = 1;
				this.menu.addItem(Game.textStrings[109], 109);
				break;
			default:
				break;
		}
		this.menu.resetPositions();
	}

	/** Reads the level file and builds the world blocks and cells. */
	private void loadLevel(int level) throws Exception {
		// Resets the per-level counters, so a retry or a route step starts from zero.
		allowEvents = true;
		Game.levelTime = 0L;
		super.game.piecesTaken = 0;
		super.game.pieceCount = 0;
		super.game.starsTaken = 0;
		super.game.starCount = 0;
		super.game.score = 0;
		this.comboTimer = 0;
		this.dialogShown = false;
		String fileName = "level" + level + ".lv";
		this.world = new TrackRenderer(this.levelData, super.game);
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(ResourceLoader.getInstance().getBytes(fileName)));
		// a negative header is a version number followed by the block count
		short header = stream.readShort();
		short blockCount;
		short version;
		if (header > 0) {
			blockCount = header;
			version = 0;
		} else {
			blockCount = stream.readShort();
			version = (short) (header * -1);
		}
		this.world.player = new PlayerController(this.world, this.characterSprite, this);
		this.world.objects = new int[blockCount][6];
		this.world.cellData = new short[blockCount][];
		this.world.cellStates = new int[blockCount][];
		this.world.starBlocks = new int[3];
		int starSlot = 0;
		int startBlock = 0;
		for (int block = 0; block < blockCount; block++) {
			// Block records are six shorts: centre x, y, z, then size x, y, z in cells. Positions
			// are scaled to 2048 units per cell with x negated. Sizes are also scaled and then
			// shifted left by 4, so a size of 3 is stored as 3 * 2048 << 4 = 98304.
			this.world.objects[block][0] = stream.readShort() * 2048 * -1;
			this.world.objects[block][1] = stream.readShort() * 2048;
			this.world.objects[block][2] = stream.readShort() * 2048;
			this.world.objects[block][3] = stream.readShort() * 2048 << 4;
			this.world.objects[block][4] = stream.readShort() * 2048 << 4;
			this.world.objects[block][5] = stream.readShort() * 2048 << 4;
			// Undoes the scale and shift: 98304 / 2048 >> 4 = 3 cells.
			int sizeX = this.world.objects[block][3] / 2048 >> 4;
			int sizeY = this.world.objects[block][4] / 2048 >> 4;
			int sizeZ = this.world.objects[block][5] / 2048 >> 4;
			Vec3 origin = new Vec3();
			// The origin is the centre of the first cell: block centre minus half the extent plus
			// half a cell. With centre 0 and three cells this gives -2048, so the cell centres
			// fall at -2048, 0 and 2048.
			origin.x = this.world.objects[block][0] - (sizeX * 2048 >> 1) + 1024;
			origin.y = this.world.objects[block][1] - (sizeY * 2048 >> 1) + 1024;
			origin.z = this.world.objects[block][2] - (sizeZ * 2048 >> 1) + 1024;
			this.world.cellData[block] = new short[sizeX * sizeY * sizeZ];
			this.world.cellStates[block] = new int[sizeX * sizeY * sizeZ];
			for (int x = 0; x < sizeX; x++) {
				for (int y = 0; y < sizeY; y++) {
					for (int z = 0; z < sizeZ; z++) {
						byte cell = stream.readByte();
						// Cells are read with z changing fastest but stored with x fastest, at x +
						// sizeX*y + sizeX*sizeY*z. The low six bits of a cell byte are its type
						// and the top two bits are its direction.
						this.world.cellData[block][x + sizeX * y + sizeX * sizeY * z] |= cell;
						int direction = 3 & cell >> 6;
						// cell type 4 is the start position
						if ((0x3f & cell) == 4) {
							TrackRenderer.camX = origin.x + 2048 * x + 1024;
							TrackRenderer.camY = origin.y + 2048 * y + 1024;
							// Z adds a whole cell instead of half, which puts the start on top of
							// the cell rather than at its centre. The direction becomes an angle
							// in quarter turns of 1024, with 4096 as a full turn.
							TrackRenderer.camZ = origin.z + 2048 * z + 2048;
							this.world.startZ = TrackRenderer.camZ;
							this.world.angle = direction * 1024;
							startBlock = block;
						}
					}
				}
			}
			// Versioned files add one item byte per x,z column after the cells, kept in the high
			// byte of the y = 0 cell. A value of -1 means no item, 0 is a piece, and
			// 1 records a star block.
			if (version > 0) {
				for (int x = 0; x < sizeX; x++) {
					for (int z = 0; z < sizeZ; z++) {
						byte item = stream.readByte();
						this.world.cellData[block][x + sizeX * sizeY * z] |= item << 8;
						if (item != -1) {
							if (item == 0) {
								super.game.pieceCount++;
							}
							if (item == 1) {
								// starBlocks has three slots, so a level with more than three star
								// items throws ArrayIndexOutOfBoundsException here.
								this.world.starBlocks[starSlot++] = block;
								super.game.starCount++;
							}
						}
					}
				}
			}
		}
		stream.close();
		// Turns the world a quarter at a time until the start direction is zero. A start direction
		// of 3 gives angle 3072 and three rotations. The angle is never negative here, so the loop
		// ends at 0.
		while (this.world.angle % 4096 != 0) {
			this.world.rotateWorld();
			this.world.angle = (this.world.angle - 1024) % 4096;
		}
		// Recomputed after the rotation from the start block's stored data. objects[3] / 32 is half
		// the block's x extent; for 4 cells that is 131072 / 32 = 4096. So camX sits one cell in
		// from that block's edge, and camZ sits 3072 above its centre. camY keeps the value
		// from the cell scan.
		TrackRenderer.camX = this.world.objects[startBlock][0] - this.world.objects[startBlock][3] / 32 + 2048;
		TrackRenderer.camZ = this.world.objects[startBlock][2] + 3072;
	}

	public final void paint(Graphics g) {
		// begin frame
		Draw.beginFrame(g);

		// check: transition?
		if (super.game.screenWipe.direction == 1) {
			super.game.screenWipe.render(g);
			return;
		}
		// check: showing menu?
		if (this.showingMenu) {
			// in-game menu
			this.menu.paint(g);

			if (this.menu.state == 13) {
				this.menu.drawTitleBars(g, Game.textStrings[91], null);
				this.menu.drawTitleBars(g, null, Game.textStrings[92]);
			} else {
				this.menu.drawTitleBars(g, Game.textStrings[32], null);
			}
			return;

		}
		// paint world
		world.render(g);

		// transition
		countdown.draw(g);
		if (countdown.animIndex == 0 && !countdown.isFinished()) {
			// "LEVEL x" text
			if (countdown.getElapsed() % 600 < 400) {
				super.game.fontYellow.drawString(g, Game.textStrings[30] + " " + (super.game.levelIndex + 1), 104, 3, 17);
			}
		}

		// level countdown is finished
		if (countdown.isFinished()) {
			// top bar
			int barHeight = super.game.smallFont.lineHeight + super.game.smallFont.lineGap;
			Draw.fillRect(g, 0, 0, 0, 208, barHeight + 3);
			Draw.fillRect(g, 0x83CCFC, 0, barHeight + 3, 208, 1);
			// 1. score
			String scoreText = new StringBuffer().append(super.game.score).append("").toString();
			super.game.smallFont.drawString(g, scoreText, 5, (barHeight >> 1) + 1, 6);
			// 2. timer
			String clockText = Draw.formatTime(Game.levelTime, 6);
			int clockWidth = Draw.scale(300);
			super.game.smallFont.drawString(g, clockText, 208 - clockWidth, (barHeight >> 1) + 1, 6);
			// 3. timer icon
			super.game.menuSheet.drawAnimation(g, 30, 208 - clockWidth - 2, barHeight >> 1, 0, false);
			// map items count
			if (super.game.starCount > 0) {
				super.game.menuSheet.drawAnimation(g, 33, 3, barHeight + 5, 0, false);
				String countText = new StringBuffer().append(super.game.starsTaken).append("").toString();
				super.game.fontYellow.drawString(g, countText + "/" + "3", super.game.menuSheet.animationWidth(33) + 8, barHeight + 10, 20);
			}

			// combo multiplier
			if (this.comboTimer > 0 && this.comboTimer % 500 > 250) {
				super.game.fontYellow.drawString(g, "X" + this.multiplier, 3, barHeight + 10 + super.game.menuSheet.animationHeight(33) + 2, 20);
			}
		}

		// text block?
		if (this.dialogShown) {
			if (this.dialogOpen) {
				// grow
				dialogSprite.drawAnimation(g, 0, 104, 80, this.dialogTimer, false);
				// The open animation plays once; after its duration the static dialog frame is
				// drawn instead.
				if (this.dialogTimer > dialogSprite.animationDuration(0)) {
					this.dialogOpen = false;
				}
			} else {

				dialogSprite.drawAnimation(g, 1, 104, 80, this.dialogTimer, true);

				if (pointerX != -9999) {
					dialogSprite.drawAnimation(g, 8, pointerX + 8, pointerY + 3, this.dialogTimer, true);
				}

				g.setColor(0x282421);
				g.fillRect(0, 16, 208, 56);
				g.setColor(0x3C81BC);
				g.drawRect(0, 16, 207, 56);
				if (this.messageBox.canScrollDown() ||
						(!this.messageBox.canScrollDown() && (this.hintIcon == 0 || this.hintIcon == 4)))

				{
					dialogSprite.drawAnimation(g, 2, 200, 70, this.dialogTimer, true);
				}

				this.messageBox.paint(g, 4);
				if (this.messageBox.canScrollDown()) {
					dialogSprite.drawAnimation(g, 4, this.dialogX + 8, this.dialogY + 3, this.dialogTimer, true);
				} else if (this.hintIcon != 0) {
					dialogSprite.drawAnimation(g, this.hintIcon, this.iconX + 8, this.iconY, this.dialogTimer, true);
				}
			}
			this.menu.drawTitleBars(g, Game.textStrings[32], null);
		}

	}

	public final void tick(long d) {
		// countdown sounds
		if (!this.world.player.isAtFinish()) {
			int elapsed = countdown.getElapsed();
			// Each threshold fires in the single frame where elapsed - d <= threshold < elapsed.
			// With elapsed 1016 and d 20 the 1000 mark fires; the next frame sees 1036 - 20 = 1016
			// and does not fire again.
			if ((elapsed > 0 && elapsed - d <= 0) || (elapsed > 1000 && elapsed - d <= 1000) || (elapsed > 2000 && elapsed - d <= 2000)) {
				Game.playMusic(9);
			} else if (elapsed > 3000 && elapsed - d <= 3000) {
				Game.playMusic(7);
			} else if (elapsed > 4000 && elapsed - d <= 4000) {
				Game.queueMusic(6, -1);
			}
		}

		// check: transition?
		if (super.game.screenWipe.direction == 1) {
			// check: transition finished?
			if (!super.game.screenWipe.isFinished()) {
				return;
			}

			switch (this.nextState) {
				// level finished
				case 1:
					// show in-game menu
					this.showingMenu = true;

					if (Game.gameMode == 0) {
						super.game.saveData.campaignScore += super.game.score;
						// level reached
						if (super.game.levelIndex + 1 > super.game.saveData.worldProgress[super.game.worldIndex]) {
							super.game.saveData.worldProgress[super.game.worldIndex] = super.game.levelIndex + 1;
						}
						// hi-score
						if (super.game.score > super.game.saveData.bestScores[super.game.levelIndex]) {
							super.game.saveData.bestScores[super.game.levelIndex] = super.game.score;
						}
						// collected icons
						for (int i = 0; i < 3; i++) {
							super.game.saveData.levelStars[super.game.levelIndex] |= (0 << i);
						}
					} else if (Game.gameMode == 1) {
						// save progress
						super.game.saveData.endlessScore += super.game.score;
						if (super.game.saveData.endlessScore > super.game.saveData.endlessBest) {
							super.game.saveData.endlessBest = super.game.saveData.endlessScore;
						}
					} else if (Game.gameMode == 2) {
						// save progress
						super.game.saveData.starHuntTotal += super.game.score;
						if (super.game.saveData.starHuntTotal > super.game.saveData.starHuntBest) {
							super.game.saveData.starHuntBest = super.game.saveData.starHuntTotal;
						}
					} else if (Game.gameMode == 3) {
						// Route mode leaves the switch here, skipping saveRecords and the fade-in
						// below. Any level other than the route's first entry loads another level
						// picked at random from the same row. Reaching the first entry shows the
						// end-of-route menu.
						if (super.game.levelIndex != MenuScreen.routeLevels[super.game.routeIndex][0]) {
							try {
								super.game.levelIndex = MenuScreen.routeLevels[super.game.routeIndex][RandomUtil.range(0, MenuScreen.routeLevels[super.game.routeIndex].length - 1)];
								this.loadLevel(super.game.levelIndex);
							} catch (Exception e) {
							}

							countdown.setAnimation(0, false);
							this.showingMenu = false;
						} else {
							this.showMenu(11);
							// routesDone counts the finished routes, so the list shows one more.
							if (super.game.routeIndex + 1 > super.game.saveData.routesDone) {
								super.game.saveData.routesDone = super.game.routeIndex + 1;
								super.game.saveRecords();
							}

						}

						break;
					}
					// check: world complete?
					if (super.game.levelIndex == super.game.worldStartLevels[Game.worldCount] - 1) {
						this.showMenu(4);
					} else {
						int step = this.pickNextStep();
						if (step == 1) {
							this.showMenu(5);
						} else if (step == 2) {
							this.showMenu(6);
						} else if (step == 3) {
							this.showMenu(7);
						} else {
							if (Game.gameMode == 0) {
								this.showMenu(2);
							} else {
								this.showMenu(3);
							}
						}
					}
					super.game.saveRecords();
					// fade in
					super.game.screenWipe.start(0, 2, 500);
					break;

				// close in-game menu
				case 2:
					// check what to do next
					switch (this.currentAction) {
						case 0:
							active = false;
							super.game.setState(Game.SCR_MAIN_MENU);
							break;
						// resume
						case 22:
							super.game.screenWipe.start(0, super.game.screenWipe.style, super.game.screenWipe.duration);
							break;
						// play same level again
						case 23:
						case 28:
							try {
								this.loadLevel(super.game.levelIndex);
							} catch (Exception e) {
							}

							countdown.setAnimation(0, false);
							break;
						// next level
						case 27:
							super.game.levelIndex++;

							if (Game.gameMode == 0) {
								// check: world complete?
								if (super.game.levelIndex == super.game.worldStartLevels[1] || super.game.levelIndex == super.game.worldStartLevels[2] || super.game.levelIndex == super.game.worldStartLevels[3]) {
									super.game.worldIndex++;
									active = false;
								} else {
									// setup level and close in-game menu
									try {
										this.loadLevel(super.game.levelIndex);
									} catch (Exception e) {
									}
									this.showingMenu = false;
									countdown.setAnimation(0, false);
								}
							} else {
								// random level
								try {
									this.loadLevel(super.game.levelIndex = RandomUtil.range(0, 59));
								} catch (Exception e) {
								}
								this.showingMenu = false;
								countdown.setAnimation(0, false);
							}
							break;

						case 29:
							this.active = false;
							super.game.setState(Game.SCR_WORLD_SELECT);
							break;
						default:
							break;
					}
					break;

				default:
					super.game.screenWipe.start(0, super.game.screenWipe.style, super.game.screenWipe.duration);
					break;
			}
			// Cleared after any handled wipe so the action runs only once.
			this.nextState = 0;
			return;
		}

		// check: showing in-game menu?
		if (this.showingMenu) {
			// update menu
			this.menu.update(d, super.game.worldTimers);
		} else if (this.dialogShown) {
			this.dialogTimer += d;

			// The main key closes the dialog only once the text cannot scroll further; the
			// alternate key closes it at any time. Elapsed time and the combo timer stand still
			// while a dialog is open.
			if ((!this.messageBox.canScrollDown() && Game.keyChar == this.closeKey) || Game.keyChar == this.closeKeyAlt) {
				this.dialogShown = false;
				// Runs only when both keys differ from the defaults set in onHintCell. The
				// extra world update runs with events forced on, and the previous flag is restored
				// afterwards, so the key that closed the prompt also reaches the world.
				if (this.closeKey != 53 && this.closeKeyAlt != 0) {
					boolean savedAllowEvents = LevelScreen.allowEvents;
					LevelScreen.allowEvents = true;
					this.world.update(d);
					LevelScreen.allowEvents = savedAllowEvents;
				}
			}

			this.messageBox.onKey(Game.keyChar);

			// check: menu key?
			if (Game.keyChar == 1 || super.paused) {
				// pause game
				super.paused = false;
				this.showingMenu = true;
				this.showMenu(0);

				// transition to paused menu
				Game.stopMusicRequest();
				super.game.screenWipe.start(1, 3, 250);
			}
			// level is still running
		} else {
			Game.levelTime += d;
			this.comboTimer -= d;
			// check: menu key?
			if (Game.keyChar == 1 || super.paused) {
				// pause game
				super.paused = false;
				this.showingMenu = true;
				this.showMenu(0);

				// transition to paused menu
				Game.stopMusicRequest();
				super.game.screenWipe.start(1, 3, 250);
			}

			// check: delta not zero?
			if (d == 0) {
				return;
			}

			// update countdown
			countdown.advance(d);
			// update world
			this.world.update(d);


			// check: at the finish?
			if (this.world.player.isAtFinish() && countdown.animIndex != 1) {
				// start the level-complete animation
				Game.stopMusicRequest();
				countdown.setAnimation(1, false);
				Game.playMusic(1);
			}

			// check: failed?
			if (this.world.player.failed) {
				// set transition to the failed or results state
				super.game.screenWipe.start(1, 2, 500);

				// set menu state
				this.showingMenu = true;

				// Menu states 11 and 12 mark that the mode 1 or mode 2 result menu is already up.
				// The menu is therefore built once, not on every frame the player stays failed.
				if (Game.gameMode == 1 && menu.state != 11) {
					this.showMenu(8);
					super.game.screenWipe.start(0, 2, 500);

				} else if (Game.gameMode == 2 && menu.state != 12) {
					this.showMenu(9);
					super.game.screenWipe.start(0, 2, 500);

				} else {
					this.showMenu(1);
				}
			}

			// check: level-complete animation finished?
			if (countdown.animIndex == 1 && countdown.isFinished()) {
				// set transition
				if (super.game.screenWipe.direction == 0) {
					super.game.screenWipe.start(1, 1, 1000);
					this.nextState = 1;
				}

			}
		}
	}

	public final boolean isActive() {
		return this.active;
	}

	public final boolean isModal() {
		return true;
	}

	public final void onItemChosen(int row, int action) {
		Game.playMusic(4);
		this.currentAction = action;

		switch (action) {
			case -4:
			case 0:
			case 22:
			case 23:
			case 27:
			case 28:
			case 29:
			case 32:
				// In modes 1 and 2, a selection made before the result menu is up shows menu 4
				// instead of closing.
				if (action == 32 && Game.gameMode == 1 && menu.state != 11) {
					this.showMenu(4);
					return;
				}
				if (action == 32 && Game.gameMode == 2 && menu.state != 12) {
					this.showMenu(4);
					return;
				}
				// hide the in-game menu
				this.showingMenu = false;
				super.game.screenWipe.start(1, 3, 250);
				// nextState 2 holds the action in currentAction until the hide wipe finishes in
				// tick.
				this.nextState = 2;
				if (action == 22) {
					Game.queueMusic(6, -1);
					return;
				}
				break;
			case 1:
				this.showMenu(3);
				return;
			case 9:
				this.showMenu(2);
				return;
			// sound off
			case 15:
				Game.soundEnabled = false;
				Game.stopMusicRequest();
				// Replaces the item in place so the toggle offers the opposite choice next time.
				this.menu.setItem(row, Game.textStrings[16], 16);
				return;
			// sound on
			case 16:
				Game.soundEnabled = true;
				Game.queueMusic(4, 1);
				this.menu.setItem(row, Game.textStrings[15], 15);
				return;
			case 24:
				this.menu.setItem(row, Game.textStrings[25], 25);
				return;
			case 25:
				this.menu.setItem(row, Game.textStrings[24], 24);
				return;
			case 84:
			case 85:
			case 86:
				this.showMenu(2);
				return;
			case 91:
				super.game.saveData.hintsOn = true;
				super.game.saveData.askHints = false;
				super.game.saveRecords();
				this.showingMenu = false;
				super.game.screenWipe.start(1, 3, 250);
				this.nextState = 2;
				Game.queueMusic(6, -1);
				return;
			case 92:
				super.game.saveData.hintsOn = false;
				super.game.saveData.askHints = false;
				super.game.saveRecords();
				this.showingMenu = false;
				super.game.screenWipe.start(1, 3, 250);
				this.nextState = 2;
				return;
			case 109:
				this.active = false;
				super.game.setState(Game.SCR_MAIN_MENU);
				Game.returnToRoutes = true;
				break;
			default:
				break;
		}
	}

	public final void onSelectionMoved() {
		Game.playMusic(5);
	}


	// =========================================================================
	// ===== "PICKUP" METHODS: =================================================
	// =========================================================================

	/** Called by the track renderer once a piece has been picked up. */
	public final void addPiece() {
		if (Game.gameMode != 2) {
			super.game.piecesTaken++;
			// A pickup is worth 100 times the multiplier while the combo timer is positive (300 at
			// X3) and 100 once it runs out. Star hunt counts no pieces.
			super.game.score += 100 * (this.comboTimer > 0 ? this.multiplier : 1);
		}
	}

	public final void addStar() {
		super.game.starsTaken++;
		// star item
		if (Game.gameMode == 2 || Game.gameMode == 3) {
			super.game.score += 1;
		} else {
			final int index = this.world.player.findGround();
			int starIndex = 0;

			for (int i = 0; i < 3; i++) {
				if (this.world.starBlocks[i] == index) {
					starIndex = i;
				}
			}

			// A star on a block not listed in starBlocks sets bit 0, since starIndex starts at 0.
			super.game.saveData.levelStars[super.game.levelIndex] |= 1 << starIndex;
			// add the star's score
			super.game.score += 500 * (this.comboTimer > 0 ? this.multiplier : 1);
		}
	}

	public final void startCombo(int factor) {
		// The multiplier restarts at 1 unless a combo is running at exactly 1, so in every case it
		// ends equal to factor. A factor of 3 gives X3 for 5000 ms. It is a byte, so values
		// above 127 wrap.
		if (this.comboTimer <= 0 || this.multiplier != 1) {
			this.multiplier = 1;
		}

		this.comboTimer = 5000;
		this.multiplier *= factor;

	}

	public int dialogX, dialogY;
	public int pointerX, pointerY;
	public int hintIcon;

	public int iconX, iconY;
	public static boolean allowEvents = true;

	/** Per level, the block/son pairs that do not open a dialog. */
	public static final int silentHints[][][] = {
		// Level 0
		{{0, 1}},
		// Level 1
		{{11, 5}},
		// Level 2
		{{-1, -1}},
		// Level 3
		{{4, 6}},
		// Level 4
		{{-1, -1}},
		// Level 5
		{{-1, -1}},
		// Level 6
		{{-1, -1}},
		// Level 7
		{{-1, -1}},
		// Level 8
		{{-1, -1}},
		// Level 9
		{{-1, -1}},
		// Level 10
		{
			{0, 34},
			{0, 11},
			{41, 34},
			{36, 34},
			{44, 11},
			{8, 11}
		}
	};

	public final void onHintCell(int blockIndex, int cellIndex) {
		// Dialogs appear only when saveData.hintsOn is set, which actions 91 and 92 in onItemChosen
		// decide.
		if (!super.game.saveData.hintsOn) {
			return;
		}
		this.dialogShown = true;
		this.dialogTimer = 0;
		this.dialogOpen = true;

		// -9999 marks a position as unset; paint skips the pointer while pointerX holds it.
		this.dialogX = -9999;
		this.dialogY = -9999;

		this.pointerX = -9999;
		this.pointerY = -9999;

		this.hintIcon = 0;


		this.iconX = 104;
		this.iconY = 104;

		this.closeKey = 53;
		this.closeKeyAlt = 0;


		System.out.println("block_idx is " + blockIndex + " son_idx is " + cellIndex);
		switch (super.game.levelIndex) {
			case 0:
				if (blockIndex == 0 && cellIndex == 1) {
					allowEvents = false;
				}
				if (blockIndex == 1) {
					this.messageBox.setText(Game.textStrings[68]);
					this.dialogX = 70;
					this.dialogY = 164;

					this.pointerX = 1;
					this.pointerY = 229;

					this.hintIcon = 5;

					this.closeKey = 52;
					this.closeKeyAlt = 3;
				}

				if (blockIndex == 3) {
					this.messageBox.setText(Game.textStrings[103]);
					this.dialogX = 73;
					this.dialogY = 163;

					this.pointerX = 4;
					this.pointerY = 228;

					this.hintIcon = 6;

					this.closeKey = 54;
					this.closeKeyAlt = 4;

				}
				if (blockIndex == 4) {
					this.messageBox.setText(Game.textStrings[104]);
					this.dialogX = 72;
					this.dialogY = 164;

					this.pointerX = 3;
					this.pointerY = 228;

					this.hintIcon = 3;

					this.closeKey = 50;
					this.closeKeyAlt = 5;
				}

				if (blockIndex == 2) {
					this.messageBox.setText(Game.textStrings[105]);
					this.dialogX = 70;
					this.dialogY = 164;

					this.pointerX = 1;
					this.pointerY = 229;

					this.hintIcon = 7;

					this.closeKey = 56;
					this.closeKeyAlt = 6;
					allowEvents = true;
				}
				if (blockIndex == 7) {
					this.messageBox.setText(Game.textStrings[69]);
				}

				if (blockIndex == 16) {
					this.messageBox.setText(Game.textStrings[70]);
				}

				break;
			case 1:
				if (blockIndex == 11 && cellIndex == 5) {
					allowEvents = false;
				}

				if (blockIndex == 3) {
					this.messageBox.setText(Game.textStrings[74]);

					this.dialogX = 71;
					this.dialogY = 133;

					this.hintIcon = 4;

					this.iconX = 70;
					this.iconY = 133;

				}

				if (blockIndex == 11 && cellIndex == 2) {
					this.dialogX = 136;
					this.dialogY = 148;
					this.messageBox.setText(Game.textStrings[81]);
					allowEvents = true;
				}
				break;

			case 2:
				if (blockIndex == 5) {
					this.messageBox.setText(Game.textStrings[75]);

				}
				break;

			case 3:
				if (blockIndex == 4 && cellIndex == 6) {
					allowEvents = false;
				}
				if (blockIndex == 4 && cellIndex == 2) {
					this.dialogX = 70;
					this.dialogY = 115;
					this.messageBox.setText(Game.textStrings[73]);
					allowEvents = true;
				}
				break;

			case 4:
				if (blockIndex == 4) {
					this.dialogX = 68;
					this.dialogY = 162;
					this.messageBox.setText(Game.textStrings[77]);
				}
				if (blockIndex == 5) {
					this.dialogX = 96;
					this.dialogY = 149;
					this.messageBox.setText(Game.textStrings[78]);
				}
				break;

			case 6:
				if (blockIndex == 2) {
					this.messageBox.setText(Game.textStrings[76]);
				}
				break;

			case 8:
				if (blockIndex == 6) {

					this.dialogX = 32;
				}

				this.dialogY = 93;
				this.messageBox.setText(Game.textStrings[79]);
				break;

			case 10:
				if (blockIndex == 3) {
					this.dialogX = 157;
					this.dialogY = 118;
					this.messageBox.setText(Game.textStrings[80]);
				}
				if (blockIndex == 0 && cellIndex == 29) {
					allowEvents = false;
				}

				if (blockIndex == 5 && cellIndex == 2) {

					this.dialogX = 116;
					this.dialogY = 138;

					this.hintIcon = 4;

					this.iconX = 116;
					this.iconY = 138;
					this.messageBox.setText(Game.textStrings[82]);
					allowEvents = true;
				}
				break;
			default:
				break;
		}

		// Checked after the switch, so a listed pair still applies its allowEvents change but
		// shows no dialog. Levels past the end of the table never suppress a dialog.
		if (super.game.levelIndex < silentHints.length) {
			for (int k = 0; k < silentHints[super.game.levelIndex].length; k++) {
				if (silentHints[super.game.levelIndex][k][0] == blockIndex && silentHints[super.game.levelIndex][k][1] == cellIndex) {
					this.dialogShown = false;
					return;
				}
			}
		}
	}

	/**
	 * Checks the next world's progress against its required total.
	 * Returns 1, 2, 3 or 0 for the menu to show after a level.
	 */
	private int pickNextStep() {
		int nextWorld = 0;
		boolean lastOfWorld = false;

		// Finds the first one-based world whose last level is at or beyond levelIndex; lastOfWorld is
		// set when levelIndex is that last level. The one-based number of the current world is the index
		// of the next world, whose required total and progress are checked. With worldStartLevels[1]
		// = 15, level 14 gives nextWorld 1 with lastOfWorld set.
		for (int i = 1; i < (Game.worldCount + 1); i++) {
			if (super.game.levelIndex < super.game.worldStartLevels[i] - 1) {
				nextWorld = i;
				break;
			} else if (super.game.levelIndex == super.game.worldStartLevels[i] - 1) {
				nextWorld = i;
				lastOfWorld = true;
				break;
			}
		}

		// No next world: the last world, or a level past the campaign (arcade modes).
		if (nextWorld == 0 || nextWorld == Game.worldCount) {
			return 0;
		}
		/** World is over AND total is below the required total */
		if (lastOfWorld && super.game.countCollected() < super.game.worldStarThresholds[nextWorld]) {
			return 2;
		}
		/** World is over AND total reaches the required total AND the next world is not open yet */
		else if (lastOfWorld && super.game.countCollected() >= super.game.worldStarThresholds[nextWorld] && super.game.saveData.worldProgress[nextWorld] == super.game.worldStartLevels[nextWorld] - 1) {
			super.game.saveData.worldProgress[nextWorld]++;
			return 3;
		}
		/** World is not over AND total reaches the required total AND levels reached matches the world end */
		else if (!lastOfWorld && super.game.countCollected() >= super.game.worldStarThresholds[nextWorld] && super.game.saveData.worldProgress[nextWorld] == super.game.worldStartLevels[nextWorld] - 1) {
			super.game.saveData.worldProgress[nextWorld]++;
			return 1;
		} else {
			return 0;
		}
	}
}
