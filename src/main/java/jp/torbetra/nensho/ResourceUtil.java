package jp.torbetra.nensho;

import java.util.HashMap;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Makes sprites from the images under assets gfx/. Every call gives a new sprite at (0,0) (an
 * entity can have one parent only); the textures are kept by path until resetAllTexture.
 */
public class ResourceUtil {

	private static final String BASE_PATH = "gfx/";
	private static ResourceUtil self = null;
	private MultiSceneActivity g_activity = null;
	private HashMap<String, BitmapTexture> g_texture_pool = new HashMap<String, BitmapTexture>();

	private ResourceUtil() {
	}

	public static synchronized ResourceUtil getInstance(MultiSceneActivity activity) {
		if (self == null) {
			self = new ResourceUtil();
		}
		self.g_activity = activity;
		return self;
	}

	public Sprite getSprite(String fileName) {
		return new Sprite(0, 0, new TextureRegion(get_texture(fileName)), g_activity.getVertexBufferObjectManager());
	}

	// column 横の分割数、row 縦の分割数
	public AnimatedSprite getAnimatedSprite(String fileName, int column, int row) {
		return new AnimatedSprite(0, 0, new TiledTextureRegion(get_texture(fileName), column, row), g_activity.getVertexBufferObjectManager());
	}

	// 読み込んだテクスチャをすべて破棄する
	public void resetAllTexture() {
		g_texture_pool.clear();
	}

	private BitmapTexture get_texture(String fileName) {
		BitmapTexture texture = g_texture_pool.get(fileName);
		if (texture == null) {
			texture = new BitmapTexture(g_activity.getAssets(), BASE_PATH + fileName);
			g_texture_pool.put(fileName, texture);
		}
		return texture;
	}
}
