package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so the program has one shared copy of this state, and the class is final
 * so no subclass can add to it.
 */
public final class BoardRenderer
{

	/**
	 * One generator shared by all callers, so each draw advances the same sequence for everyone.
	 */
	private static final Random random;

	/**
	 * These arrays are final only as references: their elements can still be rewritten by any
	 * class, and the change is seen everywhere.
	 */
	public static final byte[] packedBytesA;
	public static final int[] packedIntsA;
	public static final byte[] packedBytesB;
	public static final int[] packedIntsB;
	public static final int[] intTableC;
	public static final byte[] byteTableC;
	public static final int[] intTableD;
	public static final byte[] byteTableD;
	public static final int[] intTableE;
	public static final byte[] byteTableE;
	public static final int[] intTableF;
	public static final byte[] byteTableF;
	public static final int[] intTableG;
	public static final byte[] byteTableG;
	public static final int[] intTableH;
	public static final byte[] byteTableH;
	public static final byte[] byteTableI;
	public static final int[][] intMatrixA;
	public static final int[] intTableA1;
	public static final byte[][] byteMatrixA;
	public static final int[][] intMatrixB;
	public static final int[] intTableB1;
	public static final int[][] intMatrixC;
	public static final int[] intTableC1;
	public static final int[] intTableD2;
	public static final int[] intTableE2;
	public static final int[] intTableF2;
	public static final byte[] byteTableF2;
	public static final int[] intTableG2;
	public static final byte[] byteTableG2;
	public static final int[] intTableH2;
	public static final byte[] byteTableH2;
	public static final int[] intTableI2;
	public static final byte[] byteTableI2;
	public static final int[] intTableJ2;
	public static final byte[] byteTableJ2;
	public static final int[] intTableK2;
	public static final byte[] byteTableK2;
	public static final int[] intTableL2;
	public static final byte[] byteTableL2;
	public static final int[] intTableM2;
	public static final byte[] byteTableM2;
	public static final int[] intTableN2;
	public static final byte[] byteTableN2;
	public static final int[] intTableO2;
	public static final byte[] byteTableO2;
	public static final int[] intTableP2;
	public static final byte[] byteTableP2;
	public static final int[] intTableQ2;
	public static final byte[] byteTableQ2;
	public static final int[] intTableR2;
	public static final byte[] byteTableR2;
	public static final int[] intTableS2;
	public static final byte[] byteTableS2;
	public static final int[] intTableT2;
	public static final byte[] byteTableT2;
	public static final byte[] byteTableU2;
	public static final int[] intTableU2;
	public static final byte[] byteTableV2;
	public static final int[] intTableV2;
	public static final byte[] byteTableW2;
	public static final int[] intTableW2;
	public static final byte[] byteTableX2;
	public static final int[] intTableX2;
	public static final byte[] byteTableY2;
	public static final int[] intTableY2;
	public static final byte[] byteTableZ2;
	public static final int[] intTableZ2;
	public static final int[] intTableAA;
	public static final byte[] byteTableAA;
	public static final byte[] byteTableAB;
	public static final byte[] byteTableAC;
	public static final byte[] byteTableAD;
	public static final byte[] byteTableAE;
	/**
	 * A blank final like this is assigned exactly once during class initialization and cannot
	 * change afterward.
	 */
	public static final int maxLevelCount;
	public static final int fieldAs;
	public static final int fieldAt;
	public static final int fieldAu;
	public static final int fieldAv;
	public static final int fieldAw;
	public static final int fieldAx;
	public static final int fieldAy;
	public static final int fieldBd;

	// Y coordinate 10 pixels above the screen bottom
	public static final int bottomY = Game.screenHeight - 10;

