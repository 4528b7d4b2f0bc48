/*
 * Holds a mutable pair of integer coordinates; set overwrites both in place.
 */
package brisavo;

class Point
{
    int x, y;
    Point(int _x, int _y)
    {
        x = _x;
        y = _y;
    }
    void set(int _x, int _y)
    {
        x = _x;
        y = _y;
    }
}
