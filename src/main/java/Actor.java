/*
 * Runs the world's actors, whose kind number (one of the KIND constants, stored in the inherited
 * layer field) sets their size in the constructor, the sprite-sheet cell that paint cuts out, and
 * how they react to the hero. The positioned constructor calls loadImages, which fills the
 * instance's sheet image fields. Each frame, update animates the fish, drops the kind 11 prop
 * while the cave gate flag is set, and calls bumpPlayer to push the hero out of the actor's body.
 * interactPlayer checks a 16-pixel probe beside the hero, and on contact it shows the kind's
 * dialogue and changes quest fields on canvas.hero, so the order of conversations drives the
 * quest.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.UiUtil;

public class Actor
  extends Sprite
{
  public static final int KIND_HUMAN = 0;
  public static final int KIND_HUMAN_FLIP = 1;
  public static final int KIND_HUMAN_TALL = 2;
  public static final int KIND_HUMAN_WIDE = 3;
  public static final int KIND_HUMAN_SMALL = 4;
  public static final int KIND_HUMAN_LONG = 5;
  public static final int KIND_SHIP = 6;
  public static final int KIND_OTHER = 7;
  public static final int KIND_ITEM = 8;
  static final int ROW_SPACING = 1;
  private static final int COL_SPACING = 2;
  public static final int KIND_PROP_A = 9;
  public static final int KIND_PROP_B = 10;
  public static final int KIND_PROP_C = 11;
  public static final int KIND_PROP_D = 12;
  public static final int KIND_FISH = 13;
  public static final int STATE_IDLE = 0;
  public static final int STATE_ACTIVE = 1;
  /**
   * Sheet images are held per actor and filled by loadImages; paint picks each kind's cell out of
   * them, so paint needs them loaded first.
   */
  private Image humanImage;
  private Image shipImage;
  private Image propImage;
  private Image fishImage;
  private Image alertImage;
  /**
   * Counts frames only for the kind 11 fall wobble in update.
   */
  private int frameCount;
  /**
   * Direction state for cycleTick: 2 climbs, 1 descends; it starts climbing.
   */
  byte phase = 2;
  /**
   * Set to 300 on contact in interactPlayer and lowered by one on each call made outside a menu.
   */
  private int cooldown;
  
  /**
   * Leaves the images unloaded and the size at defaults, so loadImages must run before paint.
   */
  public Actor() {}
  
  public final void loadImages()
  {
    // Asks for a garbage collection before the sheets are loaded.
    System.gc();
    // Each image is loaded only while its field is null, so repeated calls reuse what is already
    // held.
    if (this.humanImage == null) {
      this.humanImage = UiUtil.loadImage(GameCanvas.imagePath + "/human.png");
    }
    if (this.shipImage == null) {
      this.shipImage = UiUtil.loadImage(GameCanvas.imagePath + "/ship.png");
    }
    if (this.propImage == null) {
      this.propImage = UiUtil.loadImage(GameCanvas.imagePath + "/propAll.png");
    }
    // On N6101 the fish sheet is never loaded, and paint skips kind 13 there to match.
    if ((this.fishImage == null) && (!GameCanvas.isN6101)) {
      this.fishImage = UiUtil.loadImage(GameCanvas.imagePath + "/fish.png");
    }
    if (this.alertImage == null) {
      this.alertImage = UiUtil.loadImage(GameCanvas.imagePath + "/!.png");
    }
  }
  
  /**
   * Only the human and ship sheets are dropped, so the next loadImages reloads just those two.
   */
  public final void releaseImages()
  {
    this.humanImage = null;
    this.shipImage = null;
  }
  
  public Actor(int positionX, int positionY, int kind)
  {
    // Seeds tick with UiUtil.randomNonNegative(0, 20), so actors built together do not share a
    // starting tick.
    this.tick = UiUtil.randomNonNegative(0, 20);
    loadImages();
    show();
    this.x = positionX;
    this.y = positionY;
    // Every other method switches on this kind. The sizes set below are both the sheet cell size
    // in paint and the collision box, and a kind outside 0 to 13 keeps the default size.
    this.layer = kind;
    switch (this.layer)
    {
    case 0: 
      this.width = 13;
      this.height = 28;
      break;
    case 1: 
      this.width = 22;
      this.height = 28;
      break;
    case 2: 
      this.width = 19;
      this.height = 30;
      break;
    case 3: 
      this.width = 13;
      this.height = 30;
      break;
    case 4: 
      this.width = 16;
      this.height = 28;
      break;
    case 5: 
      this.width = 15;
      this.height = 28;
      break;
    case 6: 
      this.width = 18;
      this.height = 31;
      break;
    case 7: 
      this.width = 16;
      this.height = 15;
      break;
    case 8: 
      this.width = 17;
      this.height = 30;
      break;
    case 9: 
      this.width = 14;
      this.height = 30;
      break;
    case 10: 
      this.width = 20;
      this.height = 30;
      break;
    case 11: 
      this.width = 16;
      this.height = 22;
      break;
    case 12: 
      this.width = 16;
      this.height = 22;
      break;
    case 13: 
      this.width = 16;
      this.height = 51;
    }
  }
  
  public static void warmUp() {}
  
  /**
   * Writes only what Sprite.save writes; frameCount, phase and cooldown are not included.
   */
  public final void save(DataOutputStream dataOutputStream)
  {
    super.save(dataOutputStream);
  }
  
  public final void load(DataInputStream dataInputStream)
  {
    super.load(dataInputStream);
  }
  
  public final void update()
  {
    if (this.layer == 13)
    {
      // Fish only animate, through the inherited tickOrReset with bound 19, and never touch the
      // hero; paint turns tick into a frame column.
      tickOrReset(19);
    }
    else if (this.layer == 11)
    {
      if (canvas.worldMap.caveGateOpen)
      {
        // While caveGateOpen is set, the prop falls 8 plus a wobble of ±2: frames 0 and 1 of every
        // four move 10, frames 2 and 3 move 6.
        this.y += 8;
        if (this.frameCount++ % 4 <= 1) {
          this.y += 2;
        } else {
          this.y -= 2;
        }
        // Clamps the fall at y 72: from 66, a +10 frame would reach 76 and is pulled back to 72.
        if (this.y >= 72) {
          this.y = 72;
        }
      }
      // Kind 11 keeps blocking the hero both while falling and once it has landed.
      bumpPlayer(canvas.hero);
    }
    else
    {
      bumpPlayer(canvas.hero);
    }
  }
  
  public final void paint(Graphics g)
  {
    // Actors outside the current scene's view draw nothing.
    if (currentScene.isInView(this)) {
      switch (this.layer)
      {
      case 0: 
        // Each case draws with its bottom edge at the screen position of y, so y marks the actor's
        // base: with height 28 and a screen y of 150, the cell spans 122 to 150. The two numbers
        // before the size are the cell's top-left corner in the sheet.
        UiUtil.drawImageClipped(g, this.humanImage, currentScene.toScreenX(this.x), currentScene.toScreenY(this.y) - this.height, 0, 0, this.width, this.height);
        // Centres the alert icon just above the actor: for an icon 7 pixels wide over a 13-wide
        // actor, the x offset is (13 - 7) / 2 = 3.
        g.drawImage(this.alertImage, currentScene.toScreenX(this.x) + (this.width - this.alertImage.getWidth()) / 2, currentScene.toScreenY(this.y) - this.height - this.alertImage.getHeight(), 0);
        break;
      case 1: 
        UiUtil.drawImageClipped(g, this.humanImage, currentScene.toScreenX(this.x), currentScene.toScreenY(this.y) - this.height, 13, 0, this.width, this.height);
        g.drawImage(this.alertImage, currentScene.toScreenX(this.x) + (this.width - this.alertImage.getWidth()) / 2, currentScene.toScreenY(this.y) - this.height - this.alertImage.getHeight(), 0);
        break;
      case 2: 
        UiUtil.drawImageClipped(g, this.humanImage, currentScene.toScreenX(this.x), currentScene.toScreenY(this.y) - this.height, 30, 28, this.width, this.height);
        break;
      case 3: 
        UiUtil.drawImageClipped(g, this.humanImage, currentScene.toScreenX(this.x), currentScene.toScreenY(this.y) - this.height, 49, 28, this.width, this.height);
        break;
      case 4: 
        UiUtil.drawImageClipped(g, this.humanImage, currentScene.toScreenX(this.x), currentScene.toScreenY(this.y) - this.height, 35, 0, this.width, this.height);
        break;
      case 5: 
        UiUtil.drawImageClipped(g, this.humanImage, currentScene.toScreenX(this.x), currentScene.toScreenY(this.y) - this.height, 52, 0, this.width, this.height);
        g.drawImage(this.alertImage, currentScene.toScreenX(this.x) + (this.width - this.alertImage.getWidth()) / 2, currentScene.toScreenY(this.y) - this.height - this.alertImage.getHeight(), 0);
        break;
      case 6: 
        UiUtil.drawImageClipped(g, this.shipImage, currentScene.toScreenX(this.x), currentScene.toScreenY(this.y) - this.height, 0, 0, this.width, this.height);
        break;
      case 7: 
        // Kind 7 takes its cell from the world map's props image, not from this actor's own
        // sheets.
        UiUtil.drawImageClipped(g, canvas.worldMap.propsImage, currentScene.toScreenX(this.x), currentScene.toScreenY(this.y) - this.height, 0, 0, this.width, this.height);
        break;
      case 8: 
        UiUtil.drawImageClipped(g, this.humanImage, currentScene.toScreenX(this.x), currentScene.toScreenY(this.y) - this.height, 14, 28, this.width, this.height);
        g.drawImage(this.alertImage, currentScene.toScreenX(this.x) + (this.width - this.alertImage.getWidth()) / 2, currentScene.toScreenY(this.y) - this.height - this.alertImage.getHeight(), 0);
        break;
      case 9: 
        UiUtil.drawImageClipped(g, this.humanImage, currentScene.toScreenX(this.x), currentScene.toScreenY(this.y) - this.height, 0, 28, this.width, this.height);
        g.drawImage(this.alertImage, currentScene.toScreenX(this.x) + (this.width - this.alertImage.getWidth()) / 2, currentScene.toScreenY(this.y) - this.height - this.alertImage.getHeight(), 0);
        break;
      case 10: 
        UiUtil.drawImageClipped(g, this.humanImage, currentScene.toScreenX(this.x), currentScene.toScreenY(this.y) - this.height, 66, 0, this.width, this.height);
        g.drawImage(this.alertImage, currentScene.toScreenX(this.x) + (this.width - this.alertImage.getWidth()) / 2, currentScene.toScreenY(this.y) - this.height - this.alertImage.getHeight(), 0);
        break;
      case 11: 
        // Source y equals the height, so kind 11 reads the second 22-pixel row of propAll.png
        // while kind 12 reads the first.
        UiUtil.drawImageClipped(g, this.propImage, currentScene.toScreenX(this.x), currentScene.toScreenY(this.y) - this.height, 0, this.height, this.width, this.height);
        g.drawImage(this.alertImage, currentScene.toScreenX(this.x) + (this.width - this.alertImage.getWidth()) / 2, currentScene.toScreenY(this.y) - this.height - this.alertImage.getHeight(), 0);
        break;
      case 12: 
        UiUtil.drawImageClipped(g, this.propImage, currentScene.toScreenX(this.x), currentScene.toScreenY(this.y) - this.height, 0, 0, this.width, this.height);
        g.drawImage(this.alertImage, currentScene.toScreenX(this.x) + (this.width - this.alertImage.getWidth()) / 2, currentScene.toScreenY(this.y) - this.height - this.alertImage.getHeight(), 0);
        break;
      case 13: 
        if (!GameCanvas.isN6101) {
          // Each fish frame is 16 pixels wide and held for two ticks: tick 7 reads from x 16 * (7
          // / 2) = 48.
          UiUtil.drawImageClipped(g, this.fishImage, currentScene.toScreenX(this.x), currentScene.toScreenY(this.y) - this.height, this.width * (this.tick / 2), 0, this.width, this.height);
        }
        break;
      }
    }
  }
  
  // Counts the tick down to 0 and back up to upperBound, alternating direction
  public final void cycleTick(int upperBound)
  {
    // Phase 2 calls tick() until tick reaches upperBound, then steps down once and switches to 1.
    // Phase 1 decrements to 0, then calls tick() and switches back. Any other phase value leaves
    // tick unchanged.
    switch (this.phase)
    {
    case 2: 
      if (this.tick >= upperBound)
      {
        this.tick -= 1;
        this.phase = 1;
      }
      else
      {
        tick();
      }
      break;
    case 1: 
      if (this.tick <= 0)
      {
        tick();
        this.phase = 2;
      }
      else
      {
        this.tick -= 1;
      }
      break;
    }
  }
  
  public final void bumpPlayer(Hero playerHero)
  {
    // Fish never collide with the hero.
    if (this.layer == 13) {
      return;
    }
    if (this.layer == 7)
    {
      // Kind 7 is collected when the hero enters its box grown by 16 pixels on every side: a 16 by
      // 15 item tests a 48 by 47 area.
      if (UiUtil.rectsOverlap(this.x - 16, this.y - this.height - 16, this.width + 32, this.height + 32, playerHero.x, playerHero.y - playerHero.height, playerHero.width, playerHero.height))
      {
        // The count caps at 9, so a pickup at 9 still hides the item but adds nothing.
        if (++playerHero.specialCount > 9) {
          playerHero.specialCount = 9;
        }
        hide();
        canvas.showMessage(DialogBox.MSG_MEDICINE_GET);
      }
      return;
    }
    // Only a visible, living hero outside state 4 is tested. Because & is used, all three operands
    // are evaluated.
    if (playerHero.visible & (playerHero.health > 0) & (playerHero.state != 4))
    {
      int hitX = 0;
      int hitY = 0;
      int hitW = 0;
      int hitH = 0;
      // The probe is a small strip inside the hero: 4 by 7 near its left edge for state 1, 4 by 7
      // near its right edge for state 2, and a strip 6 tall, 8 narrower than the hero, for state
      // 3. Any other state leaves a zero-sized probe at 0,0.
      switch (playerHero.state)
      {
      case 1: 
        hitX = playerHero.x + 4;
        hitY = playerHero.y - 7;
        hitW = 4;
        hitH = 7;
        break;
      case 2: 
        hitX = playerHero.x + playerHero.width - 8;
        hitY = playerHero.y - 7;
        hitW = 4;
        hitH = 7;
        break;
      case 3: 
        hitX = playerHero.x + 4;
        hitY = playerHero.y - 8;
        hitW = playerHero.width - 8;
        hitH = 6;
      }
      // The actor's body box leaves out its top 4 pixels: kind 0 at y 200 tests 176 to 200.
      if (UiUtil.rectsOverlap(this.x, this.y - this.height + 4, this.width, this.height - 4, hitX, hitY, hitW, hitH))
      {
        playerHero.layer = Hero.STATE_IDLE;
        switch (playerHero.state)
        {
        case 1: 
          // Pushes the hero back: its x is placed 4 pixels inside the actor's right edge, so an
          // actor at x 100, 13 wide, puts the hero at x 109.
          playerHero.x = (this.x + this.width - 4);
          break;
        case 2: 
          playerHero.x = (this.x + 4 - playerHero.width);
          break;
        case 3: 
          // State 3 places the hero's y 12 below the actor's base.
          playerHero.y = (this.y + 12);
        }
      }
    }
  }
  
  public final void interactPlayer(Hero playerHero)
  {
    // Fish and the ship never talk, and their cooldown is left untouched.
    if ((this.layer == 13) || (this.layer == 6)) {
      return;
    }
    if (!canvas.inMenu) {
      this.cooldown -= 1;
    }
    // Kind 7 returns after the cooldown step; it is collected in bumpPlayer instead.
    if (this.layer == 7) {
      return;
    }
    if (playerHero.visible & (playerHero.health > 0) & (playerHero.state != 4))
    {
      int hitX = 0;
      int hitY = 0;
      int hitW = 0;
      int hitH = 0;
      // Unlike bumpPlayer, this probe extends 16 pixels outside the hero: to its left for state 1,
      // to its right for state 2, and over its lowest 16 pixels for state 3.
      switch (playerHero.state)
      {
      case 1: 
        hitX = playerHero.x - 16;
        hitY = playerHero.y - 8;
        hitW = 16;
        hitH = 8;
        break;
      case 2: 
        hitX = playerHero.x + playerHero.width;
        hitY = playerHero.y - 8;
        hitW = 16;
        hitH = 8;
        break;
      case 3: 
        hitX = playerHero.x;
        hitY = playerHero.y - 16;
        hitW = playerHero.width;
        hitH = 16;
      }
      if (UiUtil.rectsOverlap(this.x, this.y - this.height + 4, this.width, this.height - 4, hitX, hitY, hitW, hitH))
      {
        playerHero.layer = Hero.STATE_IDLE;
        switch (playerHero.state)
        {
        case 1: 
          playerHero.x = (this.x + this.width - 4);
          break;
        case 2: 
          playerHero.x = (this.x + 4 - playerHero.width);
          break;
        case 3: 
          // The state 3 pushback here uses 8, where bumpPlayer uses 12.
          playerHero.y = (this.y + 8);
          break;
        }
        this.cooldown = 300;
        switch (this.layer)
        {
        case 8: 
          // questStage 4 advances to 5 here, so the next contact shows message 23 instead of 22.
          if (canvas.hero.questStage == 4)
          {
            canvas.showMessage(DialogBox.MSG_AISI_PASSERBY);
            canvas.hero.questStage = 5;
          }
          else if (canvas.hero.questStage == 5)
          {
            canvas.showMessage(DialogBox.MSG_MYSTERIOUS_GATE);
          }
          else if (canvas.hero.questStage == 8)
          {
            canvas.showMessage(DialogBox.MSG_SHENMI_SWORD_CHALLENGE);
          }
          else
          {
            canvas.showMessage(DialogBox.MSG_SHENMI_HURRY);
          }
          break;
        case 0: 
          // Check order matters: questStage 7 and map 7 win over the gun handover.
          if (canvas.hero.questStage == 7)
          {
            canvas.showMessage(DialogBox.MSG_HERO_THANKS);
          }
          else if (canvas.mapId == 7)
          {
            canvas.showMessage(DialogBox.MSG_ELDER_SWORD_REVEAL);
          }
          else if (playerHero.hasGun)
          {
            // Handing over the gun consumes it: it enables the gun on canvas.hero, sets swordLevel 1
            // and adds 100 to bestScore, once.
            canvas.showMessage(DialogBox.MSG_CHIEF_GATE_TASK);
            playerHero.hasGun = false;
            canvas.hero.gunEnabled = true;
            canvas.hero.swordLevel = 1;
            canvas.bestScore += 100;
          }
          else if (canvas.hero.questStage == 0)
          {
            canvas.showMessage(DialogBox.MSG_CHIEF_LEAVE);
          }
          else
          {
            canvas.showMessage(DialogBox.MSG_CHIEF_HOPE);
          }
          break;
        case 7: 
          canvas.showMessage(DialogBox.MSG_MEDICINE_GET);
          if (++playerHero.specialCount > 9) {
            playerHero.specialCount = 9;
          }
          break;
        case 5: 
          if (canvas.hero.questStage == 2)
          {
            canvas.showMessage(DialogBox.MSG_SCHOLAR_LOCK);
          }
          else if (canvas.hero.questStage == 3)
          {
            // The hand and coin come from kind 12. Spending them here moves questStage to 4, which
            // kind 8 reacts to.
            if (canvas.hero.hasHand)
            {
              canvas.hero.coins = 0;
              canvas.hero.questStage = 4;
              canvas.showMessage(DialogBox.MSG_SCHOLAR_NORTH_GATE);
            }
            else
            {
              canvas.showMessage(DialogBox.MSG_SCHOLAR_SEE);
            }
          }
          else
          {
            canvas.showMessage(DialogBox.MSG_SCHOLAR_SEE);
          }
          break;
        case 1: 
          // On map 2 this kind answers only by elderQuestStage 31, and the branches below are not
          // reached there.
          if (canvas.mapId == 2)
          {
            if (canvas.hero.elderQuestStage == 31) {
              canvas.showMessage(DialogBox.MSG_ELDER_MONSTERS);
            } else {
              canvas.showMessage(DialogBox.MSG_ELDER_CAREFUL);
            }
          }
          else if (canvas.hero.elderQuestStage == 0)
          {
            // Nothing here changes elderQuestStage, so each contact while it is 0 adds another
            // charge, up to the cap.
            canvas.showMessage(DialogBox.MSG_ELDER_REQUEST);
            // This cap is on canvas.hero's counter, not playerHero's.
            if (++canvas.hero.specialCount > 9) {
              canvas.hero.specialCount = 9;
            }
          }
          else
          {
            canvas.showMessage(DialogBox.MSG_ELDER_REMINISCE);
          }
          break;
        case 2: 
          canvas.showMessage(DialogBox.MSG_BULU);
          break;
        case 3: 
          canvas.showMessage(DialogBox.MSG_XIAOMEI_ISLAND);
          break;
        case 9: 
          if (canvas.mapId == 5) {
            canvas.showMessage(DialogBox.MSG_KAER_BACK);
          } else {
            canvas.showMessage(DialogBox.MSG_KAER_WARNING);
          }
          break;
        case 10: 
          canvas.showMessage(DialogBox.MSG_OLD_MAN_THANKS);
          break;
        case 4: 
          // Kind 4 speaks only when its scale is 1 or 2; any other scale shows nothing.
          switch (this.scale)
          {
          case 1: 
            canvas.showMessage(DialogBox.MSG_YIKA_LIKE);
            break;
          case 2: 
            canvas.showMessage(DialogBox.MSG_YIKA_FOREST);
          }
          break;
        case 11: 
          canvas.showMessage(DialogBox.MSG_SWORD_OBTAINED);
          break;
        // A one-time pickup: it sets the hand and a single coin, which kind 5 spends at questStage
        // 3, then hides itself.
        case 12: 
          canvas.hero.hasHand = true;
          canvas.hero.coins = 1;
          canvas.showMessage(DialogBox.MSG_LOCK_OBTAINED);
          hide();
        }
      }
    }
  }
}
