/*
 * Loads a MIDP image from a resource path, returning -1 on IOException; the constructor ignores
 * that code, leaving image null on failure.
 */
package brisavo;

import java.io.IOException;

import javax.microedition.lcdui.Image;

class Sprite
{
	public Image image;
	
	public Sprite( String filename )
  {
    image = null;
    load( filename );
  }
	
	public int load( String filename )
	  {
	    try
	    {
	      // load image
	      image = Image.createImage( filename );
	    } catch ( IOException ex )
	    {
	      return -1; 
	    }
	    return 0;
	  }
	
	public void unload()
	  {
	    image = null;
	  }
	
	/**
	 * Needs a loaded image; unload or a failed load leaves it null.
	 */
	public int getWidth()
	  {
	    return image.getWidth();
	  }
	
	public int getHeight()
	  {
	    return image.getHeight();
	  }
}
