package unnamed;

/**
 * The entries of appcompat's R.styleable that EmojiTextViewWrapper reads. The attribute
 * emojiCompatEnabled came with appcompat 1.4, above the 1.3.1 that Debian's aapt builds, so no
 * resource of this build defines it: the array holds id 0, which matches no attribute, and every
 * TextView reads as enabled, as one whose layout leaves the attribute out.
 */
public final class AppCompatStyleables {
    public static final int[] AppCompatTextView = {0};
    public static final int AppCompatTextView_emojiCompatEnabled = 0;
}
