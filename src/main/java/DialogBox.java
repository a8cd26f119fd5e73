/*
 * Shows scripted in-game dialogue. setMessage picks a set of lines by message code and resets the
 * reading position. paint draws the current line with a speaker portrait, revealing it a few
 * characters at a time as charIndex grows. handleAction advances that reveal on each key press;
 * once the dialogue is done, it clears game.inMenu and applies the code's effect, such as quest
 * stages, opened gates, score, win state or a follow-up message. messages, currentLine and
 * charIndex are shared by these calls, so setMessage must run before paint or handleAction.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.UiUtil;

public class DialogBox {
	 /**
	  * Code last passed to setMessage. handleAction switches on it for the per-message effects,
	  * and drawDialog hides the portrait only when it equals MSG_SAVED.
	  */
	 private byte messageType;
	 /**
	  * Not every number in the range has a code. setMessage matches no case for an undefined
	  * value, so the previous messages stay in place.
	  */
	 public static final byte MSG_SAVED=1, MSG_CONTINUE=2, MSG_TREASURE_SEARCH=3,
	  MSG_HINTS_CONTROLS=4, MSG_CHIEF_HOPE=6,
	  MSG_ELDER_REQUEST=8, MSG_ELDER_REMINISCE=9, MSG_XIAOMEI_ISLAND=10, MSG_BULU=11,
	  MSG_YIKA_LIKE=12, MSG_SCHOLAR_LOCK=14, MSG_SCHOLAR_SEE=15,
	  MSG_GROUP_CLEARED=16, MSG_CHIEF_GATE_TASK=17, MSG_SWORD_LEVEL=18,
	  MSG_PLAYER_LEVEL_UP=20, MSG_MEDICINE_GET=21, MSG_AISI_PASSERBY=22,
	  MSG_BACK_GATE_OPEN=24, MSG_KAER_BACK=25, MSG_KAER_WARNING=41,
	  MSG_OLD_MAN_THANKS=26, MSG_ELDER_SWORD_REVEAL=27, MSG_SWORD_OBTAINED=28,
	  MSG_LOCK_OBTAINED=29, MSG_SCHOLAR_NORTH_GATE=35,
	  MSG_QUEST_HINT=50,
	  MSG_HERO_THANKS=36, MSG_SHENMI_SWORD_CHALLENGE=37, MSG_SHENMI_HURRY=40,
	  MSG_BOX_KEY_HINT=38, MSG_EMPTY_BOX=39;
	 static final byte MSG_CHIEF_LEAVE=5, MSG_GRANDSON_LOST=7, MSG_YIKA_FOREST=13,
	  MSG_SPEAR_LEVEL=19, MSG_MYSTERIOUS_GATE=23, MSG_ELDER_MONSTERS=31, MSG_ELDER_CAREFUL=32;
	 /**
	  * Private codes, so only this class uses them: handleAction chains into the two hints, and
	  * MSG_QUEST_HINT chains into the elder group.
	  */
	 private static final byte MSG_ITEM_BAR_HINT=33, MSG_ITEM_KEY_HINT=34,
	  MSG_ELDER_OPTIONAL_GROUP=60;
	 private Image avatar;
	 /**
	  * One row per dialogue line. Only element [0] of a row is ever read: drawDialog indexes
	  * [currentLine][0] and calls drawTextLines with the range 0 to 1. Text starts with a
	  * two-character speaker tag such as D1 or D9.
	  */
	 private String[][] messages;
	 private final static int STATE_IDLE = 1;
	 private final static int ALIGN_NONE = 1;
	 final static int ALIGN_LEFT = 2, FRAME_RIGHT = 6, FRAME_BOTTOM = 7;
	 public final static int ALIGN_CENTER = 3, FRAME_LEFT = 4, FRAME_TOP = 5;
	 /**
	  * Mutable statics that size the frame and position the text and portrait in drawDialog. A
	  * change here moves all three.
	  */
	 public static int DIALOG_HEIGHT = 53, DIALOG_WIDTH = 176;
	 public static final int FRAME_MARGIN = 8;
	 private Font textFont = UiUtil.instance.defaultFont;
	 private GameCanvas game;
	 /**
	  * Number of characters of the current line revealed so far, starting at 1. It is raised by
	  * paint (via drawDialog) and by handleAction, and reset by setMessage and advanceLine.
	  */
	 public int charIndex = 1;
	 private int currentLine;
	 /**
	  * Set to true by every handleAction call that passes its guard. Nothing in this class clears
	  * it.
	  */
	 public boolean advanced;
     public final void loadAvatar() {
    	 if (integrityToken17 != SplashCanvas.keyTable[17]) return;
         // Loads the portrait sheet only once, while avatar is null. On isN6101 avatar stays null,
         // and drawDialog skips portraits there as well.
         if (avatar == null && !GameCanvas.isN6101) {
            avatar = UiUtil.instance.loadImage(GameCanvas.imagePath + "/avatar.png");
          }
      }
