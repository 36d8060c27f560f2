/*
 * A TextView that can colour the first case-insensitive occurrence of a search string inside a
 * given text.
 */
package com.altetec.dialer.callsplash.colorphone.view.caller;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

public class KeyWordsTextView extends AppCompatTextView {

	public KeyWordsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Both strings must be non-null. Spaces are removed from both before the match, but the span
	 * offsets land on the original value. Example: value "AnnLee", search "lee" gives index 3 and
	 * end 6, which colours "Lee". With an empty search, indexOf returns 0 and the span is
	 * zero-length, so nothing is coloured. With no match, the plain value is shown.
	 */
	public void setSpecifiedTextsColor(String value, String search,int color) {  
        String newValue = value;  
        String newSearch = search;  
        newSearch = newSearch.replace(" ", "");  
        newValue = newValue.replace(" ", "");  
        int searchLen = newSearch.length();  
        int newValueStart = newValue.toLowerCase().indexOf(newSearch.toLowerCase());  
        if (newValueStart != -1) {  
            SpannableStringBuilder spannable = new SpannableStringBuilder(value);  
            int end = newValueStart + searchLen;  
            // 设置高亮样式一  
            if(end <= spannable.length()) {
            	ForegroundColorSpan spanColor = new ForegroundColorSpan(color);  
            	spannable.setSpan(spanColor, newValueStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
            }
            setText(spannable);  
        } else {  
            setText(value);  
        }  
		
	}

}
