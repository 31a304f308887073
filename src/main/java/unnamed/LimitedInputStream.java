/*
 * Serves images and input streams by looking a normalized path up in a NUL-separated name table,
 * then either loading a standalone resource or cutting one entry out of a bundled resource file.
 * LimitedInputStream does the cutting: its constructor skips to the entry's start, and read stops
 * after the entry's length. loadImage and openResource share the same path normalization and table
 * walk. loadImage decodes the bytes into an Image and raises failures unchecked, while
 * openResource returns a stream or null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class LimitedInputStream extends InputStream {

   private InputStream source;
   private int limit;
   /**
    * Bytes handed out so far; read returns -1 once this reaches limit.
    */
   private int consumed;

   @Override
public void close() throws IOException {
      source.close();
   }

   @Override
public int available() {
      // Reports the remaining entry bytes from the counters alone, without asking the source.
      return limit - consumed;
   }

   @Override
public int read() throws IOException {
      if (consumed < limit) {
         consumed++;
         return source.read();
      }

      return -1;
   }

   public LimitedInputStream(InputStream source, int offset, int limit) throws IOException {
      this.limit = limit;
      this.source = source;

      // skip bytes
      for (int i = offset; i > 0;) {
         // skip may move fewer bytes than asked, so the loop repeats until the whole offset has
         // been passed.
         i -= source.skip(i);
      }
   }
   public static Image loadImage(String fileName) {
		int letter = 0;
		int offset = 0;
		final String fileNames = "";

		try {
			if (fileName.length() != 0) {
			if (fileName.charAt(0) != '/') {
			fileName = "" + fileName;
			}


			fileName = fileName.replace('\\', '/');
			while ((letter = fileName.indexOf("")) != -1) {
				fileName = fileName.substring(0, letter) + fileName.substring(letter + 2);

			}
			while ((letter = fileName.indexOf("")) != -1) {
				if (letter == 0) {
					throw new IOException();
				}
			String x;
				fileName = (x = fileName.substring(0, letter)).substring(0, x.lastIndexOf('/')) + fileName.substring(letter + 3);
			}
		}

		// Searching from offset + 1 makes each pass start after the previous match.
		while ((letter = fileNames.indexOf(fileName, offset + 1)) != -1) {
			offset = letter;
			if (fileNames.charAt(letter - 1) == 0) {
				// the match must follow a NUL separator and its type char must be followed by a NUL
				offset = letter + fileName.length();
				if (fileNames.charAt(offset + 1) == 0) {

					if ((letter = fileNames.charAt(offset)) == 1) return Image.createImage(fileName);

					// A type char other than 1 selects a four-char record; type 3, for instance,
					// gives offset 4, so the record occupies chars 4 to 7.
					offset = (letter - 2) << 2;

					// bundled resource
					letter = 1 + (fileNames.charAt(offset + 3) * fileNames.charAt(0));
					fileName = fileNames.substring(letter, fileNames.indexOf('\0', letter));
					// With record chars 1 and 5, the skip below is (1 << 11) + 5 = 2053 bytes.
					DataInputStream dataIS = new DataInputStream(fileName.getClass().getResourceAsStream(fileName));

					// skip to the entry's offset inside the bundle:
					dataIS.skipBytes(((fileNames.charAt(offset + 0)) << 11) + fileNames.charAt(offset + 1));

					// The record's third char is the entry length, and readFully fills exactly
					// that many bytes.
					byte[] buffer = new byte[fileNames.charAt(offset + 2)];

					dataIS.readFully(buffer);

					dataIS.close();
					return Image.createImage(buffer, 0, buffer.length);
				}
			}
		}

		throw new IOException();
		} catch (Throwable thrown) {
			// Any failure, including a name with no matching entry, leaves as an unchecked throw.
			throw sneakyThrow(thrown);
		}
	}

	public static InputStream openResource(Class classObject, String name) {
		int letter = 0;
		int offset = 0;
		final String fileNames = "";

		// Checked up front because relative names are resolved against this class's package.
		if (classObject == null) throw new NullPointerException();

			if (name.length() != 0) {
			if (name.charAt(0) != '/') {
				// relative names resolve against the class's package:
				String className = classObject.getName();
				name = new StringBuffer().append("").append(className.substring(0, className.lastIndexOf('.') + 1).replace('.', '/')).append(name).toString();

			}


			name = name.replace('\\', '/');
			while ((letter = name.indexOf("")) != -1) {
				name = name.substring(0, letter) + name.substring(letter + 2);

			}
			while ((letter = name.indexOf("")) != -1) {
				if (letter == 0) {
					return null;
				}
			String x;
				name = (x = name.substring(0, letter)).substring(0, x.lastIndexOf('/')) + name.substring(letter + 3);

			}
		}


		while ((letter = fileNames.indexOf(name, offset + 1)) != -1) {
			offset = letter;
			if (fileNames.charAt(letter - 1) == 0) {
				// the match must follow a NUL separator and its type char must be followed by a NUL
				offset = letter + name.length();
				if (fileNames.charAt(offset + 1) == 0) {

					if ((letter = fileNames.charAt(offset)) == 1) return classObject.getResourceAsStream(name);

					offset = (letter - 2) << 2;

					// bundled resource
					letter = 1 + (fileNames.charAt(offset + 3) * fileNames.charAt(0));
					name = fileNames.substring(letter, fileNames.indexOf('\0', letter));

					try {
						return new LimitedInputStream(classObject.getResourceAsStream(name),
								(fileNames.charAt(offset + 0) << 11) + fileNames.charAt(offset + 1),
								fileNames.charAt(offset + 2));

					} catch (IOException ioe) {
						// openResource reports every failure as null rather than as an exception.
						return null;
					}
				}
			}
		}
		return null;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so nothing is checked at run time and checked exceptions pass
		// undeclared; the RuntimeException return type lets callers write throw in front of the
		// call.
		throw (T) thrown;
	}
}
