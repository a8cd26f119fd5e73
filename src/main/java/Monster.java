import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.UiUtil;

/**
 * A block of the stage: an enemy, the messenger (kind 14) or the sentinel (kind 13). The kind is
 * stored in layer and the facing (1 left, 2 right, 3 up, 4 down) in state, like the other sprites.
 */
public class Monster
  extends Sprite
{
  public static final int KIND_SENTINEL = 13;
  public static final int KIND_MESSENGER = 14;
  private static final int SPEED = 2;
  private static Image image;
  private static int imageLevel;
  public boolean active;
  public int health;
  private int group;
  private int level;
  private int low;
  private int high;
  private boolean chasing;
  
  public Monster() {}
  
  public Monster(int positionX, int kind, int positionY, int limit, int dir, int groupId, int monsterLevel)
  {
    loadImagesForLevel(canvas.mapId);
    this.x = positionX;
    this.y = positionY;
    this.layer = kind;
    this.state = dir;
    this.group = groupId;
    this.level = monsterLevel;
    this.health = Math.max(1, monsterLevel);
    this.width = 20;
    this.height = 28;
    // A patrol runs along the axis of its facing, between the start coordinate and the limit.
    int start = (dir == DIR_LEFT) || (dir == DIR_RIGHT) ? positionX : positionY;
    this.low = Math.min(start, limit);
    this.high = Math.max(start, limit);
    this.chasing = dir == 0;
    show();
  }
  
  /**
   * One sheet per map, 2 frames wide and 4 facing rows high; it is kept while the map stays.
   */
  public static void loadImagesForLevel(int mapLevel)
  {
    if ((image == null) || (imageLevel != mapLevel))
    {
      image = UiUtil.loadImage(GameCanvas.imagePath + "/monster" + mapLevel + ".png");
      imageLevel = mapLevel;
    }
  }
  
  public static void releaseImages()
  {
    image = null;
  }
  
  public final void update()
  {
    if (this.layer == KIND_SENTINEL) {
      return;
    }
    if (this.health <= 0)
    {
      die();
      return;
    }
    if (canvas.inMenu || (canvas.pauseFlag && (this.layer != KIND_MESSENGER))) {
      return;
    }
    tickOrReset(3);
    Hero hero = canvas.hero;
    if (this.chasing)
    {
      walkToward(hero);
      if ((this.layer == KIND_MESSENGER) && overlaps(hero)) {
        canvas.showMessage(DialogBox.MSG_GRANDSON_LOST);
      }
    }
    else
    {
      patrol();
    }
    if ((this.layer != KIND_MESSENGER) && hero.visible && (hero.invulnTicks <= 0) && overlaps(hero)) {
      hero.takeDamage(1);
    }
  }
  
  private final void walkToward(Hero hero)
  {
    if (this.x + SPEED < hero.x)
    {
      this.x += SPEED;
      setDirRight();
    }
    else if (this.x - SPEED > hero.x)
    {
      this.x -= SPEED;
      setDirLeft();
    }
    if (this.y + SPEED < hero.y)
    {
      this.y += SPEED;
      setDirDown();
    }
    else if (this.y - SPEED > hero.y)
    {
      this.y -= SPEED;
      setDirUp();
    }
  }
  
  private final void patrol()
  {
    switch (this.state)
    {
    case DIR_LEFT: 
      this.x -= SPEED;
      if (this.x <= this.low)
      {
        this.x = this.low;
        setDirRight();
      }
      break;
    case DIR_RIGHT: 
      this.x += SPEED;
      if (this.x >= this.high)
      {
        this.x = this.high;
        setDirLeft();
      }
      break;
    case DIR_UP: 
      this.y -= SPEED;
      if (this.y <= this.low)
      {
        this.y = this.low;
        setDirDown();
      }
      break;
    case DIR_DOWN: 
      this.y += SPEED;
      if (this.y >= this.high)
      {
        this.y = this.high;
        setDirUp();
      }
      break;
    }
  }
  
  /**
   * The last visible monster of group 1 hands the hero the gun and starts message 16.
   */
  private final void die()
  {
    hide();
    canvas.effects.addExplosion(this.x, this.y);
    canvas.bestScore += 10 * this.level;
    if (this.group != 1) {
      return;
    }
    for (int i = 0; i < canvas.stage.size(); i++)
    {
      Monster other = (Monster)canvas.stage.getItem(i);
      if (other.visible && (other.group == 1)) {
        return;
      }
    }
    canvas.hero.hasGun = true;
    canvas.showMessage(DialogBox.MSG_GROUP_CLEARED);
  }
  
  public final void onHitTarget(AttackEffect effect)
  {
    if ((this.layer == KIND_SENTINEL) || (this.layer == KIND_MESSENGER)) {
      return;
    }
    if (this.visible && effect.visible && (this.health > 0) && overlaps(effect))
    {
      this.health -= 1;
      effect.hide();
    }
  }
  
  public final void paint(Graphics g)
  {
    if ((this.layer == KIND_SENTINEL) || !currentScene.isInView(this)) {
      return;
    }
    // Rows are up, down, left, right, as in the hero's sheets; state 0 shows the down row.
    UiUtil.drawImageClipped(g, image, currentScene.toScreenX(this.x), currentScene.toScreenY(this.y) - this.height, this.width * (this.tick >> 1), this.height * ((this.state + 1) % 4), this.width, this.height);
  }
}
