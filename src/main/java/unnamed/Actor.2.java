/*
 * Holds an actor's numeric state and the static resource loading around it. loadLayout parses a
 * packed binary layout into one short table plus a set of cached Sprite parts, and drawSprites,
 * findEntry and findNextMatch then walk that table by pose, entry and frame-group offsets.
 * advanceCursor moves a fixed-point position through the tile map of the shared world in small
 * steps, so slope and wall tiles can stop or lift it, and writes the result into state. renderText
 * renders strings from a packed font image described by slots[0], measuring first when it has to
 * centre or right-align. loadStrings reads one block of UTF lines from a string file into glyphs,
 * indexed by fontId.
 */
package unnamed;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

public class Actor {

	public static final short[] shortTable;
	/**
	 * Cumulative line index per block, rebuilt by every loadStrings call: blockBase[0] is 0 and
	 * blockBase[i + 1] is the first line after block i.
	 */
	private static int[] blockBase;
	private static Vector sharedList;
	/**
	 * Sprite parts keyed by part name, so loadLayout reads and builds each part only once across
	 * all layouts.
	 */
	private static Hashtable archiveCache;
	/**
	 * Used by loadStrings as the index passed to getCharPair; -1 selects index 0.
	 */
	private static int frameCount;
	private static char[][] charRows;
	/**
	 * When non-null, loadStrings inserts the getCharPair text into the file name.
	 */
	private static char[] charBuffer;
	/**
	 * One array of lines per fontId, filled by loadStrings.
	 */
	private static char[][][] glyphs;
	public static short[] shortData;
	/**
	 * Tile map queried by advanceCursor through tileAt and heightUnits.
	 */
	public static GameCanvas world;
	public int[] state;
	public Object slots[];


	/**
	 * When Dz is 255, state[7] becomes 1275 and state[8] half of it (637 by integer division); any
	 * other Dz goes unchanged into both slots.
	 */
	public void initState(int ww, int sw, int ss, int ph, int Aq, int ft, int Dz, int Ql, int Vh) {
		int Ne = Dz == 255 ? 1 : 0;
		state[0] = 0;
		state[1] = ww;
		state[2] = sw;
		state[3] = ss;
		state[4] = ph;
		// Derived from the value just stored in state[2], so state[2] must be set first.
		state[5] = state[2] + GameCanvas.intToFixed(Aq * 4);
		state[6] = ft;
		state[7] = (int) (Ne != 0 ? (Dz = 1275) : Dz);
		state[8] = (int) (Ne != 0 ? state[7] / 2 : state[7]);
		state[9] = Ql;
		state[10] = 1;
		state[11] = Vh;
	}
	
