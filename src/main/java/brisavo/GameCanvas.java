/*
 * Hosts the current Screen on a full-screen canvas with double buffering: refresh has the screen
 * render into an off-screen image, and paint copies that image to the display. The dirty flag
 * orders the two, since refresh renders only while it is false and paint copies only while it is
 * true, so every frame is shown before the next is drawn. The buffer lives from showNotify to
 * hideNotify, and key events pass straight to the current Screen.
 */
package brisavo;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas
{
	public GameAppBase app;
	private Image buffer;				//off screen buffer
    public Graphics graphics;			//graphics object from buffer
    public Screen screen;				
    boolean dirty;
    Timer timer;
    RepaintTask repaintTask;
    public int width;
    public int height;
    GameData savedData;
    /**
     * Folds nextInt into [min, max] inclusive: with min 1 and max 6 the span is 6, the remainder
     * is 0 to 5, and adding 1 gives 1 to 6.
     */
    public int randomRange( int min, int max ) {
		int value;
		value = random.nextInt();
		if(value < 0) {
			value = -value;
		}
		value = value % (max + 1 - min) + min;
		return value;
	}
    public MainMenu mainMenu;
	public Cursor cursor;
	GameData data;
	public NameEntry nameEntry;
	Random random = new Random();
	
	public GameCanvas( GameAppBase app)
	{
		savedData = null;
		buffer = null;
		graphics = null;
		this.app = app;
		repaintTask = new RepaintTask( this );
		dirty = true;						//when dirty, draw the frame
		width = 128;
		height = 128;
		mainMenu = new MainMenu();
		screen = mainMenu;
		this.cursor = new Cursor(this);
		this.cursor.loadImage();
		data = new GameData();
		data.loadImages();
		
		mainMenu.setGame( this );
		nameEntry = new NameEntry();
        nameEntry.setGame( this );
	}
	
	//function gets called when a Canvas moves in front of the screen
	protected void showNotify() {
		buffer = Image.createImage(getWidth(), getHeight());
		graphics = buffer.getGraphics();
		// Clearing dirty lets the first refresh render into the new buffer.
		dirty = false;
		screen.setGame( this );
	}

	//function gets called when the canvas is hidden
	protected void hideNotify() {
		screen.hide();
		dirty = true;
		buffer = null;
		graphics = null;
	}

	protected void paint(Graphics g) {
		if (dirty == false) {
			return;
		}
		if (buffer != null) {
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		dirty = false;
	}
	
	public void startTimer( int rate )
	{
		RepaintTask task = new RepaintTask( this );
		timer = new Timer();
		timer.schedule( task, 0, rate );
	}
	
	public void stopTimer()
	  {
	    if ( timer == null )
	      return;

	    timer.cancel();
	    timer = null;
	  }
	
	public void refresh()
	  {
	    if ( graphics == null || dirty || screen == null )
	      return;
	    
	    screen.render();
	    
	    // Blocks further rendering until paint has copied this frame.
	    dirty = true;
	    repaint();
	  } 
	
	/**
	 * Shows only the part of the sheet starting at (dx, dy) inside the clip box; with width 16 and
	 * dx 16, sheet columns 16 to 31 appear from x onward.
	 */
	public void drawSprite( int x, int y, int width, int height, int dx, int dy, Sprite image )
	  {
	    if ( image.image == null || graphics == null )
	      return;
	    
	    // clip region: x, y, width, height
	    graphics.setClip( x, y, width, height );
	    graphics.drawImage( image.image, x - dx, y - dy,Graphics.TOP | Graphics.LEFT );
	    graphics.setClip( 0, 0, buffer.getWidth(), buffer.getHeight() );
	  }
	
	protected void keyPressed( int key )
	  {
	    screen.keyPressed( key );
	  }
	
	protected void keyReleased( int key ) {
		screen.keyReleased( key );
	}
	
	public boolean contains( Point p, Rect rect ) {
		if ( ( p.x <= rect.bottomRight.x && p.x >= rect.topLeft.x ) &&
	         ( p.y >= rect.topLeft.y      && p.y <= rect.bottomRight.y ) )
			return true;
		else
			return false;
	}
	
	/**
	 * Edges are inclusive, so rectangles that only share a border count as colliding.
	 */
	public boolean collides( Rect a, Rect b )
	{
		return ( a.topLeft.x <= b.bottomRight.x && b.topLeft.x <= a.bottomRight.x ) &&
		       ( a.topLeft.y <= b.bottomRight.y && b.topLeft.y <= a.bottomRight.y );
	}
}
