/*
 * Wraps an EmojiTextViewHelper for one TextView and forwards the filter, transformation and enable
 * calls to it. loadFromAttributes reads the emojiCompatEnabled style attribute to set the starting
 * state and is meant to run after construction; until it runs, the helper keeps its own default.
 */
package unnamed;

import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

public class EmojiTextViewWrapper {
   public final EmojiTextViewHelper helper;
   public final TextView textView;

   public EmojiTextViewWrapper(TextView textView) {
      this.textView = textView;
      // false is the helper's expectInitializedEmojiCompat flag, so creating the wrapper does not
      // require EmojiCompat to be set up already.
      this.helper = new EmojiTextViewHelper(textView, false);
   }

   public InputFilter[] getFilters(InputFilter[] filters) {
      return this.helper.getFilters(filters);
   }

   public boolean isEnabled() {
      return this.helper.isEnabled();
   }

   public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
      // Emoji support defaults to on when the attribute is absent from the style.
      boolean enabled = true;
      TypedArray attributes = this.textView.getContext().obtainStyledAttributes(attrs, AppCompatStyleables.AppCompatTextView, defStyleAttr, 0);

      try {
         if (attributes.hasValue(AppCompatStyleables.AppCompatTextView_emojiCompatEnabled)) {
            enabled = attributes.getBoolean(AppCompatStyleables.AppCompatTextView_emojiCompatEnabled, true);
         }
      } finally {
         // recycle runs in finally, so the TypedArray is released even if reading fails.
         attributes.recycle();
      }

      this.applyEnabled(enabled);
   }

   public void setEnabled(boolean enabled) {
      this.helper.setEnabled(enabled);
   }

   public void applyEnabled(boolean enabled) {
      this.helper.setEnabled(enabled);
   }

   public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
      return this.helper.wrapTransformationMethod(transformationMethod);
   }
}
