/*
 * Loads the Avenir Light and Book typefaces from the app's font assets and serves them as the
 * paragraph and header fonts through a lazily created shared instance.
 */
package to.freedom.android.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontHelper {
    private Typeface avenirLight;
    private Typeface avenirBook;

    private static FontHelper mFontHelper = null;

    public FontHelper(Context ctx) {
        avenirLight = Typeface.createFromAsset(ctx.getAssets(), "fonts/Avenir-Light.otf");
        avenirBook = Typeface.createFromAsset(ctx.getAssets(), "fonts/Avenir-Book.otf");
    }

    /**
     * The Context is used only on the first call; later calls return the same instance whatever
     * ctx is passed.
     */
    public static FontHelper getInstance(Context ctx){
        if(mFontHelper == null)
            mFontHelper = new FontHelper(ctx);
        return mFontHelper;
    }

    public Typeface getParagraphTypeface(){
        return avenirLight;
    }

    public Typeface getHeaderTypeface(){
        return avenirBook;
    }
}
