/*
 * Holds settings in three insertion-ordered maps: single values stored as text, string lists, and
 * named child trees that nest to any depth. Typed get and put methods convert between text and
 * Java types, and the getters that take a default store it when the key is missing, so a later
 * save writes it out. save and read turn the whole tree into a tab-separated text file with one
 * item per line and back again, while escape and unescape keep tabs, line breaks and nulls inside
 * a line.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTextField;

/**
 * Tree of named parameters: typed values, string lists and child trees, saved to and read from a text file.
 * A value asked for with a default that is not in the tree is put in with that default.
 */
public class ParameterTree
{
	/**
	 * Insertion order is kept, so keys are saved and printed in the order they were first put.
	 */
	protected LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	protected LinkedHashMap<String, ArrayList<String>> lists = new LinkedHashMap<String, ArrayList<String>>();
	protected LinkedHashMap<String, ParameterTree> children = new LinkedHashMap<String, ParameterTree>();

	//child tree of that name, created when missing
	public synchronized ParameterTree ParameterTree_get(String as_key)
	{
		// Repeated calls return the same child, so changes made through it belong to this tree and
		// are saved with it.
		ParameterTree lp = children.get(as_key);
		if(lp == null)
		{
			lp = new ParameterTree();
			children.put(as_key, lp);
		}
		return lp;
	}

	/**
	 * Shared by every typed getter that takes a default: a missing key is stored with the default
	 * text before that text is returned.
	 */
	protected synchronized String value(String as_key, String as_default)
	{
		String ls_value = values.get(as_key);
		if(ls_value == null)
		{
			ls_value = as_default;
			values.put(as_key, ls_value);
		}
		return ls_value;
	}

	public synchronized void string_put(String as_key, String as_value)
	{
		values.put(as_key, as_value);
	}

	public synchronized String string_get(String as_key, String as_default)
	{
		return value(as_key, as_default);
	}

	public synchronized String string_get(String as_key)
	{
		// Unlike the two-argument form, this does not store a missing key and returns null for it.
		return values.get(as_key);
	}

	public synchronized boolean string_exists(String as_key)
	{
		return values.get(as_key) != null;
	}

	public synchronized void bool_put(String as_key, boolean ab_value)
	{
		values.put(as_key, Boolean.toString(ab_value));
	}

	public synchronized boolean bool_get(String as_key, boolean ab_default)
	{
		return Boolean.parseBoolean(value(as_key, Boolean.toString(ab_default)));
	}

	public synchronized boolean bool_get(String as_key)
	{
		return bool_get(as_key, false);
	}

	public synchronized void int_put(String as_key, int ai_value)
	{
		values.put(as_key, Integer.toString(ai_value));
	}

	public synchronized int int_get(String as_key, int ai_default)
	{
		try
		{
			return Integer.parseInt(value(as_key, Integer.toString(ai_default)));
		}
		catch (Exception err) {
			// Text that does not parse stays stored; only this call returns the default.
			ExceptionMonitor.add(err);
			return ai_default;
		}
	}

	public synchronized int int_get(String as_key)
	{
		return int_get(as_key, 0);
	}

	//sets the text field to the value and returns it
	public synchronized int int_get(JTextField at_field, String as_key, int ai_default)
	{
		int li_value = int_get(as_key, ai_default);
		at_field.setText(Integer.toString(li_value));
		return li_value;
	}

	public synchronized void long_put(String as_key, long al_value)
	{
		values.put(as_key, Long.toString(al_value));
	}

	public synchronized long long_get(String as_key)
	{
		try
		{
			// With no default argument, a missing key is stored as 0.
			return Long.parseLong(value(as_key, "0"));
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
			return 0L;
		}
	}

	public synchronized void double_put(String as_key, double ad_value)
	{
		values.put(as_key, Double.toString(ad_value));
	}

	public synchronized boolean double_exists(String as_key)
	{
		try
		{
			// Only checks the value; unlike double_get, this stores nothing for a missing or
			// unparsable key.
			if(values.get(as_key) == null)
			{return false;}
			Double.parseDouble(values.get(as_key));
			return true;
		}
		catch (Exception err) {
			return false;
		}
	}

	public synchronized double double_get(String as_key, double ad_default)
	{
		try
		{
			return Double.parseDouble(value(as_key, Double.toString(ad_default)));
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
			return ad_default;
		}
	}

	public synchronized double double_get(String as_key)
	{
		return double_get(as_key, 0.0);
	}

	//value limited to the range from ad_min to ad_max
	public synchronized double double_get_range(String as_key, double ad_default, double ad_min, double ad_max)
	{
		// The clamped value is written back, so a default of 5 with a range of 0 to 1 stores and
		// returns 1.0.
		double ld_value = Math.max(ad_min, Math.min(ad_max, double_get(as_key, ad_default)));
		double_put(as_key, ld_value);
		return ld_value;
	}

	//sets the text field to the value and returns it
	public synchronized double double_get(JTextField at_field, String as_key, double ad_default)
	{
		double ld_value = double_get(as_key, ad_default);
		at_field.setText(Double.toString(ld_value));
		return ld_value;
	}

