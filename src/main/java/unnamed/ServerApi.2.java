/*
 * Wraps a binary request protocol over HTTP POST, keeps per-object animation state in a shared int
 * array, cuts rectangles out of indexed PNGs whose image data is stored uncompressed, and wraps
 * and fills in text. Every server call goes through openRequest, which writes the common header
 * from application properties. The caller then appends a command name and arguments and reads an
 * int status, plus optional fields, from the response. The static registeredMidlet and label must
 * be set before any request. Instances keep state2 and slots: init allocates them, playSequence,
 * advanceAnimation and jump step frames through getChild()'s sequences, and load reuses state2 as
 * one of four parallel item arrays.
 */
package unnamed;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class ServerApi implements TaskListener {

	public static final short[] spriteTable;
	public static byte[][] dataBlocks;
	public static GameScreen gameScreen;
	public static MIDlet registeredMidlet;
	public static String label;
	public int count;
	public String[] labels;
	public int[] offsets;
	public String[] names;
	public int status;
	/**
	 * Index meanings depend on use: for animation, entry 4 holds the sequence, 6 the frame, 8 the
	 * frame start time, 9 the step, 2 the play mode, 5, 3 and 7 a queued sequence, and 10 the
	 * animated switch; configure and load write other layouts into it.
	 */
	public int[] state2;
	public Object[] slots;
	/**
	 * Number of valid entries in the item arrays after load; the next announced count is compared
	 * with it to decide whether the arrays grow.
	 */
	public int mode;
	public int level;

	/**
	 * Turns the given connection into a POST request and writes the
	 * standard header fields the server expects. The request body is
	 * written to the returned stream afterwards.
	 */
	public static DataOutputStream openRequest(HttpConnection connection, int version) {
		try {
			connection.setRequestMethod(HttpConnection.POST);
			// The content type comes from the application properties; "NONE" sends no content type
			String contentType = registeredMidlet.getAppProperty("UNITYCONTENTTYPE");
			if (null != contentType) {
				contentType = contentType.trim();
				if ("NONE".equals(contentType)) {
					contentType = null;
				}
			} else {
				contentType = "*/*";
			}
			if (contentType != null) {
				connection.setRequestProperty("content-type", contentType);
			}
			connection.setRequestProperty("accept", "*/*");
			DataOutputStream out = new DataOutputStream(connection.openOutputStream());

			String userTag;
			// UNITYUSERTAG names the property that holds the user id, and UNITYUSERID is used when
			// it is absent.
			if (null != registeredMidlet.getAppProperty("UNITYUSERTAG")) {
				userTag = registeredMidlet.getAppProperty("UNITYUSERTAG").trim();
			} else {
				userTag = "UNITYUSERID";
			}
			// Header order is fixed: marker int, user id, device id, game id, label, a zero int,
			// then version; the caller writes the command name right after.
			out.writeInt(90001);
			out.writeUTF(registeredMidlet.getAppProperty(userTag).trim());
			// A missing or non-numeric device id throws and fails the whole request, unlike the
			// game id below, which falls back to -1.
			out.writeInt(Integer.parseInt(registeredMidlet.getAppProperty("UNITYDEVICEID").trim()));
			int gameId = -1;
			try {
				String appGameId = registeredMidlet.getAppProperty("UNITYGAMEID");
				if (appGameId != null) {
					gameId = Integer.parseInt(appGameId.trim());
				}
			} catch (Exception ex) {
				gameId = -1;
			}
			out.writeInt(gameId);
			out.writeUTF(label);
			out.writeInt(0);
			out.writeInt(version);
			return out;
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	/**
	 * Sends the rating and, when non-null, the review text, and returns the int the server
	 * answers; any exception, including one from openRequest, gives 0.
	 */
	public static int rateGame(int rating, String writeReview) {
		HttpConnection connection = null;
		DataOutputStream out = null;
		DataInputStream in = null;

		try {
			connection = openConnection();
			out = ServerApi.openRequest(connection, 1);
			out.writeUTF("RATEGAME");
			out.writeInt(rating);
			// A null review is left out of the body rather than sent as an empty string.
			if (writeReview != null) {
				out.writeUTF(writeReview);
			}
			in = openHttpStream(connection);
			return in.readInt();
		} catch (Exception ex) {
			return 0;
		} finally {
			closeQuietly(in, out, connection);
		}
	}

	/**
	 * Returns the server's status for the named property and appends its value to propValue, which
	 * is never cleared and stays untouched if the call fails before the value is read; a failure
	 * before the status leaves 0.
	 */
	public static int lookupUserProp(String propName, StringBuffer propValue) {
		int retVal = 0;
		HttpConnection connection = null;
		DataInputStream in = null;
		DataOutputStream out = null;

		try {
			connection = openConnection();
			out = ServerApi.openRequest(connection, 1);
			out.writeUTF("LookupUserProp");
			out.writeUTF(propName);
			in = openHttpStream(connection);
			retVal = in.readInt();
			propValue.append(in.readUTF());
		} catch (Exception ex) {
			// retVal keeps whatever status was read
		} finally {
			closeQuietly(in, out, connection);
		}
		return retVal;
	}

	/**
	 * The returned status and the string appended to passHash are read from the response in that
	 * order; a null password is left out of the body.
	 */
	public static int registerUser(String userId, String pass, StringBuffer passHash) {
		int retVal = 0;
		HttpConnection connection = null;
		DataInputStream in = null;
		DataOutputStream out = null;

		try {
			connection = openConnection();
			out = ServerApi.openRequest(connection, 1);
			out.writeUTF("REGISTERUSER");
			out.writeUTF(userId);
			if (pass != null) {
				out.writeUTF(pass);
			}
			in = openHttpStream(connection);
			retVal = in.readInt();
			passHash.append(in.readUTF());
		} catch (Exception ex) {
			// retVal keeps whatever status was read
		} finally {
			closeQuietly(in, out, connection);
		}
		return retVal;
	}

	/**
	 * -1 rather than 0 marks a call that failed before the status arrived; null names go out as
	 * empty strings so the body always carries both fields.
	 */
	public static int addHighScore(int score, String lbName, String userName, StringBuffer messageReply) {
		int retVal = -1;
		DataOutputStream out = null;
		HttpConnection connection = null;
		DataInputStream in = null;

		try {
			connection = openConnection();
			out = ServerApi.openRequest(connection, 1);
			out.writeUTF("addHighScore");
			out.writeInt(score);
			if (lbName == null) {
				lbName = "";
			}
			out.writeUTF(lbName);
			if (userName == null) {
				userName = "";
			}
			out.writeUTF(userName);

			in = openHttpStream(connection);
			retVal = in.readInt();
			messageReply.append(in.readUTF());
		} catch (Exception ex) {
			// retVal keeps whatever status was read
		} finally {
			closeQuietly(in, out, connection);
		}
		return retVal;
	}

	/**
	 * Returns the response stream positioned just after the leading count, so the caller reads the
	 * rows and must close it; a negative count or any exception yields null.
	 */
	public static DataInputStream getHighScore(int rating, int totalRatings, String lbName) {
		DataInputStream retVal = null;
		DataOutputStream out = null;
		HttpConnection connection = null;
		DataInputStream in = null;

		try {
			connection = openConnection();
			out = ServerApi.openRequest(connection, 1);
			out.writeUTF("getHighScore");
			out.writeInt(rating);
			out.writeInt(totalRatings);
			if (lbName == null) {
				lbName = "";
			}
			out.writeUTF(lbName);

			in = openHttpStream(connection);
			retVal = in;

			int count = in.readInt();
			if (count < 0) {
				// The stream is closed here because null is returned and no caller could close it.
				in.close();
				retVal = null;
			}
		} catch (Exception ex) {
			closeQuietly(in, out, connection);
			return null;
		} catch (Throwable ex) {
			closeQuietly(null, out, connection);
			throw ex;
		}

		// the input stream stays open for the caller
		closeQuietly(null, out, connection);
		return retVal;
	}

	/**
	 * Reads an item list into the four parallel arrays and returns the announced item count, or -1
	 * on a read error; the stream is closed in every case.
	 */
	public int load(DataInputStream in) {
		int ret_val;
		try {
			// header fields that are not used
			in.readUTF();
			in.readInt();
			this.count = in.readInt();
			in.readInt();
			// number of items
			ret_val = in.readInt();

			// the item arrays grow with the items actually read, up to the announced count
			boolean grow = ret_val > this.level;
			int capacity = 0;

			level = ret_val;
			// read items
			for (int i = 0; i < level; i++) {
				// Growth happens only when more items are announced than last time; otherwise the
				// existing arrays are reused as they are.
				if (grow && i == capacity) {
					// Capacity doubles from 16 and jumps to level once it is past half of it: for
					// level 40 it goes 16, then 32 at i 16, then 40 at i 32.
					capacity = capacity > level / 2 ? level : Math.min(level, Math.max(16, capacity * 2));
					resizeItems(i, capacity);
				}
				state2[i] = in.readInt();
				labels[i] = in.readUTF();
				offsets[i] = in.readInt();
				names[i] = null;
				names[i] = in.readUTF();
			}

		} catch (IOException ioe) {
			ret_val = -1;
			// On a short read level is cut to the array length, so later loops over level stay in
			// bounds.
			if (state2 != null && level > state2.length) {
				level = state2.length;
			}
		} finally {
			try {
				in.close();
			} catch (IOException ex) {
			}
		}
		return ret_val;
	}

	/**
	 * The four arrays are replaced together and must keep the same length; only the first used
	 * entries are carried over.
	 */
	private void resizeItems(int used, int size) {
		int[] newState = new int[size];
		String[] newLabels = new String[size];
		int[] newOffsets = new int[size];
		String[] newNames = new String[size];
		if (used > 0) {
			System.arraycopy(state2, 0, newState, 0, used);
			System.arraycopy(labels, 0, newLabels, 0, used);
			System.arraycopy(offsets, 0, newOffsets, 0, used);
			System.arraycopy(names, 0, newNames, 0, used);
		}
		state2 = newState;
		labels = newLabels;
		offsets = newOffsets;
		names = newNames;
	}

	/**
	 * Plays sequence frame, looping when move is nonzero and once otherwise. Nothing happens when
	 * state2[55] is 1, or when frame equals getExtent() and wobble is 0; state2[67] records the
	 * requested sequence.
	 */
	public void jump(int frame, int move, int wobble) {
		if (frame >= 0) {
			if (this.state2[55] != 1) {
				if (frame != this.getExtent() || wobble != 0) {
					this.state2[67] = frame;
					playSequence(frame, move != 0 ? 1 : 0, 0, true);
				}
			}
		}
	}

	/**
	 * Steps the running sequence forward by the frames whose time has passed.
	 * Returns true when the sequence reached its end in the last step.
	 */
	public boolean advanceAnimation() {
		boolean looped = false;
		if (this.state2[10] != 0) {
			int now = ((GameScreen) BaseMidlet.getScreen()).frameTime;
			int frameCount = getChild().getCount(this.state2[4]);
			int frame = this.state2[6];
			// The loop catches up on every frame whose end has passed: with a stored duration of
			// 100 (80 after scaling), start 1000 and now 1170, it steps twice and leaves the start
			// at 1160.
			while (true) {
				// frames play at 80% of their stored duration
				int duration = getChild().getFrameDuration(this.state2[4], frame, 1) * 80 / 100;
				// A zero duration stops stepping, so a zero-length frame cannot spin this loop
				// forever.
				if (duration == 0) {
					break;
				}
				int nextStart = this.state2[8] + duration;
				// Testing the difference rather than comparing the two times keeps the check right
				// when frameTime wraps past the int range.
				if (nextStart - now > 0) {
					break;
				}
				// looped reports only the last step taken, so a wrap during an earlier catch-up
				// step is not returned.
				looped = false;
				frame += this.state2[9];
				// Modes: 0 plays forward once and holds the last frame, 1 loops forward, 2 bounces
				// between the ends by flipping the step, 3 plays backward once and holds frame 0,
				// 4 loops backward; only 0 and 3 set the flag at their end.
				switch (this.state2[2]) {
					case 0:
						if (frame >= frameCount) {
							looped = true;
							frame = frameCount - 1;
							this.setFlag(true);
						}
						break;
					case 1:
						if (frame >= frameCount) {
							frame = 0;
							looped = true;
						}
						break;
					case 2:
						if (frame > 0) {
							if (frame >= frameCount - 1) {
								this.state2[9] = -1;
								frame = frameCount - 1;
								looped = true;
							}
							break;
						}
						this.state2[9] = 1;
						frame = 0;
						looped = true;
						break;
					case 3:
						if (frame < 0) {
							looped = true;
							frame = 0;
							this.setFlag(true);
						}
						break;
					case 4:
						if (frame < 0) {
							frame = frameCount - 1;
							looped = true;
						}
						break;
					default:
						looped = true;
						break;
				}
				// a queued sequence takes over once the current one ends
				if (looped && this.state2[5] != -1) {
					// The queued sequence restarts timing from the current frameTime, so leftover
					// elapsed time is dropped.
					playSequence(this.state2[5], this.state2[3], this.state2[7], true);
					return looped;
				}
				this.state2[8] = nextStart;
			}
			this.state2[6] = frame;
			this.setMoveDirection(getChild().hitTest(this.state2[4], frame));
			return looped;
		}
		return false;
	}

	/**
	 * Starts sequence fromWhere now or, when immediately is false, queues it until the current one
	 * ends. wobble picks the start frame modulo the sequence length: 7 on a 5-frame sequence
	 * starts at frame 2. howLong is the play mode: 0 to 2 step forward, 3 and 4 backward, others
	 * stand still.
	 */
	public void playSequence(int fromWhere, int howLong, int wobble, boolean immediately) {
		if (fromWhere >= 0) {
			// The flag is cleared even when the sequence is only queued.
			this.setFlag(false);
			int seqStartFrame = wobble % getChild().getCount(fromWhere);
			if (!immediately) {
				// queued until the running sequence ends
				this.state2[5] = fromWhere;
				this.state2[3] = howLong;
				this.state2[7] = seqStartFrame;
				return;
			}

			// Clearing the queue keeps an earlier queued sequence from taking over from this one.
			this.state2[5] = -1;
			this.state2[4] = fromWhere;
			this.state2[6] = seqStartFrame;
			this.state2[8] = ((GameScreen) BaseMidlet.getScreen()).frameTime;
			this.state2[2] = howLong;
			switch (howLong) {
				case 0:
				case 1:
				case 2:
					this.state2[9] = 1;
					break;

				case 3:
				case 4:
					this.state2[9] = -1;
					break;
				default:
					this.state2[9] = 0;
					break;
			}

			this.setMoveDirection(getChild().hitTest(this.state2[4], seqStartFrame));
		}
	}

	/**
	 * Must run before anything reads state2: it allocates 13 fixed entries plus movement, and puts
	 * state2 in slot 0 and id in slot 1. With statsFlags, size is the starting sequence, played
	 * looping; otherwise state2[4] is -1 and size goes straight to setMoveDirection.
	 */
	public void initFrom(ServerApi id, int size, boolean statsFlags, int movement, int intelligence, Object[] subNodes) {
		this.slots = new Object[2 + intelligence];
		this.state2 = new int[13 + movement];
		this.setSlot(0, this.state2);

		if (id != null) {
			this.setSlot(1, id);
		}
		this.state2[10] = statsFlags ? 1 : 0;
		this.state2[11] = 1;
		if (!statsFlags) {
			this.state2[4] = -1;
			this.setMoveDirection(size);
		} else {
			this.playSequence(size, 1, 0, true);
		}
		this.state2[12] = 1;
	}

	/**
	 * Writes the first twelve state2 entries in another layout. An intensity of 255 is stored as
	 * 1275, with entry 8 at half of that, 637; any other intensity goes into both entries.
	 */
	public void configure(int kind, int x, int y, int dx, int angle, int dy, int intensity, int delay, int flags) {
		boolean full = intensity == 255;
		this.state2[0] = 0;
		this.state2[1] = kind;
		this.state2[2] = x;
		this.state2[3] = y;
		this.state2[4] = dx;
		this.state2[5] = this.state2[2] + GameScreen.offsetFor(angle * 4);
		this.state2[6] = dy;
		this.state2[7] = full ? 1275 : intensity;
		this.state2[8] = full ? this.state2[7] / 2 : this.state2[7];
		this.state2[9] = delay;
		this.state2[10] = 1;
		this.state2[11] = flags;
	}

	/**
	 * Builds a PNG that holds only the given rectangle of an indexed-color PNG
	 * whose image data is stored uncompressed, and uses it as this object's image.
	 * CRC and Adler-32 values that are 0 are calculated.
	 */
	public ServerApi(byte[] pngData, int srcX, int srcY, int width, int height, int headerCrc, int adler, int dataCrc) {
		this();

		// IHDR
		int chunk_mark = findChunk(pngData, 8, 0x49484452);
		// chunk_mark is the offset of the IHDR length field, so everything before it is the
		// signature, copied as it is.
		int chunk_len = readInt2(pngData, chunk_mark);
		int ihdrData = chunk_mark + 4 + 4;
		// Each source row is srcWidth + 1 bytes, a filter byte plus one byte per pixel, so the
		// source must use one byte per pixel.
		int srcWidth = readInt(pngData, ihdrData);

		// PLTE
		int pltePos = findChunk(pngData, 8, 0x504c5445);
		int ppos = readInt2(pngData, pltePos);

		// tRNS (optional)
		int trans = 0;
		int transPos = findChunk(pngData, 8, 0x74524e53);
		if (transPos >= 0) {
			trans = readInt2(pngData, transPos);
		}

		// IEND
		int iendPos = findChunk(pngData, 8, 0x49454e44);
		int iendLen = readInt2(pngData, iendPos);

		byte[] image;
		if (width > 0 && height > 0) {
			int rowLen = width + 1;
			// IDAT data is 2 zlib header bytes, a 5-byte stored block header, the rows and a
			// 4-byte Adler-32; for width 10 and height 4 that is 11 * 4 + 11 = 55.
			int idatLen = rowLen * height + 7 + 4;
			// Length up to the end of PLTE: signature, IHDR and PLTE, with each chunk adding 12
			// bytes of length, type and CRC to its data.
			int headLen = chunk_mark + 12 + chunk_len + 12 + ppos;
			int transLen = transPos >= 0 ? 12 + trans : 0;
			int iOut = chunk_mark;
			image = new byte[headLen + transLen + 12 + idatLen + 12 + iendLen];

			// Signature, IHDR, PLTE and tRNS are copied unchanged
			System.arraycopy(pngData, 0, image, 0, chunk_mark);
			System.arraycopy(pngData, chunk_mark, image, iOut, chunk_len + 12);
			iOut += chunk_len + 12;
			// idatPos is where the IDAT chunk starts; it moves past tRNS when one is copied.
			int idatPos = iOut + (ppos + 12);
			System.arraycopy(pngData, pltePos, image, iOut, ppos + 12);
			if (transPos >= 0) {
				System.arraycopy(pngData, transPos, image, idatPos, trans + 12);
				idatPos += trans + 12;
			}

			// IHDR: new width and height
			writeInt(width, image, ihdrData);
			writeInt(height, image, ihdrData + 4);
			if (headerCrc == 0) {
				// The CRC covers the chunk type and the patched data.
				headerCrc = crc32(image, chunk_mark + 4, ihdrData + chunk_len);
			}
			writeInt(headerCrc, image, ihdrData + chunk_len);

			// Source pixels start after the IDAT length and type, the zlib header and the stored block header
			int iIn = findChunk(pngData, 8, 0x49444154) + 4 + 4 + 7;
			writeInt(idatLen, image, idatPos);
			int bheader = rowLen * height;
			// The block length is followed by its one's complement; only the low 16 bits are
			// written, so rowLen * height must stay below 65536.
			int comp_block_len = ~bheader;
			iOut = idatPos + 4;
			writeInt(0x49444154, image, iOut);
			iOut += 4;

			// zlib header followed by a single final stored block
			image[iOut++] = 120;
			image[iOut++] = -38;
			image[iOut++] = 1;
			image[iOut++] = (byte) bheader;
			image[iOut++] = (byte) (bheader >> 8);
			image[iOut++] = (byte) comp_block_len;
			image[iOut++] = (byte) (comp_block_len >> 8);

			for (int dy = 0; dy < height; dy++) {
				// filter byte stays 0
				iOut++;
				int resume = iOut;
				try {
					// Offset of the row's first pixel in the uncompressed source stream, past its
					// filter byte: 304 for srcWidth 100 and row 3. Source filter bytes are
					// skipped, so the source rows must be unfiltered for the pixels to come out
					// right.
					int lineStart = (srcY + dy) * (srcWidth + 1) + 1;
					// the source data is split in stored blocks of 32768 bytes, each after a 5 byte header
					int block = lineStart / 32768;
					// A row crossing a block boundary is copied byte by byte, each byte shifted 5
					// further for every earlier block header, so source byte 40000, in block 1, is
					// read 5 bytes later. A row inside one block is copied in one go.
					if (block != (lineStart + srcWidth) / 32768) {
						for (int dx = 0; dx < width; dx++) {
							resume = iOut + 1;
							int src = (srcY + dy) * (srcWidth + 1) + (srcX + dx) + 1;
							image[iOut] = pngData[src + (src / 32768 * 5 + iIn)];
							iOut = resume;
						}
					} else {
						System.arraycopy(pngData, lineStart + srcX + block * 5 + iIn, image, iOut, width);
						iOut += width;
					}
				} catch (Exception e) {
					iOut = resume;
				}
			}

			// Adler-32 runs over the rows only, after the 7 header bytes: bytes 1 and 2 give A 4
			// and B 6, and so the value 6 * 65536 + 4.
			if (adler == 0) {
				int dB = 0;
				int dA = 1; // ADLER-32
				int dataStart = idatPos + 4 + 4;
				int dataEnd = dataStart + 7 + height * rowLen;
				for (int i = dataStart + 7; i < dataEnd; i++) {
					dA = (dA + (image[i] & 0xFF)) % 65521;
					dB = (dB + dA) % 65521;
				}
				adler = (dB << 16) + dA;
			}
			// IDAT Adler32 + CRC
			int crcPos = iOut + 4;
			writeInt(adler, image, iOut);
			if (dataCrc == 0) {
				dataCrc = crc32(image, idatPos + 4, crcPos);
			}
			writeInt(dataCrc, image, crcPos);

			// IEND is copied last, with its length, type and CRC.
			System.arraycopy(pngData, iendPos, image, crcPos + 4, iendLen + 12);
		} else {
			image = null;
		}
		if (image != null) {
			this.setImage(Image.createImage(image, 0, image.length));
		}
	}

	/**
	 * Splits the text into lines no wider than width, breaking at spaces,
	 * line feeds and soft break marks, or inside a word when nothing else fits.
	 */
	public static char[][] wrapText(ServerApi font, char[] txt, int width) {
		int textLimit = txt.length;
		Vector dialogidx = new Vector();
		// Empty text gives a single empty line.
		if (textLimit == 0) {
			dialogidx.addElement(txt);
		} else {
			int pos = 0;
			int brkIdx = 0;
			int breakLen = 0;
			StringBuffer buf = new StringBuffer();
			for (int idx = 0; idx < textLimit; idx++) {
				char ch = txt[idx];
				boolean done = false;
				// line feeds and soft break marks are not printed
				if (ch != '\n' && ch != '\u0082' && ch != 8203 && ch != 173) {
					buf.append(ch);
				}
				// A line end is tested at each space, at a line feed and at the last character; a
				// trailing space is left out of the measurement.
				if (ch == ' ' || idx == textLimit - 1 || ch == '\n') {
					int mlen = buf.length();
					if (ch == ' ') {
						mlen--;
					}
					char[] measure = new char[mlen];
					if (mlen != 0) {
						buf.getChars(0, mlen, measure, 0);
					}
					if (font.measureRange(measure, 0, mlen) > width) {
						// brkIdx 0 means no space has fitted on this line yet, so the break must
						// be found inside the word.
						if (brkIdx == 0) {
							int trail = 0;
							boolean found = false;
							// Scans back for a soft break mark at which the text before it fits;
							// trail counts the ordinary characters dropped after the mark, and
							// mark 173 also needs room for the added hyphen.
							for (int i = idx; i >= pos; i--) {
								if (txt[i] == '\u0082' || txt[i] == 8203 || txt[i] == 173) {
									boolean addHyphen = txt[i] == 173;
									int effectiveWidth = width;
									if (addHyphen) {
										char[] hyph = new char[1];
										hyph[0] = '-';
										effectiveWidth = width - font.measureRange(hyph, 0, hyph.length);
									}
									if (font.measureRange(measure, 0, buf.length() - trail) <= effectiveWidth) {
										buf.setLength(buf.length() - trail);
										if (addHyphen) {
											buf.append('-');
										}
										idx = i;
										found = true;
										break;
									}
								} else {
									trail++;
								}
							}
							if (!found) {
								// With no usable mark the word is cut at the longest prefix that
								// fits: if 3 characters of abcdef fit, j 4 is too wide, so the
								// line becomes abc and idx moves back so that the next line starts
								// at d.
								for (int j = 2; j <= buf.length(); j++) {
									if (font.measureRange(measure, 0, j) > width) {
										buf.setLength(j - 1);
										idx = pos + (j - 1) - 1;
									}
								}
							}
						} else {
							// Otherwise the line ends at the last fitting space and the scan
							// resumes after it: for ab cd ef where only ab cd fits, the line is ab
							// cd and the next one starts at ef.
							idx = brkIdx;
							buf.setLength(breakLen);
						}
						done = true;
					} else if (idx == textLimit - 1 || ch == '\n') {
						done = true;
					} else {
						// The text fits so far, so this space becomes the fallback break, and
						// breakLen leaves the space out.
						brkIdx = idx;
						breakLen = buf.length() - 1;
					}
				}

				if (done) {
					int mlen2 = buf.length();
					char[] seg = new char[mlen2];
					if (mlen2 != 0) {
						buf.getChars(0, mlen2, seg, 0);
					}
					buf = new StringBuffer();
					dialogidx.addElement(seg);
					brkIdx = 0;
					// pos is where the next line starts in txt and is the lower bound of the
					// backward mark search.
					pos = idx + 1;
					breakLen = 0;
				}
			}
		}

		int n = dialogidx.size();
		char[][] ret = new char[n][];
		for (int i = 0; i < n; i++) {
			ret[i] = (char[]) dialogidx.elementAt(i);
		}
		return ret;
	}

	/**
	 * Replaces each $n marker (n a single digit) with replacement[n];
	 * "$$" gives a single '$'.
	 *
	 * @param original The text to fill in
	 * @param replacement The values for the markers
	 * @return The filled-in text, or original when it has no markers
	 */
	public static char[] substitute(char[] original, char[][] replacement) {
		if (replacement == null || replacement.length <= 0) {
			return original;
		}
		boolean dataFollows = false;
		int lastPosition = 0;
		StringBuffer buffer = new StringBuffer();
		for (int j = 0, len = original.length; j < len; j++) {
			char ch = original[j];
			// A first '$' only arms the marker; a '$' right after it copies text through the first
			// '$' and skips the second, which is how $$ yields one $.
			if (ch == '$') {
				if (dataFollows) {
					int toAppend = j - lastPosition;
					if (toAppend != 0) {
						buffer.append(original, lastPosition, toAppend);
					}
					lastPosition = j + 1;
				}
				dataFollows = dataFollows ? false : true;
			} else if (dataFollows && (ch >= '0' && ch <= '9')) {
				// j - 1 leaves out the '$' before the digit: Hi $1 with replacement[1] equal to
				// Bob gives Hi Bob.
				int count = (j - 1) - lastPosition;
				if (count != 0) {
					buffer.append(original, lastPosition, count);
				}
				// Only one digit is read, so $12 gives replacement[1] followed by 2, and the digit
				// must index into replacement.
				buffer.append(replacement[ch - 48]);
				lastPosition = j + 1;
				dataFollows = false;
			} else {
				dataFollows = false;
			}
		}
		// lastPosition stays 0 only when no marker was handled, and then the original array itself
		// is returned.
		if (lastPosition != 0) {
			int remainder = original.length - lastPosition;
			if (remainder != 0) {
				buffer.append(original, lastPosition, remainder);
			}
			char[] targetArray = new char[buffer.length()];
			buffer.getChars(0, buffer.length(), targetArray, 0);
			return targetArray;
		}
		return original;
	}
}
