/*
 * All five hooks are empty, doing nothing unless overridden.
 */
package brisavo;

class Screen
{
  public void setGame( GameCanvas game ) {}
  public void keyPressed( int key ) {}
  public void keyReleased( int key ) {}
  public void render() {}
  public void hide() {}
}