	/**
	 * Returns -1 when the landing check never ran, 0 when it ran without a landing, and 1 when the
	 * position was snapped onto a tile below; hn and ss end up in state[14] and state[15].
	 */
	public int advanceCursor(boolean air, int hn, int ss, int arg5, int ww, int sw, int ph) {
		int ab;
		int Cg;
		int Q = -1;

		// A zero vertical step clears state[16] and state[17] before anything else runs.
		if (sw == 0) {
			state[16] = 0;
			state[17] = 0;
		}

		if (state[19] == 1) {
			boolean ee = false;

			// The move is split into a equal steps so that each step can be checked against the
			// tiles; the integer division drops any remainder of ww and sw.
			int a = GameCanvas.tileSpan(ww, sw);
			ww = ww / a;
			int dz = GameCanvas.fromFixedUnits(hn);
			int row = GameCanvas.fromFixedSpan(ss);
			sw = sw / a;

			for (int i = 0; i < a; i++) {
				// move the position one step at a time
				if (!ee) {
					hn += ww;
					if (hn < 0) {
						hn = 0;
					}
					ab = GameCanvas.fromFixedUnits(hn);
				} else {
					ab = dz;
				}
				ss += sw;
				Cg = GameCanvas.fromFixedSpan(ss);
				// entering a new row while arg5 is -1: stop on slope tiles
				if (arg5 == -1 && Cg - row > 0) {
					int h = Actor.world.tileAt(ab, Cg);

					if (h >= 20 && (h < 40 || Actor.world.heightUnits >= 0)) {
						ss = GameCanvas.toFixedUnits(Cg) - 1;
						Cg--;
					}
				}

				if (dz != ab) {
					int cp = Actor.world.tileAt(ab, Cg);

					// slope tiles to the right
					if (ab - dz > 0) {
						// Blocking to the right pins hn to one unit before the next column starts,
						// and in air marks state[43] with 1; a run of 15 or more non-zero tiles
						// above in the blocked column turns that into 3 and sets state[44].
						if (cp == 20 || cp == 26 || (Actor.world.heightUnits >= 0 && cp == 40)) {
							hn = GameCanvas.toFixedSpan(dz + 1) - 1;
							ee = true;

							if (air) {
								state[43] = 1;
								int length = 1;

								// scan up
								for (int hg = Cg - 1; hg >= 0 && Actor.world.tileAt(dz + 1, hg) != 0; hg--, length++) {
								}

								if (length >= 15) {
									state[43] = 3;
									state[44] = 1;
								}
							}

						} else {
							dz = ab;
						}
					} else {
						// slope tiles to the left
						if (cp == 20 || cp == 26 || (Actor.world.heightUnits >= 0 && cp == 40)) {
							// The left-hand version pins hn one unit past the start of the current
							// column and uses 0 and 2 in state[43].
							hn = GameCanvas.toFixedSpan(dz) + 1;
							ee = true;
							if (air) {
								state[43] = 0;
								int length = 1;

								// scan up
								for (int hg = Cg - 1; hg >= 0 && Actor.world.tileAt(dz - 1, hg) != 0; hg--, length++) {
								}

								if (length >= 15) {
									state[43] = 2;
									state[44] = 1;
								}
							}

						} else {
							dz = ab;
						}
					}

					ab = dz;

					int F;
					// Tiles 21, 27, or 41 while heightUnits is at least 0, lift the position: it
					// climbs to the nearest open tile above, which on the ground with negative
					// heightUnits may also be tile 40 or 27, with ss set to the last value of the
					// row below it.
					if (cp==21 || cp==27 || (Actor.world.heightUnits>=0 && cp==41  ) )   
					{
						if (air == false && (Actor.world.heightUnits < 0)) {
							for (int w = Cg - 1; w >= 0; w--) {
								F = Actor.world.tileAt(ab, w);
								if (F == 0 || F == 40 || F == 27) {
									ss = GameCanvas.toFixedUnits(w + 1) - 1;
									Cg = w;
									break;
								}
							}
						} else {
							for (int w = Cg - 1; w >= 0; w--) {
								if (Actor.world.tileAt(ab, w) == 0) {
									ss = GameCanvas.toFixedUnits(w + 1) - 1;
									Cg = w;
									break;
								}
							}
						}
					}

				}

				row = Cg;
				dz = ab;
			}
			// A landing check runs only when state[16] is positive: a solid tile one or two rows
			// below the final cell clears state[16] and state[17] and snaps ss to the bottom of
			// the current row.
			if (state[16] > 0 && arg5 == -1) {
				Q = 0;
				for (int i = 1; i <= 2; i++) {
					// check the next two rows
					int n = Actor.world.tileAt(dz, row + i);
					if (n >= 20) {
						if (n < 40) {
							state[17] = 0;
							state[16] = 0;
							ss = GameCanvas.toFixedUnits(row + 1) - 1;
							Q = 1;
							break;
						} else {
							if (Actor.world.heightUnits >= 0) {
								state[17] = 0;
								state[16] = 0;
								ss = GameCanvas.toFixedUnits(row + 1) - 1;
								Q = 1;
								break;
							}
						}
					}
				}
			}

			// state[16] grows by this amount on every collision-checked call and is capped at
			// getDefenseValue(73728).
			int ac = Actor.world.getAttackValue(12288);
			int g = GameCanvas.identityLeft((ac));
			state[16] += g;

			if (state[16] > (Actor.world.getDefenseValue(73728))) {
				state[16] = Actor.world.getDefenseValue(73728);
			}
		} else { // ignore collisions
			ss += sw;
			hn += ww;
		}

		state[14] = hn;
		state[15] = ss;
		return Q;
	}

