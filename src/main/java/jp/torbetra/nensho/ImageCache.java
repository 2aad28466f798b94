/*
 * Keeps two process-wide stores keyed by name, one of Bitmaps and one of BitmapDrawables, in
 * static maps so any caller sees what another stored; HanaButton reads and fills the drawable
 * store.
 */
package jp.torbetra.nensho;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;

public class ImageCache {

	private static HashMap<String, Bitmap>cache = new HashMap<String, Bitmap>();
	private static HashMap<String, BitmapDrawable>drawable = new HashMap<String, BitmapDrawable>();
    
	//イメージを取得
    public static Bitmap getImage(String name) {
        // Returns null when the name is absent; a null stored under a name also comes back as
        // null.
        return cache.containsKey(name) 
                   ? cache.get(name) : null;
    }
    
    //イメージをキャッシュする
    public static void setImage(String name,Bitmap image) {
        cache.put(name, image);   
    }
    
    //イメージを削除
    public static void removeImage(String name) {
        cache.remove(name);
    }
    
    //全イメージを開放
    public static void removeAllImage() {
        // Clears only the Bitmap map; stored BitmapDrawables stay until removed one by one.
        cache.clear();
    }
    
    //サーフェイスdrawableを取得
    public static BitmapDrawable getBitmapDrawable(String name) {
        return drawable.containsKey(name) 
                   ? drawable.get(name) : null;
    }
    
    //サーフェイスdrawableを保持する
    public static void setBitmapDrawable(String name,BitmapDrawable image) {
        drawable.put(name, image);   
    }
    
    //サーフェイスdrawableを削除
    public static void removeBitmapDrawable(String name) {
        drawable.remove(name);
    }
}
