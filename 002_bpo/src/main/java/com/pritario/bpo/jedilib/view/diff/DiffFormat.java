/*
 * Renders a model element as six text parts (code, counter, first separator, text, second
 * separator and states) and compares two such renderings. format chooses the parts for each
 * element type and can shorten the text. isChanged and isReallyChanged decide how two renderings
 * differ. diff and diffNoText build an HTML line for this side, with the characters that differ
 * from the other side highlighted. Every part passes through nvl with an empty default at
 * construction.
 */
package com.pritario.bpo.jedilib.view.diff;

import com.pritario.bpo.jedilib.model.Composite;
import com.pritario.bpo.jedilib.model.Group;
import com.pritario.bpo.jedilib.model.Item;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jeditools.tools.LocalMethods;

import difflib.Delta;
import difflib.DiffUtils;
import difflib.Patch;

import java.util.ArrayList;
import java.util.List;

public class DiffFormat {
	
	private final String code;
	private final String segmentCounter;
	private final String separatorOne;
	private final String text;
	private final String separatorTwo;
	private final String states;
	
	/**
	 * Each part goes through nvl with an empty default, so a segment without a number or
	 * description contributes nothing.
	 */
	public DiffFormat(final String code, final String segmentCounter, final String separatorOne, final String text, final String separatorTwo, final String states) {
		this.code = Utils.nvl(code, "");
		this.segmentCounter = Utils.nvl(segmentCounter, "");
		this.separatorOne = Utils.nvl(separatorOne, "");
		this.text = Utils.nvl(text, "");
		this.separatorTwo = Utils.nvl(separatorTwo, "");
		this.states = Utils.nvl(states, "");
	}
	
	/**
	 * Joins the six parts without HTML; it is reachable only through the static asString.
	 */
	private String asString() {
		return code + segmentCounter + separatorOne + text + separatorTwo + states;
	}
	
	public static String asString(final Object val, final boolean cut) {
		return format(val, cut).asString();
	}
	
	/**
	 * Text is compared ignoring case and all spaces, while code and states are compared ignoring
	 * case only; the counter and the separators are never compared. For example, "Nachricht Kopf"
	 * and "nachrichtkopf" count as equal.
	 */
	public boolean isChanged(final DiffFormat diffFormat) {
		return !code.equalsIgnoreCase(diffFormat.code) || !Utils.nvl(text, "").replace(" ", "").equalsIgnoreCase(Utils.nvl(diffFormat.text, "").replace(" ", "")) || !states.equalsIgnoreCase(diffFormat.states);
	}

	/**
	 * Text is ignored here, so a difference in the text alone is changed but not really changed;
	 * DiffTreeIndex uses this to tell CHANGED from REALLY_CHANGED.
	 */
	public boolean isReallyChanged(final DiffFormat diffFormat) {
		return !code.equalsIgnoreCase(diffFormat.code) || !states.equalsIgnoreCase(diffFormat.states);
	}
	
	/**
	 * Only this side is rendered, with its differing characters marked. The separators are
	 * inserted as they are, and the html and nobr wrapping keeps HTML-capable Swing text on one
	 * line.
	 */
	public String diff(final DiffFormat diffFormat) {
		return "<html><nobr>" + 
				diff(code, diffFormat.code) +
				diff(segmentCounter, diffFormat.segmentCounter) +
				separatorOne +
				diff(text, diffFormat.text) + 
				separatorTwo +
				diff(states, diffFormat.states) +
			"</nobr></html>";
	}

	/**
	 * Like diff, but the text part is only escaped and never compared, so a change in the text
	 * alone shows no highlighting.
	 */
	public String diffNoText(final DiffFormat diffFormat) {
		return "<html><nobr>" + 
				diff(code, diffFormat.code) +
				diff(segmentCounter, diffFormat.segmentCounter) +
				separatorOne +
				escape(text) + 
				separatorTwo +
				diff(states, diffFormat.states) +
			"</nobr></html>";
	}