	/**
	 * Called with a null g it only measures and returns the pixel width; bits 0x80, 0x100 and
	 * 0x200 of anchor pick extra lines, and the remaining bits pick the alignment.
	 */
	private int renderText (ScaledGraphics g, char[] str, int offset, int length, int x, int y, int anchor) {
		boolean shadowed = (anchor & 0x80) != 0;
		boolean lined = (anchor & 0x100) != 0;
		boolean dblHei = (anchor & 0x200) != 0;
		int cx, cy, cwidth, cheight;
		
		// slots[0] holds the font: data[0] the metrics (line height, baseline, spacing,
		// unknown-glyph width), data[1] the characters in order, data[2] their start and end
		// positions in the image, data[4] the image, data[5] a correction table.
		Object[] data = (Object[]) slots[0];
		int[] fonts = (int[]) data[0];

		int lhei = fonts[0];
		int cwid = fonts[2];
		int csiz = fonts[3];

		String idx = (String) data[1];
		short[] chars = (short[]) data[2];

		CachedImage font = (CachedImage) (data[4]);

		int totalWidth = 0;
		int fontWid = font.width;
		cx = cy = cwidth = cheight = 0;

		anchor &= ~0x380;
		if (g != null) {  // draw to graphics object
			
			// Save old clip
			cx = g.getClipX();
			cy = g.getClipY();
			cwidth = g.getClipWidth();
			cheight = g.getClipHeight();

			// 2 centres the line vertically, 32 aligns its bottom and 64 lifts it by fonts[1].
			switch (anchor & 0x72) {
				
				case 2 :
					y -= lhei / 2;
					break;
				case 32 :
					y -= lhei;
					break;
				case 64 :
					y -= ((int[]) (((Object[]) slots[0])[0]))[1];
					break;
			}
			
			switch (anchor & 0xd) {
				
				// Centring and right alignment measure the same string first with a null target;
				// case 8 moves x left by the full width, since 2 * w / 2 is w.
				case 1 :
					x -= renderText(null, str, offset, length, x, y, anchor) / 2;
					break;
				case 8 :
					x -= 2 * renderText(null, str, offset, length, x, y, anchor) / 2;
					break;
			}
		}
		
		for (int endOffset = offset + length; offset < endOffset; ++offset) {
			
			// A '~' consumes itself and the following character, adds no width, and reloads the
			// font data from slots[0]; a trailing '~' is skipped.
			if (str[offset] == '~') {
				
				if (offset + 1 < endOffset) {
					if (str[offset + 1] - '1' >= 0) {
						Actor[] spr = (Actor[]) ((Object[]) slots[0])[6];
					}
					++offset;
					
					data = (Object[]) slots[0];
					fonts = (int[]) data[0];

					cwid = fonts[2];
					csiz = fonts[3];

					idx = (String) data[1];
					chars = (short[]) data[2];

					font = (CachedImage) (data[4]);

					fontWid = font.width;
				}
				
			} else {
				
				// Positions are linear pixel indexes into the font image. With fontWid 100 and
				// chars[pos], chars[pos + 1] equal to 30 and 42, the glyph is 12 wide and is taken
				// from x 30 of the first line.
				int pos = idx.indexOf(str[offset], 0);
				int sx;
				
				if (pos >= 0) {
					int nx = chars[pos + 1];
					
					// A glyph ending exactly at an image row boundary has its end corrected from
					// data[5], indexed by that row.
					if ((nx % fontWid) == 0) {
						nx -= ((short[]) data[5])[(nx - 1) / fontWid];
					}

					sx = (nx - chars[pos]) & 0xffff;
					if (g != null) {
						// Set the clipping region
						g.setClip(cx, cy, cwidth, cheight);
						g.clipRect(x + totalWidth, y, sx, lhei);
						g.drawImage(font, (x + totalWidth) - (chars[pos] % fontWid), y - (chars[pos] / fontWid) * lhei,
								20);
					}
				} else {
					// Characters missing from the font still advance by the fixed width in
					// fonts[3].
					sx = csiz;
				}
				
				totalWidth += sx + cwid;
			}
		}

		if (length > 0) {
			// Spacing is added after every glyph, so the trailing spacing is removed once.
			totalWidth -= cwid;
		}
		
		if (g != null) {
			// Restore old clip
			g.setClip(cx, cy, cwidth, cheight);

			// Bit 0x80 draws a line under the text, and 0x100 adds one in the inverted colour one
			// pixel lower and to the right; 0x200 draws a line through the middle, two pixels
			// wider on each side.
			if (shadowed) {
				int c = g.getColor();
				
				if (lined) {
					
					g.setColor(c ^ 0xffffff);
					g.fillRect(x + 1, y + lhei + 1, totalWidth, 1);
					g.setColor(c);
				}
				
				g.fillRect(x, y + lhei, totalWidth, 1);
			}

			if (dblHei) {
				g.fillRect(x - 2, y + lhei / 2, totalWidth + 4, 1);
			}
		}
		
		return totalWidth;
	}

