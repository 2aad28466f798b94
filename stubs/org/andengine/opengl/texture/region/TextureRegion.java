// Stand-in for AndEngine (GLES2 flavour, top-left origin), written from the app's calls; it draws nothing.
// A whole texture as one region.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.bitmap.BitmapTexture;

public class TextureRegion implements ITextureRegion {
	protected final BitmapTexture mTexture;

	public TextureRegion(final BitmapTexture pTexture) {
		this.mTexture = pTexture;
	}

	@Override
	public float getWidth() {
		return this.mTexture.getWidth();
	}

	@Override
	public float getHeight() {
		return this.mTexture.getHeight();
	}

	@Override
	public TextureRegion deepCopy() {
		return new TextureRegion(this.mTexture);
	}
}