//自身 非内存让vm回收
public final void releaseAvatar(){
	// Only drops the reference. A later loadAvatar call sees null and loads the sheet again.
	if (integrityToken14 != SplashCanvas.keyTable[14]) return;
	avatar =  null;
	}
public DialogBox(GameCanvas game) {
// loadAvatar does not touch game, so calling it before the field is assigned is fine.
loadAvatar();
   this.game = game;
}
 /**
  * Each case builds a fresh array. The random cases pick the first text when
  * randomNonNegative(0,10) returns more than the threshold, and the second otherwise.
  */
 public final void setMessage(byte type) {
	  if (integrityToken17 != SplashCanvas.keyTable[17]) return;
messageType = type;
switch (messageType) {
         case MSG_SAVED:
        	 messages = new String[][] {{"D9提示：保存游戏成功。"}};
        	break;
           case MSG_CONTINUE:
        	 messages = new String[][] {{"D9提示：继续前进吧!"}};
        	break;
           case MSG_TREASURE_SEARCH:
           	 messages = new String[][] {{"D1艾斯：不知什么时候才能找到传说中的宝藏，都已经在海上漂流一个多月了。"},
           	 	                        {"D9头，发现前面有座小岛，宝藏可能就在那里，要不要上岸？"},
                                            {"D1艾斯：上去看看吧，都一个多月在海上了，这会应该可以好好吃一顿了，全速前进！"}};
           	break;
           case MSG_HINTS_CONTROLS:
        	messages = new String[][] {{"D1艾斯：这看来应该就是传说中的宝藏之地，先找个人问下情况，没准能找到点线索!"},
        		   						{"D9信息：使用５键或攻击键来和对方谈话"},
                                            {"D9信息：使用*键查看等级，＃键查看任务"}};
        	break;
         case MSG_CHIEF_LEAVE:
        	 messages = new String[][] {{"D5村长： 你们是什么人，快离开，否则将会受到月魔的诅咒。"},
	                               {"D1艾斯： ？？？"}};
         break;
         case MSG_CHIEF_HOPE:
        	 if (UiUtil.instance.randomNonNegative(0,10) > 5) {
        		 messages = new String[][] {{"D5村长：上天保佑我孙子没事"}};
              	} else {
              	   messages = new String[][] {{"D5村长：你可以到村子去问问也许会有什么消息！"}};
              	}
           break;
         case MSG_GRANDSON_LOST:
        	 messages = new String[][] {{"D9克路：村长！你的孙子卡尔到后山去了。"},
            	  					{"D5村长：啊！怎么会这样，这下可怎么办好？"},
            	  					{"D1艾斯：村长！有没有可以帮你的吗？"},
            	  					{"D5村长：年轻人，如果你帮我把孙子找回来，我一定会好好谢你的。"},
            	  					{"D1艾斯：没问题，就是不知道有没有财宝！"},
            	  					{"D5村长：其实后山是一个受诅咒的地方，每到月圆之夜都会从里面传来凄厉的惨叫声。而今天正好是月圆之夜，你一定要小心。"},
            	  					{"D1艾斯：那就更有意思了。"},
            	  					{"D5村长：你往东北方向出村子就可以往后山，这之前你得先通过考验，你必需先把村里的西北角落的敌人消灭两个，你能做到吗?"},
            	  					{"D1艾斯：这不小事一桩嘛，马上做到"}};
         break;
         case MSG_ELDER_REQUEST:
        	 messages = new String[][] {{"D9长老：年轻人，帮我个忙好吗？帮我到西村找个叫西拉的可以吗？"},
            	  					    {"D1艾斯：好吧！但现在很饿可以给我点吃的吗？"},
            	  					    {"D9长老：没问题！赶紧过去，我帮你把门打开。"},
            	  					    {"D9提示：得到一份补血品，按１键选择，５键使用"}};
         break;
         case MSG_ELDER_REMINISCE:
        	 if (UiUtil.instance.randomNonNegative(0,10) > 6) {
         		 messages = new String[][] {{"D9长老：小心点，路上到处有怪物!"}};
               	} else {
               	   messages = new String[][] {{"D9长老：我在想念以前的太平日子"}};
               	}
         break;
         case MSG_XIAOMEI_ISLAND:
        	 if (UiUtil.instance.randomNonNegative(0,10) > 5) {
        		 messages = new String[][] {{"D9小美：哇！好久没有人到岛上了，陪我玩好不好啊！"}};
             	} else {
             	   messages = new String[][] {{"D9小美：大哥哥！妈妈跟我说后山有妖怪哦！叫我不要乱跑。"}};
             	}
           break;
         case MSG_BULU:
        	 if (UiUtil.instance.randomNonNegative(0,10) > 5) {
        		 messages = new String[][] {{"D9布鲁：又要去砍材，咳！"}};
             	} else {
             	   messages = new String[][] {{"D9布鲁：有时候我还真向往你们的生活。"}};
             	}
           break;
         case MSG_YIKA_LIKE:
        	messages = new String[][] {{"D4伊卡：我很喜欢卡尔的"}};
        	break;
         case MSG_YIKA_FOREST:
        	 messages = new String[][] {{"D4伊卡：卡尔蛮不错的"}};
           break;
         case MSG_SCHOLAR_LOCK:
        	 messages = new String[][] {{"D9博士:卡尔确实有来我这里，不过后来好象说要去后山找宝藏，我以为他是小孩子心性，也就没在心上。后山的锁匙在东岭，你去那里找来给我，门就会开着让你进后山。"}};
           break;
         case MSG_SCHOLAR_SEE:
        	 messages = new String[][] {{"D9博士:卡尔可能是看到了什么吧"}};
           break;
         case MSG_GROUP_CLEARED:
        	 messages = new String[][] {{"D1艾斯：消灭了这些，应该去找村长看看要什么奖赏，哈哈！！"}};
           break;
         case MSG_CHIEF_GATE_TASK:
        	 messages = new String[][] {{"D5村长：做得不错，你去找博士开后山的门，勇士，出发吧"},
        		 						{"D9信息：完成任务经验增加１００！"}};
           break;
         case MSG_SWORD_LEVEL:
        	 // The level is read when the message is set, so the text keeps that value even if the
        	 // level changes while the dialogue is open.
        	 messages = new String[][] {{"D9提示：剑的级别：" + game.hero.swordLevel}};
           break;
        case MSG_SPEAR_LEVEL:
       	 messages = new String[][] {{"D9提示：枪的级别：" + game.hero.swordLevel}};
          break;
         case MSG_PLAYER_LEVEL_UP:
        	 messages = new String[][] {{"D9信息：玩家级别提升到第" + game.hero.level + "级"}};
           break;
         case MSG_MEDICINE_GET:
        	 messages = new String[][] {{"D9信息：得到补血品一份"}};
           break;
         case MSG_AISI_PASSERBY:
        	 messages = new String[][] {{"D1艾斯：你有看到一个小孩从这里经过吗？"},
        		 						{"D3神秘人：有看到一个，往后山的方向走去，要消灭这里全部的敌人那通往后山的门才能打开"}};
           break;
         case MSG_MYSTERIOUS_GATE:
        	 messages = new String[][] {{"D3神秘人：要消灭这里全部的敌人那通往后山的门才能打开"}};
           break;
         case MSG_BACK_GATE_OPEN:
        	 messages = new String[][] {{"D1后门这下应该开了"}};
         break;
case MSG_KAER_BACK:
	     messages = new String[][] {{"D1艾斯：卡尔吗？你爷爷叫你赶紧回去，不要到后山过来。对了,你为来这里做什么?"},
		 						{"D2卡尔：博士说后山有好玩的东西，可是我走到这里却找不到后面的路了，这边的桥不能过去了。"},
		 						{"D1艾斯：你先回去吧，你爷爷在找你，我会给你找些好玩的回去的"},
		 						{"D2卡尔：好吧，我回去了，记得带好玩的回来给我哦，再见，哥哥"},
		 						{"D1艾斯：好的，回去吧！"},
		 						{"D1艾斯：我也得去回复一下村长。"}};
           break;
case MSG_OLD_MAN_THANKS:
	     messages = new String[][] {{"D9老人:谢谢你救了我!"},
					{"D9信息：救人增加100金币"}};
	 break;
case MSG_ELDER_SWORD_REVEAL:
	     messages = new String[][] {{"D1艾斯：你不是村长吗？"},
	 						    {"D5长老：没有错！恭喜你艾斯没有想到你竟能走到这里,你有资格得到传说中的圣剑,其实我们村子一直被这把圣剑给控制住，不能离开这里。终于过了几千年我们的救世主出现了,那就是你！"},
	 						    {"D1艾斯：救世主？哈哈！没有想到我海贼还能当救世主！哈哈哈哈"},
	 						    {"D9信息：拿取圣剑结束游戏"}};
          break;
case MSG_SWORD_OBTAINED:
    messages = new String[][] {{"D9终于圣剑在握了，可这一切终究要结束了，一瞬间的荣耀似乎无法满足那永远的贪婪之心..."}};
           break;
case MSG_LOCK_OBTAINED:
    messages = new String[][] {{"D9得到锁匙...回去找博士开门"}};
           break;
 case MSG_ELDER_MONSTERS:
    messages = new String[][] {{"D1艾斯：耶！你不就是村里的长老吗？"},
            					{"D9长老：年轻人！我就是要你找西拉的人。其实是没西拉这个人的，但最近村子一直有怪物攻击，我想求你帮忙把怪物消灭掉。"},
            					{"D1艾斯：没给我好处不会帮你的，难道你不知道我是海贼吗？哈哈！"},
            					{"D9长老：这年头啊，告诉你个秘密吧！其实后山封印着把圣剑，只要能拿到圣剑就能成为世上最强的人。"},
            					{"D1艾斯：那为什么你们不去拿？"},
            					{"D9长老：我已经暗中派了很多人过去，但都被怪物和海军秘密的杀掉了，希望你能帮助我们。"},
            					{"D1艾斯：好吧！我会帮你们多消灭点"},
            					{"D9提示：您可以回到村子多探听点消息"}};
	       break;
	    case MSG_ELDER_CAREFUL:
	    	messages = new String[][] {{"D9长老：小心点，路上的怪物很猖獗！"}};
           break;
       case MSG_ITEM_BAR_HINT:
       	 messages = new String[][] {{"D9提示：在左上角的物品栏，有三种道具，按１键切换不同道具，按５键或确定键可使用"}};
          break;
        case MSG_ITEM_KEY_HINT:
        	messages = new String[][] {{"D9信息：３键功能为拾取物品，丢弃物品，开启箱子"}};
        	break;
           case MSG_SCHOLAR_NORTH_GATE:
        	messages = new String[][] {{"D9博士: 很好，现在你可以从北门去找卡尔了"}};
           break;
        case MSG_HERO_THANKS:
        	messages = new String[][] {{"D5村长：谢谢你，把我孙子找回来。这黄金500两是你应该得到的！"},
        							{"D5村长：其实，后山封印着一把“圣剑”但每当月圆之夜力量多会减弱，导致怪物出来横行。传说中能收服“圣剑”的人就可以成为，世界上最强的人。"},
        							{"D1主角：哈哈！那我不去拿就太对不起自己了。具体知道在哪个方位吗？"},
        							{"D5村长：我也不是很清楚，越往后山走越危险，应该就最里面吧！"},
        							{"D1艾斯：好吧！那我去找“圣剑”了"}};
        	break;
        case MSG_SHENMI_SWORD_CHALLENGE:
        	messages = new String[][] {{"D3神秘人：想要得到圣剑吗？ 那就继续往前走吧！（奸笑中..）"}};
           break;
        case MSG_BOX_KEY_HINT:
        	messages = new String[][] {{"D9信息：靠近箱子按3键打开"}};
           break;
        case MSG_EMPTY_BOX:
        	messages = new String[][] {{"D9信息：箱子里没东西"}};
           break;
        case MSG_SHENMI_HURRY:
        	messages = new String[][] {{"D3神秘人：去忙你的吧！"}};
           break;
        case MSG_KAER_WARNING:
        	messages = new String[][] {{"D2卡尔：后山还是不要去，非常危险。"}};
        	break;
        case MSG_QUEST_HINT:
        	 // current quest hint, chosen by the quest stage
        	 switch (game.hero.questStage) {
        	 case 0:
        		 messages = new String[][] {{"D1找个人问下情况"}};
        		 break;
        	 case 1:
        		 messages = new String[][] {{"D5先消灭西北角落的两个海军阿瘦，再回去找村长。"}};
        		 break;
        	 case 2:
        		 messages = new String[][] {{"D5去后山救我的孙子啊，找博士开后山的门"}};
        		 break;
        	 case 3:
        		 messages = new String[][] {{"D9到东岭找到锁匙后，交给博士"}};
        		 break;
        	 case 4:
        		 messages = new String[][] {{"D9可以从北门去找卡尔了"}};
        		 break;
        	 case 5:
        		 messages = new String[][] {{"D3神秘人：消灭这里全部的敌人"}};
        		 break;
        	 case 6:
        		 messages = new String[][] {{"D5去后山救我的孙子啊"}};
        		 break;
        	 case 7:
        		 messages = new String[][] {{"D1艾斯：我得回去找下村长"}};
        		 break;
        	 case 8:
        		 messages = new String[][] {{"D1艾斯：圣剑应该就在后山的最里头，对付路上的敌人可要小心点，一般而言要消灭完敌人门才会开，看我的了"}};
        	 break;
        	 }
           break;
        case MSG_ELDER_OPTIONAL_GROUP:
        	 // elderQuestStage 31 is set after message 8 and 32 after message 31; any other value keeps
        	 // the previous messages.
        	 switch (game.hero.elderQuestStage) {
        	 case 31:
        		 messages = new String[][] {{"D9(可选)长老：帮我找到西拉，我找他有事，他在西村"}};
        		 break;
        	 case 32:
        		 messages = new String[][] {{"D9(可选)长老：你答应我的，要把敌人消灭，你会做到吗？"}};
        		 break;
        	 default:
        		 break;
        	 }
           break;
}
// Runs for every code, including undefined ones, so the dialogue restarts at its first line with
// one character shown.
currentLine = 0;
charIndex = 1;
}

