/*
 * Wraps a Vector of entities with indexed add, set and remove helpers. It also holds the
 * GameCanvas that subclasses reach through the static game field, which setGame must fill before
 * Stage uses it. save writes the element count followed by each element's Sprite.save output, the
 * layout that the subclasses' load methods read back.
 */
import java.io.DataOutputStream;
import java.util.Vector;

public class EntityList
{
  public Vector items = new Vector();
  public static GameCanvas game;
  
  public EntityList() {}
  
  public static void setGame(GameCanvas dataGame)
  {
    game = dataGame;
  }
  
  private final void writeSize(DataOutputStream dataOutputStream)
  {
    try
    {
      dataOutputStream.writeInt(size());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public final void save(DataOutputStream dataOutputStream)
  {
    writeSize(dataOutputStream);
    if (isEmpty()) {
      return;
    }
    for (int i = 0; i < size(); i++) {
      ((Sprite)getItem(i)).save(dataOutputStream);
    }
  }
  
  public final int size()
  {
    return this.items.size();
  }
  
  public final boolean isEmpty()
  {
    // A null vector counts as empty, as does a vector with no elements.
    return (this.items == null) || (this.items.size() == 0);
  }
  
  public final Object getItem(int index)
  {
    return this.items.elementAt(index);
  }
  
  public final void clear()
  {
    this.items.removeAllElements();
  }
  
  public final void removeAt(int index)
  {
    this.items.removeElementAt(index);
  }
  
  public final void removeItem(Object item)
  {
    this.items.removeElement(item);
  }
  
  public final void add(Object item)
  {
    this.items.addElement(item);
  }
  
  public final void set(Object item, int index)
  {
    this.items.setElementAt(item, index);
  }
  
  public final Vector getItems()
  {
    return this.items;
  }
}
