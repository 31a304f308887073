package unnamed;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas implements Renderable, Runnable, PlayerListener
{
	private volatile int state;

	public volatile boolean running;

	public short[] entryTable;
	private int mode;
	private Object bufferLock;
	private Player[] players;
	private Thread gameThread;
	private short[] animFrames;
	private long lastTick;
	private byte[] keyStates;
	private char[][] textLines;
	private byte[] inputBytes;
	private int activeKeyIndex;
	private byte[] frameLock;
	private int[] indexCache;
	private Vector itemList;
	private Vector pendingEvents;
	private boolean active;
	private boolean paused3;
	private int ammo3;
	private int menuIndex;
	private int pendingAction;
	private int cursorA;
	private int fxIndex;
	private int frameCount;
	private int[] bestScores;
	private int difficulty;
	public boolean exitRequested;
	public Sprite[] sprites;
	public int anchorX;
	public int anchorY;
	public int baseX;
	public int lastIndex;
	public int cellSize;
	public int areaHeight;
	public int[] colorTable;
	public short[] labels;
	public int[] intTable;
	public char[] charBuffer2;
	public int[] dropTable;
	public int cellWidth;
	public int cellHeight;
	public int activeEnemy;
	public int entityCount;
	public int bonusA2;
	public int cheatCode;
	public int bonusB2;
	public Graphics graphics;
	public byte[] byteTable;
	public short[] laneIds;
	public Sprite[] doorSprites;
	public int bestCount;
	public int coinTotal;
	public short[] attributeTable;
	public Sprite[] bossSprites;
	public int busyCount;
	public boolean confirmPending;
	public boolean hitWall;
	public int aimTarget;
	public int aimCurrent;
	public int aimSlot;
	public int cycleIndex;
	public Sprite current;
	public short[] aimTable;
	public int dangerTimer;
	public int cachedRows;
	public int blinkTime;
	public int charge;
	public boolean animating;
	public Sprite focusSprite;
	public int[] cellX;
	public int[] cellY;
	public int cameraTick;
	public boolean drawingMenu;
	public boolean gameStarted;
	public int countA;
	public int bombsLeft;
	public boolean canScroll;
	public int[] bossInts;
	public int bossIndex;
	public Sprite fontSelected;
	public int currentState;
	public Sprite currentPanel;
	public int actionCode;
	public int levelIndex;
	public int difficultyLevel;
	public GameScreen parent;
	public int counter;


	public final void startThread( )
	{
		synchronized( frameLock )
		{
			if( gameThread == null && running )
			{
				state = 0;
				gameThread = new Thread( this );
				gameThread.start( );
			} else
			{
				release( );
			}
		}
	}

	public final void stopThread( boolean wait )
	{
		running = false;
		release( );
		if( Thread.currentThread( ) != gameThread )
		{
			try
			{
				gameThread.join( );
			} catch( Exception e )
			{
			}
		}
	}

	/**
	 * Applies the player operations selected by the bits of mode:
	 * 1 prefetch, 2 realize, 0x10 stop, 4 deallocate, 8 close.
	 */
	private static void realizePlayer( Player player, int mode )
	{
		try {
		if( ( mode & 1 ) > 0 )
		{
			player.prefetch( );
		}
		if( ( mode & 2 ) > 0 )
		{
			player.realize( );
		}
		if( ( mode & 0x10 ) > 0 )
		{
			player.stop( );
		}
		if( ( mode & 4 ) > 0 )
		{
			player.deallocate( );
		}
		if( ( mode & 8 ) > 0 )
		{
			player.close( );
		}
		} catch( Exception x ) {
		}
	}

	public final void openUrl( String url )
	{
		try {
			((MIDlet) AppContext.getMidlet( )).platformRequest( url );
			stopThread(false);
		} catch( Exception e ) {
		}
	}

	public final int resolveCell( int size, int fill )
	{
		return size == fill ? scaleHeight( fill / 16 ) : size;
	}

	public final int resolveRow( int size, int fill )
	{
		return size == fill ? scaleWidth( fill / 16 ) : size;
	}

	public static short lookupDelay( int type )
	{
			switch( type )
	{
		case 0:
			return -1;
		case 1:
			return 60;

	}

	return 0;
	}

	public final boolean tickCounter( )
	{
	if( parent.isDemoMode( ) )
	{
		countA++;
		if( countA > bombsLeft )
		{
			countA = bombsLeft;
		}

		return true;
	}
		return false;
	}

	public final int getPhase( )
	{
		if( aimTarget == 0 )
		{
			return 2;
		} else if( aimTarget != 4 )
		{
			return gameStarted ? 1 : 0;
		} else
			return 3;
	}

	private int computeFixedRatio( )
	{
		int ratio = 0;

		if( frameCount != 0 )
		{
			ratio = fixedDiv( frameCount - fxIndex << 12, frameCount << 12 );
			if( 0 != 0 )
			{
				if( 0 == 0 )
				{
					return 0 + fixedMul2( 4096 - 0, ratio );
				}
				return 0;
			}
		} else
		{
			ratio = -4096;
		}

		return ratio;
	}

	// little-endian
	private static int readInt( DataInputStream din ) throws IOException
	{
		int ch1 = din.read( );
		int ch2 = din.read( );
		int ch3 = din.read( );
		int ch4 = din.read( );
		if( ( ch1 | ch2 | ch3 | ch4 ) < 0 )
		{
			throw new EOFException( );
		}
		return ( ( ch4 & 0xff ) << 24 ) + ( ( ch3 & 0xff ) << 16 ) + ( ( ch2 & 0xff ) << 8 ) + ( ( ch1 & 0xff ) << 0 );
	}

	// little-endian
	private static int readShort( DataInputStream din ) throws IOException
	{
		int ch1 = din.read( );
		int ch2 = din.read( );
		if( ( ch1 | ch2 ) < 0 )
		{
			throw new EOFException( );
		}
		return ( short ) ( ( ( ch2 & 0xff ) << 8 ) + ( ( ch1 & 0xff ) << 0 ) );
	}

	public final void clampStat( )
	{
		int idx = menuIndex * 7;
		short val = animFrames[idx + 0];
		short upper = animFrames[idx + 4];
		short delta = animFrames[idx + 1];
		if( val < upper - delta )
		{
			val = ( short ) Math.min( val + delta, upper - delta );
		}
		animFrames[idx + 0] = val;
	}

	public final void decayLevel( )
	{
		this.menuIndex = Math.max( this.menuIndex - 1 , 0 ) ;
	}

	public final void resetState2( )
	{
		itemList = null;
		actionCode = 0;
		ammo3 = actionCode;
		currentPanel.setStat1( 0 );
		currentPanel.setCharBlocks( (char[][]) null );
		currentPanel.setCharEntry( (char[])null , -3 );
		currentPanel.setCharEntryAlt( (char[])null , -3 );
		currentPanel.setStat5( -1 );
		currentPanel.setStat6( -1 );
		currentPanel.resetCounters( );
	}

	public final void initState( )
	{
		gameStarted = true;
		cycleIndex = 0;
		hitWall = false;
		setDelay( false, toTwelfths( -( 10 << 12 ) ) );
		setActive( true );
		setAlignment( 3 );
	}

	public final void allocBuffers( )
	{
		keyStates = new byte[23];
		inputBytes = new byte[23];
		bufferLock = new Object( );
	}

	public final void hideNotify( )
	{
		updatePlayers( );
	}

	public final void showNotify( )
	{
		release( );
	}

	public static char[] loadChars( int offset )
	{
		return Sprite.getCharBlock( offset );
	}

	public final static int echoFirst( int i )
	{
		return i;
	}
	
	public final static int echoValue( int i )
	{
		return i;
	}

	public static boolean isSupported( )
	{
		return false;
	}

	public static final int getSlotCount( )
	{
		return 1;
	}

	public static Sprite getEmptySprite( )
	{
		return null;
	}

	public static char[][] wrapText( Sprite f, char[] text, int width, char[][] delims )
	{
		return Sprite.wrapLines( f, Sprite.splitWords( text, delims ), width );
	}

	/**
	 * The canvas is set to full screen mode.
	 */
	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20,
			boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27,
			boolean flag28, boolean flag29, boolean flag30, boolean flag31, boolean flag32 )
	{
		super( false );
		setFullScreenMode( true );
	}

	public final void setViewScale( int scale )
	{
		difficultyLevel = scale;
		cellSize = scale;
	}

	public final void popClip( Graphics g )
	{
		bossIndex -= 4;
		g.setClip( bossInts[bossIndex + 0], bossInts[bossIndex + 1], bossInts[bossIndex + 2], bossInts[bossIndex + 3] );
	}

	public final void pushClip( Graphics g )
	{
		bossInts[bossIndex + 0] = g.getClipX( );
		bossInts[bossIndex + 1] = g.getClipY( );
		bossInts[bossIndex + 2] = g.getClipWidth( );
		bossInts[bossIndex + 3] = g.getClipHeight( );
		bossIndex += 4;
	}

	public final void addLine( String line )
	{
		pendingEvents.addElement( line );
		cursorA = Math.max( line.length( ), cursorA );
	}

	public final int getEntry( int level )
	{
	return entryTable[ level*3 + levelIndex ];
	}

	public static int mixHash( int x )
	{
		int x2 = fixedMul( x, x );
		return fixedMul( fixedMul( fixedMul( fixedMul( fixedMul( 85, x2 ) - 348, x2 ) + 737, x2 ) - 1352, x2 ) + 4095, x );
	}

	public static int scaleToFixed( int value )
	{
		return ( int ) ( ( long ) value * 4096 * 12 / 16 );
	}
	
	public final static int fixedMul2( int a, int b )
	{
		return ( int ) ( ( ( ( long ) a ) * b ) >> 12 );
	}

	public final static int fixedDiv( int x, int y )
	{
		return ( int ) ( ( ( ( ( long ) ( x ) ) << ( 12 ) ) ) / ( ( long ) ( y ) ) );
	}
	
	public static int measureHeight( Sprite f, char[][] words, int mspc )
	{
		return words.length * ( f.getHeaderValue( ) + mspc );
	}
	
	public final int drawLabel( Graphics g, char[] word, char[] delims )
	{
		return drawSoftKeys( g, 0, 0, word, delims );
	}

	private int getCurrentIndex( )
	{
		return bestScores[difficulty];
	}
	
	public final boolean isPaused( )
	{
		return hasFlagSet( 2 );
	}

	public final void onSelect( int index, int id, String label )
	{
		currentState = -1;
	}

	private Player findPlayer( int id )
	{
		int i = 0;
		Player p = null;
		while( i < players.length && p == null )
		{
			if( indexCache[i] == id )
			{
				p = players[i];
			}
			i++;
		}
		return p;
	}

	public final int[] getViewOffset( )
	{
		focusSprite.transformArray( cellX, gameStarted ? 0 : 2 );
		cellX[0] += blinkTime >> 12;
		cellX[1] += charge >> 12;
		return cellX;
	}
	
	public static int drawTextBlock( Graphics g, Sprite f, char[][] words, int mspc, int viewport, int i1, int anchor )
	{
		int totalHeight = words.length * ( f.getHeaderValue( ) + mspc );
		if( ( anchor & 2 ) != 0 )
		{
			anchor = anchor & ~2 | 16;
			totalHeight /= 2;
			i1 -= totalHeight;
		} else if( ( anchor & 32 ) != 0 )
		{
			anchor = anchor & ~32 | 16;
			i1 -= totalHeight;
		}

		for( int i = 0; i < words.length; i++ )
		{
			f.drawTextWidth( g, words[i], viewport, i1, anchor );
			i1 += f.getHeaderValue( ) + mspc;
		}
		return i1;
	}

	public static int drawTextRange( Graphics g, char[][] lines, int from, int to, Sprite f, int x, int y, int spacing, int anchor )
	{
		if( to > lines.length )
		{
			to = lines.length;
		}
		int vertical = anchor & 0x32;
		int horizontal = anchor & 0xd;
		int lineHeight = f.getHeaderValue( ) + spacing;
		int totalHeight = ( to - from ) * lineHeight - spacing;
		if( vertical == 32 )
		{
			y -= totalHeight;
		} else if( vertical == 2 )
		{
			y -= totalHeight / 2;
		}
		while( from < to )
		{
			f.drawTextWidth( g, lines[from], x, y, horizontal | 0x10 );
			from++;
			y += lineHeight;
		}
		return totalHeight;
	}

	/**
	 * Reads a length-prefixed run of chars from text, starting at offset,
	 * as signed shorts (values above 32767 map to negatives).
	 */
	public static short[] parseShortArray( int offset, String text )
	{
		int pos = offset + 1;
		char count = text.charAt( offset );
		short[] values = new short[count];
		for( int i = 0; i < count; i++ )
		{
			int value = text.charAt( pos );
			pos++;
			if( value > 32767 )
			{
				value = 32767 - value;
			}
			values[i] = ( short ) value;
		}
		return values;
	}

	public void playerUpdate( Player player, String status, Object event )
	{
		if( status == PlayerListener.END_OF_MEDIA )
		{
			findPlayerIndex( player, true );
			findPlayerIndex( player, false );
		}
	}

	public static String getMimeType( int soundId )
	{
		if( soundId >= 0 && soundId < 1 || 
			soundId >= 1 && soundId < 2 || 
			soundId >= 2 && soundId < 9 )
				return "audio/midi";

		else if ( soundId < 9 ) return null;

		return "audio/x-wav";
	}

	public final void disableScroll( )
	{
		canScroll = false;
		parent.postEvent( 10 );
	}

	public final void flushParent( )
	{
		parent.flush( );
	}

	public final void openCurrentAction( )
	{
		openScreen( actionCode );
	}

	public final void selectFont( int index, Sprite fontSelected, String label, int extra )
	{
		this.fontSelected = fontSelected;
		openScreen( lastIndex );
	}

	public GameScreen( boolean border, boolean needStringWidth, boolean enableMapCtx, boolean avState, boolean mimic, boolean hp, boolean ability, boolean charging, boolean enableItem, boolean critical )
	{
		this( false, false, false, false, false, false, false, false, false );
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20,
			boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27,
			boolean flag28, boolean flag29, boolean flag30, boolean flag31, boolean flag32, boolean flag33, boolean flag34,
			boolean flag35, boolean flag36, boolean flag37, boolean flag38 )
	{
		this( false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false );
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16 )
	{
		this( false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false );
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18 )
	{
		this( false, false, false, false, false, false, false, false, false, false, false, false, false, false );
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20,
			boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27,
			boolean flag28, boolean flag29 )
	{
		this( false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false );
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20 )
	{
		this( false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false );
		laneIds = parseShortArray( 256,
				"" );
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11 )
	{
		this( false, false, false, false, false, false );
		aimTable = parseShortArray( 0,
				"" );
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13 )
	{
		this( false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false );
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20,
			boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27,
			boolean flag28, boolean flag29, boolean flag30, boolean flag31, boolean flag32, boolean flag33, boolean flag34 )
	{
		this( false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false, false, false, false );
		counter = 0;
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16, boolean flag17 )
	{
		this( false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false );
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20,
			boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27,
			boolean flag28, boolean flag29, boolean flag30, boolean flag31 )
	{
		this( false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false );
	}
}