	// Table layout: 3 header shorts, then 7 shorts per pose, 2 per frame group,
	// 5 per model, then 4 per pose entry and 3 per frame entry.
	public int findEntry(int[] outFrame, int poseId, int slotId, int beginEntry) {
		// With outFrame set, it returns the index of the first entry from beginEntry whose model
		// id equals slotId, filling outFrame with the entry's two offsets and fields 3 and 4 of
		// that model, or -1; without outFrame it counts matches from beginEntry.
		short[] table = getAngleTable();
		int cnt = 0;

		int poseEnt = 3 + poseId * 7;
		int slotEnt = table[poseEnt + 5];
		int slotCnt = table[poseEnt + 6];

		for (int idx = beginEntry; idx < slotCnt; idx += 1) {
			int modelEnt = slotEnt + idx * 4;
			short foundIndex = table[modelEnt + 0];

			// if we have found the desired part
			if (foundIndex == slotId) {

				// if we're querying the frame data
				if (outFrame != null) {
					outFrame[0] = table[modelEnt + 1];
					outFrame[1] = table[modelEnt + 2];
					
					int foundPart =  getTableEnd(table) + foundIndex * 5;
					outFrame[2] = table[foundPart + 3];
					outFrame[3] = table[foundPart + 4];
					
					return idx;
				}

				// inc result counter
				cnt += 1;
			}
		}

		return (outFrame != null) ? -1 : cnt;
	}
	/**
	 * Returns bit 1 when a sprite was drawn and bit 2 when a part was missing; a negative poseId
	 * alone yields 2.
	 */
	public int drawSprites(ScaledGraphics g, int poseId, int flags, int x, int y, int opacity) {
		if (poseId < 0) {
			return 2;
		}

		int render = 0;
		short[] table = getAngleTable();

		if (flags == -1) {
			flags = poseId;
		}

		// An opacity of 4 uses the next pose record, and the same opacity passes to the linked
		// pose, which is shifted in the same way.
		if (opacity == 4) {
			poseId += 1;
		}

		int poseEnt = 3 + poseId * 7;
		
		// The linked pose id in field 4 is drawn before this pose's entries, so it lies underneath
		// them; -1 ends the chain.
		short nextEntry =  table[poseEnt + 4];
		if (nextEntry != -1) {
			render |= drawSprites(g, nextEntry, flags, x, y, opacity);
		}

		int slotEnt = table[poseEnt + 5];
		int slotCnt = table[poseEnt + 6];

		Sprite[] sprites = (Sprite[]) getSlot(2);
		
		int modelOff = getTableEnd(table);
		for (int idx = 0; idx < slotCnt; idx += 1) {
			
			int moded = slotEnt + idx * 4;
			int spriten = modelOff + table[moded + 0] * 5;
			short u1 = table[spriten + 1];
			short v1 = table[spriten + 2];
			short u2 = table[spriten + 3];
			short v2 = table[spriten + 4];
			short spidx = table[spriten + 0];
			int ox = table[moded + 1] + x;
			int oy = table[moded + 2] + y;
			
			if (spidx < 240) {
				// A sprite id past the loaded parts ends the loop, so later entries of this pose
				// are not drawn.
				if (spidx >= sprites.length) {
					break;
				}
				Sprite spr = sprites[spidx];
				
				// A null part means its file failed to load in loadLayout.
				if (spr == null) {
					render |= 2;
				} else {
					render |= 1;

					// Actual sprite frame to draw
					spr.drawClipped(g, u1, v1, u2, v2, ox, oy);
				}
				
			} else {
				
				// 0xfe outlines and 0xfd fills a rectangle in the colour u1 | v1 << 16
				switch (spidx) {
					
					case 0xfe :
						g.setColor((u1 & 0xffff) | (v1 << 16));
						g.drawFrame(ox, oy, u2, v2);
						break;

					case 0xfd :
						g.setColor((u1 & 0xffff) | (v1 << 16));
						g.fillRect(ox, oy, u2, v2);
						break;
				}
			}
		}

		return render;
	}