public final void paint(Graphics g) {
	 if (integrityToken17 != SplashCanvas.keyTable[17]) return;
	drawDialog(g, messages);
}
/**
 * Draws one line as a two-row page. mod = charIndex - 1 and numLines = mod / charsPerLine + 1;
 * every row is full except the last, which has mod % charsPerLine + 1 characters. Example with
 * charsPerLine 10 and charIndex 15 on a tagged line: mod 14 gives 2 rows. Row 0 is substring(2,12)
 * and row 1 is substring(12,17), each clamped to the string length.
 */
public static final void drawTextLines(Graphics g, String[] strings, int sIndex,
        int eIndex, int yPos, Font font, int rgbColor, int charIndex) {
	if (integrityToken15 != SplashCanvas.keyTable[15]) return;
   	// The left margin is one character width. Rows are placed at yPos and yPos plus one font
   	// height.
   	int textX = UiUtil.instance.defaultCharWidth;
     g.setColor(rgbColor);
     g.setFont(font);
     for (int j = sIndex; j < eIndex && j < strings.length; j++) {
    	 int mod = charIndex - 1;
        int numLines = mod/UiUtil.instance.defaultCharsPerLine+1;
        for (int n = 0; n < numLines; n++) {
        int lastLineCharCount = UiUtil.instance.defaultCharsPerLine;
        	if (n == numLines - 1)
        		lastLineCharCount = mod%(UiUtil.instance.defaultCharsPerLine) + 1;
        	// only the last two rows are drawn, alternating between the two text lines
        	if((numLines%2!=1||n!=numLines-2)&&numLines - n <3){
        	// The +2 matches the two-character tag skipped by beginIndex, so a tagged row spans
        	// exactly charsPerLine characters.
        	int endIndex = lastLineCharCount + n * UiUtil.instance.defaultCharsPerLine + 2;
             if (endIndex > strings[j].length()){
            	 endIndex = strings[j].length();}
             int beginIndex = n * UiUtil.instance.defaultCharsPerLine ;
             // text carrying a "D" speaker tag skips the two tag characters
             if (strings[j].indexOf("D")!= -1){
            	 beginIndex = 2 + n * UiUtil.instance.defaultCharsPerLine ;}
                // Keeps substring from throwing once beginIndex has passed a clamped endIndex;
                // that row then draws an empty string.
                if (beginIndex > endIndex ){
                	beginIndex = endIndex ;}
             g.drawString(strings[j].substring(beginIndex , endIndex), textX, yPos + (n%2) * UiUtil.instance.defaultFontHeight, 0);
        	}
        }
     }
}

