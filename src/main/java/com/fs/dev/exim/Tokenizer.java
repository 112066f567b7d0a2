/*
 * Splits one delimited line of text into an array of items, treating double-quoted runs as single
 * items, then converts each item's characters by the configured mode. The public overloads fill in
 * the source, delimiter and quote mode from the fields, and all of them end in the three-argument
 * token method. The trim helper removes quote characters from each item.
 */
package com.fs.dev.exim;

import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.UnicodeUtility;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

public class Tokenizer implements Serializable
{
	protected BeanUtility fsutil = new BeanUtility();
	private String source = null;
	private String delimiter = ",";
	/**
	 * When true, every item is passed through nativeToUnicode, and the decoder setting is ignored.
	 */
	private boolean msflag = false;
	private String decoder = null;
	private boolean quotable = true;

	public Tokenizer()
	{
	}

	public Tokenizer(String source)
	{
		this.source = source;
	}

	public Tokenizer(boolean quotable)
	{
		this.setQuotable(quotable);
	}

	public String getDecoder()
	{
		return decoder;
	}
	public String getDelimiter()
	{
		return delimiter;
	}
	public String getSource()
	{
		return source;
	}

	public boolean isQuotable()
	{
		return quotable;
	}

	public boolean isToUnicode()
	{
		return msflag;
	}

	/**
	 * With arguments "-q false text", quoting is turned off and the third argument is tokenized;
	 * otherwise the first argument is the source.
	 */
	public static void main(String[] args)
	{
		try
		{
			if ( args.length > 0 )
			{
				boolean check = true;
				String source = args[0];

				if ( args.length > 1 )
				{
					if ( args[0].equals("-q") )
						check = Boolean.valueOf(args[1]).booleanValue();
					if ( args.length > 2 )
						source = args[2];
				}				
				Tokenizer token = new Tokenizer(check);
				String[] result = token.token(source);

				if ( result != null )
				{
					for ( int i = 0 ; i < result.length ; i++ )
						System.out.println(new StringBuilder(String.valueOf(i)).append(".").append(result[i]).toString());
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void setDecoder(String decoder)
	{
		this.decoder = decoder;
	}

	public void setDelimiter(String delimiter)
	{
		this.delimiter = delimiter;
	}

	public void setQuotable(boolean quotable)
	{
		this.quotable = quotable;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public void setToUnicode(boolean unicodeflag)
	{
		this.msflag = unicodeflag;
	}

	public String[] token()
	{
		return token(this.getSource(), this.getDelimiter());
	}

	public String[] token(String item)
	{
		return token(item, this.getDelimiter());
	}

	public String[] token(String item, String delimiter)
	{
		return token(item, delimiter, this.isQuotable());
	}

	public String[] token(String item, String delimiter, boolean checkQoute)
	{
		if ( item == null )
			return null;

		// Blank input gives one empty item, not an empty array.
		if ( item.trim().equals("") )
			return new String[] { item.trim() };

		// Every doubled quote pair is dropped entirely, so "x""y" becomes "xy" before splitting.
		if ( checkQoute )
		{
			StringBuilder sb = new StringBuilder();
			String doubleQoute = "\"\"";
			int index = item.indexOf(doubleQoute);

			while ( index >= 0 )
			{
				sb.append(item.substring(0, index));
				item = item.substring(index + 2);
				
				index = item.indexOf(doubleQoute);
			}
			sb.append(item);

			item = sb.toString();
		}
		Vector<String> vector = new Vector<String>();
		// The tokenizer returns each delimiter character, and the quote too when quoting is on, as
		// its own one-character token. These tokens drive the state machine below.
		StringTokenizer token = new StringTokenizer(item, new StringBuilder(String.valueOf(delimiter == null ? "" : delimiter))
																.append(checkQoute ? "\"" : "").toString(), true);
		String key, oldkey = null;
		StringBuffer buf = new StringBuffer();
		boolean qflag = false;
		boolean fflag = true;

		while ( token.hasMoreTokens() )
		{
			key = token.nextToken();
			
			// Inside quotes every token is buffered, including delimiters and the closing quote,
			// which trim later removes.
			if ( qflag )
				buf.append(key);

			// For a,,b the second comma matches the previous token and adds an empty item, giving
			// a, empty, b. A delimiter as the very first token adds a leading empty item.
			if ( !qflag && key.equalsIgnoreCase(delimiter) && key.equals(oldkey) )
				vector.addElement(""); //For NULL
			else if ( fflag && key.equalsIgnoreCase(delimiter) )
				vector.addElement(""); //For First NULL

			fflag = false;
			oldkey = key;

			if ( key.equalsIgnoreCase(delimiter) )
				continue;
			else if ( key.equals("\"") )
			{
				if ( qflag )
				{
					vector.addElement(trim(buf.toString(), checkQoute));

					qflag = false;
					buf.setLength(0);
					continue;
				}
				else
				{
					qflag = true;
					continue;
				}
			}
			if ( !qflag )
				vector.addElement(trim(key, checkQoute));
		}
		// text after an opening quote that is never closed is kept as the last item
		if ( qflag )
		{
			vector.addElement(trim(buf.toString(), checkQoute));
			oldkey = null;
		}
		// a trailing delimiter yields one more empty item
		int sz = vector.size();
		
		// For "a," the vector holds only "a" and the last token is a comma, so the array gets two
		// slots, and the second is set to empty after the loop.
		if ( oldkey != null && oldkey.equalsIgnoreCase(delimiter) )
			sz++;
		String[] items = new String[sz];
		int isz = vector.size();

		for ( int i = 0 ; i < isz ; i++ )
		{
			// Unicode conversion wins over the decoder. A decoder other than UTF8 or MS874 leaves
			// items unchanged, and with no decoder each item goes through unicodeToNative.
			if ( isToUnicode() )
				items[i] = BeanUtility.nativeToUnicode(vector.elementAt(i));
			else if ( getDecoder() != null )
			{
				if ( getDecoder().equalsIgnoreCase("UTF8") )
					items[i] = UnicodeUtility.decodeUTF8(vector.elementAt(i));
				else if ( getDecoder().equalsIgnoreCase("MS874") )
					items[i] = UnicodeUtility.unicodeToMS874(vector.elementAt(i));
				else
					items[i] = vector.elementAt(i);
			}
			else
				items[i] = BeanUtility.unicodeToNative(vector.elementAt(i));
		}
		if ( oldkey != null && oldkey.equalsIgnoreCase(delimiter) )
			items[sz - 1] = "";
		return items;
	}

	public String trim(String item)
	{
		return trim(item, this.isQuotable());
	}

	public String trim(String item, boolean checkQoute)
	{
		if ( item == null )
			return null;

		if ( checkQoute )
		{
			// replace swaps every quote for a space in one pass, so outer quotes disappear on the
			// final trim, while inner ones are left as spaces.
			while ( item.indexOf("\"") >= 0 )
			{
				item = item.replace('"', ' ');	
			}
		}
		return item.trim();
	}
}
