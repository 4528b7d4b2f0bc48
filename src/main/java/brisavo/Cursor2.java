package brisavo;

class Cursor2
{
  /**
   * Defaults to 0 until assigned.
   */
  public int frame;
  /**
   * Each instance gets its own Point at (0, 0).
   */
  public Point position = new Point(0, 0);
  
  public Cursor2() {}
}
