// Stand-in for the nend ad SDK's banner view, written from the app's calls: a plain view that
// loads no ad, shows nothing and reports nothing to its listener.
package net.nend.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NendAdView extends View {
	public NendAdView(final Context pContext) {
		super(pContext);
	}

	public NendAdView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setListener(final NendAdListener pListener) {
	}
}
