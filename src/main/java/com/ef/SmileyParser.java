/*
 * Replaces smiley texts in a message with inline images. init builds or rebuilds the single shared
 * instance for a context, reading the parallel text and drawable-name arrays into a lookup map and
 * one alternation pattern; addSmileySpans then puts an ImageSpan over each match.
 */
package com.ef;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts smiley images over the smiley texts of R.array.default_smiley_texts.
 */
public class SmileyParser {

	private static SmileyParser sInstance;

	public static SmileyParser getInstance() {
		// Returns null until init has run.
		return sInstance;
	}

	// AwesomeAdapter calls this for every row: build the pattern once per context
	public static void init(Context context) {
		// A different context instance rebuilds the parser, so the spans use the current context.
		if (sInstance == null || sInstance.mContext != context) {
			sInstance = new SmileyParser(context);
		}
	}

	private final Context mContext;
	private final Pattern mPattern;
	private final HashMap<String, Integer> mSmileyToRes = new HashMap<String, Integer>();

	private SmileyParser(Context context) {
		mContext = context;
		Resources res = context.getResources();
		String[] texts = res.getStringArray(R.array.default_smiley_texts);
		String[] names = res.getStringArray(R.array.default_smiley_names);

		// one pattern: (text1|text2|...)
		StringBuilder pattern = new StringBuilder("(");
		for (int i = 0; i < texts.length; i++) {
			mSmileyToRes.put(texts[i], res.getIdentifier(names[i], "drawable", context.getPackageName()));
			// Pattern.quote keeps characters like ")" literal; texts ":)" and ":(" build
			// "(\Q:)\E|\Q:(\E|", and the last "|" becomes ")" below.
			pattern.append(Pattern.quote(texts[i])).append('|');
		}
		pattern.setCharAt(pattern.length() - 1, ')');
		mPattern = Pattern.compile(pattern.toString());
	}

	public CharSequence addSmileySpans(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			// Every match is one of the texts, so the map lookup always finds a resource id.
			int resId = mSmileyToRes.get(matcher.group());
			builder.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
