/*
 * Keeps the live attack effects in the inherited vector. loadAttacks rebuilds them from a stream,
 * and updateAll and paintAll advance or draw each visible effect while pruning hidden ones in
 * place.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class ActorList
  extends EntityList
{
  public ActorList()
  {
    AttackEffect.loadImages();
  }
  
  public final void loadAttacks(DataInputStream dataInputStream)
  {
    clear();
    int actorCount = 0;
    try
    {
      // If the count cannot be read, it stays 0 and the list is left empty.
      actorCount = dataInputStream.readInt();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    for (int i = 0; i < actorCount; i++)
    {
      AttackEffect attack = new AttackEffect();
      attack.load(dataInputStream);
      addAttack(attack);
    }
  }
  
  public final void addAttack(AttackEffect attack)
  {
    add(attack);
  }
  
  public final void updateAll()
  {
    int idx = 0;
    while (idx < size())
    {
      AttackEffect attack = (AttackEffect)getItem(idx);
      if (attack.visible)
      {
        attack.update();
        idx++;
      }
      else
      {
        // The index is not advanced here, because removeAt shifts the next item into this slot.
        removeAt(idx);
      }
    }
  }
  
  public final void paintAll(Graphics g)
  {
    int idx = 0;
    while (idx < size())
    {
      AttackEffect attack = (AttackEffect)getItem(idx);
      if (attack.visible)
      {
        attack.paint(g);
        idx++;
      }
      else
      {
        removeAt(idx);
      }
    }
  }
  
  public final void clearAll()
  {
    clear();
  }
}
