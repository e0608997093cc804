/*
 * Holds the text and placement of one tutorial step in mutable fields with no checks; the getters
 * are named apart from the setters, so getDescription reads body, getTarget reads position,
 * getSide reads direction and getAlignment reads offset.
 */
package app.ui.tutorial;

import javafx.geometry.Point2D;

public final class TutorialStep
{
  private String title = "";
  private String body = "";
  /**
   * Until setPosition is called the position is (-1, -1); direction and offset start at 0.
   */
  private Point2D position = new Point2D( -1, -1 );
  private int direction = 0;
  private int offset = 0;

  public String getTitle()
  {
    return title;
  }

  public void setTitle( String title )
  {
    this.title = title;
  }

  public String getDescription()
  {
    return body;
  }

  public void setBody( String body )
  {
    this.body = body;
  }

  public Point2D getTarget()
  {
    return position;
  }

  public void setPosition( Point2D position )
  {
    this.position = position;
  }

  public int getSide()
  {
    return direction;
  }

  public void setDirection( int direction )
  {
    this.direction = direction;
  }

  public int getAlignment()
  {
    return offset;
  }

  public void setOffset( int offset )
  {
    this.offset = offset;
  }
}
