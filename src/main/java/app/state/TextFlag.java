/*
 * A JavaFX model pairing an observable text with an observable boolean flag, plus static string
 * helpers. The constructor goes through the setters, so property listeners and bindings see the
 * same values as the accessors. toString returns the text, so views that render items by toString
 * show it.
 */
package app.state;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class TextFlag
{

private final StringProperty textProperty = new SimpleStringProperty();
private final BooleanProperty flagProperty = new SimpleBooleanProperty();

/**
 * Splits on single whitespace characters, so runs of spaces keep their empty tokens and are
 * rebuilt as spaces: "hello  WORLD" becomes "Hello  World".
 */
public static String capitalizeWords( String data ) {
	StringBuilder csvBuilder = new StringBuilder();
	String[] toks = data.split( "\\s" );
	int count = toks.length;
	for (int i = 0; i < count; i++) {
		if (toks[i].length() > 0)
		{
			csvBuilder.append( Character.toUpperCase( toks[i].charAt( 0 ) ) );
			csvBuilder.append( toks[i].substring( 1 ).toLowerCase() );
		}
		if (i < count - 1) {
			csvBuilder.append( " " );
		}
	}
	return csvBuilder.toString();
}

public static long countChar( String data, String chr ) {
	// Maps each code point to 1 if it equals chr's first char and to 0 otherwise, then counts the
	// 1s. For example, countChar("a,b,c", ",") returns 2.
	long charCount = data.codePoints().collect( StringBuilder::new, ( sb , c ) -> sb.appendCodePoint( c == chr.charAt( 0 ) ? 1 : 0 ), StringBuilder::append )
	  .chars().filter( ( t ) -> {
		  if (t == 1) {
			  return true;
		  }
		  return false;
	  } ).count();
	return charCount;
}

/**
 * Drops carriage returns and blank lines. The first line gets getTabs(0) and every later line gets
 * getTabs(addTabs) in front of it.
 */
public static String indentLines( String data, int lineCount, int addTabs ) {
	if (data.contains( "\n" ))
	{
		String[] lines = data.replace( "\r", "" ).split( "\n" );
		if (lines.length > 0)
		{
			String str = DesktopUtils.getTabs( 0 ) + lines[0];
			if (lines.length > 1)
			{
				for (int i = 1; i < lines.length; i++) {
					if (!lines[i].isBlank()) {
						str = str + "\n" + DesktopUtils.getTabs( addTabs ) + lines[i];
					}
				}
			}
			return str;
		}
	}
	return DesktopUtils.getTabs( 0 ) + data;
}

/**
 * Prepends prefix until data is at least 3 characters long, so ("0", n, "7") gives "007".
 */
public static String padPrefix( String prefix, int padding, String data ) {
	while (data.length() < 3) {
		data = prefix + data;
	}
	return data;
}

public TextFlag( String text, boolean flag )
{
	setText( text );
	setFlag( flag );
}

public BooleanProperty getFlagProperty()
{
	return flagProperty;
}

public StringProperty getTextProperty()
{
	return textProperty;
}

public String getText()
{
	return getTextProperty().get();
}

public void setText( String text )
{
	getTextProperty().set( text );
}

public boolean isFlag()
{
	return getFlagProperty().get();
}

public void setFlag( boolean flag )
{
	getFlagProperty().set( flag );
}

@Override
public String toString()
{
	return getText();
}

}
