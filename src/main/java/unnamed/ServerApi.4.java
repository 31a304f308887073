/*
 * Runs and draws pools of simple particles. Each ServerApi keeps its particles in one flat int
 * array, state2, made of count records of count2 ints. Once per tick, advance moves its particles,
 * grows or shrinks them, drops those that leave the bounds and spawns new ones, and it tracks a
 * bounding box around the live ones. The static renderAll then draws every entry of activeSprites
 * according to its level. Levels 0, 3, 4 and 6 are drawn into the shared pixelBuffer over that
 * box, so advance must run first; level 2 draws outlined triangles and other levels draw plain
 * rectangles. A level 4 emitter also moves child emitters along its particles' paths.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

public class ServerApi implements TaskListener
{
	public static final short[] spriteTable;
	
	/**
	 * Emitters that renderAll visits each frame; null entries are skipped.
	 */
	private static ServerApi[] activeSprites;
	
	/**
	 * Read only in level 4 spawning, indexed by the leftover spread, so every such value must be a
	 * valid index.
	 */
	private static short[] rootTable;
	
	/**
	 * Scratch raster shared by all emitters; advance shrinks each box until its pixel area is
	 * below the length minus 4.
	 */
	private static int[] pixelBuffer;
	
	/**
	 * Row insets for level 4 and 6 particles, indexed by pixel size: row r of a size-s shape spans
	 * columns tileData[s][r] to s - tileData[s][r].
	 */
	public static byte[][] tileData;
	
	public static GameCanvas screen;
	
	public static String label;
	
	public static short[] animTable;
	
	public static short[] equalTable;
	
	/**
	 * Left edge of this tick's bounds, copied from the camera at the start of advance.
	 */
	private int leftBound;
	private int baseX2;
	private int phase;
	private int frameIndex;
	/**
	 * Base particle lifetime for this tick: type times delta, with 80 used for deltas below 2.
	 */
	private int loopCount;
	
	/**
	 * Record capacity of state2; the offset of record k is k times count2.
	 */
	public int count;
	public int count2;
	public int[] offsets;
	public String[] names;
	public int state;
	public int type;
	/**
	 * Per-particle records: index 0 is birth time (0 or less means a free slot), 1 and 2 are
	 * position, 3 and 4 are velocity, 6 is death time and 7 is size. Level 2 reads indexes 7 to 12
	 * as three vertex offset pairs instead.
	 */
	public int[] state2;
	public int anchorX2;
	public int anchorY2;
	/**
	 * Size given to new level 0, 1 and 3 particles, and the smallest size a level 4 or 6 particle
	 * may shrink to.
	 */
	public int attackTimer;
	public int cooldown;
	public int columns;
	/**
	 * Default spawn point, used when advance is called without a source while the emitter is still
	 * running.
	 */
	public int anchorX;
	public int anchorY;
	/**
	 * facing, alpha, facing2 and ammo form the live box: minimum x, minimum y, maximum x and
	 * maximum y.
	 */
	public int facing;
	public int facing2;
	public int alpha;
	public int ammo;
	/**
	 * Emitter clock, advanced by delta on every call that gets past the end-time check; new
	 * particles take it as their birth time.
	 */
	public int baseX;
	public int level;
	public int endTime;
	
	public boolean locked;
	
	public boolean dirty;
	
	/**
	 * Child emitters for level 4, one per low record index; a child is dropped when its particle
	 * dies or the emitter finishes.
	 */
	public ServerApi[] children;
	
	/**
	 * Steps the emitter by delta and may spawn mode particles at (srcX, srcY); mode -1 means count
	 * / type particles. Returns true only when nothing was spawned and no particle reported
	 * movement, so the caller can retire the emitter.
	 */
	public boolean advance( int delta, int srcX, int srcY, boolean useSource, int mode )
	{
		// Past endTime, the call returns at once without touching any state when exactly one of
		// useSource and locked is true. When both are false, particles keep moving but none spawn;
		// when both are true, spawning still happens.
		if (endTime < baseX)
		{
			if (!((useSource) && (locked)))
			{
				if ((useSource) || (locked))
				{
					return false;
				}
			}
		}
		else
		{
			// Before endTime the emitter always spawns, falling back to its anchor point and the
			// default count.
			if (!useSource)
			{
				srcX = anchorX;
				srcY = anchorY;
				mode = -1;
			}
			useSource = true;
		}
		baseX += delta;
		
		int life;
		if (delta < 2)
		{
			life = 80;
		}
		else
		{
			life = delta;
		}
		loopCount = life * type;
		
		// The box starts at randomised corners and is then widened by each kept particle. The
		// right and bottom bounds are also drawn at random each tick.
		facing = GameCanvas.random(screen.startMarginX) + screen.cameraX;
		alpha = GameCanvas.random(screen.startMarginY);
		facing2 = 0;
		ammo = 0;
		leftBound = screen.cameraX;
		int rightBound = GameCanvas.random(240) + leftBound;
		int bottomBound = GameCanvas.random(224);
		
		baseX2 = GameCanvas.random(16) / 4;
		
		phase = GameCanvas.randomUpTo(screen.scaleX(12288));
		frameIndex = screen.scaleY(73728);
		
		boolean moved = false;
		
		int slot;
		int index;
		
		// Levels 0 and 3 grow each particle by up to anchorX2, capped at anchorY2, and free any
		// particle whose box, padded by twice its size plus 4096, leaves the bounds.
		if ((level == 0) || ((level == 3)))
		{
			for (int k = 0; k < count; k++)
			{
				slot = k * count2;
				if ((state2[slot + 0] > 0))
				{
					moved |= moveParticle(delta, slot);
					int sizeSlot = slot + 7;
					state2[sizeSlot] += GameCanvas.randomUpTo(anchorX2);
					if ((state2[sizeSlot] > anchorY2))
					{
						state2[sizeSlot] = anchorY2;
					}
					int w = state2[(slot + 1)];
					int aw = state2[(slot + 2)];
					int sw = state2[sizeSlot];
					// Only the particle's top-left corner widens the box here; the padding later
					// in advance covers its extent.
					if ((w >= leftBound) && (w + sw + sw + 4096 < rightBound) && (aw >= 0) && (aw + sw + sw + 4096 < bottomBound))
					{
						facing = (facing < w ? facing : w);
						alpha = (alpha < aw ? alpha : aw);
						facing2 = (facing2 > w ? facing2 : w);
						ammo = (ammo > aw ? ammo : aw);
					}
					else
					{
						state2[slot + 0] = 0;
					}
				}
			}
		}
		else if ((level == 4) || (level == 6))
		{
			// Levels 4 and 6 shrink particles toward attackTimer and cull them against the bounds
			// using their full size.
			for (int k = 0; k < count; k++)
			{
				slot = k * count2;
				int offset = slot + 0;
				if ((state2[slot + 0] > 0))
				{
					int oldX = state2[(slot + 1)];
					int oldY = state2[(slot + 2)];
					
					boolean alive = moveParticle( delta, slot );
					
					int x = state2[(slot + 1)];
					int y = state2[(slot + 2)];
					state2[(slot + 7)] -= GameCanvas.randomUpTo(anchorX2);
					moved |= alive;
					if ((state2[(slot + 7)] < attackTimer))
					{
						state2[(slot + 7)] = attackTimer;
					}
					index = state2[(slot + 7)];
					if ((x >= leftBound) && (x + index < rightBound) && (y >= 0) && (y + index < bottomBound))
					{
						facing = ((facing < x) ? facing : x);
						alpha = ((alpha < y) ? alpha : y);
						facing2 = ((facing2 > x + index) ? facing2 : x + index);
						ammo = ((ammo > y + index) ? ammo : y + index);
					}
					else
					{
						alive = false;
						state2[offset] = 0;
					}
					// Children exist only for records below children.length. A live particle moves
					// its child four times along the old-to-new segment, each time with a quarter
					// of delta; a dead particle releases its child.
					if ((level == 4) && (k < children.length))
					{
						if (alive)
						{
							if (children[k] != null)
							{
								// trail the child along the path in four steps
								for ( int step = 0; step < 4; step++ )
								{
									int cx = interpolate(oldX, x, 0, step, 4);
									int cy = interpolate(oldY, y, 0, step, 4);
									children[k].advance(delta / 4, cx, cy, true, -1);
								}
							}
						}
						else if (children[k] != null)
						{
							children[k].setDelay( 0 );
							children[k] = null;
						}
					}
				}
			}
		}
		else if (level != 2)
		{
			for (int k = 0; k < count; k++)
			{
				slot = k * count2;
				if ((state2[slot + 0] > 0))
				{
					moved |= moveParticle( delta, slot );
					state2[(slot + 7)] += GameCanvas.randomUpTo(anchorX2);
					if (state2[(slot + 7)] > this.anchorY2)
					{
						state2[(slot + 7)] = this.anchorY2;
					}
				}
			}
		}
		else
		{
			for (int k = 0; k < count; k++)
			{
				slot = k * count2;
				if ((state2[slot + 0] > 0))
				{
					moved |= moveParticle( delta, slot );
				}
			}
		}
		// The first three conditions skip spawning for level 2 and when useSource is false.
		dirty = false;
		if (((useSource) && (level != 2)) && ((mode > 0) || (mode == -1)))
		{
			if (mode == -1)
			{
				mode = count / type;
			}
			// For level 4, spread is the squared speed limit used to choose vx from vy.
			int spread = GameCanvas.toPixel(columns) * GameCanvas.toPixel(cooldown);
			int baseAngle = 0;
			int maxSpeed = 0;
			if (level == 6)
			{
				// For level 6, maxSpeed is the length of (cooldown, columns) and baseAngle its
				// direction, so particles fan out around one heading.
				spread = GameCanvas.mulFixed(cooldown, cooldown) + GameCanvas.mulFixed(columns, columns);
				maxSpeed = GameCanvas.sqrtFixed(spread);
				baseAngle = GameCanvas.atan2(cooldown, -columns);
			}
			for (int spawn = 0; spawn < mode; spawn++)
			{
				// each pass fills only the first free slot
				for (int k = 0; k < count; k++)
				{
					slot = k * count2;
					int offset = slot + 0;
					if ((state2[offset] > 0))
					{
						continue;
					}
					switch (level)
					{
					// Level 0 and 3 spawns widen the box at once; level 1 spawns do not.
					case 0:
						state2[(slot + 1)] = srcX;
						state2[(slot + 2)] = srcY;
						state2[(slot + 7)] = this.attackTimer;
						state2[offset] = this.baseX;
						state2[(slot + 6)] = (this.baseX + this.loopCount);
						state2[(slot + 3)] = randomInRange(-this.cooldown, this.cooldown);
						state2[(slot + 4)] = randomInRange(-this.columns, this.columns);
						facing = ((facing < srcX) ? facing : srcX);
						alpha = ((alpha < srcY) ? alpha : srcY);
						facing2 = ((facing2 > srcX) ? facing2 : srcX);
						ammo = ((ammo > srcY) ? ammo : srcY);
						break;
					case 1:
						state2[(slot + 1)] = srcX;
						state2[(slot + 2)] = srcY;
						state2[(slot + 7)] = this.attackTimer;
						state2[offset] = this.baseX;
						state2[(slot + 6)] = (this.baseX + randomInRange(this.loopCount / 2, this.loopCount));
						state2[(slot + 3)] = randomInRange(-this.cooldown, this.cooldown);
						state2[(slot + 4)] = randomInRange(-this.columns, 0);
						break;
					case 3:
						state2[(slot + 1)] = (srcX + randomInRange(-4 * this.cooldown, 4 * this.cooldown));
						state2[(slot + 2)] = srcY;
						state2[(slot + 7)] = this.attackTimer;
						state2[offset] = this.baseX;
						state2[(slot + 6)] = (this.baseX + this.loopCount);
						state2[(slot + 3)] = randomInRange(-this.cooldown, this.cooldown);
						state2[(slot + 4)] = randomInRange(-this.columns, 0);
						facing = ((facing < state2[(slot + 1)]) ? facing : state2[(slot + 1)]);
						alpha = ((alpha < srcY) ? alpha : srcY);
						facing2 = ((facing2 > state2[(slot + 1)]) ? facing2 : state2[(slot + 1)]);
						ammo = ((ammo > srcY) ? ammo : srcY);
						break;
					case 4:
					{
						state2[(slot + 1)] = srcX;
						state2[(slot + 2)] = srcY;
						state2[(slot + 7)] = this.anchorY2;
						state2[offset] = this.baseX;
						// Records past the children range get a velocity whose squared pixel
						// length stays within spread. For example, with spread 64 and vy>>12 equal
						// to 3, rest is 55 and vx is drawn within plus or minus rootTable[55]
						// times 4096.
						if (k >= children.length)
						{
							state2[(slot + 6)] = (this.baseX + this.loopCount);
							state2[(slot + 4)] = randomInRange(-this.columns, this.columns);
							int vy = state2[(slot + 4)] >> 12;
							int rest = spread - vy * vy;
							int vx;
							if (rest > 1)
							{
								int limit = rootTable[rest] * 4096;
								vx = randomInRange(-limit, limit);
							}
							else
							{
								vx = 0;
							}
							state2[(slot + 3)] = vx;
						}
						else
						{
							// Records that own a child live 1.5 times longer (a loopCount of 800
							// gives 1200) and always start moving with negative y velocity.
							state2[(slot + 6)] = (this.baseX + 3 * this.loopCount / 2);
							state2[(slot + 3)] = randomInRange(-this.cooldown, this.cooldown);
							state2[(slot + 4)] = -randomInRange(this.columns / 2, 3 * this.columns / 2);
						}
						int radius = GameCanvas.toPixel(anchorY2);
						// A spawn whose radius box leaves the bounds is freed at once.
						if ((srcX - radius >= leftBound) && (srcX + radius <= rightBound) && (srcY
								- radius >= 0) && (srcY + radius <= bottomBound))
						{
							facing = ((facing < srcX) ? facing : srcX);
							alpha = ((alpha < srcY) ? alpha : srcY);
							facing2 = ((facing2 > srcX + radius) ? facing2 : srcX + radius);
							ammo = ((ammo > srcY + radius) ? ammo : srcY + radius);
						}
						else
						{
							state2[offset] = 0;
						}
						break;
					}
					case 6:
					{
						state2[(slot + 1)] = srcX;
						state2[(slot + 2)] = srcY;
						state2[(slot + 7)] = this.anchorY2;
						state2[offset] = this.baseX;
						state2[(slot + 6)] = (this.baseX + this.loopCount);
						int speed = randomInRange(0, maxSpeed);
						// Spread of new level 6 velocities on either side of baseAngle.
						int angle = baseAngle + randomInRange(-1072, 1072);
						state2[(slot + 3)] = GameCanvas.mulFixed(speed, GameCanvas.cosFixed(angle));
						state2[(slot + 4)] = GameCanvas.mulFixed(speed, GameCanvas.sinFixed(angle));
						
						int radius = GameCanvas.toPixel(anchorY2);
						if ((srcX - radius >= leftBound) && (srcX + radius <= rightBound) && (srcY
								- radius >= 0) && (srcY + radius <= bottomBound))
						{
							facing = ((facing < srcX) ? facing : srcX);
							alpha = ((alpha < srcY) ? alpha : srcY);
							facing2 = ((facing2 > srcX + radius) ? facing2 : srcX + radius);
							ammo = ((ammo > srcY + radius) ? ammo : srcY + radius);
						}
						else
						{
							state2[offset] = 0;
						}
						break;
					}
					default:
						break;
					}
					break;
				}
			}
		}
		// The box is padded only if it already has a positive pixel width and height.
		if (((level == 0) || (level == 3) || (level == 4) || (level == 6))
				&& (GameCanvas.toPixel(facing2) > GameCanvas.toPixel(facing))
				&& (GameCanvas.toPixel(ammo) > GameCanvas.toPixel(alpha)))
		{
			// Pads the box by twice the maximum size on each side, then clamps it to the bounds.
			facing2 += 2 * anchorY2;
			ammo += 2 * anchorY2;
			facing -= 2 * anchorY2;
			alpha -= 2 * anchorY2;
			
			facing = Math.max( facing, leftBound );
			alpha = Math.max( alpha, 0 );
			facing2 = Math.min( facing2, rightBound );
			ammo = Math.min( ammo, bottomBound );
			// shrink the longer side until the box fits the pixel buffer
			while ( ( GameCanvas.toPixel(facing2) - GameCanvas.toPixel(facing) ) * ( GameCanvas.toPixel(ammo) - GameCanvas.toPixel(alpha) ) >= pixelBuffer.length - 4 )
			{
				// Trims 8192 from the height when width is not greater than height, and from the
				// width otherwise. The loop repeats until the pixel area of the box fits
				// pixelBuffer.
				if ( facing2 - facing <= ammo - alpha )
				{
					ammo -= 8192;
				}
				else
				{
					facing2 -= 8192;
				}
			}
		}
		
		if ((useSource) || (moved))
		{
			return false;
		}
		// A finished level 4 emitter releases all of its children before it reports true.
		if (level == 4)
		{
			for (int k = 0; k < children.length; k++)
			{
				if (children[k] != null)
				{
					children[k].setDelay(0);
					children[k] = null;
				}
			}
		}
		return true;
	}
	
	/**
	 * Draws every active emitter with g. Positions are made relative to the camera in x only; y is
	 * used as it stands.
	 */
	public static void renderAll( Graphics g )
	{
		for (int i = 0; i < activeSprites.length; i++)
		{
			if (activeSprites[i] != null)
			{
				ServerApi sprite = activeSprites[i];
				
				int tx = sprite.count;
				
				int scrollX = screen.cameraX;
				
				if (sprite.level == 2)
				{
					g.setColor( 0x000000 );
					
					// stride is the record size; the colour set above is replaced for each
					// triangle.
					int stride = sprite.count2;
					for (int k = 0; k < sprite.count; k++)
					{
						int idx = k * stride;
						
						if (sprite.state2[idx + 0] > 0)
						{
							int x = GameCanvas.toPixel(sprite.state2[(idx + 1)] - scrollX);
							int y = GameCanvas.toPixel(sprite.state2[(idx + 2)]);
							
							int w = sprite.baseX - sprite.state2[idx + 0];
							int wd = sprite.state2[(idx + 6)] - sprite.state2[idx + 0];
							
							// pattern cycles from 0 to 127 four times over a particle's life, with
							// k shifting the phase. For example, age 10 with a life of 160 gives
							// 1280 / 160 = 8, which becomes 32, so each vertex sits a quarter of
							// the way toward the next offset pair. Death time must differ from
							// birth time, or the division fails.
							int pattern = (((w + k * sprite.baseX) << 7) / wd & 0x7F) << 2 & 0x7F;
							int nx = x + ((sprite.state2[(idx + 9)] - sprite.state2[(idx + 7)])
									* pattern >> 7) + sprite.state2[(idx + 7)];
							int ny = y + ((sprite.state2[(idx + 10)] - sprite.state2[(idx + 8)])
									* pattern >> 7) + sprite.state2[(idx + 8)];
							
							int mx = x + ((sprite.state2[(idx + 11)] - sprite.state2[(idx + 9)])
									* pattern >> 7) + sprite.state2[(idx + 9)];
							int my = y + ((sprite.state2[(idx + 12)] - sprite.state2[(idx + 10)])
									* pattern >> 7) + sprite.state2[(idx + 10)];
							
							int nx2 = x + ((sprite.state2[(idx + 7)] - sprite.state2[(idx + 11)])
									* pattern >> 7) + sprite.state2[(idx + 11)];
							int ny2 = y + ((sprite.state2[(idx + 8)] - sprite.state2[(idx + 12)])
									* pattern >> 7) + sprite.state2[(idx + 12)];
							// Palette colours repeat by record index.
							int color = sprite.offsets[(k % sprite.offsets.length)];
							
							g.setColor(color);
							g.fillTriangle(nx, ny, mx, my, nx2, ny2);
							g.setColor(0);
							g.drawLine(nx, ny, mx, my);
							g.drawLine(nx2, ny2, mx, my);
							g.drawLine(nx, ny, nx2, ny2);
						}
					}
					continue;
				}
				if ((sprite.level == 4) || (sprite.level == 6))
				{
					// l and m are the box size in pixels; l is also the row stride inside
					// pixelBuffer.
					int l = GameCanvas.toPixel(sprite.facing2) - GameCanvas.toPixel(sprite.facing);
					int m = GameCanvas.toPixel(sprite.ammo) - GameCanvas.toPixel(sprite.alpha);
					
					int offX = GameCanvas.toPixel(sprite.facing - screen.cameraX);
					int offY = GameCanvas.toPixel(sprite.alpha);
					if ((l >= 0) && (m >= 0))
					{
						// First-half records overwrite pixels; second-half records add their
						// colour.
						clearBuffer(l, m);
						int half = sprite.count / 2;
						for (int k = 0; k < sprite.count; k++)
						{
							int idx = k * sprite.count2;
							if (sprite.state2[idx + 0] > 0)
							{
								int x = GameCanvas.toPixel(sprite.state2[(idx + 1)] - scrollX);
								int y = GameCanvas.toPixel(sprite.state2[(idx + 2)]);
								int color = sprite.offsets[(k % sprite.offsets.length)];
								// The time passed in is the clock value, capped at the particle's
								// death time.
								color = blendColor(color, sprite.state, sprite.state2[(idx + 0)], sprite.baseX >= sprite.state2[(idx + 6)] ? sprite.state2[(idx + 6)] : sprite.baseX, sprite.state2[(idx + 6)]);
								
								int s = GameCanvas.toPixel(sprite.state2[(idx + 7)]);
								byte[] shape = tileData[s];
								// idx now points at the particle's top-left pixel in the buffer;
								// the check keeps its s-by-s square inside the array.
								idx = x - offX + (y - offY) * l;
								if ((idx >= 0) && (idx + s + s * l < pixelBuffer.length))
								{
									if (k >= half)
									{
										// additive blend, saturating each channel
										int colorR = color >> 8 & 0xFF00FF;
										int colorB = color & 0xFF00FF;
										for (int row = 0; row < s; row++)
										{
											int leftStrong = s - shape[(row)];
											for (int num = shape[(row)]; num < leftStrong; num++)
											{
												int target = pixelBuffer[(idx + num)];
												int rb = (target >> 8 & 0xFF00FF) + colorR;
												if ((rb & 0xFF00) != 0)
												{
													rb = rb & 0xFFFF0000 | 0xFF;
												}
												if ((rb & 0xFF000000) != 0)
												{
													rb = rb & 0xFFFF | 0xFF0000;
												}
												int bb = (target & 0xFF00FF) + colorB;
												if ((bb & 0xFF00) != 0)
												{
													bb = bb & 0xFFFF0000 | 0xFF;
												}
												if ((bb & 0xFF000000) != 0)
												{
													bb = bb & 0xFFFF | 0xFF0000;
												}
												pixelBuffer[(idx + num)] = (rb << 8 | bb);
											}
											idx += l;
										}
									}
									else
									{
										for (int row = 0; row < s; row++)
										{
											int shapeR = s - shape[(row)];
											for (int num = shape[(row)]; num < shapeR; num++)
											{
												pixelBuffer[(idx + num)] = color;
											}
											idx += l;
										}
									}
								}
							}
						}
						// The box is drawn at the same offset the particles were placed against.
						drawBuffer(g, offX, offY, l, m);
					}
				}
				else if ((sprite.level == 0) || (sprite.level == 3))
				{
					int l = GameCanvas.toPixel(sprite.facing2) - GameCanvas.toPixel(sprite.facing);
					int m = GameCanvas.toPixel(sprite.ammo) - GameCanvas.toPixel(sprite.alpha);
					
					int offX = GameCanvas.toPixel(sprite.facing - screen.cameraX);
					int offY = GameCanvas.toPixel(sprite.alpha);
					if ((l >= 0) && (m >= 0))
					{
						clearBuffer(l, m);
						for (int k = 0; k < sprite.count; k++)
						{
							int idx = k * sprite.count2;
							if (sprite.state2[(idx + 0)] > 0)
							{
								int x = GameCanvas.toPixel(sprite.state2[(idx + 1)] - scrollX);
								int y = GameCanvas.toPixel(sprite.state2[(idx + 2)]);
								int color = sprite.offsets[(k % sprite.offsets.length)];
								color = blendColor(color, sprite.state, sprite.state2[(idx + 0)], sprite.baseX >= sprite.state2[(idx + 6)] ? sprite.state2[(idx + 6)] : sprite.baseX, sprite.state2[(idx + 6)]);
								
								int p = GameCanvas.toPixel(sprite.state2[(idx + 7)]);
								idx = x - offX + (y - offY) * l;
								if ((idx >= 0) && (idx + p + p * l < pixelBuffer.length))
								{
									// small sizes use hand-made round shapes
									switch (p)
									{
									case 1:
										pixelBuffer[idx] = color;
										break;
									case 2:
									{
										pixelBuffer[idx] = color;
										pixelBuffer[idx + 1] = color;
										int row = idx + l;
										pixelBuffer[row] = color;
										pixelBuffer[row + 1] = color;
										break;
									}
									case 3:
									{
										pixelBuffer[idx + 1] = color;
										int row = idx + l;
										pixelBuffer[row] = color;
										pixelBuffer[row + 1] = color;
										pixelBuffer[row + 2] = color;
										pixelBuffer[row + l + 1] = color;
										break;
									}
									case 4:
									{
										pixelBuffer[idx + 1] = color;
										pixelBuffer[idx + 2] = color;
										int row = idx + l;
										pixelBuffer[row] = color;
										pixelBuffer[row + 1] = color;
										pixelBuffer[row + 2] = color;
										pixelBuffer[row + 3] = color;
										row += l;
										pixelBuffer[row] = color;
										pixelBuffer[row + 1] = color;
										pixelBuffer[row + 2] = color;
										pixelBuffer[row + 3] = color;
										row += l;
										pixelBuffer[row + 1] = color;
										pixelBuffer[row + 2] = color;
										break;
									}
									default:
									{
										// Larger sizes draw a square with all four corners cut.
										// For p = 5 this is a top row of 3 pixels, three full rows
										// of 5, and a bottom row of 3.
										for (int j = p - 2; j >= 1; j--)
										{
											pixelBuffer[(idx + j)] = color;
										}
										int row = idx + l;
										for (int j = 1; j < p - 1; j++)
										{
											for (int c = p - 1; c >= 0; c--)
											{
												pixelBuffer[(row + c)] = color;
											}
											row += l;
										}
										for (int j = p - 2; j >= 1; j--)
										{
											pixelBuffer[(row + j)] = color;
										}
										break;
									}
									}
								}
							}
						}
						drawBuffer(g, offX, offY, l, m);
					}
				}
				else
				{
					// Other levels draw straight to g with no buffer or box.
					for (int k = 0; k < sprite.count; k++)
					{
						int idx = k * sprite.count2;
						if (sprite.state2[(idx + 0)] > 0)
						{
							int x = GameCanvas.toPixel(sprite.state2[(idx + 1)] - scrollX);
							int y = GameCanvas.toPixel(sprite.state2[(idx + 2)]);
							int color = sprite.offsets[(k % sprite.offsets.length)];
							color = blendColor(color, sprite.state, sprite.state2[(idx + 0)], sprite.baseX >= sprite.state2[(idx + 6)] ? sprite.state2[(idx + 6)] : sprite.baseX, sprite.state2[(idx + 6)]);
							int size = GameCanvas.toPixel(sprite.state2[(idx + 7)]);
							g.setColor(color);
							// larger squares get their corners cut off
							int height;
							// Sizes of 3 or more are drawn as two crossing rectangles. For size 4
							// these are a 2×4 bar at x+1 and a 4×2 bar one row lower, which leaves
							// each corner pixel empty.
							if (size >= 3)
							{
								g.fillRect(x + 1, y, size - 2, size);
								y++;
								height = size - 2;
							}
							else
							{
								height = size;
							}
							g.fillRect(x, y, size, height);
						}
					}
				}
			}
		}
	}
}
