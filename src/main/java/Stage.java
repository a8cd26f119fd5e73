/*
 * Holds the current map's Monster blocks and runs them. buildStage fills the list from a per-map
 * spec table, and loadBlocks restores it from the layout EntityList.save writes. Each frame,
 * updateBlocks and paintBlocks run the blocks; updateBlocks also aims the camera fields at the
 * active block, reorders the list by y, and sets a gate flag once only one visible block remains.
 * selectBlock and deleteSelected work through the active flag, while clearNearby and applyHazard
 * reach every block.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Stage
  extends EntityList
{
  public int selectedIndex = 0;
  public int selectedType;
  public int cameraX;
  public int cameraY;
  public int selectedX;
  public int selectedY;
  
  public Stage() {}
  
  public final void loadBlocks(DataInputStream dataInputStream)
  {
    clear();
    int count = 0;
    try
    {
      // If the count cannot be read, it stays 0 and the stage is left empty.
      count = dataInputStream.readInt();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    for (int i = 0; i < count; i++)
    {
      Monster block = new Monster();
      block.load(dataInputStream);
      add(block);
    }
  }
  
  public final void buildStage()
  {
    clear();
    int[][] specs = null;
    // Each spec row is passed as the seven Monster constructor arguments. Maps without a table
    // get only the fish.
    switch (game.mapId)
    {
    case 1: 
      specs = new int[][] {{ 0, 17, 2, 4, 0, 1, 1 }, { 0, 17, 1, 3, 0, 1, 1 }, { 256, 67, 288, 368, 3, 0, 5 }, { 256, 67, 288, 368, 3, 0, 5 } };
      break;
    case 2: 
      specs = new int[][] {{ 0, 18, 2, 1, 0, 6, 4 }, { 304, 20, 240, 352, 2, 0, 3 }, { 64, 67, 144, 240, 2, 0, 3 }, { 88, 67, 144, 256, 3, 0, 4 }, { 64, 20, 48, 128, 3, 0, 3 } };
      break;
    case 3: 
      specs = new int[][] {{ 128, 67, 128, 144, 3, 4, 5 }, { 144, 67, 272, 304, 2, 4, 3 }, { 0, 18, 2, 1, 0, 4, 4 }, { 296, 19, 80, 160, 3, 0, 4 }, { 128, 20, 240, 352, 2, 0, 2 } };
      break;
    case 4: 
      specs = new int[][] {{ 0, 17, 1, 2, 0, 3, 5 }, { 320, 67, 320, 352, 2, 2, 6 }, { 0, 18, 2, 1, 0, 2, 5 }, { 352, 20, 32, 128, 2, 0, 7 }, { 32, 67, 304, 320, 3, 0, 6 }, { 96, 20, 64, 144, 2, 0, 6 }, { 304, 20, 64, 128, 3, 0, 6 } };
      break;
    case 5: 
      specs = new int[][] {{ 160, 66, 240, 272, 2, 7, 8 }, { 0, 18, 2, 1, 0, 7, 7 }, { 296, 20, 160, 352, 3, 0, 7 }, { 288, 22, 240, 352, 1, 0, 7 }, { 336, 20, 144, 224, 1, 0, 7 }, { 104, 22, 160, 304, 3, 0, 8 }, { 56, 20, 64, 192, 3, 0, 8 }, { 88, 66, 48, 160, 1, 0, 8 }, { 160, 20, 32, 96, 3, 0, 7 } };
      break;
    case 6: 
      specs = new int[][] {{ 288, 65, 80, 112, 2, 8, 8 }, { 0, 18, 2, 1, 0, 8, 8 }, { 152, 20, 144, 272, 3, 0, 9 }, { 120, 67, 64, 96, 3, 0, 9 }, { 112, 20, 80, 240, 2, 0, 8 }, { 168, 66, 320, 352, 3, 0, 8 } };
      break;
    case 7: 
      specs = new int[][] {{ 336, 67, 144, 192, 2, 9, 9 }, { 0, 17, 1, 2, 0, 9, 9 }, { 272, 66, 256, 304, 2, 10, 9 }, { 0, 18, 2, 1, 0, 10, 9 }, { 64, 65, 288, 304, 2, 11, 9 }, { 0, 18, 1, 2, 0, 11, 9 } };
    }
    if ((specs != null) && (specs.length > 0)) {
      for (int i = 0; i < specs.length; i++) {
        add(new Monster(specs[i][0], specs[i][1], specs[i][2], specs[i][3], specs[i][4], specs[i][5], specs[i][6]));
      }
    }
    // The fish is always appended last and made visible, whatever the map.
    Sprite fish = new Monster(0, 13, 0, 0, 0, 0, 0);
    fish.visible = true;
    add(fish);
  }
  
  public final void addExit()
  {
    // Adds a kind 14 block, which paintBlocks keeps drawing even while the game is paused.
    add(new Monster(0, 14, 2, 1, 0, 0, 1));
  }
  
  public final void paintBlocks(Graphics g)
  {
    for (int i = 0; i < size(); i++)
    {
      Monster block = (Monster)getItem(i);
      // While pauseFlag is set, only kinds 14 and 13 are drawn. The & and | operators evaluate
      // every operand.
      if (block.visible & ((!game.pauseFlag) | (block.layer == 14) | (block.layer == 13))) {
        block.paint(g);
      }
    }
  }
  
  public final void updateBlocks()
  {
    int total = size();
    int visibleCount = 0;
    for (int i = 0; i < total; i++)
    {
      Monster block = (Monster)getItem(i);
      if (block.visible)
      {
        block.update();
        visibleCount++;
      }
      // The active flag is checked even on hidden blocks, and if several are active, the last one
      // in list order sets the camera.
      if (block.active)
      {
        this.selectedX = block.x;
        this.selectedY = block.y;
        // Centres the view on the block: with a block at x 200, 16 wide, and a 176-wide screen,
        // cameraX = 200 - 88 + 8 = 120. With y 300, height 30 and a 208-high screen, cameraY = 300
        // - 104 - 15 = 181.
        this.cameraY = (block.y - GameCanvas.screenHeight / 2 - block.height / 2);
        this.cameraX = (block.x - GameCanvas.screenWidth / 2 + block.width / 2);
        this.selectedType = block.state;
      }
    }
    // Sort by y so that lower blocks are drawn later
    for (int i = 0; i < total; i++) {
      for (int j = i + 1; j < total; j++)
      {
        Monster a = (Monster)getItem(i);
        Monster b = (Monster)getItem(j);
        // Any pair that includes a layer 56 block is left unswapped, so those blocks are not moved
        // by the sort.
        if (!((a.layer == 56) | (b.layer == 56))) {
          if (a.y > b.y)
          {
            set(b, i);
            set(a, j);
          }
        }
      }
    }
    // Fires only once per map, because the gate flag is checked first. A count of 1 means a single
    // visible block remains, such as the fish buildStage adds. Only map 4 also moves questStage
    // from 5 to 6.
    if ((!game.worldMap.mountainGateOpen) && (visibleCount == 1) && (game.mapId == 4))
    {
      game.showMessage(DialogBox.MSG_BACK_GATE_OPEN);
      game.worldMap.mountainGateOpen = true;
      if (game.hero.questStage == 5) {
        game.hero.questStage = 6;
      }
    }
    if ((!game.worldMap.hallGateOpen) && (visibleCount == 1) && (game.mapId == 6))
    {
      game.showMessage(DialogBox.MSG_BACK_GATE_OPEN);
      game.worldMap.hallGateOpen = true;
    }
    if ((!game.worldMap.upperGateOpen) && (visibleCount == 1) && (game.mapId == 7))
    {
      game.showMessage(DialogBox.MSG_BACK_GATE_OPEN);
      game.worldMap.upperGateOpen = true;
    }
  }
  
  public void selectBlock(int index)
  {
    for (int i = 0; i < size(); i++)
    {
      Monster block = (Monster)getItem(i);
      // An index out of range marks nothing, and other blocks keep their active flags.
      if (index == i)
      {
        block.active = true;
        this.selectedX = block.x;
        this.selectedY = block.y;
        this.cameraY = (block.y - GameCanvas.screenHeight / 2 - block.height / 2);
        this.cameraX = (block.x - GameCanvas.screenWidth / 2 + block.width / 2);
        this.selectedType = block.state;
      }
    }
  }
  
  public void deleteSelected()
  {
    int count = size();
    for (int i = 0; i < count; i++) {
      if (((Monster)getItem(i)).active)
      {
        removeAt(i);
        // Stops at the first active block, so at most one is removed and the shifted indices are
        // never visited.
        break;
      }
    }
  }
  
  public final void clearNearby(Hero hero)
  {
    for (int i = 0; i < size(); i++)
    {
      Monster block = (Monster)getItem(i);
      if (block.visible)
      {
        int dx = block.x - hero.x;
        int dy = block.y - hero.y;
        // Squared distance under 4900 means closer than 70 pixels: an offset of 40 and 50 gives
        // 4100, so that block is cleared.
        if (dx * dx + dy * dy < 4900) {
          block.health = 0;
        }
      }
    }
  }
  
  public void applyHazard(AttackEffect effect)
  {
    for (int i = 0; i < size(); i++)
    {
      Monster block = (Monster)getItem(i);
      // Every block is given the effect, including hidden ones.
      block.onHitTarget(effect);
    }
  }
}