	public synchronized void stringList_put(String as_key, ArrayList<String> al_list)
	{
		// Stores a copy, so later changes to the caller's list do not show here.
		lists.put(as_key, new ArrayList<String>(al_list));
	}

	/**
	 * Returns the stored list itself, creating and storing an empty one when it is missing, so
	 * edits to it change the tree.
	 */
	public synchronized ArrayList<String> stringList_get(String as_key)
	{
		ArrayList<String> ll = lists.get(as_key);
		if(ll == null)
		{
			ll = new ArrayList<String>();
			lists.put(as_key, ll);
		}
		return ll;
	}

	public synchronized boolean stringList_exists(String as_key)
	{
		return lists.containsKey(as_key);
	}

	public synchronized void print(int ai_indent)
	{
		String ls_indent = " ".repeat(2 * ai_indent);
		for(Map.Entry<String, String> le : values.entrySet())
		{System.out.println(ls_indent + le.getKey() + " = " + le.getValue());}
		for(Map.Entry<String, ArrayList<String>> le : lists.entrySet())
		{System.out.println(ls_indent + le.getKey() + " = " + le.getValue());}
		for(Map.Entry<String, ParameterTree> le : children.entrySet())
		{
			System.out.println(ls_indent + le.getKey() + ":");
			le.getValue().print(ai_indent + 1);
		}
	}

	public synchronized void save(String as_file)
	{
		// FileWriter without append replaces the whole file.
		try(BufferedWriter bw = new BufferedWriter(new FileWriter(as_file)))
		{
			write(bw);
			bw.close();
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	public synchronized void read(String as_file)
	{
		try(BufferedReader br = new BufferedReader(new FileReader(as_file)))
		{
			// The tree is emptied before reading, so the file replaces its contents instead of
			// merging with them.
			values.clear();
			lists.clear();
			children.clear();
			read(br);
			br.close();
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	//one line an item: "v key value", "l key count" followed by its items, "t key" ... "e" for a child tree
	protected void write(BufferedWriter bw) throws Exception
	{
		for(Map.Entry<String, String> le : values.entrySet())
		{
			bw.write("v\t" + escape(le.getKey()) + "\t" + escape(le.getValue()));
			bw.newLine();
		}
		for(Map.Entry<String, ArrayList<String>> le : lists.entrySet())
		{
			bw.write("l\t" + escape(le.getKey()) + "\t" + le.getValue().size());
			bw.newLine();
			for(String ls_item : le.getValue())
			{
				bw.write(escape(ls_item));
				bw.newLine();
			}
		}
		for(Map.Entry<String, ParameterTree> le : children.entrySet())
		{
			bw.write("t\t" + escape(le.getKey()));
			bw.newLine();
			le.getValue().write(bw);
			bw.write("e");
			bw.newLine();
		}
	}

	protected void read(BufferedReader br) throws Exception
	{
		String ls_line;
		while((ls_line = br.readLine()) != null)
		{
			// The -1 limit keeps trailing empty fields, so a value saved as an empty string reads
			// back as an empty string instead of failing on a missing field.
			String[] ls_parts = ls_line.split("\t", -1);
			// An e line closes the child tree being read and returns control to its parent's loop.
			if(ls_parts[0].equals("e"))
			{return;}
			// Lines whose first field is not e, v, l or t are skipped.
			if(ls_parts[0].equals("v"))
			{values.put(unescape(ls_parts[1]), unescape(ls_parts[2]));}
			if(ls_parts[0].equals("l"))
			{
				ArrayList<String> ll = new ArrayList<String>();
				int li_count = Integer.parseInt(ls_parts[2]);
				// Item lines carry no prefix; the count in the header line says how many lines
				// follow.
				for(int i=0; i<li_count; i++)
				{ll.add(unescape(br.readLine()));}
				lists.put(unescape(ls_parts[1]), ll);
			}
			if(ls_parts[0].equals("t"))
			{
				ParameterTree lp = new ParameterTree();
				// Reads the child recursively up to its matching e line.
				lp.read(br);
				children.put(unescape(ls_parts[1]), lp);
			}
		}
	}

	//a null text is written as \0
	protected static String escape(String as_text)
	{
		// The marker comes only from null, because a real backslash is doubled before it could
		// form \0.
		if(as_text == null)
		{return "\\0";}
		return as_text.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}

	protected static String unescape(String as_text)
	{
		if(as_text.equals("\\0"))
		{return null;}
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<as_text.length(); i++)
		{
			char c = as_text.charAt(i);
			// A backslash before t, n or r restores that character; before any other character,
			// such as a second backslash, only that character is kept, and a trailing backslash
			// stays as it is.
			if(c == '\\' && i + 1 < as_text.length())
			{
				c = as_text.charAt(++i);
				if(c == 't') {c = '\t';}
				else if(c == 'n') {c = '\n';}
				else if(c == 'r') {c = '\r';}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
