/*
 * Replaces the tokens that a regular expression matches in a text with inline images, looking each
 * drawable up by name through reflection on R.drawable.
 */
package com.server;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.example.smartwuhan.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewImg {

	private Context context;

	public TextViewImg(Context context) {
		this.context = context;
	}

	public SpannableString txtToface(CharSequence source) {
		//	将文字设置为表情
		SpannableString spannableString = new SpannableString(source);
		String regexEmotion = "";
		Pattern patternEmotion = Pattern.compile(regexEmotion);
		Matcher matcherEmotion = patternEmotion.matcher(source);
		while (matcherEmotion.find()) {
			// 获取匹配到的具体字符  
            String key = matcherEmotion.group(0);
            try {  
                Class c = R.drawable.class;  
                // The matched token without its first and last characters is used as the field
                // name; when no such field exists, the exception is caught and the token stays as
                // plain text.
                Field f = c.getDeclaredField(key.substring(1, key.length()-1));  
                // R.drawable fields are static, so the argument passed to getInt is ignored.
                int resId = f.getInt(R.drawable.class);  
                Drawable d = context.getResources().getDrawable(resId);  
                if (d == null) {  
                    continue;  
                } else {    
                    // Fixed 29 by 29 pixel bounds, whatever the screen density.
                    d.setBounds(0, 0, 29, 29);  
                    ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);  
                    // 更新原先的SpannableString
                    spannableString.setSpan(span, matcherEmotion.start(), matcherEmotion.end(),  
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);      
                }  
            } catch (Exception e) {  
                continue;  
            }  
		}
		// Text without a match, or with a failed lookup, is returned unchanged.
		return spannableString;
	}
}
