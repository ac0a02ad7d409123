/*
 * Runs a vertical shooter as a MIDlet whose single full-screen canvas both draws and advances the
 * game. The MIDlet creates the canvas and starts its thread. That thread loads sounds and images
 * once, then loops calling repaint and serviceRepaints until destroyApp clears the alive flag.
 * Each paint call steps the mode machine held in vals[0], runs job twice per frame to move the
 * ship, the shot, three enemy slots and nine enemy bullets, then draws everything and sleeps 35
 * ms. Key callbacks only queue events for paint and job to consume, and scores persist in a
 * four-record store read in the constructor and written at game over.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class namco_f_7650_en_galaxian_v1_0_0 extends MIDlet{

	/**
	 * Static so pauseApp and startApp can reach the single canvas created in the constructor.
	 */
	static myCanvas mc;
	namco_f_7650_en_galaxian_v1_0_0 root;


	//-------------------------------
	// MyCanvas
	//-------------------------------
	public static class myCanvas extends FullCanvas implements Runnable,SoundListener{
		/**
		 * Bottom margin in pixels; the constructor subtracts it, with 6, 9, the font height and 2
		 * more, from the screen height to place ship_y.
		 */
		final static int drln   = 20;

		namco_f_7650_en_galaxian_v1_0_0 midlet;
	 	Random rnd = new Random();
		String mes;
		/**
		 * Slots 1 to 3 hold the title image, the image drawn under the title text and the sound-on
		 * icon; all sprites come from imgClip instead.
		 */
		Image[] img = new Image[4];
		Image imgClip = null;

		/**
		 * Ring buffer of 16 movement events. keyEvent writes at keventend and keyProcess reads at
		 * kevent; both indexes wrap with &0xf, and a zero entry means empty.
		 */
		int[] kEvent = new int[16];
		int kevent=0;
		int keventend=0;

		/**
		 * One-slot fire queue; kfire and kfired both stay 0, so a press waits here until
		 * fireProcess takes it.
		 */
		int[] kFire = new int[1];
		int kfire=0;
		int kfired=0;
		
		/**
		 * Cleared by keyReleased when a release arrives with the ship at a screen edge; after
		 * that, releases are ignored until keyProcess sees a single direction held again.
		 */
		boolean releaseOk=true;

		/**
		 * Parallel arrays with one entry per enemy slot, three slots in all. alnstate is 0 empty,
		 * 1 entering from the top, 2 in formation, 3 turning dive, 4 chase setup, 5 chase, 6 loop,
		 * 7 exploding. alnx and alny are in sixteenths of a pixel.
		 */
		int[] alntype  = new int[3];
		int[] alnstate = new int[3];
		int[] alnchr   = new int[3];
		int[] alnx     = new int[3];
		int[] alny     = new int[3];
		int[] alntimer = new int[3];
		/**
		 * alnSIN and alnCOS form the fixed-point oscillator pair that sways a chasing enemy around
		 * the centre alnc, which is in whole pixels.
		 */
		int[] alnSIN   = new int[3];
		int[] alnCOS   = new int[3];
		int[] alnc     = new int[3];
		/**
		 * alnLR picks the dive side, and nonzero turns right. alnconv is the formation position,
		 * 0..8, where 8 means none. alngoei and alnmyboss tie an escort to the boss slot it
		 * follows, and alndrive sets the sway speed.
		 */
		int[] alnLR    = new int[3];
		int[] alndrive = new int[3];
		int[] alnconv  = new int[3];
		int[] alngoei  = new int[3];
		int[] alnmyboss= new int[3];
		int[] alnpstate= new int[3];
		int[] alngoeihit=new int[3];
		int[] alngoeicnt=new int[3];
		/**
		 * Bit 0 of alnparams lets an enemy dive straight from its entry and loop during its chase.
		 * alnimgoffset is type*14, the first sprite of that type's frame block.
		 */
		int[] alnparams= new int[3];
		int[] alnimgoffset=new int[3];
		/**
		 * Nine enemy bullets of four ints each, starting at index lu<<2: active flag, x, y (both
		 * in sixteenths of a pixel) and a horizontal step clamped to -4..4.
		 */
		int[] tama = new int[36];        // 飛び道具データ(9 * 4)
		/**
		 * rotx, roty and rotchr are 42-entry step tables walked by the turning dive and the loop.
		 * Each entry moves the enemy at most one pixel on each axis and may advance its frame by
		 * one.
		 */
		int[] rotx = new int[] {0, 0, 0, 1, 0, 0, 1, 0, 1, 1, 1,   // サインカーブ用
		                     1, 1, 1, 1, 1, 1, 1, 1, 1,
		                     1, 1, 1, 1, 1, 1, 1, 1, 1,
		                     1, 1, 1, 1, 1,
		                           0, 1, 0, 0, 1, 0, 0, 0};
		int[] roty = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,  // サインカーブ用
		                     -1, -1, -1, 0, -1, 0, 0, -1, 0, 0,
		                      0, 0, 0, 0, 1, 0, 0, 1, 0, 1,
		                      1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		                      1, 1};
		int[] rotchr = new int[] {0, 0, 0, 1, 0, 0, 0, 0, 0, 1,  // 回転用
		                      0, 0, 0, 0, 0, 1, 0, 0, 0, 0,
		                      0, 0, 0, 0, 0, 0, 1, 0, 0, 0,
		                      0, 0, 1, 0, 0, 0, 0, 0, 1, 0,
		                            0, 0};
		/**
		 * Sixteen star colours, chosen by the low four bits of each star's x.
		 */
		int[] scol = new int[16];
		/**
		 * Formation table: conv[p] holds slot+1 of the enemy occupying position p, or 0 when the
		 * position is free.
		 */
		int[] conv = new int[9];		

		/**
		 * Bits of an enemy-type mask in lev_e. Bit n for n<3 allows type n, and the boss bit makes
		 * alnInit spawn a type 3 boss followed by two type 2 escorts.
		 */
		final static int green  = 0b0001;
		final static int violet = 0b0010;
		final static int red    = 0b0100;
		final static int boss   = 0b1000;

		/**
		 * men_d and men_e map the level index vals[42] to a row of lev_d and lev_e. For example,
		 * round 10 gives index 9, men_e[9]=5, and lev_e[5][2]=1 marks a bonus stage.
		 */
		int[] men_d     = new int[] {
		                   0,1,2,3,4,
		                   2,3,4,5,1,
		                   2,4,5,6,5,
		                   4,5,6,7,5,
		                   5,6,7,8,
		                   5,6,7,8,6,
		                   8,9,9};
		int[] men_e     = new int[] {
		                   0,2,1,3,4,
		                   1,2,3,4,5,
		                   1,2,3,4,4,
		                   1,2,3,4,6,
		                   1,2,3,4,
		                   1,2,3,4,1,
		                   3,4,7};

		/**
		 * Columns 0..2 are out-of-16 fire chances at exactly 38, 64 and 90 pixels down (y 608,
		 * 1024, 1440). Column 3 caps how many enemies may be out of formation at once.
		 */
		int[][] lev_d = new int[][] { // 敵の攻撃
		               {0,0,0,1},			// 0
		               {8,0,0,1},			// 1
		               {12,0,0,1},			// 2
		               {16,0,0,2},			// 3
		               {16,8,0,2},			// 4
		               {16,12,0,2},			// 5
		               {16,16,0,3},			// 6
		               {16,16,8,3},			// 7
		               {16,16,12,3},		// 8
		               {16,16,16,3}};		// 9

		/**
		 * Column 0 is the type mask. Column 1 equal to 1 lets random enemies get the straight-dive
		 * bit. Column 2 is the bonus stage kind, copied to vals[44].
		 */
		int[][] lev_e = new int[][] { // 敵の種類(ビット)と出現
               {0b0011,0,0},  			    // 0
		       {0b0111,0,0},				// 1
		       {0b1111,0,0},				// 2
		       {0b1110,0,0},				// 3
		       {0b0111,0b0001,0},			// 4
		       {0b1100,0,0b0001},			// 5
		       {0b1100,0,0b0010},			// 6
		       {0b1100,0,0b0011}};  		// 7


		/**
		 * Indexes of help_msg lines that are drawn centred rather than left-aligned.
		 */
		int[] subTitle = new int[] {
				0,1,2,4,10,21,26,31,38,45,52,60
		};
		
		String[] help_msg = new String[] {
			"----------------------------------",
			"How to play",
			"----------------------------------",
			" ",
			"-- SUMMARY --",
			" ",
			"Destroy the enemy fleet while",
			"dodging their twisting, turning",
			"attacks!",
			" ",
			"-- CONTROLS --",
			" ",
			"Use the Navigation Keys to move",
			"your ship",
			" Move left",
			"  Press < or [4]",
			" Move right",
			"  Press > or [6]",
			" To FIRE",
			"  Press [OK] key or [0]",
			" ",
			"-- SOUND --",
			" ",
			"Press the [*] key to toggle the",
			"sound ON/OFF.",
			" ",
			"-- SCORING --",
			" ",
			"You collect points each time you",
			"destroy one of the alien enemies.",
			" ",
			"-- GAME OVER --",
			" ",
			"If your ship is hit either by an",
			"alien or by one of its missiles,",
			"you lose one life. The game is",
			"over when you run out of lives.",
			" ",
			"-- BONUS LIVES --",
			" ",
			"You are awarded an extra life at",
			"5000 points. Additional lives can",
			"be earned at subsequent",
			"intervals. How high can you score?",
			" ",
			"-- STAGE SELECT --",
			" ",
			"Press 1, 2 or 3 to start from",
			"stage 11, 21 or 31. You receive a",
			"5000, 10000 or 15000 point bonus",
			"when starting this way.",
			" ",
			"-- BONUS STAGE --",
			" ",
			"There are bonus stages at stage",
			"10 and stage 20.  You get 800",
			"points for destroying each boss",
			"alien with 2 goei ships. How many",
			"800s can you collect?",
			" ",
			"-- DETAILED CONTROLS --",
			" ",
			"1. Title Screen",
			" Start Game:",
			"  press center key",
			" ",
			" Quit Game:",
			"  Press the left soft key",
			" ",
			"2. Pause Screen",
			" Return to Game:",
			"  Press the right soft key",
			" "
		};
		/**
		 * Largest allowed top line of the help view: the total line count minus the vals[25]/15
		 * lines that fit on screen.
		 */
		int helpMaxl;
		/**
		 * Bit 0 asks the next help paint to scroll up one line and bit 1 asks it to scroll down.
		 * Paint consumes and clears the flag, and keys set it only while it is zero.
		 */
		int helpCursolFlag;

		/**
		 * Shared game state by index. Slots used here include 0 mode, 1 round, 2 spare lives, 3
		 * score, 5 screen kind, 22/23 formation offset and step, 27 sound on, 32 high score, 33
		 * pause, 34 mode countdown, 49/50 ship position, 54/55/56 shot position and in-flight
		 * flag, and 59 last score.
		 */
		int[] vals    = new int[60];

		Font fnt    = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);

		/**
		 * Movement and fire flags fed by the queues; k_num1..3 mark the start stage chosen on the
		 * title screen.
		 */
		int k_right;
		int k_left;
		int k_fire;
		int k_num1,k_num2,k_num3;

		/**
		 * Bit 1 is set while left is held and bit 0 while right is held, as tracked by keyProcess.
		 */
		int keyFlag=0;

		private RecordStore recordStore = null;
		
		int	  screen_height, screen_width;
		int	  ship_y;
		long  now_time =System.currentTimeMillis();
		long  now_date =(now_time+32400000)/86400000;
		/**
		 * Limit time, kept in record 4 as eight big-endian bytes and set to 30 days after the
		 * store was first created.
		 */
		long  lmt_time;
		boolean init_end=false;
		/**
		 * Title start time; gameStart is refused until startGame is set, one second after it.
		 */
		long titleTimerS,titleTimerE;
		boolean startGame=false;
		/**
		 * Source rectangles {x, y, width, height} in the sheet imgClip, indexed by the frame
		 * numbers passed to drawClipImage.
		 */
		int[][] clip_pos=new int[][]{
			{   0,   0, 18, 18},  //  0
			{  18,   0, 18, 18},  //  1
			{  36,   0, 18, 18},  //  2
			{  54,   0, 18, 18},  //  3
			{  72,   0, 18, 18},  //  4
			{  90,   0, 18, 18},  //  5
			{ 108,   0, 18, 18},  //  6
			{ 126,   0, 18, 18},  //  7
			{ 144,   0, 18, 18},  //  8
			{ 162,   0, 18, 18},  //  9
			{ 180,   0, 18, 18},  // 10
			{ 198,   0, 18, 18},  // 11
			{ 216,   0, 18, 18},  // 12
			{ 234,   0, 18, 18},  // 13
			{   0,  18, 18, 18},  // 14
			{  18,  18, 18, 18},  // 15
			{  36,  18, 18, 18},  // 16
			{  54,  18, 18, 18},  // 17
			{  72,  18, 18, 18},  // 18
			{  90,  18, 18, 18},  // 19
			{ 108,  18, 18, 18},  // 20
			{ 126,  18, 18, 18},  // 21
			{ 144,  18, 18, 18},  // 22
			{ 162,  18, 18, 18},  // 23
			{ 180,  18, 18, 18},  // 24
			{ 198,  18, 18, 18},  // 25
			{ 216,  18, 18, 18},  // 26
			{ 234,  18, 18, 18},  // 27
			{   0,  36, 18, 18},  // 28
			{  18,  36, 18, 18},  // 29
			{  36,  36, 18, 18},  // 30
			{  54,  36, 18, 18},  // 31
			{  72,  36, 18, 18},  // 32
			{  90,  36, 18, 18},  // 33
			{ 108,  36, 18, 18},  // 34
			{ 126,  36, 18, 18},  // 35
			{ 144,  36, 18, 18},  // 36
			{ 162,  36, 18, 18},  // 37
			{ 180,  36, 18, 18},  // 38
			{ 198,  36, 18, 18},  // 39
			{ 216,  36, 18, 18},  // 40
			{ 234,  36, 18, 18},  // 41
			{   0,  54, 18, 18},  // 42
			{  18,  54, 18, 18},  // 43
			{  36,  54, 18, 18},  // 44
			{  54,  54, 18, 18},  // 45
			{  72,  54, 18, 18},  // 46
			{  90,  54, 18, 18},  // 47
			{ 108,  54, 18, 18},  // 48
			{ 126,  54, 18, 18},  // 49
			{ 144,  54, 18, 18},  // 50
			{ 162,  54, 18, 18},  // 51
			{ 180,  54, 18, 18},  // 52
			{ 198,  54, 18, 18},  // 53
			{ 198,  72, 20, 26},  // 54: 自機
			{ 144,  72, 18, 18},  // 55: 敵爆発
			{ 162,  72, 18, 18},  // 56: 敵爆発
			{ 180,  72, 18, 18},  // 57: 敵爆発
			{   0,  72, 36, 36},  // 58: 自機爆発
			{  36,  72, 36, 36},  // 59: 自機爆発
			{  72,  72, 36, 36},  // 60: 自機爆発
			{ 108,  72, 36, 36},  // 61: 自機爆発
			{  72, 120, 15, 7},  //  62: 150点 
			{  88, 120, 15, 7},  //  63: 200点 
			{ 104, 120, 15, 7},  //  64: 300点 
			{ 120, 120, 15, 7},  //  65: 800点 
			{   0, 112, 32, 16},  //  66
			{  32, 112, 40, 8},  //  67
			{  32, 120, 8, 8},  //  68: ラウンド 1
			{  40, 120, 16, 8},  //  69: ラウンド 10
			{  73, 109, 10, 10},  //  70:0 
			{  85, 109, 10, 10},  //  71:1 
			{  96, 109, 10, 10},  //  72:2 
			{ 107, 109, 10, 10},  //  73:3 
			{ 119, 109, 10, 10},  //  74:4 
			{ 130, 109, 10, 10},  //  75:5 
			{ 142, 109, 10, 10},  //  76:6 
			{ 153, 109, 10, 10},  //  77:7 
			{ 164, 109, 10, 10},  //  78:8 
			{ 176, 109, 10, 10},  //  79:9 
			{  56, 120, 6, 8}   //  80: 残機
		};

		/**
		 * The one Sound in use; each new play stops and releases the previous one first.
		 */
		Sound audio;
		boolean spScore=false;
		byte melody[][];
		boolean wavflg[];
		/**
		 * Lower values win. sndreq keeps the pending request with the smallest value, and sndplay
		 * cuts in only when nothing is playing or the playing sound's value is not smaller.
		 * priority.length in nowSound or ReqNo means none.
		 */
		int     priority[] = new int[] {1,5,4,4,2,3,6};
		int     nowSoundP=0;
		int     nowSound  =priority.length;
		int     ReqNo     =priority.length;
		/**
		 * SoundTimerS records when the current sound started; run clears nowSound once that
		 * sound's fixed duration has passed.
		 */
		long    SoundTimerS=0,SoundTimerE=0; 
		/**
		 * Frame counter; the run loop resets it and requests garbage collection when it reaches
		 * 15.
		 */
		int     countPaint=0;
		/**
		 * Cycles 0..19 on title frames; the start prompt shows for the first 15 of them.
		 */
		int     countMsgBlink=0;
		public myCanvas(namco_f_7650_en_galaxian_v1_0_0 m)
		{
			// Measures the screen, fills colour and layout slots in vals, then opens the record
			// store and reads back both scores and the limit time.
			midlet = m;

			screen_height = getHeight();
			screen_width  = getWidth();

			// Example: a 176-pixel screen with a 12-pixel font gives ship_y = 176-20-6-9-12-2 =
			// 127.
			ship_y=screen_height-drln-6-9-fnt.getHeight()-2;

			// 星の色
			int i=0;

			// Colours are packed by convColor into 0xRRGGBB ints.
			scol[i++]=convColor(  0,  0,222);
			scol[i++]=convColor(255,255,  0);
			scol[i++]=convColor(  0,151,151);
			scol[i++]=convColor(  0,104,222);
			scol[i++]=convColor(222,  0,222);
			scol[i++]=convColor(151,  0,222);
			scol[i++]=convColor(255,  0,  0);
			scol[i++]=convColor(127,127,127);
			scol[i++]=convColor(222, 71,  0);
			scol[i++]=convColor(222,  0,222);
			scol[i++]=convColor(222,222,222);
			scol[i++]=convColor(  0,222,222);
			scol[i++]=convColor( 13,191, 86);
			scol[i++]=convColor( 42,227,120);
			scol[i++]=convColor( 53,127,215);
			scol[i++]=convColor(228,223,138);

			// vals[24] and vals[25] hold the screen width and height and vals[28] the font height;
			// all drawing uses these slots.
			vals[24]=getWidth();
			vals[25]=screen_height;
			vals[8] =fnt.charWidth(' ');
			vals[28] =fnt.getHeight();

			vals[6]=0;
			vals[7]=screen_height-vals[28];
			vals[10]=convColor(  0,  0,  0);
			vals[11]=convColor(255,255,255);			
			vals[12]=convColor(255,255,255);
			vals[13]=convColor(255,255,  0);
			// Formation sway step; job adds twice this value to vals[22] on each tick.
			vals[23]=4;
			vals[58]=0;
			helpMaxl=help_msg.length-vals[25]/15;
			helpCursolFlag=0;
			try{
			byte[] bt=new byte[9];
			// Sound starts on.
			vals[27]=1;	
			recordStore = RecordStore.openRecordStore("Galaxian",true);
			int rsnum=recordStore.getNumRecords();
			// A store with any record count other than 0 or 4 is deleted and rebuilt.
			if(rsnum!=0 && rsnum!=4){
				RecordStore.deleteRecordStore("Galaxian");
				rsnum=0;
			}
			//最初はデータがないから
			if(rsnum==0){
				// Records 1..3 are created from the new zero-filled array: one byte, then two
				// four-byte scores of 0. Record 4 gets the limit time as eight bytes, most
				// significant first.
				recordStore.addRecord(bt,0,1);//[0] 初期
				recordStore.addRecord(bt,1,4);//[1] 初期
				recordStore.addRecord(bt,5,4);//[2] 初期
				lmt_time=now_time+(86400000L*30L);
				for(int lu=0;lu<8;lu++){ bt[lu]=(byte)((lmt_time>>(8*(7-lu)))&0xff); }
				recordStore.addRecord(bt,0,8);//[3] 一ヶ月後の期限
			}
			bt=recordStore.getRecord(1);
			bt=recordStore.getRecord(2);
			// Record 2 holds the high score, read big-endian the same way b2int reads.
			vals[32]=((bt[0]&0xff)<<24)|((bt[1]&0xff)<<16)|((bt[2]&0xff)<<8)|(bt[3]&0xff);//------ハイスコアの取得
			bt=recordStore.getRecord(3);
			// Record 3 holds the last score.
			vals[59]=((bt[0]&0xff)<<24)|((bt[1]&0xff)<<16)|((bt[2]&0xff)<<8)|(bt[3]&0xff);//------ラストスコアの取得
			bt=recordStore.getRecord(4);
			recordStore.closeRecordStore();
			// Rebuilds the 64-bit limit time from record 4, with byte 0 supplying the top eight
			// bits.
			lmt_time=(((long)(bt[0]&0xff))<<56)|(((long)(bt[1]&0xff))<<48)|(((long)(bt[2]&0xff))<<40)|(((long)(bt[3]&0xff))<<32)
					|(((long)(bt[4]&0xff))<<24)|(((long)(bt[5]&0xff))<<16)|(((long)(bt[6]&0xff))<<8 )|(long)(bt[7]&0xff);//------1ヶ月期限の取得
			
			}catch(RecordStoreException e){}

		}
		/**
		 * Example: convColor(255,255,0) gives 0xFFFF00.
		 */
		private int convColor(int r,int g,int b){
			return (r<<16)+(g<<8)+b;
		}

		public void run(){
			// The first call loads resources while painting a progress bar, then loops until the
			// MIDlet's alive flag clears. The frame rate comes from the 35 ms sleep inside paint,
			// not from this loop.
			try{
				///////////////////////// 初期化
				if(!init_end){
					mes="";
					
					vals[0] = 1;
					vals[5] = 1;
					mes = "Loading";
					// vals[5]=2 selects the loading screen; vals[21] is the bar width in pixels.
					vals[5] = 2;
					vals[21] = 0;
					repaint();
					// サンプルデータ
					melody = new byte[3][];
					wavflg = new boolean[3];
					// Each sound file is read byte by byte into memory; an exception leaves that
					// melody null.
					for(int i=0;i<3;++i){ // 効果音ファイル
						try{
							wavflg[i]=false;
							InputStream soundStream = getClass().getResourceAsStream("/snd/"+i+".wav");
							if(soundStream != null){
								ByteArrayOutputStream bos = new ByteArrayOutputStream();//ストリームを読み込むためのインスタンス
								int data = soundStream.read();
								while(data>=0){
									bos.write(data);
									data = soundStream.read();
								}
								melody[i] = bos.toByteArray();//インスタンスをbyteに変換
							}
							else System.err.println("stream null2");
							wavflg[i]=true;
							soundStream = null;
							System.gc();
		    	        }catch(Exception e){
		    	        	melody[i] = null;
		    	        }
						// The bar grows by 14 per sound and by 14, 13 and 13 for the images, then
						// jumps to 97, just inside the 100-pixel frame.
						vals[21]+=14;
						repaint();
					}
					
					

					imgClip = Image.createImage("/img/galaxian.png");
					vals[21]+=14;
					repaint();

					img[1]  = Image.createImage("/img/title.png");
					vals[21]+=13;
					repaint();

					img[2]  = Image.createImage("/img/namco.png");
					vals[21]+=13;
					repaint();

					img[3]  = Image.createImage("/img/sound1.png");
					vals[21]=97;
					repaint();

					Thread.sleep(50);
					serviceRepaints();
					System.gc();
					// Enters title mode and starts its one-second delay before a game may begin.
					vals[0]=2;
					titleTimerS=System.currentTimeMillis();
					// vals[5] at 10 or more makes paint run the title and game branch.
					vals[5] = 10;
					System.gc();
					vals[39]=5;
				}
				init_end=true;
				//---- mainloop
				while (midlet.alive){
					// When the round number changes, recompute the level index and the round's
					// enemy count. Rounds 1..32 use index round-1; later rounds cycle through
					// indices 20..31, so round 45 gives 20+(12%12)=20.
					if(vals[46]!=vals[1] && vals[1]!=0){
						if(vals[1]<=32) vals[42]=vals[1]-1;
						else vals[42]=20+((vals[1]-33)%12);

						//敵の出現数
						vals[44]=lev_e[men_e[vals[42]]][2];
						//round1.
						if(vals[1]==1) vals[39]=5;
						else if(vals[42]==30) vals[39]=44;
						else if(vals[44]==0) vals[39]=10;
						else if(vals[44]==1) vals[39]=9;
						else vals[39]=12;
					}
					vals[46]=vals[1];
					repaint();
					serviceRepaints();

					// Ends any sound whose fixed play time has passed, so lower-priority requests
					// can play again.
					SoundTimerE=System.currentTimeMillis();
					if(nowSound==0) {	// ゲーム開始
						if(SoundTimerE-SoundTimerS >= 4510) nowSound=priority.length;
					}else if(nowSound==1) {	// ミス
						if(SoundTimerE-SoundTimerS >= 1033) nowSound=priority.length;
					}else if(nowSound==2) {	// 残機アップ
						if(SoundTimerE-SoundTimerS >= 598) nowSound=priority.length;
					}else if(nowSound==3) {
						if(SoundTimerE-SoundTimerS >= 873) nowSound=priority.length;
					}else if(nowSound==4) {
						if(SoundTimerE-SoundTimerS >= 2551) nowSound=priority.length;
					}else if(nowSound==5) {
						if(SoundTimerE-SoundTimerS >= 2133) nowSound=priority.length;
					}else if(nowSound==6) {
						if(SoundTimerE-SoundTimerS >= 8336) nowSound=priority.length;
					}

					if(countPaint==15) {countPaint=0; System.gc(); }
				}
				// Reached once destroyApp has set alive to false.
				midlet.notifyDestroyed();

			}catch(Exception e){
				System.out.println("MAIN:"+e.toString());
				e.printStackTrace();
				vals[5] = 1;
				mes=e.toString();
				repaint();
			}
		}
		private int b2int( byte[] bs, int o ) {
			// Big-endian read of four bytes at o; for example, {0,0,1,2} at offset 0 gives 258.
			return ( bs[ o ] & 0xFF ) <<24
			| ( bs[ o + 1 ] & 0xFF ) <<16
			| ( bs[ o + 2 ] & 0xFF ) <<8
			| ( bs[ o + 3 ] & 0xFF );
		}
		private void job(){
			// One game tick, called twice per frame by paint. It refills empty slots while a
			// boss's escorts are pending, moves the ship, shot and bullets, and runs each occupied
			// position's enemy state machine. It then tests hits, updates score and lives, and
			// sways the formation.
			int alivecount=0;
			int percent=0;
			int lead=0;

			for(int lu=0; lu<3; lu++){
				// alivecount counts enemies out of formation, meaning any state other than 0 and
				// 2.
				if(alnstate[lu]!=0 && alnstate[lu]!=2) alivecount++;
				// While vals[41] is 1 or 2 a boss has just spawned, so empty slots receive its
				// escorts at once.
				if(alnstate[lu]==0 && (vals[41]==1 || vals[41]==2)) alnInit(lu);
			}

			// vals[51] is the ship mode: 1 under control, 2 exploding, 3 waiting to return, 0
			// hidden.
			switch(vals[51]){
				case 1:	// プレイ中
					// The ship moves 60 sixteenths (3.75 px) per tick, which is 7.5 px per frame,
					// and only while it is inside 0..screen_width-20 pixels.
					if(k_right!=0){ 				// 左右移動
						if(vals[49]<(screen_width-20)<<4) vals[49]+= 60; }
					else if(k_left!=0){
						if(vals[49]>0) vals[49]-= 60; }
					
					fireProcess();
					
					// A queued fire launches a shot from the ship unless a shot is already in
					// flight or the start event is running.
					if(vals[0]!=3 && vals[56]==0 && (k_fire==1)){ // ビーム処理
						vals[56]= 1;
 						vals[54]=vals[49]+160;	// カーソルX
						vals[55]=vals[50]-80 ;	// カーソルy
						k_fire=0;
					}
					break;
				
				// Explosion frames 58..61 each last three ticks. After frame 61 the ship hides
				// off-screen in mode 3 with a countdown of 100.
				case 2: // ミス
					vals[53]-=2;
					if(vals[53]==0){
						vals[52]++;
						if(vals[52]==62){
							vals[52]=54;
							vals[51]=3;
							vals[53]=100;
							vals[49]=-(30<<4);
						}
						else vals[53]=6;
					}
					break;
				
				// The ship returns centred only after the countdown ends and every enemy is back
				// in formation or gone, and never during game over.
				default: // その他(ラウンド開始、入場)
					if(vals[53]==0){
						if(alivecount==0 && vals[0]!=7 && vals[0]!=4){ vals[51] = 1; vals[49] = ((screen_width-20)>>1)<<4; }
					}else vals[53]-=2;
					break;
			}
			
			// カーソル処理
			if(vals[56]==0){ 	//カーソルがない
				vals[54]=vals[49]+160;
				vals[55]=vals[50]-80 ;
			}else{
				if(vals[55]<0){ 
					//カーソル飛距離外
					vals[56]=0;
				}else{
					vals[55]-=2*60;
				}
			}

			// 敵弾
			for(int lu=0;lu<9;lu++){
				if(tama[lu<<2]!=0){
					tama[(lu<<2)+1]+=tama[(lu<<2)+3]*2;
					tama[(lu<<2)+2]+=60;
					if(tama[(lu<<2)+2]>screen_height<<4) tama[lu<<2]=0;
				}
			}

			// Dives still allowed this tick: the level's cap minus the enemies already out, so a
			// cap of 2 with one enemy out gives 1. Each dive started lowers the count, and a
			// negative value stops entering enemies from diving straight.
			int jibasha=(lev_d[men_d[vals[42]]][3]-alivecount);		// 自爆攻撃可能回数
			// Positions 6..0 are visited through conv, so each occupied slot is updated once.
			// alnpstate keeps each slot's state from before this tick's switch.
			for(int lu=6; lu>=0; lu--){
				int lu2=conv[lu];
				if(lu2!=0){
					lu2--;
					alnpstate[lu2]=alnstate[lu2];
					// percent is 1..16 and is compared with the level's fire chances at the three
					// exact heights.
					percent=1+((Math.abs(rnd.nextInt()))%16);

					// Enemies fire only while the ship is under control, no boss-kill pause
					// (vals[9]) is running, and the enemy is not exploding. With lev_d row 4
					// {16,8,0}, an enemy always fires at 38 px, fires half the time at 64 px, and
					// never fires at 90 px.
					if(vals[9]==0 && alnstate[lu2]!=7 && vals[51] == 1 && (
						(alny[lu2]== 608 && percent<=lev_d[men_d[vals[42]]][0])
						|| (alny[lu2]==1024 && percent<=lev_d[men_d[vals[42]]][1])
						|| (alny[lu2]==1440 && percent<=lev_d[men_d[vals[42]]][2]))
						){ 
						// The first free bullet slot is used, aimed by the x gap to the ship; when
						// all nine are busy nothing fires.
						for(int tl=0; tl<9; tl++){
							int lu3=tl<<2;
							if(tama[lu3]==0){
								tama[lu3]=1; lu3++;
								tama[lu3]= alnx[lu2]+160; lu3++;
								tama[lu3]= alny[lu2]+64+160; lu3++;
								tama[lu3]= vals[49]-alnx[lu2];
								if(tama[lu3]<-4) tama[lu3]=-4;
									else if(tama[lu3]>4) tama[lu3]=4;
								break;
							}
						}
					}

					
					switch(alnstate[lu2]){
						case 1:	// 現れる
							// Entering: the enemy moves 2 px down per tick while its timer runs
							// down by 2.
							alny[lu2]+=32;
							alntimer[lu2]-=2;
							// Outside normal play, or when too many enemies are already out, the
							// straight-dive bit and escort link are cleared so the enemy settles
							// into formation.
							if(vals[51]!=1 || jibasha<0 || vals[0]!=6){
								if(jibasha<0) jibasha++;
								alnparams[lu2]&=0b11111110;
								alngoeicnt[lu2]=0; alngoeihit[lu2]=0;
								alngoei[lu2]=0; alnmyboss[lu2]=0;
							}

							if((alnparams[lu2]&1)==0){
								// Over the last 12 timer units the frame steps down to the base;
								// timer 8, for example, shows base+4.
								if(alntimer[lu2]<=6*2 && alntimer[lu2]>=0) alnchr[lu2]= (alntimer[lu2]>>1) + alnimgoffset[lu2];
								if(alntimer[lu2]==0){
									alnstate[lu2] = 2;
									// Formation wait before diving is 120 - 12*men_d: 120 on row 0
									// and 12 on row 9.
									alntimer[lu2]=120-men_d[vals[42]]*12;
								}
							}else{
								// With the straight-dive bit set, the enemy skips the formation
								// and goes into the chase.
								if(alntimer[lu2]==0) alnstate[lu2]=4;
							}
							
							// 編隊位置へ寄せる
							int rand_tmp = vals[22]+(((alnconv[lu2]%4)+1)<<8)+((alnconv[lu2]%4)<<4)*6;
							if(rand_tmp>alnx[lu2]) alnx[lu2]+= 32; 
							else if(rand_tmp==0) {}
							else alnx[lu2]-= 32;

							break;
						case 2:	// in
							// The enemy moves with the formation sway. Non-boss enemies flap by
							// position: x in pixels mod 12 of 0..2 or 6..8 picks frame 12 or 13 of
							// the type's block.
							alnx[lu2]+= vals[23]*2;
							if(alntype[lu2]!=3){
								rand_tmp=(alnx[lu2]>>4)%12;
								if(rand_tmp==0 || rand_tmp==1 || rand_tmp==2) alnchr[lu2] = 12 + alnimgoffset[lu2];
								else if(rand_tmp==6 || rand_tmp==7 || rand_tmp==8 ) alnchr[lu2] = 13 + alnimgoffset[lu2];
								else alnchr[lu2] = alnimgoffset[lu2];
							}
							
							int request=0;
							// Escorts watch each boss that is entering, waiting, or has just left
							// the formation. A listed position pair holds the escort's timer at 45
							// so it stays put. Any other boss still in place freezes the escort's
							// countdown, and a boss just starting its dive claims the escort and
							// makes it dive at once.
							if(alntype[lu2]==2){
								for(int lu3=0; lu3<3; lu3++){
									if(alntype[lu3]==3 && (alnstate[lu3]==1 || alnstate[lu3]==2 || (alnstate[lu3]==3 && alnpstate[lu3]==2))){
										if((alnconv[lu2]==0 && (alnconv[lu3]==6 || alnconv[lu3]==7)) ||
										 (alnconv[lu2]==1 &&  alnconv[lu3]==7) ||
										 (alnconv[lu2]==2 && alnconv[lu3]==4) ||
										 (alnconv[lu2]==3 && (alnconv[lu3]==4 || alnconv[lu3]==5))){
										 	// legal
										 	if(request==0) alntimer[lu2]=45;
										}else{
											if(alnstate[lu3]!=3) request=1;
											else{
												request=2;
												alngoei[lu2]=1; alnmyboss[lu2]=lu3;
											}
										}
									}
									if(request==2){
										alntimer[lu2] = 0;
										break;
									}
								}
							}
							if(request==0 && alntimer[lu2]!=0) alntimer[lu2]--;
							
							// A dive needs the ship under control and either a boss to follow or a
							// free dive from jibasha, and never starts during the start event or
							// game over.
							final boolean crit= (vals[51] == 1 && (alngoei[lu2]!=0 || jibasha>0));
							if(alntimer[lu2]==0 && crit && vals[0]!=3 && vals[0]!=4 ){
								alnstate[lu2] = 3;
								// The turning dive lasts 84 timer units, counted down by 2 per
								// tick.
								alntimer[lu2] = 42*2;
								if(alngoei[lu2]!=0) alnLR[lu2] = alnLR[alnmyboss[lu2]];
								else{
									jibasha--;
									// Free divers turn toward the ship's side; escorts copy their
									// boss's side.
									if(alnx[lu2]>vals[49]) alnLR[lu2]=1;
									else alnLR[lu2]=0;
								}
								alnchr[lu2] = alnimgoffset[lu2];
							}
							break;
						case 3:	// S旋回突撃
							if(alntype[lu2]==3){ // 敵がボスのとき
								// On the boss's first dive tick, counts the escorts tied to it
								// that are also diving; calc_score uses this count.
								if(alntimer[lu2]==42*2){
									alngoeicnt[lu2]=0;
									alngoeihit[lu2]=0;
									for(int lu3=0;lu3<3;lu3++){
										if(alngoei[lu3]!=0 && alnmyboss[lu3]==lu2 && alnstate[lu3]==3) alngoeicnt[lu2]++;
									}
								}
							}

							alntimer[lu2] -= 2;
							// Every other tick, two table entries are applied. Timer 80 gives
							// percent 2 and entries 0 and 1, and timer 0 gives 42 and entries 40
							// and 41, so the 21 steps walk all 42 entries once.
							if( (alntimer[lu2]%4)==0){
								percent=42-(alntimer[lu2]>>1);
								lead=lu2;
								// Escorts turn by their boss's side, so they fly the same curve.
								if(alngoei[lu2]!=0) lead=alnmyboss[lu2];

								if(alnLR[lead]!=0){
									for(int lu3=0; lu3<2; lu3++){
										alnx[lu2]+= rotx[((percent+lu3)-2)%42]<<4;
										alny[lu2]+= roty[((percent+lu3)-2)%42]<<4;
										alnchr[lu2]+= rotchr[((percent+lu3)-2)%42]; }
								}
								else{
									for(int lu3=0; lu3<2; lu3++){
										alnx[lu2]-= rotx[((percent+lu3)-2)%42]<<4;
										alny[lu2]+= roty[((percent+lu3)-2)%42]<<4;
										alnchr[lu2]-= rotchr[((percent+lu3)-2)%42];
										if(alnchr[lu2]<alnimgoffset[lu2]) alnchr[lu2] =11 + alnimgoffset[lu2];
									}
								}
							}
							if(alntimer[lu2]==0){
								alnstate[lu2] = 4;
							}
							break;
						case 4:	// 追撃前微修正
							if(alngoei[lu2]!=0) lead=alnmyboss[lu2];
								else lead=lu2;
							
							// Sets the chase sway from the x gap to the ship: half the gap in
							// pixels (>>5 of sixteenths), plus or minus 8, clamped to 24..56 or
							// -56..-24. An enemy 40 px right of the ship gets 20+8=28. The centre
							// alnc is the current x minus that value, and the sine term is stored
							// times 256 so the sway starts at the current x.
							if(alnx[lead]>=vals[49]){
								alnSIN[lu2]=((alnx[lu2]-vals[49])>>5)+8;
								if(alnSIN[lu2]<24) alnSIN[lu2]=24; 
								else if(alnSIN[lu2]>56) alnSIN[lu2]=56;
							}else{
								alnSIN[lu2]=((alnx[lu2]-vals[49])>>5)-8;
								if(alnSIN[lu2]>-24) alnSIN[lu2]=-24; 
								else if(alnSIN[lu2]<-56) alnSIN[lu2]=-56;
							}
							
							alnc[lu2]  = (alnx[lu2]>>4)-alnSIN[lu2];
							alnSIN[lu2]= alnSIN[lu2]<<8;
							alnCOS[lu2]= 0;
							alnstate[lu2] = 5;
							break;
						// The chase motion itself runs after this switch, for slots that began the
						// tick in state 4 or 5.
						case 5:	// 追撃
							break;
						case 6:	// 威嚇
							// A loop over 84 timer units. The first half walks the table entries
							// backwards and the second half walks them forwards with x reversed,
							// then the chase resumes.
							alntimer[lu2]-=2;
							int lp=alntimer[lu2];
							boolean fl,lr;
							if(lp>=42){
								fl=true;
								lp=lp-42;
								if(alnLR[lu2]==0) lr=true;
								else lr=false;
							}else{
								fl=false;
								lp=42-lp-2;
								if(alnLR[lu2]!=0) lr=true;
								else lr=false;
							}

							if(fl){
								for(int lu3=1; lu3>=0; lu3--){
									if(!lr) alnx[lu2]+= rotx[((lp+lu3))%42]<<4;
									else alnx[lu2]-= rotx[((lp+lu3))%42]<<4;
									alny[lu2]+= roty[((lp+lu3))%42]<<4;
									if(alnLR[lu2]!=0){
										alnchr[lu2]-= rotchr[((lp+lu3))%42];
										if(alnchr[lu2]<alnimgoffset[lu2]) alnchr[lu2] =11 + alnimgoffset[lu2]; }
									else{
										alnchr[lu2]+= rotchr[((lp+lu3))%42];
										if(alnchr[lu2]>11+alnimgoffset[lu2]) alnchr[lu2] = alnimgoffset[lu2]; }
								}
							}else{
								for(int lu3=0; lu3<2; lu3++){
									if(!lr) alnx[lu2]+= rotx[((lp+lu3))%42]<<4;
									else alnx[lu2]-= rotx[((lp+lu3))%42]<<4;
									alny[lu2]+= roty[((lp+lu3))%42]<<4;
									if(alnLR[lu2]!=0){
										alnchr[lu2]-= rotchr[((lp+lu3))%42];
										if(alnchr[lu2]<alnimgoffset[lu2]) alnchr[lu2] =11 + alnimgoffset[lu2]; }
									else{
										alnchr[lu2]+= rotchr[((lp+lu3))%42];
										if(alnchr[lu2]>11+alnimgoffset[lu2]) alnchr[lu2] = alnimgoffset[lu2]; }
								}
							}

							if(alntimer[lu2]==0){
								alnstate[lu2] = 5;
							}
							break;
						case 7: // 爆発
							// Explosion frames are 55, 55, 56, 56, 57, 57 as the timer climbs
							// 0..5; at 6 the slot is reset by alnInit.
							if(alntimer[lu2]==6) alnInit(lu2);
							else{
								alnchr[lu2] = 55+(alntimer[lu2]>>1);
								alntimer[lu2]++;
							}
							break;
						default:
							break;
					}
					
					// Chase motion: 2 px down per tick plus two rotation steps of the (alnSIN,
					// alnCOS) pair scaled by alndrive, which swings x around alnc. A larger drive,
					// such as type 1's 4, gives a faster sway.
					if((alnpstate[lu2]==4) || (alnpstate[lu2]==5)){	// 画面外から攻撃する
						alny[lu2]+=32;

						// 敵飛距離
						for(int tl=0;tl<2;tl++){
							alnSIN[lu2]+= (alnCOS[lu2]>>7)*alndrive[lu2];
							alnCOS[lu2]-= (alnSIN[lu2]>>7)*alndrive[lu2];
							alnx[lu2]  = ( (alnc[lu2]+( (alnSIN[lu2]>>8)   ))<<4); }

						// Above the bottom band, the frame leans toward the ship. percent is twice
						// the x gap over the height gap, clamped to 0..2, and is added to or taken
						// from frame 6. czx is forced to 1 to avoid dividing by zero when the
						// enemy is level with the ship.
						if(alny[lu2]<(screen_height-32)<<4){
							int czx=(ship_y<<4)-alny[lu2];
							if(czx==0) czx=1;	// 自機と同じ高さ

							if(alngoei[lu2]!=0) lead=alnmyboss[lu2];
								else lead=lu2;
							
							if(alnx[lead]>vals[49]){
								percent=((alnx[lu2]-vals[49])<<1)/czx;	// 敵X幅査定
								if(percent>2) percent=2;
								else if(percent<0) percent=0;
								alnchr[lu2] = 6+percent + alnimgoffset[lu2]; 
							}else{
								percent=((vals[49]-alnx[lu2])<<1)/czx;
								if(percent>2) percent=2;
								else if(percent<0) percent=0;
								alnchr[lu2] = 6-percent + alnimgoffset[lu2];
							}
						}

						// Leaving the bottom or either side sends the enemy back through alnInit,
						// which re-enters it from the top.
						if(alny[lu2]>screen_height<<4 || alnx[lu2]<-320 || alnx[lu2]>((screen_width)<<4)){
							// リセット
							alnInit(lu2);
						}
						// Enemies with the straight-dive bit may loop: at exactly 98 px down,
						// facing straight, about half the time.
						if((alnparams[lu2]&1)!=0 && alny[lu2]==1568 && alnchr[lu2] ==( 6+alnimgoffset[lu2]) && (rnd.nextInt()%2)==0 ){
							alntimer[lu2]=84; alnstate[lu2] = 6;
						}
					}
					
				}
			}

			// 当たり判定＆点
			int pnt=0,fl=0;
			// The shot's hit box is about 8 px each way around the enemy origin, after removing
			// the shot's 10-pixel offset. Every enemy overlapping the shot is scored, and the shot
			// then ends.
			for(int lu2=2; lu2>=0; lu2--){
				if(alnstate[lu2]!=0 && alnstate[lu2]!=7 && alnstate[lu2]<7 && vals[0]!=4){
					if(vals[56]!=0){
						int czx=vals[54]-160-alnx[lu2];
						int czy=vals[55]-160-alny[lu2];
						if( (czx>=-128 && (czx+1)<=128) && (czy>=-128 && czy<=128) ){
							fl=1; // 当たり
							pnt+=calc_score(lu2);
						}
					}

					// Body contact is tested only for enemies near the ship's row, within 15 px on
					// either side and from 12 px above to 9 px below. A hit scores the enemy,
					// explodes the ship, takes a life and clears queued movement.
					if(vals[51]==1 && alny[lu2]>=((ship_y-15-2)<<4)){   // 自機の吹っ飛び範囲
						int czx=vals[49]-alnx[lu2];
						int czy=(vals[50]+(2*3))-alny[lu2];
						if( czx>=-240 && czx<=240 && czy>=-192 && czy<=144 ){
							sndreq(1);
							DeviceControl.startVibra(1,2000);
							if(alnstate[lu2]!=0 && alnstate[lu2]!=7) pnt+=calc_score(lu2);
							vals[52]=58; vals[51]=2; vals[53]=6;
							vals[2]--;	// 残機
							keyClear();
						}
					}
				}
			}
			if(fl!=0){ vals[56]=0; }

			// 敵弾
			if(vals[51] == 1){
				// Bullets hit within 9 px each way of the ship; one hit ends the check for this
				// tick.
				for(int lu2=8; lu2>=0; lu2--){
					if(tama[lu2<<2]!=0 && tama[(lu2<<2)+2]>=((ship_y-9-2)<<4)){
						int czx=vals[49]+160-tama[(lu2<<2)+1];
						int czy=(vals[50]+(2*3))+160-tama[(lu2<<2)+2];
						if( czx>=-144 && czx<=144 && czy>=-144 && czy<=144 ){
							sndreq(1);
							DeviceControl.startVibra(1,2000);
							vals[52]=58; vals[51]=2; vals[53]=6;
							vals[2]--;	// 残機
							keyClear();
							break;
						}
					}
				}
			}
			// スコアカウント
			if(pnt!=0){
				// An extra life comes on first reaching 2000 and on every crossing of a multiple
				// of 5000. For example, 4980 plus 60 gives remainders 4980 then 40, so a life is
				// added. When vals[47] is set, the jingle plays but no life is added here, because
				// calc_score has already added lives.
				if((vals[3]<2*1000 && vals[3]+pnt>=2*1000) || (vals[3]%(5*1000))>((vals[3]+pnt)%(5*1000)) || vals[47]!=0){
					sndreq(2);
					if(vals[47]==0) vals[2]++;
					vals[47]=0;
				}
				vals[3]+=pnt;
			}

			// 編隊の横移動
			vals[22] += vals[23]*2;
			if((vals[22]==0 && vals[23]<0) || (vals[22]==480 && vals[23]>0) ) vals[23]= -vals[23];
			
			// While the score popup counts down from 50, spScore stays true and paint holds its
			// mode countdowns.
			if(vals[14]>0){
					spScore=true;
					vals[14]--;
					if(vals[14]==0) spScore=false;
			}
			
			// Counts down the no-fire pause set by a boss kill.
			if(vals[9]>0) vals[9]--;
		}
		public void sndreq(int sndno){
		    // Only records the request; paint plays it after drawing. With request 2 (value 4)
		    // pending, request 1 (value 5) is ignored and request 0 (value 1) replaces it.
		    if(ReqNo==priority.length || priority[ReqNo] >=priority[sndno]) ReqNo=sndno;
		}
		public void sndplay(int sndno){
		    // Plays a loaded sound when sound is on and the current sound may be cut. A new Sound
		    // is built from the preloaded bytes each time and played once.
		    if((vals[27]!=0) && (this.nowSound==priority.length || nowSoundP>=priority[sndno])){
				try{
					try{ 
						if(audio!=null){ audio.stop(); audio.release(); }
					}catch(Exception e){}; 
					if(wavflg[sndno]){
						audio= new Sound(melody[sndno], 5);
						audio.init(melody[sndno], 5);
						SoundTimerS=System.currentTimeMillis();
						audio.play(1);
						nowSoundP=priority[sndno];
						nowSound=sndno;
					}
				}
				catch(Exception e) {}
		    }
		}
		/**
		 * Empty; the end of a sound is tracked by elapsed time in run instead.
		 */
		public void soundStateChanged(Sound sound,int state) {}


		// 点数計算
		private int calc_score(int lu2){
			// Scores a kill, marks the enemy exploding and returns the points. The base is
			// (type+3)*10, doubled off formation for types 0..2: 30/60 up to 50/100. A boss scores
			// 60 in formation. A diving boss scores 150 alone, 200 with one escort, and with two
			// escorts 800 only if both died first (300 otherwise), each with popup frame 62..65.
			int pnt=(alntype[lu2]+3)*10;
			// Counts kills this round.
			vals[30]++;

			if(alnstate[lu2]!=2){
				pnt<<=1;
				if(alntype[lu2]==3){
					if(alngoeicnt[lu2]==0){ pnt=150; vals[15]=62; }
					else if(alngoeicnt[lu2]==1){ pnt=200; vals[15]=63; }
					else{
						if(alngoeihit[lu2]==2){
							vals[15]=65; pnt=800;
							// On bonus stages, when this is the latest spawned enemy, the counters
							// vals[57] and vals[45] advance and vals[39] may grow by 3 to allow
							// three more spawns. When vals[45] reaches 6, 16 or 32 for kinds 1..3,
							// the kill pays an extra 5000, 10000 or 100000.
							if(vals[30]==vals[36] && (
								(vals[44]==1 && vals[57]<3) ||		// 3匹目
								(vals[44]==2 && vals[57]<4) ||
								(vals[44]==3 && vals[57]<4) )){
								vals[57]++;
								if(vals[57]==3) vals[39]+=3;
							}
							else
							if(vals[30]==vals[36] && (
								(vals[44]==1 && vals[45]>=3 && vals[45]<6) ||
								(vals[44]==2 && vals[45]>=4 && vals[45]<16) ||
								(vals[44]==3 && vals[45]>=4 && vals[45]<32) )){
									vals[45]++;
									vals[57]++;
									if( (vals[44]==1 && vals[45]!=6) ||
										(vals[44]==2 && vals[45]!=16) ||
										(vals[44]==3 && vals[45]!=32)){
										vals[39]+=3;
									}
							}
	
							if( (vals[44]==1 && vals[45]==6) ) pnt+=5000;
							else if( (vals[44]==2 && vals[45]==16) ) pnt+=10000;
							else if( (vals[44]==3 && vals[45]==32) ){
								pnt+=100000;
								if((vals[3]+pnt)%5000>=20000) vals[2]+=4;
								else vals[2]+=3;
								vals[47]=1;
							}
						}else{ vals[15]=64; pnt=300; }
					}
					// Starts the 50-tick popup at the boss's position.
					vals[14]=50;
					vals[16]=alnx[lu2]+1; vals[17]=alny[lu2]+5;
				}
			}
			// Any boss kill stops enemy fire for 120 ticks.
			if(alntype[lu2]==3) vals[9]=120;
			
			
			// An escort kill counts toward its boss's 800 bonus.
			if(alngoei[lu2]!=0) alngoeihit[alnmyboss[lu2]]++;
			alnstate[lu2] = 7;
			alntimer[lu2] = 0;
			
			return pnt;
		}

		// 敵初期化
		private void alnInit(int lu2){
			// Frees or refills a slot. A live enemy is only sent back to state 1 to re-enter at
			// its own position. An empty or exploded slot gets a new enemy while fewer than
			// vals[39] have spawned this round, and otherwise stays empty. Either way the enemy is
			// placed above the screen over its formation column.
			int px,py;
			// On bonus stages every call recycles the slot, and the boss sequence restarts once
			// both escorts are out.
			if(vals[44]!=0){	// ボーナスステージ
				alnstate[lu2] = 7;
				if(vals[41]==3) vals[41]= 0;	//ボスリセット
			}
			if(alnstate[lu2]==7){
				conv[alnconv[lu2]]=0;
				alnconv[lu2]=8; 
			}
			if(alnstate[lu2]!=7 && alnstate[lu2]!=0 ){
				alnstate[lu2] = 1;
			}
			else{
				if((vals[36]<vals[39] && vals[0]!=4 && vals[0]!=7)){
					int lp;
					while(true){
						lp=lev_e[men_e[vals[42]]][0];
						// Round 1 spawns type 0 only, except that the fourth spawn is type 1.
						if(vals[1]==1){ if(vals[36]==3) alntype[lu2]=1; else alntype[lu2]=0; break; }
						else if(lp>=boss && vals[41]==0 && (vals[44]!=0 || vals[36]==4)){
							lp=alnstate[0]+alnstate[1]+alnstate[2];
							if(lp!=7){ alnstate[lu2] = 0; return; }

							alntype[lu2] = 3;
							vals[41]=1;
							vals[38]++;
						}else if(vals[41]==1 || vals[41]==2){
							alntype[lu2]=2;
							vals[41]++;
						}else{
							// Other spawns take a random type from bits 0..2 of the level mask;
							// mask 0b0011 yields type 0 or 1.
							do{
								lp=Math.abs((rnd.nextInt()))%3;
							}while((lev_e[men_e[vals[42]]][0]&(1<<lp))==0);
							alntype[lu2]=lp;
						}
						break;
					}
					// Chase sway speed per type.
					if(alntype[lu2]==0) alndrive[lu2]= 2;
						else if(alntype[lu2]==1) alndrive[lu2]= 4;
						else alndrive[lu2]= 3;
					
					alnimgoffset[lu2]=alntype[lu2]*(6+8);
					
					// Picks a formation position and redraws until no other slot holds it. Bosses
					// take 5 or 6. Escorts beside a boss take lp..lp+2, where lp is 1 if position
					// 6 is used and 0 otherwise, or the single spot lp+1 three times in four when
					// 0..3 are all free. Others take 0..3.
					while(true){
						lp=0;px=0;
						if(alntype[lu2]==3){
							lp=5; px=2;
						}else if(alntype[lu2]==2 && (conv[5]!=0 || conv[6]!=0)){
							if(conv[6]!=0) lp=1;
							if(conv[0]==0 && conv[1]==0 && conv[2]==0 && conv[3]==0 && (rnd.nextInt()%4)!=0){
								lp++; px=1;
							}
							else px=3;
						}else{ lp=0; px=4; }
						lp+=(Math.abs(rnd.nextInt()))%px;
						py=1;
						for(int lu3=0; lu3<3; lu3++){
							if(lu3!=lu2 && alnconv[lu3]==lp){
								py=0;
							}
						}
						if(py==0) continue;
						else break;
					}
	
					// Registers the slot in conv and clears its escort data.
					alnconv[lu2]=lp; conv[alnconv[lu2]]=lu2+1;
					alnparams[lu2]=0;
					alngoeicnt[lu2]=0; alngoeihit[lu2]=0;
					alngoei[lu2]=0; alnmyboss[lu2]=0;
					vals[36]++;

					alnstate[lu2] = 1;
				}else alnstate[lu2] = 0;
			}

			// The straight-dive bit goes to the round's last enemy and is removed from escorts and
			// bosses on boss levels. Otherwise, on levels with lev_e column 1 set, it is given
			// with chance round/8, which is certain from round 8.
			if(vals[30]==(vals[39]-1)) alnparams[lu2]|=1;	// 最後の敵なら
			else if(alntype[lu2]>=2 && lev_e[men_e[vals[42]]][0]>=boss) alnparams[lu2]&=0b11111110;
			else if(lev_d[men_d[vals[42]]][3]>8 || (lev_e[men_e[vals[42]]][1]==1 && (Math.abs(rnd.nextInt())%8)<vals[1]) ) alnparams[lu2]|=1;

			int start_ofs;
			// During the start event, enemies begin 220 px higher with a timer 220 longer.
			if(vals[0]==3) start_ofs=220; // 開始位置
				else start_ofs=0;
			py=(alnconv[lu2]%4)<<4;
			alntimer[lu2]=34+start_ofs;
			alnx[lu2]=vals[22]+(((alnconv[lu2]%4)+1)<<8)+( py*6 );
			if(alntype[lu2]==3){
				// Bosses start 20 px higher than other types.
				alny[lu2]=((-44-start_ofs+16)<<4);
				alngoeicnt[lu2]=0; alngoeihit[lu2]=0;
			}
			else alny[lu2]=((-24-start_ofs+16)<<4);
			// Frame 6 of the type's block.
			alnchr[lu2]=6+alntype[lu2]*(6+8);
			alnpstate[lu2] = alnstate[lu2];
		}

		///////////////////////////////////////////////////////////////
		// 描画
		///////////////////////////////////////////////////////////////
		public void paint(Graphics g){
			
			// Advances and draws one frame. When vals[5] is 10 or more, it first runs the mode
			// machine in vals[0] (2 title, 3 start event, 8 round intro, 6 play, 5 round clear, 7
			// wait after the last life, 4 game over) and sleeps 35 ms. It then draws stars,
			// sprites and the HUD, or the title page. Other vals[5] values draw the loading,
			// error, limit or help screens. It ends by playing any pending sound request.
			countPaint++;
			g.setFont(fnt);

			if(vals[5]>=10){ // タイトル・ゲーム画面
				int lp=1234;
				byte[] bt=new byte[9];
				try{
					// Title: the start key works one second after the title appeared. The round is
					// zeroed so the run loop recomputes level data when a game starts.
					if(vals[0]==2){
						titleTimerE=System.currentTimeMillis();
						vals[1]=0;
						vals[47]=0;
						if((titleTimerE-titleTimerS) >= 1000) startGame=true;
					}
					else if(vals[33]==0 && vals[0]==3){	// ゲームスタート
						// Start event: vals[34] starts at 12 and drops once per frame. At 6, the
						// ship, shot, counters, formation table and bullets are reset and three
						// enemies are spawned.
						if(vals[34]==1*6){	// 初期化
							vals[51]=0;
							vals[49]=((screen_width-20)>>1)<<4;
							vals[50]=ship_y<<4;
							vals[52]=54;
							vals[54]=vals[49]+160;	// カーソルX
							vals[55]=vals[50]-80 ;	// カーソルy
							vals[56]=0;
							vals[45]=0;
							vals[30]=0;
							vals[36]=0;
							vals[41]=0;
							for(int lu=0;lu<2*4;lu++) conv[lu]=0;
							for(int lu=0;lu<3;lu++){
								alnstate[lu] = 0;
								alnconv[lu]=8;
								alnInit(lu);
							}
							for(int lu=0;lu<9;lu++){
								tama[(lu<<2)]=0;
							}
						}
	
						// Once slot 0 settles into formation the intro ends: one life is used for
						// the ship now in play, and the round intro mode 8 begins.
						if(alnstate[0]==2){	// 現れ
							vals[2]--;
							keyClear();
							vals[51]=1;	// 自機処理ON
							vals[0] = 8;
							vals[34]=5*6-1;
						}
						else{
							job();	// 敵処理等
							job();
						}
						vals[34]--;
					}
					else if(vals[33]==0 && vals[5]!=5){
						keyProcess();
						if(vals[0]==6 || vals[0]==7){
							job();	// 敵処理等
							job();
	
							// Play ends when lives run out, or when the round's kill quota is met
							// and all slots are empty, which starts a 40-frame round clear. On
							// bonus stages the quota is instead bosses spawned against vals[45].
							boolean flg=true;
							if(vals[0]==6){
								if(vals[2]==-1){ vals[0]=7; vals[34]=0*6; }
								else if( (vals[44]==0 && vals[30]>=vals[39]) ||
									(vals[44]!=0 && vals[38]>=vals[45])
								){
									for(int lu=0; lu<3; lu++) if(alnstate[lu]!=0) flg=false;
									if(flg){ vals[0]=5; vals[34]=10*4; }
								}
							}else if(vals[0]==7){
								// Waits at least 4 frames, not counting popup time, until every
								// enemy is home or gone and no bullet remains, then starts a
								// 30-frame game over.
								if(spScore==false) vals[34]++;
								if(vals[34]<4) flg=false;
								
								for(int lu=0; lu<3; lu++){
									if(alnstate[lu]!=0 && alnstate[lu]!=2) flg=false;
								}
								for(int lu=0; lu<9; lu++){
									if(tama[(lu<<2)]!=0) flg=false;
								}
								
								if(flg){ vals[0]=4; vals[34]=5*6; }
							}
						}
						else if(vals[0]==5 || vals[0]==8){
							if(vals[2]==-1){ vals[0]=7; vals[34]=0*6; }
							job(); //動作
							job();
	
							// Round clear and intro count down except during the score popup. In a
							// round clear the round number advances at 30, and the ROUND text
							// shows below 30. At 0 the next round starts, and a round clear also
							// resets the counters and respawns the enemies.
							if(spScore==false) vals[34]--;
							if(vals[34]==0){	// リセットしてラウンド開始へ
								if(vals[0]==5){
									vals[30]=0;
									vals[36]=0;
									vals[41]=0;
									vals[38]=0;
									for(int lu=0; lu<3; lu++) alnInit(lu);
								}
								vals[0] = 6;
								// Bonus stages start their counter vals[45] at 3 or 4.
								if(vals[44]!=0) {
									if(vals[44]==1){ vals[45]=3; vals[57]=0; }
									else{ vals[45]=4; vals[57]=0; }
								}
								else vals[45]=0;
							}else if(vals[34]==5*6){
								vals[1]++;

							}
						}
						else if(vals[0]==4){
							job(); //動作
							job();
	
							// Game over: at 30 the score is saved as the last score, and as the
							// high score if it is higher; at 0 the title returns.
							if(vals[34]==0){	// ゲームオーバー
								vals[0] = 2;
								keyFlag=0;
								alnstate[0]=0; alnstate[1]=0; alnstate[2]=0;
								titleTimerS=System.currentTimeMillis();
								startGame=false;
							}else if(vals[34]==5*6){
								// スコア書き込み
								vals[59]=vals[3];
								try{
									recordStore = RecordStore.openRecordStore("Galaxian",true);

								// Big-endian, matching the decode in the constructor.
								bt[0] = (byte)( ( vals[59]& 0xff000000)>>24);
								bt[1] = (byte)( ( vals[59]& 0xff0000)>>16);
								bt[2] = (byte)( ( vals[59]& 0xff00)>>8);
								bt[3] = (byte)( ( vals[59]& 0xff));
								recordStore.setRecord(3,bt, 0, 4);

								recordStore.closeRecordStore();
								}catch(RecordStoreException e){}
	
								// ハイスコア書き込み
								if(vals[32]<vals[3]){
									vals[32]=vals[3];
									System.gc();
									try{
										recordStore = RecordStore.openRecordStore("Galaxian",true);

									bt[0] = (byte)( ( vals[32]& 0xff000000)>>24);
									bt[1] = (byte)( ( vals[32]& 0xff0000)>>16);
									bt[2] = (byte)( ( vals[32]& 0xff00)>>8);
									bt[3] = (byte)( ( vals[32]& 0xff));
									recordStore.setRecord(2,bt, 0, 4);
	
									recordStore.closeRecordStore();
									}catch(RecordStoreException e){}
	
									// Marks a new high score.
									vals[40]=1;
								}
							}
							vals[34]--;
						}
	
					}
					Thread.sleep(35);
				}catch(Exception e){
					System.out.println("MAIN:"+e.toString());
					e.printStackTrace();
					vals[5] = 1;
					mes=e.toString();
					repaint();
				}

				g.setColor(vals[10]);
				g.fillRect(0,0, vals[24],vals[25] );

				//星
				vals[18] += 256; vals[18]&=0xffff;
				int i=100;
				while(i>0){
					// Star generator step: shift right, XORing 0x9c00 into the result when the
					// dropped bit was 0. The register is reseeded with 1234 each frame, so the
					// same 100 points come out every time. Adding 256 to vals[18] moves them all
					// down one pixel per frame, wrapping at 256. The low byte gives x and the high
					// byte gives y.
					if((lp&1)!=1) lp= (0x9c00^ (lp>>1));
						else lp= (lp>>1);
					int lp2=lp+vals[18]; lp2&=0xffff;
					// Points whose bits 0 and 11 are both clear or both set are skipped.
					if((lp2&0x801)==0 || (lp2&0x801)==0b100000000001){}
					else{
						int pos_x=(lp2 &0xff);
						int pos_y=(lp2>>8);
						if(pos_x<screen_width && pos_y<vals[25]){
							g.setColor(scol[pos_x&0b1111]);
							g.drawLine(pos_x, pos_y, pos_x, pos_y);
						}
					}
					i--;
				}
				
				//敵など描画
				if(vals[0]!=2){
					// Sprite positions are converted from sixteenths of a pixel.
					for(int lu=2; lu>=0; lu--) if(alnstate[lu]!=0) drawClipImage(g,alnchr[lu],(alnx[lu]>>4) , alny[lu]>>4 );

					// タマ
					if(vals[0]==4) drawClipImage(g,66, (vals[24]-32)>>1	, (screen_height/2)-4*2 );
					else if(vals[0]!=3 || vals[34]<0){
						for(int lu=8; lu>=0; lu--){
							if(tama[lu<<2]!=0){
							g.setColor(vals[12]);
							g.drawLine( (tama[ (lu<<2)+1 ]>>4) , tama[ (lu<<2)+2 ]>>4 , (tama[ (lu<<2)+1 ]>>4) , (tama[ (lu<<2)+2 ]>>4)+5 );

							}
						}
		
						// 自機
						if(vals[51]!=0){
							// Explosion frames 58 and up are 36 px wide, so they are drawn 8 px up
							// and left of the ship's origin.
							if(vals[52]<58) drawClipImage(g,vals[52] ,(vals[49]>>4) , vals[50]>>4 );
								else drawClipImage(g,vals[52] ,(vals[49]>>4)-4*2 ,(vals[50]>>4)-4*2 );
							if(vals[52]<58 || vals[56]!=0 ){
								g.setColor(vals[13]);
								g.drawLine( (vals[54]>>4) , vals[55]>>4 , (vals[54]>>4) , (vals[55]>>4)+6 );
								g.drawLine( (vals[54]>>4)-1 , vals[55]>>4 , (vals[54]>>4)-1 , (vals[55]>>4)+6 );
							}
						}
	
						// スコアのポイント指定
						if(vals[14]<44 && vals[14]>0){
							drawClipImage(g,vals[15],(vals[16]>>4) , vals[17]>>4 );
						}
					}
					else drawClipImage(g,67, (vals[24]-40)>>1	, (screen_height/2)-4*2 );

	
					// ラウンド表示
					g.setColor(vals[13]);
					if((vals[0]==5 || vals[0]==8) && vals[34]<5*6){
						String ROUNDx = "ROUND "+vals[1];
						g.drawString(ROUNDx, vals[24]-fnt.charsWidth(ROUNDx.toCharArray(),0,ROUNDx.length())>>1, (screen_height/2)-4*2, Graphics.TOP | Graphics.LEFT);
					}
	
					//残機
					int cnt=vals[2];
					// One extra life icon is drawn while the ship is not under control, outside
					// modes 3, 4 and 7.
					if(vals[0]!=3 && vals[0]!=7 && vals[0]!=4 && vals[51]!=1) cnt+=1; 
					for(int lu=0; lu<cnt; lu++){
						drawClipImage(g,80, (lu*(6+1)), (screen_height-8-fnt.getHeight()-2) );
					}

					//スコア
					int xpos=vals[24]-10-2;
					drawClipImage(g,70, xpos , 2 );
					for(int lu2=vals[3]/10; lu2!=0; lu2/=10){
						int digit=(lu2)%10;
						xpos-=10+1;
						drawClipImage(g,70+digit, xpos , 2 );
					}

					// ROUND
					xpos=vals[24];
					// Round badges: round%10 small and round/10 large, placed from the right.
					// Round 23 gives 3 small and 2 large; rounds above 48 show 8 and 4.
					cnt=vals[1]%10;
					if(vals[1]>6*8) cnt=8; 
					for(int lu2=0; lu2<cnt; lu2++){
						xpos-=6;
						drawClipImage(g,68, xpos , (screen_height-8-fnt.getHeight()-2) );
					}

					cnt=vals[1]/10;
					if(vals[1]>6*8) cnt=4;
					for(int lu2=0; lu2<cnt; lu2++){
						xpos-=10+1;
						drawClipImage(g,69, xpos , (screen_height-8-fnt.getHeight()-2) );
					}

					// ポーズ
					if(vals[33]!=0){
						String pau="PAUSE";
						g.setColor(0x0000ff);
						g.fillRect((vals[24]-(fnt.charsWidth(pau.toCharArray(),0,pau.length())+2*2) )>>1,
							(screen_height/2-1)+5,fnt.charsWidth(pau.toCharArray(),0,pau.length())+3*2,fnt.getHeight()+3);
						g.setColor(0xffffff);
						g.drawRect((vals[24]-(fnt.charsWidth(pau.toCharArray(),0,pau.length())+2*2) )>>1, (screen_height/2-1)+5,
                                                        fnt.charsWidth(pau.toCharArray(),0,pau.length())+3*2,fnt.getHeight()+3);
						g.setColor(vals[13]);
						g.drawString(pau, ((vals[24]-fnt.charsWidth(pau.toCharArray(),0,pau.length()))>>1)+2 , (screen_height/2+3)+5, Graphics.TOP | Graphics.LEFT);
					}
				}else{
					///////////////////////////////////// タイトル ///////////////////////////////////////////////////
					int ypos=8;
					g.drawImage(img[1], ((vals[24]-147)>>1) , ypos , Graphics.TOP | Graphics.LEFT);
					ypos+=55;
					String snd;
					if(vals[27]!=0) snd="[*]SOUND (ON)";
					else snd="[*]SOUND (OFF)";
					int xpos=(vals[24]-fnt.charsWidth(snd.toCharArray(),0,snd.length()) )>>1;
					g.setColor(0x00ffff);
					g.drawString(snd,xpos,ypos, Graphics.TOP | Graphics.LEFT);
					g.setColor(vals[13]);
					ypos+=vals[28]+7;
					String lst="LAST SCORE "+vals[59];
					g.drawString(lst,(vals[24]-fnt.charsWidth(lst.toCharArray(),0,lst.length()) )>>1,ypos,Graphics.TOP | Graphics.LEFT);
					ypos+=vals[28]+7;
					String hi="HI SCORE "+vals[32];
					g.drawString(hi,(vals[24]-fnt.charsWidth(hi.toCharArray(),0,hi.length()) )>>1,ypos,Graphics.TOP | Graphics.LEFT);
					ypos+=vals[28]+7;
					if(k_num1==1||k_num2==1||k_num3==1){
						String roundx;
						if(k_num1==1) roundx="ROUND11";
						else if(k_num2==1) roundx="ROUND21";
						else roundx="ROUND31";
						g.drawString(roundx,(vals[24]-fnt.charsWidth(roundx.toCharArray(),0,roundx.length()) )>>1,ypos,Graphics.TOP | Graphics.LEFT);
					}
					ypos+=vals[28]+7;
					countMsgBlink++;
					if(countMsgBlink==20) countMsgBlink=0;
					if(countMsgBlink<15) {
						g.setColor(0xff9900);
						String push="Press [OK] to start";
						g.drawString(push,(vals[24]-fnt.charsWidth(push.toCharArray(),0,push.length()) )>>1,ypos,Graphics.TOP | Graphics.LEFT);
					}
					ypos+=vals[28]+7;
					g.drawImage(img[2], ((vals[24]-122)>>1) , ypos , Graphics.TOP | Graphics.LEFT);
				}
				// Sound-on icon in the top-left corner.
				if(vals[27]!=0) g.drawImage(img[3], 0 , 1 , Graphics.TOP | Graphics.LEFT);
			}else{ // ロード画面など
				g.setColor(vals[10]);
				g.fillRect(0,0, vals[24],vals[25] );
				g.setColor(vals[11]);
				// Error screen: mes is split into lines of 16 characters.
				if(vals[5]==1){				// 例外出力
					int tx=0;
					int ty=15;
					int len,	// 有効な字数
							len2;
					int old_s=0;
					int pos  =0;
					int mesl=mes.length();
					char[] sbuf=new char[mesl];
					mes.getChars(0,mesl,sbuf,0);

					while(true){
						if(mesl<=0) break;
						if(mesl>16) len=16; else len=mesl;

						pos+=len;
						len2=pos-old_s;
						g.drawChars(sbuf,old_s,len2,tx,ty, Graphics.TOP | Graphics.LEFT);
						mesl-=len2;
						old_s=pos;
						
						ty+=vals[28]+1;
					}
				}
				else if(vals[5]==2){
					// Loading screen: holding the # key shows the version text, and the bar fill
					// is vals[21] pixels wide.
					g.drawString(mes,2,15, Graphics.TOP | Graphics.LEFT);
					if(midlet.dispver){
						int vsn = vals[24]-1;
						g.drawString("v1.00",vsn,vals[25]-1, Graphics.BOTTOM | Graphics.RIGHT);
					}
					g.drawRect((vals[24]-100)>>1,30,100,10);
					g.setColor(vals[13]);
					g.fillRect(((vals[24]-100)>>1)+2,32,vals[21],7);
					
					g.setColor(vals[11]);
					
					int ypos=screen_height-vals[28]*4+vals[6]-2;
					String copy="(C)1979,2003";
					g.drawString(copy, (vals[24]-fnt.charsWidth(copy.toCharArray(),0,copy.length()) ) >>1 , ypos, Graphics.TOP | Graphics.LEFT);
					ypos+=vals[28]+1;
					String namco="NAMCO LTD.";
					g.drawString(namco, (vals[24]-fnt.charsWidth(namco.toCharArray(),0,namco.length()) ) >>1 , ypos, Graphics.TOP | Graphics.LEFT);
					ypos+=vals[28]+1;
					String alright="ALL RIGHTS RESERVED";
					g.drawString(alright, (vals[24]-fnt.charsWidth(alright.toCharArray(),0,alright.length()) ) >>1 , ypos, Graphics.TOP | Graphics.LEFT);
				}else if(vals[5]==3){	// 期限切れ
					// Limit screen: wraps the fixed message by pixel width, adding characters
					// until the next one would overflow the line.
					g.setColor(0);
					int width_=getWidth();
					g.fillRect(0,0,getWidth(),getWidth());
					g.setColor(0xffffff);
					String ayashi="３０日経ったため有効期限が切れておりますので、再ダウンロードして下さい。";
					int mesl=ayashi.length();
					int ml  =ayashi.length();
					int len=0,len2;
					int tlt=0,old_s=0,trot=0,pos=0;
					char[] sbuf=new char[mesl];
					int total=fnt.getHeight()+1;
					ayashi.getChars(0,mesl,sbuf,0);
					
					while(true){
						while(true){
							if(tlt>=ml) break;
							tlt++; if(width_<fnt.charsWidth(sbuf,old_s,tlt-old_s)) {tlt--; break;}
							if(tlt==ml) break;
						}
						pos=tlt; len=old_s;
						len2=pos-old_s;
						g.drawChars(sbuf,old_s,len2,0,trot, Graphics.TOP | Graphics.LEFT);
						mesl-=len2;
						old_s=pos;
						trot+=total;
						if(tlt>=ml) break;
					}
				}
				else if(vals[5]==5){ //ヘルプ

					// Help: draws vals[25]/15 lines starting at vals[58], 15 px apart, centring
					// the headings listed in subTitle. One queued scroll step is applied per
					// paint.
					if(vals[0]!=2) vals[33]=1;
					
					helpCursolFlag&=0b11;
					if(helpCursolFlag==0b01){ vals[58]-=1; helpCursolFlag=0; }
					else if(helpCursolFlag==0b10){ vals[58]+=1; helpCursolFlag=0; }
					int nowpos=vals[58];
					
					int center=0;
					for(int lu=0; lu<vals[25]/15; lu++){
						for(int lu2=0; lu2<subTitle.length; lu2++) if(subTitle[lu2] == (nowpos+lu) ) center=1;
						String s  =help_msg[nowpos+lu];
						if( center!=0 ){
							g.drawString(s,(vals[24]-fnt.charsWidth(s.toCharArray(),0,s.length()))>>1,12+(15*lu), Graphics.TOP | Graphics.LEFT);
							center=0; }
						else g.drawString(s,2,12+(15*lu), Graphics.TOP | Graphics.LEFT);
	
					}
				}
			}

			///////////////////////////////////////////////////////////////

			if((vals[5]==5) || (vals[5]>=10) ){
				// Soft key labels on a white bar: Quit on the left, and on the right Back in help,
				// Help on the title, and Pause or Play in game.
				g.setColor(0xffffff);
				g.fillRect(0,vals[25]-fnt.getHeight()-2,vals[24],vals[25] );
				String com="",com2="";
				if(vals[5]==5){
					com="Back"; com2="Quit";
				}else if(vals[0]==2){ com="Help"; com2="Quit"; }
				else if(vals[33]==0){ com="Pause"; com2="Quit"; }
				else{ com="Play"; com2="Quit";
				}
				g.setColor(0);
				g.drawString(com2,2,vals[25]-fnt.getHeight()+1, Graphics.TOP | Graphics.LEFT);
				g.drawString(com,vals[24]-fnt.charsWidth(com.toCharArray(),0,com.length())-1,vals[25]-fnt.getHeight()+1, Graphics.TOP | Graphics.LEFT);
			}
			vals[37]++;			
			// Plays the pending sound request after drawing, then clears it.
			if(ReqNo!=priority.length && ReqNo<priority.length){
				sndplay(ReqNo);
				ReqNo=priority.length;
			}
		}

		////////////////////////////////////////////////////
		// clip image draw
		////////////////////////////////////////////////////
		public void drawClipImage(Graphics gz,int v,int px,int py) {
			// Draws sprite v at (px,py) by clipping to the sprite's size and drawing the whole
			// sheet shifted by the sprite's sheet position, then restores the full-screen clip.
			gz.setClip(px,py, clip_pos[v][2],clip_pos[v][3]);
			gz.drawImage(imgClip, px-clip_pos[v][0],py-clip_pos[v][1], Graphics.TOP | Graphics.LEFT);
			gz.setClip(0,0,vals[24],vals[25]);
		}

		//////////////////////////////////////////////////
		// -- key event -----------------------------
		//////////////////////////////////////////////////

		public void keyPressed(int keyCode) {
			// -6 quits. -7 leaves help, opens help from the title, or toggles pause (except during
			// game over), stopping sound in the last two cases. Outside help, * toggles sound,
			// moves and fire are queued during play, the title takes start and stage keys, and
			// fire unpauses. In help, only -1 and -2 scroll.
			if(keyCode==-6) { midlet.destroyApp(false); midlet.notifyDestroyed(); }
			if(keyCode==-7)	// 右ソフトキー
			{
				if(vals[5]==5)	// 
				{
					vals[58]=0;
					vals[5]=10;
				}
				else if(vals[0]==2)
				{
					vals[5]=5;
					try { if(audio!=null){ audio.stop(); audio.release(); }	} catch(Exception ep) {}; // 音楽停止
					nowSound=priority.length;
				}
				else if(vals[0]!=4)
				{
					vals[33] ^=1;
					try { if(audio!=null){ audio.stop(); audio.release(); }	} catch(Exception ep) {}; // 音楽停止
					nowSound=priority.length;
				}
			}
			
			if(vals[5]!=5){
				if(vals[5]==2 && keyCode==Canvas.KEY_POUND) midlet.dispver=true;
				// Turning sound off also stops the sound now playing.
				if (keyCode==Canvas.KEY_STAR && vals[0]!=1){ // * key
					vals[27] ^= 1;
					if(vals[27]==0){
						try { if(audio!=null){ audio.stop(); audio.release(); }	} catch(Exception ep) {}; // 音楽停止
					}
				}
				else if(keyCode==0) return;

				int gam=getGameAction(keyCode);

				if( (vals[0]==6 || vals[0]==8 || vals[0]==5) && vals[33]==0 && vals[51]==1 ){ // プレイ中
					// A move is queued only if the ship can still go that way.
					if((gam==Canvas.LEFT || keyCode=='1' || keyCode=='4')&& (vals[49]>0) ) keyEvent(2);
					if((gam==Canvas.RIGHT || keyCode=='2' || keyCode=='3' ||keyCode=='5' || keyCode=='6') && (vals[49]<(screen_width-20)<<4) ) keyEvent(1);
					// Key 5 never fires, even when the device maps it to FIRE.
					if((gam==Canvas.FIRE || keyCode==Canvas.KEY_NUM0 || keyCode=='8' || keyCode=='9' || keyCode==Canvas.KEY_POUND) && (keyCode!=Canvas.KEY_NUM5) ){
						keyFireEvent(1);
					}
				}
				if(vals[0]==2){
					if( gam==Canvas.FIRE && keyCode!=Canvas.KEY_NUM5 ) gameStart();

					// Keys 1..3 toggle a start stage, and choosing one clears the others.
					if(keyCode==Canvas.KEY_NUM1){ k_num1=1^k_num1; k_num2=0; k_num3=0; }
					else if(keyCode==Canvas.KEY_NUM2){ k_num2=1^k_num2; k_num1=0; k_num3=0; }
					else if(keyCode==Canvas.KEY_NUM3){ k_num3=1^k_num3; k_num1=0; k_num2=0; }
				}
				
				if(vals[33]!=0 && gam==Canvas.FIRE && (keyCode!=Canvas.KEY_NUM5)) vals[33]=0;
			}else{
				if(keyCode==-1 && vals[58] > 0 && helpCursolFlag == 0) helpCursolFlag |= 0b01;
				if(keyCode==-2 && vals[58] < helpMaxl && helpCursolFlag == 0) helpCursolFlag |= 0b10;
			}
		}
		/**
		 * Holding up or down in help keeps scrolling, one line per paint.
		 */
		public void keyRepeated(int keyCode) {
			if(keyCode==0) return;

			if(vals[5]==5){
				if(keyCode==-1 && vals[58] > 0 && helpCursolFlag == 0) helpCursolFlag |= 0b01;
				if(keyCode==-2 && vals[58] < helpMaxl && helpCursolFlag == 0) helpCursolFlag |= 0b10;
			}
		}
		
		/**
		 * Queues release events during play. A release with the ship at that edge disables further
		 * releases until keyProcess re-enables them.
		 */
		public void keyReleased(int keyCode) {
			if(vals[5]==2 && keyCode==Canvas.KEY_POUND) midlet.dispver=false;
			if(keyCode==0) return;
			
			if( (vals[0]==6 || vals[0]==8 || vals[0]==5) && vals[33]==0 && vals[51]==1 ){ // プレイ中
				int gam=getGameAction(keyCode);
				if( (gam==Canvas.LEFT || keyCode=='1' || keyCode=='4') && releaseOk){ keyEvent(-2); if(vals[49]<=0) releaseOk=false; }
				if( (gam==Canvas.RIGHT || keyCode=='2'|| keyCode=='3' ||keyCode=='5' || keyCode=='6') && releaseOk ){ keyEvent(-1); if(vals[49]>=(screen_width-20)<<4) releaseOk=false; }
			}
		}

		//////////////////////////////////////////////////
		// -- key queue ---------------------------------
		//////////////////////////////////////////////////
		public void keyEvent(int k_ev){
			// Drops the event when the buffer is full, that is, when the next write slot still
			// holds an unread event.
			if(kEvent[keventend]==0){
				kEvent[keventend]=k_ev;
				keventend=(keventend+1)&0xf;
			}
		}
		/**
		 * Ignores fire while a shot is in flight or a press is already waiting.
		 */
		public void keyFireEvent(int k_ev){
			if(kFire[kfired]==0 && vals[56]==0) kFire[kfired]=k_ev;
		}
		/**
		 * Takes one queued move per call, once per frame outside the start event, and sets the
		 * direction flags; any release stops movement both ways.
		 */
		public void keyProcess(){
			if(kEvent[kevent]!=0){
				switch(kEvent[kevent]){
					case 2:  // LEFT_PRESSED
						keyFlag |= 0b10;
						k_left=1; k_right=0; break;
					case 1: // RIGHT_PRESSED
						keyFlag |= 0b01;
						k_right=1; k_left=0; break;
				
					case -2: // LEFT_RELEASED
						keyFlag &= 0b01;
						k_left=0; k_right=0;  break;
					case -1: // RIGHT_RELEASED
						keyFlag &= 0b10;
						k_right=0; k_left=0; break;
				}
			 	kEvent[kevent] = 0;
				kevent=(kevent+1)&0xf;
			}

			// Holding exactly one direction re-enables release handling.
			switch(keyFlag){
				case 0b10:  if(releaseOk!=true) releaseOk=true; break; // 左移動
				case 0b01: if(releaseOk!=true) releaseOk=true; break;	// 右移動
			}
		}
		/**
		 * Moves a queued fire press into k_fire for job; it is called on each play tick.
		 */
		public void fireProcess(){
			if(kFire[kfire]!=0){
				switch(kFire[kfire]){
					case 1:
						k_fire=1; break;
				}
				kFire[kfire]=0;
			}
		}

		///////////////////////////////////////
		// スタート
		///////////////////////////////////////
		public void gameStart(){
			// Ignored until the title has shown for one second. A chosen stage starts at round 11,
			// 21 or 31 with 5000, 10000 or 15000 points and 4 lives; otherwise the game starts at
			// round 1 with 0 points and 3 lives. The 12-frame start event then begins with sound
			// 0.
			if(startGame){
				if(k_num1!=0){ vals[1]=11; vals[3]=5*1000; vals[2]=4; }
				else if(k_num2!=0){ vals[1]=21; vals[3]=10*1000; vals[2]=4; }
				else if(k_num3!=0) { vals[1]=31; vals[3]=15*1000; vals[2]=4; }
				else{ vals[1]=1; vals[3]=0; vals[2]=3; }
				vals[33]=0;
				vals[34]=2*6;
				vals[0]=3;	// イベント中
				sndreq(0);
			}
		}
		///////////////////////////////////////////////////////////////
		// キークリア
		///////////////////////////////////////////////////////////////
		public void keyClear(){
			// Drops queued moves and held directions; called on every ship hit.
			for(int lu=0;lu<16;lu++) kEvent[lu]=0;
			keyFlag=0; k_right=0; k_left=0;
		}
	}

	/**
	 * Creates the canvas and shows it; the game thread starts in startApp.
	 */
	public namco_f_7650_en_galaxian_v1_0_0(){
		super();
		root=this;
		Display.getDisplay(root).setCurrent( mc=new myCanvas(this) );
	}
	private boolean paused = false;
	private boolean alive = true;
	private boolean dispver=false;

	/**
	 * Also pauses the game, so play comes back paused.
	 */
	public void pauseApp() { paused=true; mc.vals[33]=1; }
	
 	/**
 	 * The thread starts only on the first call; once paused is set, no later call starts another
 	 * thread.
 	 */
 	public void startApp(){ if( paused==false ) new Thread(mc).start(); }

 	/**
 	 * Ends the run loop, which then calls notifyDestroyed.
 	 */
 	public void destroyApp(boolean unconditional) {
		alive = false;
	}
}