	/**
	 * For example, with poids {5}, entry ids 5, 7, 9 and delta 1, id 5 is skipped, 7 is match 0
	 * and 9 is chosen as manip; running out of entries leaves manip at -1.
	 */
	public int findNextMatch(short[] poids, int poseId, int slotId, int[] frameData, int frameIndex, int delta) {
		int cnt = 0;
		short[] table = getAngleTable();

		int poseEnt = 3 + poseId * 7;
		int slotEnt = table[poseEnt + 5];
		int slotCnt = table[poseEnt + 6];

		// find the delta-th entry whose id is not listed in poids
		short manip;
		int idx = 0;
		while (true) {
			if (idx >= slotCnt) {
				manip = -1;
				break;
			}
			int modelEnt = slotEnt + idx * 4;
			
			manip = table[modelEnt + 0];
			boolean found = false;
			for (int i = 0; i < poids.length; i += 1) {
				if (manip == poids[i]) {
					found = true;
					break;
				}
			}

			if (!found) {
				if (delta == cnt) {
					break;
				}
				cnt += 1;
			}

			idx += 1;
		}

		// Frame group slotId gives the first frame offset and the frame count; each frame is 3
		// shorts and its first one is tested.
		int frameEnt = getTableOffset(table) + slotId * 2;

		int frameCnt = table[frameEnt + 1];
		int firstFrame = table[frameEnt + 0];

		for (int idx2 = 0; idx2 < frameCnt; idx2 += 1) {
			if (validateArray(frameData, table[firstFrame + idx2 * 3 + 0], manip) != null) {
				// The first accepted frame's index is shifted by frameIndex and wrapped, so with 4
				// frames, a hit at 3 and frameIndex 2 give 1.
				return (idx2 + frameIndex) % frameCnt;
			}
		}

		return -1;
	}
	
public static Actor loadLayout(String strPath, String strActorParts) 
{
	byte tablebody[][] = null;
	
	// split the comma separated list of part names
	int cc=0;
	// Counts commas so that "a,b" gives 2 parts; an empty string gives none and leaves the part
	// array null.
	if(strActorParts.length()!=0){	// a non-empty string has at least one part
		cc=1;
		for(int i=-1;-1!=(i = strActorParts.indexOf(',', i+1));cc++){}
	}
	
	int start=0,end=0;
	String[] tstrActorPartsvec=new String[cc];
	for(int i=0;i<cc;i++){
		end = strActorParts.indexOf(',',start);
		if(end==-1){ end=strActorParts.length(); }
		tstrActorPartsvec[i]=strActorParts.substring(start,end);
		start=end+1;
	}
	
	// load each part once and keep it in the cache
	Sprite[] tactorVec = (tstrActorPartsvec.length != 0 ? new Sprite[tstrActorPartsvec.length] : null);
	for(int I=0; I<tstrActorPartsvec.length; I++){
		try {
			String name = tstrActorPartsvec[I];
			// A part whose load throws stays null and is not cached, so it is tried again on the
			// next call.
			tactorVec[I] = (Sprite) archiveCache.get(name);
			if (tactorVec[I] == null) {
				int resIndex = findResource(name);
				byte[] bytes;
				if (resIndex == -1) {
					bytes = DataUtils.readResource(name);
				} else {
					bytes = readResource(resIndex);
				}
				tactorVec[I] = new Sprite(bytes);
				archiveCache.put(name, tactorVec[I]);
			}
		} catch (Exception e) {
		}
	}
	
	Actor actor = null;
	try {
		DataInputStream src = openResource(strPath);
		try {
			int[] spriteFlags = null;
			// Three header shorts plus the length read from the file; a layout larger than this
			// overflows the array, and any such failure makes the method return null.
			short[] table = new short[3 + readPacked(src, 1)];
			if (tactorVec != null) {
				spriteFlags = tactorVec.length != 0 ? new int[tactorVec.length] : null;
			}
			
			// the header holds the byte widths of the fields, two bits each
			int header = readPacked(src, 1);
			// Header bits 0-1 give the model id width, 2-3 the rect width, 4-5 the offset width,
			// 6-7 the pose id width, and the upper pairs the remaining pose fields.
			int modelIdSize = header >>> 0 & 3;
			int modelCount = readPacked(src, modelIdSize);
			table[0] = (short) modelCount;
			int poseIdSize = header >>> 6 & 3;
			int poseCount = readPacked(src, poseIdSize);
			table[1] = (short) poseCount;
			int groupCount = readPacked(src, 1);
			// Model records start after all pose and group records, so poses fill from index 3
			// while models and entry lists are written further on.
			int modelBase = 3 + 7 * poseCount + 2 * groupCount;
			table[2] = (short) groupCount;
			int pos = modelBase;
			int offsetSize = header >>> 4 & 3;
			int rectSize = header >>> 2 & 3;
			
			// models
			for (int m = 0; m < modelCount; m++) {
				int id = readPacked(src, 0);
				table[pos] = (short) id;
				// Ids below 240 name a sprite with two rect values; higher ids carry a 32-bit
				// colour split into low and high halves, as drawSprites expects.
				if (id < 240) {
					table[pos + 1] = (short) readPacked(src, rectSize);
					table[pos + 2] = (short) readPacked(src, rectSize);
				} else {
					int color = readPacked(src, 4);
					table[pos + 1] = (short) (color & 0xffff);
					table[pos + 2] = (short) (color >> 16);
				}
				table[pos + 3] = (short) readPacked(src, offsetSize);
				table[pos + 4] = (short) readPacked(src, offsetSize);
				pos += 5;
			}
			
			// poses and their entries
			int firstPairSize = header >>> 8 & 3;
			int poseEnt = 3;
			int listOffsetSize = header >>> 14 & 3;
			int countSize = header >>> 12 & 3;
			int secondPairSize = header >>> 10 & 3;
			for (int p = 0; p < poseCount; p++) {
				// The entry count comes first in the stream but is stored last, in field 6, next
				// to the entry list start in field 5.
				short cnt = (short) readPacked(src, countSize);
				table[poseEnt] = (short) readPacked(src, firstPairSize);
				table[poseEnt + 1] = (short) readPacked(src, firstPairSize);
				table[poseEnt + 2] = (short) readPacked(src, secondPairSize);
				table[poseEnt + 3] = (short) readPacked(src, secondPairSize);
				table[poseEnt + 4] = (short) readPacked(src, poseIdSize);
				table[poseEnt + 5] = (short) pos;
				table[poseEnt + 6] = cnt;
				poseEnt += 7;
				for (short k = 0; k < cnt; k++) {
					// Entries look up the sprite id in the model records, so models must be read
					// before poses.
					int model = modelBase + (table[pos] = (short) readPacked(src, modelIdSize)) * 5;
					table[pos + 1] = (short) readPacked(src, listOffsetSize);
					table[pos + 2] = (short) readPacked(src, listOffsetSize);
					short flags = (short) readPacked(src, 0);
					short spriteId = table[model];
					if (spriteFlags != null && spriteId < spriteFlags.length) {
						spriteFlags[spriteId] |= flags;
					}
					table[pos + 3] = (short) convertFlags(flags);
					pos += 4;
				}
			}
			
			// frame groups
			for (int f = 0; f < groupCount; f++) {
				short cnt = (short) readPacked(src, 1);
				// Group records follow the pose records, reusing poseEnt where the pose loop left
				// it.
				table[poseEnt] = (short) pos;
				table[poseEnt + 1] = cnt;
				poseEnt += 2;
				for (short k = 0; k < cnt; k++) {
					table[pos] = (short) readPacked(src, poseIdSize);
					table[pos + 1] = (short) readPacked(src, 1);
					table[pos + 2] = (short) convertFlags(readPacked(src, 0));
					pos += 3;
				}
			}
			actor = new Actor(table, null, tactorVec);
		} finally {
			src.close();
		}
	} catch (Exception e) {
	}
	return actor;
}




public static void loadStrings(int fontId, String f) {
	char sz[][] = null;
	
	// insert the suffix before the file extension
	if (charBuffer != null) {
		// The getCharPair text for this index goes in right before the last '.', so the extension
		// stays at the end.
		int lang = frameCount != -1 ? frameCount : 0;
		StringBuffer cstr = new StringBuffer(f);
		cstr.insert(f.lastIndexOf('.'), Actor.getCharPair(lang));
		f = cstr.toString();
	}

	try {
		
		DataInputStream src = Actor.openResource2(f);
		try {
			// ...calculate table
			int tableLen = 0;

			tableLen = src.readUnsignedByte();

			blockBase = new int[tableLen + 1]; // + padding

			int total = 0;
			for (int idx = 0; idx < tableLen; idx++) {
				int step = src.readShort();

				Actor.blockBase[idx + 1] = total = (total + step);
			}

			// Extract region
			int base = 0;

			base = Actor.blockBase[fontId];
			int size = Actor.blockBase[fontId + 1];

			String line;
			sz = new char[size - base][];
			
			// Find slot
			for (int idx = 0, bidx = 0; (idx < size) && ((line = src.readUTF()) != null); idx++) {
				if (idx >= base) {
					
					sz[bidx++] = line.toCharArray();
				}
			}
		} finally {
			src.close();
		}
	} catch (Exception exception) {
		if (sz == null) {
			return;
		}
	}

	// ...set slot
	if (Actor.glyphs == null) {
		int length = 0;
		if (Actor.blockBase != null) {
			length = (int) Actor.blockBase.length - 1;
		}

		Actor.glyphs = new char[length][][];
	}
	
	Actor.glyphs[fontId] = sz;
}

}