private final void drawDialog(Graphics g, String[][] messages) {
	 if (integrityToken14 != SplashCanvas.keyTable[14]) return;
	int ftHeight = UiUtil.instance.defaultFontHeight;
	int dialogHeight = DIALOG_HEIGHT;
	int avatarHorizontalPosition = UiUtil.instance.defaultCharWidth * 2;
	// (dialogHeight - 2 * fontHeight) / 2 centres the two text rows vertically inside the frame.
	int yPos = GameCanvas.screenHeight - DIALOG_HEIGHT + (dialogHeight - ftHeight * 2) / 2;
	 String str = messages[currentLine][0];
	 // Lines containing D get a frame pinned to the bottom-left of the screen. Any other line gets
	 // a screen-centred frame and jumps straight to the last line, fully revealed.
	 if (str.indexOf("D") != -1) {
		 UiUtil.instance.drawFrame(g, 0,(GameCanvas.screenHeight -  DIALOG_HEIGHT),DIALOG_WIDTH,DIALOG_HEIGHT);
	 } else {
		 UiUtil.instance.drawFrame(g, (GameCanvas.screenWidth - DIALOG_WIDTH) / 2, (GameCanvas.screenHeight - DIALOG_HEIGHT) / 2, DIALOG_WIDTH, DIALOG_HEIGHT);
		 yPos = (GameCanvas.screenHeight - DIALOG_HEIGHT) / 2 + (dialogHeight - ftHeight * 2) / 2;
		 currentLine = this.messages.length - 1;
		 charIndex = messages[currentLine][0].length();
	 }
	 // Every paint call adds one character unless charIndex is a multiple of charsPerLine. With 10
	 // per line, painting walks 1 to 10 and then stops until handleAction adds one (11), after
	 // which painting continues to 20.
	 if (charIndex % UiUtil.instance.defaultCharsPerLine != 0)
		 charIndex = charIndex + 1;
	 // The colour argument 0 draws the text in black.
	 drawTextLines(g, messages[currentLine], 0, 1, yPos, textFont, 0, charIndex);
	 if (MSG_SAVED != messageType) {
		 if (!GameCanvas.isN6101) {
		 // The tag chooses a region of the portrait sheet, e.g. D1 is 43x46 at (0,0). The y
		 // position subtracts that region's height, so the portrait's bottom edge touches the
		 // frame's top. A D9 line or an untagged line gets no portrait.
		 if (messages[currentLine][0].indexOf("D1") != -1) {
			 UiUtil.instance.drawImageClipped(g, avatar, avatarHorizontalPosition, (GameCanvas.screenHeight - (DIALOG_HEIGHT + 46)), 0 , 0, 43 , 46);
		 } else if (messages[currentLine][0].indexOf("D2") != -1) {
			 UiUtil.instance.drawImageClipped(g, avatar, avatarHorizontalPosition, (GameCanvas.screenHeight - (DIALOG_HEIGHT + 46)), 43 , 0, 37 , 46);
		 } else if (messages[currentLine][0].indexOf("D3") != -1) {
			 UiUtil.instance.drawImageClipped(g, avatar, avatarHorizontalPosition, (GameCanvas.screenHeight - (DIALOG_HEIGHT + 42)), 0, 46 , 45 , 42);
		 } else if (messages[currentLine][0].indexOf("D4") != -1) {
			 UiUtil.instance.drawImageClipped(g, avatar, avatarHorizontalPosition, (GameCanvas.screenHeight - (DIALOG_HEIGHT + 42)), 45 , 46, 37 , 42);
		 } else if (messages[currentLine][0].indexOf("D5") != -1) {
			 UiUtil.instance.drawImageClipped(g, avatar, avatarHorizontalPosition, (GameCanvas.screenHeight - (DIALOG_HEIGHT + 40)), 0 , 88, 45 , 40);
		 }
		 }
	 }
		 // The font is saved and restored so the caller's font survives, but the colour is left at
		 // 0x2088f0.
		 Font lastFont = g.getFont();
		 g.setColor(0x2088f0);
		 g.setFont(UiUtil.instance.smallFont);
		 // The label goes in the corner of whichever soft key altSoftKeyRight equals. If it
		 // matches neither, no label is drawn.
		 if (GameCanvas.altSoftKeyRight == GameCanvas.softKeyLeft) {
			g.drawString("略", 0, GameCanvas.screenHeight - UiUtil.instance.smallFont.getHeight(), 0);
		} else if (GameCanvas.altSoftKeyRight == GameCanvas.softKeyRight) {
			g.drawString("略", GameCanvas.screenWidth - UiUtil.instance.smallFont.stringWidth("略"),
			GameCanvas.screenHeight - UiUtil.instance.smallFont.getHeight(), 0);
		}
		g.setFont(lastFont);
     }