	/**
	 * Diffs two strings character by character with difflib and wraps each character of original
	 * that lies inside a delta in a red-on-yellow span. Characters that exist only in other get no
	 * mark.
	 */
	private static String diff(final String original, final String other) {
		// Each character is escaped on its own, so an entity such as &amp; stays a single list
		// element and the list positions still match the delta positions.
		final LocalMethods.One<List<String>, String> toList = txt -> {
			final List<String> list = new ArrayList<>(txt.length());
			for (int index = 0; index < txt.length(); index++) {
				list.add(escape(txt.substring(index, index + 1)));
			}
			return list;
		};
		final List<String> orig = toList.exec(original);

		final Patch<String> diff = DiffUtils.diff(orig, toList.exec(other));

		// The range from getPosition to last covers the original chunk of the delta; for a pure
		// insertion that chunk is empty and the loop does not run.
		for (final Delta<String> d : diff.getDeltas()) {
			for (int i = d.getOriginal().getPosition(); i <= d.getOriginal().last(); i++) {
				orig.set(i, "<span style=\"color: #ff0000; background-color: #ffff42\">" + orig.get(i) + "</span>");
			}
		}

		final StringBuilder b = new StringBuilder();
		orig.forEach(b::append);
		// Adjacent marked characters are merged into one span by removing each close-and-reopen
		// pair. For example, "abc" against "xbz" gives separate spans on a and c, while "abc"
		// against "xyz" gives a single span around abc.
		return b.toString().replaceAll("</span><span style=\"color: #ff0000; background-color: #ffff42\">", "");
	}

	/**
	 * Only &, < and > are escaped; & is replaced first so the entities added for < and > are not
	 * escaped a second time.
	 */
	private static String escape(final String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Shortens the text to at most size characters, ellipsis included. With size 120, a
	 * 130-character name becomes its first 117 characters plus "...", and names of 117 characters
	 * or fewer stay whole; Integer.MAX_VALUE disables cutting.
	 */
	private static String cut(final String txt, final int size) {
		final String t = Utils.nvl(txt, "");
		final int s = size - 3;
		final int l = t.length(); 
		return l <= s ? t : t.substring(0, Math.min(s, l)) + "...";
	}
	
	/**
	 * Group, Segment, Composite, Simple and Simple.Value are tested in that order, so a subtype of
	 * an earlier type takes the earlier branch. Any other value becomes code only, and null
	 * becomes an empty code through nvl.
	 */
	public static DiffFormat format(final Object val, final boolean cut) {
		// The states text is the bdew state code, then " Wdh ", then the repetition count; Simple
		// uses getSimpleStateWithTypeAndLength instead.
		final LocalMethods.One<String, Item> states = item -> item.getBdewState().getCode() + " Wdh " + item.getRepetitionCount();  
		if (val instanceof Group) {
			final Group grp = (Group) val;
			return new DiffFormat(grp.getId(), "", " ", cut(grp.getName(), cut ? 120 : Integer.MAX_VALUE), " ", states.exec(grp));
		} else if (val instanceof Segment) {
			final Segment seg = (Segment) val;
			// A non-empty number is wrapped, so nr "3" becomes " (3)". Null or empty stays as it
			// is, and the constructor turns null into empty.
			String nr = seg.getNr();
			if (nr != null && !nr.isEmpty()) {
				nr = " (" + nr + ")";
			}
			// Segment descriptions are cut at 80 characters, while the other types are cut at 120.
			return new DiffFormat(seg.getName(), nr, " ", cut(seg.getDescription(), cut ? 80 : Integer.MAX_VALUE), " ", states.exec(seg));
		} else if (val instanceof Composite) {
			final Composite comp = (Composite) val;
			return new DiffFormat(comp.getCode(), "", " ", cut(comp.getName(), cut ? 120 : Integer.MAX_VALUE), " ", states.exec(comp));
		} else if (val instanceof Simple) {
			final Simple smpl = (Simple) val;
			return new DiffFormat(smpl.getCode(), "", " ", cut(smpl.getName(), cut ? 120 : Integer.MAX_VALUE), " ", getSimpleStateWithTypeAndLength(smpl));
		} else if (val instanceof Simple.Value) {
			final Simple.Value v = (Simple.Value) val;
			// A value shows as its value, then " - ", then its description, with no states part.
			return new DiffFormat(v.getValue(), "", " - ", cut(v.getDescription(), cut ? 120 : Integer.MAX_VALUE), "", "");
		} else {
			return new DiffFormat(String.valueOf(Utils.nvl(val, "")), "", "", "", "", "");
		}
	}

	/**
	 * For NOT_USED only the state code is shown. Otherwise the type code and length are appended,
	 * so state code X, type code Y and length 35 give "X Y..35".
	 */
	private static String getSimpleStateWithTypeAndLength(Simple smpl) {
		Item.BdewState bdewState = smpl.getBdewState();
		if (bdewState.equals(Item.BdewState.NOT_USED)) {
			return bdewState.getCode();
		}
		return bdewState.getCode()
				+ " "
				+ smpl.getType().getCode()
				+ ".."
				+ smpl.getLength();
	}
	
}
