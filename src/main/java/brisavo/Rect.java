/*
 * Keeps a rectangle as four corner points built from an origin and a size, with the bottom corners
 * at y + height; copyFrom writes values into this rectangle's own points, and the getters derive
 * size from corner differences.
 */
package brisavo;

class Rect
{
	Point bottomRight;
	Point topLeft;
	Point topRight;
	Point bottomLeft;
	
	 /**
	  * Example: Rect(10, 20, 30, 40) puts topLeft at (10, 20) and bottomRight at (40, 60).
	  */
	 Rect( int x, int y, int width, int height)
     {
         bottomRight = new Point(0, 0);
         topLeft = new Point(0, 0);
         topRight = new Point(0, 0);
         bottomLeft = new Point(0, 0);

         topLeft.x = x;
         topLeft.y = y;
         bottomRight.x = x + width;
         bottomRight.y = y + height;
         topRight.x = x + width;
         topRight.y = y;
         bottomLeft.x = x;
         bottomLeft.y = y + height;
     }
	 
	 void copyFrom( Rect src )
     {
         bottomRight.x = src.bottomRight.x;
         bottomRight.y = src.bottomRight.y;
         topLeft.x = src.topLeft.x;
         topLeft.y = src.topLeft.y;
         topRight.x = src.topRight.x;
         topRight.y = src.topRight.y;
         bottomLeft.x = src.bottomLeft.x;
         bottomLeft.y = src.bottomLeft.y;
     }
     
     int getWidth()
     {
         return topRight.x - topLeft.x;
     }
     
     int getHeight()
     {
         return bottomLeft.y - topLeft.y;
     }
}