	/**
	 * These counters start at zero when the class loads and keep their values between calls until
	 * something assigns them again.
	 */
	private static int cursorXA, cursorXB, cursorXC, cursorXD, cursorXE, cursorXF, cursorXG, cursorXH;
	// General state integer fields
	private static int stateI, stateJ, stateK, stateL, stateM, stateN, stateO, stateP, stateQ, stateR, stateS, stateT, stateU, stateV, stateW, stateX, stateY, stateZ;
	// Buffer and array state fields
	private static short[] shortTableA;
	/**
	 * Static references keep these buffers and images reachable for as long as the class is
	 * loaded, so their memory is only released once the field is set to something else.
	 */
	private static byte[] byteBufferA;
	private static Image imageA;
	private static short shortValueA;
	private static char[] charBufferA;
	private static byte[] byteBufferB;
	private static boolean[] flagArrayB;
	private static Image imageB;
	private static String[] stringArrayB;
	private static boolean flagB;
	private static Sprite[] entryArrayB;
	private static short[] shortTableB;
	private static String[] stringArrayC;
	private static Sprite[] entryArrayC;
	private static byte[] byteBufferC;
	private static short[] shortTableC;
	private static Image imageC;
	private static String[] stringArrayD;
	private static boolean flagD;
	private static Sprite[] entryArrayD;
	private static byte[] byteBufferD;
	private static String[] stringArrayE;
	private static boolean flagE;
	private static byte[] byteBufferE;
	private static String[] stringArrayF;
	private static boolean flagG, flagH, flagI, flagJ, flagK;
	private static int stateY3;
	private static int stateZ3;
	private static int stateAA3;
	private static int[] intArrayAB;
	private static int stateAB3;
	private static int stateAC2;
	private static int stateAD2;
	private static int stateAE2;
	private static int stateAF;
	private static int stateAG;
	private static int stateAH;
	private static int stateAI;
	private static int stateAJ;
	private static int stateAK;
	private static int stateAL;
	private static int stateAM;
	private static int stateAN;
	private static int stateAP;
	private static int stateAQ;
	private static int stateAR;
	private static int stateAZ;
	private static int stateBA;
	private static int stateBB;
	private static int stateBE;
	private static int stateBH;
	private static int stateBI;
	private static int stateBJ;
	private static int stateBK;
	private static int stateBL;
	private static int stateBN;
	private static int stateBO;
	private static int stateBQ;
	private static int stateBS;
	private static int stateBU;
	private static int stateBV;
	private static int stateBW;
	/**
	 * From here down the fields are public and not final, so any class may read or overwrite them
	 * at any time.
	 */
	public static boolean[] flagArrayA;
	public static byte byteA;
	public static Sprite entryA;
	public static boolean flagA;
	/**
	 * StringBuffer lets the text be changed in place without building a new String on each edit;
	 * its methods are synchronized.
	 */
	public static StringBuffer textBufferA;
	public static String[] stringArrayA;
	public static int intA;
	public static Sprite[] entryArrayA;
	public static short[][] shortMatrixA;
	public static byte byteB;
	public static StringBuffer textBufferB;
	public static int intB;
	public static boolean flagC;
	public static int intC;
	public static Image imageD;
	public static int intD;
	public static int intE;
	public static boolean flagF;
	public static int intF;
	public static int intG;
	public static int intH;
	public static int intI;
	public static int intJ;
	public static int intK;
	public static boolean flagL;
	public static int intL;
	public static int intM;
	public static boolean flagM;
	public static int intN;
	public static int intO;
	public static int intP;
	public static int intQ;
	public static int intR;
	public static int intS;
	public static int intT;
	public static int intU;
	public static int intV;
	public static int intW;
	public static int intX;
	public static int[] intArrayAC;
	public static int[] intArrayAD;
	public static int[] intArrayAE;
	public static int[] intArrayAF;
	public static int[] intArrayAG;
	public static int[] intArrayAH;
	public static int intBC;
	public static int intBF;
	public static int intBG;
	public static int intBM;
	public static int intBP;
	public static int intBR;
	public static int intBX;
	public static int intBY;

}
