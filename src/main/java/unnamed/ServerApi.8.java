/*
 * Runs one game entity whose per-instance state is kept in the int array state2, indexed by fixed
 * slots. Slots 14 and 15 hold fixed-point x and y, slot 0 holds a kind or action code that is set
 * to -1 when the entity is finished, and slots such as 20, 21, 26 and 27 hold timers, a direction
 * flag and a phase. The many constructors chain into a few core constructors, then seed particular
 * slots and start an animation. Each frame, update or updateMovement moves the entity, runs its
 * timers, tests its rectangle against the game's target areas and reports the outcome to the
 * shared GameScreen. The paint methods turn the fixed position into screen pixels by subtracting
 * the camera.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public class ServerApi implements TaskListener
{
	public static final short[] baseTable;
	private static Random random;
	private static short[] shortBuffer;
	private static Hashtable resourceCache;
	private static char[][] charRows;
	private static char[] charBuffer;
	private static char[][][] charTables;
	private static short[] shortValues;
	public static byte[][] byteRows;
	public static GameScreen mainScreen;
	public static short[][] shortRows;
	public static int[] intBuffer;
	public static short[] primaryShorts;
	public static short[] secondaryShorts;
	public static short[] tertiaryShorts;
	public static GameScreen game;
	/**
	 * Shared scratch array. getAdjustedPosition fills and returns this same static array, so a
	 * caller must read the result before any other instance calls it again.
	 */
	public static int[] counts;
	private int phase;
	private int baseX2;
	private Vector eventQueue;
	public String[] labels;
	public int anchorX;
	public int anchorY;
	/**
	 * Per-entity slot array. Most behaviour is chosen by values stored at fixed indices here
	 * rather than by fields.
	 */
	public int[] state2;
	public Object[] slots;
	public boolean enabled;
	public int state;
	public int cooldown;
	public int facing;
	public int facing2;
	public int anchorY2;
	public int attackTimer;
	public int alpha;
	public int ammo;
	public int facing3;
	public int state3;
	public int type;
	public boolean dirty;

	public ServerApi( boolean b1, boolean b2 , boolean b3 , boolean b4 , boolean b5 )
	{
		this( 0 , 0 , 0 , false );
	}

	public void setActionState( int i )
	{
		playSequence ( i, 0 , 0 , true );
	}

	/**
	 * The collision sizes sit at header indices 6 (height), 5 (width) and 1 (depth), not in
	 * consecutive order.
	 */
	public void setCollisionHeight( int i )
	{
		getHeader()[6] = i;
	}

	public void setCollisionWidth( int i )
	{
		getHeader()[5] = i;
	}

	public void setCollisionDepth( int i )
	{
		getHeader()[1] = i;
	}

	public void setMoveDirection( int i ){
		state2[1] = i;
	}

	/**
	 * Keeps a two-deep history: index 48 is the newest value and 49 the one before. Copying 48
	 * into 49 must come first, or the old value is lost; for example, push(5) then push(7) leaves
	 * 48=7 and 49=5.
	 */
	public void pushPreviousX( int i )
	{
		state2[49] = state2[48];
		state2[48] = i;
	}

	/**
	 * Same two-deep history on indices 36 and 37, and also restarts the delay at index 38 in
	 * ticks.
	 */
	public void pushTimer( int i, int delay)
	{
		state2[37] = state2[36];
		state2[36] = i;
		state2[38] = GameScreen.toTicks( delay );
	}

	/**
	 * Copies indices 92 to 94 over 89 to 91 as one block.
	 */
	private void shiftSavedState()
	{
		state2[89] = state2[92];
		state2[90] = state2[93];
		state2[91] = state2[94];
	}

	public void idle()
	{
		state2[0] = 0;

		setSlot( 1 , game.animations[0] );
	}

	/**
	 * Sets the action code to -1 and zeroes the position, timer and flag slots, except slot 30,
	 * which restarts at 256. It also zeroes the first four frame-data entries and puts
	 * animations[24] in slot 1.
	 */
	private void resetAttackState()
	{
		state2[0] = -1;
		state2[20] = 0;
		state2[21] = 0;
		state2[34] = GameScreen.toTicks( 32 );
		state2[33] = 0;
		state2[34] = 0;
		state2[33] = 0;
		state2[31] = 0;
		state2[32] = 0;
		state2[14] = 0;
		state2[15] = 0;
		state2[22] = 0;
		state2[23] = 0;
		state2[26] = 0;
		state2[16] = 0;
		state2[17] = 0;
		state2[27] = 0;
		state2[28] = 0;
		state2[29] = 0;
		state2[18] = 0;
		state2[19] = 0;
		state2[30] = 256;
		state2[33] = 0;
		state2[24] = 0;
		state2[25] = 0;
		getFrameData()[0] = 0;
		getFrameData()[1] = 0;
		getFrameData()[2] = 0;
		getFrameData()[3] = 0;
		setSlot( 1 , game.animations[24]);
	}

	/**
	 * A smaller reset that also zeroes position slots 14 and 15. spawn relies on this and then
	 * writes its own position.
	 */
	private void resetStance()
	{
		state2[0] = -1;
		state2[23] = 0;
		state2[22] = 0;
		state2[14] = 0;
		state2[15] = 0;
		state2[20] = 0;
		state2[16] = 0;
		state2[21] = 0;
		setSlot( 1 , game.animations[25] );
	}

	/**
	 * Starts with the action code at -1 and slot 19 at 1, on animations[21].
	 */
	public ServerApi( boolean b1, boolean b2 , boolean b3 , boolean b4 , boolean b5 , boolean b6, boolean b7,boolean b8,boolean b9,boolean b10)
	{
		this( 21 , 9 , 0 );

		state2[0] = -1;

		state2[19] = 1;

		setSlot( 1 , game.animations[21] );
	}

	/**
	 * Core constructor that offsets its arguments before passing them on: for i2=7 and i3=3 it
	 * forwards 74 and 4. It seeds slots 77, 56 and 43 with -1 and gives slot 41 an initial
	 * velocity of toVelocity(-16).
	 */
	public ServerApi( int i , int i2, int i3, boolean respectDepth, boolean b2 )
	{
		this( i , 64 + 3 + i2 , i3 + 3 - 2 );

		state2[77] = -1;

		state2[19] = 1;

		state2[24] = 0;

		state2[40] = 0;

		state2[41] = GameScreen.toVelocity( -16 );

		state2[60] = 1;

		state2[56] = -1;

		state2[43] = -1;
	}

	/**
	 * Slot 52 holds the hit points that attackTarget subtracts from in its default branch, and it
	 * starts at game.maxHealth(0).
	 */
	public ServerApi( boolean b1, boolean b2 , boolean b3 , boolean b4 , boolean b5 , boolean b6 )
	{
		this( 0 , 0 , 0 , false );

		state2[24] = 0;

		state2[52] = game.maxHealth( 0 );

		state2[18] = 1;

		jump( 22 , 1, 0 );
	}

	public ServerApi( boolean b1, boolean b2 , boolean b3 , boolean b4 , boolean b5 , boolean b6, boolean b7,boolean b8,boolean b9,boolean b10,boolean b11,boolean b12,boolean b13,boolean b14)
	{
		this( 3 , 0 , 0, false );

		state2[24] = 0;

		jump( 0 , 1, 0 );
	}

	public ServerApi( boolean b1, boolean b2 , boolean b3 , boolean b4 , boolean b5 , boolean b6, boolean b7,boolean b8 )
	{
		this( 5 , 0 , 0, false );

		state2[24] = 0;

		jump( 5 , 1, 0 );
	}

	/**
	 * Adds 1 to i2 and forwards it, so this(0,0,0,false) ends up passing (0,68,1) to the
	 * three-argument constructor. Every constructor that chains here runs jump(3,1,0) before its
	 * own jump call.
	 */
	public ServerApi( int i , int i2, int i3, boolean respectDepth )
	{
		this( i , 1 + i2 , 0 + i3 , false , false );

		state2[87] = 0;

		state2[24] = 0;

		jump( 3 , 1, 0 );
	}

	/**
	 * Attaches three child instances in slots 3, 4 and 5 after jumping in the direction given by
	 * getDirectionA.
	 */
	public ServerApi( boolean b1, boolean b2 , boolean b3 )
	{
		this( 9 , 7 , 3 , false , false );

		state2[24] = 1;

		state2[60] = 0;

		jump( getDirectionA() , 1, 0 );

		attachChild( 3 , new ServerApi( game.animations[25] , 9 , true ) );
		attachChild( 4 , new ServerApi( game.animations[25] , 9 , true ) );
		attachChild( 5 , new ServerApi( game.animations[25] , 9 , true ) );
	}

	public ServerApi( boolean b1, boolean b2 )
	{
		this( 10 , 7 , 3 , false , false );

		state2[24] = 1;

		state2[60] = 0;

		jump( getDirectionB() , 1, 0 );

		attachChild( 3 , new ServerApi( game.animations[25] , 9 , true ) );
		attachChild( 4 , new ServerApi( game.animations[25] , 9 , true ) );
		attachChild( 5 , new ServerApi( game.animations[25] , 9 , true ) );
	}

	public ServerApi( boolean b1 )
	{
		this( 16 , 3 , 3 , false , false );

		state2[24] = 1;

		state2[60] = 0;

		jump( 0 , 1, 0 );

		attachChild( 3 , new ServerApi( game.animations[25] , 9 , true ) );
		attachChild( 4 , new ServerApi( game.animations[25] , 9 , true ) );
		attachChild( 5 , new ServerApi( game.animations[25] , 9 , true ) );
	}

	public ServerApi( boolean b1, boolean b2 , boolean b3 , boolean b4 , boolean b5 , boolean b6, boolean b7,boolean b8,boolean b9 )
	{
		this( 13 , 0 , 0 , false , false );

		state2[24] = 0;

		state2[19] = 1;

		state2[60] = 0;

		jump( 0 , 1, 0 );
	}

	public ServerApi( boolean b1, boolean b2 , boolean b3 , boolean b4 , boolean b5 , boolean b6, boolean b7 )
	{
		this( 11 , 0 , 0 , false , false );

		state2[24] = 1;

		state2[60] = 0;

		jump( 0 , 1, 0 );
	}

	public ServerApi( boolean b1, boolean b2 , boolean b3 , boolean b4 , boolean b5 , boolean b6, boolean b7,boolean b8,boolean b9,boolean b10,boolean b11,boolean b12,boolean b13,boolean b14,boolean b15)
	{
		this( 8 , 0 , 0 , false , false );

		state2[24] = 0;

		state2[19] = 0;

		jump( 0 , 1, 0 );
	}

	/**
	 * Uses transform mode 0 when slot 26 is 0 and mode 2 otherwise, then shifts the result by the
	 * pixel position. The returned array is the shared static counts.
	 */
	public int[] getAdjustedPosition()
	{
		if( state2[26] == 0 )
		{
			transform( counts , 0 );
		}
		else
		{
			transform( counts , 2 );
		}

		counts[0] += GameScreen.fromFixed( state2[14] );
		counts[1] += GameScreen.fromFixed( state2[15] );

		return counts;
	}

	private int[] getFrameOffset()
	{
		// This local counts hides the static field of the same name, so the frame-data array is
		// offset here and the shared buffer is left alone.
		int counts[] = getFrameData();

		transform( counts , 0 );

		counts[0] += GameScreen.fromFixed( state2[14] );
		counts[1] += GameScreen.fromFixed( state2[15] );

		return counts;
	}

	public void paint( Graphics g , int camera )
	{
		int lx = GameScreen.fromFixed( state2[14] ) - GameScreen.fromFixed( camera );
		int ly = GameScreen.fromFixed( state2[15] ) ;

		// Nothing is drawn while slot 21 is positive. Action codes of 8 and above draw through
		// paintAt, and lower codes draw the child's frame with that code's number.
		if( state2[21] <= 0 )
		{
			if( state2[0] >= 8 )
			{
				paintAt( g , lx , ly , 0 );
				return;
			}

			getChild().paintFrame( g , state2[0] , -1 , lx , ly , 0 );
		}
	}

	public void paintOverlay( Graphics g )
	{
		if( isAlive() && state2[21] <= 0 )
		{
			int lx = ( state2[14] - GameScreen.fromFixed( game.cameraX ) );
			int ly = GameScreen.fromFixed( state2[15] ) ;

			int mode;

			// Slot 23 being nonzero selects draw mode 2 instead of 0.
			if( state2[23] != 0 )
			{
				mode = 2;
			}
			else
			{
				mode = 0;
			}

			paintAt( g , lx , ly  , mode );
		}
	}

	/**
	 * Always lowers the game's active count. Only reason 1 with slot 22 above zero spawns a drop,
	 * of kind slot22-1; for example, slot 22 = 3 drops kind 2.
	 */
	public void onDestroyed(int reason){
		state2[0] = -1;
		game.activeCount--;

		if( reason == 1 && state2[22] > 0 ){
			game.spawnDrop( state2[14], state2[15], state2[22] - 1 );
		}
		// Slot 21 is used here as an index into game.entities. The linked entity is flagged
		// through its slot 10 only while its action code is 1.
		if( state2[21] >= 0 && game.entities[state2[21]].state2[0] == 1 ){
			game.entities[state2[21]].state2[10] = 1;
		}
	}

	public boolean attackTarget( ServerApi target , int damage, int flagIndex )
	{
		// This local type hides the field of the same name and holds the target's anchor.
		int type = target.getAnchor();
		int[] entityPos = getRect();

		// 0x7000 sets bits 12 to 14, so anchors 12, 13 and 14 qualify; for example, anchor 13
		// gives 1<<13 = 0x2000, which overlaps the mask.
		boolean canHit3Forward = state2[24] == 1 || (1<<getAnchor()&0x7000)!=0;

		if( target.checkAndFire( entityPos , damage , canHit3Forward ) )
		{
			int dmg = target.getFrameDelay();

			// Anchors 4, 6/7 and 3 apply damage only if setFlag(flagIndex,false) returns true, and
			// they restore the flag when slot 55 is 1. They differ in the second applyDamage
			// argument (1, 0, 2). Anchor 2 skips the flag test.
			switch(type)
			{
				case 4:
					if( target.setFlag( flagIndex , false ) )
					{
						if(game.gameMode==0)
							game.recordEvent(100, type);
						applyDamage( dmg, 1 );
						if( state2[55] == 1 )
						{
							target.setFlag( flagIndex , true );
						}
					}
					break;

				case 6:
				case 7:
					if( target.setFlag( flagIndex , false ) )
					{
						if(game.gameMode==0)
							game.recordEvent(100, type);
						applyDamage( dmg, 0 );
						if( state2[55] == 1 )
						{
							target.setFlag( flagIndex , true );
						}
					}
					break;

				case 3:
					if( target.setFlag( flagIndex , false ) )
					{
						if(game.gameMode==0)
							game.recordEvent(100, type);
						applyDamage( dmg, 2 );
						if( state2[55] == 1 )
						{
							target.setFlag( flagIndex , true );
						}

						state2[28] = target.state2[26];
					}
					break;

				case 2:
					if(game.gameMode==0)
						game.recordEvent(100, type);
					applyDamage( dmg, 2 );
					state2[28] = target.state2[26];
					break;

				default:
					// While slot 64 is 1 and slot 48 differs from the target's slot 28, damage
					// goes to the pool in slot 52. Reaching zero clears slot 64, idles the entity
					// and spawns effect 10; a survived hit sets the slot 53 timer to one tick-unit
					// instead.
					if( state2[64] == 1 && state2[48] != target.state2[28] )
					{
						if(game.gameMode==0)
							game.recordEvent(100, type);
						state2[52] -= dmg;
						if( state2[52] <= 0 )
						{
							state2[64] = 0;
							idle();

							game.spawnEffect( GameScreen.fromFixed( state2[14] ), GameScreen.fromFixed( state2[15] ), 10 );
							load( true, shortRows[0], 3 );
						}
						else
						{
							state2[53] = GameScreen.toTicks( 1 );
						}
					}
					else
					{
						if(game.gameMode==0)
							game.recordEvent(100, type);
						applyDamage( dmg, 2 );
						state2[28] = target.state2[26];
					}
					break;
			}
			// Returns true whenever checkAndFire reports a hit, even if the flag test stopped the
			// damage.
			return true;
		}
		return false;
	}

	public void drawHealthBar( Graphics g , int camX , int camY )
	{
		int[] pos = getRect();

		int barWidth = GameScreen.scale( 25 );
		int barHeight = GameScreen.scale( 3 );
		int bottomSpacing = GameScreen.scale( 6 );
		int borderSize = GameScreen.scale( 1 );

		// getRect gives world pixels. Subtracting the entity's own pixel position and adding
		// camX/camY moves the rectangle to the given screen anchor.
		pos[0] = camX + ( pos[0] - GameScreen.fromFixed( state2[14] ) );
		pos[1] = camY + ( pos[1] - GameScreen.fromFixed( state2[15] ) );

		int x = getCenterX( pos ) - ( barWidth / 2 );
		int y = pos[1] - ( bottomSpacing ) - barHeight;

		// If the bar would sit above scale(24) pixels, it moves to just below the rectangle's
		// bottom.
		if( y < GameScreen.scale( 24 ) )
		{
			y = getBottom( pos ) + bottomSpacing;
		}
		if( borderSize > 0 )
		{
			g.setColor( 0x000000 );

			g.fillRect( (x - borderSize ), ( y - borderSize ), barWidth + 2 * borderSize + 0, barHeight + 2 * borderSize );
		}

		g.setColor( 0x800000 );
		g.fillRect( x , y , barWidth , barHeight );

		g.setColor( 0xff0000 );
		// The filled width is proportional to slot 18 over maxHealth, so maxHealth must not be
		// zero. For example, 25*5/10 gives 12 pixels with integer division.
		g.fillRect( x , y , barWidth * state2[18] / game.maxHealth( getAnchor() ) , barHeight );
	}

	public void paintEffects( Graphics g )
	{
		// Slot 27 is set to 1 on every call, before any branch.
		state2[27] = 1;

		int dx = GameScreen.fromFixed( state2[14] ) - GameScreen.fromFixed( game.cameraX );
		int dy = GameScreen.fromFixed( state2[15] );

		if( state2[0] != 19 || state2[33] != 0 )
		{
			// Action 24 switches between frames 61 and 62 by the parity of slot 33. It draws only
			// if findIndex finds a point, and then it still falls through to paintAt below.
			if( state2[0] == 24 )
			{
				if( getChild().findIndex( game.tempRect , getPosX() , 61 ) != null )
				{
					getChild().paintFrame( g , 61 + state2[33] % 2 , -1 , game.tempRect[0] + dx , game.tempRect[1] + dy , 0 );
				}
			}
			else if( state2[0] == 21 && state2[33] > 0 )
			{
				// Action 21 with stored trail entries draws rows 33-1 down to 1, leaves out row 0
				// and returns without calling paintAt.
				int[][] matrix = getMatrix();
				int posX = getPosX();

				// trail frames, drawn from the oldest stored position
				for( int i = ( state2[33] - 1 ); i > 0; i-- )
				{
					int tx = GameScreen.fromFixed( matrix[i][0] - game.cameraX );
					int ty = GameScreen.fromFixed( matrix[i][1] );

					getChild().paintFrame( g , posX + i , -1 , tx , ty , 0 );
				}
				return;
			}
		}

		paintAt( g , dx , dy , 0 );
	}

	public void paintFlashing( Graphics g , int camera )
	{
		// while the timer is in 1..8, odd ticks are skipped to make the sprite blink
		if( state2[20] < 0 || state2[20] > 8 || ( state2[20] & 1 ) == 0 )
		{
			int lx = GameScreen.fromFixed( state2[14] ) - GameScreen.fromFixed( camera );

			int ly = GameScreen.fromFixed( state2[15] );

			// Slot 26 selects draw mode 0 or 2, the same rule getAdjustedPosition uses.
			int mode;

			if( state2[26] == 0 )
				mode = 0;
			else
				mode = 2;

			paintAt( g , lx , ly , mode );

			// The marker is drawn at animations[34]'s point shifted by the sprite's screen
			// position, using game.tempRect as shared scratch.
			if( game.markerVisible && !game.hasFlag(11))
			{
				game.overlays[ 4 ].reset();
				game.animations[ 34 ].copyPoint( game.tempRect , 0 , 0 , 4 );
				game.tempRect[0] += lx;
				game.tempRect[1] += ly;
				game.overlays[ 4 ].draw( g , game.tempRect[0] , game.tempRect[1] , 0 );
			}
		}
	}

	private void setPhase( int phase )
	{
		int animIndex;
		int loop;

		// The phase is stored before the switch, so an unknown phase (such as the 0 that reinit
		// passes) is still recorded but plays no animation.
		state2[27] = phase;

		switch( phase )
		{
			case 1:
			{
				state2[26] = 0;
				animIndex = 0;
				loop = 1;
			}
			break;

			case 2:
			{
				loop = 0;
				animIndex = 1;
				state2[26] = 0;
			}
			break;

			case 3:
			{
				state2[26] = 1;
				animIndex = 2;
				state2[28] = 0;
				loop = 1;
			}
			break;

			case 4:
			{
				// Faces away from the player: slot 26 becomes 0 when this entity is to the
				// player's right.
				state2[26] = state2[14] > game.playerX() ? 0 : 1;

				game.notifyImpact();
				game.playEffect( 19 );
				loop = 0;
				animIndex = 3;
			}
			break;

			case 5:
			{
				// The drop is spawned at most once, because slot 24 is set to -1 afterwards.
				if( state2[24] > -1 )
				{
					if( state2[26] != 0 )
					{
					}

					game.spawnDrop( state2[14] , state2[15] , state2[24] );

					state2[24] = -1;
				}

				loop = 0;
				animIndex = 4;
			}
			break;

			case 6:
			{
				animIndex = 5;
				loop = 0;
			}
			break;

			case 7:
			{
				state2[26] = 0;
				animIndex = 6;
				loop = 1;
			}
			break;

			case 8:
			{
				animIndex = 7;
				loop = 1;
			}
			break;

			case 9:
			{
				game.addHitArea( 9 , //ID
					state2[14] , //X
					state2[15] - 23,//Y
					GameScreen.scale( 35 ) , //W
					GameScreen.scale( 35 ) , //H
					6 ); //Type
				animIndex = 8;
				loop = 0;
			}
			break;

			case 10:
			{
				animIndex = 10;
				setSlot( 1 , game.animations[29] );
				loop = 1;
			}
			break;

			case 11:
			{
				setSlot( 1 , game.animations[29] );

				animIndex = 11;
				loop = 1;
			}
			break;

			case 12:
			{
				setSlot( 1 , game.animations[29] );

				animIndex = 6;
				loop = 1;
			}
			break;

			default:
			{
				return;
			}
		}

		// Phases 2, 4, 5, 6 and 9 play once (argument 0); all others pass 1.
		playSequence( animIndex , loop == 0 ? 0 : 1, 0, true );
	}

	public void update( int dt )
	{
		getAdjustedPosition();

		// The entity counts as on screen when x is positive, its right edge is not left of the
		// camera and its top is above pixel row 224. Off screen, it is removed unless the stage is
		// active, the action code is 0 and the phase is not 7.
		if( state2[14] > 0 && GameScreen.toFixed( getRight( counts )) >= game.cameraX && GameScreen.toFixed( counts[1] ) < GameScreen.toFixed( 224 ) )
		{
			if( state2[20] > 0 )
			{
				state2[20]--;

				if( state2[20] <= 0 )
				{
					markDead();
				}
			}
		}
		else
		{
			if( !game.stageActive || state2[0] != 0 || state2[27] == 7 )
			{
				markDead();
			}
		}

		if( state2[27] == 3 )
		{
			// Slot 28 tracks the distance walked and its sign picks the direction. For example, if
			// scale leaves values unchanged and the walk starts at 0, it goes right 33 steps
			// before slot 28 passes 16384 and becomes -1, then left 32 steps before it passes
			// -16384 and resets to 0.
			int vx = GameScreen.scale( 512 );

			if( state2[28] < 0 )
			{
				state2[26] = 1;

				state2[14] -= vx;
				state2[28] -= vx;

				if( state2[28] < GameScreen.scale( -16384 ) )
				{
					state2[28] = 0;
				}
			}
			else
			{
				state2[26] = 0;

				state2[14] += vx;
				state2[28] += vx;

				if( state2[28] > GameScreen.scale( 16384 ) )
				{
					state2[28] = -1;
				}
			}

			// counts still holds the rectangle computed at the top of this call, before this
			// step's x change.
			if( !game.useAltTargets() ? intersects( game.targetArea , counts ) : intersects( game.altTargetArea , counts ) )
			{
				setPhase( 4 );
			}
		}
		else if( state2[27] == 7 )
		{
			int xVel = GameScreen.perFrame( GameScreen.scale( -32768 ) );
			int yVel = GameScreen.perFrame( state2[16] );

			stepAlongPath( false , state2[14] , state2[15] , -1 , xVel , yVel , dt );
		}

		if( advance(  ) )
		{
			int result = getExtent();

			// Result 1 moves to phase 3 and keeps going. Results 3, 4 and 5 move to phases 5, 6
			// and 7 and return. Result 8 removes the entity. Any other result changes nothing.
			switch( result )
			{
				case 1:
				{
					setPhase( 3 );
				}
				break;

				case 3:
				{
					setPhase( 5 );
				}
				return;

				case 4:
				{
					setPhase( 6 );
				}
				return;

				case 5:
				{
					setPhase( 7 );
				}
				return;

				case 8:
				{
					markDead();
				}
				return;
			}
		}
	}

	public void updateMovement( int dt )
	{
		if( state2[0] >= 8 )
		{
			advance(  );
		}

		transform( counts, 0 );

		// While slot 21 is not positive the entity falls, with slot 20 as its vertical speed. Once
		// slot 21 is positive it floats upward instead (see the end of this method).
		if( state2[21] <= 0 )
		{
			state2[20] += GameScreen.perFrame( game.applySpeed( 4096 ) );

			int vy = ( state2[20] ) > 0 ? 4096 : -4096;

			if( GameScreen.fromFixed( state2[15] ) > 224 || GameScreen.fromFixed( state2[14] - game.cameraX ) + counts[2] < 0 )
			{
				state2[0] = -1;
			}

			int i = 0;

			// move vertically one tile step at a time until a blocking tile is reached
			while( Math.abs( i ) <= Math.abs( state2[20] ) )
			{
				// Tiles of 20 and above block when groundState is not negative. Otherwise only
				// tiles 20 to 39 block.
				int tile = game.tileAt( GameScreen.tileColumn( state2[14] ) , GameScreen.tileRow( state2[15] + i + vy ) );

				if( tile >= 20 )
				{
					if( game.groundState >= 0 )
					{
						state2[20] = 0;
						break;
					}
					if( tile < 40 )
					{
						state2[20] = 0;
						break;
					}
				}
				// The distance covered is rounded up to a whole step. For example, with slot 20 at
				// 6000, the probes run at i=0 and 4096 and i ends at 8192.
				i += vy;
			}

			state2[15] += i;

			if( !game.frozen && !game.isBlocked() && state2[20] >= 0 )
			{
				counts[0] += GameScreen.fromFixed( state2[14] );
				counts[1] += GameScreen.fromFixed( state2[15] );

				boolean death = false;

				if( game.useAltTargets() )
				{
					if( intersects( game.extraTargetArea, counts ) || intersects( game.altTargetArea , counts ) )
						death = true;
				}
				else
				{
					if( intersects( game.targetArea, counts ) )
						death = true;
				}

				if( death )
				{
					// The score value is looked up by action code before the code is cleared
					// below.
					state2[22] = game.scoreFor( state2[0] );

					state2[20] = 0;

					if( state2[0] >= 0 && state2[0] <= 4 )
					{
						game.playEffect( 20 + ( state2[0] - 0 ) );
					}
					else if( state2[0] == 5 )
					{
						game.playEffect( 13 );
					}
					else
					{
						game.playEffect( 9 );
					}

					// Codes 0 to 4 use addScore and code 5 uses addItemScore. Code 6 triggers
					// onSpecialHit, code 7 gives a one-time 1000 bonus, and higher codes use
					// addBonus.
					if( state2[0] > 4 )
					{
						switch( state2[0] )
						{
							default:
							{
								game.addBonus( state2[22] );
							}
							break;

							case 5:
							{
								game.addItemScore( state2[22] );
							}
							break;

							case 6:
							{
								game.onSpecialHit();
							}
							break;

							case 7:
							{
								if( !game.bonusTaken() )
								{
									state2[22] = 1000;
									state2[21] = GameScreen.toTicks( 16 );
									game.addBonus( state2[22] );
								}
							}
							break;
						}
					}
					else
					{
						game.addScore( state2[22] );
					}

					// Codes up to 7 are removed at once. Higher codes start a 16-unit float
					// through slot 21 and stay drawn.
					if( state2[0] <= 7 )
					{
						state2[0] = -1;
					}
					else
					{
						state2[21] = GameScreen.toTicks( 16 );
					}
					return;
				}
			}
			return;
		}

		// The float counts slot 21 down by frame ticks while y rises, and the entity is removed
		// when slot 21 reaches zero.
		state2[21] -= GameScreen.frameTicks();

		state2[15] -= GameScreen.perFrame( game.applySpeed( 8192 ) );

		if( state2[21] <= 0 )
		{
			state2[0] = -1;
		}
	}

	public void reinit( int newX, int newY, int newType, int side, int subtype)
	{
		state2[0] = newType;
		setSlot( 1 , game.animations[21]);

		this.state2[14] = newX;

		this.state2[15] = newY;

		this.state2[16] = 0;

		this.state2[20] = -1;

		this.state2[26] = 0;

		state2[28] = 0;

		// Side 4 is stored as 3.
		if( side == 4 )
		{
			side = 3;
		}

		state2[24] = side;

		state2[25] = subtype;

		state2[21] = 0;

		state2[22] = game.dropFor( this.state2[0] );

		// setPhase(0) stores phase 0 without animating. Action codes 0 to 4 then map to phases 1,
		// 8, 10, 11 and 12, and any other code clears the entity.
		setPhase( 0 );

		if( this.state2[0] == 0 ){

			setPhase(1);
		}
		else if( this.state2[0] == 1 ){
			this.setPhase(8);
		}
		else if( this.state2[0] == 2 )
		{
			this.setPhase(10);
		}
		else if( this.state2[0] == 3 )
		{
			this.setPhase(11);
		}
		else if( this.state2[0] == 4 )
		{
			this.setPhase(12);
		}
		else
		{
			this.state2[0] = -1;
			return;
		}
	}

	public void spawn( int variant, int y, int index, int direction)
	{
		resetStance();

		state2[0] = index;

		// variant is stored directly as x in pixels, while y goes through toFixed.
		state2[14] = variant;
		state2[15] = GameScreen.toFixed( y );
		state2[21] = GameScreen.frameTicks( );

		if( this.getAnchor() >= 6 )
		{
			int mx = 0;
			boolean flag = false;
			int my = -6;

			// Anchors 9, 10 and 11 each pick their own animation and action and a horizontal
			// offset in -4..4, keeping my at -6.
			if( this.getAnchor() == 9 )
			{
				setSlot( 1 , game.animations[5] );
				mx = randomInRange( -4, 4 );
				this.setActionState( 11 );
				flag = true;
			}

			if( this.getAnchor() == 10 )
			{
				mx = randomInRange( -4, 4 );
				setSlot( 1 , game.animations[0] );
				this.setActionState(33);
				flag = true;
			}

			if( this.getAnchor() == 11 )
			{
				setSlot( 1 , game.animations[3] );
				mx = randomInRange( -4, 4 );
				this.setActionState(2);
				flag = true;
			}

			// Other anchors of 6 and above get a wider random spread and action 3+(anchor-6), so
			// anchor 7 gives action 4.
			if( !flag )
			{
				this.state2[22] = 1;
				mx = randomInRange(  -6, 6 );
				my = randomInRange( -18, -10 );
				this.setActionState( 3 + ( this.getAnchor() - 6 ) );

				if( state2[21] == 0 )
				{
					int rand = randomInRange( 0, 1 );

					if( rand > 0 )
					{
						game.playEffect( 10 );
					}
					else
					{
						game.playEffect( 12 );
					}
				}
			}

			// Slots 16 and 17 both start from the same vertical velocity, and slot 20 takes the
			// horizontal offset.
			state2[16] = GameScreen.toVelocity( my );
			state2[17] = state2[16];

			state2[20] = mx;
			return;
		}

		if( getAnchor() == 1)
		{
			state2[22] = 1;

			this.setActionState( 2 );

			if( state2[21] == 0 )
			{
				// Vibrates only when the option is enabled, the current level is cleared and the
				// game mode is 2.
				if( game.optionEnabled() && game.isCleared(game.level) && game.gameMode == 2 )
				{
					GameScreen.vibrate(300);
				}

				int rand = randomInRange( 0, 1 );
				if( rand <= 0 )
				{
					game.playEffect( 12 );
				}
				else
				{
					game.playEffect( 11 );
				}
			}
		}
		else if(getAnchor() == 0)
		{
			this.setActionState(0);
		}
		else if(getAnchor() == 4)
		{
			this.setSlot( 1 , game.animations[3] );
			this.setActionState(3);
		}
	}

}