/**
 * Moves on only after charIndex passes the line length. For example, with length 12, charIndex 13
 * moves to the next line with charIndex 1. Past the last line it clamps to that line with
 * charIndex equal to its length, so it stays fully shown.
 */
public void advanceLine()
{
	 if (integrityToken16 != SplashCanvas.keyTable[16]) return;
	 if(charIndex> messages[currentLine][0].length()){
	 	currentLine++;
		charIndex = 1;			
		if (currentLine > messages.length - 1) {
			currentLine = messages.length - 1;
			charIndex = messages[currentLine][0].length();}
		}
	}
/**
 * Returns true while the dialogue should stay open. Returns false, after clearing game.inMenu and
 * applying the code's effect, once the current line is done or the alternate right soft key is
 * pressed. That key ends any message from any line.
 */
public final boolean handleAction(int key) {
	 if (integrityToken16 != SplashCanvas.keyTable[16]) return false;
		// The increment has to come before advanceLine so that one press can push charIndex past
		// the line length and move to the next line.
		charIndex = charIndex + 1;
	 advanceLine();
	 advanced = true;
switch (messageType) {
   case MSG_SAVED:
	  // This runs on every press, before the finish check below.
	  game.onMenuCommand("保存进度返回");
      break;
   case MSG_TREASURE_SEARCH:
	   // the skip key jumps straight to the last line
	   if (key == GameCanvas.altSoftKeyRight) {
	      currentLine = messages.length - 1;
		  charIndex = messages[currentLine][0].length();
	   }
      break;
   default:
      break;
}
// A line still being revealed keeps the dialogue open unless the skip key was pressed.
if ((charIndex < messages[currentLine][0].length())&&(key != GameCanvas.altSoftKeyRight)) {
	  return true;
   }
game.inMenu = false;
switch (messageType) {
   case MSG_HINTS_CONTROLS:
       game.showMessage(MSG_ITEM_BAR_HINT);
       break;
   case MSG_CHIEF_LEAVE:
		game.pauseFlag = true;
		// addExit runs before size() is read, so the selected index points at the entry it just
		// added.
		game.stage.addExit();
		// Selects the last monster of the stage, the messenger just added.
		game.stage.selectedIndex = game.stage.size() - 1;
		game.stage.selectBlock(game.stage.selectedIndex);
		WorldMapRenderer.cameraState = 1;
        break;
   case MSG_GRANDSON_LOST:
	   // Flags are reset before the selected entry is deleted. Stage 1 matches quest hint case 1.
	   game.resetFlags();
   	   game.stage.deleteSelected();
       game.hero.questStage = 1;
       // Chains straight into the item-key hint once this dialogue closes.
       game.showMessage(MSG_ITEM_KEY_HINT);
       break;
   case MSG_ELDER_REQUEST:
       game.worldMap.westGateOpen = true;
       // 31 is the value that MSG_ELDER_OPTIONAL_GROUP's case 31 reads for its reminder.
       game.hero.elderQuestStage = 31;
       break;
   case MSG_SCHOLAR_LOCK:
       game.worldMap.eastGateOpen = true;
       // Stage 3 selects quest hint case 3, matching the east gate opened on the line above.
       game.hero.questStage = 3;
       break;
   case MSG_CHIEF_GATE_TASK:
       game.hero.questStage = 2;
       game.worldMap.lowerGateOpen = true;
       break;
   case MSG_KAER_BACK:
       game.hero.questStage = 7;
       game.actors.resetByType(9);
       break;
   case MSG_OLD_MAN_THANKS:
       // Adds 100 to bestScore before clearing actors of type 9's neighbour type 10.
       game.bestScore += 100;
       game.actors.resetByType(10);
       break;
   case MSG_ELDER_SWORD_REVEAL:
       game.worldMap.ridgeGateOpen = true;
       game.worldMap.caveGateOpen = true;
       break;
   case MSG_SWORD_OBTAINED:
        // Switches the canvas to its win state and restarts frameCounter from zero.
        game.gameState = GameCanvas.stateWin;
        game.frameCounter = 0;
        break;
   case MSG_ELDER_MONSTERS:
        // 32 selects the second reminder in MSG_ELDER_OPTIONAL_GROUP.
        game.hero.elderQuestStage = 32;
        break;
   case MSG_SCHOLAR_NORTH_GATE:
        game.worldMap.northGateOpen = true;
        break;
   case MSG_HERO_THANKS:
        game.hero.questStage = 8;
        break;
   case MSG_QUEST_HINT:
        // The optional elder hint follows the quest hint only after the elder's request has set
        // elderQuestStage.
        if (game.hero.elderQuestStage > 0) {
            game.showMessage(MSG_ELDER_OPTIONAL_GROUP);
          }
        break;
   default:
      break;
}
return false;
}
// each method returns early unless its token matches the splash key table
public static int integrityToken14 =62939;
public static int integrityToken15 =3425;
public static int integrityToken16 =51757;
public static int integrityToken17 =20694;
}
